package com.quatetro.openhr;

import com.quatetro.openhr.security.AccessLevel;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;

/**
 * The definition a role is derived from. It carries the category, delegation flags, populations,
 * activities, alerts, viewers and access rights, and IHRRole exposes the same queries through its
 * own methods.
 */
public interface IHRRoleTemplate {

	/**
	 * Gets the id (key).
	 * 
	 * @return The id (key)
	 */
	public String getId();
	
	/**
	 * Gets the label of the role template.
	 * 
	 * @return The label of the role template
	 */
	public String getLabel();
	
	/**
	 * Gets the labels of the role template
	 *
	 * @return The labels of the role template
	 */
	public Map<String, String> getLabels();

	/**
	 * Gets the labels for specific languages.
	 *
	 * @param language The language character representation.
	 * @return A String. The label for the specified language.
	 */
	public String getLabel(char language);

	/**
	 * Gets the XML Document from the role template.
	 * 
	 * @return The XML Document
	 */
	public Document getDocument();
	
	/**
	 * Gets the category.
	 * 
	 * @return the category.
	 */
	public IHRRole.Category getCategory();
	
	/**
	 * Whether or not the role is delegable
	 * 
	 * @return whether or not the role is delegable
	 */
	public boolean isDelegable();
	
	/**
	 * Tests whether roles built from this template can be shared.
	 */
	public boolean isShareable();
	
	/**
	 * Tests whether roles built from this template can only be forwarded.
	 */
	public boolean isOnlyForwardable();
	
	/**
	 * Tests whether roles built from this template can be assigned explicitly.
	 */
	public boolean isExplicitlyAssignable();
	
	/**
	 * The maximum number of dossiers selectable in the role (When a version is not precised).<br>
	 * If the count matches to the population size then the dossiers are automatically selected.
	 * When a positive value is set (ex: 100), then the portal gives the possibility to select dossier one by one.
	 * When a value is set to 0 then the portal displays an empty list of dossiers and do not allow the dossier selection.
	 * 
	 * @return The maximum number of dossiers selectable
	 */
	public int getMaximumSelectableDossierCount();

	/**
	 * The population threshold size.
	 * The population is implicitly selected when the population size is less than this parameter.
	 *  
	 * @return The population threshold size.
	 */
	public int getPopulationThresholdForLoading();

	/**
	 * Tests whether or not a specific population exists
	 * 
	 * @param name
	 * @return
	 */
	public boolean hasPopulation(String name);

	/**
	 * Gets the number of populations 
	 * 
	 * @return the number of populations
	 */
	public int getPopulationCount();

	/**
	 * Tests whether or not at least one population exists 
	 * 
	 * @return whether or not at least one population exists
	 */
	public boolean hasPopulation();

	/**
	 * Gets a specific population
	 * 
	 * @param name
	 * @return
	 */
	public IHRRolePopulation getPopulation(String name);

	/**
	 * Gets the populations 
	 * 
	 * @return the populations
	 */
	public Map<String, IHRRolePopulation> getPopulations();

	/**
	 * Tests whether or not a specific activity exists
	 * 
	 * @param name
	 * @return
	 */
	public boolean hasActivity(String name);

	/**
	 * Gets the number of activities 
	 * 
	 * @return the number of activities
	 */
	public int getActivityCount();

	/**
	 * Tests whether or not at least one activity exists 
	 * 
	 * @return whether or not at least one activity exists
	 */
	public boolean hasActivity();
	
	/**
	 * Gets a specific activity
	 * 
	 * @param name
	 * @return activity
	 */
	public IHRActivity getActivity(String name);

	/**
	 * Gets the activities 
	 * 
	 * @return the activities
	 */
	public Map<String, IHRActivity> getActivities();
	
	/**
	 * Gets a boolean indicating whether or not the role has an activity which can been skipped automatically
	 * 
	 * @return a boolean indicating whether or not has a skippable activity
	 */
	public boolean hasProgrammaticallySkippableActivity();
	
	/**
	 * Gets the activities which can be skipped automatically
	 * 
	 * @return the skippable activities
	 */
	public Map<String, IHRActivity> getProgrammaticallySkippableActivities();
	
	/**
	 * Tests whether or not a specific alert exists
	 * 
	 * @param name
	 * @return
	 */
	public boolean hasAlert(String name);

	/**
	 * Gets the number of alerts 
	 * 
	 * @return the number of alerts
	 */
	public int getAlertCount();

	/**
	 * Tests whether or not at least one alert exists 
	 * 
	 * @return whether or not at least one alert exists
	 */
	public boolean hasAlert();
	
	/**
	 * Gets a specific alert
	 * 
	 * @param name
	 * @return alert
	 */
	public IHRAlert getAlert(String name);

	/**
	 * Gets the alerts 
	 * 
	 * @return the alerts
	 */
	public Map<String, IHRAlert> getAlerts();
	
	/**
	 * Returns the access level related to this Item for this role.
	 * 
	 * @param dataStructureName
	 * @param itemName
	 * @return the access level related to this item
	 */
	public AccessLevel getAccessLevel(String dataStructureName, String itemName);
	
	/**
	 * Returns a data structure access right container.
	 *
	 * @param dataStructureName
	 * @return the data structure access right container.
	 */
	public IHRDataStructureAccessRights getDataStructureAccessRights(String dataStructureName);
	
	/**
	 * Gets the organization role parameter structure.
	 * @return the organization role parameter structure.
	 */
	public IHRRoleParameterStructure getRoleParameterStructure();

	/**
	 * Gets the publication date in microseconds.
	 * 
	 * @return the publication date in microseconds 
	 */
	public Timestamp getPublishingTimestamp();
	
	/**
	 * Gets the default viewer
	 * 
	 * @param dataStructureName
	 * @return viewer
	 */
	public IHRViewer getDefaultViewer(String dataStructureName);

	/**
	 * Gets a specific viewer
	 * 
	 * @param dataStructureName
	 * @param viewerName
	 * @return viewer
	 */
	public IHRViewer getViewer(String dataStructureName, String viewerName);

	/**
	 * Gets the viewers 
	 * 
	 * @param dataStructureName
	 * @return the viewers
	 */
	public List<IHRViewer> getViewers(String dataStructureName);

	/**
	 * Gets the viewers 
	 * 
	 * @param dataStructureName
	 * @return the viewers
	 */
	public Map<String, IHRViewer> getViewerMap(String dataStructureName);

	/**
	 * Gets the number of viewers 
	 * 
	 * @param dataStructureName
	 * @return the number of viewers
	 */
	public int getViewerCount(String dataStructureName);
	
	/**
	 * Gets all Workflow codes found.
	 * The set is not sorted.
	 * 
	 * @return the workflow code set.
	 */
	public Set<String> getWorkflowCodes();
	
}
