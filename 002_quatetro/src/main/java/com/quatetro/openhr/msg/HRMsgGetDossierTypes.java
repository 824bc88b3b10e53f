/*
 * Requests the dossier types of given data structures from the entity service, without a user
 * context. Pairs of structure name and dossier type name are kept once in a set sorted by
 * compareTo. doWrite sends them in that order after the S_GET_ENTITY header, the entity code "ST",
 * an upper-cased language and a four-digit count, while getDescription regroups them by structure
 * for logging.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

/**
 * Dossier type retrieval request.
 * @see HRMsgGetDataStructures
 */
public class HRMsgGetDossierTypes extends HRAnonymousMessage {
  private static final long serialVersionUID = 559958659398160021L;

  /**
   * Duplicates are detected by compareTo on the "structure.type" text, not by equals.
   */
  private Set<DossierType> dossierTypes = new TreeSet<DossierType>();
  /**
   * A space stands for no chosen language; doWrite replaces it with the session default and keeps
   * that value.
   */
  private char language = ' ';

  /**
   * hashCode and equals call methods on both public fields, so both must be non-null before either
   * is used.
   */
  public static class DossierType implements Serializable, Comparable<DossierType> {
    private static final long serialVersionUID = -4234054548308023453L;

    public String dataStructureName, dossierTypeName;

    @Override
    public int hashCode() {
      return (dataStructureName.hashCode() * 41 + dossierTypeName.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
      boolean equal = false;
      if (obj instanceof DossierType) {
        DossierType dossierType = (DossierType) obj;
        equal = dataStructureName.equals(dossierType.dataStructureName) && dossierTypeName
            .equals(dossierType.dossierTypeName);
      }
      return equal;
    }

    /**
     * Example: ("AB","EMP") becomes "AB.EMP" and sorts before "AB.EXT"; a blank type gives "AB.",
     * which sorts before both because it is a prefix of them.
     */
    public int compareTo(DossierType dossierType) {
      String thisKey = dataStructureName + "." + dossierTypeName;
      String otherKey = dossierType.dataStructureName + "." + dossierType.dossierTypeName;
      return thisKey.compareTo(otherKey);
    }

  }

  @Override
  protected HRResult doCreateResult() {
    return new HRResultGetDossierTypes();
  }

  /**
   * Sets the language for used for the GetDossierTypes message.
   * 
   * @param language
   *          A character defining the language. Be default the session language will be taken
   */
  public void setLanguage(char language) {
    this.language = language;
  }

  /**
   * Adds a dossier type in the list of dossier type to fetch.
   * 
   * @param dataStructureName
   *          a datastructure name
   * @param dossierTypeName
   *          a dossier type name
   */
  public HRMsgGetDossierTypes addDossierType(String dataStructureName, String dossierTypeName) {
    // Returns this message for chaining; a pair whose key matches one already held is ignored.
    DossierType dossierType = new DossierType();
    dossierType.dataStructureName = dataStructureName;
    dossierType.dossierTypeName = dossierTypeName;
    dossierTypes.add(dossierType);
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
    StringBuffer buffer = new StringBuffer(128).append(TString.addIndentLine(resume(), 0)).append(
        TString.addIndentLine("Dossier type count = " + TString.toString(dossierTypes.size()), 1));

    List<String> myDossierTypes = new ArrayList<String>();
    Map<String, List<String>> dossierTypesByDataStructureName = new HashMap<String, List<String>>();
    String prevDataStructure = null;

    // Cuts a new list each time the structure name changes and files the finished list under the
    // previous name; the last run is filed after the loop. This groups correctly only while each
    // structure's types are adjacent in the sorted set.
    Iterator<DossierType> it = dossierTypes.iterator();
    while (it.hasNext()) {
      DossierType dossierType = it.next();
      if (!dossierType.dataStructureName.equals(prevDataStructure)) {
        if (prevDataStructure != null)
          dossierTypesByDataStructureName.put(prevDataStructure, myDossierTypes);
        myDossierTypes = new ArrayList<String>();
      }
      myDossierTypes.add(dossierType.dossierTypeName);
      prevDataStructure = dossierType.dataStructureName;
    }
    if (prevDataStructure != null)
      dossierTypesByDataStructureName.put(prevDataStructure, myDossierTypes);

    // Sorted copy of the names, since HashMap iteration order is unspecified.
    Set<String> keySet = new TreeSet<String>(dossierTypesByDataStructureName.keySet());
    Iterator<String> it1 = keySet.iterator();
    while (it1.hasNext()) {
      String dataStructure = it1.next();
      List<String> curDossierTypes = dossierTypesByDataStructureName.get(dataStructure);
      buffer.append(TString.addIndentLine("Data structure " + dataStructure + ": "
          + Integer.toString(curDossierTypes.size()) + " dossier type(s)", 2));
      buffer.append(TString.indentString("", 3));

      boolean first = true;
      Iterator<String> ite = curDossierTypes.iterator();
      while (ite.hasNext()) {
        String curDossierType = ite.next();
        // Blank type names would be invisible in the joined list, so they print as "<blank>".
        if (StringUtils.isBlank(curDossierType))
          curDossierType = "<blank>";
        if (first) {
          buffer.append(curDossierType);
          first = false;
        } else {
          buffer.append(",").append(curDossierType);
        }
      }
      buffer.append(System.getProperty("line.separator"));
    }
    return buffer.toString();
  }

  @Override
  protected void doWrite() throws MessageException, IOException {
    this.addHeaderWithInstance(MessageDescription.S_GET_ENTITY.getCode());
    this.addString("ST", 2);
    // The default language is stored back in the field before being upper-cased and written.
    if (language == ' ')
      language = getSession().getDefaultLanguage();
    this.addChar(Character.toUpperCase(language));
    this.addUInt(dossierTypes.size(), 4);
    Iterator<DossierType> it = dossierTypes.iterator();
    while (it.hasNext()) {
      DossierType dossierType = it.next();
      // Each entry fills eight characters: two for the structure, three for the dossier type and
      // three blanks.
      this.addString(dossierType.dataStructureName, 2);
      this.addString(dossierType.dossierTypeName, 3);
      this.addWhitespace(3);
    }
  }

  @Override
  public String resume() {
    return super.resume() + "_DOSSIER_TYPES";
  }

  @Override
  protected final boolean isAttributeEnabled() {
    return false;
  }
}
