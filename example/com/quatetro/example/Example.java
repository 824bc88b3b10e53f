/*
 * Example program (example/): a session of the client library against the stand-in application
 * server. With the logging of ophrc_log.properties, it opens a session from openhr.properties,
 * connects a user and reads his roles, opens a conversation and sends a message through it, sends
 * a dispatcher ping, calls the ping service, keeps the session up (refresh, virtual sessions, user
 * description), shows the errors of a wrong password, of a refused service call and of a server
 * nobody listens for, and closes.
 * Start the stand-in first (com.quatetro.stubs.appserver.AppServer), then:
 * java -cp "target/classes:$(cat target/classpath.txt)" com.quatetro.example.Example [settings directory] [login] [password]
 */
package com.quatetro.example;

import com.quatetro.logging.LogFactory;
import com.quatetro.openhr.beans.HRDataSourceParameters.DataSection;
import com.quatetro.openhr.dossier.HRDossier;
import com.quatetro.openhr.dossier.HRDossierCollection;
import com.quatetro.openhr.dossier.HRDossierCollectionParameters;
import com.quatetro.openhr.dossier.HRDossierFactory;
import com.quatetro.openhr.dossier.HRKey;
import com.quatetro.openhr.dossier.HROccur;
import com.quatetro.openhr.dossier.HROccurListIterator;
import com.quatetro.openhr.dossier.IHRKey;
import com.quatetro.openhr.dossier.ICommitResult;
import com.quatetro.openhr.HRSessionFactory;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.IHRSessionUser;
import com.quatetro.openhr.IHRUser;
import com.quatetro.openhr.exception.AuthenticationException;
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
import com.quatetro.openhr.userpers.UserPersistentElement;

import java.io.File;
import java.net.ServerSocket;
import java.util.Collections;

import org.apache.commons.configuration.PropertiesConfiguration;

public class Example {

