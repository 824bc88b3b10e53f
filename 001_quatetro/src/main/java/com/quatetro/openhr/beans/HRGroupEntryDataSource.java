package com.quatetro.openhr.beans;

import com.quatetro.dbnav.TDBNavCursor;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.PrimaryKey;
import com.quatetro.openhr.desc.ItemDescriptorResult;
import com.quatetro.openhr.exception.GroupEntryException;
import com.quatetro.openhr.msg.HRMsgResolveNudoss;
import com.quatetro.openhr.msg.HRResultResolveNudoss;
import com.quatetro.util.TException;
import com.quatetro.util.TString;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * HR data source for creation multiple mode (compatible with the <code>TDataSource</code> component)
 */
public class HRGroupEntryDataSource extends HRDataSource {

	/**
	 * indicates if modifications has been committed
	 */
	private boolean changesDone = true;

	/**
	 * Build an HR data source for structure name <code>dataStructure</code> <P>
	 * 
	 * @param dataStructure HR main data structure to use
	 */
	public HRGroupEntryDataSource(String dataStructure) {
		HRSelection selection = new HRSelection();
		// An empty fixed population makes the data source start with no dossiers, ready for new
		// entries.
		int[] nudossArray = {};
		selection.setFixedPopulation(dataStructure, nudossArray);
		selection.setActive(true);
		setSelection(selection);

		// Rights are not checked on dossiers here, since the entries are being created.
		setCheckRightsOnDossiers(false);
	}

	/**
	 * This method was designed to do all operations before the commit. These operations are :
	 * - Removing the empty record if it exists.
	 * - Checking double keys
	 * - Solving Nudoss
	 * @throws GroupEntryException if double keys or failed nudoss exists
	 */
	public void prepareCommit() throws GroupEntryException {
		removeEmptyRecord();
		// Nudoss resolution runs only when records remain after the empty ones are removed and no
		// duplicate keys exist.
		if( getDataNode().getRecordCount() > 0 && checkDouble() ) {
			solveNudoss();
		}
	}

	/**
	 * this method is used for checking double keys before any commit is done
	 * @return true if no double are found, raise an exception otherwise
	 * @throws GroupEntryException if double are found 
	 */
	public boolean checkDouble() throws GroupEntryException {
		HRDataNode node00 = (HRDataNode) getDataNodeByName("00");

		// Keys are compared as concatenated strings, so distinct key tuples can collide, for
		// example "A"+"BC" and "AB"+"C".
		Vector<String> stockId = new Vector<String>();
		Vector<Integer> ids = new Vector<Integer>();

		if(node00.first()) {
			do {
				String nodeKeys = concatKeys(node00);
				if(stockId.contains(nodeKeys)) {
					// Only the second and later records of a duplicate key are reported, not the
					// first one.
					ids.addElement(node00.getCurrentNudoss());
				} else {
					stockId.addElement(nodeKeys);
				}
			} while(node00.next());
		}

		if(ids.isEmpty()) {
			return true;
		} else {
			throw new GroupEntryException(GroupEntryException.ERROR_NUDOSS_DOUBLES, ids);
		}
	}

	/**
	 * this method return a Concatenated keys
	 * @param node the node containing the data  
	 * @return the string representing the node's key
	 */
	public String concatKeys(HRDataNode node) {
		ItemDescriptorResult[] keys = node.getOrderedKeys();
		String keyValues = "";
		for(int i = 0; i < keys.length; i++) {
			Object values = node.getValueAsObjectByName(keys[i].name);
			// A null key value counts as empty, so a record with all keys null concatenates to "".
			if(values == null) {
				values = "";
			}
			keyValues+=values.toString();
		}
		return keyValues;
	}

	/**
	 * Getter 
	 * @return the changesDone property
	 */
	public boolean isChangesDone() {
		return changesDone;
	}

	/**
	 * remove all empty records according to keys
	 */
	public void removeEmptyRecord() {
		boolean removed;
		// Get the main node
		HRDataNode node00 = (HRDataNode) getDataNodeByName("00");
		if (node00.first()) {
			do {
				removed = false;
				// Compute all key fields
				String nodeKeys = concatKeys(node00);
				// Records whose keys all concatenate to "" count as empty and are removed.
				if (nodeKeys.equals("")) {
					if (node00.delete() && node00.post()) {
						// The removal have been done
						removed = true;
					}
				}
				// If we removed an empty record then jumps to the next one
			} while (removed || node00.next());
		}
	}

	/**
	 * Setter
	 * @param changesDone new value for changesDone
	 */
	public void setChangesDone(boolean changesDone) {
		this.changesDone = changesDone;
	}

	/**
	 * overriding method to modify connection property in selection with the same property
	 * @param value the connection to use
	 */
	public void setConversation(IHRConversation value) {
		if (getSelection() != null) {
			getSelection().setConversation(value);
		}
		super.setConversation(value);
	}

