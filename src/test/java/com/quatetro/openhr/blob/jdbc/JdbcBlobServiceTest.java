/*
 * Tests the JDBC BLOB services against the H2 database that the example topology describes.
 * createTables points the topology property at example/topology.xml, builds a DataSource from the
 * database the ConnectedSession returns and runs example/blobs-schema.sql. It also clears rows
 * left under the two test keys. store writes a BLOB straight into $$BX10 and $$BX20. The tests
 * read it back through SimpleBlobService and CachedBlobService, and check whether the saved cache
 * is reused depending on TIMODI. The property is cleared after the class so it does not reach
 * later tests in the same JVM.
 */
package com.quatetro.openhr.blob.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quatetro.blob.BlobUtils;
import com.quatetro.openhr.blob.IHRBlob;
import com.quatetro.openhr.impl.ConnectedSession;
import com.quatetro.openhr.jdbc.JdbcHelper;
import com.quatetro.util.HRSystemProperty;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Random;

import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.h2.tools.RunScript;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * JdbcHelper takes an IHRSession; without the application server the session is the
 * ConnectedSession fixture (the state connect() leaves), whose getSystemTopology() loads
 * example/topology.xml named by the system property. Its JDBC connector is the example's H2
 * database, where example/blobs-schema.sql creates $$BX10 and $$BX20.
 */
