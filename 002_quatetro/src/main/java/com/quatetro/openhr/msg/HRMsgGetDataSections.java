/*
 * Requests the data sections of given data structures from the entity service, without a user
 * context. Each pair of structure and section name is kept once in a set sorted by compareTo, and
 * that order drives both the written request and the description. doWrite emits the S_GET_ENTITY
 * header, the entity code "IN", one upper-cased language character, a four-digit count and one
 * fixed-width entry per pair, while getDescription regroups the same pairs by data structure for
 * logging.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Data section and items retrieval request.
 * @see HRMsgGetDataStructures
 */
public class HRMsgGetDataSections extends HRAnonymousMessage {
  private static final long serialVersionUID = -5700426466743357208L;
  
  /**
   * A TreeSet, so duplicates are found through compareTo: two pairs giving the same
   * "structure.section" text count as one.
   */
  private Set<DataSection> dataSections = new TreeSet<DataSection>();
  /**
   * A space means no language was chosen; doWrite then stores the session default here, so later
   * writes reuse it.
   */
  private char language = ' ';

  /**
   * hashCode and equals call methods on both public fields, so both must be set before either
   * method is used.
   */
  public static class DataSection implements Serializable, Comparable<DataSection> {
    private static final long serialVersionUID = 9059733166363858283L;

    public String dataStructureName, dataSectionName;

    @Override
    public int hashCode() {
      return (dataStructureName.hashCode() * 31 + dataSectionName.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
      boolean equal = false;
      if (obj instanceof DataSection) {
        DataSection dataSection = (DataSection) obj;
        equal = dataStructureName.equals(dataSection.dataStructureName) && dataSectionName
            .equals(dataSection.dataSectionName);
      }
      return equal;
    }

    /**
     * Orders by the text "structure.section": ("AB","C1") gives "AB.C1", which sorts before
     * "AB.C2" and "CD.X1". When all structure names have the same length, each structure's
     * sections stay next to each other, which getDescription relies on.
     */
    public int compareTo(DataSection dataSection) {
      String thisKey = dataStructureName + "." + dataSectionName;
      String otherKey = dataSection.dataStructureName + "." + dataSection.dataSectionName;
      return thisKey.compareTo(otherKey);
    }

  }

  @Override
  protected HRResult doCreateResult() {
    return new HRResultGetDataSections();
  }

  /**
   * Sets the language for used for the GetDataSections message.
   * 
   * @param language
   *          A character defining the language. Be default the session language will be taken
   */
  public void setLanguage(char language) {
    this.language = language;
  }

  /**
   * Define the data sections to fetch. It will erase all previously data sections already defined.
   * 
   * @param dataSections
   *          A collection of data section
   */
  public void setDataSections(Collection<DataSection> dataSections) {
    // A null collection resets the request to no sections; otherwise the pairs are copied into a
    // new sorted set, which drops duplicates.
    if (dataSections != null) {
      this.dataSections = new TreeSet<DataSection>(dataSections);
    } else {
      this.dataSections = new TreeSet<DataSection>();
    }
  }

  /**
   * Adds a datasection in the list of data section to fetch.
   * 
   * @param dataStructureName
   *          a datastructure name
   * @param dataSectionName
   *          a datasection name
   */
  public HRMsgGetDataSections addDataSection(String dataStructureName, String dataSectionName) {
    // Returns this message so calls can be chained; a pair already present is ignored by the set.
    DataSection dataSection = new DataSection();
    dataSection.dataSectionName = dataSectionName;
    dataSection.dataStructureName = dataStructureName;
    dataSections.add(dataSection);
    return this;
  }

  @Override
  public String getProcessCode() {
    return "*I";
  }

  @Override
  public MessageDescription getMessageDescription() {
    return MessageDescription.S_GET_ENTITY;
  }

  @Override
  public String getDescription() {
    StringBuffer buffer = new StringBuffer(128);
    buffer.append(TString.addIndentLine(resume(), 0));
    buffer.append(TString.addIndentLine("Data section count = "
        + TString.toString(dataSections.size()), 1));

    // Cuts a new list whenever the structure name changes and files the finished list under the
    // previous name. For AB.C1, AB.C2, CD.X1, the list [C1, C2] is filed for AB on reaching CD,
    // and [X1] for CD after the loop.
    List<String> myDataSections = new ArrayList<String>();
    Map<String, List<String>> dataSectionsByDataStructureName = new HashMap<String, List<String>>();
    String prevDataStructure = null;

    Iterator<DataSection> it = dataSections.iterator();
    while (it.hasNext()) {
      DataSection dataSection = it.next();
      if (!dataSection.dataStructureName.equals(prevDataStructure)) {
        if (prevDataStructure != null)
          dataSectionsByDataStructureName.put(prevDataStructure, myDataSections);
        myDataSections = new ArrayList<String>();
      }
      myDataSections.add(dataSection.dataSectionName);
      prevDataStructure = dataSection.dataStructureName;
    }
    if (prevDataStructure != null)
      dataSectionsByDataStructureName.put(prevDataStructure, myDataSections);
    // HashMap iteration order is unspecified, so the structure names are sorted again before
    // printing.
    Set<String> keySet = new TreeSet<String>(dataSectionsByDataStructureName.keySet());
    Iterator<String> it1 = keySet.iterator();
    while (it1.hasNext()) {
      String dataStructure = it1.next();
      List<String> curDataSections = dataSectionsByDataStructureName.get(dataStructure);
      buffer.append(TString.addIndentLine("Data structure " + dataStructure + ": "
          + Integer.toString(curDataSections.size()) + " datasection(s)", 2));
      buffer.append(TString.indentString("", 3));

      boolean first = true;
      Iterator<String> ite = curDataSections.iterator();
      while (ite.hasNext()) {
        String curDataSection = ite.next();
        if (first) {
          buffer.append(curDataSection);
          first = false;
        } else {
          buffer.append(",").append(curDataSection);
        }
      }
      buffer.append(System.getProperty("line.separator"));
    }
    return buffer.toString();
  }

  @Override
  protected void doWrite() throws MessageException, IOException {
    addHeaderWithInstance(MessageDescription.S_GET_ENTITY.getCode());
    addString("IN", 2);
    // The fallback is written back to the field, and the character is sent upper-cased either way.
    if (language == ' ')
      language = getSession().getDefaultLanguage();
    addChar(Character.toUpperCase(language));
    // After the count, each pair takes eight characters: two for the structure, two for the
    // section and four blanks.
    addUInt(dataSections.size(), 4);
    Iterator<DataSection> it = dataSections.iterator();
    while (it.hasNext()) {
      DataSection dataSection = it.next();
      addString(dataSection.dataStructureName, 2);
      addString(dataSection.dataSectionName, 2);
      addWhitespace(4);
    }
  }

  @Override
  public String resume() {
    return super.resume() + "_DATASECTIONS";
  }
  
  @Override
  protected final boolean isAttributeEnabled() {
    return false;
  }
}
