package com.quatetro.openhr.helper;

import com.quatetro.openhr.IHRDataStructure;
import com.quatetro.openhr.dossier.HRDossier;
import com.quatetro.openhr.dossier.HRDossierCollection;
import com.quatetro.wutil.xml.EncodingMap;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;

import org.apache.commons.lang.Validate;

/**
 * XML DTD (version 1.0):
 *
 * <!ELEMENT dossier-collection (dossiers)>
 * <!ATTLIST dossier-collection
 *           data-structure   CDATA #REQUIRED> <!-- value is the data structure
 *                                                  name -->
 *
 * <!ELEMENT dossiers (dossier)*>
 *
 * <!ELEMENT dossier (data-sections)>
 * <!ATTLIST dossier
 *           data-structure   CDATA #REQUIRED> <!-- value is the data structure
 *                                                  name -->
 * <!ELEMENT data-sections (data-section)*>
 *
 * <!ELEMENT data-section (occurs)*>
 * <!ATTLIST data-section
 *           name   CDATA #REQUIRED>  <!-- value is the name of the data
 *                                         section -->
 *
 * <!ELEMENT occurs (occur)*>
 * <!ELEMENT occur (item)*>
 * <!ELEMENT item (#PCDATA)>
 * <!ATTLIST item
 *           name   CDATA #REQUIRED>  <!-- value is the item name -->
 *
 *
 *
 */
public class DossierCollectionDumper {

  //
  // FIELDS
  //

  private final DossierDumper dossierDumper = new DossierDumper();

  //
  // METHODS
  //

  public void dump(HRDossierCollection dossierCollection, Writer writer) throws IOException {
    // Both arguments are checked before anything is written, so a null never leaves a half-written
    // prolog on the writer.
    Validate.isTrue(dossierCollection != null, "The given dossier collection is null");
    Validate.isTrue(writer != null,  "The given writer is null");

    // Dump beginning of the file including encoding attribute if the writer is an OutputStreamWriter
    if (writer instanceof OutputStreamWriter) {
      OutputStreamWriter osw = (OutputStreamWriter) writer;
      writer.write("<?xml version='1.0'"); 
      // The encoding attribute is emitted only when the writer's Java encoding name maps to an
      // IANA name; otherwise the prolog is written without one and a reader must fall back on its
      // default.
      if (EncodingMap.getJava2IANAMapping(osw.getEncoding()) != null) {
        writer.write(" encoding='"); writer.write(EncodingMap.getJava2IANAMapping(osw.getEncoding())); writer.write("'");
      }
      writer.write("?>");
    } else {
      writer.write("<?xml version='1.0'?>");
    }

    // The prolog is written once here; dumpCollection itself writes none, so it can be embedded in
    // a larger document.
    dumpCollection(dossierCollection, writer);
  }

  public void dumpCollection(HRDossierCollection dossierCollection, Writer writer) throws IOException {
    Validate.isTrue(dossierCollection != null, "The given dossier collection is null");
    Validate.isTrue(writer != null,  "The given writer is null");

    // The data structure is looked up only to fail fast with a clear message before any element is
    // written.
    IHRDataStructure ds = dossierCollection.getDictionary().getDataStructureByName(dossierCollection.getDataStructureName());
    if (ds == null) throw new RuntimeException("Unable to find data structure <" + dossierCollection.getDataStructureName() + ">");
    
    // dump dossier collection
    writer.write("<dossier-collection version='1.0'");
    writer.write(" data-structure='"); writer.write(dossierCollection.getDataStructureName()); writer.write("'");
    writer.write(">");

    // dump dossiers
    writer.write("<dossiers>");
      // Each dossier is written with the shared DossierDumper, so its primary-key setting applies
      // to every dossier in the collection.
      Iterator<HRDossier> ite = dossierCollection.getDossiers();
      while (ite.hasNext()) {
        HRDossier dossier = ite.next();
        dossierDumper.dumpDossier(dossier, writer);
      }
    writer.write("</dossiers>");

    writer.write("</dossier-collection>");
  }
}
