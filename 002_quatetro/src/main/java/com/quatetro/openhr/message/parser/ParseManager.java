/*
 * Turns one message from a character stream into XML via an XmlWriter, choosing a body parser by
 * the message's code. For a request it clears the shared Context, writes the header inside a
 * header element, reads the two-character code and takes the executable attribute from the
 * Context; the code selects a parser class from a static table, except the dispatcher code, where
 * the executable selects it. A response has no header here and relies on the executable still held
 * in the Context from the preceding request. Leftover input after the body is an error when the
 * parser asks for that check.
 */
package com.quatetro.openhr.message.parser;

import com.quatetro.commons.xml.XmlWriter;
import com.quatetro.io.HRReaderHelper;
import com.quatetro.openhr.message.parser.callback.ICallbackHandler;
import com.quatetro.openhr.msg.MessageDescription;
import com.quatetro.openhr.msg.MessageDescriptionRepository;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.Validate;

/**
 * Instance state is only the header parser; both lookup tables are static and shared by every
 * instance.
 */
public class ParseManager {

    /**
     * Created once in the constructor and reused for each request parse; the response branch never
     * touches it.
     */
    private final RequestHeaderParser headerSplitter;
    
    /**
     * Maps a message code to the request parser class, instantiated afresh for every message; the
     * dispatcher code has no entry because getRequestSplitter handles it before consulting this
     * map.
     */
    private static final Map<String, Class<? extends RequestParser>> REQUEST_PARSERS;

