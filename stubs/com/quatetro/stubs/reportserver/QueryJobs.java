/*
 * Stand-in for the report server (HRD Query Server / Online Query Server), part of the
 * stand-in report server in stubs/: the jobs it has been given, shared by its RMI and HTTP sides.
 */
package com.quatetro.stubs.reportserver;

import com.quatetro.openhr.query.QueryError;
import com.quatetro.openhr.query.TPReportJobStep;
import com.quatetro.openhr.query.TPReportResult;
import com.quatetro.openhr.query.tp.QueryJobState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Keeps every launched report, ad hoc query or preview with its parameters and documents under a
 * job id. Each state request moves a job on by one step and gives that step with the share of the
 * job's steps done; once its steps are done the job is finished and its result is an XML document
 * built from what was launched. A job whose prompts or dossier id the server rejects finishes at
 * once, with its errors and no result. Generated SQL selects the dossiers of the given type (table
 * type + "00") whose fields hold the prompt values.
 */
public class QueryJobs {

	/** Steps run by a report or an ad hoc query. */
	private static final int[] REPORT_STEPS = {TPReportJobStep.EXTRACT_POPULATION,
			TPReportJobStep.EXTRACT_FIELDS, TPReportJobStep.EDITION_FORMATTING};

	/** Steps run by a preview. */
	private static final int[] PREVIEW_STEPS = {TPReportJobStep.INIT_EDITION, TPReportJobStep.EDITION_FORMATTING};

	/** A launched job. */
	private static class Job {
		final String id;
		final String kind;
		final Map<String, String> parameters;
		final Map<String, Document> documents;
		final List<QueryError> errors;
		final int[] steps;
		int stepsDone;
		boolean finished;

		Job(String id, String kind, Map<String, String> parameters, Map<String, Document> documents, List<QueryError> errors) {
			this.id = id;
			this.kind = kind;
			this.parameters = parameters;
			this.documents = documents;
			this.errors = errors;
			this.steps = hasError(errors) ? new int[0] : ("preview".equals(kind) ? PREVIEW_STEPS : REPORT_STEPS);
		}
	}

	private final Map<String, Job> jobs = new ConcurrentHashMap<String, Job>();

	private final AtomicInteger lastId = new AtomicInteger();

	/**
	 * Records a job.
	 * @param kind "report", "adhoc" or "preview"
	 * @param parameters the launch parameters by name, kept in their order (null values are dropped)
	 * @param documents the launch documents by name ("prompts", "adhoc-description", "data", "query";
	 * null ones are dropped)
	 * @return the job id
	 */
	public String launch(String kind, Map<String, String> parameters, Map<String, Document> documents) {
		List<QueryError> errors = new ArrayList<QueryError>();
		String nudoss = parameters.get("nudoss");
		if ("report".equals(kind) && (StringUtils.isEmpty(nudoss) || !StringUtils.isNumeric(nudoss))) {
			errors.add(newError(QueryError.TYPE_UNEXPECTED, "Invalid report dossier id", nudoss));
		}
		checkPrompts(documents.get("prompts"), errors);
		String id = Integer.toString(lastId.incrementAndGet());
		parameters.values().removeAll(Collections.singleton(null));
		documents.values().removeAll(Collections.singleton(null));
		jobs.put(id, new Job(id, kind, parameters, documents, errors));
		return id;
	}

	/** Returns the state of a job and moves it on by one step. */
	public QueryJobState getState(String jobId) {
		Job job = getJob(jobId);
		synchronized (job) {
			if (job.stepsDone >= job.steps.length) {
				job.finished = true;
				return new QueryJobState();
			}
			int step = job.steps[job.stepsDone++];
			return new QueryJobState(step, 100 * job.stepsDone / job.steps.length);
		}
	}

	/** Returns the result of a finished job, or null while it runs or when it was rejected. */
	public TPReportResult getResult(String jobId) {
		Job job = getJob(jobId);
		synchronized (job) {
			if (!job.finished || hasError(job.errors)) {
				return null;
			}
			Document document = newDocument();
			Element root = document.createElement(job.kind);
			root.setAttribute("job", job.id);
			for (Map.Entry<String, String> parameter : job.parameters.entrySet()) {
				root.setAttribute(parameter.getKey(), parameter.getValue());
			}
			for (Document launched : job.documents.values()) {
				root.appendChild(document.importNode(launched.getDocumentElement(), true));
			}
			document.appendChild(root);
			return new TPReportResult(toBytes(document), "text/xml");
		}
	}

