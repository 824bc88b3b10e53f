/*
 * Describes a data section in a dictionary: its name and per-language labels, its owning data
 * structure and dictionary, its items, links and keys, its type code and its read and update
 * buffer lengths. Items can be reached by index, name or role, and through lists and iterators.
 * Elementary, redefined, virtual, writable and key items each have their own accessors or counts.
 */
package com.quatetro.openhr;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IHRDataSection
{
  public final static String SYSTEM_DATA_SECTION_NAME = "**";
  // methode de comparaison des data sections par leur nom
  public final static Comparator<IHRDataSection> COMPARATOR_BY_NAME = new Comparator<IHRDataSection>()
  {
    // Orders by String.compareTo on getName, so the ordering is case-sensitive and a null name
    // throws NullPointerException.
    public final int compare(IHRDataSection dataSection1, IHRDataSection dataSection2)
    {
      return dataSection1.getName().compareTo(dataSection2.getName());
    }
  };

  /**
   * Type codes 0 to 6, held as shorts; compare getType against these constants rather than against
   * literal numbers.
   */
  public final static short TYPE_FIXED_UNIQUE = 0;
  public final static short TYPE_DATED_UNIQUE = 1;
  public final static short TYPE_FIXED_REPETITIVE = 2;
  public final static short TYPE_DATED_REPETITIVE = 3;
  public final static short TYPE_VIRTUAL = 4;
  public final static short TYPE_PARAMETER = 5;
  public final static short TYPE_MANAGEMENT_DOSSIER = 6;

  public final static int DATA_SECTION_LENGTH = 2;

  String getName();

  String getFullName();

  String getLabel();

  String getDefaultLabel();

  /**
   * Labels are keyed by a one-character language code, the same char taken by getLabel(char) and
   * getNameAndLabel(char).
   */
  Map<Character, String> getLabels();

  String getLabel(char language);

  String getNameAndLabel();

  String getNameAndDefaultLabel();

  String getNameAndLabel(char language);

  String getSegmentName();

  long getLastUpdateTimestamp();

  IHRDataStructure getDataStructure();

  IHRDictionary getDictionary();

  int getItemCount();

  int getRedefinedItemCount();

  int getVirtualItemCount();

  int getWritableItemCount();

  IHRItem getItem(int index);

  List<IHRItem> getItems();

  List<IHRItem> getAllItems();

  List<IHRItem> getItems(int index);

  Iterator<IHRItem> getItemIterator();

  List<IHRItem> getRedefinedItems();

  IHRItem getItemByName(String itemName);

  /**
   * The role is a short code, the same kind of value that hasItemWithRole takes.
   */
  IHRItem getItemByRole(short role);

  int getLinkCount();

  List<IHRLink> getLinks();

  Map<String, IHRLink> getLinkMap();

  IHRLink getLinkByName(String pName);

  short getType();

  boolean isFixedUnique();

  boolean isDatedUnique();

  boolean isFixedRepetitive();

  boolean isDatedRepetitive();

  boolean isVirtual();

  boolean isReal();

  boolean isParameter();

  boolean isManagementDossier();

  boolean isManagedByLanguage();

  boolean isMultiple();

  boolean isReadOnly();

  int getKeyCount();

  IHRItem[] getKeys();

  List<IHRItem> getKeyItems();

  Iterator<IHRItem> getKeyIterator();

  short getOrder();

  String getTextItem();

  boolean is00();

  String getTableName();

  /**
   * Both buffer lengths are shorts, so neither can exceed 32767.
   */
  short getReadBufferLength();

  short getUpdateBufferLength();

  IHRDataStructure getDirectoryDataStructure(String pDirectory);

  void log();

  String getDescription();

  boolean hasTechnicalItems();

  boolean hasItemWithRole(short ihrRoleSequenceNumber);

  List<IHRItem> getElementaryItems();

  Set<String> getItemsWithBlobRole();

  boolean hasItem(String name);

}
