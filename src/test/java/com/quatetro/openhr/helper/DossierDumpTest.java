/*
 * Uses one session on an AppServerFixture server, shared by every test in the class, to build
 * employee dossiers of data structure ZY. A dossier gets values of several types in sections 10
 * and 20 and a BLOB in section 40, is dumped with DossierDumper and parsed back with
 * DossierHandler into a new dossier, whose dump must be identical. The same round trip is done for
 * a whole collection with DossierCollectionDumper and DossierCollectionHandler. A dump that names
 * another data structure must be refused. The last test opens an import/export data source on ZY
 * and checks which sections it opens.
 */
package com.quatetro.openhr.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetro.openhr.HRSessionFactory;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.IHRUser;
import com.quatetro.openhr.UpdateMode;
import com.quatetro.openhr.beans.HRDataSource;
import com.quatetro.openhr.beans.HRDataSourceParameters.DataSection;
import com.quatetro.openhr.blob.IHRBlob;
import com.quatetro.openhr.dossier.HRDossier;
import com.quatetro.openhr.dossier.HRDossierCollection;
import com.quatetro.openhr.dossier.HRDossierCollectionParameters;
import com.quatetro.openhr.dossier.HRDossierFactory;
import com.quatetro.openhr.dossier.HROccur;
import com.quatetro.openhr.impexp.ImpExpUtils;
import com.quatetro.stubs.appserver.AppServer;
import com.quatetro.stubs.appserver.AppServerFixture;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An employee of the stand-in application server with items of its types and a BLOB,
 * dumped and reloaded equal, alone and in a collection; the import/export data source.
 */
public class DossierDumpTest {

    /**
     * A class rule, so the folder lives as long as the shared session that keeps its cache there;
     * the photo file of one test is also created in it.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * The server, session, conversation and role are set once in connect and shared by all tests,
     * so no test closes or replaces them.
     */
    private static AppServer server;

    private static IHRSession session;

    private static IHRConversation conversation;

    private static IHRRole role;

    @BeforeClass
    public static void connect() throws Exception {
        server = AppServerFixture.start();
        session = HRSessionFactory.getFactory().createSession(AppServerFixture.configuration(server, folder.getRoot()));
        IHRUser user = session.connectUser("JDOE", "welcome1");
        conversation = user.createConversation();
        role = user.getRole("HRMANAGER(FRA)");
    }

    /**
     * The session is disconnected before its server is closed.
     */
    @AfterClass
    public static void disconnect() throws Exception {
        session.disconnect();
        server.close();
    }

    /**
     * Each call returns a new collection with the same sections, 10, 20 and 40 with its PHOTO
     * BLOB. A dossier reloaded into it is therefore configured like the one that was dumped, and
     * the two dumps can be compared as text.
     */
    private static HRDossierCollection collection() {
        HRDossierCollectionParameters parameters = new HRDossierCollectionParameters();
        parameters.setDataStructureName("ZY");
        parameters.setProcessName("FEMP0");
        parameters.setType(HRDossierCollectionParameters.TYPE_NORMAL);
        parameters.addDataSection(new DataSection("10"));
        parameters.addDataSection(new DataSection("20"));
        DataSection documents = new DataSection("40");
        documents.addBlob("PHOTO");
        parameters.addDataSection(documents);
        return new HRDossierCollection(parameters, conversation, role, new HRDossierFactory(HRDossierFactory.TYPE_DOSSIER));
    }

    /**
     * Creates a dossier in the given collection, sets its key MATCLE on the occurrence of section
     * 00 and adds one occurrence to section 10. It returns that occurrence, from which callers
     * reach the dossier through getDataSection().getDossier().
     */
    private static HROccur dossier(HRDossierCollection collection, String matcle) throws Exception {
        HRDossier dossier = collection.createDossier();
        dossier.getDataSectionByName("00").getOccur().setValue("MATCLE", matcle);
        HROccur occur = dossier.getDataSectionByName("10").createOccur();
        occur.setValue("NOMUSE", "Dupont");
        return occur;
    }

    /**
     * A StringWriter takes characters, so this dump involves no encoding step.
     */
    private static String dump(HRDossier dossier) throws Exception {
        StringWriter dump = new StringWriter();
        new DossierDumper().dump(dossier, dump);
        return dump.toString();
    }

    private static void parse(String xml, DefaultHandler handler) throws Exception {
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
    }

