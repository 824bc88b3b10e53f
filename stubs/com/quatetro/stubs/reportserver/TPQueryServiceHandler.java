/*
 * Stand-in for the report server (Online Query Server), part of the stand-in report server in
 * stubs/: the servlet that TPQueryWebService posts its <tp-query-service action=...> documents to.
 */
package com.quatetro.stubs.reportserver;

import com.quatetro.openhr.query.QueryError;
import com.quatetro.openhr.query.TPReportResult;
import com.quatetro.openhr.query.tp.QueryJobState;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the posted request (its "parameter" children carry a value attribute or an XML document)
 * and answers with a tp-query-service document: the job id in "value", the state in "step",
 * "percentage-done" and "finished", generated SQL in "sql", errors as "error" children with "arg"
 * children. A result is sent as its bytes with its content type, or as 204 when there is none.
 */
public class TPQueryServiceHandler implements HttpHandler {

	private final QueryJobs jobs;

	public TPQueryServiceHandler(QueryJobs jobs) {
		this.jobs = jobs;
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			Element request = QueryJobs.toDocument(IOUtils.toByteArray(exchange.getRequestBody())).getDocumentElement();
			Map<String, String> parameters = new LinkedHashMap<String, String>();
			Map<String, Document> documents = new LinkedHashMap<String, Document>();
			for (Element elmParameter = nextElement(request.getFirstChild()); elmParameter != null;
					elmParameter = nextElement(elmParameter.getNextSibling())) {
				Element content = nextElement(elmParameter.getFirstChild());
				if (content == null) {
					parameters.put(elmParameter.getAttribute("name"), elmParameter.getAttribute("value"));
				} else {
					Document document = QueryJobs.newDocument();
					document.appendChild(document.importNode(content, true));
					documents.put(elmParameter.getAttribute("name"), document);
				}
			}
			String action = request.getAttribute("action");
			String jobId = parameters.get("job-id");
			Document response = QueryJobs.newDocument();
			Element root = response.createElement("tp-query-service");
			response.appendChild(root);
			if ("launchReport".equals(action) || "launchAdhocReport".equals(action) || "launchPreview".equals(action)) {
				String kind = "launchReport".equals(action) ? "report" : ("launchPreview".equals(action) ? "preview" : "adhoc");
				root.setAttribute("value", jobs.launch(kind, parameters, documents));
			} else if ("getState".equals(action)) {
				QueryJobState state = jobs.getState(jobId);
				root.setAttribute("step", Integer.toString(state.getStep()));
				root.setAttribute("percentage-done", Integer.toString(state.getPercentageDone()));
				root.setAttribute("finished", Boolean.toString(state.isFinished()));
			} else if ("getResult".equals(action)) {
				TPReportResult result = jobs.getResult(jobId);
				if (result == null) {
					exchange.sendResponseHeaders(204, -1);
				} else {
					send(exchange, 200, result.getContentType(), result.getBytes());
				}
				return;
			} else if ("getErrors".equals(action)) {
				addErrors(root, jobs.getErrors(jobId));
			} else if ("delete".equals(action)) {
				jobs.delete(jobId);
			} else if ("generateSQL".equals(action) || "generatePreviewSQL".equals(action)) {
				List<QueryError> errors = new ArrayList<QueryError>();
				String sql = jobs.generateSQL(parameters.get("dossier-type"), documents.get("prompts"), errors);
				if (sql != null) {
					root.setAttribute("sql", sql);
				}
				addErrors(root, errors);
			} else {
				throw new IllegalArgumentException("Unknown action <" + action + ">");
			}
			send(exchange, 200, "text/xml", QueryJobs.toBytes(response));
		} catch (Exception e) {
			send(exchange, e instanceof IllegalArgumentException ? 404 : 500, "text/plain", String.valueOf(e.getMessage()).getBytes("UTF-8"));
		} finally {
			exchange.close();
		}
	}

	private static void addErrors(Element root, List<QueryError> errors) {
		for (QueryError error : errors) {
			Element elmError = root.getOwnerDocument().createElement("error");
			elmError.setAttribute("type", Integer.toString(error.getType()));
			elmError.setAttribute("message", error.getMessage());
			elmError.setAttribute("level", Integer.toString(error.getLevel()));
			for (String arg : error.getArgs()) {
				Element elmArg = root.getOwnerDocument().createElement("arg");
				elmArg.setAttribute("value", arg);
				elmError.appendChild(elmArg);
			}
			root.appendChild(elmError);
		}
	}

	/** The first element from the given node on, or null. */
	private static Element nextElement(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