	/** Returns the errors of a job. */
	public List<QueryError> getErrors(String jobId) {
		return new LinkedList<QueryError>(getJob(jobId).errors);
	}

	/** Forgets a job. */
	public void delete(String jobId) {
		jobs.remove(jobId);
	}

	/**
	 * Builds the SQL selecting the dossiers of the given type whose fields hold the prompt values.
	 * @param errors filled with the errors found
	 * @return the SQL, or null when an error is found
	 */
	public String generateSQL(String dossierType, Document prompts, List<QueryError> errors) {
		if (StringUtils.isBlank(dossierType)) {
			errors.add(newError(QueryError.TYPE_UNEXPECTED, "No dossier type", dossierType));
		}
		checkPrompts(prompts, errors);
		if (hasError(errors)) {
			return null;
		}
		StringBuilder sql = new StringBuilder("SELECT A.NUDOSS FROM " + dossierType.trim() + "00 A");
		NodeList lstPrompts = prompts == null ? null : prompts.getDocumentElement().getElementsByTagName("HRQPROMPT");
		for (int i = 0; lstPrompts != null && i < lstPrompts.getLength(); i++) {
			Element elmPrompt = (Element) lstPrompts.item(i);
			List<String> values = getValues(elmPrompt);
			sql.append(i == 0 ? " WHERE A." : " AND A.").append(elmPrompt.getAttribute("NAME"));
			sql.append(values.size() == 1 ? " = " : " IN (");
			for (int j = 0; j < values.size(); j++) {
				sql.append(j == 0 ? "" : ", ").append('\'').append(values.get(j).replace("'", "''")).append('\'');
			}
			sql.append(values.size() == 1 ? "" : ")");
		}
		return sql.toString();
	}

	/** Adds a missing-prompt error for each prompt sent without a value. */
	private static void checkPrompts(Document prompts, List<QueryError> errors) {
		if (prompts == null) {
			return;
		}
		NodeList lstPrompts = prompts.getDocumentElement().getElementsByTagName("HRQPROMPT");
		for (int i = 0; i < lstPrompts.getLength(); i++) {
			Element elmPrompt = (Element) lstPrompts.item(i);
			if (getValues(elmPrompt).isEmpty()) {
				errors.add(newError(QueryError.TYPE_MISSING_PROMPT, "No value for prompt", elmPrompt.getAttribute("NAME")));
			}
		}
	}

	/** The non-blank HRVALUE texts of a prompt. */
	private static List<String> getValues(Element elmPrompt) {
		List<String> values = new ArrayList<String>();
		NodeList lstValues = elmPrompt.getElementsByTagName("HRVALUE");
		for (int i = 0; i < lstValues.getLength(); i++) {
			String value = lstValues.item(i).getTextContent();
			if (!StringUtils.isBlank(value)) {
				values.add(value);
			}
		}
		return values;
	}

	private static boolean hasError(List<QueryError> errors) {
		for (QueryError error : errors) {
			if (error.getLevel() == QueryError.LEVEL_ERROR) {
				return true;
			}
		}
		return false;
	}

	private static QueryError newError(int type, String message, String arg) {
		QueryError error = new QueryError(type, message, QueryError.LEVEL_ERROR);
		error.setArgs(new String[] {StringUtils.defaultString(arg)});
		return error;
	}

	private Job getJob(String jobId) {
		Job job = jobs.get(jobId);
		if (job == null) {
			throw new IllegalArgumentException("Unknown job <" + jobId + ">");
		}
		return job;
	}

	static Document newDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Parses an XML document, null for null bytes. */
	static Document toDocument(byte[] bytes) throws Exception {
		return bytes == null ? null
				: DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
	}

	static byte[] toBytes(Document document) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(bytes));
		} catch (TransformerException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}
}
