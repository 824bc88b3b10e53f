/*
 * Starts the application server once for the class through AppServerFixture, with session settings
 * pointed at its ports and a work folder, and limits the process list to FRUL0 and *SDIC. Two
 * tests run HRRuleSystemRepository in a child JVM with the same class path, pass a settings folder
 * holding openhr.properties and a log configuration, and read the exit code, the error stream and
 * the log file. The third loads the rule system in-process through HRDSRuleSystemRepository on a
 * connected session and reads the codes back from the data node.
 */
package com.quatetro.openhr.rulesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatetro.datasource.TDataNode;
import com.quatetro.openhr.HRSessionFactory;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.beans.HRDataSource;
import com.quatetro.openhr.beans.HRDataSourceParameters;
import com.quatetro.stubs.appserver.AppServer;
import com.quatetro.stubs.appserver.AppServerFixture;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The HRRuleSystemRepository program (run as a program, in its own JVM) and
 * HRDSRuleSystemRepository, against the stand-in server; rule system FR1 uses model FRA for the
 * dossier categories (directory CAT, domain 1), whose codes are INT and SAL.
 */
public class HRRuleSystemRepositoryTest {

	/**
	 * A class rule, so the folder holding the shared work directory lives as long as the server
	 * and configuration do.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static AppServer server;

	private static PropertiesConfiguration configuration;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppServerFixture.start();
		configuration = AppServerFixture.configuration(server, folder.newFolder("work"));
		// Set before any session is created; the child runs see it through the saved file and the
		// in-process test through the same configuration object.
		configuration.setProperty("session.process_list", "FRUL0,*SDIC");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	/** Runs the program; returns its exit code followed by what it wrote on its error stream. */
	private static String run(String... options) throws Exception {
		// The java binary of the running JVM and the same class path let the child find the
		// program and the test resources.
		List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), HRRuleSystemRepository.class.getName()));
		command.addAll(Arrays.asList(options));
		// Standard output is discarded, so the child cannot block on a full output pipe.
		Process process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// The error stream is read to its end before waitFor, so the child never stalls on a full
		// error pipe while being waited on.
		String errors = IOUtils.toString(process.getErrorStream(), StandardCharsets.UTF_8);
		// For example "0 " followed by nothing on a clean run; callers check the leading exit
		// code.
		return process.waitFor() + " " + errors;
	}

	@Test
	public void testProgramLogsSelectedDossiers() throws Exception {
		File settings = folder.newFolder("settings");
		// The child reads openhr.properties from the folder given with -i.
		configuration.save(new File(settings, "openhr.properties"));
		File log = new File(settings, "run.log");
		FileUtils.writeStringToFile(new File(settings, "ophrc_log.properties"), "level = warn\nlevel.application = debug\noutput = "
				+ log.getPath().replace('\\', '/') + "\n", StandardCharsets.UTF_8);
		String result = run("-xexample/rulesystems.xml", "-i" + settings.getPath(), "-uJDOE", "-pwelcome1", "-oHRMANAGER(FRA)", "-rFR1", "-dCAT");
		assertTrue(result, result.startsWith("0 "));
		String logged = FileUtils.readFileToString(log, StandardCharsets.UTF_8);
		// Without a select order, both dossier codes are logged, INT before SAL, and DEU does not
		// appear.
		assertTrue(logged, logged.indexOf("INT") > 0 && logged.indexOf("INT") < logged.indexOf("SAL"));
		assertFalse(logged, logged.contains("DEU"));

		// With a select order, the dossiers it selects
		FileUtils.deleteQuietly(log);
		result = run("-xexample/rulesystems.xml", "-i" + settings.getPath(), "-uJDOE", "-pwelcome1", "-oHRMANAGER(FRA)", "-rFR1", "-dCAT",
				"-sSELECT NUDOSS FROM ZD00 WHERE CDCODE='DEU'");
		assertTrue(result, result.startsWith("0 "));
		logged = FileUtils.readFileToString(log, StandardCharsets.UTF_8);
		// The select order narrows the run to the DEU dossier, so SAL no longer appears.
		assertTrue(logged, logged.contains("DEU") && !logged.contains("SAL"));
	}

	@Test
	public void testMissingOptionGivesUsage() throws Exception {
		// The -u option is left out, so the child exits with 1 and prints usage on its error
		// stream.
		String result = run("-xexample/rulesystems.xml", "-iexample", "-pwelcome1", "-oHRMANAGER(FRA)");
		assertTrue(result, result.startsWith("1 usage:"));
		assertTrue(result, result.contains("Command line error. Missing user name"));
	}

	@Test
	public void testDataSourceRepository() throws Exception {
		// Uses the same configuration in-process; the session is disconnected in finally even if
		// an assertion fails.
		IHRSession session = HRSessionFactory.getFactory().createSession(configuration);
		try {
			IHRConversation conversation = session.connectUser("JDOE", "welcome1").getMainConversation();
			IHRRole role = conversation.getUser().getRole("HRMANAGER(FRA)");
			HRDSRuleSystemRepository repository = HRDSRuleSystemRepository.getInstance();
			// initRepository must run for FR1 before load can return its data.
			repository.initRepository(new String[] { "FR1" }, conversation, role);
			HRDataSourceParameters parameters = new HRDataSourceParameters();
			parameters.setDataStructureName("ZD");
			parameters.setProcessName("FRUL0");
			parameters.addDataSection(new HRDataSourceParameters.DataSection("00"));
			HRDataSource source = repository.load("FR1", "CAT", repository.getHRDataSource(conversation, role, parameters));
			TDataNode node = source.getDataNodeByName("00");
			List<String> codes = new ArrayList<String>();
			// first and next report whether a row is current, so the loop ends after the last row,
			// and an empty node adds no codes.
			for (boolean more = node.first(); more; more = node.next()) {
				codes.add(node.getValueAsStringByName("CDREGL") + " " + node.getValueAsStringByName("CDCODE"));
			}
			// Both rows carry the model FRA, with the codes in the order INT then SAL.
			assertEquals(Arrays.asList("FRA INT", "FRA SAL"), codes);
		} finally {
			session.disconnect();
		}
	}
}
