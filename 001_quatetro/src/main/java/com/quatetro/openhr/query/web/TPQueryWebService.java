/*
 * Implements the TP query service by sending each call as an XML POST to a remote servlet and
 * turning the XML or binary reply into result objects. A constructor derives the servlet URL from
 * the function's HTTP connector, then init sets up one pooled HttpClient and a concurrent map of
 * HTTP states keyed by job id. The three launch methods open a fresh HttpState, send the request
 * and store that state under the returned job id, so getState, getResult, getErrors and delete
 * reuse the same cookies for that job; delete drops the entry. The two SQL methods are one-shot
 * calls with no stored state. Every remote call builds a tp-query-service document through
 * createRequestDocument and addParameter and releases its connection in finally.
 */
package com.quatetro.openhr.query.web;

import com.quatetro.openhr.query.QueryError;
import com.quatetro.openhr.query.TPReportResult;
import com.quatetro.openhr.query.tp.ITPQueryService;
import com.quatetro.openhr.query.tp.QueryJobState;
import com.quatetro.openhr.query.tp.TPAdhocReportParameters;
import com.quatetro.openhr.query.tp.TPPopulationParameters;
import com.quatetro.openhr.query.tp.TPPreviewParameters;
import com.quatetro.openhr.query.tp.TPPreviewPopulationParameters;
import com.quatetro.openhr.query.tp.TPReportParameters;
import com.quatetro.openhr.topology.IFunction;
import com.quatetro.openhr.topology.IHRaSpaceFunction;
import com.quatetro.openhr.topology.IOnlineQueryServerFunction;
import com.quatetro.wutil.WFile;
import com.quatetro.wutil.xml.WXMLTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * TP Query service implementation that delegates to a remote webservice. 
 */
public class TPQueryWebService implements ITPQueryService {
	
	/**
	 * Shared by all calls; its multi-threaded connection manager lets concurrent requests draw
	 * from one connection pool.
	 */
	private HttpClient httpclient;
	/**
	 * HTTP state (cookies) per job id, filled by the launch methods and emptied by delete; a
	 * concurrent map, so it can be read and changed from several threads without outside locking.
	 */
	private Map<String, HttpState> httpstates;
	/**
	 * Full servlet URL fixed by a constructor; every request posts here.
	 */
	private String url;
	/**
	 * Together with functionType, used only by newConnectionException to name the server in the
	 * error text.
	 */
	private String functionName;
	private IFunction.Type functionType;
	
	public TPQueryWebService(IHRaSpaceFunction function) {
	    String url = function.getHttpConnector().getConnectionURL();
	    
	    // remove function name from url
	    int slashIndex = url.lastIndexOf('/', url.length() - 2);
	    // Searching from length-2 skips a trailing slash, so the cut falls before the last path
	    // segment either way: for a URL ending in /ctx/ or /ctx, everything up to and including
	    // the slash before ctx is kept and the servlet path replaces ctx.
	    url = url.substring(0, slashIndex+1) + "hr-portlets/servlets/TPQueryService";
	    
	    this.init(function, url);
	}
	
	public TPQueryWebService(IOnlineQueryServerFunction function) {
	    String url = function.getHttpConnector().getConnectionURL();
	    
	    // Adds the separator only when missing, so URLs ending in /app and /app/ both give
	    // /app/servlets/TPQueryService.
	    if (!url.endsWith("/")) {
	        url += "/";
	    }
	    url += "servlets/TPQueryService";
	    
	    this.init(function, url);
    }
	
	private void init(IFunction function, String url) {
	    this.url = url;
	    this.functionName = function.getName();
	    this.functionType = function.getType();
	    // One client per service instance; connections come from its pool and are handed back with
	    // releaseConnection after each request.
	    httpclient = new HttpClient(new MultiThreadedHttpConnectionManager());
	    httpstates = new ConcurrentHashMap<String, HttpState>();
	}
	
