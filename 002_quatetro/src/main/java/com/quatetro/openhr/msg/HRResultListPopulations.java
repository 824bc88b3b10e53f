/*
 * Decodes a list of populations. doRead checks the message code, reads a two-wide count, and then
 * reads fixed-width fields in a set order for each population. It builds one Population per entry
 * and appends it to a list created with the object. Accessors hand out copies: getPopulations
 * returns a new list and getPopulation a new Population. Because Population has getters only,
 * callers cannot change what was read. getDescription prints the count and every field of each
 * population.
 */
package com.quatetro.openhr.msg;

import com.quatetro.util.TFormatter;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.Validate;

public class HRResultListPopulations extends HRResult {
    private static final long serialVersionUID = -915089009409652535L;

    /**
     * POD holding populations descriptions, as returned by the server.
     */
    public static class Population implements Serializable {
        private static final long serialVersionUID = 944402508858314333L;
        /**
         * These fields are set once by a constructor, and the class has getters only, so a
         * Population never changes after it is built.
         */
        private String dataStructureName;
        private String dossierType;
        private String label;
        /**
         * getDescription converts this value with new Date(timestamp), so it is read as epoch
         * milliseconds.
         */
        private long timestamp;
        private int dossierCount;
        private String roleTemplate;
        private String roleParameter;
        private String id;

        /**
         * Data copying constructor.
         * @param id the identifier of this {@link Population}. 
         * @param dataStructureName the population data structure.
         * @param dossierType the population dossier type.
         * @param label the population label.
         * @param timestamp the population timestamp, in milliseconds. 
         * @param dossierCount the number of dossiers in this population.
         * @param roleTemplate the population role template.
         * @param roleParameter the population role parameter. 
         */
        public Population(String id, String dataStructureName, String dossierType, String label, long timestamp,
                int dossierCount, String roleTemplate, String roleParameter) {
            this.dataStructureName = dataStructureName;
            this.dossierType = dossierType;
            this.label = label;
            this.timestamp = timestamp;
            this.dossierCount = dossierCount;
            this.roleTemplate = roleTemplate;
            this.roleParameter = roleParameter;
            this.id = id;
        }

        /**
         * Copying constructor, makes a copy of the given {@link Population}.
         * @param p the {@link Population} to copy.
         * @throws IllegalArgumentException if param p is <code>null</code>.
         */
        public Population(Population p) {
            // Validate.isTrue raises the exception before p is dereferenced, instead of a
            // NullPointerException on the next line.
            Validate.isTrue(p != null, "The given population is null");
            this.dataStructureName = p.dataStructureName;
            this.dossierType = p.dossierType;
            this.label = p.label;
            this.timestamp = p.timestamp;
            this.dossierCount = p.dossierCount;
            this.roleTemplate = p.roleTemplate;
            this.roleParameter = p.roleParameter;
            this.id = p.id;
        }

        public String getDataStructureName() {
            return dataStructureName;
        }

        public String getDossierType() {
            return dossierType;
        }

        public String getLabel() {
            return label;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public int getDossierCount() {
            return dossierCount;
        }

        public String getRoleParameter() {
            return roleParameter;
        }

        public String getRoleTemplate() {
            return roleTemplate;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * The list is created with the object and only appended to by doRead, so it is never null and
     * getPopulationCount is 0 before any read.
     */
    private List<Population> populations = new ArrayList<Population>();

    protected void doRead(HRMessage requestData) throws IOException {
        checkCode(MessageDescription.R_LIST_POPULATIONS.getCode());

        // A zero count leaves the list empty.
        int nb = getUInt(2);
        for (int i = 0; i < nb; i++) {
            // Field widths in wire order are: data structure 2, dossier type 3, label 36, id 19,
            // then the timestamp, dossier count 5, role template 20 and role parameter 64.
            // Changing any width shifts every field after it.
            String dataSctructureName = getString(2);
            String dossierType = getString(3);
            String label = getString(36);
            String id = getString(19);
            long ts = getTSAsLong();
            int dossierCount = getUInt(5);
            String roleTemplate = getString(20);
            // Only this field is read with the extra false argument and then right-trimmed, so any
            // trailing padding in the 64-wide field is removed before it is stored.
            String roleParameter = TString.rtrim(getString(64, false));
            // id comes first in the constructor although it is the fourth field read above.
            populations.add(new Population(id, dataSctructureName, dossierType, label, ts, dossierCount, roleTemplate,
                    roleParameter));
        }
    }

    public String getDescription() {
        StringBuffer sb = new StringBuffer(512);
        sb.append(TString.addIndentLine(resume(), 0));

        sb.append(TString.addIndentLine("Population count = " + TString.toString(getPopulationCount()), 1));
        if (populations != null && !populations.isEmpty()) {
            int i = 0;
            for (Iterator<Population> iter = populations.iterator(); iter.hasNext(); i++) {
                Population p = iter.next();
                sb.append(TString.addIndentLine("Population #" + TString.toString(i), 1));
                sb.append(TString.addIndentLine("ID = " + quoteValue(p.getId()), 2));
                sb.append(TString.addIndentLine("Data structure = " + quoteValue(p.getDataStructureName()), 2));
                sb.append(TString.addIndentLine("Dossier type = " + quoteValue(p.getDossierType()), 2));
                sb.append(TString.addIndentLine("Dossier count = " + p.getDossierCount(), 2));
                sb.append(TString.addIndentLine("Label = " + quoteValue(p.getLabel()), 2));
                // Rebuilds a Date from the stored milliseconds so the shared ISO format can render
                // it.
                sb.append(TString.addIndentLine("Timestamp = "
                        + quoteValue(TFormatter.getIsoTimestampFormat().format(new Date(p.getTimestamp()))), 2));
                sb.append(TString.addIndentLine("Role template = " + quoteValue(p.getRoleTemplate()), 2));
                sb.append(TString.addIndentLine("Role parameter = " + quoteValue(p.getRoleParameter()), 2));
            }
        }
        return sb.toString();
    }

    /**
     * Returns a new list over the same Population objects, which cannot be changed because
     * Population has no setters.
     */
    public List<Population> getPopulations() {
        return new ArrayList<Population>(populations);
    }

    /**
     * Copies the stored Population, and an index outside 0 to count-1 throws
     * IndexOutOfBoundsException from the list.
     */
    public Population getPopulation(int index) {
        return new Population(populations.get(index));
    }

    public int getPopulationCount() {
        return populations != null ? populations.size() : 0;
    }

    public MessageDescription getMessageDescription() {
        return MessageDescription.R_LIST_POPULATIONS;
    }

}
