/*
 * Describes a data structure: a named, labelled grouping of data sections and dossier types inside
 * a dictionary, with key items, links, a rule-system item and a related rule-system structure.
 * Data sections, dossier types and links each come as a count, a list, a name-keyed map, a lookup
 * by name and a has-check.
 */
package com.quatetro.openhr;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

public interface IHRDataStructure
{
  public final static Comparator<IHRDataStructure> COMPARATOR_BY_NAME = new Comparator<IHRDataStructure>()
  {
    // Sorts by name with case-sensitive String.compareTo. A structure whose getName returns null
    // makes this comparator throw NullPointerException.
    public final int compare(IHRDataStructure dataStructure1, IHRDataStructure dataStructure2)
    {
      return dataStructure1.getName().compareTo(dataStructure2.getName());
    }
  };

  /**
   * Type codes 0 to 3, returned as a short by getType.
   */
  public final static short TYPE_MONO_TYPE = 0;
  public final static short TYPE_MULTI_TYPE = 1;
  public final static short TYPE_JOB_SUBMISSION = 2;
  public final static short TYPE_RULE_SYSTEM = 3;

  public final static int DATA_STRUCTURE_LENGTH = 2;

  String getName();

  String getLabel();

  String getDefaultLabel();

  Map<Character, String> getLabels();

  String getLabel(char language);

  String getNameAndLabel();

  String getNameAndDefaultLabel();

  String getNameAndLabel(char language);

  long getLastUpdateTimestamp();

  short getType();

  boolean isRuleSystemDataStructure();

  IHRDictionary getDictionary();

  IHRDataStructure getRuleSystemDataStructure();

  int getDataSectionCount();

  List<IHRDataSection> getDataSections();

  Map<String, IHRDataSection> getDataSectionMap();

  IHRDataSection getDataSectionByName(String dataSectionName);

  int getDossierTypeCount();

  List<IHRDossierType> getDossierTypes();

  Map<String, IHRDossierType> getDossierTypeMap();

  IHRDossierType getDossierTypeByName(String dossierTypeName);

  IHRItem getRuleSystemItem();

  IHRItem getDossierTypeItem();

  List<IHRItem> getKeyItems();

  void log();

  String getDescription();

  boolean hasDataSection(String dataSectionName);

  int getLinkCount();

  List<IHRLink> getLinks();

  Map<String, IHRLink> getLinkMap();

  IHRLink getLinkByName(String pName);

  boolean hasLink(String linkName);

  boolean hasDossierType(String dossierTypeName);
}
