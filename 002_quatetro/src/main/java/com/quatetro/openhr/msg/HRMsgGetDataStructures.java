package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

/**
 * Data structure names retrieval request. This class is used to retrieve the names of a collection of data
 * structures. The result message belongs to the HRResultGetDataStructures class.
 */

public class HRMsgGetDataStructures extends HRAnonymousMessage {
  private static final long serialVersionUID = 7571151749799816328L;

  /**
   * Sorted so that the description and the request list structures in a stable order.
   */
  private Set<String> dataStructures = new TreeSet<String>();
  private char language = ' ';

  @Override
  protected HRResult doCreateResult() {
    return new HRResultGetDataStructures();
  }

  /**
   * Sets the language for used for the GetDataStructures message.
   * 
   * @param language
   *          A character defining the language. Be default the session language will be taken
   */
  public void setLanguage(char language) {
    this.language = language;
  }

  /**
   * Define the data strutures to fetch. It will erase all previously data structures already defined.
   * 
   * @param dataStructures
   *          A collection of data structure names
   */
  public void setDataStructures(Set<String> dataStructures) {
    if (dataStructures != null) {
      this.dataStructures = new TreeSet<String>(dataStructures);
    } else {
      // Unlike the data-section variant, null clears the existing set in place.
      this.dataStructures.clear();
    }
  }

  public void addDataStructure(String dataStructureName) {
    // Null names are dropped because the TreeSet could not compare them.
    if (dataStructureName != null)
      this.dataStructures.add(dataStructureName);
  }

  public void addDataStructures(Collection<String> dataStructureNames) {
    if (dataStructureNames != null)
      this.dataStructures.addAll(dataStructureNames);
  }

  public Set<String> getDataStructures() {
    // A copy is returned, so callers cannot alter the request through it.
    return new TreeSet<String>(this.dataStructures);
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
    buffer.append(TString.addIndentLine("Data structure count = " + TString.toString(dataStructures.size()), 1));
    buffer.append(TString
        .addIndentLine("Data structures = " + StringUtils.join(dataStructures.iterator(), ','), 2));
    return buffer.toString();
  }

  @Override
  protected void doWrite() throws MessageException, IOException {
    this.addHeaderWithInstance(MessageDescription.S_GET_ENTITY.getCode());
    // "SD" selects data structures within the shared S_GET_ENTITY request; per entry there is a
    // 2-character name and 6 blanks.
    this.addString("SD", 2);
    // The session default is stored back into the field, so a later setLanguage is the only way to
    // change it again.
    if (language == ' ')
      language = getSession().getDefaultLanguage();
    this.addChar(Character.toUpperCase(language));
    this.addUInt(dataStructures.size(), 4);
    Iterator<String> it = dataStructures.iterator();
    while (it.hasNext()) {
      String dataStructure = it.next();
      this.addString(dataStructure, 2);
      this.addWhitespace(6);
    }
  }

  @Override
  public String resume() {
    return super.resume() + "_DATASTRUCTURES";
  }
  
  @Override
  protected final boolean isAttributeEnabled() {
    return false;
  }
}