public class JdbcBlobServiceTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Key fields in the order prepare binds them: NUDOSS, CDSTDO, CDINFO, CDRUBR, NULIGN.
	 */
	private static final IHRBlob.Key PHOTO = new IHRBlob.Key(900001, "ZY", "AB", "PHOTO", 1);

	private static final IHRBlob.Key CV = new IHRBlob.Key(900002, "ZY", "AC", "CV", 2);

	private static DataSource dataSource;

	@BeforeClass
	public static void createTables() throws Exception {
		System.setProperty(HRSystemProperty.OPENHR_SYSTEM_TOPOLOGY_DESCRIPTION_FILE.getSystemProperty(), "example/topology.xml");
		// The property is set first, because the data source comes from the topology file it
		// names.
		dataSource = new JdbcHelper(new ConnectedSession("APP0000000001", "I001").database(1, '\'', ',')).createDataSource();
		try (Connection connection = dataSource.getConnection();
				Reader script = new FileReader("example/blobs-schema.sql", StandardCharsets.UTF_8)) {
			RunScript.execute(connection, script);
			// Deletes rows an earlier run left under the test keys, so store's inserts meet no
			// existing rows; the chunk table is cleared first.
			for (String table : new String[] { "$$BX20", "$$BX10" }) {
				PreparedStatement delete = connection.prepareStatement("DELETE FROM " + table + " WHERE NUDOSS IN (?, ?)");
				delete.setInt(1, PHOTO.getNudoss());
				delete.setInt(2, CV.getNudoss());
				delete.executeUpdate();
			}
		}
	}

	@AfterClass
	public static void clearProperty() {
		System.clearProperty(HRSystemProperty.OPENHR_SYSTEM_TOPOLOGY_DESCRIPTION_FILE.getSystemProperty());
	}

	/**
	 * Binds the key into the first five parameters. Every statement passed in must list NUDOSS,
	 * CDSTDO, CDINFO, CDRUBR and NULIGN first, in that order.
	 */
	private static PreparedStatement prepare(Connection connection, String sql, IHRBlob.Key key) throws Exception {
		PreparedStatement statement = connection.prepareStatement(sql);
		statement.setInt(1, key.getNudoss());
		statement.setString(2, key.getDataStructure());
		statement.setString(3, key.getDataSection());
		statement.setString(4, key.getItem());
		statement.setInt(5, key.getNulign());
		return statement;
	}

	/** Stores the BLOB as the server does: its row in $$BX10, its encoded content in 40-char chunks of $$BX20. */
	private static void store(IHRBlob.Key key, String filename, Timestamp timodi, byte[] content) throws Exception {
		ByteArrayOutputStream encoded = new ByteArrayOutputStream();
		BlobUtils.encodeContent(new ByteArrayInputStream(content), encoded);
		// BlobUtils writes the encoded content as ASCII text, which the loop below cuts into
		// chunks.
		String text = encoded.toString("US-ASCII");
		try (Connection connection = dataSource.getConnection()) {
			PreparedStatement bx10 = prepare(connection, "INSERT INTO $$BX10 (NUDOSS, CDSTDO, CDINFO, CDRUBR, NULIGN, "
					+ "TIMODI, NOMFIC, TYBLOB, THEMEB) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", key);
			bx10.setTimestamp(6, timodi);
			bx10.setString(7, filename);
			// DATABASE_VALUE marks content kept in $$BX20, which getDescription later reports as
			// Storage.DATABASE.
			bx10.setString(8, IHRBlob.Storage.DATABASE_VALUE);
			bx10.setString(9, "DOCS");
			bx10.executeUpdate();
			// last chunk first: only ORDER BY NOLIGN puts them back in order
			for (int line = (text.length() - 1) / 40; line >= 0; line--) {
				PreparedStatement bx20 = prepare(connection, "INSERT INTO $$BX20 (NUDOSS, CDSTDO, CDINFO, CDRUBR, NULIGN, "
						+ "NOLIGN, ZOBANA) VALUES (?, ?, ?, ?, ?, ?, ?)", key);
				bx20.setInt(6, line);
				// Math.min cuts the last chunk short when the length is not a multiple of 40.
				bx20.setString(7, text.substring(line * 40, Math.min(text.length(), line * 40 + 40)));
				bx20.executeUpdate();
			}
		}
	}

	@Test
	public void readsTwoBlobsAndReloadsCache() throws Exception {
		byte[] photo = new byte[3000];
		// The fixed seed gives the same 3000 bytes on every run.
		new Random(21).nextBytes(photo);
		byte[] cv = "Curriculum vitae".getBytes(StandardCharsets.UTF_8);
		Timestamp cvTimestamp = Timestamp.valueOf("2024-03-02 08:00:00");
		store(PHOTO, "photo.jpg", Timestamp.valueOf("2024-03-01 10:15:30"), photo);
		store(CV, "cv.txt", cvTimestamp, cv);

		SimpleBlobService simple = new SimpleBlobService(folder.getRoot(), dataSource);
		assertTrue(simple.exists(PHOTO));
		// getBlob returns a file holding the decoded content, equal byte for byte to what store
		// was given.
		assertArrayEquals(photo, FileUtils.readFileToByteArray(simple.getBlob(PHOTO)));
		assertEquals(cvTimestamp, simple.getLastUpdateTimestamp(CV));
		IHRBlob.Description description = simple.getDescription(CV);
		assertEquals("cv.txt", description.getFilename());
		assertEquals(IHRBlob.Storage.DATABASE, description.getStorage());
		assertEquals(cvTimestamp, description.getLastUpdateTimestamp());

		CachedBlobService cached = new CachedBlobService(folder.getRoot(), dataSource);
		// Fetching the photo puts its file in the cache that saveCache writes.
		File photoFile = cached.getBlob(PHOTO);
		assertArrayEquals(cv, FileUtils.readFileToByteArray(cached.getBlob(CV)));
		File saved = folder.newFile("blobs.cache");
		cached.saveCache(saved);

		CachedBlobService reloaded = new CachedBlobService(folder.getRoot(), dataSource);
		// The new service starts from the saved cache rather than an empty one.
		reloaded.loadCache(saved);
		// unchanged TIMODI: the cached file, no new download
		assertEquals(photoFile, reloaded.getBlob(PHOTO));
		try (Connection connection = dataSource.getConnection()) {
			// CURRENT_TIMESTAMP is later than the stored TIMODI, which makes the cached photo out
			// of date.
			PreparedStatement update = prepare(connection, "UPDATE $$BX10 SET TIMODI = CURRENT_TIMESTAMP WHERE NUDOSS = ? "
					+ "AND CDSTDO = ? AND CDINFO = ? AND CDRUBR = ? AND NULIGN = ?", PHOTO);
			update.executeUpdate();
		}
		// newer TIMODI: downloaded again
		assertNotEquals(photoFile, reloaded.getBlob(PHOTO));
	}

	@Test
	public void unknownKey() throws Exception {
		IHRBlob.Key unknown = new IHRBlob.Key(900009, "ZY", "AB", "PHOTO", 1);
		CachedBlobService service = new CachedBlobService(folder.getRoot(), dataSource);
		// An unknown key gives false or null from each lookup, not an exception.
		assertFalse(service.exists(unknown));
		assertNull(service.getBlob(unknown));
		assertNull(service.getDescription(unknown));
		assertNull(service.getLastUpdateTimestamp(unknown));
	}
}
