/*
 * Sends query-service operations to a remote servlet as XML POST bodies and turns the XML or
 * binary replies into job ids, job states, results, error lists and SQL strings. Each public
 * operation builds a request with createRequestDocument and the addParameter overloads, posts it
 * through one shared HttpClient, then reads attributes of the reply's root element. The three
 * launch calls create a fresh HttpState per job and store it under the returned job id, so
 * getState, getResult, getErrors and delete must run on the same instance to reuse that job's
 * cookies; delete drops the entry. The two SQL calls use no per-job state. IO failures become
 * connection exceptions that name the configured function; other failures are wrapped in
 * RuntimeException.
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
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TPQueryWebService implements ITPQueryService {

    /**
     * Shared by all calls and threads; the multithreaded connection manager pools connections so
     * concurrent requests can use one client.
     */
    private HttpClient httpclient;
    /**
     * Per-job HTTP state (cookies and credentials) keyed by job id; filled by the launch methods
     * and emptied only by delete, concurrent because calls for different jobs may overlap.
     */
    private Map<String, HttpState> httpstates;
    /**
     * Full servlet endpoint fixed at construction; every request posts to it.
     */
    private String url;
    /**
     * Name and type are kept only to build the message in newConnectionException.
     */
    private String functionName;
    private IFunction.Type functionType;
    
    public TPQueryWebService(IHRaSpaceFunction function) {
        String url = function.getHttpConnector().getConnectionURL();
        // Replace the last path segment of the connection URL with the portlets servlet path
        int slashIndex = url.lastIndexOf('/', url.length() - 2);
        url = url.substring(0, slashIndex + 1) + "hr-portlets/servlets/TPQueryService";
        init(function, url);
    }

    public TPQueryWebService(IOnlineQueryServerFunction function) {
        String url = function.getHttpConnector().getConnectionURL();
        // Adding the slash only when missing keeps exactly one separator, so a URL ending in /oqs
        // or /oqs/ both become /oqs/servlets/TPQueryService.
        if (!url.endsWith("/"))
            url = url + "/"; 
        url = url + "servlets/TPQueryService";
        init(function, url);
    }

    /**
     * Common tail of both constructors; each instance gets its own client and empty job-state map.
     */
    private void init(IFunction function, String url) {
        this.url = url;
        this.functionName = function.getName();
        this.functionType = function.getType();
        httpclient = new HttpClient(new MultiThreadedHttpConnectionManager());
        httpstates = new ConcurrentHashMap<String, HttpState>();
    }

    
    /* (non-Javadoc)
     * @see com.quatetro.openhr.query.tp.ITPQueryService#launchReport(com.quatetro.openhr.query.tp.TPReportParameters)
     */
    public String launchReport(TPReportParameters parameters) {
        // Starts as null so the finally block releases a connection only if a method was actually
        // created.
        PostMethod method = null;
        try {
            Document docRequest = createRequestDocument("launchReport");
            addParameter(docRequest, "virtual-session-id", parameters.getUser().getVirtualSessionId());
            addParameter(docRequest, "role-canonical-form", parameters.getRole().getCanonicalForm());
            addParameter(docRequest, "nudoss", parameters.getDossierId());
            addParameter(docRequest, "zo3p-nulign", parameters.getRowId());
            addParameter(docRequest, "prompts", parameters.getPromptDocument());
            addParameter(docRequest, "maxdossiers", parameters.getMaxDossiers());
            method = new PostMethod(getServiceUrl());
            method.setRequestEntity(new ByteArrayRequestEntity(
                    WXMLTools.documentToBytes(docRequest)));
            // A new state per job captures whatever session cookies the server sets while
            // launching, so the later polling calls for this job present the same session.
            HttpState state = new HttpState();
            // The null host configuration makes the client take the host from the method's
            // absolute URL.
            httpclient.executeMethod(null, method, state);
            Document docResponse = WXMLTools.loadXMLDocument(
                    method.getResponseBodyAsStream());
            // The server returns the new job id in the value attribute of the reply's root
            // element.
            String jobId = docResponse.getDocumentElement().getAttribute("value");
            // Registering the state under the job id is what links later getState, getResult,
            // getErrors and delete calls to this launch.
            httpstates.put(jobId, state);
            return jobId;
        } catch (IOException e) {
            throw newConnectionException(e);
        } catch (SAXException e) {
            throw newConnectionException(e);
        } 
        catch (Exception e){
            throw new RuntimeException(e);
        }finally {
            // Returns the connection to the pool even when an exception was thrown; without this
            // the pooled connections would run out.
            if (method != null)
                method.releaseConnection();
        }
    }
    
    /* (non-Javadoc)
     * @see com.quatetro.openhr.query.tp.ITPQueryService#launchAdhocReport(com.quatetro.openhr.query.tp.TPAdhocReportParameters)
     */
    public String launchAdhocReport(TPAdhocReportParameters parameters) {
        PostMethod method = null;
        try {
            // Same request, state and job-id flow as launchReport, but the report is described by
            // an ad hoc description document instead of a dossier and row.
            Document docRequest = createRequestDocument("launchAdhocReport");
            addParameter(docRequest, "virtual-session-id", parameters.getUser().getVirtualSessionId());
            addParameter(docRequest, "role-canonical-form", parameters.getRole().getCanonicalForm());
            addParameter(docRequest, "adhoc-description", parameters.getAdhocDescriptionDocument());
            addParameter(docRequest, "maxDossiersUserPreference", parameters.getMaxDossiersUserPreference());
            addParameter(docRequest, "query-name", parameters.getQueryName());
            addParameter(docRequest, "query-description", parameters.getQueryDescription());
            addParameter(docRequest, "base-ws-url", parameters.getBaseWsUrl());
            addParameter(docRequest, "user-language", parameters.getUserLanguage());
            addParameter(docRequest, "timestamp", parameters.getTimestamp());
            method = new PostMethod(getServiceUrl());
            method.setRequestEntity(new ByteArrayRequestEntity(
                    WXMLTools.documentToBytes(docRequest)));
            // As in launchReport, a fresh state is stored under the returned job id.
            HttpState state = new HttpState();
            httpclient.executeMethod(null, method, state);
            Document docResponse = WXMLTools.loadXMLDocument(
                    method.getResponseBodyAsStream());
            String jobId = docResponse.getDocumentElement().getAttribute("value");
            httpstates.put(jobId, state);
            return jobId;
        } catch (IOException e) {
            throw newConnectionException(e);
        } catch (SAXException e) {
            throw newConnectionException(e);
        } 
        catch (Exception e){
            throw new RuntimeException(e);
        }finally {
            if (method != null)
                method.releaseConnection();
        }
    }

    /* (non-Javadoc)
     * @see com.quatetro.openhr.query.tp.ITPQueryService#launchPreview(com.quatetro.openhr.query.tp.TPPreviewParameters)
     */
    public String launchPreview(TPPreviewParameters parameters) {
    	// only the layout preview type is supported
    	if (parameters.getType() != TPPreviewParameters.TYPE_LAYOUT)
    		throw new UnsupportedOperationException("parameters type must be TPPreviewParameters.TYPE_LAYOUT");
        PostMethod method = null;
        try {
            // Preview requests carry user id and role template and parameter as plain fields
            // instead of a virtual session id and role canonical form.
            Document docRequest = createRequestDocument("launchPreview");
            addParameter(docRequest, "object-type", parameters.getObjectType());
            addParameter(docRequest, "object-code", parameters.getObjectCode());
            addParameter(docRequest, "data", parameters.getDataDocument());
            addParameter(docRequest, "layout-type", parameters.getLayoutType());
            addParameter(docRequest, "user-id", parameters.getUserId());
            addParameter(docRequest, "role-template", parameters.getRoleTemplate());
            addParameter(docRequest, "role-parameter", parameters.getRoleParameter());
            addParameter(docRequest, "pgp", parameters.getPgp());
            addParameter(docRequest, "packed-layout", parameters.getPackedLayout());
            method = new PostMethod(getServiceUrl());
            method.setRequestEntity(new ByteArrayRequestEntity(
                    WXMLTools.documentToBytes(docRequest)));
            // Preview jobs are tracked exactly like report jobs, so the same polling methods apply
            // to them.
            HttpState state = new HttpState();
            httpclient.executeMethod(null, method, state);
            Document docResponse = WXMLTools.loadXMLDocument(
                    method.getResponseBodyAsStream());
            String jobId = docResponse.getDocumentElement().getAttribute("value");
            httpstates.put(jobId, state);
            return jobId;
        } catch (IOException e) {
            throw newConnectionException(e);
        } catch (SAXException e) {
            throw newConnectionException(e);
        } 
        catch (Exception e){
            throw new RuntimeException(e);
        }finally {
            if (method != null)
                method.releaseConnection();
        }
    }
    
    /* (non-Javadoc)
     * @see com.quatetro.openhr.query.tp.ITPQueryService#getState(java.lang.String)
     */
    public QueryJobState getState(String jobId) {
        PostMethod method = null;
        try {
            Document docRequest = createRequestDocument("getState");
            addParameter(docRequest, "job-id", jobId);
            method = new PostMethod(getServiceUrl());
            method.setRequestEntity(new ByteArrayRequestEntity(
                    WXMLTools.documentToBytes(docRequest)));
            // A job id not launched through this instance, or already deleted, yields null here.
            HttpState state = httpstates.get(jobId);
            httpclient.executeMethod(null, method, state);
            Document docResponse = WXMLTools.loadXMLDocument(
                    method.getResponseBodyAsStream());
            String sStep = docResponse.getDocumentElement().getAttribute("step");
            // A reply without a step attribute means there is no state to report, and the caller
            // receives null.
            if (StringUtils.isEmpty(sStep))
                return null;
            // Step, percentage and finished flag all come from attributes of the reply's root; a
            // missing percentage-done makes parseInt throw, which the generic catch wraps.
            int step = Integer.parseInt(sStep);
            int percentageDone = Integer.parseInt(
                    docResponse.getDocumentElement().getAttribute("percentage-done"));
            boolean finished = Boolean.valueOf(
                    docResponse.getDocumentElement().getAttribute("finished")).booleanValue();
            // A finished job is reported through the no-argument state, and its step and
            // percentage are not passed on.
            if (finished)
                return new QueryJobState();
            else
                return new QueryJobState(step, percentageDone);
        } catch (IOException e) {
            throw newConnectionException(e);
        }        
        catch (Exception e){
            throw new RuntimeException(e);
        }finally {
            if (method != null)
                method.releaseConnection();
        }
    }

    /* (non-Javadoc)
     * @see com.quatetro.openhr.query.tp.ITPQueryService#getResult(java.lang.String)
     */
    public TPReportResult getResult(String jobId) {
        PostMethod method = null;
        try {
            Document docRequest = createRequestDocument("getResult");
            addParameter(docRequest, "job-id", jobId);
            method = new PostMethod(getServiceUrl());
            method.setRequestEntity(new ByteArrayRequestEntity(
                    WXMLTools.documentToBytes(docRequest)));
            HttpState state = httpstates.get(jobId);
            int status = httpclient.executeMethod(null, method, state);
            // HTTP 204 No Content is the server's way of saying there is no result body, and it
            // maps to null.
            if (status == HttpStatus.SC_NO_CONTENT)
                return null;
            // The content type is kept with the bytes because the result may be any format the
            // server chose to produce.
            String contentType = method.getResponseHeader("Content-Type").getValue();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The whole body is buffered in memory before the connection is released in finally.
            WFile.copyStreamToStream(method.getResponseBodyAsStream(), bos);
            return new TPReportResult(bos.toByteArray(), contentType);
        } catch (IOException e) {
            throw newConnectionException(e);
        } 
        catch (Exception e){
            throw new RuntimeException(e);
        }finally {
            if (method != null)
                method.releaseConnection();
        }
    }

    /* (non-Javadoc)
     * @see com.quatetro.openhr.query.tp.ITPQueryService#getErrors(java.lang.String)
     */
    public List<QueryError> getErrors(String jobId) {
        PostMethod method = null;
        try {
            Document docRequest = createRequestDocument("getErrors");
            addParameter(docRequest, "job-id", jobId);
            method = new PostMethod(getServiceUrl());
            method.setRequestEntity(new ByteArrayRequestEntity(
                    WXMLTools.documentToBytes(docRequest)));
            HttpState state = httpstates.get(jobId);
            httpclient.executeMethod(null, method, state);
            Document docResponse = WXMLTools.loadXMLDocument(
                    method.getResponseBodyAsStream());
            // The reply is decoded by the same reader that the SQL generation methods use.
            return readErrors(docResponse);
        } catch (IOException e) {
            throw newConnectionException(e);
        } 
        catch (Exception e){
            throw new RuntimeException(e);
        }finally {
            if (method != null)
                method.releaseConnection();
        }
    }
    
    /**
     * Collects every error element below the reply's root, in document order, into QueryError
     * objects; returns an empty list when there are none.
     */
    private List<QueryError> readErrors(Document docResponse) {
        LinkedList<QueryError> errors = new LinkedList<QueryError>();
        // getElementsByTagName searches all descendants, so error elements nested at any depth are
        // collected.
        NodeList lstErrors = docResponse.getDocumentElement().getElementsByTagName("error");
        for (int i = 0; lstErrors != null && i < lstErrors.getLength(); i++) {
            Element elmError = (Element) lstErrors.item(i);
            // Type and level must be integer attributes; a missing or non-numeric one makes
            // parseInt throw, which the calling method wraps.
            QueryError error = new QueryError(
                    Integer.parseInt(elmError.getAttribute("type")),
                    elmError.getAttribute("message"),
                    Integer.parseInt(elmError.getAttribute("level")));
            LinkedList<String> args = new LinkedList<String>();
            // Only arg elements inside this error element are read, so arguments never leak
            // between errors; for an error holding arg values a then b the args array is {a, b}.
            NodeList lstArgs = elmError.getElementsByTagName("arg");
            for (int j = 0; lstArgs != null && j < lstArgs.getLength(); j++) {
                Element elmArg = (Element) lstArgs.item(j);
                args.add(elmArg.getAttribute("value"));
            }
            error.setArgs(args.toArray(new String[args.size()]));
            errors.add(error);
        }
        return errors;
    }

    /* (non-Javadoc)
     * @see com.quatetro.openhr.query.tp.ITPQueryService#delete(java.lang.String)
     */
    public void delete(String jobId) {
        PostMethod method = null;
        try {
            Document docRequest = createRequestDocument("delete");
            addParameter(docRequest, "job-id", jobId);
            method = new PostMethod(getServiceUrl());
            method.setRequestEntity(new ByteArrayRequestEntity(
                    WXMLTools.documentToBytes(docRequest)));
            // The entry is removed before the request is sent, so the job's state is gone from the
            // map even if the server call then fails.
            HttpState state = httpstates.get(jobId);
            httpstates.remove(jobId);
            httpclient.executeMethod(null, method, state);
            // The reply body is parsed only to check that it is well-formed XML; its content is
            // discarded, and a parse failure ends in the generic catch.
            WXMLTools.loadXMLDocument(
                    method.getResponseBodyAsStream());
        } catch (IOException e) {
            throw newConnectionException(e);
        } 
        catch (Exception e){
            throw new RuntimeException(e);
        }finally {
            if (method != null)
                method.releaseConnection();
        }
    }

    /* (non-Javadoc)
     * @see com.quatetro.openhr.query.tp.ITPQueryService#generateSQL(com.quatetro.openhr.query.tp.TPPopulationParameters, java.util.List)
     */
    public String generateSQL(TPPopulationParameters parameters, List<QueryError> errors) {
        PostMethod method = null;
        try {
            Document docRequest = createRequestDocument("generateSQL");
            addParameter(docRequest, "virtual-session-id", parameters.getUser().getVirtualSessionId());
            addParameter(docRequest, "role-canonical-form", parameters.getRole().getCanonicalForm());
            addParameter(docRequest, "nudoss", parameters.getNudoss());
            addParameter(docRequest, "dossier-type", parameters.getDossierType());
            addParameter(docRequest, "prompts", parameters.getPromptsDocument());
            method = new PostMethod(getServiceUrl());
            method.setRequestEntity(new ByteArrayRequestEntity(
                    WXMLTools.documentToBytes(docRequest)));
            // No per-job state is involved: this call goes through the client's own default state,
            // and nothing is stored in the map.
            httpclient.executeMethod(method);
            Document docResponse = WXMLTools.loadXMLDocument(
                    method.getResponseBodyAsStream());
            // The SQL comes back as the sql attribute, and any errors come back as error elements
            // in the same reply.
            String sql = docResponse.getDocumentElement().getAttribute("sql");
            // Errors are appended to the caller's list, so callers must pass a non-null list that
            // accepts additions.
            errors.addAll(readErrors(docResponse));
            // Empty or whitespace-only SQL becomes null, so callers only need a null check to
            // detect that no SQL was produced.
            if (StringUtils.isBlank(sql))
                sql = null;
            return sql;
        } catch (IOException e) {
            throw newConnectionException(e);
        } catch (SAXException e) {
            throw newConnectionException(e);
        } 
        catch (Exception e){
            throw new RuntimeException(e);
        }finally {
            if (method != null)
                method.releaseConnection();
        }
    }

    /* (non-Javadoc)
     * @see com.quatetro.openhr.query.tp.ITPQueryService#generatePreviewSQL(com.quatetro.openhr.query.tp.TPPreviewPopulationParameters, java.util.List)
     */
    public String generatePreviewSQL(TPPreviewPopulationParameters parameters, List<QueryError> errors) {
        PostMethod method = null;
        try {
            // Same flow as generateSQL, but the query is passed as a document with a language,
            // with no user session or role.
            Document docRequest = createRequestDocument("generatePreviewSQL");
            addParameter(docRequest, "language", parameters.getLanguage());
            addParameter(docRequest, "dossier-type", parameters.getDossierType());
            addParameter(docRequest, "query", parameters.getQueryDocument());
            addParameter(docRequest, "prompts", parameters.getPromptsDocument());
            method = new PostMethod(getServiceUrl());
            method.setRequestEntity(new ByteArrayRequestEntity(
                    WXMLTools.documentToBytes(docRequest)));
            httpclient.executeMethod(method);
            Document docResponse = WXMLTools.loadXMLDocument(
                    method.getResponseBodyAsStream());
            String sql = docResponse.getDocumentElement().getAttribute("sql");
            // As in generateSQL, errors are appended to the caller's list before the blank check.
            errors.addAll(readErrors(docResponse));
            if (StringUtils.isBlank(sql))
                sql = null;
            return sql;
        } catch (IOException e) {
            throw newConnectionException(e);
        } catch (SAXException e) {
            throw newConnectionException(e);
        } 
        catch (Exception e){
            throw new RuntimeException(e);
        }finally {
            if (method != null)
                method.releaseConnection();
        }
    }

    /**
     * Every request goes to the endpoint built in the constructor.
     */
    private String getServiceUrl() {
        return url;
    }

    /**
     * Creates a new document with a tp-query-service root whose action attribute selects the
     * server operation; the addParameter overloads rely on this root already existing.
     */
    private Document createRequestDocument(String action) throws ParserConfigurationException {
        Document docRequest = DocumentBuilderFactory.newInstance()
                .newDocumentBuilder().newDocument();
        Element root = docRequest.createElement("tp-query-service");
        root.setAttribute("action", action);
        docRequest.appendChild(root);
        return docRequest;
    }
    
    /**
     * Adds a parameter element with name and value attributes under the root, so parameters appear
     * in the order they are added.
     */
    private void addParameter(Document docRequest, String parameterName, String parameterValue) {
        Element elmParameter = docRequest.createElement("parameter");
        docRequest.getDocumentElement().appendChild(elmParameter);
        elmParameter.setAttribute("name", parameterName);
        elmParameter.setAttribute("value", parameterValue);
    }
    
    /**
     * The int, long and char overloads convert their value to its decimal or single-character
     * string and delegate to the string version.
     */
    private void addParameter(Document docRequest, String parameterName, int parameterValue) {
        addParameter(docRequest, parameterName, Integer.toString(parameterValue));
    }
    
    private void addParameter(Document docRequest, String parameterName, long parameterValue) {
        addParameter(docRequest, parameterName, Long.toString(parameterValue));
    }

    private void addParameter(Document docRequest, String parameterName, char parameterValue) {
        addParameter(docRequest, parameterName, Character.toString(parameterValue));
    }
    
    /**
     * A DOM node belongs to one document, so the value document's root is deep-copied into the
     * request with importNode and nested inside the parameter element instead of going into a
     * value attribute.
     */
    private void addParameter(Document docRequest, String parameterName, Document parameterValue) {
        Element elmParameter = docRequest.createElement("parameter");
        docRequest.getDocumentElement().appendChild(elmParameter);
        elmParameter.setAttribute("name", parameterName);
        elmParameter.appendChild(docRequest.importNode(parameterValue.getDocumentElement(), true));
    }
    
    /**
     * Builds the exception whose message asks the user to check that the named function is
     * started, so the message points at the right server.
     */
    private TPQueryWebConnectionException newConnectionException(Throwable cause) {
        String type = "Online Query Server";
        // HRA_SPACE functions are named HRa Space in the message; every other type is described as
        // an Online Query Server.
        if (functionType.equals(IFunction.Type.HRA_SPACE))
            type = "HRa Space";
        return new TPQueryWebConnectionException(
                "Connection error. Verify that " + type + 
                " named " + functionName + " is started", cause);
    }
    
}
