package com.quatetro.openhr.helper;

import com.quatetro.datasource.TDataNode;
import com.quatetro.openhr.HRDatabase;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.beans.HRTechnicalExtractionSource;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.commons.lang.Validate;

/**
 * <code>LanguageProvider</code> represents a provider of OPEN HR languages.
 *
 */
public class LanguageProvider {
	
	private Collection<Language> languages;
	
	public LanguageProvider(IHRSession session) {
		Validate.isTrue(session != null, "The given session is null");
	    Validate.isTrue(session.isConnected(), "The given session isn't connected");
	    languages = new LinkedList<Language>();
	    
	    OPHRCLogger.main.debug("Loading languages...");
	    // Type 5 needs SUBSTRING; other types use SUBSTR.
	    String substr = "SUBSTR";
	    // Database type 5 uses SUBSTRING instead of SUBSTR
	    if (session.getDatabase().getType() == HRDatabase.DB_SQLSERVER) {
	    	substr = "SUBSTRING";
	    }
	    
		String sql = "SELECT B.ZOBANA, A.CDLANG, A.ZOBANA " +
            		 "FROM FM20 A, FM30 B " +
            		 "WHERE A.TYFICM=<QB>04<QE> AND B.TYFICM=<QB>04<QE> AND " + 
            		 "A.IDLIBE=" + substr + "(B.ZOBANA, 4, 6) " +
            		 "ORDER BY B.ZOBANA";
		HRTechnicalExtractionSource extractionSource = new HRTechnicalExtractionSource(session);
        extractionSource.setSQLExtraction(sql);
        extractionSource.setActive(true);

        TDataNode node = extractionSource.getDataNode();
        if (node.first()) {
            Language currentLanguage = null;
            do {
                // The language code is the first character of B.ZOBANA; an empty value throws
                // here.
                String code = node.getValueAsString(0).substring(0, 1);
                String lang = node.getValueAsString(1);
                String label = node.getValueAsString(2);
                // A new Language starts only when the code changes from the previous row, so
                // unsorted rows would produce duplicates.
                if (currentLanguage == null || currentLanguage.getName() != code.charAt(0)) {
                	// Language iso code has changed, create a new language instance
                	currentLanguage = new Language(code);
                	languages.add(currentLanguage);
                }
                
                // Repeated label languages for one code keep the last value.
                currentLanguage.addLabel(lang, label);
            } while(node.next());
        }
        // Not in a finally block, so a failure while reading leaves the extraction active.
        extractionSource.setActive(false);
        OPHRCLogger.main.debug("Successfully loaded languages");
	}
	
	/**
	 * Gets the languages.
	 * @return an unmodifiable collection of the loaded languages
	 */
	public Collection<Language> getLanguages() {
		return Collections.unmodifiableCollection(languages);
	}
	
	/**
	 * Gets the requested language, <code>null</code> if not found.
	 * @param name the language name
	 * @return the matching language, <code>null</code> if not found
	 */
	public Language getLanguage(char name) {
		Iterator<Language> iter = languages.iterator();
		while (iter.hasNext()) {
			Language language = iter.next();
			// Linear search; the first match wins if codes repeat.
			if (language.getName() == name) return language;
		}
		return null;
	}
	
}
