/*
 * Starts an AppServerFixture application server, an FTP server on a free loopback port whose home
 * is target/archive, and a report server built from example/topology.xml after editing its ports.
 * It writes the edited topology to a file and names that file in a system property before the
 * session is created. The first test loads two job dossiers, submits them, and reads their results
 * and output files through a local path and over FTP. The second test runs reports and a selection
 * query built from ZO dossiers. Teardown clears the property and stops everything.
 */
package com.quatetro.openhr.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quatetro.openhr.HRSessionFactory;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.dossier.HRDossierListIterator;
import com.quatetro.openhr.dossier.helper.ZO3Q;
import com.quatetro.openhr.job.query.HRReportDossier;
import com.quatetro.openhr.job.query.HRReportDossierCollection;
import com.quatetro.openhr.job.query.HRReportDossierSelector;
import com.quatetro.openhr.job.query.HRSelectionQueryDossier;
import com.quatetro.openhr.job.query.HRSelectionQueryDossierCollection;
import com.quatetro.openhr.job.query.HRSelectionQueryDossierSelector;
import com.quatetro.openhr.query.HRQParameter;
import com.quatetro.openhr.query.HRQParameterValue;
import com.quatetro.openhr.query.HRReportFromZO;
import com.quatetro.openhr.query.HRSelectionQueryFromZO;
import com.quatetro.openhr.query.QueryError;
import com.quatetro.stubs.appserver.AppServer;
import com.quatetro.stubs.appserver.AppServerFixture;
import com.quatetro.stubs.reportserver.ReportServer;
import com.quatetro.openhr.topology.impl.SystemTopology;
import com.quatetro.util.HRSystemProperty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Job dossiers (ZO) submitted through the stand-in server, which runs them and writes
 * their output files under target/archive; the results' outputs are read through the query
 * exploitations of example/topology.xml: EXAMPLE (local path) and ARCHFTP (an Apache FtpServer
 * whose home is target/archive, started here on a free loopback port). Reports from ZO dossiers
 * (HRReportFromZO, HRSelectionQueryFromZO) through the stand-in report server.
 */
public class HRJobDossierTest {