	/**
	 * overriding method to modify connection property in selection with the same property
	 * @param value the Role to use
	 */
	public void setRole(IHRRole value) {
		if (getSelection() != null) {
			getSelection().setRole(value);
		}
		super.setRole(value);
	}

	/**
	 * this method is used to solve the cursor's nudoss according to resolveNudoss
	 * @throws GroupEntryException 
	 */
	public void solveNudoss() throws GroupEntryException {
		HRMsgResolveNudoss msg = new HRMsgResolveNudoss();
		int nbDos = this.getDossierCount();
		// One key array per dossier, filled in node order; the resolve result is later read back
		// by the same index.
		Object[][] keys = new Object[nbDos][];
		HRDataNode node00 = (HRDataNode) getDataNodeByName("00");
		if (node00.first()) {
			int i = 0;
			ItemDescriptorResult[] keysDescriptor = node00.getOrderedKeys();
			do {
				Object[] objectValues = new Object[keysDescriptor.length];
				for(int j = 0; j < keysDescriptor.length; j++) {
					objectValues[j] = node00.getValueAsObjectByName(keysDescriptor[j].name);
				}
				keys[i]= objectValues;
				i++;
			} while (node00.next());
		} else {
			// means there's no records in context
			return;
		}
		// fill the resolve nudoss message
		msg.setDataStructureName(this.getDataStructureName());
		msg.setPrimaryKeys(PrimaryKey.convert(keys));

		// Send the message to AIX
		HRResultResolveNudoss result = null;
		try {
			// A send failure is logged and rethrown.
			result = (HRResultResolveNudoss) getConversation().send(msg, getRole());
		} catch (Exception e) {
			OPHRCLogger.main.error("3070", e, new Object[] {});
			throw new RuntimeException(e);
		}
		
		// if resolveNudoss has failed
		if (result.getFailedDossierCount() > 0) {
			// create the list of failed nudoss
			List<HRResultResolveNudoss.Dossier> failedDossiers = result.getFailedDossiers();
			Vector<Integer> failedNudosses = new Vector<Integer>();
			Iterator<HRResultResolveNudoss.Dossier> it = failedDossiers.iterator();
			while (it.hasNext()) {
				HRResultResolveNudoss.Dossier curDossier = it.next();
				Object[] resultDossKeys = curDossier.getKeys();
				// stringify
				String stringResultDossKeys = "";
				for(int j = 0; j < resultDossKeys.length; j++) {
					stringResultDossKeys += resultDossKeys[j] == null ? "" : resultDossKeys[j].toString();
				}
				if (node00.first()) {
					do {
						// Failed dossiers are matched back to records by comparing concatenated
						// key strings, the same way checkDouble compares them.
						if(stringResultDossKeys.equals(this.concatKeys(node00))) {
							failedNudosses.addElement(node00.getCurrentNudoss());
							OPHRCLogger.datasourceDesc.error("3071", new Object[] {TString.toString(node00.getCurrentNudoss())});
							break;
						}
					} while (node00.next());
				}
			}

			// throw the appropriate exception
			throw new GroupEntryException(GroupEntryException.ERROR_NUDOSS_SOLVE, failedNudosses);

		} else {
			// if resolveNudoss succeed then we update the dataNode 
			TDBNavCursor navDossier = node00.getNavCursor();
			// The cursor is rewound so the j-th resolved dossier is applied to the j-th record,
			// matching the order of the keys sent.
			node00.first();
			int j = 0;
			try {
				do {
					int nudossResolved = result.getDossier(j).getNudoss();
					int oldNudoss = node00.getCurrentNudoss();
					navDossier.setUserData(nudossResolved);
					node00.notifyUserDataChanged(oldNudoss, nudossResolved);
					// Each record's user data gets the resolved nudoss, and listeners are told of
					// the old and new value.
					navDossier.setFlagsForGroupEntry();
					j++;
				} while (navDossier.next());
			} catch (TException e) {
				OPHRCLogger.main.error("3072", e, new Object[] {});
				throw new RuntimeException(e);
			}
			// The current record is reset to the first one after the update.
			node00.setCurrentRecord(0, true);
		}
	}

	/**
	 * Undo the buffer; when no changes were done, the current modifications are always discarded
	 */
	public boolean undoBuffer(boolean forceReset) {
		boolean result = false;
		
		// With no changes done the buffer is always reset and false is returned, whatever
		// forceReset was.
		if (changesDone == false) {
			super.undoBuffer(true);	//ce qui enleve les modifs en cours
		} else {
			result = super.undoBuffer(forceReset);
		}
		
		if (changesDone == false) {
			return false;
		}
		return result;
	}
}
