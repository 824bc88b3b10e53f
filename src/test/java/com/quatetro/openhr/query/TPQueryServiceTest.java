/*
 * Runs the query services against a report server built from the example topology. The topology
 * file is loaded and its RMI and HTTP ports are moved to free ones, then one server is started for
 * the whole class. Services come from TPQueryServiceFactory by the name of the first function of a
 * given type, and that type selects the RMI or HTTP client. Each job is launched, then followed to
 * its end by TPQueryWatchdog, which returns the result, or null with the errors added to a list.
 * User, role and session are dynamic proxies that answer only their listed methods.
 */
package com.quatetro.openhr.query;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.IHRUser;
import com.quatetro.openhr.query.rmi.TPQueryRMIService;
import com.quatetro.openhr.query.tp.ITPQueryService;
import com.quatetro.openhr.query.tp.TPAdhocReportParameters;
import com.quatetro.openhr.query.tp.TPPopulationParameters;
import com.quatetro.openhr.query.tp.TPPreviewParameters;
import com.quatetro.openhr.query.tp.TPPreviewPopulationParameters;
import com.quatetro.openhr.query.tp.TPQueryServiceFactory;
import com.quatetro.openhr.query.tp.TPQueryWatchdog;
import com.quatetro.openhr.query.tp.TPReportParameters;
import com.quatetro.openhr.query.web.TPQueryWebService;
import com.quatetro.openhr.topology.IFunction;
import com.quatetro.openhr.topology.ISystemTopology;
import com.quatetro.openhr.topology.impl.SystemTopology;
import com.quatetro.stubs.reportserver.ReportServer;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Reports, ad hoc queries, previews and SQL through the stand-in report server, over RMI
 * and over HTTP. The factory reads only the topology from the session; user and role give only
 * their identifiers.
 */
public class TPQueryServiceTest {

	/**
	 * Set once in startServer and shared by every test; the server must be running before any
	 * service call.
	 */
	private static ReportServer server;
	private static ISystemTopology topology;
	private static IHRSession session;
	/**
	 * Answers five methods; getDescription returns a nested proxy whose getPgp gives "PGP1". Any
	 * other call throws.
	 */
	private static final IHRUser user = fake(IHRUser.class, "getUserId", "JDOE", "getLanguage", 'F',
			"getVirtualSessionId", "VS01", "getLabel", "John Doe",
			"getDescription", fake(IHRUser.Description.class, "getPgp", "PGP1"));
	/**
	 * isSuperUser answers a boxed false, which the proxy unboxes for the boolean method.
	 */
	private static final IHRRole role = fake(IHRRole.class, "getTemplate", "MANAGER", "getParameter", "P1",
			"getCustomerId", "C1", "isSuperUser", false, "getTemplateLabel", "Manager", "getCanonicalForm", "MANAGER(P1)");

	/** Starts the server of the example topology, moved to free ports. */
	@BeforeClass
	public static void startServer() throws Exception {
		// The relative path means the tests must run from the project root, where example/ lives.
		Document description = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("example/topology.xml"));
		((Element) description.getElementsByTagName("FCTQRY").item(0)).setAttribute("RMIPort", freePort());
		for (String function : new String[] {"FCTQTP", "FCTHRASPACE"}) {
			Element http = (Element) ((Element) description.getElementsByTagName(function).item(0))
					.getElementsByTagName("HRCONNECTIONHTTP").item(0);
			http.setAttribute("ConnectionURL", http.getAttribute("ConnectionURL").replaceFirst(":\\d+", ":" + freePort()));
		}
		// Built from the edited document, so the server and the clients read the same moved ports.
		topology = new SystemTopology(description, false);
		session = fake(IHRSession.class, "getSystemTopology", topology);
		server = new ReportServer(topology);
		server.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@Test
	public void jobThroughRmi() throws Exception {
		// The QUERY_SERVER function is served through the RMI client.
		ITPQueryService service = getService(IFunction.Type.QUERY_SERVER);
		assertTrue(service instanceof TPQueryRMIService);
		runJob(service);
	}

