/*
 * Rebuilds one dossier's content from SAX events for a dossier element, filling a dossier that
 * already exists rather than creating one. The fields track the current position: dataSect and
 * occur are set by their start tags and cleared by their end tags, item text accumulates in
 * buffer, and blob text in blobBuffer. On each item end tag, the text is parsed against the
 * dictionary's item definition and stored in the occur. Blob elements are honoured only in version
 * 1.1 documents and only inside an item. Unknown element names are ignored rather than rejected.
 */
package com.quatetro.openhr.helper;

import com.quatetro.blob.BlobUtils;
import com.quatetro.logging.Log;
import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.blob.IHRBlob;
import com.quatetro.openhr.dossier.HRDataSect;
import com.quatetro.openhr.dossier.HRDossier;
import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HROccur;
import com.quatetro.wutil.WFile;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

import org.apache.commons.lang.Validate;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Implementation of a SAX parser for parsing XML documents that define a dossier
 * 
 * The DTD can be found in the {@link DossierDumper} class definition
 * 
 * 
 */
public class DossierHandler extends DefaultHandler {

  //
  // CONSTANTS
  //

  private static final String TAG_ITEM = "item";
  private static final String TAG_OCCUR = "occur";
  private static final String TAG_DATA_SECTION = "data-section";
  private static final String TAG_DOSSIER = "dossier";
  private static final String TAG_BLOB = "blob";

  private static final String VERSION_1_0 = "1.0";
  private static final String VERSION_1_1 = "1.1";

  private static final Log logger = OPHRCLogger.main;

  //
  // FIELDS
  //

  private final HRDossier dossier;
  /**
   * Null outside a data section, or when the named section is missing in lenient mode; in that
   * case occur stays null and the section's items are skipped.
   */
  private HRDataSect dataSect;
  private HROccur occur;
  private String itemName;
  private StringBuffer buffer = new StringBuffer(1024);
  /**
   * Set only for items inside a known occur, so text of skipped items is never buffered.
   */
  private boolean insideItem = false;
  private boolean insideBlob = false;

  // blob
  private String filename;
  private String theme;
  private StringBuffer blobBuffer = new StringBuffer(1024);
  private IHRBlob.Storage storage;

  /**
   * Defaults to true, so unknown data sections are logged and skipped rather than failing the
   * parse.
   */
  private boolean lenient = true;
  
  private String version;
  
  //
  // CONSTRUCTORS
  //

  public DossierHandler(HRDossier dossier) {
    Validate.isTrue(dossier != null, "The given dossier is null");

    this.dossier = dossier;
  }

  //
  // METHODS
  //

  public HRDossier getDossier() {
    return dossier;
  }

  @Override
  public void startDocument() throws SAXException {
  }

  @Override
  public void endDocument() throws SAXException {
  }

  private String getElementName(String uri, String localName, String qName) {
    return qName;
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    String elementName = getElementName(uri, localName, qName);

    if (TAG_DOSSIER.equals(elementName)) {
      
      // check dossier's data structure
      if (logger.isDebugEnabled())  logger.debug("Handling dossier ...");
      String dataStructure = atts.getValue("data-structure");
      if (!dossier.getDataStructureName().equals(dataStructure)) throw new SAXException("The dossier's data structure <" + dossier.getDataStructureName() + "> and the read data structure <" + dataStructure + "> don't match");
      
      // get the version (default version is 1.0)
      version = atts.getValue("version");
      // A dossier without a version attribute is read as 1.0, which turns off blob handling below.
      if (version == null) version = VERSION_1_0;
      if (!isValidVersion(version)) throw new SAXException("Unsupported version <" + version + ">");

    } else if (TAG_DATA_SECTION.equals(elementName)) {
      
      String name = atts.getValue("name");
      dataSect = dossier.getDataSectionByName(name);
      if (dataSect == null) {
        if (!lenient) {
          throw new SAXException("Can't find data section <" + dossier.getDataStructureName() + name + ">. Check the dossier's data sections or set the lenient attribute to true");
        } else {
          logger.warn("Can't find data section <" + dossier.getDataStructureName() + name + ">. Ignoring updates on missing data section ...", new Object[0]);
        }
      }
    
    } else if (TAG_OCCUR.equals(elementName)) {
      
      if (dataSect != null) {
        // Section 00 has a single occur that is fetched and updated in place; every other section
        // gets a new occur for each occur element, so repeated occur elements add occurs.
        if ("00".equals(dataSect.getDataSectionName())) {
          // free
          occur = dataSect.getOccur();
        } else {
          // non free DS
          try {
            occur = dataSect.createOccur();
          } catch (HRDossierCollectionException ex) {
            throw new SAXException("Error when creating new occur", ex);
          }
        }
      }
    
    } else if (TAG_ITEM.equals(elementName)) {
      
      // Items of an occur that was never created, as in a skipped data section, leave insideItem
      // false.
      if (occur != null) {
        itemName = atts.getValue("name");
        insideItem = true;
      }
    
    } else if (TAG_BLOB.equals(elementName) && isVersion1_1() && insideItem) {
      
      filename = atts.getValue("filename");
      theme = atts.getValue("theme");
      storage = IHRBlob.Storage.byValue(atts.getValue("storage"));
      insideBlob = true;
    }
  }

