/*
 * Builds a request for dossier types, each named by a data structure name and a dossier type name.
 * Pairs added through addDossierType live in a TreeSet ordered by DossierType.compareTo, so adding
 * the same pair twice keeps one entry. Both doWrite and getDescription walk the pairs in that
 * sorted order. doWrite serialises the count and then each pair after the message header, and
 * getDescription renders the same set as a readable summary grouped by data structure name.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

/**
 * Get dossier type list message
 */
public class HRMsgGetDossierTypes
        extends HRAnonymousMessage {

    /**
     * One requested pair. addDossierType sets its public fields directly, and equals, hashCode and
     * compareTo all read both fields.
     */
    public static class DossierType
            implements Serializable,
                Comparable<DossierType> {

        /** Serial UID */
        private static final long serialVersionUID = -4234054548308023453L;

        /** Data structure name */
        public String dataStructureName;

        /** Dossier type name */
        public String dossierTypeName;

        @Override
        public int hashCode() {
            // Combines the two field hashes, so two entries that equals treats as equal, because
            // it compares the same two fields, also get the same hash.
            return dataStructureName.hashCode() * 41 + dossierTypeName.hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            boolean equal = false;
            if (obj instanceof DossierType) {
                DossierType dossierType = (DossierType) obj;
                equal = dataStructureName.equals(dossierType.dataStructureName) &&
                        dossierTypeName.equals(dossierType.dossierTypeName);
            }
            return equal;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int compareTo(final DossierType dossierType) {
            // Orders by the joined key, so data structure "PA" with type "01" becomes "PA.01",
            // which sorts before "PA.02" and before "PB.01".
            String thisKey = dataStructureName + "." + dossierTypeName;
            String otherKey = dossierType.dataStructureName + "." + dossierType.dossierTypeName;
            return thisKey.compareTo(otherKey);
        }

    }

    /** Serial UID */
    private static final long serialVersionUID = 559958659398160021L;

    /** Dossier type set */
    private Set<DossierType> dossierTypes = new TreeSet<DossierType>();

    /**
     * {@inheritDoc}
     */
    @Override
    protected HRResult doCreateResult() {
        return new HRResultGetDossierTypes();
    }

    /**
     * Add dossier type to message.
     *
     * @param dataStructureName
     *            The data structure name
     * @param dossierTypeName
     *            The dossier type name
     * @return This
     */
    public HRMsgGetDossierTypes addDossierType(final String dataStructureName, final String dossierTypeName) {
        DossierType dossierType = new DossierType();
        dossierType.dataStructureName = dataStructureName;
        dossierType.dossierTypeName = dossierTypeName;
        // The TreeSet decides membership through compareTo, so a pair already present is not
        // stored a second time.
        dossierTypes.add(dossierType);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getProcessCode() {
        return "*I";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MessageDescription getMessageDescription() {
        return MessageDescription.S_GET_ENTITY;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        StringBuffer buffer = new StringBuffer(128).append(TString.addIndentLine(resume(), 0)).append(TString
                .addIndentLine("Dossier type count = " + TString.toString(dossierTypes.size()), 1));

        /* Map: DataStructure -> Type List */
        List<String> myDossierTypes = new ArrayList<String>();
        Map<String, List<String>> dossierTypesByDataStructureName = new HashMap<String, List<String>>();
        // Holds the data structure of the previous entry. Null means no entry has been seen yet,
        // so the first entry always starts a new list.
        String prevDataStructure = null;
        Iterator<DossierType> it = dossierTypes.iterator();
        while (it.hasNext()) {
            DossierType dossierType = it.next();
            // A change of data structure closes the current group. For example, PA.01, PA.02,
            // PB.01 stores PA -> [01, 02] when PB is reached.
            if (!dossierType.dataStructureName.equals(prevDataStructure)) {
                if (prevDataStructure != null) {
                    dossierTypesByDataStructureName.put(prevDataStructure, myDossierTypes);
                }
                // Replaces the list created before the loop on the first entry, since
                // String.equals(null) is false for that entry.
                myDossierTypes = new ArrayList<String>();
            }
            myDossierTypes.add(dossierType.dossierTypeName);
            prevDataStructure = dossierType.dataStructureName;
        }
        // Stores the last group, which the loop never closes. With an empty set prev stays null,
        // the map stays empty and only the two header lines are returned.
        if (prevDataStructure != null) {
            dossierTypesByDataStructureName.put(prevDataStructure, myDossierTypes);
        }

        /* Display dossier types by data structure name */
        Set<String> keySet = new TreeSet<String>(dossierTypesByDataStructureName.keySet());
        for (Iterator<String> it1 = keySet.iterator(); it1.hasNext();) {
            String dataStructure = it1.next();
            List<String> curDossierTypes = dossierTypesByDataStructureName.get(dataStructure);
            buffer.append(TString.addIndentLine(
                    "Data structure " + dataStructure + ": " + Integer.toString(curDossierTypes.size())
                            + " dossier type(s)", 2));
            // Starts the names line at indent level 3. The names are appended directly after it,
            // which is why the line end is added by hand below.
            buffer.append(TString.indentString("", 3));
            boolean first = true;
            for (Iterator<String> ite = curDossierTypes.iterator(); ite.hasNext();) {
                String curDossierType = ite.next();
                // Shows null, empty or whitespace-only names as <blank> so they stay visible in
                // the list.
                if (StringUtils.isBlank(curDossierType)) {
                    curDossierType = "<blank>";
                }
                if (first) {
                    buffer.append(curDossierType);
                    first = false;
                } else {
                    buffer.append(",").append(curDossierType);
                }
            }
            buffer.append(System.getProperty("line.separator"));
        }
        return buffer.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doWrite()
            throws MessageException, IOException {
        addHeaderWithInstance(MessageDescription.S_GET_ENTITY.getCode());
        // After the header come the two-character code, the upper-cased session language and a
        // 4-wide entry count. Then each pair follows with widths 2 and 3 and three whitespace
        // positions.
        addString("ST", 2);
        addChar(Character.toUpperCase(getSession().getLanguage()));
        addUInt(dossierTypes.size(), 4);
        Iterator<DossierType> it = dossierTypes.iterator();
        while (it.hasNext()) {
            DossierType dossierType = it.next();
            addString(dossierType.dataStructureName, 2);
            addString(dossierType.dossierTypeName, 3);
            addWhitespace(3);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String resume() {
        return super.resume() + "_DOSSIER_TYPES";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean isAttributeEnabled() {
        return false;
    }

}
