/*
 * Runs dossier, dictionary and BLOB operations end to end against one application server for the
 * whole class. connect starts the server, opens a session limited to the processes FEMP0 and
 * *SDIC, logs a user in, and keeps one conversation and one role in static fields that every test
 * uses. The helper employees builds a normal collection on data structure ZY for process FEMP0,
 * and matcles and values flatten what a load gave into lists that the tests compare. Changes are
 * written by a commit and then checked by loading the same dossier into a new collection, and all
 * commits go to the one server the whole class shares.
 */
package com.quatetro.openhr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetro.openhr.beans.HRDataSourceParameters.DataSection;
import com.quatetro.openhr.blob.IHRBlob;
import com.quatetro.openhr.dossier.HRDossier;
import com.quatetro.openhr.dossier.HRDossierCollection;
import com.quatetro.openhr.dossier.HRDossierCollectionCommitException;
import com.quatetro.openhr.dossier.HRDossierCollectionParameters;
import com.quatetro.openhr.dossier.HRDossierFactory;
import com.quatetro.openhr.dossier.HRDossierListIterator;
import com.quatetro.openhr.dossier.HRKey;
import com.quatetro.openhr.dossier.HROccur;
import com.quatetro.openhr.dossier.HROccurListIterator;
import com.quatetro.openhr.dossier.IHRKey;
import com.quatetro.openhr.exception.DictionaryException;
import com.quatetro.openhr.exception.HRRuntimeException;
import com.quatetro.openhr.impl.BlobDescription;
import com.quatetro.openhr.msg.HRMsgGetBlobs;
import com.quatetro.openhr.msg.HRResultGetBlobs;
import com.quatetro.openhr.msg.HRResultUserError;
import com.quatetro.stubs.appserver.AppServer;
import com.quatetro.stubs.appserver.AppServerFixture;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The dictionary and its cache, dossiers read and changed, and BLOBs, against
 * the stand-in application server, from the example settings, as user JDOE in his role
 * HRMANAGER(FRA) on the employees (ZY) of process FEMP0.
 */
public class HRDataTest {

	/**
	 * As a class rule the folder exists before connect runs and is deleted after disconnect, so
	 * its root can serve as the session's cache directory; tests take fresh subfolders from it
	 * with newFolder and newFile.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set once in connect and shared by every test; the session, conversation and role fields
	 * below are set there as well.
	 */
	private static AppServer server;

	private static PropertiesConfiguration configuration;

	private static IHRSession session;

	private static IHRConversation conversation;

	private static IHRRole role;

	@BeforeClass
	public static void connect() throws Exception {
		// The server starts first because the configuration is derived from it. The process list
		// is set before createSession so the new session sees it.
		server = AppServerFixture.start();
		configuration = AppServerFixture.configuration(server, folder.getRoot());
		configuration.setProperty("session.process_list", "FEMP0, *SDIC");
		session = HRSessionFactory.getFactory().createSession(configuration);
		IHRUser user = session.connectUser("JDOE", "welcome1");
		// The conversation and role come from the logged-in user, so they exist only after
		// connectUser succeeds.
		conversation = user.createConversation();
		role = user.getRole("HRMANAGER(FRA)");
	}

	@AfterClass
	public static void disconnect() throws Exception {
		// The session is ended while the server still runs, so its disconnect can still reach the
		// server.
		session.disconnect();
		server.close();
	}

	/** A collection of employees over the given sections (00 comes with them), BLOB item PHOTO of 40 read. */
	private static HRDossierCollection employees(String... sections) {
		// Each call returns a new collection with nothing loaded; data only arrives through a
		// later loadDossiers call.
		HRDossierCollectionParameters parameters = new HRDossierCollectionParameters();
		parameters.setDataStructureName("ZY");
		parameters.setProcessName("FEMP0");
		parameters.setType(HRDossierCollectionParameters.TYPE_NORMAL);
		for (String name : sections) {
			DataSection section = new DataSection(name);
			// Only section 40 has its PHOTO BLOB requested, so BLOBs are read only when a test
			// asks for that section.
			if ("40".equals(name)) {
				section.addBlob("PHOTO");
			}
			parameters.addDataSection(section);
		}
		return new HRDossierCollection(parameters, conversation, role, new HRDossierFactory(HRDossierFactory.TYPE_DOSSIER));
	}

