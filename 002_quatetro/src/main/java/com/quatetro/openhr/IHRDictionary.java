/*
 * Describes a dictionary: the root that holds data structures, their data sections, currencies and
 * process descriptions, with a current language chosen from a set of languages. It holds settings
 * that can be changed: processes, languages, refresh packet size, compilation timestamp and
 * whether unused entities are kept. It also has refresh methods that report a boolean result, and
 * isUpToDate and getLastUpdateTimestamp for freshness.
 */
package com.quatetro.openhr;

import com.quatetro.openhr.desc.NodesDescriptor;
import com.quatetro.openhr.desc.NodesDescriptorResult;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IHRDictionary
{
  /**
   * Numeric defaults: three decimals for monetary amounts and a refresh packet size of 250.
   */
  public final static int DEFAULT_MONETARY_AMOUNT_DECIMAL_COUNT = 3;
  public final static int DEFAULT_REFRESH_PACKET_SIZE = 250;
  public final static int PROCESS_LENGTH = 2;
  public final static int SEGMENT_LENGTH = 2;

  String getDescription();

  char getLanguage();

  char getDefaultLanguage();

  Set<Character> getLanguages();

  int getDataStructureCount();

  List<IHRDataStructure> getDataStructures();

  Map<String, IHRDataStructure> getDataStructureMap();

  IHRDataStructure getDataStructureByName(String dataStructureName);

  boolean hasDataStructure(String dataStructureName);

  /**
   * Takes both names because a data section is found within its data structure.
   */
  IHRDataSection getDataSectionByName(String dataStructureName, String dataSectionName);

  String[] getCurrencyNames();

  Map<String, HRCurrency> getCurrencies();

  HRCurrency getCurrency(String currencyName);

  IHRDataSection getSystemDataSection();

  NodesDescriptorResult initNodes(NodesDescriptor pNodesDescriptor);

  /**
   * Processes can be added one at a time or as a collection, or set as a whole; languages follow
   * the same add and set pairing.
   */
  void addProcess(String process);

  void addProcesses(Collection<String> processes);

  void setProcesses(Collection<String> processes);

  Set<String> getProcesses();

  boolean refresh();

  boolean refresh(boolean forceInit);

  void setLanguage(char language);

  void addLanguages(Set<Character> languages);

  void setLanguages(Set<Character> languages);

  int getRefreshPacketSize();

  void setRefreshPacketSize(int refreshPacketSize);

  long getCompilationTimestamp();

  void setCompilationTimestamp(long pCompilationTimestamp);

  boolean isUpToDate();

  IHRProcess getProcessDescription(String processName);

  List<IHRProcess> getProcessDescriptions();

  boolean isKeepUnusedEntities();

  void setKeepUnusedEntities(boolean keepUnusedEntities);

  Date getLastUpdateTimestamp();
}
