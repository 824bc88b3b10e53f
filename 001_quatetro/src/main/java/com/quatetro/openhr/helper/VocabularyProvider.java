package com.quatetro.openhr.helper;

import com.quatetro.datasource.TDataNode;
import com.quatetro.openhr.HRDatabase;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.beans.HRTechnicalExtractionSource;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * Helper class providing vocabularies.
 * 
 */
public class VocabularyProvider {

	/** Loaded vocabularies. */
	private Map<String, Vocabulary> vocabularies = new HashMap<String, Vocabulary>();

	/**
	 * Creates a new instance of {@link VocabularyProvider}.
	 * 
	 * @param session
	 *            an open session
	 */
	public VocabularyProvider(IHRSession session) {
		// Preconditions
		Validate.isTrue(session != null, "The given session is null");
		Validate.isTrue(session.isConnected(), "The given session isn't connected");

		// Loading vocabularies
		OPHRCLogger.main.debug("Loading vocabularies ...");

		// Building the extraction query
		String substr = "SUBSTR";

		// Database type 5 uses SUBSTRING instead of SUBSTR
		if (session.getDatabase().getType() == HRDatabase.DB_SQLSERVER) {

			substr = "SUBSTRING";
		}

		// The code is the first 3 characters of B.ZOBANA, and positions 6 and 18 hold the
		// 6-character ids of the long and short labels. FM20 is joined twice, A for the long label
		// and C for the short one, and both must share CDLANG.
		String sql = "SELECT " + substr
				+ "(B.ZOBANA, 1, 3) AS CODE, A.CDLANG, A.ZOBANA AS LIBLON, C.ZOBANA AS LIBABR "

				+ "FROM FM20 A, FM30 B, FM20 C "

				+ "WHERE A.TYFICM=<QB>27<QE> AND B.TYFICM=<QB>27<QE> AND C.TYFICM=<QB>27<QE> AND (A.IDLIBE="
				+ substr
				+ "(B.ZOBANA, 6, 6) AND (C.IDLIBE="
				+ substr
				+ "(B.ZOBANA, 18, 6))) "
				+ "AND A.CDLANG=C.CDLANG "

				+ "ORDER BY B.ZOBANA "

		;

		// The source is only active while the rows are read below. It is switched off again after
		// the loop.
		HRTechnicalExtractionSource extractionSource = new HRTechnicalExtractionSource(session);
		extractionSource.setSQLExtraction(sql);
		extractionSource.setActive(true);
		TDataNode node = extractionSource.getDataNode();

		// An empty result leaves the map empty, and the constructor still succeeds.
		if (node.first()) {
			do {
				String code = node.getStringByName("CODE");
				String language = node.getStringByName("CDLANG");
				String label = node.getStringByName("LIBLON");

				// Rows are ordered by B.ZOBANA, so all the labels of one code come in together. A
				// vocabulary is created the first time its code is seen, and each later row adds
				// one language label to it.
				Vocabulary vocabulary = vocabularies.get(code);
				if (vocabulary == null) {
					vocabulary = new Vocabulary(code);
					vocabularies.put(code, vocabulary);
				}

				vocabulary.addLabel(language, label);

			}
			while (node.next());
		}

		// If reading the rows throws, this line is skipped and the source stays active.
		extractionSource.setActive(false);

		OPHRCLogger.main.debug("Successfully loaded " + Integer.toString(vocabularies.size()) + " vocabularies");
	}

	/**
	 * Returns the loaded vocabularies.
	 * 
	 * @return the loaded vocabularies
	 */
	public Map<String, Vocabulary> getVocabularies() {
		// This returns a copy, so changes by the caller never reach the provider's own map. The
		// Vocabulary objects inside it are shared, not copied.
		return new HashMap<String, Vocabulary>(vocabularies);
	}

	/**
	 * Returns a vocabulary given a code.
	 * 
	 * @param name
	 *            the vocabulary code
	 * @return the vocabulary, or null if none matches the code
	 */
	public Vocabulary getVocabulary(String name) {
		return vocabularies.get(name);
	}

}