	/**
	 * Takes MATCLE from the single occurrence of section 00 of each dossier, in the collection's
	 * iterator order; for example, loading ids 1 and 3 gives [E0001, E0003].
	 */
	private static List<Object> matcles(HRDossierCollection collection) throws Exception {
		List<Object> matcles = new ArrayList<Object>();
		for (HRDossierListIterator it = collection.getDossiers(); it.hasNext();) {
			matcles.add(it.nextDossier().getDataSectionByName("00").getOccur().getValue("MATCLE"));
		}
		return matcles;
	}

	/**
	 * Returns one value per occurrence of the section, in iterator order, and an empty list when
	 * the section has no occurrences.
	 */
	private static List<Object> values(HRDossier dossier, String section, String item) throws Exception {
		List<Object> values = new ArrayList<Object>();
		for (HROccurListIterator it = dossier.getDataSectionByName(section).getOccurs(); it.hasNext();) {
			values.add(it.nextOccur().getValue(item));
		}
		return values;
	}

	@Test
	public void testDictionaryLoadsAndIsCached() throws Exception {
		IHRDictionary dictionary = session.getDictionary();
		IHRDataStructure employees = dictionary.getDataStructureByName("ZY");
		// ZY is expected to have five data sections; section 20 is dated repetitive and stored in
		// table ZY20, and link MG points back to ZY itself.
		assertEquals(5, employees.getDataSections().size());
		IHRItem name = employees.getDataSectionByName("10").getItemByName("NOMUSE");
		assertEquals(IHRItem.TYPE_CHAR, name.getType());
		assertEquals("Nom", name.getLabel('F'));
		assertTrue(employees.getDataSectionByName("20").isDatedRepetitive());
		assertEquals("ZY20", employees.getDataSectionByName("20").getTableName());
		assertEquals("ZY", employees.getLinkByName("MG").getTargetDataStructure().getName());
		assertEquals(2, employees.getDossierTypes().size());
		assertEquals(2, dictionary.getCurrency("EUR").getDecimal());
		assertEquals(5, dictionary.getProcessDescription("FEMP0").getDataSections().size());

		// Another session with a copy of the .dic file takes its dictionary from the file, which is
		// up to date: it is neither downloaded nor written again. (A session on the same cache
		// directory would replace the instance of the first one.)
		File directory = folder.newFolder();
		// The cache file is named after the platform with a .dic suffix. It is copied from the
		// first session's cache directory into a folder of its own, and its modification time is
		// noted before a second session can touch it.
		File cache = new File(directory, session.getPlatformName() + ".dic");
		FileUtils.copyFile(new File(session.getCacheDirectory(), cache.getName()), cache);
		long written = cache.lastModified();
		// The pause means that a rewrite by the second session would leave a modification time
		// later than the one noted.
		Thread.sleep(20);
		// The clone is changed so that the shared configuration keeps the first session's cache
		// directory.
		PropertiesConfiguration otherConfiguration = (PropertiesConfiguration) configuration.clone();
		otherConfiguration.setProperty("session.cache_directory", directory.getPath());
		IHRSession other = HRSessionFactory.getFactory().createSession(otherConfiguration);
		try {
			// An unchanged modification time shows that creating the second session did not write
			// the file again.
			assertEquals(written, cache.lastModified());
			assertEquals(5, other.getDictionary().getDataStructureByName("ZY").getDataSections().size());
			// A forced refresh answers false here, because the dictionary loaded from the copied
			// file is already current.
			assertFalse(other.getDictionary().refresh(true));
		} finally {
			// Ends the second session even when an assertion fails, so it does not stay open on
			// the shared server.
			other.disconnect();
		}
	}

	@Test
	public void testLoadDossiersByIdsKeysAndSelection() throws Exception {
		HRDossierCollection collection = employees("10", "20");
		// Dossiers come back in the order the ids were given, and each loadDossiers call replaces
		// what the collection held before.
		collection.loadDossiers(new int[] { 1, 3 });
		assertEquals(Arrays.<Object>asList("E0001", "E0003"), matcles(collection));
		HRDossier first = collection.getDossier(1);
		assertEquals("John Doe", first.getDataSectionByName("10").getOccur().getValue("NOMCOM"));
		// Dossier 1 is expected to have two occurrences of the dated section 20.
		assertEquals(2, first.getDataSectionByName("20").getOccurCount());
		// An unknown id among them: the known dossiers, each once
		collection.loadDossiers(new int[] { 3, 1, 999, 2 });
		assertEquals(Arrays.<Object>asList("E0003", "E0001", "E0002"), matcles(collection));

		// The key NOBODY matches no dossier and is dropped, so the result holds only E0002, with
		// none of the earlier three dossiers.
		collection.loadDossiers(new IHRKey[] { new HRKey(new Object[] { "E0002" }), new HRKey(new Object[] { "NOBODY" }) });
		assertEquals(Collections.<Object>singletonList("E0002"), matcles(collection));

		// The selection must return NUDOSS values; its ORDER BY sets the order of the loaded
		// dossiers, here the dossiers whose section 20 has currency EUR.
		collection.loadDossiers("SELECT NUDOSS FROM ZY20 WHERE DEVISE = 'EUR' ORDER BY NUDOSS");
		assertEquals(Arrays.<Object>asList("E0001", "E0002"), matcles(collection));
		// A selection with no rows leaves the collection empty rather than failing.
		collection.loadDossiers("SELECT NUDOSS FROM ZY00 WHERE MATCLE = 'NOBODY'");
		assertEquals(0, collection.getDossierCount());
	}

