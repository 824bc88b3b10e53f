/*
 * Writes one dossier as XML following the DTD above, walking from the dossier to its data
 * sections, from each section to its occurs, and from each occur to its item values. Along the way
 * it looks up the dictionary definitions of the data structure, section and item so each value can
 * be formatted. dump writes the XML declaration and then calls dumpDossier, which
 * DossierCollectionDumper also calls directly for each dossier of a collection. Non-blob values go
 * through ItemUtils.formatValue and are XML-escaped; blob items get metadata attributes plus
 * content encoded by BlobUtils. The addPrimaryKeys flag adds the dossier and occur numeric keys as
 * id attributes.
 */
package com.quatetro.openhr.helper;

import com.quatetro.blob.BlobUtils;
import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRDataStructure;
import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.blob.IHRBlob;
import com.quatetro.openhr.dossier.HRDataSect;
import com.quatetro.openhr.dossier.HRDossier;
import com.quatetro.openhr.dossier.HROccur;
import com.quatetro.openhr.dossier.HROccurListIterator;
import com.quatetro.openhr.dossier.HRValuesMap;
import com.quatetro.util.TFormatter;
import com.quatetro.wutil.WFile;
import com.quatetro.wutil.xml.EncodingMap;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * XML DTD (version 1.0):
 *
 * <!ELEMENT dossier (data-sections)>
 * <!ATTLIST dossier
 *           data-structure   CDATA #REQUIRED> <!-- value is the data structure
 *                                                  name -->
 * <!ELEMENT data-sections (data-section)*>
 * <!ELEMENT data-section (occurs)*>
 * <!ATTLIST data-section
 *           name   CDATA #REQUIRED>  <!-- value is the name of the data
 *                                         section -->
 * <!ELEMENT occurs (occur)*>
 * <!ELEMENT occur (item)*>
 * <!ELEMENT item (#PCDATA)>
 * <!ATTLIST item
 *           name   CDATA #REQUIRED>  <!-- value is the item name -->
 *
 *
 *
 */
public class DossierDumper {

  //
  // FIELDS
  //

  private final DecimalFormat decimalFormat = new DecimalFormat("#####################", new DecimalFormatSymbols(Locale.ENGLISH));

  /**
   * Off by default; when set, dossier and occur elements carry id attributes, which DossierHandler
   * does not read back.
   */
  private boolean addPrimaryKeys;

  //
  // METHODS
  //

  public void dump(HRDossier dossier, Writer writer) throws IOException {
    Validate.isTrue(dossier != null, "The given dossier is null");
    Validate.isTrue(writer != null,  "The given writer is null");

    // Dump beginning of the file including encoding
    // attribute if the writer is an OutputStreamWriter
    if (writer instanceof OutputStreamWriter) {
      OutputStreamWriter osw = (OutputStreamWriter) writer;
      writer.write("<?xml version='1.0'"); 
      // The encoding attribute is written only when the writer's Java encoding name maps to an
      // IANA name; otherwise the declaration carries no encoding.
      if (EncodingMap.getJava2IANAMapping(osw.getEncoding()) != null) {
        writer.write(" encoding='"); writer.write(EncodingMap.getJava2IANAMapping(osw.getEncoding())); writer.write("'");
      }
      writer.write("?>");
    } else {
      writer.write("<?xml version='1.0'?>");
    }

    dumpDossier(dossier, writer);
  }
  
  public void dumpDossier(HRDossier dossier, Writer writer) throws IOException {
    Validate.isTrue(dossier != null, "The given dossier is null");
    Validate.isTrue(writer != null,  "The given writer is null");

    // The data structure definition is resolved before anything is written, so an unknown name
    // fails without emitting a partial dossier element.
    IHRDataStructure ds = dossier.getDossierCollection().getDictionary().getDataStructureByName(dossier.getDataStructureName());
    if (ds == null) throw new RuntimeException("Unable to find data structure <" + dossier.getDataStructureName() + ">");
    
    // dump dossier
    writer.write("<dossier version='1.1'");
    writer.write(" data-structure='"); writer.write(dossier.getDataStructureName()); writer.write("'");
    // The pattern has only optional digits, with no grouping or decimal point, and uses English
    // symbols, so a key of 1234567 is written as 1234567 with no separators.
    if (addPrimaryKeys) { writer.write(" id='"); writer.write(decimalFormat.format(dossier.getNudoss())); writer.write("'"); }
    writer.write(">");

    dumpDataSections(writer, dossier.getDataSections(), ds);

    writer.write("</dossier>");
  }

  private void dumpDataSections(Writer writer, List<HRDataSect> dataSectList, IHRDataStructure ds) throws IOException {
    writer.write("<data-sections>");

    // Sorts the given list in place by section name using String.compareTo, which orders by
    // character code, so for example section 00 comes before A1.
    Collections.sort(dataSectList, new Comparator<HRDataSect>() {
      public int compare(HRDataSect o1, HRDataSect o2) {
        return o1.getDataSectionName().compareTo(o2.getDataSectionName());
      }
    });

    Iterator<HRDataSect> ite = dataSectList.iterator();
    while (ite.hasNext()) {
      HRDataSect ds1 = ite.next();
      IHRDataSection data_section = ds.getDataSectionByName(ds1.getDataSectionName());
      
      // data section
      writer.write("<data-section"); writer.write(" name='"); writer.write(StringEscapeUtils.escapeXml(ds1.getDataSectionName())); writer.write("'"); writer.write(">");
      
      dumpOccurs(writer, ds1.getOccurs(), data_section);
      writer.write("</data-section>");
    }
    
    writer.write("</data-sections>");
  }

  private void dumpOccurs(Writer writer, HROccurListIterator occurs, IHRDataSection data_section) throws IOException {
    writer.write("<occurs>");

    while (occurs.hasNext()) {
      HROccur occur = occurs.nextOccur();
      
      dumpOccur(writer, occur, data_section);
    }
    writer.write("</occurs>");
  }

  private void dumpOccur(Writer writer, HROccur occur, IHRDataSection data_section) throws IOException {
    writer.write("<occur");
    if (addPrimaryKeys) { writer.write(" id='"); writer.write(decimalFormat.format(occur.getNulign())); writer.write("'"); }
    writer.write(">");
      HRValuesMap map = occur.getValues();
      // Items are written in the key order of the occur's value map, one item element per entry.
      Iterator<String> ite = map.keySet().iterator();
      while (ite.hasNext()) {
        String item_name = ite.next();
        Object value = map.get(item_name);
        
        // try to get the item definition
        IHRItem item = data_section.getItemByName(item_name);
        // An item name absent from the section definition aborts the dump with an unchecked
        // exception, after part of the output has already reached the writer.
        if (item == null) throw new RuntimeException("Unable to find item <" + item_name + ">");
        
        // Blob items ignore the map value and fetch the blob from the occur by name; any failure,
        // including a write error, is rethrown unchecked.
        if (item.hasBlobRole()) { // blob
          try {
            dumpBlobItem(writer, item, occur.getBlob(item_name), data_section);
          } catch (Exception ex) { throw new RuntimeException("Error when retrieving BLOB <" + item_name + ">", ex); }
        } else {
          dumpItem(writer, item, value, data_section);
        }
      }
    writer.write("</occur>");
  }

  private void dumpItem(Writer writer, IHRItem item, Object value, IHRDataSection section) throws IOException {
    writer.write("<item"); writer.write(" name='"); writer.write(StringEscapeUtils.escapeXml(item.getName())); writer.write("'"); writer.write(">");

    // write value as char data
    String sVal = ItemUtils.formatValue(item, value);
    // A null formatted value yields an empty element, for example <item name='X'></item>.
    if (sVal != null) { writer.write(StringEscapeUtils.escapeXml(sVal)); }

    writer.write("</item>");
  }

  private void dumpBlobItem(Writer writer, IHRItem item, IHRBlob blob, IHRDataSection section) throws IOException {
    writer.write("<item"); writer.write(" name='"); writer.write(StringEscapeUtils.escapeXml(item.getName())); writer.write("'"); writer.write(">");

    // A missing blob yields an empty item element with no blob child.
    if (blob != null) {
      writer.write("<blob");
      
      // trimToEmpty turns a null filename, theme or URL into an empty attribute and also trims
      // surrounding whitespace.
      writer.write(" filename='"); writer.write(StringEscapeUtils.escapeXml(StringUtils.trimToEmpty(blob.getFilename()))); writer.write("'");
      writer.write(" theme='"); writer.write(StringEscapeUtils.escapeXml(StringUtils.trimToEmpty(blob.getTheme()))); writer.write("'");
      writer.write(" url='"); writer.write(StringEscapeUtils.escapeXml(StringUtils.trimToEmpty(blob.getURL()))); writer.write("'");
      writer.write(" last-update-timestamp='"); writer.write(StringEscapeUtils.escapeXml(TFormatter.getSqlTimestampFormat().format(blob.getLastUpdateTimestamp()))); writer.write("'");
      // Storage is written by its value, which DossierHandler maps back through Storage.byValue.
      writer.write(" storage='"); writer.write(StringEscapeUtils.escapeXml(blob.getStorage().getValue())); writer.write("'");
      writer.write(">");

      // get BLOB stream and encode it to the XML file
      File file = WFile.createTempFile("blob-", ".dat");
      // The content is staged in two temporary files: the raw stream is copied to the first,
      // BlobUtils encodes it into the second, and the encoded text is written into the element
      // without XML escaping.
      File file1 = WFile.createTempFile("blob-", ".dat");
      try {
        WFile.copyStreamToFile(blob.getContent(), file);
        BlobUtils.encodeContent(file, file1);
        writer.write(WFile.readString(file1));
      } finally {
        // Both temporary files are removed whether or not encoding succeeded.
        try{ file.delete(); } catch (Exception ex) {  }
        try{ file1.delete(); } catch (Exception ex) {  }
      }
      
      writer.write("</blob>");
    }
    writer.write("</item>");
  }

  /**
   * Indicates if primary keys should be added to dumps
   */
  public boolean isAddPrimaryKeys() {
    return addPrimaryKeys;
  }

  /**
   * Indicates if primary keys should be added to dumps
   */
  public void setAddPrimaryKeys(boolean addPrimaryKeys) {
    this.addPrimaryKeys = addPrimaryKeys;
  }
}