	private boolean isVersion1_1() {
		return VERSION_1_1.equals(version);
	}

  private boolean isValidVersion(String _version) {
    return VERSION_1_0.equals(_version) || VERSION_1_1.equals(_version);
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    String elementName = getElementName(uri, localName, qName);

    if (TAG_DOSSIER.equals(elementName)) {

      if (logger.isDebugEnabled()) logger.debug("Handled dossier");
    
    } else if (TAG_DATA_SECTION.equals(elementName)) {

      dataSect = null;
    
    } else if (TAG_OCCUR.equals(elementName)) {

      occur = null;

    } else if (TAG_ITEM.equals(elementName)) {

      if (occur != null) {
        try {
          String value = buffer.toString();

          // The item definition is resolved from the dossier's data structure through the section
          // to the item, so ItemUtils.parseValue can parse the text by the item's declared type.
          IHRItem item = dossier.getDossierCollection().getDictionary().getDataStructureByName(dossier.getDataStructureName()).getDataSectionByName(dataSect.getDataSectionName()).getItemByName(itemName);
          occur.setValue(itemName, ItemUtils.parseValue(item, value));
        } catch (HRDossierCollectionException ex) {
          throw new SAXException("Error when updating occur", ex);
        } catch (ParseException ex) {
          throw new SAXException("Error when parsing value <" + buffer.toString() + ">", ex);
        }
      }
      // State is reset even when the item was skipped, so text cannot carry over into the next
      // item.
      itemName = null;
      insideItem = false;
      buffer.setLength(0);
      
    } else if (TAG_BLOB.equals(elementName) && isVersion1_1() && insideItem) {
      // Only database storage creates a blob from the element's text; for any other storage value
      // the blob element only resets the blob state.
      if (IHRBlob.Storage.DATABASE.equals(storage)) {
        try {
          String content = blobBuffer.toString();

          // decode content and save it to a file
          File srcFile = WFile.createTempFile("blob-", ".dat");
          // The text is written to one temporary file and BlobUtils decodes it into a second,
          // which becomes the blob content; this reverses the encoding done by DossierDumper.
          File destFile = WFile.createTempFile("blob-", ".dat");
          WFile.writeString(srcFile, content);
          BlobUtils.decodeContent(srcFile, destFile);

          IHRBlob blob = occur.createBlob(itemName);
          blob.setContent(destFile);
          blob.setFilename(filename);
          blob.setTheme(theme);

        } catch (HRDossierCollectionException ex) {
          throw new SAXException("Error when updating occur", ex);
        } catch (IOException ex) {
          throw new SAXException("Error when creating BLOB <" + itemName + ">", ex);
        }
      }
      
      // reset attributes
      filename = null;
      theme = null;
      storage = null;
      blobBuffer.setLength(0);

      insideBlob = false;
    }
  }

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    // SAX may deliver one text node in several calls, so text is appended: inside a blob it goes
    // to blobBuffer, otherwise to the item buffer.
    if (insideItem) {
      if (insideBlob) {
        blobBuffer.append(ch, start, length);
      } else {
        buffer.append(ch, start, length);
      }
    }
  }

  public boolean isLenient() {
    return lenient;
  }

  public void setLenient(boolean lenient) {
    this.lenient = lenient;
  }
}