	/**
	 * @param args the directory of openhr.properties (default example), the login (default JDOE)
	 * and the password (default welcome1)
	 */
	public static void main(String[] args) throws Exception {
		// Arguments are positional and each missing one takes its default, so a password can't be
		// given without a login.
		File directory = new File(args.length > 0 ? args[0] : "example");
		String login = args.length > 1 ? args[1] : "JDOE";
		String password = args.length > 2 ? args[2] : "welcome1";
		// Logging is configured before the first session is created.
		LogFactory.getLogConfig().configure(new File(directory, "ophrc_log.properties").getPath());
		PropertiesConfiguration configuration = new PropertiesConfiguration(new File(directory, "openhr.properties"));

		// Open a session
		IHRSession session = HRSessionFactory.getFactory().createSession(configuration);
		System.out.println("Session opened: application <" + session.getApplicationId() + ">, instance <"
				+ session.getInstanceId() + ">, platform " + session.getPlatformName() + ", server release "
				+ session.getServerRelease() + ", protocol " + session.getDispatcherProtocolVersion());

		// Connect a user; a wrong password gives the server's error
		IHRUser user = session.connectUser(login, password);
		// Kept to check the virtual session later and to resume it from another session.
		String virtualSessionId = user.getVirtualSessionId();
		System.out.println("User connected: " + user.getUserId() + " (" + user.getLabel() + "), virtual session "
				+ virtualSessionId);
		try {
			// Appending a character makes the password wrong. The AuthenticationException may
			// carry several errors, and each one is printed.
			session.connectUser(login, password + "?");
		} catch (AuthenticationException e) {
			for (Authentication.Error error : e.getErrors()) {
				System.out.println("Wrong password refused: " + error.getCode() + " " + error.getMessage());
			}
		}

		// Roles, and their attributes (loaded from the server on first use)
		for (IHRRole role : user.getAllRoles()) {
			System.out.println("Role " + role.getCanonicalForm() + " (" + role.getDelegation().getName() + ", owner "
					+ role.getOwner() + "): " + role.getLabel() + ", localization " + role.getLocalization());
		}

		// A conversation, and a message sent through it with a role; the session user
		IHRConversation conversation = user.createConversation();
		// getRoles() must hold at least one role; the first one is used for both messages below.
		IHRRole role = user.getRoles().get(0);
		// Keyed by the connected user's id, so each user stores an element of his own.
		UserPersistentElement element = new UserPersistentElement(new UserPersistentElement.ID("EXAMPLE", "last-run", user.getUserId()));
		element.setAttribute("program", Example.class.getName());
		element.setContent("Run at " + new java.util.Date());
		HRMsgSetUserPersistentData store = new HRMsgSetUserPersistentData();
		store.setElements(Collections.singletonList(element));
		HRResultSetUserPersistentData stored = (HRResultSetUserPersistentData) conversation.send(store, role);
		HRMsgGetUserPersistentData read = new HRMsgGetUserPersistentData();
		read.setIds(Collections.singletonList(element.getId()));
		// Reads back the id just stored, through the same conversation and role.
		HRResultGetUserPersistentData found = (HRResultGetUserPersistentData) conversation.send(read, role);
		// get(0) requires the read to have found the element stored above.
		System.out.println("Conversation " + conversation.getConversationNumber() + ": stored <" + element.getName()
				+ "> (return code " + stored.getReturnCode(element.getId()) + "), read back <"
				+ found.getElements().get(0).getContent() + ">");
		IHRSessionUser sessionUser = session.getSessionUser();
		// The same request sent through the session user's main conversation and role. Only the
		// count is printed, because the element was stored for the connected user.
		HRResultGetUserPersistentData none = (HRResultGetUserPersistentData) sessionUser.getMainConversation().send(read,
				sessionUser.getRole());
		System.out.println("Session user " + sessionUser.getUserId() + " reads <" + element.getName() + ">: "
				+ none.getElements().size() + " element(s), its data are its own");

		// Dispatcher ping
		HRResultPing ping = (HRResultPing) session.sendMessage(new HRMsgPing());
		System.out.println("Ping echo: <" + ping.getEcho() + ">");

		// Remote service; any text other than PING gives the service's exception
		ServiceInvoker invoker = new ServiceInvoker("PING");
		invoker.setSession(session);
		// The service name is given once to the invoker; the operation name ping is given on each
		// call.
		PingServiceResponse pong = (PingServiceResponse) invoker.perform("ping", new PingServiceRequest("PING"));
		System.out.println("Ping service: " + pong.getText());
		try {
			invoker.perform("ping", new PingServiceRequest("HELLO"));
		} catch (ServiceException e) {
			// The service's own exception is the cause, and its message is the one printed.
			System.out.println("Ping service refused HELLO: " + e.getCause().getMessage());
		}

		// Session upkeep
		session.refresh();
		System.out.println("Session refreshed: " + session.getProcesses().size() + " process(es)");
		// Still valid here, since the user is connected.
		System.out.println("Virtual session valid: " + session.isValidVirtualSessionId(virtualSessionId));
		// Another session (with a cache directory of its own) resumes the user's virtual session
		PropertiesConfiguration otherConfiguration = (PropertiesConfiguration) configuration.clone();
		// The configuration is a clone, so the first session's settings stay unchanged. A session
		// on the same cache directory would replace the first one's instance.
		otherConfiguration.setProperty("session.cache_directory", configuration.getString("session.work_directory") + "/other");
		IHRSession other = HRSessionFactory.getFactory().createSession(otherConfiguration);
		IHRUser retrieved = other.retrieveUser(virtualSessionId);
		System.out.println("Retrieved user " + retrieved.getDescription().getUserId() + " (" + retrieved.getDescription().getLabel()
				+ "), connected at " + retrieved.getDescription().getConnectionTimestamp() + ", " + retrieved.getRoles().size()
				+ " role(s)");
		// Disconnected before the first session closes.
		other.disconnect();

		// Close
		conversation.close();
		// Closed in reverse order of opening: conversation, user, session.
		user.disconnect();
		// Checked after the disconnect to show whether the virtual session outlives the user.
		System.out.println("User disconnected; virtual session valid: " + session.isValidVirtualSessionId(virtualSessionId));
		session.disconnect();
		System.out.println("Session closed");

		// Read a dossier, change an occurrence, commit, read it again
		dossiers(configuration, login, password);

		// A session to a port where nothing listens gives the connection error
		int freePort;
		// Port 0 lets the system choose a free port. The socket closes with the try block, leaving
		// nothing listening on that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			freePort = socket.getLocalPort();
		}
		for (String sender : new String[] { "normal", "sensitive", "privilegied" }) {
			// Changed only after the dossier run, which still used the real ports. All three
			// senders now point at the closed port.
			configuration.setProperty(sender + "_message_sender.port", String.valueOf(freePort));
		}
		try {
			HRSessionFactory.getFactory().createSession(configuration);
		} catch (SessionConnectionException e) {
			// The cause is printed alongside the message.
			System.out.println("No server on port " + freePort + ": " + e.getMessage() + " (" + e.getCause() + ")");
		}
	}

	/**
	 * A dossier read and changed in a session of its own whose processes are the employees'
	 * (FEMP0) and the dictionary's (*SDIC), with its own cache directory: the user's employee E0001 (through the
	 * first HRMANAGER role) is read by its key, the city of its first address changed and
	 * committed, and the dossier read again.
	 */
	private static void dossiers(PropertiesConfiguration configuration, String login, String password) throws Exception {
		// Cloned so the process list and cache directory set here don't reach the caller's
		// configuration.
		PropertiesConfiguration dossierConfiguration = (PropertiesConfiguration) configuration.clone();
		dossierConfiguration.setProperty("session.process_list", "FEMP0, *SDIC");
		// A cache directory of its own, apart from the main session's.
		dossierConfiguration.setProperty("session.cache_directory", configuration.getString("session.work_directory") + "/dossiers");
		IHRSession session = HRSessionFactory.getFactory().createSession(dossierConfiguration);
		IHRUser user = session.connectUser(login, password);
		IHRRole manager = null;
		for (IHRRole role : user.getAllRoles()) {
			// Keeps the first role whose template is HRMANAGER; later ones don't replace it.
			// manager stays null if no role has that template.
			manager = manager == null && "HRMANAGER".equals(role.getTemplate()) ? role : manager;
		}
		IHRConversation conversation = user.createConversation();
		HRDossierCollectionParameters parameters = new HRDossierCollectionParameters();
		parameters.setDataStructureName("ZY");
		parameters.setProcessName("FEMP0");
		parameters.setType(HRDossierCollectionParameters.TYPE_NORMAL);
		// Only sections 10 and 30 are loaded: 10 for the name, 30 for the addresses.
		parameters.addDataSection(new DataSection("10"));
		parameters.addDataSection(new DataSection("30"));
		// A single key, given as a one-value array holding the employee number.
		IHRKey[] keys = { new HRKey(new Object[] { "E0001" }) };
		HRDossierCollection collection = new HRDossierCollection(parameters, conversation, manager,
				new HRDossierFactory(HRDossierFactory.TYPE_DOSSIER));
		// One key gives at most one dossier, and the first one is taken.
		HRDossier dossier = collection.loadDossiers(keys).nextDossier();
		// A fresh iterator, so nextOccur gives the first address.
		HROccur address = dossier.getDataSectionByName("30").getOccurs().nextOccur();
		System.out.println("Dossier " + dossier.getNudoss() + " (" + dossier.getDataSectionByName("10").getOccur().getValue("NOMCOM")
				+ ", role " + manager.getCanonicalForm() + "): first address " + address.getValue("ADRESS") + ", "
				+ address.getValue("VILLE"));
		address.setValue("VILLE", "Paris 2e");
		// Commits every changed dossier of the collection. Errors reported in the result are
		// printed as a refusal.
		ICommitResult result = collection.commitAllDossiers();
		System.out.println("Commit of the new city: " + (result.hasError() ? "refused" : "done"));
		// A new collection, so the addresses are read from the server and not from the changed
		// copy in memory.
		HRDossierCollection again = new HRDossierCollection(parameters, conversation, manager,
				new HRDossierFactory(HRDossierFactory.TYPE_DOSSIER));
		HROccurListIterator addresses = again.loadDossiers(keys).nextDossier().getDataSectionByName("30").getOccurs();
		while (addresses.hasNext()) {
			HROccur occur = addresses.nextOccur();
			System.out.println("Read again: address " + occur.getValue("ADRESS") + ", " + occur.getValue("VILLE"));
		}
		// Closes only this session; the main one is already closed.
		session.disconnect();
	}
}
