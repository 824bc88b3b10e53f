/*
 * Builds the request that asks the server for link information: callers add (data structure, link)
 * pairs with addLink, may set a language letter, and doWrite writes the pairs after an
 * S_GET_ENTITY header tagged with type "LC". The pairs are kept in a TreeSet ordered by
 * Link.compareTo, so a repeated pair is stored once and both doWrite and getDescription walk the
 * links in sorted key order. getDescription groups the sorted links by data structure for logging,
 * and doCreateResult supplies the HRResultGetLinks that receives the reply.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

/**
 * This message is used to get links informations from the OpenHR server.
 */

public class HRMsgGetLinks extends HRAnonymousMessage {
  
  private static final long serialVersionUID = 3357968698845864323L;

  /**
   * Identifies one link by its two public name fields, which addLink fills; equals, hashCode and
   * compareTo dereference both fields, so they must be non-null by then.
   */
  public static class Link implements Serializable, Comparable<Link> {
    
	private static final long serialVersionUID = 1393346145109578985L;

	public String dataStructureName;
    
    public String linkName;
    
    /**
     * Two links are equal if and only if they have the same data structure
     * name and the same link name.
     */
    @Override
    public boolean equals(Object obj) {
      boolean equal = false;
      if (obj instanceof Link) {
        Link link = (Link) obj;
        equal = dataStructureName.equals(link.dataStructureName) &&
          linkName.equals(link.linkName);
      }
      return equal;
    }
    
    /**
     * @see #equals(Object)
     */
    @Override
    public int hashCode() {
      // Combines the hashes of the same two fields that equals compares, so equal links always
      // hash alike.
      return dataStructureName.hashCode() * 11 + linkName.hashCode();
    }
    
    public int compareTo(Link link) {
      // just compare the strings concatenation..
      String thisKey = dataStructureName + "." + linkName;
      String otherKey = link.dataStructureName + "." + link.linkName;
      return thisKey.compareTo(otherKey);
    }
    
  } // Link
  
  /**
   * @See #addLink
   */
  private Set<Link> links = new TreeSet<Link>();
  
  /**
   * A blank means no language was chosen; doWrite then replaces it with the session default.
   */
  private char language = ' ';

  @Override
  protected HRResult doCreateResult() {
    return new HRResultGetLinks();
  }
  
  public void setLanguage(char language) {
    this.language = language;
  }
  
  public HRMsgGetLinks addLink(String dataStructureName,
                               String linkName) {
    Link link = new Link();
    link.dataStructureName = dataStructureName;
    link.linkName = linkName;
    this.links.add(link);
    return this;
  }

  @Override
  public String getProcessCode() {
    return "*I";
  }

  @Override
  protected final boolean isAttributeEnabled() {
    return false;
  }
  
  @Override
  public MessageDescription getMessageDescription() {
    return MessageDescription.S_GET_ENTITY;
  }
  
  @Override
  public String getDescription() {
    // The message line goes at indent 0 and the link count at indent 1; the per-structure lines
    // below use indents 2 and 3.
    StringBuffer buffer = new StringBuffer(128)
      .append(TString.addIndentLine(resume(), 0))
      .append(TString.addIndentLine("Link count = " + 
        TString.toString(this.links.size()), 1));
    // Group the links by data structure
    Map<String, List<String>> map = 
      new LinkedHashMap<String, List<String>>();
    // The set iterates in compareTo order, so the LinkedHashMap records data structures in that
    // order and each list holds its link names sorted: links (B,x), (A,z), (A,y) give A -> [y, z]
    // and then B -> [x].
    Iterator<Link> it = this.links.iterator();
    // Map each data structure to a list of link names
    while (it.hasNext()) {
      Link link = it.next();
      List<String> list = map.get(link.dataStructureName);
      if (list == null) {
        list = new ArrayList<String>(32);
        map.put(link.dataStructureName, list);
      }
      list.add(link.linkName);
    }
    // Then iterate through map and fill buffer
    Iterator<String> iter = map.keySet().iterator();
    while (iter.hasNext()) {
      String curDataStructure = iter.next();
      List<String> list = map.get(curDataStructure);
      buffer.append(TString.addIndentLine("Data Structure " + 
        curDataStructure + ": " + 
        Integer.toString(list.size()) + 
        " link(s)", 2));
      // All link names of one structure go on a single indent-3 line joined by commas, e.g. "y,z".
      buffer.append(TString.addIndentLine(StringUtils.join(list.iterator(), ','), 3));
    }
    return buffer.toString();
  }

  @Override
  protected void doWrite() throws MessageException, IOException {
    addHeaderWithInstance(MessageDescription.S_GET_ENTITY.getCode());
    addString("LC", 2); // Type LC
    // The session default is stored back into the field, so any later write of this same message
    // sends the same letter.
    if (language == ' ')
      language = getSession().getDefaultLanguage();
    // The language letter is always sent in upper case.
    addChar(Character.toUpperCase(language));
    // The link count, with width 4, comes before the entries; each entry then uses widths 2 and 2
    // plus addWhitespace(4), so the width arguments add up to 8 per link.
    addUInt(links.size(), 4);
    Iterator<Link> it = links.iterator();
    while (it.hasNext()) {
      Link link = it.next();
      addString(link.dataStructureName, 2);
      addString(link.linkName, 2);
      addWhitespace(4);
    }
  }
  
  @Override
  public String resume() {
    return super.resume() + "_LINKS";
  }
  
} // HRMsgGetLinks
