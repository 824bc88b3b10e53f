/*
 * Rebuilds an HRDossierCollectionParameters from the XML that DataModelDumper writes, as a SAX
 * handler whose callbacks share state across events. The configuration start tag creates the
 * parameters and an empty section list; a data-section start tag opens the current section, which
 * blob-item, item and external tags fill, and its end tag moves it into the list. Attribute text
 * is gathered across characters calls and stored when its element closes. getParameters returns
 * null until a configuration start tag has been seen.
 */
package com.quatetro.openhr.helper;

import com.quatetro.logging.Log;
import com.quatetro.openhr.AccessMode;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.beans.HRDataSourceParameters.DataSection;
import com.quatetro.openhr.desc.ExternalDesc;
import com.quatetro.openhr.dossier.HRDossierCollectionParameters;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX2 model of a dossier collection handler.
 * @see DataModelDumper
 *
 */
public class DataModelHandler extends DefaultHandler
{

    private static final String TAG_EXTERNAL = "external";

    private static final String TAG_ITEM = "item";

    private static final String TAG_BLOB_ITEM = "blob-item";

    private static final String TAG_DATA_SECTION = "data-section";

    private static final String TAG_ATTRIBUTE = "attribute";

    private static final String TAG_CONFIGURATION = "configuration";

    private static final Log logger = OPHRCLogger.main;

    private HRDossierCollectionParameters parameters;

    /**
     * characters may deliver one text in several chunks, e.g. 'attribute centre' as 'attri' and
     * 'bute centre', so pieces are appended and the buffer is emptied when the attribute element
     * closes.
     */
    private StringBuffer buffer = new StringBuffer(1024);

    private String attributeName;

    private boolean insideAttribute = false;
    
    /**
     * Section whose start tag was seen last, null outside one; blob-item, item and external tags
     * must therefore sit inside a data-section.
     */
    private DataSection dataSection;

    private List<DataSection> dataSections;

    public HRDossierCollectionParameters getParameters()
    {
        return parameters;
    }

    @Override
    public void startDocument() throws SAXException
    {
        if (logger.isDebugEnabled())
            logger.debug("Handling data model ...");
    }

    @Override
    public void endDocument() throws SAXException
    {
        if (logger.isDebugEnabled())
            logger.debug("Handled data model");
    }

    /**
     * Matching uses the qualified name only, so tags must appear with exactly these names and no
     * namespace prefix.
     */
    private String getElementName(String uri, String localName, String qName)
    {
        return qName;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
    {
        String elementName = getElementName(uri, localName, qName);
        if (TAG_CONFIGURATION.equals(elementName))
        {
            parameters = new HRDossierCollectionParameters();
            dataSections = new ArrayList<DataSection>();
            parameters.setActivity(atts.getValue("activity"));
            parameters.setDataStructureName(atts.getValue("data-structure"));
            parameters.setAccessMode(AccessMode.getEnum(atts.getValue("access-mode")));
            parameters.setProcessName(atts.getValue("process"));
            parameters.setType(atts.getValue("type"));
            // parseInt needs a present, numeric packet-size and throws NumberFormatException
            // otherwise; Boolean.valueOf gives true only for 'true' in any case, and false for
            // anything else, including a missing attribute.
            parameters.setPacketSize(Integer.parseInt(atts.getValue("packet-size")));
            parameters.setDisableRecordReply(Boolean.valueOf(atts.getValue("disable-record-reply")));
            parameters.setIgnoreSeriousWarnings(Boolean.valueOf(atts.getValue("ignore-serious-warnings")));
        }
        else if (TAG_ATTRIBUTE.equals(elementName))
        {
            attributeName = atts.getValue("name");
            insideAttribute = true;
        }
        else if (TAG_DATA_SECTION.equals(elementName))
        {
        	dataSection = new DataSection();
        	dataSection.setDataSectionName(atts.getValue("name"));
        	dataSection.setProcedureCode(atts.getValue("procedure-code"));
        	dataSection.setProcedureGroup(atts.getValue("procedure-group"));
        	dataSection.setSqlFilter(atts.getValue("sql-filter"));
        	dataSection.setForceModification(Boolean.valueOf(atts.getValue("force-modification")));
        	dataSection.setReverseOrder(Boolean.valueOf(atts.getValue("reverse-order")));
        	// A blank or missing section packet size keeps the DataSection default instead of
        	// failing in parseInt.
        	if (!StringUtils.isBlank(atts.getValue("packet-size")))
        	{
                dataSection.setPacketSize(Integer.parseInt(atts.getValue("packet-size")));
        	}
        }
        else if (TAG_BLOB_ITEM.equals(elementName))
        {
        	dataSection.addBlob(atts.getValue("name"), Boolean.valueOf(atts.getValue("eager")).booleanValue());
        }
        else if (TAG_ITEM.equals(elementName))
        {
        	dataSection.addItemName(atts.getValue("name"));
        }
        else if (TAG_EXTERNAL.equals(elementName))
        {
            dataSection.addExternal(new ExternalDesc(
            		atts.getValue("field"), 
            		atts.getValue("source-item"), 
            		atts.getValue("target-data-section"), 
            		atts.getValue("target-item"),
            		atts.getValue("link"),
            		atts.getValue("target-data-structure")
            		));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        String elementName = getElementName(uri, localName, qName);
        if (TAG_CONFIGURATION.equals(elementName))
        {
            // The sections are added together, so that "00" is not inserted before the file's own one.
            if (!dataSections.isEmpty())
                parameters.addDataSections(dataSections);
        }
        else if (TAG_ATTRIBUTE.equals(elementName))
        {
        	// The buffer and flag are reset afterwards so text between later elements is not
        	// collected.
        	parameters.setAttribute(attributeName, buffer.toString());
            attributeName = null;
            buffer.setLength(0);
            insideAttribute = false;
        }
        else if (TAG_DATA_SECTION.equals(elementName))
        {
        	dataSections.add(dataSection);
        	dataSection = null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        if (insideAttribute)
            buffer.append(ch, start, length);
    }

}
