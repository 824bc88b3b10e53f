package com.quatetro.openhr;

import com.quatetro.openhr.desc.NodesDescriptor;
import com.quatetro.openhr.desc.NodesDescriptorResult;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IHRDictionary {
	/**
	 * Process ID length.
	 */
	int PROCESS_LENGTH = 2;

	/**
	 * Segment name length.
	 */
	int SEGMENT_LENGTH = 2;

	/**
	 * Default number of decimals for monetary mount fields.
	 */
	int DEFAULT_MONETARY_AMOUNT_DECIMAL_COUNT = 3;

	/**
	 * Default value for {@link #getRefreshPacketSize()}.
	 */
	int DEFAULT_REFRESH_PACKET_SIZE = 250;

	/**
	 * A dictionary description such as:
	 * <ul>
	 * <li>Characters set encoding (Ascii or Ebcdic)</li>
	 * <li>Sections names encoding (Ascii or Ebcdic)</li>
	 * <li>Comparison order (Ascii or Ebcdic depending on the dictionary's compilation context)</li>
	 * <li>Previous comparison order (may be different than comparison order if dictionary OS changed from one compilation to
	 * another)</li>
	 * <li>Language this dictionary is in</li>
	 * </ul>
	 * gives access to static information on both the dictionary content and structure.
	 * 
	 * @return a dictionary description as {@link String}
	 * @see HROpenHRDescriptor
	 */
	public String getDescription();

	/**
	 * The current language of this dictionary.
	 * 
	 * @return the current language of this dictionary.
	 */
	public char getLanguage();

	/**
	 * Returns number of data structures in dictionary.
	 * 
	 * @return number of data structures in dictionary.
	 * @see HROpenHRDescriptor
	 */
	public int getDataStructureCount();

	/**
	 * Returns a list with all dictionary's data structure entries.
	 * 
	 * @return data structure list.
	 */
	public List<IHRDataStructure> getDataStructures();

	/**
	 * Returns map with all dictionary's data structure entries using their names as map keys.
	 * 
	 * @return data structure map.
	 */
	public Map<String, IHRDataStructure> getDataStructureMap();

	/**
	 * Returns the data structure whose name matches given name.
	 * 
	 * @param name data structure name.
	 * @return the data structure whose name matches given name.
	 */
	public IHRDataStructure getDataStructureByName(String name);

	/**
	 * Checks if the data structure of the given name exists.
	 * 
	 * @param dataStructureName data structure name.
	 * @return true if the data structure of the given name exists, false otherwise.
	 */
	public boolean hasDataStructure(String dataStructureName);

	/**
	 * Returns the data section of the given name within the given data structure.
	 * 
	 * @param dataStructureName data structure name.
	 * @param dataSectionName data section name.
	 * @return the data section matching the given names.
	 */
	public IHRDataSection getDataSectionByName(String dataStructureName, String dataSectionName);

	/**
	 * Returns the currency names in dictionary.
	 * 
	 * @return currency names in dictionary (empty array if there is no currency in this dictionary).
	 */
	public String[] getCurrencyNames();

	/**
	 * Returns a map of all currencies declared in the dictionary. This map contains:
	 * 
	 * <pre>
	 * key: entity name
	 * object: entity itself, which can be either of type HRCurrency.
	 * </pre>
	 * 
	 * @return map with all dictionary's currency entries.
	 */
	public Map<String, HRCurrency> getCurrencies();

	/**
	 * Returns a currency held by this dictionary, identified by its name.
	 * 
	 * @param name currency name.
	 * @return the currency in dictionary whose name matches name as first parameter.
	 */
	public HRCurrency getCurrency(String name);

	/**
	 * Returns the system data section contained in this dictionary.
	 * 
	 * @return the system data section.
	 */
	public IHRDataSection getSystemDataSection();

	/**
	 * Initialize the Dictionary Hub nodes map if there are data structures with keys in the dictionary.
	 * 
	 * @param dictionarynodes dictionary nodes descriptor.
	 * @return status of the operation.
	 */
	public NodesDescriptorResult initNodes(NodesDescriptor dictionarynodes);

	/**
	 * Adds a process to the list of processes which will be refreshed.
	 * 
	 * @param process name of process to add (<code>null</code> or empty process string is not added, ie this method fails
	 * silently).
	 * @see #getDescription()
	 */
	public void addProcess(String process);

	/**
	 * Adds the given processes to the list of processes which will be refreshed.
	 * 
	 * @param processes the processes to be added
	 */
	public void addProcesses(Collection<String> processes);

	/**
	 * Sets the given processes to the list of processes which will be refreshed. Any existing process will be removed.
	 * 
	 * @param processes the processes to be set
	 */
	public void setProcesses(Collection<String> processes);

	/**
	 * Gets the list of processes contained in dictionary. The processes are returned sorted.
	 * 
	 * @return the processes list
	 */
	public Set<String> getProcesses();

	/**
	 * Ensure this Dictionary is up to date. Normally this is done automatically when opening a session. If this date has
	 * changed, has it already been refreshed? If none then this instance computes updates for data structures and other
	 * structures (e.g. currencies) etc. At last it updates its last update date attribute.
	 * 
	 * @return true if dictionary was refreshed, else false
	 */
	public boolean refresh();

	/**
	 * Refresh the dictionary if needed (if the dictionary is not up-to-date) or forced to do it (force=true)<br>
	 * If the dictionary was refreshed, it's last update date is set. Method compares content of dictionary current date
	 * (current update date) with session current date.
	 * 
	 * @param force if true, refresh dictionary if it is up-to-date, otherwise do not refresh it.
	 * @return true if dictionary was refreshed, else false.
	 */
	public boolean refresh(boolean force);

	/**
	 * Modify the current language of this dictionary.
	 * 
	 * @param language the language to set.
	 */
	public void setLanguage(char language);

	/**
	 * return the size of the packet used to refresh data structures.
	 * 
	 * @return the size of the packet used to refresh data structures.
	 */
	public int getRefreshPacketSize();

	/**
	 * Set the size of the packet used to refresh cache with data structures.
	 * 
	 * @param refreshPacketSize the size of the packet used to refresh cache with data structures.
	 */
	public void setRefreshPacketSize(int refreshPacketSize);

	/**
	 * Return the date/time used to know whether this dictionary's in-memory representation is up-to-date or not with respect
	 * to that of server.
	 * 
	 * @return the date as an integer.
	 */
	long getCompilationTimestamp();

	/**
	 * Set the compilation timestamp date.
	 * 
	 * @param compilationTimestamp compilation timestamp date.
	 * @see #getCompilationTimestamp()
	 */
	public void setCompilationTimestamp(long compilationTimestamp);

	/**
	 * A dictionary is up to date if it has been compiled (getCompilationDate() != 0) and this compilation was more recent
	 * than server one.
	 * 
	 * @return true if dictionary is up to date, else false.
	 */
	public boolean isUpToDate();

	/**
	 * Returns the current description of given process. Parameter may be null or blank.
	 * 
	 * @param process process name.
	 * @return description of given process.
	 */
	public IHRProcess getProcessDescription(String process);

	/**
	 * Returns a list with all the processes. Each process is identified by a tuple (Name, DataStructure, Executable,
	 * Transaction).
	 * 
	 * @return list containing all processes.
	 */
	public List<IHRProcess> getProcessDescriptions();

	/**
	 * Indicate whether to keep unused entities (data structures, data sections, items); default is false.
	 * 
	 * @return whether to keep unused entities.
	 */
	public boolean isKeepUnusedEntities();

	/**
	 * Set/reset the "keep unused entities" property (false by default).
	 * 
	 * @param keepUnusedEntities if true, keep unused entities.
	 */
	public void setKeepUnusedEntities(boolean keepUnusedEntities);

	/**
	 * Return date and time of last dictionary update.
	 * 
	 * @return date and time of last dictionary update (or null).
	 */
	public Date getLastUpdateTimestamp();
}