    @Test
    public void dossierIsDumpedAndReloadedEqual() throws Exception {
        HROccur occur = dossier(collection(), "E0001");
        occur.setValue("PRENOM", "Jean & Marie");
        // The values cover a date, an integer, a decimal, a currency code and a timestamp, so the
        // dump writes each type in its own format.
        occur.setValue("DATNAI", Date.valueOf("1980-01-15"));
        occur.setValue("NBENFA", 2);
        HRDossier dossier = occur.getDataSection().getDossier();
        HROccur salary = dossier.getDataSectionByName("20").createOccur();
        salary.setValue("DATEFF", Date.valueOf("2024-01-01"));
        salary.setValue("SALAIR", new BigDecimal("45000.50"));
        salary.setValue("DEVISE", "EUR");
        salary.setValue("MAJLE", Timestamp.valueOf("2024-01-15 10:30:00"));
        HROccur document = dossier.getDataSectionByName("40").createOccur();
        document.setValue("TITDOC", "Photo");
        // The BLOB content comes from a real file of known text, so the reloaded content can be
        // compared with it.
        File photo = folder.newFile("photo.png");
        FileUtils.writeStringToFile(photo, "PNG image", "UTF-8");
        IHRBlob blob = document.createBlob("PHOTO");
        blob.setContent(photo);
        blob.setFilename("photo.png");

        String dump = dump(dossier);
        // A timestamp is written with a dash between date and time, and with dots between hours,
        // minutes and seconds.
        assertTrue(dump, dump.contains("<item name='MAJLE'>2024-01-15-10.30.00</item>"));
        // The BLOB element carries the file name set above.
        assertTrue(dump, dump.contains("<item name='PHOTO'><blob filename='photo.png'"));

        // The reload goes into a new dossier of a new collection with the same configuration.
        HRDossier reloaded = collection().createDossier();
        parse(dump, new DossierHandler(reloaded));
        // The same text on a second dump shows that every section, value and BLOB came back.
        assertEquals(dump, dump(reloaded));
        HROccur reloadedDocument = reloaded.getDataSectionByName("40").getOccurs().nextOccur();
        // The BLOB content itself, not only its name, is read back from the dump.
        assertEquals("PNG image", IOUtils.toString(reloadedDocument.getBlob("PHOTO").getContent(), "UTF-8"));
    }

    @Test
    public void dumpOfAnotherDataStructureIsRefused() throws Exception {
        HRDossierCollection collection = collection();
        String dump = dump(dossier(collection, "E0001").getDataSection().getDossier());
        try {
            // Changing only the data-structure attribute must make the handler throw a
            // SAXException that names both structures.
            parse(dump.replace("data-structure='ZY'", "data-structure='ZX'"), new DossierHandler(collection.createDossier()));
            fail();
        } catch (SAXException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("<ZY> and the read data structure <ZX> don't match"));
        }
    }

    @Test
    public void collectionIsDumpedAndReloadedEqual() throws Exception {
        HRDossierCollection collection = collection();
        // Two dossiers with different keys, so the count read back is two and not one.
        dossier(collection, "E0001");
        dossier(collection, "E0002");
        StringWriter dump = new StringWriter();
        new DossierCollectionDumper().dump(collection, dump);

        HRDossierCollection reloaded = collection();
        DossierCollectionHandler handler = new DossierCollectionHandler(reloaded);
        parse(dump.toString(), handler);
        assertEquals(2, handler.getDossierCount());
        StringWriter again = new StringWriter();
        new DossierCollectionDumper().dump(reloaded, again);
        // Dumping the reloaded collection must give the same text as the original dump.
        assertEquals(dump.toString(), again.toString());
    }

    /** The employees (ZY) with their five sections, 00 first. */
    @Test
    public void importExportDataSourceOpensEverySection() throws Exception {
        // The data source is built from the dictionary's description of ZY.
        HRDataSource source = ImpExpUtils.createDataSource(conversation, role,
                session.getDictionary().getDataStructureByName("ZY"));
        assertTrue(source.isActive());
        assertEquals(UpdateMode.NO_REPLY, source.getUpdateMode());
        // The list starts with the name of the root node and then adds each child's name in order,
        // giving the expected list of five names with 00 first.
        List<String> names = new ArrayList<String>(Collections.singletonList(source.getDataNode().getName()));
        for (int i = 0; i < source.getDataNode().getChildCount(); i++) {
            names.add(source.getDataNode().getChild(i).getName());
        }
        assertEquals(Arrays.asList("00", "10", "20", "30", "40"), names);
    }
}