	@Override
	public String launchReport(TPReportParameters parameters) {
		PostMethod method = null;

		try {
			// create request document
			Document docRequest = this.createRequestDocument("launchReport");
			this.addParameter(docRequest, "virtual-session-id", parameters.getUser().getVirtualSessionId());
			this.addParameter(docRequest, "role-canonical-form", parameters.getRole().getCanonicalForm());
			this.addParameter(docRequest, "nudoss", parameters.getDossierId());
			this.addParameter(docRequest, "zo3p-nulign", parameters.getRowId());
			this.addParameter(docRequest, "prompts", parameters.getPromptDocument());
			this.addParameter(docRequest, "maxdossiers", parameters.getMaxDossiers());	

			// initialize connection
			method = new PostMethod(this.getServiceUrl());
			// The request document, with its action and parameters, is serialized and sent as the
			// raw POST body.
			method.setRequestEntity(new ByteArrayRequestEntity(WXMLTools.documentToBytes(docRequest)));

			// send request
			HttpState state = new HttpState();
			// A new HttpState is passed so any cookie the server sets for this job is captured in
			// it rather than in the client's shared state.
			httpclient.executeMethod(null, method, state);
			Document docResponse = WXMLTools.loadXMLDocument(method.getResponseBodyAsStream());
			// The job id is the value attribute of the reply's root element; it becomes the key
			// under which the state is kept for the later per-job calls.
			String jobId = docResponse.getDocumentElement().getAttribute("value");
						
			// save preserve session for async connection
			httpstates.put(jobId, state);

			return jobId;
		} catch (IOException e) {
			// Transport and reply-parsing failures become a connection error naming the function;
			// Java requires these narrower catches to come before catch Exception.
			throw this.newConnectionException(e);
		} catch (SAXException e) {
			throw this.newConnectionException(e);
		} catch (Exception e) {
			// Anything else, such as a failed document builder setup, is wrapped unchecked because
			// this method declares no checked exceptions.
			throw new RuntimeException(e);
		} finally {
			if (method != null) {
				// Returns the connection to the pool whether the call succeeded or threw; without
				// it the pooled connection could stay taken.
				method.releaseConnection();
			}
		}
	}
	