    /**
     * Keyed by the response code read from the stream, independently of the request code, so a
     * response code such as the system error one can appear here without a request counterpart.
     */
    private static final Map<String, Class<? extends ResponseParser>> RESPONSE_PARSERS;

    
    static {
        
        // Only get is ever called on this map, so insertion order does not affect lookup; if two
        // descriptions returned the same code, the later put would replace the earlier class.
        REQUEST_PARSERS = new LinkedHashMap<String, Class<? extends RequestParser>>();

        REQUEST_PARSERS.put(MessageDescription.S_OPEN_INSTANCE.getCode(),
                OpenInstanceRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_EXTRACT_TECHNICAL_DATA.getCode(),
                ExtractTechnicalDataRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_GET_SYSTEM_TOPOLOGY.getCode(),
                GetSystemTopologyRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_GET_DICTIONARY_TIMESTAMPS.getCode(),
                GetDictionaryTimestampsRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_GET_ENTITY.getCode(),
                GetEntityRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_REFRESH_INSTANCE.getCode(),
                RefreshInstanceRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_EXTRACT_DATA.getCode(),
                ExtractDataRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_GET_USER_DESCRIPTION.getCode(),
                GetUserDescriptionRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_CHECK_VIRTUAL_SESSIONS.getCode(),
                CheckVirtualSessionsRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_GET_DOSSIER_DATA.getCode(),
                GetDossierDataRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_GET_CURRENCIES.getCode(),
                GetCurrenciesRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_CLOSE_INSTANCE.getCode(),
                CloseInstanceRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_CLOSE_CONVERSATION.getCode(),
                CloseConversationRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_GET_ROLES.getCode(),
                GetRolesRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_SET_USER_ATTRIBUTES.getCode(),
                SetUserAttributesRequestParser.class);
        
        REQUEST_PARSERS.put(MessageDescription.S_LIST_VIRTUAL_SESSIONS.getCode(),
                ListVirtualSessionsRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_COUNT_POPULATION.getCode(),
                CountPopulationRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_DELETE_POPULATION.getCode(),
                DeletePopulationRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_SERVICE.getCode(),
                ServiceRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_GET_ROLE_ATTRIBUTES.getCode(),
                GetRoleAttributesRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_LIST_POPULATIONS.getCode(),
                ListPopulationsRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_OPEN_CONVERSATION.getCode(),
                OpenConversationRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_EXTRACT_POPULATION_DATA.getCode(),
                ExtractPopulationDataRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_SELECT_POPULATION.getCode(),
                SelectPopulationRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_UPDATE_DOSSIER.getCode(),
                UpdateDossierRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_GET_DOSSIER_TIMESTAMPS.getCode(),
                GetDossierTimestampsRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_STORE_POPULATION.getCode(),
                StorePopulationRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_SELECT_AND_STORE_POPULATION.getCode(),
                SelectAndStorePopulationRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_RESOLVE_NUDOSS.getCode(),
                ResolveDossierNumberRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_DUPLICATE_DOSSIER.getCode(),
                DuplicateDossierRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_SEND_MESSAGES.getCode(),
                SendMessagesRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_EVENT_CREATE.getCode(),
                CreateEventRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_EVENT_DELETE.getCode(),
                DeleteEventRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_EVENT_DETAIL.getCode(),
                GetEventDetailsRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_EVENT_FLUSH.getCode(),
                FlushEventsRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_EVENT_INDICS.getCode(),
                GetEventStatisticsRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_EVENT_LIST.getCode(),
                ListEventsRequestParser.class);
        
        REQUEST_PARSERS.put(MessageDescription.S_SELF_SERVICE.getCode(),
                SelfServiceRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_GET_USER_PERSISTENT_DATA.getCode(),
                GetUserPersistentDataRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_SET_USER_PERSISTENT_DATA.getCode(),
                SetUserPersistentDataRequestParser.class);

        REQUEST_PARSERS.put(MessageDescription.S_GET_ENTITY_LABELS.getCode(),
                GetEntityLabelsRequestParser.class);
    }

    
    static {

        // Filled the same way as the request table, but it also holds response-only codes
        // (processes, data structures, data sections, links, dossier types, system error) that
        // have no request entry.
        RESPONSE_PARSERS = new LinkedHashMap<String, Class<? extends ResponseParser>>();

        RESPONSE_PARSERS.put(MessageDescription.R_OPEN_INSTANCE.getCode(),
                OpenInstanceResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_EXTRACT_TECHNICAL_DATA.getCode(),
                ExtractTechnicalDataResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_GET_SYSTEM_TOPOLOGY.getCode(),
                GetSystemTopologyResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_GET_DICTIONARY_TIMESTAMPS.getCode(),
                GetDictionaryTimestampsResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_GET_PROCESSES.getCode(),
                GetProcessesResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_REFRESH_INSTANCE.getCode(),
                RefreshInstanceResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_EXTRACT_DATA.getCode(),
                ExtractDataResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_GET_USER_DESCRIPTION.getCode(),
                GetUserDescriptionResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_CHECK_VIRTUAL_SESSIONS.getCode(),
                CheckVirtualSessionsResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_GET_DOSSIER_DATA.getCode(),
                GetDossierDataResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_GET_CURRENCIES.getCode(),
                GetCurrenciesResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_CLOSE_INSTANCE.getCode(),
                CloseInstanceResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_GET_DATASTRUCTURES.getCode(),
                GetDataStructuresResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_GET_DATASECTIONS.getCode(),
                GetDataSectionsResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_GET_LINKS.getCode(),
                GetLinksResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_GET_DOSSIER_TYPES.getCode(),
                GetDossierTypesResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_CLOSE_CONVERSATION.getCode(),
                CloseConversationResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_GET_ROLES.getCode(),
                GetRolesResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_SET_USER_ATTRIBUTES.getCode(),
                SetUserAttributesResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_LIST_VIRTUAL_SESSIONS.getCode(),
                ListVirtualSessionsResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_COUNT_POPULATION.getCode(),
                CountPopulationResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_DELETE_POPULATION.getCode(),
                DeletePopulationResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_GET_ROLE_ATTRIBUTES.getCode(),
                GetRoleAttributesResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_LIST_POPULATIONS.getCode(),
                ListPopulationsResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_OPEN_CONVERSATION.getCode(),
                OpenConversationResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_EXTRACT_POPULATION_DATA.getCode(),
                ExtractPopulationDataResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_SELECT_POPULATION.getCode(),
                SelectPopulationResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_UPDATE_DOSSIER.getCode(),
                UpdateDossierResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_GET_DOSSIER_TIMESTAMPS.getCode(),
                GetDossierTimestampsResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_STORE_POPULATION.getCode(),
                StorePopulationResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_SELECT_AND_STORE_POPULATION.getCode(),
                SelectAndStorePopulationResponseParser.class);

        // The system error reply is resolved by its own code, so whatever request preceded it,
        // this parser handles the body.
        RESPONSE_PARSERS.put(MessageDescription.R_SYSTEM_ERROR.getCode(),
                SystemErrorResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_RESOLVE_NUDOSS.getCode(),
                ResolveDossierNumberResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_SERVICE.getCode(),
                ServiceResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_DUPLICATE_DOSSIER.getCode(),
                DuplicateDossierResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_SEND_MESSAGES.getCode(),
                SendMessagesResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_EVENT_CREATE.getCode(),
                CreateEventResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_EVENT_DELETE.getCode(),
                DeleteEventResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_EVENT_DETAIL.getCode(),
                GetEventDetailsResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_EVENT_FLUSH.getCode(),
                FlushEventsResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_EVENT_INDICS.getCode(),
                GetEventStatisticsResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_EVENT_LIST.getCode(),
                ListEventsResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_SELF_SERVICE.getCode(),
                SelfServiceResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_GET_USER_PERSISTENT_DATA.getCode(),
                GetUserPersistentDataResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_SET_USER_PERSISTENT_DATA.getCode(),
                SetUserPersistentDataResponseParser.class);

        RESPONSE_PARSERS.put(MessageDescription.R_GET_ENTITY_LABELS.getCode(),
                GetEntityLabelsResponseParser.class);
    }

    
    public ParseManager() {
        this.headerSplitter = new RequestHeaderParser();
    }

    
    /**
     * Returns a new request parser, or null when a non-dispatcher code has no table entry. Both
     * arguments are trimmed first, so both must be non-null and padded values such as a code with
     * a trailing space still match. For the dispatcher code only the executable decides, and an
     * unknown executable throws instead of returning null; for any other code the executable is
     * ignored.
     */
    private static RequestParser getRequestSplitter(String requestId, String requestEx)
            throws InstantiationException, IllegalAccessException {
        requestId = requestId.trim();
        requestEx = requestEx.trim();
        // The dispatcher code is one code for many operations, so the executable string, compared
        // exactly and case-sensitively, tells them apart.
        if(MessageDescription.S_DISPATCHER.getCode().equals(requestId)) {
            if("*STATE".equals(requestEx)) {
                return new GetDispatcherStateRequestParser();
            }
            if("*VERSION".equals(requestEx)) {
                return new GetVersionsRequestParser();
            }
            if("*FIXBHR".equals(requestEx)) {
                return new GetServerFixesRequestParser();
            }
            if("**LOGIN".equals(requestEx)) {
                return new LoginRequestParser();
            }
            if("*FIXMON".equals(requestEx)) {
                return new GetProgramFixesRequestParser();
            }
            if("*GETBLOB".equals(requestEx)) {
                return new GetBlobsRequestParser();
            }
            if("**LOGOUT".equals(requestEx)) {
                return new LogoutRequestParser();
            }
            if("*ARCHIV".equals(requestEx)) {
                return new ArchiveFilesRequestParser();
            }
            if("*CALLSRV".equals(requestEx)) {
                return new CallRemoteServiceRequestParser();
            }
            if("*SRVSEC".equals(requestEx)) {
                return new GetServiceSecurityRequestParser();
            }
            if("*TRACE".equals(requestEx)) {
                return new TraceRequestParser();
            }
            if("*PING".equals(requestEx)) {
                return new PingRequestParser();
            }
            if("*EXECRQ".equals(requestEx)) {
                return new ExecuteRequestRequestParser();
            }
            if("*CMPCFG".equals(requestEx)) {
                return new GetCompressionSettingsRequestParser();
            }
            // This RuntimeException is not caught by parse, which wraps only IO, instantiation and
            // access exceptions, so it reaches the caller unwrapped.
            throw new RuntimeException("Unsupported service type <" + requestEx + ">");
        }
        Class<? extends RequestParser> requestSplitterClass = REQUEST_PARSERS.get(requestId);
        if(requestSplitterClass == null) {
            return null;
        }
        // Reflection needs a no-argument constructor reachable from this package; failures surface
        // as InstantiationException or IllegalAccessException, which parse wraps in
        // ParseException.
        return requestSplitterClass.newInstance();
    }
    
    
    /**
     * Mirrors getRequestSplitter for replies: the same trimming, the same executable names and the
     * same null-versus-exception rule, with the dispatcher reply recognized by the dispatcher
     * request's code.
     */
    private static ResponseParser getResponseSplitter(String requestId, String requestEx)
            throws InstantiationException, IllegalAccessException {
        requestId = requestId.trim();
        requestEx = requestEx.trim();
        if(MessageDescription.S_DISPATCHER.getCode().equals(requestId)) {
            if("*STATE".equals(requestEx)) {
                return new GetDispatcherStateResponseParser();
            }
            if("*VERSION".equals(requestEx)) {
                return new GetVersionsResponseParser();
            }
            if("*FIXBHR".equals(requestEx)) {
                return new GetServerFixesResponseParser();
            }
            if("**LOGIN".equals(requestEx)) {
                return new LoginResponseParser();
            }
            if("*FIXMON".equals(requestEx)) {
                return new GetProgramFixesResponseParser();
            }
            if("*GETBLOB".equals(requestEx)) {
                return new GetBlobsResponseParser();
            }
            if("**LOGOUT".equals(requestEx)) {
                return new LogoutResponseParser();
            }
            if("*ARCHIV".equals(requestEx)) {
                return new ArchiveFilesResponseParser();
            }
            if("*CALLSRV".equals(requestEx)) {
                return new CallRemoteServiceResponseParser();
            }
            if("*SRVSEC".equals(requestEx)) {
                return new GetServiceSecurityResponseParser();
            }
            if("*TRACE".equals(requestEx)) {
                return new TraceResponseParser();
            }
            if("*PING".equals(requestEx)) {
                return new PingResponseParser();
            }
            if("*EXECRQ".equals(requestEx)) {
                return new ExecuteRequestResponseParser();
            }
            if("*CMPCFG".equals(requestEx)) {
                return new GetCompressionSettingsResponseParser();
            }
            throw new RuntimeException("Unsupported service type <" + requestEx + ">");
        }
        Class<? extends ResponseParser> responseSplitterClass = RESPONSE_PARSERS.get(requestId);
        if(responseSplitterClass == null) {
            return null;
        }
        return responseSplitterClass.newInstance();
    }

    
    /**
     * Parses one message and returns its code as read from the stream. Null arguments fail
     * Validate with IllegalArgumentException before anything is read. The request flag decides
     * whether a header is expected and whether the Context is reset; checked IO, instantiation and
     * access failures are rethrown as ParseException.
     */
    public String parse(Reader reader, XmlWriter writer, boolean request, ICallbackHandler callbackHandler)
            throws ParseException {
        Validate.isTrue(reader != null, "The given reader is null");
        Validate.isTrue(writer != null, "The given writer is null");
        Validate.isTrue(callbackHandler != null, "The given callback handler is null");
        try {
            if(request) {
                // Clearing first stops an executable left over from an earlier message from
                // choosing the parser; the response branch does not clear, because it reads the
                // value left here.
                Context.getContext().clear();
                // The header parser writes between this open and the close below, so its output
                // nests under one header element.
                writer.open("header");
                headerSplitter.parse(reader, writer, callbackHandler);
                writer.close();
                // The code is read from the same reader immediately after the header, so the
                // header parser must have consumed exactly the header.
                String requestId = new HRReaderHelper(reader).readString(2);
                writer.comment(MessageDescriptionRepository.getRepository().getMessageLabel(requestId));
                writer.element("code", requestId);
                // Read after the header parse and before the splitter lookup; under the dispatcher
                // code this value is what picks the parser.
                String executable = (String)Context.getContext().getAttribute("executable");
                Parser splitter = getRequestSplitter(requestId, executable);
                // Null only arises for a non-dispatcher code missing from the table; the
                // repository lookup just makes the error name a known but unparsed message by its
                // label, falling back to the bare code.
                if(splitter == null) {
                	// try to find a MessageDescription for this code
                	MessageDescription desc = MessageDescriptionRepository.getRepository().getDescription(requestId); 
                	if(desc == null) {
                		throw new ParseException("Unsupported request ID <" + requestId + ">");
                	}
                	else {
                		throw new ParseException("Unsupported request type <" + desc.getLabel() + "> (" + requestId + ")");
                	}
                }
                splitter.parse(reader, writer, callbackHandler);
                // Each parser decides whether trailing input counts; when it does, the rest of the
                // reader is drained into memory and any non-empty leftover, even whitespace,
                // fails. Example: a body of 10 characters where the parser consumed 8 yields
                // remainderLength 2 and an exception quoting those 2 characters.
                if(splitter.checkRemainder()) {
                    StringWriter remainder = new StringWriter();
                    int remainderLength = IOUtils.copy(reader, remainder);
                    if(remainderLength > 0) {
                        throw new ParseException("Found a remainder: <"
                                + remainder + "> for request <" + requestId + ">");
                    }
                }
                return requestId;
            }
            else {
                // Responses are read without a header, so the code is the first two characters of
                // the stream.
                String responseId = new HRReaderHelper(reader).readString(2);
                MessageDescription desc = MessageDescriptionRepository.getRepository().getDescription(responseId);
                // The dispatcher reply shares the dispatcher request's code, so R_DISPATCHER
                // replaces whatever the repository returned, and the XML comment shows the reply's
                // label.
                if(MessageDescription.S_DISPATCHER.getCode().equals(responseId)) {
                	desc = MessageDescription.R_DISPATCHER;
                }
                if(desc != null) {
                    writer.comment(desc.getLabel());
                }
                else {
                	// An unknown code still gets a comment, holding the raw code instead of a
                	// label.
                	writer.comment(responseId);
                }
                writer.element("code", responseId);
                String executable = (String)Context.getContext().getAttribute("executable");
                // Null means nothing stored an executable in this Context since its last clear,
                // for example a response parsed without its request, so the parser type cannot be
                // chosen.
                if(executable == null) {
                    throw new ParseException("Unable to determine associated request type");
                }
                // For non-dispatcher codes the executable is required above but plays no part in
                // the lookup.
                Parser splitter = getResponseSplitter(responseId, executable);
                if(splitter == null) {
                	// try to find a MessageDescription for this code
                    desc = MessageDescriptionRepository.getRepository().getDescription(responseId);
                	if(desc != null) {
                		throw new ParseException("Unsupported response type <" + desc.getLabel() + "> (" + responseId + ")");
                	}
                	else {
                		throw new ParseException("Unsupported response ID <" + responseId + ">");
                	}
                }
                splitter.parse(reader, writer, callbackHandler);
                // Same remainder rule as for requests, with the response code in the message.
                if(splitter.checkRemainder()) {
                    StringWriter remainder = new StringWriter();
                    int remainderLength = IOUtils.copy(reader, remainder);
                    if(remainderLength > 0) {
                        throw new ParseException("Found a remainder: <"
                                + remainder + "> for response <" + responseId + ">");
                    }
                }
                return responseId;
            }
        }
        catch(IOException ioe) {
            throw new ParseException(ioe);
        }
        catch(InstantiationException ie) {
            throw new ParseException(ie);
        }
        catch(IllegalAccessException iae) {
            throw new ParseException(iae);
        }
    }

    
    /**
     * Lists coverage by reflection: for every public static final MessageDescription constant
     * except S_DISPATCHER, it calls the request or response lookup according to isRequest,
     * printing hits to standard output and misses to standard error. S_DISPATCHER is skipped
     * because the empty executable passed here would make its lookup throw.
     */
    public static void main(String[] args) {
        System.out.println("Searching for missing parsers ...");
        Field[] messageDescriptions = MessageDescription.class.getDeclaredFields();
        for(int i=0; i<messageDescriptions.length; i++) {
            Field field = messageDescriptions[i];
            // The declared type must be exactly MessageDescription; fields of other types,
            // including subtypes, are ignored.
            if(field.getType().equals(MessageDescription.class)) {
                // Each test masks one modifier bit, and all three must be set before a field is
                // treated as a message constant.
                if((field.getModifiers() & Modifier.PUBLIC) == Modifier.PUBLIC) {
                    if((field.getModifiers() & Modifier.STATIC) == Modifier.STATIC) {
                        if((field.getModifiers() & Modifier.FINAL) == Modifier.FINAL) {
                            try {
                                // Passing null as the target works because the field is static.
                                MessageDescription desc = (MessageDescription)field.get(null);
                                if(!desc.equals(MessageDescription.S_DISPATCHER)) {
                                    if(desc.isRequest()) {
                                        // A found entry is reported only after a parser has
                                        // actually been constructed, so a class without a usable
                                        // constructor is caught here too.
                                        RequestParser parser = getRequestSplitter(desc.getCode(), "");
                                        if(parser != null) {
                                            System.out.println("Found parser for request <" + desc.getLabel() + ">");
                                        }
                                        else {
                                            System.err.println("Unable to find parser for request <" + desc.getLabel() + ">");
                                        }
                                    }
                                    else {
                                        ResponseParser parser = getResponseSplitter(desc.getCode(), "");
                                        if(parser != null) {
                                            System.out.println("Found parser for response <" + desc.getLabel() + ">");
                                        }
                                        else {
                                            System.err.println("Unable to find parser for response <" + desc.getLabel() + ">");
                                        }
                                    }
                                }
                            }
                            catch(Exception e) {
                                // Any failure, including a RuntimeException from a lookup, aborts
                                // the whole scan rather than skipping that constant.
                                throw new RuntimeException("Unable to reflexively retrieve message's descriptions", e);
                            }
                        }
                        // else not final - do nothing
                    }
                    // else not static - do nothing
                }
                // else not public - do nothing
            }
            // else not a message description - do nothing
        }
    }
}
