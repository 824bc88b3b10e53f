package com.quatetro.openhr.helper;

import com.quatetro.datasource.TDataNode;
import com.quatetro.logging.Log;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.beans.HRTechnicalExtractionSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Resolver of domain numbers for the given data structure and directory.
 *
 */
public class DomainResolver {

	/**
	 * Shared by every instance of this class; messages go to the main OpenHR logger.
	 */
	private static final Log logger = OPHRCLogger.main;

	private IHRSession session;

	/**
	 * Starts empty so the first lookup triggers a load. After loading, keys have the form
	 * "structure.directory".
	 */
	private Map<String, Integer> domains = Collections.emptyMap();

	/**
	 * Creates a new domain resolver for the given OpenHR session.
	 *
	 * @param session The OpenHR session.
	 */
	public DomainResolver(IHRSession session) {
		// Unlike the label provider, this does not require the session to be connected when the
		// resolver is built.
		Validate.isTrue(session != null, "The given session is null");
		this.session = session;
	}

	/**
	 * @return the session
	 */
	public IHRSession getSession() {
		return session;
	}

	/**
	 * Returns the domain for the given data structure and directory.
	 *
	 * @param dataStructure The data structure.
	 * @param directory The directory.
	 *
	 * @return The domain or -1 if none.
	 */
	public synchronized int getDomain(String dataStructure, String directory) {
		Validate.isTrue(!StringUtils.isBlank(dataStructure), "The given data structure <" + dataStructure + "> is blank");
		Validate.isTrue(!StringUtils.isBlank(directory), "The given directory <" + directory + "> is blank");
		// Loading happens whenever the cache is empty. That includes after clear(), and also after
		// a load that found no rows.
		if (domains.isEmpty()) {
			loadDomains();
		}
		Integer domain = domains.get(dataStructure + "." + directory);
		// Returns -1 both for unknown pairs and for pairs whose stored domain was blank.
		return domain != null ? domain.intValue() : -1;
	}

	/**
	 * Returns the domains for the given data structure.
	 *
	 * @param dataStructure The data structure name.
	 * @return The domains mapped by directory.
	 */
	public synchronized Map<String,Integer> getDomains(String dataStructure) {
		Validate.isTrue(!StringUtils.isBlank(dataStructure), "The given data structure <" + dataStructure + "> is blank");
		if (domains.isEmpty()) {
			loadDomains();
		}
		Map<String,Integer> result = new LinkedHashMap<String, Integer>();
		for (Iterator<String> iterator = domains.keySet().iterator(); iterator.hasNext(); ) {
			String key = iterator.next();
			// The trailing dot keeps prefix matches exact. For example, structure "AB" does not
			// match key "ABC.X".
			if (key.startsWith(dataStructure + ".")) {
				// For key "ZY.00", structure "ZY" gives directory "00".
				String directory = StringUtils.substringAfter(key, dataStructure + ".");
				result.put(directory, domains.get(key));
			}
		}
		return result;
	}

	/**
	 * Caches all information for domain resolution.
	 */
	private synchronized void loadDomains() {
		if (logger.isDebugEnabled()) {
			logger.debug("Loading domains ...");
		}
		HRTechnicalExtractionSource extractionSource = new HRTechnicalExtractionSource(session);
		extractionSource.setSQLExtraction("SELECT A.CDSTDO, A.VACDST, A.RGREGL FROM DI30 A");
		extractionSource.setActive(true);
		try {
			TDataNode node = extractionSource.getDataNode();
			// The map is sized from the record count to limit rehashing while it fills.
			domains = new HashMap<String, Integer>(node.getRecordCount());
			if (node.first()) {
				String curDataStructure;
				String curDirectory;
				String curDomain;
				int domain;
				do {
					curDataStructure = node.getStringByName("CDSTDO");
					curDirectory = node.getStringByName("VACDST");
					curDomain = node.getStringByName("RGREGL");
					if (StringUtils.isBlank(curDomain)) {
						// A blank domain is stored as -1, the same value used for a missing pair.
						domain = -1;
					} else {
						// A value that is not blank but not numeric throws NumberFormatException,
						// which stops the load.
						domain = Integer.parseInt(curDomain);
					}
					// A later row with the same structure and directory replaces an earlier one.
					domains.put(curDataStructure + "." + curDirectory, domain);
				} while (node.next());
			}
		} finally {
			if (extractionSource.isActive()) {
				extractionSource.setActive(false);
			}
		}
		// The wrapper also protects direct access to the map. The public methods already
		// synchronize on this resolver.
		domains = Collections.synchronizedMap(domains);
		if (logger.isDebugEnabled()) {
			logger.debug("Successfully loaded " + Integer.toString(domains.size()) + " domain(s)");
		}
	}

	/**
	 * Clears all cached domains.
	 */
	public synchronized void clear() {
		// Emptying the cache makes the next lookup reload from the database.
		domains.clear();
	}
}
