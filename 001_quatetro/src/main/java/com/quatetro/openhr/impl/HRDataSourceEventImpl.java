package com.quatetro.openhr.impl;

import com.quatetro.dbnav.TDBNavCursor;
import com.quatetro.dbnav.TNavDataNode;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.beans.HRDataNode;
import com.quatetro.openhr.beans.HRDataSource;
import com.quatetro.openhr.event.IHRDataSourceEvent;
import com.quatetro.util.TException;
import com.quatetro.util.TString;
import com.quatetro.util.TVariant;
import com.quatetro.util.TVariantArray;

import java.util.Vector;

/**
 * The event is returned by the getNextEvent() function.The informations
 * returned by the event depend of the type of the event
 * 
 */

public class HRDataSourceEventImpl implements IHRDataSourceEvent {

        /**
         * final values of the record
         */
        private TVariantArray finalValues = null;

        /**
         * initial values of the record
         */
        private TVariantArray initialValues = null;

        /**
         * type of the event can be insertion,deletion,update or
         * masking.
         */
        private int type;

        /**
         * current record index of the node
         */
        private int currentRecord = 0;

        /**
         * name of the node that have generated the event
         */
        private String nodeName;

        /**
         * address of the current record
         */
        private int recordAddr = 0;

        /**
         * NUDOSS of the current object
         */
        private int nudoss;

        /**
         * NULIGN of the current record
         */
        private int nulign;

        /**
         * address of inserted record when events are undoed
         */
        private int insertRecordAddr = 0;

        /**
         * return the record values of the cursor for which the
         * initial values are different from the final values for
         * the undo action getInitialValue=true the initial values are
         * selected else it's the final values.
         */
        private TVariantArray getCursorValues(TDBNavCursor cursor, boolean getInitialValue) {
                // The buffer is sized from initialValues, so initialValues and finalValues must
                // both be set and have the same length before this is called, or a
                // NullPointerException or index error follows.
                TVariantArray cursorValues = new TVariantArray(initialValues.size());
                try {
                        // The cursor's current record is read first, so items that the event did
                        // not change keep whatever value the record holds now rather than the
                        // event's snapshot.
                        cursor.getValues(cursorValues);
                        for (int i = 0; i < initialValues.size(); i++) {
                                TVariant initialVar = initialValues.getVariant(i);
                                TVariant finalVar = finalValues.getVariant(i);
                                // Only items whose initial and final values differ are
                                // overwritten; for example, if only item 2 changed from 10 to 12,
                                // an undo writes 10 into item 2 and leaves every other item as
                                // read from the cursor.
                                if (!initialVar.equals(finalVar)) {
                                        if (getInitialValue) {
                                                cursorValues.setVariant(i, initialVar);
                                        } else {
                                                cursorValues.setVariant(i, finalVar);
                                        }
                                }
                        }
                        return cursorValues;
                } catch (TException exc) {
                        OPHRCLogger.main.error("3018", exc, new Object[0]);
                        // A null return reaches cursor.modify in redoModify and undoModify, so a
                        // failed read there is passed on to modify rather than stopping the
                        // action.
                        return null;
                }
        }

        /**
         * return true if two events have conflicting types.
         * When inserted is set, a deletion or an update also
         * conflicts with an event modifying the same items.
         */
        private boolean conflictTypes(int firstEventType, int secondEventType, boolean inserted, HRDataSourceEventImpl otherEvent) {
                // The first type is the event being compared against; the types are 0 insertion, 1
                // deletion, 2 update and 3 masking, matching getEventTypeLabel.
                if (inserted) {
                        switch (firstEventType) {
                        case TYPE_INSERT:
                                return false;

                        case TYPE_DELETE:
                                // With inserted set, a deletion conflicts with any later deletion
                                // or update, and with any other event only when both change at
                                // least one common item.
                                if (secondEventType == TYPE_MODIFY || secondEventType == TYPE_DELETE)
                                        return true;
                                // isSameModifiedItem reads the initial and final values of both
                                // events, so this branch needs them set on both sides.
                                return isSameModifiedItem(otherEvent);

                        case TYPE_MODIFY:
                                // Two updates, or an update and another event, conflict only if
                                // they change at least one item in common.
                                return isSameModifiedItem(otherEvent);

                        case TYPE_MASK:
                                return false;
                        default:
                                return false;
                        }
                } else {
                        switch (firstEventType) {
                        case TYPE_INSERT:
                                // Without inserted, only an insertion followed by a deletion or an
                                // update of the same record counts as a conflict; every other pair
                                // never does.
                                if (secondEventType == TYPE_MODIFY || secondEventType == TYPE_DELETE)
                                        return true;
                                return false;

                        case TYPE_DELETE:
                                return false;

                        case TYPE_MODIFY:
                                return false;

                        case TYPE_MASK:
                                return false;
                        default:
                                return false;
                        }
                }
        }

