/*
 * Loads the OPEN HR localizations once, in the constructor, and serves them read-only afterwards.
 * It first maps each two-letter localization code to its per-language vocabularies, taken from
 * FM30 rows of type 12 or from built-in defaults when there are none. It then runs the same
 * FM20/FM30 join for types 25 and 24, grouping consecutive rows by the first two characters of
 * B.ZOBANA into Localization objects that get labels and the matching vocabulary map.
 */
package com.quatetro.openhr.helper;

import com.quatetro.datasource.TDataNode;
import com.quatetro.openhr.HRDatabase;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.beans.HRTechnicalExtractionSource;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * <code>LocalizationProvider</code> represents a provider of OPEN HR localizations.
 *
 */
public class LocalizationProvider {
	
    /**
     * Each entry splits like an FM30 value: "BEFBEP" gives localization "BE", language "F" and
     * vocabulary "BEP". These entries are used only when the query returns no rows.
     */
    private static final String[] DEFAULT_VOCABULARIES = new String[] { "BEFBEP" , "BENBEP" , "CAFCAP" , "CHDCHP" , "CHFCHP" , "DEDDEP" , "FEFFGA" , "FGFFGA" , "FRFFRP" , "FTFFGA" , "ITIITP" , "NLNNLP" , "PTBPTP" , "SPESPP" , "UKUUKP" , "USUUSP" };

    private Collection<Localization> localizations;
    
    /**
     * Vocabularies must exist before loadLocalizations runs, because they are attached as each
     * Localization is created. Type 25 loads before 24, so its entries come first in the list.
     */
    public LocalizationProvider(IHRSession session) {
    	Validate.isTrue(session != null, "The given session is null");
	    Validate.isTrue(session.isConnected(), "The given session isn't connected");
	    localizations = new LinkedList<Localization>();
	    
	    OPHRCLogger.main.debug("Loading localizations...");
	    
	    // Retrieves localized vocabularies
	    Map<String, Map<String, String>> localizationsToVoc = getLocalizationsToVoc(session);
	    
	    // Loads labels of type 25
	    loadLocalizations("25", localizationsToVoc, session);
	    
	    // Loads labels of type 24
	    loadLocalizations("24", localizationsToVoc, session);
	    
	    OPHRCLogger.main.debug("Successfully loaded localizations");
    }
	
    /**
     * Rows sort by B.ZOBANA, so all rows of one two-letter code are adjacent, and a new
     * Localization starts whenever that prefix changes. A code found under both types yields two
     * separate entries.
     */
    private void loadLocalizations(String type, 
    		Map<String, Map<String, String>> localizationsToVoc, IHRSession session) {
    	
	    String substr = "SUBSTR";
	    // Database type 5 uses SUBSTRING instead of SUBSTR
	    if (session.getDatabase().getType() == HRDatabase.DB_SQLSERVER) {
	    	substr = "SUBSTRING";
	    }
	    
		// A.IDLIBE is matched to the six characters of B.ZOBANA starting at position 6.
		String sql = "SELECT B.ZOBANA, A.CDLANG, A.ZOBANA " +
					 "FROM FM20 A, FM30 B " +
					 "WHERE A.TYFICM=<QB>" + type + "<QE> AND B.TYFICM=<QB>" + type + 
					 "<QE> AND " +
					 "A.IDLIBE=" + substr + "(B.ZOBANA, 6, 6) " +
					 "ORDER BY B.ZOBANA";
        HRTechnicalExtractionSource extractionSource = new HRTechnicalExtractionSource(session);
        extractionSource.setSQLExtraction(sql);
        extractionSource.setActive(true);

        TDataNode node = extractionSource.getDataNode();
        if (node.first()) {
            Localization currentLocalization = null;
            do {
                // substring(0, 2) throws if B.ZOBANA is shorter than two characters.
                String code = node.getValueAsString(0).substring(0, 2);
                String lang = node.getValueAsString(1);
                String label = node.getValueAsString(2);
                if (currentLocalization == null || 
                		!currentLocalization.getName().equals(code)) {
                	// Localization code has changed, create a new localization instance
                	
                	currentLocalization = new Localization(code);
                	
                	// Retrieves vocabularies
                	Map<String, String> vocabularies = localizationsToVoc.get(code);
                	// Without a vocabulary entry the localization keeps its own empty map, so
                	// getVocabulary returns null. When an entry exists, the same map object is
                	// stored in every Localization of that code.
                	if (vocabularies != null) {
                		currentLocalization.setVocabularies(vocabularies);
                	}
                	
                	// Adds new localization to list
                	localizations.add(currentLocalization);
                }
                
                // Labels are keyed by CDLANG, and a repeated language under one code keeps the
                // last row's label.
                currentLocalization.addLabel(lang, label);
            } while(node.next());
        }
        extractionSource.setActive(false);
    }
    
    /**
     * Builds a map from localization code to a map of language to vocabulary.
     */
    private Map<String, Map<String, String>> getLocalizationsToVoc(IHRSession session) {
    	Map<String, Map<String, String>> localizationsToVoc = new HashMap<String, Map<String, String>>();
    	String sql = "SELECT A.ZOBANA " +
    			     "FROM FM30 A " +
    			     "WHERE A.TYFICM=<QB>12<QE>";
    	HRTechnicalExtractionSource extractionSource = new HRTechnicalExtractionSource(session);
        extractionSource.setSQLExtraction(sql);
        extractionSource.setActive(true);

        List<String> zobanas = new LinkedList<String>();
        TDataNode node = extractionSource.getDataNode();
        if (node.first()) {
            do {
                zobanas.add(node.getValueAsString(0));
            } while(node.next());
        } else {
        	// No vocabulary found, falls back to the default ones
        	OPHRCLogger.main.warn("2031", new Object[0]);
        	zobanas.addAll(Arrays.asList(DEFAULT_VOCABULARIES));
        }
        extractionSource.setActive(false);
        
        // Converts list to a map
        Iterator<String> iterator = zobanas.iterator();
        while (iterator.hasNext()) {
        	String zobana = iterator.next();
        	// Each value must be at least three characters long. A repeated localization and
        	// language pair keeps the last vocabulary seen.
        	String localization = zobana.substring(0, 2);
        	String lang = zobana.substring(2, 3);
        	String voc = zobana.substring(3);
        	
        	Map<String, String> vocabularies = localizationsToVoc.get(localization);
        	if (vocabularies == null) {
        		vocabularies = new HashMap<String, String>();
        		localizationsToVoc.put(localization, vocabularies);
        	}
        	
        	vocabularies.put(lang, voc);
        }
        
        return localizationsToVoc;
    }
    
	/**
	 * Gets the available localizations.
	 * @return an unmodifiable collection of the loaded localizations
	 */
	public Collection<Localization> getLocalizations() {
		return Collections.unmodifiableCollection(localizations);
	}
	
	/**
	 * Gets the requested localization, <code>null</code> if not found.
	 * @param name the localization name
	 * @return the matching localization, <code>null</code> if not found
	 */
	public Localization getLocalization(String name) {
		// Linear, case-sensitive scan where the first match wins, so a type 25 entry shadows a
		// type 24 entry of the same code. A null name matches nothing.
		Iterator<Localization> iter = localizations.iterator();
		while (iter.hasNext()) {
			Localization localization = iter.next();
			if (localization.getName().equals(name)) return localization;
		}
		return null;
	}
	
	
	
}
