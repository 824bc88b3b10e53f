/*
 * Checks free SQL extractions, published entities, and the label and rule providers against the
 * server that AppServerFixture starts. connect opens one session and one user with the
 * HRMANAGER(FRA) role for the whole class. The extraction template and the rule entries run
 * through the user's main conversation and that role. Technical extractions, entities and the
 * other providers take the session itself. The expected values are the fixture's data, such as the
 * two FR1 employees E0001 and E0003.
 */
package com.quatetro.openhr.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetro.openhr.HRSessionFactory;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRRoleTemplate;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.IHRUser;
import com.quatetro.openhr.entity.CachedEntityManager;
import com.quatetro.openhr.entity.Entity;
import com.quatetro.openhr.entity.EntityManager;
import com.quatetro.openhr.entity.MapEntityCache;
import com.quatetro.openhr.exception.HRResultSYSTEMERRORException;
import com.quatetro.openhr.helper.DataStructureLabelProvider;
import com.quatetro.openhr.helper.DomainResolver;
import com.quatetro.openhr.helper.DossierTypeLabelProvider;
import com.quatetro.openhr.helper.LocalizationProvider;
import com.quatetro.openhr.helper.RoleTemplateProvider;
import com.quatetro.openhr.helper.RuleEntryProvider;
import com.quatetro.openhr.helper.VocabularyProvider;
import com.quatetro.stubs.appserver.AppServer;
import com.quatetro.stubs.appserver.AppServerFixture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Free extractions (HRExtractionSource, HRTechnicalExtractionSource, HRExtractionTemplate),
 * the published entities and the providers that run on them, against the stand-in server.
 */
public class HRExtractionTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static AppServer server;

	private static IHRSession session;

	private static IHRUser user;

	private static IHRRole role;

	@BeforeClass
	public static void connect() throws Exception {
		server = AppServerFixture.start();
		session = HRSessionFactory.getFactory().createSession(AppServerFixture.configuration(server, folder.getRoot()));
		user = session.connectUser("JDOE", "welcome1");
		role = user.getRole("HRMANAGER(FRA)");
	}

	@AfterClass
	public static void disconnect() throws Exception {
		session.disconnect();
		server.close();
	}

	@Test
	public void testExtractions() throws Exception {
		HRExtractionTemplate<String> template = new HRExtractionTemplate<String>(user.getMainConversation(), role);
		// Each row goes through the mapper, which joins MATCLE and NOMUSE with a space, and the
		// list keeps the ORDER BY A.MATCLE order. The cast gives the lambda its target type.
		List<String> rows = template.query("SELECT A.MATCLE, B.NOMUSE FROM ZY00 A, ZY10 B WHERE A.NUDOSS = B.NUDOSS "
				+ "AND A.SOCDOS = <QB>FR1<QE> ORDER BY A.MATCLE", (IRecordMapper<String>) (node, index) -> node.getValueAsStringByName("MATCLE")
						+ " " + node.getValueAsStringByName("NOMUSE"));
		assertEquals(Arrays.asList("E0001 Doe", "E0003 Durand"), rows);

		// A technical extraction cut to one row tells that more rows are left
		HRTechnicalExtractionSource source = new HRTechnicalExtractionSource(session);
		// With the cap at one row the node holds a single record, while isMoreRowsAvailable
		// reports that EM10 has more.
		source.setMaxRowCount(1);
		source.setSQLExtraction("SELECT CDENTI, TIMEXP FROM EM10 ORDER BY CDENTI");
		source.setActive(true);
		assertEquals(1, source.getDataNode().getRecordCount());
		assertTrue(source.isMoreRowsAvailable());
		// first() puts the node on its one record before a value is read.
		source.getDataNode().first();
		assertEquals("HOME", source.getDataNode().getValueAsStringByName("CDENTI"));
		source.setActive(false);

		try {
			// NOSUCH is no column of ZY00, so the server answers with a system error whose message
			// contains SQL_ERROR.
			template.query("SELECT NOSUCH FROM ZY00", (IRecordMapper<String>) (node, index) -> "");
			fail("a statement the database refuses gives the server's error");
		} catch (HRResultSYSTEMERRORException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("SQL_ERROR"));
		}
	}

	@Test
	public void testEntities() throws Exception {
		EntityManager manager = new EntityManager(session);
		// An entity is looked up by its type and name; asString turns its content into text in the
		// given encoding.
		Entity map = manager.getEntity(new Entity.ID(Entity.Type.MAP, "HOME"));
		assertEquals("JDOE", map.getPublisherId());
		assertEquals("<map name=\"HOME\"><entry data-structure=\"ZY\"/></map>", map.asString("UTF-8"));
		// The only entity of nature SCRIPT_QUERY is the script RETIRE.
		assertEquals(Collections.singleton(new Entity.ID(Entity.Type.SCRIPT, "RETIRE")), manager.getEntityIds(Entity.Nature.SCRIPT_QUERY));
		assertTrue(manager.getEntity(new Entity.ID(Entity.Type.GUIDED_PROCESS, "HIRE")).asString("UTF-8").startsWith("<guided-process"));

		MapEntityCache cache = new MapEntityCache(session);
		CachedEntityManager cached = new CachedEntityManager(manager, cache);
		// preload fetches every role template through the manager and stores them in the cache, so
		// the cache answers get for EMPLOYEE afterwards.
		assertEquals(2, cached.preload(Entity.Type.ROLE_TEMPLATE).size());
		assertNotNull(cache.get(new Entity.ID(Entity.Type.ROLE_TEMPLATE, "EMPLOYEE")));
	}

	@Test
	public void testProviders() throws Exception {
		// Labels are looked up by a one-letter language code, F or E here.
		assertEquals("Salariés", new DataStructureLabelProvider(session).getLabel("ZY", "F"));
		DossierTypeLabelProvider dossierTypes = new DossierTypeLabelProvider(session);
		assertEquals("Countries", dossierTypes.getLabel("ZD", "PAY", "E"));
		// A missing label gives null, not an exception: ZD/SAL has no French label.
		assertNull(dossierTypes.getLabel("ZD", "SAL", "F"));
		assertEquals(2, new DomainResolver(session).getDomain("ZD", "PAY"));
		assertEquals("Vocabulaire de paie français", new VocabularyProvider(session).getVocabulary("FRP").getLabel('F'));
		assertEquals("FRP", new LocalizationProvider(session).getLocalization("FR").getVocabulary('F'));
		RuleEntryProvider ruleEntries = new RuleEntryProvider(user.getMainConversation(), role);
		// Copying the key set into a list makes the assert check the order too, INT before SAL.
		assertEquals(Arrays.asList("INT", "SAL"), new ArrayList<String>(ruleEntries.getRuleEntries("FRA", "CAT").keySet()));
		assertEquals("Stagiaire", ruleEntries.getRuleEntry("FRA", "CAT", "INT").getLongLabel("F"));
		// The three-argument form also takes the data structure, ZY, and gives the same two
		// entries.
		assertEquals(Arrays.asList("INT", "SAL"), new ArrayList<String>(ruleEntries.getRuleEntries("FR1", "ZY", "CAT").keySet()));
		List<String> templates = new ArrayList<String>();
		// findAll returns EMPLOYEE before HRMANAGER, and the list comparison checks that order.
		for (IHRRoleTemplate template : new RoleTemplateProvider(session).findAll()) {
			templates.add(template.getId() + " " + template.getLabel('F'));
		}
		assertEquals(Arrays.asList("EMPLOYEE Salarié", "HRMANAGER Gestionnaire RH"), templates);
	}
}