        /**
         * Log the contents of the current buffer.
         */
        public void log() {
                // Logged at debug level, so the description is built on every call even when debug
                // output is off.
                OPHRCLogger.main.debug(getDescription());
        }

        /**
         * Returns a description of the event.
         */
        public String getDescription() {
                StringBuffer string = new StringBuffer(1024);
                string.append(TString.addIndentLine("Event = <" + getEventTypeLabel() + ">", 0));
                string.append(TString.addIndentLine("Node = <" + nodeName + ">", 0));
                string.append(TString.addIndentLine("NUDOSS = <" + TString.toString(nudoss) + ">", 0));
                string.append(TString.addIndentLine("NULIGN = <" + TString.toString(nulign) + ">", 0));
                string.append(TString.addIndentLine("Current record index = <" + TString.toString(currentRecord) + ">", 0));
                // Record addresses are only meaningful for insertions and deletions, so they are
                // left out for updates and maskings.
                if (type == TYPE_DELETE || type == TYPE_INSERT) {
                        string.append(TString.addIndentLine("Cursor address = <" + TString.toString(recordAddr) + ">", 0));
                        string.append(TString.addIndentLine(
                                "Insert record address = <" + TString.toString(insertRecordAddr) + ">", 0));
                }
                if (initialValues != null) {
                        string.append(TString.addIndentLine("Initial values = <" + initialValues.toString() + ">", 0));
                } else {
                        string.append(TString.addIndentLine("No initial values", 0));
                }
                if (finalValues != null) {
                        string.append(TString.addIndentLine("Final values = <" + finalValues.toString() + ">", 0));
                } else {
                        string.append(TString.addIndentLine("No final values", 0));
                }
                return string.toString();
        }

        /**
         * Returns a label for the type of this event
         */
        private String getEventTypeLabel() {
                switch (type) {
                case TYPE_INSERT:
                        return "INSERTION";
                case TYPE_DELETE:
                        return "DELETION";
                case TYPE_MODIFY:
                        return "UPDATE";
                case TYPE_MASK:
                        return "MASKING";
                }
                // An unknown type gives an empty label instead of an exception.
                return "";
        }

        /**
         * Returns the event node name.
         */
        public String getNodeName() {
                return nodeName;
        }

        /**
         * Returns the event type.
         */
        public int getType() {
                return type;
        }

        /**
         * return true if two events modify the same items.
         */
        private boolean isSameModifiedItem(HRDataSourceEventImpl one) {
                // The indexes of the items whose initial and final values differ are collected for
                // each event, then compared pairwise; for example, items {1,4} and {4,7} share
                // item 4 and give true.
                Vector<Integer> myItems = new Vector<Integer>();
                for (int i = 0; i < initialValues.size(); i++) {
                        TVariant initialVar = initialValues.getVariant(i);
                        TVariant finalVar = finalValues.getVariant(i);
                        // Both arrays must be set and have the same length, or this loop fails.
                        if (!initialVar.equals(finalVar)) myItems.addElement(new Integer(i));
                }
                Vector<Integer> otherItems = new Vector<Integer>();
                for (int i = 0; i < one.initialValues.size(); i++) {
                        TVariant initialVar = one.initialValues.getVariant(i);
                        TVariant finalVar = one.finalValues.getVariant(i);
                        if (!initialVar.equals(finalVar)) otherItems.addElement(new Integer(i));
                }
                for (int i = 0; i < myItems.size(); i++)
                        for (int j = 0; j < otherItems.size(); j++) {
                                if (myItems.elementAt(i).intValue() == otherItems.elementAt(j).intValue()) return true;
                        }
                return false;
        }

