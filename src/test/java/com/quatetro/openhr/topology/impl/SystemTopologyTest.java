package com.quatetro.openhr.topology.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetro.openhr.topology.IEnvironment;
import com.quatetro.openhr.topology.IFunction;
import com.quatetro.openhr.topology.IHRaSpaceFunction;
import com.quatetro.openhr.topology.IOnlineQueryServerFunction;
import com.quatetro.openhr.topology.IQueryServerFunction;
import com.quatetro.openhr.topology.IQueryServerNode;
import com.quatetro.openhr.topology.ISystemTopology;
import com.quatetro.util.HRSystemProperty;
import com.quatetro.wutil.xml.WXMLTools;

import java.io.File;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The functions, nodes and links of the shipped example/topology.xml, read as the session's loader
 * reads them (the session's own path is in HRSessionJobsTest): the file named by the system property,
 * read with WXMLTools, given to SystemTopology.
 */
public class SystemTopologyTest {

    private static Document loadDescription() throws Exception {
        System.setProperty(HRSystemProperty.OPENHR_SYSTEM_TOPOLOGY_DESCRIPTION_FILE.getSystemProperty(),
                "example/topology.xml");
        return WXMLTools.loadXMLDocument(new File(HRSystemProperty.OPENHR_SYSTEM_TOPOLOGY_DESCRIPTION_FILE.getValue()));
    }

    @Test
    public void readsShippedDescription() throws Exception {
        ISystemTopology topology = new SystemTopology(loadDescription(), true);
        assertFalse(topology.isPasswordProtected());
        IEnvironment env = topology.getEnvironment();
        assertEquals("EXAMPLE", env.getName());
        assertEquals(5, env.getFunctionCount());
        assertEquals(2999, env.getInputFormat().getAcceptedMaxYear());

        assertEquals("org.h2.Driver", env.getDesignServerFunction().getJdbcConnector().getDriverClass());
        assertEquals("sa", env.getDesignServerFunction().getJdbcConnector().getDefaultProfile().getUser());
        assertTrue(env.getDesignServerFunction().getAcceptedTrees().contains("ZO"));

        IQueryServerFunction query = (IQueryServerFunction) env.getDefaultFunction(IFunction.Type.QUERY_SERVER);
        assertEquals("QUERY", query.getName());
        assertEquals(1099, query.getRmiPort());
        assertEquals(9100, query.getTcpConnector().getTcpPort());
        assertEquals("127.0.0.1", query.getFtpLink().getHostName());
        assertEquals(2121, query.getFtpLink().getPort());
        assertFalse(query.getFtpLink().isLocal());
        IQueryServerNode node = (IQueryServerNode) query.getNodes().get(0);
        // The node's PARAMETER wins over its SMTPPort attribute.
        assertEquals(2525, node.getSmtpPort());
        assertEquals(9102, node.getAdminPort());

        assertEquals("http://127.0.0.1:8081/tpquery/",
                ((IOnlineQueryServerFunction) env.getFunction("ONLINEQUERY")).getHttpConnector().getConnectionURL());
        assertEquals(1, env.getFunction("ONLINEQUERY").getNodes().size());
        assertEquals("http://127.0.0.1:8082/hr-space/",
                ((IHRaSpaceFunction) env.getFunction("HRASPACE")).getHttpConnector().getConnectionURL());
        assertEquals(IFunction.Type.ARCHIVE_VOLUME, env.getFunction("ARCHIVE").getType());
        assertTrue(env.getQueryExploitation("EXAMPLE").getArchiveVolumeToClientLink().isLocal());
    }

    @Test
    public void queryServerWithoutTcpConnectorIsRejected() throws Exception {
        Document document = loadDescription();
        Node connector = document.getElementsByTagName("HRCONNECTIONTCP").item(0);
        connector.getParentNode().removeChild(connector);
        try {
            new SystemTopology(document, true);
            fail();
        } catch (RuntimeException e) {
            assertEquals("The given <FCTQRY> element should have a <HRCONNECTIONTCP> child element", e.getMessage());
        }
    }
}
