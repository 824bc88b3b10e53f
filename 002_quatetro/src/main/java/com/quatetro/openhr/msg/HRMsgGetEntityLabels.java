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
 * Entity labels retrieval request. This class is used to retrieve the human readable labels corresponding to
 * technical entities in the OpenHR world. At this time, it's possible to fetch the following kinds of entities:
 * <ul>
 * <li>Data structures</li>
 * <li>Data sections</li>
 * <li>Data items</li>
 * <li>Links</li>
 * <li>Dossier types</li>
 * </ul>
 * The result message belongs to the HRResultGetEntityLabels class.
 * This class has been designed so that it's possible to retrieve labels for entities of a single type in one
 * query, e.g. only data items inside the current request.
 * @see HRMsgGetDataStructures
 */
public class HRMsgGetEntityLabels extends HRAnonymousMessage {
  private static final long serialVersionUID = -3332212663240115520L;

  /**
   * OpenHR external entities
   */
  public enum Type {
    DATA_STRUCTURE, DATA_SECTION, ITEM, LINK, DOSSIER_TYPE;
  
    /**
     * The entity code associated with this type of entity
     */
    private String getType() {
      switch (this) {
        case DATA_STRUCTURE : return "SD";
        case DATA_SECTION : return "IN";
        // Sections and items share the "IN" entity code; the nature returned by getNature ("IN" or
        // "RL") tells them apart.
        case ITEM : return "IN";
        case LINK : return "LI";
        case DOSSIER_TYPE : return "ST";
        default: throw new UnsupportedOperationException();  
      }
    }
    
    /**
     * Some entity codes have part of their message settings corresponding to this nature
     */
    private String getNature() {
      switch (this) {
        case DATA_STRUCTURE : return "SD";
        case DATA_SECTION : return "IN";
        case ITEM : return "RL";
        // Links and dossier types have no nature; the empty string is still written as a
        // 2-character field.
        case LINK : return "";
        case DOSSIER_TYPE : return "";
        default: throw new UnsupportedOperationException();  
      }
    }
    
    /**
     * Tests whether a given entity id is valid for the current entity type
     * @param id The id to test
     * @return True if the given id is valid for the current entity type, false otherwise
     */
    private boolean isValidId(String id) {
      switch (this) {
        // Ids must be uppercase alphanumeric: 2 characters for structures, 4 for sections, items
        // and links, and 2 to 5 for dossier types, e.g. "ZY" or "AB123".
        case DATA_STRUCTURE : return (!StringUtils.isBlank(id) && id.matches("^[A-Z0-9]{2}$"));
        case DATA_SECTION : 
        case ITEM :
        case LINK : return (!StringUtils.isBlank(id) && id.matches("^[A-Z0-9]{4}$"));
        case DOSSIER_TYPE : return (!StringUtils.isBlank(id) && id.matches("^[A-Z0-9]{2,5}$"));
        default: throw new UnsupportedOperationException();  
      }
    }
  }

  /** Code of the entities to fetch */
  private Set<String> ids = new TreeSet<String>();
  private Type type;
  
  /** Language of the labels to retrieve, must be set before writing the request */
  private char language = ' ';
  
  /**
   * Creates an instance of the HRResultGetEntityLabels class dedicated to the processing of the retrieved
   * HR design information
   */
  @Override
  protected HRResult doCreateResult() {
    return new HRResultGetEntityLabels();
  }
    
  /**
   * Defines the entity ids to fetch.
   * @param ids The collection of entity ids to fetch
   */
  public void setIds(Collection<String> ids) {
    if (ids != null)
      this.ids = new TreeSet<String>(ids);
    else
      this.ids = new TreeSet<String>();
  }
  
  /**
   * Returns a set containing the entity ids to fetch
   * @return A collection of strings corresponding to the entities to fetch. It may contain blank ids,
   * although this doesn't make any sense
   */
  public Set<String> getIds() {
    return new TreeSet<String>(ids);
  }
  
  /**
   * Adds an entity id to the list of entities to fetch
   * @param id A string identifying the database entity. It is trimmed before being added
   * @return The current instance of the HRMsgGetEntityLabels class
   */
  public HRMsgGetEntityLabels addId(String id){
    // A null id stays null after trimming, and the TreeSet rejects it.
    ids.add(StringUtils.trim(id));
    return this;
  }

  /**
   * This message doesn't depend on a particular process, so this method always returns <code>"*I"</code>
   */
  @Override
  public String getProcessCode() {
    return "*I";
  }
  
  @Override
  public MessageDescription getMessageDescription() {
    return MessageDescription.S_GET_ENTITY_LABELS;
  }

  @Override
  public String getDescription() {
		StringBuffer buffer = new StringBuffer(128);
    buffer.append(TString.addIndentLine(this.resume(), 0));
    buffer.append(TString.addIndentLine("Language = " + this.quoteValue(this.language), 1));
    buffer.append(TString.addIndentLine("Entity type = " + ((this.type == null) ? "Undefined" : this.type.name()), 1));
    buffer.append(TString.addIndentLine("Entity count = " + Integer.toString(ids.size()), 1));
    buffer.append(TString.addIndentLine("Entities = " + ids, 1));
    return buffer.toString();
  }
    
  @Override
  protected void doWrite() throws MessageException, IOException {
    this.addHeaderWithInstance(MessageDescription.S_GET_ENTITY_LABELS.getCode());

    // The checks run after the header has been written, so a failure leaves a partly written
    // message.
    if (this.type == null)
      throw new MessageException("The entity type hasn't been defined");

    if (this.ids.isEmpty())
      throw new MessageException("There are no entities to process");

    // Unlike the other entity requests, there is no fallback to the session language here; both a
    // blank and NUL mean "unset".
    if ((this.language == ' ') || (this.language == '\0'))
      throw new MessageException("The language hasn't been defined");
    
    // Check each of the given ids is valid, wrt the currently defined type
    for (String id : ids) {
      // Every id is validated before any body field is written, so one bad id aborts the whole
      // request.
      if (!type.isValidId(id))
        throw new MessageException("The given entity id <" + id + "> isn't valid according to the specified entity type <" + type + ">");
    }

    // Specify the type of entities to fetch and write the query
    this.addString(this.type.getType(), 2);
    this.addString(this.type.getNature(), 2);

    // Writes the language to the request object
    this.addChar(this.language);
    
    // Loops on entities to fetch
    this.addUInt(ids.size(), 4);
    for (Iterator<String> it = ids.iterator(); it.hasNext();) {
      String id = it.next();
      // Each id goes into an 8-character field, wide enough for the longest valid id.
      this.addString(id, 8);
    }
  }

  @Override
  protected boolean isAttributeEnabled() {
    return false;
  }

  //////////////////////////////////////////////////////////////////////
  // Accessors and mutators
  //////////////////////////////////////////////////////////////////////

  /** Returns the type of entities to process */
  public Type getType() {
    return this.type;
  }

  /** Defines the type of entities to process */
  public void setType(Type type) {
    this.type = type;
  }

  /** Returns the language in which labels will be retrieved */
  public char getLanguage() {
    return this.language;
  }

  /**
   * Defines the language to use to retrieve the HR entity labels
   * @param language The correct language to use to retrieve the local labels. It must be defined before the
   * request is written
   */
  public void setLanguage(char language) {
    this.language = language;
  }
}