        /**
         * return true if two events conflict and the object
         * returned by the getNextEvent() must be deleted from the
         * vector of conflicting events The object is get only if
         * it must be deleted.
         */
        public boolean mustBeDeletedIf(IHRDataSourceEvent otherEvent, boolean inserted) {
                if (otherEvent instanceof HRDataSourceEventImpl) {
                        HRDataSourceEventImpl eventImpl = (HRDataSourceEventImpl) otherEvent;
                        // Events on a different object, a different line or a different node never
                        // conflict; nodeName must not be null here.
                        if (nudoss != eventImpl.nudoss || nulign != eventImpl.nulign
                            || !nodeName.equals(eventImpl.getNodeName())) return false;
                        // check the type
                        return conflictTypes(eventImpl.getType(), type, inserted, eventImpl);
                } else {
                        return false;
                }
        }

        /**
         * return true if two events conflict and the object
         * returned by the getNextEvent() must be deleted from the
         * vector of conflicting events The object is get only if
         * it must be deleted.
         */
        public boolean mustDelete(IHRDataSourceEvent otherEvent, boolean inserted) {
                if (otherEvent instanceof HRDataSourceEventImpl) {
                        HRDataSourceEventImpl eventImpl = (HRDataSourceEventImpl) otherEvent;
                        if (nudoss != eventImpl.nudoss || nulign != eventImpl.nulign
                            || !nodeName.equals(eventImpl.getNodeName())) return false;
                        // check the type
                        return conflictTypes(type, eventImpl.getType(), inserted, eventImpl);
                } else {
                        return false;
                }
        }

        /**
         * redo the event using the data source instance.
         */
        public boolean redo(HRDataSource dataSource) {
                switch (type) {
                case TYPE_INSERT:
                        return redoInsert(dataSource);
                case TYPE_DELETE:
                        return redoDelete(dataSource);
                case TYPE_MODIFY:
                        return redoModify(dataSource);
                // Redoing a masking hides the record again, so it goes through the same path as a
                // deletion.
                case TYPE_MASK:
                        return redoDelete(dataSource);
                default:
                        return false;
                }
        }

        /**
         * Redo a deletion event.
         */
        private boolean redoDelete(HRDataSource dataSource) {
                // retrieve the node
                TNavDataNode node = (TNavDataNode) dataSource.getDataNodeByName(nodeName);
                TDBNavCursor cursor = node.getNavCursor();
                HRDataNode dataNode00 = (HRDataNode) dataSource.getDataNode();
                TDBNavCursor cursor00 = dataNode00.getNavCursor();
                // The object cursor is positioned on the event's object first, so the line search
                // that follows runs inside that object's records.
                cursor00.searchUserData(nudoss, true);
                cursor.searchUserData(nulign, true, false); // search
                                                             // in
                                                             // the
                                                             // node
                                                             // between
                                                             // all
                                                             // records

                boolean success = false;
                try {
                        // The record is masked, not physically removed, which lets undoMask
                        // restore it later.
                        success = cursor.mask(true);
                } catch (TException except) {
                        OPHRCLogger.main.error("9999", except, new Object[0]);
                        return false;
                }
                // Simulate the update action of the node
                if (!dataNode00.setCurrentRecord(-1, true) || !dataNode00.gotoNudoss(nudoss))
                        OPHRCLogger.main.error("3019", new Object[] { TString.toString(nudoss) });
                // After the record is hidden the node may hold fewer records; if the saved index
                // is now past the end, the previous record is selected instead, for example index
                // 5 in a node now holding 5 records becomes 4.
                if (currentRecord >= node.getRecordCount()) {
                        if (!node.setCurrentRecord(currentRecord - 1, true)
                            || !node.cursorGotoRecord(currentRecord - 1)) {
                                OPHRCLogger.main.error("3020",
                                    new Object[] { nodeName, TString.toString(currentRecord - 1) });
                        }
                } else {
                        if (!node.setCurrentRecord(currentRecord, true) || !node.cursorGotoRecord(currentRecord))
                                OPHRCLogger.main.error("3020",
                                    new Object[] { nodeName, TString.toString(currentRecord) });
                }
                return success;
        }

