package com.quatetro.openhr.helper;

import com.quatetro.datasource.TDataNode;
import com.quatetro.logging.Log;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.beans.HRTechnicalExtractionSource;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * The {@link RuleSystemDataStructureResolver} class help to judge if a given source data structure has an associated rule system data structure,
 * by loading all mappings between data structure and rule system data structure.<br>
 * Rule system data structures can be identical with source data structures, but it needn't.<br>
 * This class is used by {@link RuleEntryProvider} and {@link RuleSystemProvider}.
 */
public class RuleSystemDataStructureResolver {

    /** A reference to the OpenHR<sup>2c &#174;</sup> client (-backend) logger. */
    private static final Log logger = OPHRCLogger.main;
    /** The rule system data structures. Keyed with the source data structure (CDSTDO). */
    private Map<String, String> ruleSystemDataStructures = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** The session is needed to instantiate a {@link HRTechnicalExtractionSource} connection. */
    private IHRSession session;

    /**
     * Creates a new {@link RuleSystemDataStructureResolver} instance.
     * 
     * @param session the session is needed to instantiate a technical connection.
     * @throws IllegalArgumentException if the given session is <code>null</code>.
     */
    public RuleSystemDataStructureResolver(final IHRSession session) {
        Validate.isTrue(session != null, "The given session is null");
        this.session = session;
    }

    /**
     * Loads all mappings source data structure / rule system data structure as a mapping Map. If there's no associated rule system data structure, an
     * empty Map were returned.
     * 
     * @return the mappings source data structure / rule system data structure (keyed with the source data structure).
     */
    private Map<String, String> loadRuleSystemDataStructures() {
        if (logger.isDebugEnabled()) {
            logger.debug("Loading mappings data structure / rule system data structure ...");
        }

        final HRTechnicalExtractionSource extractionSource = new HRTechnicalExtractionSource(session);

        extractionSource.setSQLExtraction("SELECT DISTINCT A.CDSTDO, A.CDSTDR FROM DI10 A ORDER BY 1, 2");
        extractionSource.setActive(true);

        try {
            final TDataNode node = extractionSource.getDataNode();

            Map<String, String> result = new LinkedHashMap<String, String>(node.getRecordCount());
            String dataStructure;
            String ruleSystemDataStructure;

            if (node.first()) {
                do {
                    dataStructure = node.getStringByName("CDSTDO");

                    // CDSTDR may be filled with blanks; a blank value is mapped to null
                    ruleSystemDataStructure = node.getStringByName("CDSTDR");
                    // After this, callers see null for both "no row" and "row with a blank target"
                    // and cannot tell them apart.
                    ruleSystemDataStructure = StringUtils.trimToNull(ruleSystemDataStructure);

                    // With several CDSTDR values for one CDSTDO, the last row in sort order wins.
                    result.put(dataStructure, ruleSystemDataStructure);
                } while (node.next());
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Successfully loaded " + Integer.toString(result.size()) + " mappings data structure / rule system data structure");
            }

            return result;
        } finally {
            if (extractionSource.isActive()) {
                extractionSource.setActive(false);
            }
        }
    }

    /**
     * Returns the rule system data structure for a given source data structure.
     * 
     * @param dataStructure the data structure to get the rule system data structure for.
     * @return the rule system data structure for the given source data structure. If the given source data structure isn't mapped to a rule system
     *         data structure, <code>null</code> were returned.
     * @throws IllegalArgumentException if the given data structure is blank.
     */
    public synchronized String getRuleSystemDataStructure(final String dataStructure) {
        Validate.isTrue(!StringUtils.isBlank(dataStructure), "The given data structure <" + dataStructure + "> is blank");

        // An empty map means "not loaded", so if the table has no rows it is queried again on
        // every call.
        if (ruleSystemDataStructures.isEmpty()) {
            ruleSystemDataStructures.putAll(loadRuleSystemDataStructures());
        }

        return ruleSystemDataStructures.get(dataStructure);
    }

    /**
     * Returns all mappings source data structure / rule system data structure as a Map.
     * 
     * @return all mappings source data structure / rule system data structure as a Map (keyed with the source data structure, values are the rule
     *         system data structures).
     */
    public synchronized Map<String, String> getRuleSystemDataStructures() {
        if (ruleSystemDataStructures.isEmpty()) {
            ruleSystemDataStructures.putAll(loadRuleSystemDataStructures());
        }

        // The read-only view is backed by the live cache, so a later clear() empties maps that
        // callers already hold.
        return Collections.unmodifiableMap(ruleSystemDataStructures);
    }

    /**
     * Clears the map of rule system data structures.
     */
    public synchronized void clear() {
        ruleSystemDataStructures.clear();
    }
}
