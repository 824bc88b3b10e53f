/*
 * Checks the session life cycle and user services against one application server per class. Most
 * tests open their own session from the shared configuration, or from a clone of it, and
 * disconnect it themselves, so no session carries over from one test to the next. Settings a test
 * needs are made on a clone, or through a system property that is cleared in finally, so the
 * shared configuration stays as startServer built it. The tests cover topology read from a
 * description file, login errors, roles, persistent user data, pings, services, refusal of
 * serialized classes, resuming virtual sessions, connection failures, and features with the
 * language switch they allow.
 */
package com.quatetro.openhr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetro.io.HRReaderHelper;
import com.quatetro.io.HRWriterHelper;
import com.quatetro.openhr.exception.AuthenticationException;
import com.quatetro.openhr.exception.FeatureNotAvailableException;
import com.quatetro.openhr.exception.HRRuntimeException;
import com.quatetro.openhr.exception.SessionConnectionException;
import com.quatetro.openhr.msg.HRMsgGetUserPersistentData;
import com.quatetro.openhr.msg.HRMsgPing;
import com.quatetro.openhr.msg.HRMsgSetUserPersistentData;
import com.quatetro.openhr.msg.HRResultGetUserPersistentData;
import com.quatetro.openhr.msg.HRResultPing;
import com.quatetro.openhr.msg.HRResultSetUserPersistentData;
import com.quatetro.openhr.security.Authentication;
import com.quatetro.openhr.service.ServiceException;
import com.quatetro.openhr.service.ServiceInvoker;
import com.quatetro.openhr.service.ping.PingServiceRequest;
import com.quatetro.openhr.service.ping.PingServiceResponse;
import com.quatetro.openhr.topology.IEnvironment;
import com.quatetro.openhr.topology.IFunction;
import com.quatetro.openhr.topology.IHRaSpaceFunction;
import com.quatetro.openhr.topology.IQueryServerFunction;
import com.quatetro.openhr.topology.IQueryServerNode;
import com.quatetro.openhr.userpers.UserPersistentElement;
import com.quatetro.util.HRSystemProperty;
import com.quatetro.stubs.appserver.AppServer;
import com.quatetro.stubs.appserver.AppServerFixture;

import java.io.InvalidClassException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.mutable.MutableInt;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The sessions, users, roles, conversations, ping, remote services, features
 * and fixes with the user language switch they allow, session upkeep, against the stand-in
 * application server, from the example settings.
 */
public class HRSessionTest {

	/**
	 * As a class rule the folder exists before startServer runs, so its root can be the cache
	 * directory of every session opened from the shared configuration.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static AppServer server;

	private static PropertiesConfiguration configuration;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppServerFixture.start();
		configuration = AppServerFixture.configuration(server, folder.getRoot());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	/**
	 * Each call opens a new session on the shared configuration; the caller must disconnect it.
	 */
	private static IHRSession open() throws Exception {
		return HRSessionFactory.getFactory().createSession(configuration);
	}

	@Test
	public void testOpenAndCloseSession() throws Exception {
		IHRSession session = open();
		assertTrue(session.isConnected());
		assertTrue(session.isStandAlone());
		assertEquals("STANDIN", session.getPlatformName());
		assertEquals("7.10", session.getServerRelease().toString());
		session.disconnect();
		assertFalse(session.isConnected());
	}

	@Test
	public void testSystemTopologyFromDescriptionFile() throws Exception {
		// The property is set before the session is created and is cleared in finally, so sessions
		// opened later by other tests do not read this topology file.
		System.setProperty(HRSystemProperty.OPENHR_SYSTEM_TOPOLOGY_DESCRIPTION_FILE.getSystemProperty(),
				"example/topology.xml");
		IHRSession session = open();
		try {
			session.connectUser("JDOE", "welcome1");
			IEnvironment environment = session.getSystemTopology().getEnvironment();
			assertEquals("EXAMPLE", environment.getName());
			assertEquals("org.h2.Driver", environment.getDesignServerFunction().getJdbcConnector().getDriverClass());
			IQueryServerFunction query = (IQueryServerFunction) environment.getDefaultFunction(IFunction.Type.QUERY_SERVER);
			// The query server's RMI and FTP ports and its FTP link being non-local all come from
			// the example topology file.
			assertEquals(1099, query.getRmiPort());
			assertEquals(2121, query.getFtpLink().getPort());
			assertFalse(query.getFtpLink().isLocal());
			// The node's PARAMETER wins over its SMTPPort attribute.
			assertEquals(2525, ((IQueryServerNode) query.getNodes().get(0)).getSmtpPort());
			assertEquals("http://127.0.0.1:8082/hr-space/",
					((IHRaSpaceFunction) environment.getFunction("HRASPACE")).getHttpConnector().getConnectionURL());
		} finally {
			System.clearProperty(HRSystemProperty.OPENHR_SYSTEM_TOPOLOGY_DESCRIPTION_FILE.getSystemProperty());
			session.disconnect();
		}
	}

