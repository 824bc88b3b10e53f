/*
 * Exercises HRDataSource and HRGroupEntryDataSource against the application server that
 * AppServerFixture starts once per class. connect builds one session, conversation and role, which
 * every test shares. The tests build fresh data sources from them through the dataSource and
 * groupEntry helpers. Each change goes through a data node (edit or add, set values, post) and is
 * then committed, and a second source reads the dossiers back to check what the server stored. The
 * committed changes land on different dossier and section pairs, so no test's expected record
 * counts depend on another test having run first.
 */
package com.quatetro.openhr.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetro.openhr.HRSessionFactory;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.exception.GroupEntryException;
import com.quatetro.stubs.appserver.AppServer;
import com.quatetro.stubs.appserver.AppServerFixture;

import java.sql.Date;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A data source used directly (HRDataSource: undo/redo, mass update, commit) and a
 * group-entry data source, against the stand-in server.
 */
public class HRDataSourceTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static AppServer server;

	private static IHRSession session;

	private static IHRConversation conversation;

	private static IHRRole role;

	@BeforeClass
	public static void connect() throws Exception {
		server = AppServerFixture.start();
		PropertiesConfiguration configuration = AppServerFixture.configuration(server, folder.getRoot());
		// Sets the process list the session loads; FEMP0 is the process every data source here is
		// opened with.
		configuration.setProperty("session.process_list", "FEMP0,*SDIC");
		session = HRSessionFactory.getFactory().createSession(configuration);
		// One conversation for the whole class: every data source below shares it, together with
		// the HRMANAGER(FRA) role.
		conversation = session.connectUser("JDOE", "welcome1").createConversation();
		role = conversation.getUser().getRole("HRMANAGER(FRA)");
	}

	@AfterClass
	public static void disconnect() throws Exception {
		// Disconnect comes before close, the reverse of the start order in connect.
		session.disconnect();
		server.close();
	}

	/**
	 * Builds an active source over sections 00, 10, 20 and 30 of ZY for the given dossiers. Each
	 * call reads anew, so a second source sees only what was committed.
	 */
	private static HRDataSource dataSource(int... nudosses) {
		HRDataSource dataSource = new HRDataSource(conversation, role);
		dataSource.setDataStructureName("ZY");
		dataSource.setProcessName("FEMP0");
		dataSource.addDataSectionNode("00");
		dataSource.addDataSectionNode("10");
		dataSource.addDataSectionNode("20");
		dataSource.addDataSectionNode("30");
		HRSelection selection = new HRSelection();
		selection.setConversation(conversation);
		selection.setRole(role);
		// The population is fixed to the given dossier numbers, so the nodes hold only those
		// dossiers; dataSource(1), for example, reads dossier 1 alone.
		selection.setFixedPopulation("ZY", nudosses);
		selection.setActive(true);
		dataSource.setSelection(selection);
		dataSource.setLogEnabled(true);
		// Activation comes last, once structure, process, sections and selection are all set.
		dataSource.setActive(true);
		return dataSource;
	}

	/** Changes dossier 1 (a city, a new address), undoes and redoes them, commits and reads again. */
	@Test
	public void testUndoRedoAndCommit() throws Exception {
		HRDataSource dataSource = dataSource(1, 2);
		HRDataNode node00 = dataSource.getDataNodeByDataSectionName("00");
		HRDataNode node30 = dataSource.getDataNodeByDataSectionName("30");
		// Dossier 1 starts with two occurrences in section 30. The second one has the city Beaune,
		// as the check after the undos shows.
		assertTrue(node00.gotoNudoss(1));
		assertEquals(2, node30.getRecordCount());
		assertTrue(node30.gotoNulign(2));
		assertTrue(node30.edit());
		node30.setStringByName("VILLE", "Dijon");
		assertTrue(node30.post());
		// Adding makes a third occurrence; the source now holds two posted changes that can be
		// undone.
		assertTrue(node30.add());
		node30.setStringByName("ADRESS", "1 place Bellecour");
		assertTrue(node30.post());
		// Undo works backwards: the first call removes the added occurrence, so the count is back
		// to 2.
		assertTrue(dataSource.undo());
		assertEquals(2, node30.getRecordCount());
		// The second undo takes back the city change, and the second occurrence shows Beaune
		// again.
		assertTrue(dataSource.undo());
		assertTrue(node30.gotoNulign(2));
		assertEquals("Beaune", node30.getStringByName("VILLE"));
		// Two redos replay both changes in their first order, giving Dijon and three occurrences.
		assertTrue(dataSource.redo());
		assertTrue(dataSource.redo());
		assertEquals(3, node30.getRecordCount());
		// hasError(false) is false when the server accepts the commit, and nothing is left pending
		// afterwards.
		assertFalse(dataSource.commitChanges(false).hasError(false));
		assertFalse(dataSource.hasPendingChanges());
		// A new read shows the changes
		node30 = dataSource(1).getDataNodeByDataSectionName("30");
		assertEquals(3, node30.getRecordCount());
		assertTrue(node30.gotoNulign(2));
		assertEquals("Dijon", node30.getStringByName("VILLE"));
	}

	/** Adds the same address to every dossier of the source, the last one included. */
	@Test
	public void testMassUpdate() throws Exception {
		HRDataSource dataSource = dataSource(2, 3);
		// The single row of values is added as a new section 30 occurrence of each selected
		// dossier. Dossier 2 goes from one occurrence to two and dossier 3 from none to one, as
		// the reads below check.
		assertTrue(dataSource.massUpdate(new Object[][] { { "5 quai Saint-Antoine", "Lyon", "69002" } }, "30"));
		assertFalse(dataSource.commitChanges(false).hasError(false));
		dataSource = dataSource(2, 3);
		HRDataNode node00 = dataSource.getDataNodeByDataSectionName("00");
		HRDataNode node30 = dataSource.getDataNodeByDataSectionName("30");
		assertTrue(node00.gotoNudoss(2));
		assertEquals(2, node30.getRecordCount());
		assertTrue(node00.gotoNudoss(3));
		// Dossier 3's only occurrence is the added one, so the current record carries the city
		// Lyon.
		assertEquals(1, node30.getRecordCount());
		assertEquals("Lyon", node30.getStringByName("VILLE"));
	}

	/** New dossier records named by their keys, each with a salary occurrence. */
	private static HRGroupEntryDataSource groupEntry(String... keys) {
		// Records are added with only MATCLE set in section 00; they point to no dossier until
		// prepareCommit looks their keys up.
		HRGroupEntryDataSource dataSource = new HRGroupEntryDataSource("ZY");
		dataSource.setDataStructureName("ZY");
		dataSource.setConversation(conversation);
		dataSource.setRole(role);
		dataSource.setProcessName("FEMP0");
		dataSource.addDataSectionNode("00");
		dataSource.addDataSectionNode("20");
		dataSource.setActive(true);
		HRDataNode node00 = dataSource.getDataNodeByDataSectionName("00");
		HRDataNode node20 = dataSource.getDataNodeByDataSectionName("20");
		for (String key : keys) {
			assertTrue(node00.add());
			node00.setStringByName("MATCLE", key);
			assertTrue(node00.post());
			// Each salary occurrence is added right after its 00 record is posted, which pairs it
			// with that record.
			assertTrue(node20.add());
			node20.setDateByName("DATEFF", Date.valueOf("2025-01-01"));
			node20.setDoubleByName("SALAIR", 50000);
			assertTrue(node20.post());
		}
		return dataSource;
	}

	/** Group entry: the keys are resolved to the dossiers, which get the occurrences at commit. */
	@Test
	public void testGroupEntry() throws Exception {
		HRGroupEntryDataSource unknown = groupEntry("E0001", "E9999");
		try {
			// E9999 matches no dossier, so prepareCommit throws; reaching fail() would mean every
			// key was resolved.
			unknown.prepareCommit();
			fail();
		} catch (GroupEntryException e) {
			assertEquals(GroupEntryException.ERROR_NUDOSS_SOLVE, e.getErrorType());
			// getErrorNudosses gives the numbers of the unresolved records in this source. Moving
			// to the first one shows the key that failed.
			assertTrue(unknown.getDataNodeByDataSectionName("00").gotoNudoss(e.getErrorNudosses().get(0)));
			assertEquals("E9999", unknown.getDataNodeByDataSectionName("00").getStringByName("MATCLE"));
		}
		HRGroupEntryDataSource dataSource = groupEntry("E0001", "E0002");
		// prepareCommit, where the keys are resolved, runs before commitChanges.
		dataSource.prepareCommit();
		assertFalse(dataSource.commitChanges(false).hasError(false));
		HRDataSource read = dataSource(1, 2);
		HRDataNode node00 = read.getDataNodeByDataSectionName("00");
		HRDataNode node20 = read.getDataNodeByDataSectionName("20");
		assertTrue(node00.gotoNudoss(1));
		// Each dossier gained one salary occurrence: dossier 1 now reads three and dossier 2 reads
		// two.
		assertEquals(3, node20.getRecordCount());
		assertTrue(node00.gotoNudoss(2));
		assertEquals(2, node20.getRecordCount());
	}

	/** A commit that the server rejects gives its user errors and keeps the change. */
	@Test
	public void testRejectedCommit() throws Exception {
		HRDataSource dataSource = dataSource(2);
		HRDataNode node10 = dataSource.getDataNodeByDataSectionName("10");
		assertTrue(node10.edit());
		// Clearing NOMUSE is what makes the server reject this commit.
		node10.setNullByName("NOMUSE");
		assertTrue(node10.post());
		HRDataSource.Errors errors = dataSource.commitChanges(false);
		// A rejected commit returns its errors instead of throwing, and each error names its item.
		assertTrue(errors.hasError(false));
		assertEquals("NOMUSE", errors.getError(0).getItemName());
		// The change stays pending after the rejection, and a fresh read still shows the stored
		// name Martin.
		assertTrue(dataSource.hasPendingChanges());
		assertEquals("Martin", dataSource(2).getDataNodeByDataSectionName("10").getStringByName("NOMUSE"));
	}
}