	@Test
	public void jobThroughHttp() throws Exception {
		ITPQueryService service = getService(IFunction.Type.ONLINE_QUERY_SERVER);
		assertTrue(service instanceof TPQueryWebService);
		runJob(service);
	}

	@Test
	public void jobThroughHRaSpace() throws Exception {
		// The HRA space service is only run; its client class is not checked.
		runJob(getService(IFunction.Type.HRA_SPACE));
	}

	@Test
	public void rejectedReportShowsItsErrors() throws Exception {
		ITPQueryService service = getService(IFunction.Type.ONLINE_QUERY_SERVER);
		List<QueryError> errors = new ArrayList<QueryError>();
		// prompts(false) gives ETABLI no value, so the report is refused.
		String jobId = service.launchReport(new TPReportParameters(user, role, "1234", prompts(false), "1"));
		// The watchdog is called directly instead of through watch, because watch would read the
		// null result.
		assertNull(new TPQueryWatchdog().watch(service, jobId, null, errors));
		assertEquals(1, errors.size());
		assertEquals(QueryError.TYPE_MISSING_PROMPT, errors.get(0).getType());
		assertEquals(QueryError.LEVEL_ERROR, errors.get(0).getLevel());
		assertArrayEquals(new String[] {"ETABLI"}, errors.get(0).getArgs());
	}

	/** A parameter whose value was never set goes to the server as a prompt without value. */
	@Test
	public void promptWithoutValueKeepsTheOthers() throws Exception {
		// ETABLI is given a null value object here rather than an empty one, which still reaches
		// the server as a prompt without value.
		HRQParameterValue societ = new HRQParameterValue(HRQParameter.FORMAT_STRING);
		societ.addStringValue("01");
		Document prompts = HRQParameter.getParametersDocument(Arrays.asList(
				new HRQParameter("SOCIET", HRQParameter.FORMAT_STRING, true, false, societ, null),
				new HRQParameter("ETABLI", HRQParameter.FORMAT_STRING, true, true, null, null)));
		List<QueryError> errors = new ArrayList<QueryError>();
		// generateSQL returns null on the missing prompt and adds the error to the list it was
		// given.
		assertNull(getService(IFunction.Type.QUERY_SERVER).generateSQL(new TPPopulationParameters(user, role, "55", prompts, "ZY"), errors));
		assertArrayEquals(new String[] {"ETABLI"}, errors.get(0).getArgs());
	}