	/**
	 * Shared by the whole class; it holds the edited topology file and the session's cache.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static AppServer server;

	private static FtpServer ftp;

	private static ReportServer reports;

	private static IHRSession session;

	/**
	 * The order matters: the FTP server starts first so that its actual port can be written into
	 * the topology, the report server is built from the edited document, and the system property
	 * points at the written file before the session is created.
	 */
	@BeforeClass
	public static void start() throws Exception {
		server = AppServerFixture.start();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port when the listener binds; the actual number is
		// read back from the listener after the server has started.
		listener.setPort(0);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		// Passive data connections are also bound to the loopback address, like the control
		// connection.
		data.setPassiveAddress("127.0.0.1");
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("openhr");
		user.setPassword("openhr");
		// The FTP user's home is the directory where the application server writes its output
		// files, so the outputs can be downloaded over FTP; mkdirs makes sure it exists before the
		// server uses it.
		File archive = new File("target/archive");
		archive.mkdirs();
		user.setHomeDirectory(archive.getAbsolutePath());
		users.save(user);
		factory.setUserManager(users);
		ftp = factory.createServer();
		ftp.start();
		// The example topology, its FTP link, query server, online query server and HRa space on free ports
		Document topology = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("example/topology.xml"));
		// Only the last HRDEQLINKFTP element of the topology gets the FTP port.
		NodeList links = topology.getElementsByTagName("HRDEQLINKFTP");
		((Element) links.item(links.getLength() - 1)).setAttribute("ConnectionPort",
				String.valueOf(factory.getListener("default").getPort()));
		((Element) topology.getElementsByTagName("FCTQRY").item(0)).setAttribute("RMIPort", freePort());
		// For each of the two functions, the first colon followed by digits in its HTTP connection
		// URL, which is the port, is replaced with a free port.
		for (String function : new String[] {"FCTQTP", "FCTHRASPACE"}) {
			Element http = (Element) ((Element) topology.getElementsByTagName(function).item(0)).getElementsByTagName("HRCONNECTIONHTTP").item(0);
			http.setAttribute("ConnectionURL", http.getAttribute("ConnectionURL").replaceFirst(":\\d+", ":" + freePort()));
		}
		reports = new ReportServer(new SystemTopology(topology, false));
		reports.start();
		File topologyFile = folder.newFile("topology.xml");
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(topology), new StreamResult(topologyFile));
		// Points the system topology at the edited file; stop clears this property again.
		System.setProperty(HRSystemProperty.OPENHR_SYSTEM_TOPOLOGY_DESCRIPTION_FILE.getSystemProperty(), topologyFile.getPath());
		session = HRSessionFactory.getFactory().createSession(AppServerFixture.configuration(server, folder.getRoot()));
	}

	@AfterClass
	public static void stop() throws Exception {
		// Teardown runs in reverse order of setup: the property, then the session, then the FTP,
		// report and application servers.
		System.clearProperty(HRSystemProperty.OPENHR_SYSTEM_TOPOLOGY_DESCRIPTION_FILE.getSystemProperty());
		session.disconnect();
		ftp.stop();
		reports.stop();
		server.close();
	}

	/**
	 * Opens a server socket on port 0 to have a free port chosen, keeps its number and closes the
	 * socket when the try block ends.
	 */
	private static String freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return String.valueOf(socket.getLocalPort());
		}
	}

	/**
	 * Downloads an output into memory; the returned flag must be true, and the bytes are read as
	 * UTF-8 text.
	 */
	private static String download(ZO3Q output) throws Exception {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		assertTrue(output.downloadOutputFile(content));
		return content.toString("UTF-8");
	}

	@Test
	public void testSubmitJobsAndReadTheirOutputs() throws Exception {
		IHRConversation conversation = session.connectUser("JDOE", "welcome1").createConversation();
		IHRRole role = conversation.getUser().getRole("HRMANAGER(FRA)");
		// Selects the user's jobs in phase NPQ; the SQL must return exactly two dossiers, the
		// payroll job first.
		HRJobDossierSelector selector = new HRJobDossierSelector(session.getDatabase());
		selector.setUserId("JDOE");
		selector.setPhase("NPQ");
		HRDossierListIterator jobs = new HRJobDossierCollection(conversation, role).loadDossiers(selector.getSQL());
		HRJobDossier payroll = (HRJobDossier) jobs.nextDossier();
		HRJobDossier headcount = (HRJobDossier) jobs.nextDossier();
		assertFalse(jobs.hasNext());
		assertEquals("PAYROLL-LIST", payroll.getId().getRequestId());
		assertEquals(2, payroll.getQueryParameterCount());
		assertFalse(payroll.isLocked());
		payroll.submit();
		// The job runs with the parameters and outputs of the commit that submits it
		headcount.getQueryParameter(0).setValue("Lyon;Nantes;Lille;");
		headcount.getOutput(0).setActivated(false);
		headcount.submit();
		assertTrue(payroll.isLocked());

		HRJobResultDossierCollection results = new HRJobResultDossierCollection(conversation, role);
		// The last submission result identifier links the job to its result dossier, whose request
		// nudoss must be the job's own.
		HRJobResultDossier payrollResult = results.loadDossier(payroll.getLastSubmissionResultIdentifier());
		assertEquals(payroll.getNudoss(), payrollResult.getRequestDossierNudoss());
		// Outputs 01 and 02 are activated, 03 is not
		assertEquals(2, payrollResult.getOutputCount());
		assertEquals("text/html", payrollResult.getOutput(1).getOutputContentType(0));
		// The payroll list is exploited through the local path, the headcount over FTP
		assertTrue(download(payrollResult.getOutput(0)).contains("MIN_SALARY;40000;\n"));
		HRJobResultDossier headcountResult = results.loadDossier(headcount.getLastSubmissionResultIdentifier());
		assertEquals(1, headcountResult.getOutputCount());
		// The headcount output goes through the ARCHFTP exploitation, so download reads it over
		// the FTP server started above.
		assertEquals("ARCHFTP", headcountResult.getOutput(0).getExploitationDiagram());
		String sylk = download(headcountResult.getOutput(0));
		// The output ends with the cities parameter exactly as it was set before submit.
		assertTrue(sylk, sylk.startsWith("REPORT;HEADCNT\nOUTPUT;02;Effectifs (SYLK)\n") && sylk.endsWith("CITIES;Lyon;Nantes;Lille;\n"));

		// Unlocked and submitted again, a job gives a new result
		payroll.unlock();
		assertFalse(payroll.isLocked());
		payroll.submit();
		HRJobResultDossier rerun = results.loadDossier(payroll.getLastSubmissionResultIdentifier());
		// A second submit after unlock creates a result dossier with a different nudoss.
		assertTrue(rerun.getNudoss() != payrollResult.getNudoss());
	}

	/** Reports from ZO dossiers: a report run over RMI, one the server rejects over HTTP, SQL of a selection query. */
	@Test
	public void testReportAndSelectionQueryFromZO() throws Exception {
		// The user is connected again on the shared session; each test has its own conversation.
		IHRConversation conversation = session.connectUser("JDOE", "welcome1").createConversation();
		IHRRole role = conversation.getUser().getRole("HRMANAGER(FRA)");
		HRReportDossierSelector selector = new HRReportDossierSelector(session.getDatabase());
		selector.setRequestId("PAYROLL-LIST");
		HRReportFromZO report = new HRReportFromZO(
				(HRReportDossier) new HRReportDossierCollection(conversation, role).loadDossiers(selector.getSQL()).nextDossier());
		// The report dossier loaded by its request ID declares three outputs.
		assertEquals(3, report.getOutputsCount());
		List<QueryError> errors = new ArrayList<QueryError>();
		// The second output runs through the QUERY function, and its result must hold the data of
		// dossier 31.
		String result = new String(report.submitTP(report.getOutput(1), "QUERY", null, errors).getBytes(), "UTF-8");
		assertTrue(result, result.contains("nudoss=\"31\"") && result.contains("<HRVALUE>FR1</HRVALUE>"));
		// Replaces the RULE_SYSTEM parameter with a new string value that is never filled in. The
		// online query then returns null, and the error collected is a missing prompt.
		report.getParameterFromName("RULE_SYSTEM").setValue(new HRQParameterValue(HRQParameter.FORMAT_STRING));
		assertNull(report.submitTP(report.getOutput(0), "ONLINEQUERY", null, errors));
		assertEquals(QueryError.TYPE_MISSING_PROMPT, errors.get(0).getType());

		HRSelectionQueryFromZO query = new HRSelectionQueryFromZO((HRSelectionQueryDossier) new HRSelectionQueryDossierCollection(
				conversation, role).loadDossiers(new HRSelectionQueryDossierSelector(session.getDatabase()).getSQL()).nextDossier());
		// The selection query becomes SQL over ZY00, selecting the dossier numbers whose
		// MIN_SALARY equals the value stored in the query dossier.
		assertEquals("SELECT A.NUDOSS FROM ZY00 A WHERE A.MIN_SALARY = '50000.0'", query.generateSQL("ZY", null, errors));
	}
}