	@Test
	public void testConnectAndDisconnectUser() throws Exception {
		IHRSession session = open();
		IHRUser user = session.connectUser("JDOE", "welcome1");
		assertEquals("John Doe", user.getLabel());
		// The virtual session id stays valid while the user is connected and becomes invalid once
		// that user disconnects, even though the session itself is still connected.
		String virtualSessionId = user.getVirtualSessionId();
		assertTrue(session.isValidVirtualSessionId(virtualSessionId));
		user.disconnect();
		assertFalse(session.isValidVirtualSessionId(virtualSessionId));
		session.disconnect();
	}

	@Test
	public void testWrongPasswordGivesServerError() throws Exception {
		IHRSession session = open();
		try {
			session.connectUser("JDOE", "wrong");
			fail();
		} catch (AuthenticationException e) {
			// The server's refusal comes back as a list of errors; the first one carries the
			// invalid user or password code and a message naming the login.
			Authentication.Error error = e.getErrors().get(0);
			assertEquals(Authentication.ERROR_CODE_INVALID_USER_OR_PASSWORD, error.getCode());
			assertEquals("Invalid user or password for login <JDOE>", error.getMessage());
		} finally {
			session.disconnect();
		}
	}

	@Test
	public void testRolesAndRoleAttributes() throws Exception {
		IHRSession session = open();
		IHRUser user = session.connectUser("JDOE", "welcome1");
		// The comparison depends on the order of the map's keys as well as on which roles are
		// present.
		assertEquals(Arrays.asList("EMPLOYEE(JDOE)", "HRMANAGER(DEU)", "HRMANAGER(FRA)"),
				Arrays.asList(user.getRoleMap().keySet().toArray()));
		IHRRole received = user.getRole("HRMANAGER(DEU)");
		// A received role records the login of the user it came from as its owner.
		assertEquals(IHRRole.Delegation.RECEIVED, received.getDelegation());
		assertEquals("MMARTIN", received.getOwner());
		// Label and localization come from the role attributes message
		assertEquals("HR manager, Germany (received from Marie Martin)", received.getLabel());
		assertEquals("DE", received.getLocalization());
		session.disconnect();
	}

	@Test
	public void testConversationAndSessionUser() throws Exception {
		IHRSession session = open();
		IHRUser user = session.connectUser("JDOE", "welcome1");
		IHRConversation conversation = user.createConversation();
		// The first conversation of a newly connected user is numbered as the four-character
		// string 0001.
		assertEquals("0001", conversation.getConversationNumber());
		IHRRole role = user.getRole("EMPLOYEE(JDOE)");
		// The element is identified by three parts. It is stored with an attribute and content,
		// and the return code "00" for its id is what the test expects from the store.
		UserPersistentElement element = new UserPersistentElement(new UserPersistentElement.ID("TEST", "filter", "JDOE"));
		element.setAttribute("order", "name");
		element.setContent("department = 'HR'");
		HRMsgSetUserPersistentData store = new HRMsgSetUserPersistentData();
		store.setElements(Collections.singletonList(element));
		assertEquals("00", ((HRResultSetUserPersistentData) conversation.send(store, role)).getReturnCode(element.getId()));
		HRMsgGetUserPersistentData read = new HRMsgGetUserPersistentData();
		read.setIds(Collections.singletonList(element.getId()));
		UserPersistentElement found = ((HRResultGetUserPersistentData) conversation.send(read, role)).getElements().get(0);
		assertEquals("department = 'HR'", found.getContent());
		assertEquals("name", found.getAttribute("order").getValue());
		// The session user's data are its own
		IHRSessionUser sessionUser = session.getSessionUser();
		assertEquals(0, ((HRResultGetUserPersistentData) sessionUser.getMainConversation().send(read, sessionUser.getRole()))
				.getElements().size());
		conversation.close();
		assertTrue(conversation.isClosed());
		session.disconnect();
	}