        /**
         * redo a insert event.
         */
        private boolean redoInsert(HRDataSource dataSource) {
                // retrieve the node
                TNavDataNode node = (TNavDataNode) dataSource.getDataNodeByName(nodeName);
                TDBNavCursor cursor = node.getNavCursor();
                HRDataNode dataNode00 = (HRDataNode) dataSource.getDataNode();
                TDBNavCursor cursor00 = dataNode00.getNavCursor();
                cursor00.searchUserData(nudoss, true);
                boolean inserted = false;
                try {
                        // first try to insert the item at record
                        // addr otherwise use the current record
                        int cursorPos = 0;
                        long mode = 0L;
                        long effectiveDate = 0L;
                        // A non-zero saved address that no longer exists in the cursor cannot be
                        // used, so the record goes after the one preceding the saved index, or at
                        // position 0 when that index is 0 or less.
                        if (recordAddr != 0 && !cursor.existsRecordAddr(recordAddr)) {
                                // record addr don't exist the
                                // item is inserted at the current
                                // position.
                                if (currentRecord <= 0) {
                                        cursorPos = 0;
                                } else cursorPos = cursor.getRecordAddr(currentRecord - 1);
                                // Mode and effective date are passed as 0, and the record is
                                // rebuilt from finalValues, the state after the insertion.
                                inserted = cursor.insert(cursorPos, nulign, mode, effectiveDate, finalValues,
                                    false);
                        } else {
                                inserted = cursor.insert(recordAddr, nulign, mode, effectiveDate, finalValues,
                                    false);
                        }
                } catch (TException except) {
                        OPHRCLogger.main.error("9999", except, new Object[0]);
                        return false;
                }
                // Simulate the update action of the node

                if (!dataNode00.setCurrentRecord(-1, true) || !dataNode00.gotoNudoss(nudoss))
                        OPHRCLogger.main.error("3021", new Object[] { TString.toString(nudoss) });

                // The node is moved to -1 first, so selecting currentRecord counts as a real
                // change even if it was already selected.
                if (!node.setCurrentRecord(-1, true) || !node.setCurrentRecord(currentRecord, true))
                        OPHRCLogger.main.error("3020", new Object[] { nodeName, TString.toString(currentRecord) });
                return inserted;
        }

        /**
         * Redo a modify event.
         */
        private boolean redoModify(HRDataSource dataSource) {
                // retrieve the node
                TNavDataNode node = (TNavDataNode) dataSource.getDataNodeByName(nodeName);
                TDBNavCursor cursor = node.getNavCursor();
                HRDataNode dataNode00 = (HRDataNode) dataSource.getDataNode();
                TDBNavCursor cursor00 = dataNode00.getNavCursor();
                cursor00.searchUserData(nudoss, true);
                cursor.searchUserData(nulign, true, false); // search
                                                             // in
                                                             // the
                                                             // node
                                                             // between
                                                             // all
                                                             // records

                TVariantArray values = getCursorValues(cursor, false);
                boolean success = false;
                try {
                        // values may be null if getCursorValues failed.
                        success = cursor.modify(values);
                } catch (TException except) {
                        OPHRCLogger.main.error("9999", except, new Object[0]);
                        return false;
                }
                // Simulate the update action of the node
                if (!dataNode00.setCurrentRecord(-1, true) || !dataNode00.gotoNudoss(nudoss))
                        OPHRCLogger.main.error("3021", new Object[] { TString.toString(nudoss) });
                if (!node.setCurrentRecord(-1, true) || !node.setCurrentRecord(currentRecord, true))
                        OPHRCLogger.main.error("3020", new Object[] { nodeName, TString.toString(currentRecord) });
                if (success) return true;
                else return false;
        }

        /**
         * set the current record of the node that had generated
         * the event.
         */
        public void setCurrentRecord(int currentRecord) {
                this.currentRecord = currentRecord;
        }

        /**
         * set the final values.
         */
        public void setFinalValues(TVariantArray finalValues) {
                this.finalValues = finalValues;
        }