	@Override
	public String launchAdhocReport(TPAdhocReportParameters parameters) {
		PostMethod method = null;

		try {
			// create request document
			Document docRequest = this.createRequestDocument("launchAdhocReport");
			this.addParameter(docRequest, "virtual-session-id", parameters.getUser().getVirtualSessionId());
			this.addParameter(docRequest, "role-canonical-form", parameters.getRole().getCanonicalForm());
			this.addParameter(docRequest, "adhoc-description", parameters.getAdhocDescriptionDocument());
			this.addParameter(docRequest, "maxDossiersUserPreference", parameters.getMaxDossiersUserPreference());
			this.addParameter(docRequest, "query-name", parameters.getQueryName());
			this.addParameter(docRequest, "query-description", parameters.getQueryDescription());
			this.addParameter(docRequest, "base-ws-url", parameters.getBaseWsUrl());
			this.addParameter(docRequest, "user-language", parameters.getUserLanguage());
			this.addParameter(docRequest, "timestamp", parameters.getTimestamp());

			// initialize connection
			method = new PostMethod(this.getServiceUrl());
			method.setRequestEntity(new ByteArrayRequestEntity(WXMLTools.documentToBytes(docRequest)));

			// send request
			HttpState state = new HttpState();
			httpclient.executeMethod(null, method, state);
			Document docResponse = WXMLTools.loadXMLDocument(method.getResponseBodyAsStream());
			// Same reply shape and state handling as launchReport: the root's value attribute is
			// the job id and the fresh state is stored under it.
			String jobId = docResponse.getDocumentElement().getAttribute("value");
						
			// save preserve session for async connection
			httpstates.put(jobId, state);

			return jobId;
		} catch (IOException e) {
			throw this.newConnectionException(e);
		} catch (SAXException e) {
			throw this.newConnectionException(e);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}
	
	@Override
	public String launchPreview(TPPreviewParameters parameters) {
		// 3 is the layout preview type
		if ( parameters.getType() != 3) {
			// Only type 3 is accepted; any other type is rejected before a request is built, so no
			// connection is used.
			throw new UnsupportedOperationException("parameters type must be TPPreviewParameters.TYPE_LAYOUT");
		}
		
		PostMethod method = null;
		try {
			// create request document
			Document docRequest = this.createRequestDocument("launchPreview");
			this.addParameter(docRequest, "object-type", parameters.getObjectType());
			this.addParameter(docRequest, "object-code", parameters.getObjectCode());
			this.addParameter(docRequest, "data", parameters.getDataDocument());
			this.addParameter(docRequest, "layout-type", parameters.getLayoutType());
			this.addParameter(docRequest, "user-id", parameters.getUserId());
			this.addParameter(docRequest, "role-template", parameters.getRoleTemplate());
			this.addParameter(docRequest, "role-parameter", parameters.getRoleParameter());
			this.addParameter(docRequest, "pgp", parameters.getPgp());
			this.addParameter(docRequest, "packed-layout", parameters.getPackedLayout());
			
			// initialize connection
			method = new PostMethod(this.getServiceUrl());
			method.setRequestEntity(new ByteArrayRequestEntity(WXMLTools.documentToBytes(docRequest)));

			// send request
			HttpState state = new HttpState();
			httpclient.executeMethod(null, method, state);
			Document docResponse = WXMLTools.loadXMLDocument(method.getResponseBodyAsStream());
			String jobId = docResponse.getDocumentElement().getAttribute("value");
						
			// save preserve session for async connection
			httpstates.put(jobId, state);

			// The stored state lets getState, getResult and getErrors for this preview reuse the
			// same cookies.
			return jobId;
		} catch (IOException e) {
			throw this.newConnectionException(e);
		} catch (SAXException e) {
			throw this.newConnectionException(e);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}

	@Override
	public QueryJobState getState(String jobId) {
		PostMethod method = null;
		try {
			// create request document
			Document docRequest = this.createRequestDocument("getState");
			this.addParameter(docRequest, "job-id", jobId);

			// initialize connection
			method = new PostMethod(this.getServiceUrl());
			method.setRequestEntity(new ByteArrayRequestEntity(WXMLTools.documentToBytes(docRequest)));

			// send request
			HttpState state = httpstates.get(jobId);
			// Reuses the state stored by the launch call for this job so the server sees the same
			// cookies.
			httpclient.executeMethod(null, method, state);
			Document docResponse = WXMLTools.loadXMLDocument(method.getResponseBodyAsStream());
			// Verify that we have the step
	        String sStep = docResponse.getDocumentElement().getAttribute("step");
	        // Callers get null here, which is distinct from the state object returned for a
	        // finished job.
	        if ( StringUtils.isEmpty(sStep) ) {
	            // The server has not yet launched the query
	            return null;
	        }
	        // Else, step specified, read all props
			int step = Integer.parseInt(sStep);
			// Once step is present, percentage-done must also be integer text or parseInt throws
			// and the generic catch wraps it; a missing finished attribute reads as false.
			int percentageDone = Integer.parseInt(docResponse.getDocumentElement().getAttribute("percentage-done"));
			boolean finished = Boolean.valueOf(docResponse.getDocumentElement().getAttribute("finished"));
						
			// A finished job is reported with the no-argument state, dropping step and percentage;
			// otherwise both are carried, e.g. step 2 at 40 percent gives QueryJobState(2, 40).
			if (finished) {
				return new QueryJobState();
			} else {
				return new QueryJobState(step, percentageDone);
			}
		} catch (IOException e) {
			// There is no SAXException branch here, so any SAXException raised in this block is
			// wrapped by the generic catch instead of becoming a connection error.
			throw this.newConnectionException(e);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}

	@Override
	public TPReportResult getResult(String jobId) {
		PostMethod method = null;
		try {
			// create request document
			Document docRequest = this.createRequestDocument("getResult");
			this.addParameter(docRequest, "job-id", jobId);

			// initialize connection
			method = new PostMethod(this.getServiceUrl());
			method.setRequestEntity(new ByteArrayRequestEntity(WXMLTools.documentToBytes(docRequest)));

			// send request
			HttpState state = httpstates.get(jobId);
			// The status code is kept because a 204 reply returns null instead of a result.
			int status = httpclient.executeMethod(null, method, state);
			
			// Check for 204 status
			if ( status == 204 ) {
				return null;
			}
			
			// HTTP OK 200
			String contentType = method.getResponseHeader("Content-Type").getValue();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			WFile.copyStreamToStream(method.getResponseBodyAsStream(), bos);
			return new TPReportResult(bos.toByteArray(), contentType);
		} catch (IOException e) {
			throw this.newConnectionException(e);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}

	@Override
	public List<QueryError> getErrors(String jobId) {
		PostMethod method = null;
		try {
			// create request document
			Document docRequest = this.createRequestDocument("getErrors");
			this.addParameter(docRequest, "job-id", jobId);

			// initialize connection
			method = new PostMethod(this.getServiceUrl());
			method.setRequestEntity(new ByteArrayRequestEntity(WXMLTools.documentToBytes(docRequest)));

			// send request
			HttpState state = httpstates.get(jobId);
			httpclient.executeMethod(null, method, state);
			Document docResponse = WXMLTools.loadXMLDocument(method.getResponseBodyAsStream());
			// The reply's error elements are turned into QueryError objects; with none present an
			// empty list comes back.
			return this.readErrors(docResponse); 
		} catch (IOException e) {
			throw this.newConnectionException(e);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}

	private List<QueryError> readErrors(Document docResponse) {
		LinkedList<QueryError> errors = new LinkedList<QueryError>();
		// getElementsByTagName matches error elements at any depth under the root, in document
		// order.
		NodeList lstErrors = docResponse.getDocumentElement().getElementsByTagName("error");
		for (int i=0; lstErrors != null && i<lstErrors.getLength(); i++) {
			Element elmError = (Element) lstErrors.item(i);
			
			// type and level must be integer text, or NumberFormatException leaves this method and
			// the caller's generic catch wraps it; e.g. an error with type 1, message m and level
			// 2 gives QueryError(1, "m", 2).
			QueryError error = new QueryError(Integer.parseInt(elmError.getAttribute("type")), 
					elmError.getAttribute("message"), 
					Integer.parseInt(elmError.getAttribute("level")));
	
			LinkedList<String> args = new LinkedList<String>();
			// arg elements are gathered in document order into the argument array; an error with
			// no arg elements gets an empty array, not null.
			NodeList lstArgs = elmError.getElementsByTagName("arg");
			for (int j=0; lstArgs != null && j<lstArgs.getLength(); j++) {
				Element elmArg = (Element) lstArgs.item(j);
				args.add(elmArg.getAttribute("value"));						
			}					
			error.setArgs(args.toArray(new String[args.size()]));
			
			errors.add(error);
		}
		return errors;
	}

	@Override
	public void delete(String jobId) {
		PostMethod method = null;
		try {
			// create request document
			Document docRequest = this.createRequestDocument("delete");
			this.addParameter(docRequest, "job-id", jobId);

			// initialize connection
			method = new PostMethod(this.getServiceUrl());
			method.setRequestEntity(new ByteArrayRequestEntity(WXMLTools.documentToBytes(docRequest)));

			// send request
			HttpState state = httpstates.get(jobId);

			// clear state
			httpstates.remove(jobId);
			
			// The entry was removed before this request, so the local state is dropped even if the
			// call throws; the state read just before is still used for this last request.
			httpclient.executeMethod(null, method, state);
			// The reply is parsed and discarded; a failure to parse it still surfaces through the
			// catches.
			WXMLTools.loadXMLDocument(method.getResponseBodyAsStream());
		} catch (IOException e) {
			throw this.newConnectionException(e);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}

	@Override
	public String generateSQL(TPPopulationParameters parameters, List<QueryError> errors) {
		PostMethod method = null;

		try {
			// create request document
			Document docRequest = this.createRequestDocument("generateSQL");
			this.addParameter(docRequest, "virtual-session-id", parameters.getUser().getVirtualSessionId());
			this.addParameter(docRequest, "role-canonical-form", parameters.getRole().getCanonicalForm());
			this.addParameter(docRequest, "nudoss", parameters.getNudoss());
			this.addParameter(docRequest, "dossier-type", parameters.getDossierType());
			this.addParameter(docRequest, "prompts", parameters.getPromptsDocument());

			// initialize connection
			method = new PostMethod(this.getServiceUrl());
			method.setRequestEntity(new ByteArrayRequestEntity(WXMLTools.documentToBytes(docRequest)));

			// send request
			httpclient.executeMethod(method);
			Document docResponse = WXMLTools.loadXMLDocument(method.getResponseBodyAsStream());
			String sql = docResponse.getDocumentElement().getAttribute("sql");
			// Errors from the reply are appended to the caller's list, which must be non-null and
			// modifiable; they are added even when SQL is returned.
			errors.addAll(this.readErrors(docResponse));
			// A missing sql attribute or one holding only whitespace is returned as null.
			if (StringUtils.isBlank(sql)) {
				sql = null;
			}
			return sql;
		} catch (IOException e) {
			throw this.newConnectionException(e);
		} catch (SAXException e) {
			throw this.newConnectionException(e);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}

	@Override
	public String generatePreviewSQL(TPPreviewPopulationParameters parameters, List<QueryError> errors) {
		PostMethod method = null;

		try {
			// create request document
			Document docRequest = this.createRequestDocument("generatePreviewSQL");
			this.addParameter(docRequest, "language", parameters.getLanguage());
			this.addParameter(docRequest, "dossier-type", parameters.getDossierType());
			this.addParameter(docRequest, "query", parameters.getQueryDocument());
			this.addParameter(docRequest, "prompts", parameters.getPromptsDocument());

			// initialize connection
			method = new PostMethod(this.getServiceUrl());
			method.setRequestEntity(new ByteArrayRequestEntity(WXMLTools.documentToBytes(docRequest)));

			// send request
			httpclient.executeMethod(method);
			Document docResponse = WXMLTools.loadXMLDocument(method.getResponseBodyAsStream());
			String sql = docResponse.getDocumentElement().getAttribute("sql");
			errors.addAll(this.readErrors(docResponse));
			if (StringUtils.isBlank(sql)) {
				sql = null;
			}
			return sql;
		} catch (IOException e) {
			throw this.newConnectionException(e);
		} catch (SAXException e) {
			throw this.newConnectionException(e);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}
	
	private String getServiceUrl() {
		return url;
	}
	
	/**
	 * Builds a new DOM whose root tp-query-service carries the operation in its action attribute,
	 * e.g. <tp-query-service action="getState"/>; addParameter then appends to that root.
	 */
	private Document createRequestDocument(String action) throws ParserConfigurationException {
		Document docRequest = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = docRequest.createElement("tp-query-service");
		root.setAttribute("action", action);
		docRequest.appendChild(root);
		return docRequest;
	}
	
	private void addParameter(Document docRequest, String parameterName, String parameterValue) {
		Element elmParameter = docRequest.createElement("parameter");
		docRequest.getDocumentElement().appendChild(elmParameter);
		elmParameter.setAttribute("name", parameterName);
		elmParameter.setAttribute("value", parameterValue);
	}
	
	/**
	 * Sends the int as decimal text, so 500 becomes value "500".
	 */
	private void addParameter(Document docRequest, String parameterName, int parameterValue) {
		this.addParameter(docRequest, parameterName, Integer.toString(parameterValue));
	}
	
	/**
	 * Long counterpart of the decimal-text conversion above.
	 */
	private void addParameter(Document docRequest, String parameterName, long parameterValue) {
		this.addParameter(docRequest, parameterName, Long.toString(parameterValue));
	}
	
	/**
	 * Sends a single character as a one-character string value.
	 */
	private void addParameter(Document docRequest, String parameterName, char parameterValue) {
		this.addParameter(docRequest, parameterName, Character.toString(parameterValue));
	}

	/**
	 * Embeds a whole XML document as the parameter's child element instead of a value attribute;
	 * importNode makes a deep copy owned by the request document, since a node from another
	 * document cannot be appended directly.
	 */
	private void addParameter(Document docRequest, String parameterName, Document parameterValue) {
		Element elmParameter = docRequest.createElement("parameter");
		docRequest.getDocumentElement().appendChild(elmParameter);
		elmParameter.setAttribute("name", parameterName);
		elmParameter.appendChild(docRequest.importNode(parameterValue.getDocumentElement(), true));
	}
	
	/**
	 * HRA_SPACE functions are described as HRa Space and every other type as Online Query Server,
	 * e.g. a function named X of type HRA_SPACE yields "Connection error. Verify that HRa Space
	 * named X is started".
	 */
	private TPQueryWebConnectionException newConnectionException(Throwable cause) {
	    String type = "Online Query Server";
	    if ( this.functionType.equals(IFunction.Type.HRA_SPACE)) {
	        type = "HRa Space";
	    }
		return new TPQueryWebConnectionException("Connection error. Verify that " 
				+ type + " named " 
				+ functionName + " is started", cause);
	}
}