	@Test
	public void testDispatcherPing() throws Exception {
		IHRSession session = open();
		// The dispatcher's answer to a ping echoes the session's instance id.
		assertEquals(session.getInstanceId(), ((HRResultPing) session.sendMessage(new HRMsgPing())).getEcho());
		session.disconnect();
	}

	@Test
	public void testPingService() throws Exception {
		IHRSession session = open();
		// The invoker is bound to service PING on this session; perform names the operation and
		// passes the request object.
		ServiceInvoker invoker = new ServiceInvoker("PING");
		invoker.setSession(session);
		assertEquals("PONG", ((PingServiceResponse) invoker.perform("ping", new PingServiceRequest("PING"))).getText());
		session.disconnect();
	}

	@Test
	public void testPingServiceRefusesOtherText() throws Exception {
		IHRSession session = open();
		ServiceInvoker invoker = new ServiceInvoker("PING");
		invoker.setSession(session);
		try {
			invoker.perform("ping", new PingServiceRequest("HELLO"));
			fail();
		} catch (ServiceException e) {
			// The service's refusal reaches the caller as the cause of a ServiceException.
			assertEquals("Unexpected text <HELLO>", e.getCause().getMessage());
		} finally {
			session.disconnect();
		}
	}

	/** A serialized answer of a class that is neither the library's nor a JDK value is not read. */
	@Test
	public void testSerializedAnswerOfOtherClassRefused() throws Exception {
		StringWriter answer = new StringWriter();
		// The same number, 8, is passed to both write and read. MutableInt is a commons-lang
		// class, so reading it back is refused with an InvalidClassException whose message
		// contains REJECTED.
		new HRWriterHelper(answer).writeSerializable(new MutableInt(1), 8);
		try {
			new HRReaderHelper(new StringReader(answer.toString())).readSerializable(8);
			fail();
		} catch (InvalidClassException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("REJECTED"));
		}
	}

	@Test
	public void testSessionUpkeep() throws Exception {
		IHRSession session = open();
		IHRUser user = session.connectUser("MMARTIN", "bonjour1");
		String virtualSessionId = user.getVirtualSessionId();
		// After a refresh, the session is expected to know six processes for this user.
		session.refresh();
		assertEquals(6, session.getProcesses().size());
		// Another session, with a cache directory of its own, resumes the virtual session
		PropertiesConfiguration otherConfiguration = (PropertiesConfiguration) configuration.clone();
		// A cache directory of its own keeps the second session from sharing the first one's cache
		// files.
		otherConfiguration.setProperty("session.cache_directory", folder.newFolder().getPath());
		IHRSession other = HRSessionFactory.getFactory().createSession(otherConfiguration);
		// retrieveUser takes up the first session's virtual session by its id and returns the
		// user's label, language and two roles.
		IHRUser retrieved = other.retrieveUser(virtualSessionId);
		assertEquals("Marie Martin", retrieved.getDescription().getLabel());
		assertEquals('F', retrieved.getDescription().getLanguage());
		assertEquals(2, retrieved.getRoles().size());
		// Closing the instance of the login ends its virtual sessions
		session.disconnect();
		assertFalse(other.isValidVirtualSessionId(virtualSessionId));
		other.disconnect();
	}

	@Test
	public void testNoServerGivesConnectionError() throws Exception {
		PropertiesConfiguration nowhere = (PropertiesConfiguration) configuration.clone();
		// Port 0 binds any free port; the socket is closed at the end of the try block, so the
		// port is left with nothing listening on it.
		try (ServerSocket socket = new ServerSocket(0)) {
			nowhere.setProperty("normal_message_sender.port", String.valueOf(socket.getLocalPort()));
		}
		try {
			HRSessionFactory.getFactory().createSession(nowhere);
			fail();
		} catch (SessionConnectionException e) {
			Throwable cause = e;
			// Walks the whole cause chain, because the ConnectException may sit at any depth below
			// the SessionConnectionException.
			while (cause != null && !(cause instanceof ConnectException)) {
				cause = cause.getCause();
			}
			// On failure, the message shows the direct cause to help find the error.
			assertTrue(String.valueOf(e.getCause()), cause instanceof ConnectException);
		}
	}

	@Test
	public void testDisconnectAfterServerStopped() throws Exception {
		// A separate server and cache folder are used, so stopping this server leaves the shared
		// one running for the other tests.
		AppServer stopped = AppServerFixture.start();
		IHRSession session = HRSessionFactory.getFactory()
				.createSession(AppServerFixture.configuration(stopped, folder.newFolder()));
		stopped.close();
		// Disconnecting after the server has gone still completes, and the session then reports
		// that it is not connected.
		session.disconnect();
		assertFalse(session.isConnected());
	}

	@Test
	public void testFeaturesAndFixes() throws Exception {
		IHRSession session = HRSessionFactory.getFactory().createSession(configuration);
		// Declared in fixes.xml and present in the server's list
		assertTrue(session.isFeatureInstalled(HRFeature.USER_LANGUAGE_SWITCH));
		// checkFeature returns quietly for an installed feature and throws
		// FeatureNotAvailableException for one that is not; the exception's status tells why.
		session.checkFeature(HRFeature.USER_LANGUAGE_SWITCH);
		// Declared, but not installed on the server
		assertFalse(session.isFeatureInstalled(HRFeature.ERROR_GROUPING));
		try {
			session.checkFeature(HRFeature.ERROR_GROUPING);
			fail();
		} catch (FeatureNotAvailableException e) {
			assertEquals(HRFeature.STATUS_FIX_NOT_INSTALLED, e.getStatus());
		}
		// A program fix, in the list of the program that runs process FEMP0
		assertTrue(session.isFeatureInstalled("HREMPBNM", HRFeature.EXTENDED_READ_AND_UPDATE_MESSAGES));
		assertFalse(session.isFeatureInstalled("NOPROG", HRFeature.EXTENDED_READ_AND_UPDATE_MESSAGES));
		// Role precision 5 needs the server fix MODLVEL5
		IHRUser user = session.connectUser("JDOE", "welcome1");
		assertEquals("C01", user.getRole("EMPLOYEE(JDOE)").getCustomerId());
		session.disconnect();
	}

	@Test
	public void testUserLanguageSwitch() throws Exception {
		IHRSession session = HRSessionFactory.getFactory().createSession(configuration);
		IHRUser user = session.connectUser("JDOE", "welcome1");
		// The new language applies both to the user object and to the virtual session as the
		// server sees it, which retrieveUser shows.
		user.setLanguage('F');
		assertEquals('F', user.getLanguage());
		assertEquals('F', session.retrieveUser(user.getVirtualSessionId()).getDescription().getLanguage());
		try {
			user.setLanguage('X');
			fail();
		} catch (HRRuntimeException e) {
			// A language the server does not have is refused, and the server's own message ends
			// the exception text.
			assertTrue(e.getMessage(), e.getMessage().endsWith("Error message = <La langue <X> n'est pas installée>"));
		}
		session.disconnect();
		// Lists of fixes enabled and disabled by configuration: a fix disabled keeps the client from
		// sending the switch
		PropertiesConfiguration disabled = (PropertiesConfiguration) configuration.clone();
		// The enabled list makes ERROR_GROUPING count as installed, although the session checked
		// earlier found it missing on the server. With MODUSRLG and MODLVEL5 disabled, setLanguage
		// throws UnsupportedOperationException and the language stays E.
		disabled.setProperty("debug.enabled_fixes", "MODEVENT,MODERRV2");
		disabled.setProperty("debug.disabled_fixes", "MODLVEL5,MODUSRLG");
		session = HRSessionFactory.getFactory().createSession(disabled);
		assertTrue(session.isFeatureInstalled(HRFeature.ERROR_GROUPING));
		user = session.connectUser("JDOE", "welcome1");
		try {
			user.setLanguage('F');
			fail();
		} catch (UnsupportedOperationException e) {
			assertEquals('E', user.getLanguage());
		} finally {
			session.disconnect();
		}
	}
}