        /**
         * Set the initial values.
         */
        public void setInitialValues(TVariantArray initialValues) {
                this.initialValues = initialValues;
        }

        /**
         * set the final record address of an insertion/deletion
         * event.
         */
        public void setInsertRecordAddr(int insertRecordAddr) {
                this.insertRecordAddr = insertRecordAddr;
        }

        /**
         * set the name of the node that generated the event.
         */
        public void setNodeName(String nodeName) {
                this.nodeName = nodeName;
        }

        /**
         * set the NUDOSS value of the current record.
         */
        public void setNudoss(int nudoss) {
                this.nudoss = nudoss;
        }

        /**
         * set the NULIGN value of the current record.
         */
        public void setNulign(int nulign) {
                this.nulign = nulign;
        }

        /**
         * set the current recordAddr of the node when an
         * insertion/deletion event generated
         */
        public void setRecordAddr(int recordAddr) {
                this.recordAddr = recordAddr;
        }

        /**
         * set the type of the event
         */
        public void setType(int type) {
                this.type = type;
        }

        /**
         * Undo the event using the data source instance.
         */
        public boolean undo(HRDataSource dataSource) {
                switch (type) {
                case TYPE_INSERT:
                        return undoInsert(dataSource);

                case TYPE_DELETE:
                        return undoDelete(dataSource);

                case TYPE_MODIFY:
                        return undoModify(dataSource);

                case TYPE_MASK:
                        return undoMask(dataSource);

                default:
                        return false;
                }
        }

        /**
         * Undo delete event.
         */
        private boolean undoDelete(HRDataSource dataSource) {
                // retrieve the node
                TNavDataNode node = (TNavDataNode) dataSource.getDataNodeByName(nodeName);
                TDBNavCursor cursor = node.getNavCursor();
                HRDataNode dataNode00 = (HRDataNode) dataSource.getDataNode();
                TDBNavCursor cursor00 = dataNode00.getNavCursor();
                cursor00.searchUserData(nudoss, true);
                boolean inserted = false;
                try {
                        // first try to insert the item at record
                        // addr otherwise use the current record
                        int cursorPos = 0;
                        long mode = 0L;
                        long effectiveDate = 0L;
                        // insertRecordAddr, not recordAddr, holds where the deleted record must be
                        // put back; the record is rebuilt from initialValues, the state before
                        // deletion.
                        if (insertRecordAddr != 0 && !cursor.existsRecordAddr(insertRecordAddr)) {
                                // record addr don't exist the
                                // item is inserted at the current
                                // position.
                                if (currentRecord <= 0) {
                                        cursorPos = 0;
                                } else cursorPos = cursor.getRecordAddr(currentRecord - 1);
                                inserted = cursor.insert(cursorPos, nulign, mode, effectiveDate, initialValues,
                                    false);
                        } else {
                                inserted = cursor.insert(insertRecordAddr, nulign, mode, effectiveDate,
                                    initialValues, false);
                        }

                } catch (TException except) {
                        OPHRCLogger.main.error("9999", except, new Object[0]);
                        return false;
                }
                // Simulate the update action of the node
                if (!dataNode00.setCurrentRecord(-1, true) || !dataNode00.gotoNudoss(nudoss))
                        OPHRCLogger.main.error("3021", new Object[] { TString.toString(nudoss) });
                if (!node.setCurrentRecord(-1, true) || !node.setCurrentRecord(currentRecord, true))
                        OPHRCLogger.main.error("3020", new Object[] { nodeName, TString.toString(currentRecord) });
                return inserted;
        }

