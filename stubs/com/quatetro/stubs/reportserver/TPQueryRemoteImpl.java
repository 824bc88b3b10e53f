/*
 * Stand-in for the report server (HRD Query Server), part of the stand-in report server in
 * stubs/: the remote object that TPQueryRMIService finds as "TPQueryService" in the RMI registry.
 */
package com.quatetro.stubs.reportserver;

import com.quatetro.openhr.query.QueryError;
import com.quatetro.openhr.query.TPReportResult;
import com.quatetro.openhr.query.rmi.TPPopulationRMIResult;
import com.quatetro.openhr.query.rmi.TPQueryRemote;
import com.quatetro.openhr.query.tp.QueryJobState;

import java.rmi.RemoteException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Hands every call to the shared {@link QueryJobs}; the launch arguments are kept under the
 * parameter names the HTTP side receives.
 */
public class TPQueryRemoteImpl implements TPQueryRemote {

	private final QueryJobs jobs;

	public TPQueryRemoteImpl(QueryJobs jobs) {
		this.jobs = jobs;
	}

	public void test() {
		// Answering is the test
	}

	public String launchQuery(String nudoss, String userId, String roleTemplate, String roleParameter, String pgp,
			String customerId, boolean isSuperUser, char userLanguage, byte[] preprocessedQueryBytes, String rowId,
			int maxDossiers) throws RemoteException {
		Map<String, String> parameters = newParameters(userId, roleTemplate, roleParameter, pgp, userLanguage);
		parameters.put("customer-id", customerId);
		parameters.put("super-user", Boolean.toString(isSuperUser));
		parameters.put("nudoss", nudoss);
		parameters.put("zo3p-nulign", rowId);
		parameters.put("maxdossiers", Integer.toString(maxDossiers));
		return launch("report", parameters, "prompts", preprocessedQueryBytes, null, null);
	}

	public String launchAdhocQuery(String userId, String roleTemplate, String roleParameter, String pgp,
			String customerId, boolean isSuperUser, char userLanguage, byte[] preprocessedQueryBytes,
			int maxDossiersUserPreference, String queryName, String queryDescription, String systemRoleName,
			String userName, String userLanguage2, String baseWsUrl, long timestamp) throws RemoteException {
		Map<String, String> parameters = newParameters(userId, roleTemplate, roleParameter, pgp, userLanguage);
		parameters.put("customer-id", customerId);
		parameters.put("super-user", Boolean.toString(isSuperUser));
		parameters.put("maxDossiersUserPreference", Integer.toString(maxDossiersUserPreference));
		parameters.put("query-name", queryName);
		parameters.put("query-description", queryDescription);
		parameters.put("system-role-name", systemRoleName);
		parameters.put("user-name", userName);
		parameters.put("user-language", userLanguage2);
		parameters.put("base-ws-url", baseWsUrl);
		parameters.put("timestamp", Long.toString(timestamp));
		return launch("adhoc", parameters, "adhoc-description", preprocessedQueryBytes, null, null);
	}

	public String launchPreview(String objectType, String objectCode, byte[] compressedDataDocument, int layoutType,
			String userId, String roleTemplate, String roleParameter, String pgp, String packedLayout)
			throws RemoteException {
		Map<String, String> parameters = newPreviewParameters(objectType, objectCode, userId, roleTemplate, roleParameter, pgp);
		parameters.put("layout-type", Integer.toString(layoutType));
		parameters.put("packed-layout", packedLayout);
		return launch("preview", parameters, "data", compressedDataDocument, null, null);
	}

	public String launchPreview(String objectType, String objectCode, byte[] queryBytes, byte[] promptsBytes,
			String userId, String roleTemplate, String roleParameter, String pgp, char language, int maxDossierCount)
			throws RemoteException {
		Map<String, String> parameters = newPreviewParameters(objectType, objectCode, userId, roleTemplate, roleParameter, pgp);
		parameters.put("language", Character.toString(language));
		parameters.put("maxdossiers", Integer.toString(maxDossierCount));
		return launch("preview", parameters, "query", queryBytes, "prompts", promptsBytes);
	}

	public String launchPreview(String objectType, String objectCode, byte[] queryBytes, byte[] promptsBytes,
			String userId, String roleTemplate, String roleParameter, String pgp, char language, int maxDossierCount,
			int layoutType, String packedLayout) throws RemoteException {
		Map<String, String> parameters = newPreviewParameters(objectType, objectCode, userId, roleTemplate, roleParameter, pgp);
		parameters.put("language", Character.toString(language));
		parameters.put("maxdossiers", Integer.toString(maxDossierCount));
		parameters.put("layout-type", Integer.toString(layoutType));
		parameters.put("packed-layout", packedLayout);
		return launch("preview", parameters, "query", queryBytes, "prompts", promptsBytes);
	}

	public QueryJobState getState(String jobId) {
		return jobs.getState(jobId);
	}

	public TPReportResult getResult(String jobId) {
		return jobs.getResult(jobId);
	}

	public List<QueryError> getErrors(String jobId) {
		return jobs.getErrors(jobId);
	}

	public void delete(String jobId) {
		jobs.delete(jobId);
	}

	public TPPopulationRMIResult generateSQL(String nudoss, String userId, String roleTemplate, String roleParameter,
			char language, byte[] promptsBytes, String dossierType) throws RemoteException {
		return generateSQL(dossierType, promptsBytes);
	}

	public TPPopulationRMIResult generateSQLPreview(byte[] queryBytes, char language, byte[] promptsBytes,
			String dossierType) throws RemoteException {
		return generateSQL(dossierType, promptsBytes);
	}

	private TPPopulationRMIResult generateSQL(String dossierType, byte[] promptsBytes) throws RemoteException {
		LinkedList<QueryError> errors = new LinkedList<QueryError>();
		String sql = jobs.generateSQL(dossierType, toDocument(promptsBytes), errors);
		return new TPPopulationRMIResult(sql, errors);
	}

	private String launch(String kind, Map<String, String> parameters, String name1, byte[] bytes1, String name2,
			byte[] bytes2) throws RemoteException {
		Map<String, Document> documents = new LinkedHashMap<String, Document>();
		documents.put(name1, toDocument(bytes1));
		if (name2 != null) {
			documents.put(name2, toDocument(bytes2));
		}
		return jobs.launch(kind, parameters, documents);
	}

	private static Map<String, String> newParameters(String userId, String roleTemplate, String roleParameter,
			String pgp, char language) {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("user-id", userId);
		parameters.put("role-template", roleTemplate);
		parameters.put("role-parameter", roleParameter);
		parameters.put("pgp", pgp);
		parameters.put("language", Character.toString(language));
		return parameters;
	}

	private static Map<String, String> newPreviewParameters(String objectType, String objectCode, String userId,
			String roleTemplate, String roleParameter, String pgp) {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("object-type", objectType);
		parameters.put("object-code", objectCode);
		parameters.put("user-id", userId);
		parameters.put("role-template", roleTemplate);
		parameters.put("role-parameter", roleParameter);
		parameters.put("pgp", pgp);
		return parameters;
	}

	private static Document toDocument(byte[] bytes) throws RemoteException {
		try {
			return QueryJobs.toDocument(bytes);
		} catch (Exception e) {
			throw new RemoteException("Unable to read the XML document sent", e);
		}
	}
}
