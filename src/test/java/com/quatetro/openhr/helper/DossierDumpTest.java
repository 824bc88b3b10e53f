package com.quatetro.openhr.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetro.openhr.HRSessionFactory;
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
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Job 29: a dossier with an item of each type and a BLOB, dumped and reloaded equal, alone and in
 * a collection; the import/export data source.
 */
public class DossierDumpTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DictionarySession session;

    @Before
    public void openSession() throws Exception {
        session = new DictionarySession(folder.newFolder("cache"));
    }

    private HRDossierCollection collection() {
        HRDossierCollectionParameters parameters = new HRDossierCollectionParameters();
        parameters.setDataStructureName("ZY");
        parameters.setProcessName("FS001");
        parameters.setType(HRDossierCollectionParameters.TYPE_NORMAL);
        parameters.addDataSection(new DataSection("10"));
        return new HRDossierCollection(parameters, session.conversation(), DictionarySession.role(),
                new HRDossierFactory(HRDossierFactory.TYPE_DOSSIER));
    }

    private static HROccur dossier(HRDossierCollection collection, String matcle) throws Exception {
        HRDossier dossier = collection.createDossier();
        dossier.getDataSectionByName("00").getOccur().setValue("MATCLE", matcle);
        HROccur occur = dossier.getDataSectionByName("10").createOccur();
        occur.setValue("CHARAC", "Dupont");
        return occur;
    }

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
        Object[] values = { "UPPERC", "DUPONT", "VARCHR", "Jean & Marie", "INTEGR", 42, "DECIMA", 12.5,
                "AMOUNT", 1234.56, "AMOUNTD", "EUR", "DATEIT", Date.valueOf("2024-01-15"),
                "TSITEM", Timestamp.valueOf("2024-01-15 10:30:00"), "DURATI", 7, "QDATEI", Date.valueOf("2024-02-01"),
                "AMOUNG", 99.5, "SIGNED", -3, "UNSIGN", 3, "YEARIT", Date.valueOf("2024-01-01"),
                "MONTHI", Date.valueOf("2024-03-01"), "DBCSIT", "dbcs", "MBCSIT", "mbcs" };
        for (int i = 0; i < values.length; i += 2) {
            occur.setValue((String) values[i], values[i + 1]);
        }
        File photo = folder.newFile("photo.png");
        FileUtils.writeStringToFile(photo, "PNG image", "UTF-8");
        IHRBlob blob = occur.createBlob("PHOTO");
        blob.setContent(photo);
        blob.setFilename("photo.png");

        String dump = dump(occur.getDataSection().getDossier());
        assertTrue(dump, dump.contains("<item name='TSITEM'>2024-01-15-10.30.00</item>"));
        assertTrue(dump, dump.contains("<item name='PHOTO'><blob filename='photo.png'"));

        HRDossier reloaded = collection().createDossier();
        parse(dump, new DossierHandler(reloaded));
        assertEquals(dump, dump(reloaded));
        HROccur reloadedOccur = reloaded.getDataSectionByName("10").getOccurs().nextOccur();
        assertEquals("PNG image", IOUtils.toString(reloadedOccur.getBlob("PHOTO").getContent(), "UTF-8"));
    }

    @Test
    public void dumpOfAnotherDataStructureIsRefused() throws Exception {
        HRDossierCollection collection = collection();
        String dump = dump(dossier(collection, "E0001").getDataSection().getDossier());
        try {
            parse(dump.replace("data-structure='ZY'", "data-structure='ZX'"), new DossierHandler(collection.createDossier()));
            fail();
        } catch (SAXException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("<ZY> and the read data structure <ZX> don't match"));
        }
    }

    @Test
    public void collectionIsDumpedAndReloadedEqual() throws Exception {
        HRDossierCollection collection = collection();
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
        assertEquals(dump.toString(), again.toString());
    }

    @Test
    public void importExportDataSourceOpensEverySection() throws Exception {
        HRDataSource source = ImpExpUtils.createDataSource(session.conversation(), DictionarySession.role(),
                session.getDictionary().getDataStructureByName("ZY"));
        assertTrue(source.isActive());
        assertEquals(UpdateMode.NO_REPLY, source.getUpdateMode());
        assertEquals("00", source.getDataNode().getName());
        assertEquals("10", source.getDataNodeByName("10").getName());
    }

    /** Against the stand-in server: the employees (ZY) with their five sections, 00 first. */
    @Test
    public void importExportDataSourceOpensEverySectionOfTheServer() throws Exception {
        AppServer server = AppServerFixture.start();
        PropertiesConfiguration configuration = AppServerFixture.configuration(server, folder.newFolder("work"));
        configuration.setProperty("session.process_list", "FEMP0, *SDIC");
        IHRSession connected = HRSessionFactory.getFactory().createSession(configuration);
        try {
            IHRUser user = connected.connectUser("JDOE", "welcome1");
            HRDataSource source = ImpExpUtils.createDataSource(user.getMainConversation(), user.getRole("HRMANAGER(FRA)"),
                    connected.getDictionary().getDataStructureByName("ZY"));
            List<String> names = new ArrayList<String>(Collections.singletonList(source.getDataNode().getName()));
            for (int i = 0; i < source.getDataNode().getChildCount(); i++) {
                names.add(source.getDataNode().getChild(i).getName());
            }
            assertEquals(Arrays.asList("00", "10", "20", "30", "40"), names);
        } finally {
            connected.disconnect();
            server.close();
        }
    }
}
