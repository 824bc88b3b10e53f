/*
 * Parses a dossier collection XML document with SAX, checking the root element against the target
 * collection and turning each dossier element into a new dossier of that collection. Outside a
 * dossier it handles the dossier-collection and dossiers wrappers itself and rejects any other
 * element. Once a dossier element starts, a fresh DossierHandler receives every SAX event until
 * that dossier's end tag. The finished dossier is then appended to the list read by getDossiers
 * and getDossierCount. A non-null dossierHandler field is the only marker of being inside a
 * dossier.
 */
package com.quatetro.openhr.helper;

import com.quatetro.logging.Log;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.dossier.HRDossier;
import com.quatetro.openhr.dossier.HRDossierCollection;
import com.quatetro.openhr.dossier.HRDossierCollectionException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Implementation of a SAX parser for parsing XML documents that define a dossier collection
 * 
 * The DTD can be found in the {@link DossierCollectionDumper} class definition
 * 
 * 
 */
public class DossierCollectionHandler extends DefaultHandler {

  //
  // CONSTANTS
  //

  private static final Log logger = OPHRCLogger.main;

  /**
   * Element names are compared against the qualified name reported by the parser.
   */
  private static final String TAG_DOSSIER_COLLECTION = "dossier-collection";
  private static final String TAG_DOSSIERS = "dossiers";
  private static final String TAG_DOSSIER = "dossier";

  /**
   * The root element accepts only this version, and its version attribute is mandatory; on dossier
   * elements, DossierHandler defaults the version instead.
   */
  private static final String VERSION_1_0 = "1.0";

  //
  // FIELDS
  //

  private final HRDossierCollection dossierCollection;

  private String version;
  /**
   * Non-null exactly while the parser is between a dossier start tag and its matching end tag;
   * every delegating callback below tests it.
   */
  private DossierHandler dossierHandler;
  private HRDossier dossier;
  /**
   * Dossiers completed in the current parse, in document order; startDocument clears it so the
   * handler can run another parse.
   */
  private List<HRDossier> dossiers = new ArrayList<HRDossier>();

  //
  // CONSTRUCTORS
  //

  public DossierCollectionHandler(HRDossierCollection dossierCollection) {
    Validate.isTrue(dossierCollection != null, "The given dossier collection is null");

    this.dossierCollection = dossierCollection;
  }

  //
  // METHODS
  //

  public HRDossierCollection getDossierCollection() {
    return dossierCollection;
  }

  @Override
  public void startDocument() throws SAXException {
    // Resets per-parse state, so a previous parse aborted by an exception inside a dossier cannot
    // route the next document's events into a stale dossier handler.
    dossiers.clear();
    dossierHandler = null;
    dossier = null;
  }

  @Override
  public void endDocument() throws SAXException {
  }

  private boolean isValidVersion(String _version) {
    return VERSION_1_0.equals(_version);
  }

  /**
   * Uses qName only and ignores uri and localName, so matching depends on the prefix as written:
   * an element written as h:dossier is not recognised as dossier.
   */
  private String getElementName(String uri, String localName, String qName) {
    return qName;
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    String elementName = getElementName(uri, localName, qName);

    // Delegation is checked first, so data-section, occur and item elements never reach the
    // unsupported-element branch while a dossier is open.
    if (dossierHandler != null) {
      dossierHandler.startElement(uri, localName, qName, atts);

    } else if (TAG_DOSSIER_COLLECTION.equals(elementName)) {

      if (logger.isDebugEnabled())  logger.debug("Handling dossier collection ...");
      String dataStructure = atts.getValue("data-structure");
      // A missing data-structure attribute gives null here, which fails equals and is reported as
      // a mismatch.
      if (!dossierCollection.getDataStructureName().equals(dataStructure)) throw new SAXException("The collection's data structure <" + dossierCollection.getDataStructureName() + "> and the read data structure <" + dataStructure + "> don't match");
      
      version = atts.getValue("version");
      if (version == null) throw new SAXException("Unable to determine version");
      if (!isValidVersion(version)) throw new SAXException("Unsupported version <" + version + ">");

    } else if (TAG_DOSSIERS.equals(elementName)) {

      // do nothing

    } else if (TAG_DOSSIER.equals(elementName)) {

      try {
        // The dossier is created before its content is read; if parsing fails later, it is never
        // added to the dossiers list.
        dossier = dossierCollection.createDossier();
      } catch (HRDossierCollectionException ex) {
        throw new SAXException("Unable to create dossier", ex);  
      }
      dossierHandler = new DossierHandler(dossier);
      // The dossier start tag itself is forwarded so the new handler can check its data-structure
      // and version attributes.
      dossierHandler.startElement(uri, localName, qName, atts);

    } else {
      throw new SAXException("Unsupported element <" + elementName + ">");
    }
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    String elementName = getElementName(uri, localName, qName);

    if (dossierHandler != null) {

      // let handled by the dossier handler
      dossierHandler.endElement(uri, localName, qName);

      // Only the dossier end tag ends delegation; the end event is forwarded first so the dossier
      // handler also sees its own closing tag.
      if (TAG_DOSSIER.equals(elementName)) { // test for dossier element

        dossierHandler = null;
        dossiers.add(dossier);
      }
    
    } else if (TAG_DOSSIER_COLLECTION.equals(elementName)) {

      if (logger.isDebugEnabled()) logger.debug("Handled dossier collection");
    
    } else if (TAG_DOSSIERS.equals(elementName)) {

      // do nothing

    } else {
      // An unknown end tag at collection level fails the parse, just as an unknown start tag does.
      throw new SAXException("Unsupported element <" + elementName + ">");
    }
  }