	@Test
	public void testChangeCommitAndReadAgain() throws Exception {
		HRDossierCollection collection = employees("10", "30");
		collection.loadDossiers(new int[] { 2 });
		HRDossier dossier = collection.getDossier(2);
		// Changes a value of the existing section 10 occurrence, adds a new address occurrence,
		// then deletes an occurrence of section 30. All three changes go to the server in the
		// single commit below.
		dossier.getDataSectionByName("10").getOccur().setValue("PRENOM", "Anne-Marie");
		HROccur address = dossier.getDataSectionByName("30").createOccur();
		address.setValue("ADRESS", "Hauptstrasse 1");
		address.setValue("VILLE", "Bonn");
		// The iterator gives the existing address first. The later check that only Bonn remains
		// shows that the old address was deleted, not the one just added.
		dossier.getDataSectionByName("30").getOccurs().nextOccur().delete();
		assertFalse(collection.commitAllDossiers().hasError());

		// A new collection reads the dossier back from the server, so the checks do not see the
		// in-memory dossier that was changed.
		HRDossierCollection again = employees("10", "30");
		again.loadDossiers(new int[] { 2 });
		assertEquals("Anne-Marie", again.getDossier(2).getDataSectionByName("10").getOccur().getValue("PRENOM"));
		assertEquals(Collections.<Object>singletonList("Bonn"), values(again.getDossier(2), "30", "VILLE"));

		// A new dossier, then a copy of it under another key
		HRDossier created = again.createDossier();
		// A new dossier needs its key MATCLE and SOCDOS in section 00; one section 10 occurrence
		// carries the name that is checked later on the copy.
		created.getDataSectionByName("00").getOccur().setValue("MATCLE", "E0100");
		created.getDataSectionByName("00").getOccur().setValue("SOCDOS", "FR1");
		created.getDataSectionByName("10").createOccur().setValue("NOMUSE", "Newman");
		assertFalse(again.commitAllDossiers().hasError());
		// After the commit the created dossier has a number, and getDossier finds it by that
		// number in the collection. duplicate makes a separate dossier under the new key E0101,
		// with a number of its own.
		HRDossier copy = again.getDossier(created.getNudoss()).duplicate(new HRKey(new Object[] { "E0101" }));
		assertNotEquals(created.getNudoss(), copy.getNudoss());
		HRDossierCollection copies = employees("10");
		// Loading by the new key shows that the copy carries the section 10 value of the dossier
		// it was made from.
		copies.loadDossiers(new IHRKey[] { new HRKey(new Object[] { "E0101" }) });
		assertEquals("Newman", copies.getDossiers().nextDossier().getDataSectionByName("10").getOccur().getValue("NOMUSE"));
	}

