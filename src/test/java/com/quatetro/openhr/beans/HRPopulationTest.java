/*
 * Tests populations against the server that AppServerFixture starts. HRSelection runs an SQL
 * condition on ZY and gives the dossier numbers; it can save them under an id and load them again.
 * The population messages count, list and delete what was saved. HRRemoteSelection stores its
 * population under its own id whenever its condition changes. All tests share one session, the
 * user's main conversation and the HRMANAGER(FRA) role set up in connect.
 */
package com.quatetro.openhr.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.quatetro.openhr.HRPopulation;
import com.quatetro.openhr.HRSessionFactory;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.IntegerPrimaryKey;
import com.quatetro.openhr.exception.PopulationIdAlreadyUsedException;
import com.quatetro.openhr.msg.HRMsgCountPopulation;
import com.quatetro.openhr.msg.HRMsgDeletePopulation;
import com.quatetro.openhr.msg.HRMsgListPopulations;
import com.quatetro.openhr.msg.HRResultCountPopulation;
import com.quatetro.openhr.msg.HRResultDeletePopulation;
import com.quatetro.openhr.msg.HRResultListPopulations;
import com.quatetro.stubs.appserver.AppServer;
import com.quatetro.stubs.appserver.AppServerFixture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Populations selected, stored, counted, listed and deleted (HRSelection and the
 * population messages), and selected and stored by the server (HRRemoteSelection), against the
 * stand-in server.
 */
public class HRPopulationTest {

	/**
	 * Selects the dossiers whose SOCDOS is FR1 in MATCLE order; on the fixture data it yields
	 * dossiers 1 and 3.
	 */
	private static final String FRENCH = "SELECT A.NUDOSS FROM ZY00 A WHERE A.SOCDOS = <QB>FR1<QE> ORDER BY A.MATCLE";

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static AppServer server;

	private static IHRSession session;

	private static IHRConversation conversation;

	private static IHRRole role;

	@BeforeClass
	public static void connect() throws Exception {
		server = AppServerFixture.start();
		session = HRSessionFactory.getFactory().createSession(AppServerFixture.configuration(server, folder.getRoot()));
		conversation = session.connectUser("JDOE", "welcome1").getMainConversation();
		role = conversation.getUser().getRole("HRMANAGER(FRA)");
	}

	@AfterClass
	public static void disconnect() throws Exception {
		session.disconnect();
		server.close();
	}

	/**
	 * setActive comes last, after the conversation, role, structure and condition are set.
	 */
	private static HRSelection selection(String sql) {
		HRSelection selection = new HRSelection();
		selection.setConversation(conversation);
		selection.setRole(role);
		selection.setDataStructureName("ZY");
		selection.setSQLCondition(sql);
		selection.setActive(true);
		return selection;
	}

	/**
	 * Each primary key of a ZY population is an IntegerPrimaryKey holding a dossier number. Any
	 * other key type would throw ClassCastException at the cast.
	 */
	private static List<Integer> nudosses(HRPopulation population) {
		List<Integer> nudosses = new ArrayList<Integer>();
		for (int i = 0; i < population.getPrimaryKeyCount(); i++) {
			nudosses.add(((IntegerPrimaryKey) population.getPrimaryKey(i)).getValue());
		}
		return nudosses;
	}

	/**
	 * Either argument may be null. With an id and no SQL the stored population is counted, and
	 * with SQL and no id the statement's result is counted, as the calls below show.
	 */
	private static int count(String populationId, String sql) throws Exception {
		HRMsgCountPopulation message = new HRMsgCountPopulation();
		message.setDataStructure("ZY");
		message.setPopulationId(populationId);
		message.setSqlStatement(sql);
		return ((HRResultCountPopulation) conversation.send(message, role)).getDossierCount();
	}

	@Test
	public void testSelectStoreCountListDelete() throws Exception {
		HRSelection selection = selection(FRENCH);
		assertEquals(Arrays.asList(1, 3), nudosses(selection.getPopulation()));
		// save returns the stored timestamp, which the list reply must repeat.
		long stored = selection.save("French employees", "FRENCH", true);
		try {
			// Saving again under the same id is refused, and the exception carries the id.
			selection.save("French employees", "FRENCH", true);
			fail("a population id is created once");
		} catch (PopulationIdAlreadyUsedException e) {
			assertEquals("FRENCH", e.getPopulationId());
		}
		assertEquals(2, count("FRENCH", null));

		HRMsgListPopulations list = new HRMsgListPopulations();
		list.setDataStructureName("ZY");
		// Reads the first population listed for ZY. Its fields are joined into one string, so id,
		// label, count and role are checked at once.
		HRResultListPopulations.Population population = ((HRResultListPopulations) conversation.send(list, role)).getPopulation(0);
		assertEquals("FRENCH French employees 2 HRMANAGER(FRA)", population.getId() + " " + population.getLabel() + " "
				+ population.getDossierCount() + " " + population.getRoleTemplate() + "(" + population.getRoleParameter() + ")");
		assertEquals(stored, population.getTimestamp());

		HRSelection loaded = selection(null);
		// load fills a selection built without a condition from the stored population, keeping the
		// stored order.
		loaded.load("FRENCH");
		assertEquals(Arrays.asList(1, 3), nudosses(loaded.getPopulation()));

		HRMsgDeletePopulation delete = new HRMsgDeletePopulation();
		delete.setPopulationId("FRENCH");
		assertEquals(HRResultDeletePopulation.SUCCESS, ((HRResultDeletePopulation) conversation.send(delete, role)).getReturnCode());
		// The second delete finds no population with that id and returns INVALID_POPULATION_ID
		// instead of throwing.
		assertEquals(HRResultDeletePopulation.INVALID_POPULATION_ID, ((HRResultDeletePopulation) conversation.send(delete, role)).getReturnCode());
	}

	@Test
	public void testSelectAndStore() throws Exception {
		HRRemoteSelection selection = new HRRemoteSelection();
		selection.setConversation(conversation);
		selection.setRole(role);
		selection.setDataStructureName("ZY");
		selection.setPopulationId("REMOTE");
		selection.setSQLCondition("SELECT A.NUDOSS FROM ZY00 A ORDER BY A.MATCLE");
		selection.setActive(true);
		// Activation stores all three ZY dossiers under REMOTE.
		assertEquals(3, selection.getStoredPopulationDescriptor().getDossiersCount());
		// A new condition stores the population again, in place
		selection.setSQLCondition(FRENCH);
		// A new condition on an active selection runs at once: FR1 alone gives two dossiers, and
		// the stored count agrees.
		assertEquals(2, selection.getStoredPopulationDescriptor().getDossiersCount());
		assertEquals(2, count("REMOTE", null));
	}

	@Test
	public void testSelectionFindingNothing() throws Exception {
		String nobody = "SELECT A.NUDOSS FROM ZY00 A WHERE A.SOCDOS = <QB>XX9<QE>";
		// A condition that matches nothing gives an empty population rather than an error, and the
		// count is 0.
		assertEquals(0, selection(nobody).getPopulation().getPrimaryKeyCount());
		assertEquals(0, count(null, nobody));
	}
}