  public int getDossierCount() {
    return dossiers.size();
  }

  // SAX DocumentHandler interface __________________________________________

  @Override
  public void characters(char[] ch, int start, int length)
          throws SAXException {
    
    // Text outside any dossier, such as whitespace between dossier elements, goes to the
    // DefaultHandler implementation, which ignores it.
    if (dossierHandler != null) {
      dossierHandler.characters(ch, start, length);
    } else {
      super.characters(ch, start, length);
    }
  }

  @Override
  public void endPrefixMapping(String prefix)
      throws SAXException {
    
    if (dossierHandler != null) {
      dossierHandler.endPrefixMapping(prefix);
    } else {
      super.endPrefixMapping(prefix);
    }
  }

  @Override
  public void ignorableWhitespace(char[] ch, int start, int length)
      throws SAXException {
    
    if (dossierHandler != null) {
      dossierHandler.ignorableWhitespace(ch, start, length);
    } else {
      super.ignorableWhitespace(ch, start, length);
    }
  }

  @Override
  public void notationDecl(String name, String publicId, String systemId)
      throws SAXException {
    
    if (dossierHandler != null) {
      dossierHandler.notationDecl(name, publicId, systemId);
    } else {
      super.notationDecl(name, publicId, systemId);
    }
  }

  @Override
  public void processingInstruction(String target, String data)
          throws SAXException {
    
    if (dossierHandler != null) {
      dossierHandler.processingInstruction(target, data);
    } else {
      super.processingInstruction(target, data);
    }
  }

  @Override
  public InputSource resolveEntity(String publicId, String systemId)
          throws SAXException {
    
    // Runtime exceptions pass through unchanged; checked exceptions from the base resolveEntity
    // are wrapped so that only SAXException leaves this method.
    try {
      if (dossierHandler != null) {
        return dossierHandler.resolveEntity(publicId, systemId);
      } else {
        return super.resolveEntity(publicId, systemId);
      }
    } catch (RuntimeException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new SAXException(ex);
    }
  }

  @Override
  public void setDocumentLocator(Locator locator) {
    if (dossierHandler != null) {
      dossierHandler.setDocumentLocator(locator);
    } else {
      super.setDocumentLocator(locator);
    }
  }

  @Override
  public void skippedEntity(String name)
          throws SAXException {
    
    if (dossierHandler != null) {
      dossierHandler.skippedEntity(name);
    } else {
      super.skippedEntity(name);
    }
  }

  @Override
  public void startPrefixMapping(String prefix, String uri)
          throws SAXException {
    
    if (dossierHandler != null) {
      dossierHandler.startPrefixMapping(prefix, uri);
    } else {
      super.startPrefixMapping(prefix, uri);
    }
  }

  @Override
  public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName)
          throws SAXException {
    
    if (dossierHandler != null) {
      dossierHandler.unparsedEntityDecl(name, publicId, systemId, notationName);
    } else {
      super.unparsedEntityDecl(name, publicId, systemId, notationName);
    }
  }
  
  public List<HRDossier> getDossiers() {
    // Read-only view over the live list, so it shows dossiers added by a later parse and becomes
    // empty at the next startDocument.
    return Collections.unmodifiableList(dossiers);
  }
}