        /**
         * Undo Insert event.
         */
        private boolean undoInsert(HRDataSource dataSource) {
                // retrieve the node
                TNavDataNode node = (TNavDataNode) dataSource.getDataNodeByName(nodeName);
                TDBNavCursor cursor = node.getNavCursor();
                HRDataNode dataNode00 = (HRDataNode) dataSource.getDataNode();
                TDBNavCursor cursor00 = dataNode00.getNavCursor();

                cursor00.searchUserData(nudoss, true);
                cursor.searchUserData(nulign, true, false); // search
                                                             // in
                                                             // the
                                                             // node
                                                             // between
                                                             // all
                                                             // records

                boolean success = false;
                try {
                        // Deleting the inserted record physically removes it, unlike redoDelete
                        // which only masks it.
                        success = cursor.delete();
                        // Simulate the update action of the node
                        if (!dataNode00.setCurrentRecord(-1, true) || !dataNode00.gotoNudoss(nudoss))
                                OPHRCLogger.main.error("3021", new Object[] { TString.toString(nudoss) });

                        // The record count is read after the deletion, so a saved index that now
                        // points past the end falls back to the previous record.
                        if (currentRecord >= cursor.getCount()) {
                                if (!node.setCurrentRecord(currentRecord - 1, true)
                                    || !node.cursorGotoRecord(currentRecord - 1)) {
                                        OPHRCLogger.main.error("3020",
                                            new Object[] { nodeName, TString.toString(currentRecord - 1) });
                                }
                        } else {
                                if (!node.setCurrentRecord(currentRecord, true)
                                    || !node.cursorGotoRecord(currentRecord)) {
                                        OPHRCLogger.main.error("3020",
                                            new Object[] { nodeName, TString.toString(currentRecord) });
                                }
                        }
                } catch (TException except) {
                        OPHRCLogger.main.error("9999", except, new Object[0]);
                        return false;
                }
                if (success) return true;
                else return false;
        }

        /**
         * Undo mask action.
         */
        private boolean undoMask(HRDataSource dataSource) {
                // retrieve the node
                TNavDataNode node = (TNavDataNode) dataSource.getDataNodeByName(nodeName);
                TDBNavCursor cursor = node.getNavCursor();
                HRDataNode dataNode00 = (HRDataNode) dataSource.getDataNode();
                TDBNavCursor cursor00 = dataNode00.getNavCursor();

                cursor00.searchUserData(nudoss, true);
                // if the record not exist return false
                if (cursor.searchUserDataAmongMasked(nulign, true) == -1) {
                        OPHRCLogger.main.error("3022", new Object[] {});
                        return false;
                }
                boolean success = false;
                try {
                        success = cursor.unMask();
                } catch (TException e) {
                        OPHRCLogger.main.error("9999", e, new Object[0]);
                        return false;
                }
                // Simulate the update action of the node
                if (!dataNode00.setCurrentRecord(-1, true) || !dataNode00.gotoNudoss(nudoss))
                        OPHRCLogger.main.error("3021", new Object[] { TString.toString(nudoss) });
                if (!node.setCurrentRecord(-1, true) || !node.setCurrentRecord(currentRecord, true))
                        OPHRCLogger.main.error("3020", new Object[] { nodeName, TString.toString(currentRecord) });
                return success;
        }

        /**
         * Undo modify event.
         */
        private boolean undoModify(HRDataSource dataSource) {
                // retrieve the node
                TNavDataNode node = (TNavDataNode) dataSource.getDataNodeByName(nodeName);
                TDBNavCursor cursor = node.getNavCursor();
                HRDataNode dataNode00 = (HRDataNode) dataSource.getDataNode();
                TDBNavCursor cursor00 = dataNode00.getNavCursor();

                cursor00.searchUserData(nudoss, true);
                cursor.searchUserData(nulign, true, false); // search
                                                             // in
                                                             // the
                                                             // node
                                                             // between
                                                             // all
                                                             // records

                TVariantArray values = getCursorValues(cursor, true);
                boolean success = false;
                try {
                        success = cursor.modify(values);
                } catch (TException except) {
                        OPHRCLogger.main.error("9999", except, new Object[0]);
                        return false;
                }
                // Simulate the update action of the node
                if (!dataNode00.setCurrentRecord(-1, true) || !dataNode00.gotoNudoss(nudoss))
                        OPHRCLogger.main.error("3021", new Object[] { TString.toString(nudoss) });
                if (!node.setCurrentRecord(-1, true) || !node.setCurrentRecord(currentRecord, true))
                        OPHRCLogger.main.error("3020", new Object[] { nodeName, TString.toString(currentRecord) });
                if (success) return true;
                else return false;
        }
}
