package com.quatetro.openhr.helper;

import com.quatetro.datasource.TDataNode;
import com.quatetro.logging.Log;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.beans.HRTechnicalExtractionSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * Provider for data structure labels according to their language.
 *
 */
public class DataStructureLabelProvider {

	/**
	 * Shared by every instance of this class; messages go to the main OpenHR logger.
	 */
	private static final Log logger = OPHRCLogger.main;

	private IHRSession session;

	/**
	 * Cache of labels keyed first by language, then by data structure. It is filled once, on first
	 * access, and never refreshed by this class.
	 */
	private Map<String, Map<String, String>> labels = new HashMap<String, Map<String, String>>();

	/**
	 * Constructs a new data structure label provider using the given OpenHR session.
	 *
	 * @param session The OpenHR session.
	 */
	public DataStructureLabelProvider(IHRSession session) {
		// The session has to exist and already be connected, because label loading runs an
		// extraction on it later.
		Validate.isTrue(session != null, "The given session is null");
		Validate.isTrue(session.isConnected(), "The given session isn't connected");
		this.session = session;
	}

	/**
	 * Returns the label of the given data structure for the given language.
	 *
	 * @param dataStructure The data structure.
	 * @param language The language.
	 *
	 * @return The label of the data structure for the given language or <code>null</code> if none.
	 */
	public synchronized String getLabel(String dataStructure, String language) {
		Map<String,String> map = getLabels(language);
		// Returns null both when the structure has no entry and when its stored label is null.
		return map.containsKey(dataStructure) ? map.get(dataStructure) : null;
	}

	/**
	 * Returns all data structure labels of the given language.
	 *
	 * @param language The language.
	 * @return The data structure labels or an empty map if none.
	 */
	public synchronized Map<String,String> getLabels(String language) {
		Map<String,String> result = null;
		// Loading happens whenever the cache is empty, so a query that returned no rows will be
		// run again on the next call.
		if (labels.isEmpty()) {
			loadLabels();
		}
		if (labels.containsKey(language)) {
			Map<String,String> map = labels.get(language);
			// Callers get a copy, so changes they make to it never reach the cache.
			result = new HashMap<String, String>(map);
		}
		if (result == null) {
			// An unknown language gives an empty map rather than null.
			return Collections.emptyMap();
		} else {
			return result;
		}
	}

	/**
	 * Loads all labels.
	 */
	private synchronized void loadLabels() {
		if (logger.isDebugEnabled()) {
			logger.debug("Loading data structure labels ...");
		}
		HRTechnicalExtractionSource extractionSource = new HRTechnicalExtractionSource(session);
		// Rows are ordered by language so that all rows for one language come together. The loop
		// below depends on this: it starts a new map each time the language changes.
		extractionSource.setSQLExtraction("SELECT * FROM DI11 ORDER BY CDLANG, CDSTDO");
		extractionSource.setActive(true);
		try {
			TDataNode node = extractionSource.getDataNode();
			if (node.first()) {
				String curLanguage = null;
				String prevLanguage = null;
				String curDataStructure;
				String curLabel;
				Map<String,String> curMap = null;
				do {
					curLanguage = node.getValueAsStringByName("CDLANG");
					curDataStructure = node.getValueAsStringByName("CDSTDO");
					curLabel = node.getValueAsStringByName("LILONG");
					// A change of language means the previous group is finished. That group is
					// stored under the previous language before a new map is started. With rows
					// FR/A, FR/B, EN/C, the FR map holds 2 entries and is stored when EN is read.
					if (!curLanguage.equals(prevLanguage)) {
						if (curMap != null) {
							labels.put(prevLanguage, curMap);
							if (logger.isDebugEnabled()) {
								logger.debug("Cached " + Integer.toString(curMap.size()) + " data structure label(s) for language <" + prevLanguage + ">");
							}
						}
						curMap = new HashMap<String, String>();
					}
					// If the same structure appears twice within one language, the later row's
					// label wins.
					curMap.put(curDataStructure, curLabel);
					prevLanguage = curLanguage;
				} while (node.next());
				// The last language group is never closed by a change of language inside the loop,
				// so it is stored here.
				if (curMap != null) {
					labels.put(prevLanguage, curMap);
					if (logger.isDebugEnabled()) {
						logger.debug("Cached " + Integer.toString(curMap.size()) + " data structure label(s) for language <" + prevLanguage + ">");
					}
				}
			}
			if (logger.isDebugEnabled()) {
				logger.debug("Successfully loaded data structure labels");
			}
		} finally {
			// Closes the extraction even when reading the rows fails.
			if (extractionSource.isActive()) {
				extractionSource.setActive(false);
			}
		}
	}
}
