/*
 * Reads and creates document dossiers through HRDMSDossierCollection on process FDMS0, against the
 * server that AppServerFixture starts. The test loads dossier 41 with its identifier, keyword and
 * attachments. It then creates a payslip document with two file attachments and one archive URL,
 * commits it and loads it back. Last, it commits a document with an empty key to check the error.
 * Attachment content is read from the BLOBAT blob of each attachment's occurrence.
 */
package com.quatetro.openhr.dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.quatetro.openhr.HRSessionFactory;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.dossier.HRKey;
import com.quatetro.openhr.msg.HRResultUserError;
import com.quatetro.stubs.appserver.AppServer;
import com.quatetro.stubs.appserver.AppServerFixture;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Document dossiers (YQ) with their attachments, read and created through the stand-in
 * server.
 */
public class HRDMSDossierTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static AppServer server;

	private static IHRSession session;

	@BeforeClass
	public static void start() throws Exception {
		server = AppServerFixture.start();
		session = HRSessionFactory.getFactory().createSession(AppServerFixture.configuration(server, folder.getRoot()));
	}

	@AfterClass
	public static void stop() throws Exception {
		session.disconnect();
		server.close();
	}

	/**
	 * Reads the whole BLOBAT blob as UTF-8 text; try-with-resources closes the stream even when
	 * reading fails.
	 */
	private static String content(YQ1A attachment) throws Exception {
		try (InputStream in = attachment.getOccur().getBlob("BLOBAT").getContent()) {
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		}
	}

	@Test
	public void testDocumentsWithAttachments() throws Exception {
		// The user connects inside the test, on the session opened in start.
		IHRConversation conversation = session.connectUser("JDOE", "welcome1").createConversation();
		IHRRole role = conversation.getUser().getRole("HRMANAGER(FRA)");
		HRDMSDossier contract = (HRDMSDossier) new HRDMSDossierCollection("FDMS0", conversation, role).loadDossier(41);
		assertEquals("[HR, CONTRACT-E0001, E]", contract.getIdentifier().toString());
		assertEquals("E0001", contract.getKeyword("EMPLOYEE").get(0).getValue());
		assertEquals(2, contract.getAttachmentCount());
		// Attachments are indexed from 0, so index 1 is the second one, the 2023 amendment.
		assertEquals("Amendment of 2023", contract.getAttachment(1).getLabel());
		assertEquals("Amendment: yearly salary raised to 45500.50 EUR from 2023-01-01.", content(contract.getAttachment(1)));

		HRDMSDossierCollection documents = new HRDMSDossierCollection("FDMS0", conversation, role);
		HRDMSDossier payslip = (HRDMSDossier) documents.createDossier(new HRKey("HR", "PAYSLIP-E0001-2024-01"));
		payslip.getIdentifier().setLanguage("E");
		payslip.getTitles().setShortTitle("Payslip of January 2024");
		payslip.setStatus("VA");
		payslip.addKeyword("EMPLOYEE", "E0001");
		// Two text files become attachments with orders 1 and 2.
		for (int i = 1; i <= 2; i++) {
			File file = folder.newFile("payslip-" + i + ".txt");
			FileUtils.writeStringToFile(file, "Page " + i + " of the payslip of John Doe", StandardCharsets.UTF_8);
			YQ1A attachment = payslip.addAttachment();
			attachment.setOrder(i);
			attachment.setLabel("Page " + i);
			attachment.setBlob(file);
		}
		// The third attachment points at a URL instead of a file; with order 3 it reads back at
		// index 2.
		YQ1A archived = payslip.addAttachment();
		archived.setOrder(3);
		archived.setBlob("archive://ARCHIVE/dms/payslip-E0001-2024-01.pdf");
		// hasError is false once the server accepts the commit, and the payslip then has a dossier
		// number to load it by.
		assertFalse(payslip.commit().hasError());

		HRDMSDossier read = (HRDMSDossier) new HRDMSDossierCollection("FDMS0", conversation, role).loadDossier(payslip.getNudoss());
		assertEquals("Payslip of January 2024", read.getTitles().getShortTitle());
		assertEquals(3, read.getAttachmentCount());
		// Index 1 is the attachment added with order 2.
		assertEquals(2, read.getAttachment(1).getOrder());
		assertEquals("Page 2 of the payslip of John Doe", content(read.getAttachment(1)));
		assertEquals("archive://ARCHIVE/dms/payslip-E0001-2024-01.pdf", read.getAttachment(2).getBlobUrl());

		// A document without its key is refused with that one error
		HRDMSDossier unnamed = (HRDMSDossier) new HRDMSDossierCollection("FDMS0", conversation, role).createDossier(new HRKey("HR", ""));
		unnamed.getIdentifier().setLanguage("E");
		HRResultUserError.Error[] errors = unnamed.commit().getDossierCommitResult().getErrors();
		assertEquals(1, errors.length);
		assertEquals("Item <YQ00.IDFREE> is mandatory", errors[0].errorLabel);
	}
}