	@Test
	public void testRefusedCommitShowsItsError() throws Exception {
		// A value longer than the item (30) is refused while the message is written
		HRDossierCollection again = employees("10");
		again.loadDossiers(new int[] { 3 });
		// Forty-one characters against an item size of 30. The commit throws instead of returning
		// errors, and the message gives both lengths.
		again.getDossier(3).getDataSectionByName("10").getOccur().setValue("NOMUSE", StringUtils.repeat("X", 41));
		try {
			again.commitAllDossiers();
			fail();
		} catch (HRDossierCollectionCommitException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("(41 chars instead of 30 chars max)"));
		}
		// A key taken by another dossier, changed onto or created with, is one error per dossier
		HRDossierCollection keys = employees("10");
		keys.loadDossiers(new int[] { 1 });
		// Dossier 1 is given the key of dossier 2, and the new dossier takes the key of dossier 3,
		// so both collide with existing dossiers.
		keys.getDossier(1).getDataSectionByName("00").getOccur().setValue("MATCLE", "E0002");
		HRDossier created = keys.createDossier();
		created.getDataSectionByName("00").getOccur().setValue("MATCLE", "E0003");
		created.getDataSectionByName("00").getOccur().setValue("SOCDOS", "FR1");
		created.getDataSectionByName("10").createOccur().setValue("NOMUSE", "Newman");
		// Unlike the length error, key clashes do not throw; the commit result lists one error per
		// dossier, the changed dossier before the created one.
		HRResultUserError.Error[] errors = keys.commitAllDossiers().getDossierCommitResult().getErrors();
		assertEquals(2, errors.length);
		assertEquals("A dossier with key <[E0002]> already exists", errors[0].errorLabel);
		assertEquals("A dossier with key <[E0003]> already exists", errors[1].errorLabel);
	}

	/** Group entry: a record named by its key gives its occurrence to that dossier, committed by itself. */
	@Test
	public void testGroupEntryCommitOfOneDossier() throws Exception {
		HRDossierCollectionParameters parameters = new HRDossierCollectionParameters();
		parameters.setDataStructureName("ZY");
		parameters.setProcessName("FEMP0");
		// In a group entry collection, createDossier with a key names the existing dossier E0003
		// instead of making a new one; only the section 20 occurrence added to it is sent.
		parameters.setType(HRDossierCollectionParameters.TYPE_GROUP_ENTRY);
		parameters.addDataSection(new DataSection("20"));
		HRDossierCollection collection = new HRDossierCollection(parameters, conversation, role,
				new HRDossierFactory(HRDossierFactory.TYPE_DOSSIER));
		HRDossier entry = collection.createDossier(new HRKey(new Object[] { "E0003" }));
		HROccur salary = entry.getDataSectionByName("20").createOccur();
		salary.setValue("DATEFF", Date.valueOf("2025-01-01"));
		salary.setValue("SALAIR", 50000);
		// commitDossier sends this one dossier rather than the whole collection.
		assertFalse(collection.commitDossier(entry).hasError());
		HRDossierCollection again = employees("20");
		again.loadDossiers(new int[] { 3 });
		// The salary was set as the int 50000 but reads back as the Double 50000.0, and the list
		// shows a single section 20 occurrence for dossier 3.
		assertEquals(Arrays.<Object>asList(50000.0), values(again.getDossier(3), "20", "SALAIR"));
	}

	/** A BLOB item the dictionary lacks: the read is refused before it is sent. */
	@Test
	public void testUnknownItem() throws Exception {
		HRDossierCollectionParameters parameters = new HRDossierCollectionParameters();
		parameters.setDataStructureName("ZY");
		parameters.setProcessName("FEMP0");
		parameters.setType(HRDossierCollectionParameters.TYPE_NORMAL);
		DataSection section = new DataSection("10");
		// The BLOB item is named in section 10, but the dictionary has no item NOSUCH; the check
		// is made against the dictionary when loadDossiers runs.
		section.addBlob("NOSUCH");
		parameters.addDataSection(section);
		HRDossierCollection collection = new HRDossierCollection(parameters, conversation, role,
				new HRDossierFactory(HRDossierFactory.TYPE_DOSSIER));
		try {
			collection.loadDossiers(new int[] { 1 });
			fail();
		} catch (DictionaryException e) {
			// The message names the section by its table name, ZY10, not by its section name.
			assertEquals("The named item <NOSUCH> from data section <ZY10> doesn't exist", e.getMessage());
		}
	}

	@Test
	public void testBlobsReadAndWritten() throws Exception {
		HRDossierCollection collection = employees("40");
		collection.loadDossiers(new int[] { 1 });
		HRDossier dossier = collection.getDossier(1);
		// The first section 40 occurrence of dossier 1 holds a text file in its PHOTO BLOB; its
		// name and content are checked against known values.
		IHRBlob contract = dossier.getDataSectionByName("40").getOccurs().nextOccur().getBlob("PHOTO");
		String text = "Employment contract of John Doe, signed on 2020-01-01.";
		assertEquals("contract.txt", contract.getFilename());
		assertEquals(text, IOUtils.toString(contract.getContent(), "UTF-8"));
		File directory = folder.newFolder();
		// Three ways of reading the same BLOB are checked against the same text: the blob provider
		// and the managed cache provider each write it under the given directory and return the
		// file, and a direct HRMsgGetBlobs message returns a result that maps each key to its
		// file.
		File provided = session.getBlobProvider().getBlob(directory.getPath(), contract.getDescription(), conversation, role);
		assertEquals(text, FileUtils.readFileToString(provided, "UTF-8"));
		File cached = session.getManagedCacheBlobProvider().getBlob(directory.getPath(), contract.getDescription(), conversation, role);
		assertEquals(text, FileUtils.readFileToString(cached, "UTF-8"));
		HRMsgGetBlobs request = new HRMsgGetBlobs();
		request.setDesignProcess("FEMP0");
		request.setDirectory(directory);
		// DATABASE tells the message where the BLOB is stored.
		request.addBlob(contract.getKey(), IHRBlob.Storage.DATABASE, null);
		HRResultGetBlobs blobs = (HRResultGetBlobs) conversation.send(request, role);
		assertEquals(text, FileUtils.readFileToString(blobs.getBlob(contract.getKey()), "UTF-8"));
		// Requests refused while they are written give the refusal
		try {
			// A BLOB key on data structure YQ is refused. The refusal arrives as an
			// HRRuntimeException whose cause holds the server's message.
			session.getBlobProvider().getBlob("FEMP0", new BlobDescription(new IHRBlob.Key(41, "YQ", "1A", "BLOBAT", 1)), conversation, role);
			fail();
		} catch (HRRuntimeException e) {
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("can't read BLOBs with data structure <YQ>"));
		}
		// The same request object is sent again with an unknown design process, which the server
		// refuses with a message naming that process.
		request.setDesignProcess("NOSUCH");
		try {
			conversation.send(request, role);
			fail();
		} catch (HRRuntimeException e) {
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().startsWith("Unable to find the HR Design process <NOSUCH>"));
		}

		File photo = folder.newFile("photo.txt");
		FileUtils.writeStringToFile(photo, "A photo", "UTF-8");
		// A new section 40 occurrence gets a title and a BLOB made from the local file, with the
		// file name set separately. After a reread, the first occurrence is skipped so the second
		// one, the one added here, can be checked.
		HROccur occur = dossier.getDataSectionByName("40").createOccur();
		occur.setValue("TITDOC", "Photo");
		IHRBlob blob = occur.createBlob("PHOTO");
		blob.setContent(photo);
		blob.setFilename("photo.txt");
		assertFalse(collection.commitAllDossiers().hasError());
		HRDossierCollection again = employees("40");
		again.loadDossiers(new int[] { 1 });
		HROccurListIterator occurs = again.getDossier(1).getDataSectionByName("40").getOccurs();
		occurs.nextOccur();
		HROccur reread = occurs.nextOccur();
		assertEquals("photo.txt", reread.getBlob("PHOTO").getFilename());
		assertEquals("A photo", IOUtils.toString(reread.getBlob("PHOTO").getContent(), "UTF-8"));
	}

	/** A BLOB saved to a file that does not exist yet creates it. */
	@Test
	public void testBlobWrittenToNewFile() throws Exception {
		HRDossierCollection collection = employees("40");
		collection.loadDossiers(new int[] { 1 });
		IHRBlob contract = collection.getDossier(1).getDataSectionByName("40").getOccurs().nextOccur().getBlob("PHOTO");
		// The target file does not exist yet, because its folder was just created; writeTo creates
		// the file.
		File target = new File(folder.newFolder(), "contract.txt");
		contract.writeTo(target);
		assertEquals("Employment contract of John Doe, signed on 2020-01-01.", FileUtils.readFileToString(target, "UTF-8"));
	}

	/** A content that fails while it is read leaves the BLOB as it was, also after a later change. */
	@Test
	public void testFailedBlobContentNotPosted() throws Exception {
		HRDossierCollection collection = employees("40");
		collection.loadDossiers(new int[] { 1 });
		IHRBlob contract = collection.getDossier(1).getDataSectionByName("40").getOccurs().nextOccur().getBlob("PHOTO");
		// The stream gives the seven bytes of "Partial" and then fails, because reading from the
		// second stream throws.
		InputStream failing = new SequenceInputStream(new ByteArrayInputStream("Partial".getBytes("UTF-8")), new InputStream() {
			public int read() throws IOException {
				throw new IOException("Read failed");
			}
		});
		try {
			// setContent passes the IOException on to the caller, so the content is never fully
			// read.
			contract.setContent(failing);
			fail();
		} catch (IOException e) {
			assertEquals("Read failed", e.getMessage());
		}
		// Changing only the file name afterwards must not send the partial content; the BLOB still
		// returns its earlier text.
		contract.setFilename("contract-2.txt");
		assertEquals("Employment contract of John Doe, signed on 2020-01-01.", IOUtils.toString(contract.getContent(), "UTF-8"));
	}
}
