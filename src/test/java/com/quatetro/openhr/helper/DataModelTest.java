/*
 * Builds collection parameters, turns them into XML with DataModelDumper, checks the XML against
 * the schema with DataModelValidator, parses it back with DataModelHandler and compares a second
 * dump of the read parameters with the first, character for character. The shared dump helper is
 * used by every test that produces XML. Other tests build a real HRDossierCollection over a
 * session on an AppServerFixture server and look at its dumped parameters. They also run
 * DataModelValidator as a program in its own JVM through Programs, and feed the validator a
 * document that breaks the schema.
 */
package com.quatetro.openhr.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetro.openhr.AccessMode;
import com.quatetro.openhr.HRSessionFactory;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.IHRUser;
import com.quatetro.openhr.beans.HRDataSourceParameters.DataSection;
import com.quatetro.openhr.desc.ExternalDesc;
import com.quatetro.openhr.dossier.HRDossierCollection;
import com.quatetro.openhr.dossier.HRDossierCollectionParameters;
import com.quatetro.openhr.dossier.HRDossierFactory;
import com.quatetro.stubs.appserver.AppServer;
import com.quatetro.stubs.appserver.AppServerFixture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

/**
 * A collection's configuration to XML, checked against datamodel-1_0.xsd, and back.
 */
public class DataModelTest {

    /**
     * A new folder for each test: one test makes the session's work directory in it, and the
     * validator test uses it both for the model file and as the child JVM's working directory.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The bytes are written and decoded as UTF-8, so the returned text agrees with the encoding
     * the dumper declares in its prolog.
     */
    private static String dump(HRDossierCollectionParameters parameters) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        Writer writer = new OutputStreamWriter(output, "UTF-8");
        new DataModelDumper().dump(parameters, writer);
        // Closing flushes the writer's buffer into output; taking the string before this could
        // miss the end of the document or all of it.
        writer.close();
        return output.toString("UTF-8");
    }

    @Test
    public void configurationIsDumpedValidatedAndReadBack() throws Exception {
        HRDossierCollectionParameters parameters = new HRDossierCollectionParameters();
        parameters.setDataStructureName("ZY");
        parameters.setProcessName("FS001");
        parameters.setActivity("ACT01");
        parameters.setType(HRDossierCollectionParameters.TYPE_NORMAL);
        parameters.setAccessMode(AccessMode.DELAYED);
        parameters.setPacketSize(50);
        // The value holds an ampersand and angle brackets, so the round trip shows that the dumper
        // escapes attribute text and the handler restores it.
        parameters.setAttribute("Centre", "R&D <Paris>");
        DataSection section = new DataSection("10");
        section.setSqlFilter("NOMUSE > 'A'");
        section.setPacketSize(20);
        section.addItemName("NOMUSE");
        // The true argument marks the BLOB as eager, which the read parameters must keep.
        section.addBlob("PHOTO", true);
        section.addExternal(new ExternalDesc("LIBSER", "CDSERV", "00", "LIBLON", "-", "ZD"));
        parameters.addDataSection(section);

        String xml = dump(parameters);
        // The XML declaration uses single quotes and the root element follows it directly, with no
        // line break in between.
        assertTrue(xml, xml.startsWith("<?xml version='1.0' encoding='UTF-8'?><configuration version='1.0'"));
        new DataModelValidator().validate(new StreamSource(new StringReader(xml)));

        DataModelHandler handler = new DataModelHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
        HRDossierCollectionParameters read = handler.getParameters();
        assertEquals("R&D <Paris>", read.getAttribute("Centre"));
        // The section added above is looked up at index 1 of the read list of sections.
        assertTrue(read.getDataSections().get(1).isEagerBlob("PHOTO"));
        // An identical second dump shows that reading lost, added or reordered nothing that the
        // dumper writes.
        assertEquals(xml, dump(read));
    }

    /** Against the stand-in server: a collection's own parameters keep the packet size of its sections. */
    @Test
    public void collectionParametersAreDumped() throws Exception {
        // The server is started before the session is configured, because the configuration is
        // built from it.
        AppServer server = AppServerFixture.start();
        PropertiesConfiguration configuration = AppServerFixture.configuration(server, folder.newFolder("work"));
        // The process list names FEMP0, the process of the collection below.
        configuration.setProperty("session.process_list", "FEMP0, *SDIC");
        IHRSession session = HRSessionFactory.getFactory().createSession(configuration);
        // The finally block disconnects and closes the server even when an assertion fails.
        try {
            IHRUser user = session.connectUser("JDOE", "welcome1");
            HRDossierCollectionParameters parameters = new HRDossierCollectionParameters();
            parameters.setDataStructureName("ZY");
            parameters.setProcessName("FEMP0");
            DataSection section = new DataSection("30");
            section.setPacketSize(7);
            parameters.addDataSection(section);
            HRDossierCollection collection = new HRDossierCollection(parameters, user.getMainConversation(),
                    user.getRole("HRMANAGER(FRA)"), new HRDossierFactory(HRDossierFactory.TYPE_DOSSIER));
            // The parameters are taken back from the collection, not from the object built above,
            // so the check covers what the collection keeps.
            String xml = dump(collection.getParameters());
            // The packet size of section 30 must appear as the last attribute of its element,
            // right after reverse-order.
            assertTrue(xml, xml.contains("reverse-order='false' packet-size='7'>"));
        } finally {
            session.disconnect();
            server.close();
        }
    }

    @Test
    public void validatorProgramChecksItsFixedFile() throws Exception {
        // The model file is written under the temporary folder, which Programs.run also uses as
        // the working directory of the child JVM.
        File model = new File(folder.getRoot(), "D:\\model2.xml");
        FileUtils.writeStringToFile(model, "<configuration version='1.0' access-mode='Delayed' packet-size='1'/>", "UTF-8");
        // A minimal configuration with a valid access mode and a numeric packet size gives exit
        // code 0.
        assertEquals(0, Programs.run(folder.getRoot(), DataModelValidator.class).exit);

        // A data section without its name, and a packet size that isn't a number
        FileUtils.writeStringToFile(model, "<configuration version='1.0' access-mode='Delayed' packet-size='x'>"
                + "<data-sections><data-section/></data-sections></configuration>", "UTF-8");
        // The same file is overwritten with a document that breaks the schema twice, so the
        // program must end with exit code 1 and report the failure on stderr.
        Programs run = Programs.run(folder.getRoot(), DataModelValidator.class);
        assertEquals(1, run.exit);
        assertTrue(run.err, run.err.contains("XMLValidationException"));
    }

    @Test
    public void documentOutOfTheSchemaFailsValidation() throws Exception {
        try {
            // Later is not an accepted access-mode value, and the document also holds an items
            // element.
            new DataModelValidator().validate(new StreamSource(new StringReader(
                    "<configuration version='1.0' access-mode='Later' packet-size='1'><items/></configuration>")));
            // This line is reached only if validate returns normally, so the test fails when no
            // XMLValidationException is thrown.
            fail();
        } catch (XMLValidationException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Later"));
        }
    }
}
