package com.quatetro.openhr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetro.openhr.exception.FeatureNotAvailableException;
import com.quatetro.openhr.exception.HRRuntimeException;
import com.quatetro.stubs.appserver.AppServer;
import com.quatetro.stubs.appserver.AppServerFixture;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 15 (features and fixes: fixes.xml and the server's fix lists) and the user language switch
 * that the fix list allows, against the stand-in application server.
 */
public class HRFeatureJobsTest {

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

	@Test
	public void testFeaturesAndFixes() throws Exception {
		IHRSession session = HRSessionFactory.getFactory().createSession(configuration);
		// Declared in fixes.xml and present in the server's list
		assertTrue(session.isFeatureInstalled(HRFeature.USER_LANGUAGE_SWITCH));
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
		user.setLanguage('F');
		assertEquals('F', user.getLanguage());
		assertEquals('F', session.retrieveUser(user.getVirtualSessionId()).getDescription().getLanguage());
		try {
			user.setLanguage('X');
			fail();
		} catch (HRRuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("Error message = <La langue <X> n'est pas installée>"));
		}
		session.disconnect();
		// Lists of fixes enabled and disabled by configuration: a fix disabled keeps the client from
		// sending the switch
		PropertiesConfiguration disabled = (PropertiesConfiguration) configuration.clone();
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