	/** Launches a report, an ad hoc query and a preview, and generates SQL, with one service. */
	private void runJob(ITPQueryService service) throws Exception {
		List<QueryError> errors = new ArrayList<QueryError>();
		final List<Integer> steps = new ArrayList<Integer>();
		// Records the order of new steps; progress inside a step is ignored.
		ITPQueryJobProgress progress = new ITPQueryJobProgress() {
			public void onNewStep(int step) {
				steps.add(step);
			}

			public void onStepProgress(int step) {
			}
		};
		String report = watch(service, service.launchReport(new TPReportParameters(user, role, "1234", prompts(true), "1")), progress, errors);
		// A report job passes three steps, in this order.
		assertEquals(Arrays.asList(TPReportJobStep.EXTRACT_POPULATION, TPReportJobStep.EXTRACT_FIELDS, TPReportJobStep.EDITION_FORMATTING), steps);
		assertTrue(report, report.contains("nudoss=\"1234\"") && report.contains("<HRVALUE>P2</HRVALUE>"));

		TPAdhocReportParameters adhoc = new TPAdhocReportParameters(user, role, xml("<ADHOC><FIELD NAME=\"MATCLE\"/></ADHOC>"));
		adhoc.setQueryName("Staff");
		// A null progress listener is accepted; the query name set on the parameters comes back in
		// the result.
		String adhocReport = watch(service, service.launchAdhocReport(adhoc), null, errors);
		assertTrue(adhocReport, adhocReport.contains("query-name=\"Staff\"") && adhocReport.contains("<FIELD NAME=\"MATCLE\"/>"));

		String preview = watch(service, service.launchPreview(new TPPreviewParameters("LAY", "L01", xml("<DATA ID=\"7\"/>"),
				TPPreviewParameters.LAYOUT_HTML, "JDOE", "MANAGER", "P1", "PGP1", "packed")), null, errors);
		// LAYOUT_HTML shows in the result as layout-type="2".
		assertTrue(preview, preview.contains("layout-type=\"2\"") && preview.contains("<DATA ID=\"7\"/>"));

		// The two ETABLI values become an IN list after the SOCIET condition.
		String sql = "SELECT A.NUDOSS FROM ZY00 A WHERE A.SOCIET = '01' AND A.ETABLI IN ('P1', 'P2')";
		assertEquals(sql, service.generateSQL(new TPPopulationParameters(user, role, "55", prompts(true), "ZY"), errors));
		// The preview path, given the same prompts, yields the same SQL as the population path.
		assertEquals(sql, service.generatePreviewSQL(new TPPreviewPopulationParameters('F', xml("<QUERY/>"), prompts(true), "ZY"), errors));
		// One error list is shared by every call above, so an empty list, printed as "[]", means
		// none of them reported an error.
		assertEquals("[]", errors.toString());
	}

	private static String watch(ITPQueryService service, String jobId, ITPQueryJobProgress progress, List<QueryError> errors) throws Exception {
		// A result is expected to be XML, and its bytes are decoded as UTF-8.
		TPReportResult result = new TPQueryWatchdog().watch(service, jobId, progress, errors);
		assertEquals("text/xml", result.getContentType());
		return new String(result.getBytes(), "UTF-8");
	}

	private static ITPQueryService getService(IFunction.Type type) {
		// Takes the first function of the type in the environment and asks for the service by that
		// function's name.
		return TPQueryServiceFactory.getInstance().getTPQueryService(session,
				topology.getEnvironment().getFunctions(type).get(0).getName());
	}

	/** Prompt values as the program builds them: SOCIET = 01, ETABLI = P1, P2 (or no value). */
	private static Document prompts(boolean etabliValues) throws Exception {
		HRQParameterValue societ = new HRQParameterValue(HRQParameter.FORMAT_STRING);
		societ.addStringValue("01");
		HRQParameterValue etabli = new HRQParameterValue(HRQParameter.FORMAT_STRING);
		if (etabliValues) {
			etabli.addStringValue("P1");
			etabli.addStringValue("P2");
		}
		return HRQParameter.getParametersDocument(Arrays.asList(
				new HRQParameter("SOCIET", HRQParameter.FORMAT_STRING, true, false, societ, null),
				new HRQParameter("ETABLI", HRQParameter.FORMAT_STRING, true, true, etabli, null)));
	}

	private static Document xml(String text) throws Exception {
		// An InputSource over a StringReader lets the text be parsed as characters, with no
		// encoding to detect.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)));
	}

	private static String freePort() throws Exception {
		// Port 0 makes the system pick a free port. The socket is closed so the server can bind
		// it, and getLocalPort still returns the bound port after close.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return Integer.toString(socket.getLocalPort());
	}

	/** An object of the given interface answering the named methods with the given values. */
	@SuppressWarnings("unchecked")
	private static <T> T fake(Class<T> type, final Object... answers) {
		// Answers come in name and value pairs, and the first pair whose name matches wins; for
		// example getLabel returns "John Doe". Arguments are ignored, so overloads share one
		// answer, and unlisted methods, toString and equals among them, throw.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			for (int i = 0; i < answers.length; i += 2) {
				if (answers[i].equals(method.getName())) {
					return answers[i + 1];
				}
			}
			throw new UnsupportedOperationException(method.getName());
		});
	}
}
