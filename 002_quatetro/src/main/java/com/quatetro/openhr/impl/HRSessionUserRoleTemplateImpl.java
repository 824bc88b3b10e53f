package com.quatetro.openhr.impl;

import com.quatetro.logging.Log;
import com.quatetro.openhr.IHRActivity;
import com.quatetro.openhr.IHRAlert;
import com.quatetro.openhr.IHRDataStructureAccessRights;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRRoleParameterStructure;
import com.quatetro.openhr.IHRRolePopulation;
import com.quatetro.openhr.IHRRoleTemplate;
import com.quatetro.openhr.IHRViewer;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.security.AccessLevel;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;

/**
 * Supplies a fixed, empty role template that needs no XML document. It has no activities, alerts,
 * populations or workflow codes, is neither delegable nor explicitly assignable, and returns
 * FORBIDDEN for every valid data segment. Counts and limits are constants, the id is twenty
 * asterisks, and every language gets the same English label. Methods that would need a document, a
 * category, data structure rights, a parameter structure or viewers throw
 * UnsupportedOperationException on every call.
 */
public final class HRSessionUserRoleTemplateImpl implements IHRRoleTemplate, Serializable
{
	private static final long serialVersionUID = 4892085599390765327L;
	
	/**
	 * Shared logger; only getAccessLevel writes to it, at debug level.
	 */
	private static final Log logger = OPHRCLogger.main;
	/**
	 * These match the values HRRoleTemplateImpl uses when its attributes are blank: at most 1000
	 * selectable dossiers and a loading threshold of 200.
	 */
	private static final int MAXIMUM_SELECTABLE_DOSSIER_COUNT = 1000;
	private static final int POPULATION_THRESHOLD_FOR_LOADING = 200;

	/**
	 * Fixed at zero milliseconds and returned by every call, so the template always reports the
	 * same publishing time.
	 */
	private final Timestamp publishingTimestamp = new Timestamp(0);


	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#getActivity(java.lang.String)
	 */
	public final IHRActivity getActivity(String activityId)
	{
		return null;
	}


	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#getActivityCount()
	 */
	public final int getActivityCount()
	{
		return 0;
	}


	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#getActivities()
	 */
	public final Map<String, IHRActivity> getActivities()
	{
		// Collections.emptyMap is immutable, so callers cannot add activities through it; alerts
		// and populations behave the same way.
		return Collections.emptyMap();
	}


	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#getCategory()
	 */
	public synchronized IHRRole.Category getCategory()
	{
		// No category is defined for this template, so every call throws.
		throw new UnsupportedOperationException("Method not supported for session user's role");
	}
	

	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#getAlert(java.lang.String)
	 */
	public final IHRAlert getAlert(String alertId)
	{
		return null;
	}
	

	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#getAlertCount()
	 */
	public final int getAlertCount()
	{
		return 0;
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#getAlerts()
	 */
	public final Map<String, IHRAlert> getAlerts()
	{
		return Collections.emptyMap();
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#getDataStructureAccessRights(java.lang.String)
	 */
	public final IHRDataStructureAccessRights getDataStructureAccessRights(String dataStructure)
	{
		throw new UnsupportedOperationException("Method not supported for session user's role");
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#getLabel()
	 */
	public final String getLabel()
	{
		return "Session user role template";
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#getLabel(char)
	 */
	public final String getLabel(char language)
	{
		// Ignores the language and returns the single English label.
		return getLabel();
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#getLabels()
	 */
	public final Map<String, String> getLabels()
	{
		// A new modifiable map with one entry under the key "U" that holds the fixed label. Unlike
		// HRRoleTemplateImpl, the key does not come from any label data.
		HashMap<String, String> map = new HashMap<String, String>();
		
		map.put("U", getLabel());
		
		return map;
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#getMaximumSelectableDossierCount()
	 */
	public final int getMaximumSelectableDossierCount()
	{
		return MAXIMUM_SELECTABLE_DOSSIER_COUNT;
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#getPopulation(java.lang.String)
	 */
	public final IHRRolePopulation getPopulation(String populationId)
	{
		return null;
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#getPopulationCount()
	 */
	public final int getPopulationCount()
	{
		return 0;
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#getPopulations()
	 */
	public final Map<String, IHRRolePopulation> getPopulations()
	{
		return Collections.emptyMap();
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#getPopulationThresholdForLoading()
	 */
	public final int getPopulationThresholdForLoading()
	{
		return POPULATION_THRESHOLD_FOR_LOADING;
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#getPublishingTimestamp()
	 */
	public final Timestamp getPublishingTimestamp()
	{
		return publishingTimestamp;
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#getRoleParameterStructure()
	 */
	public synchronized IHRRoleParameterStructure getRoleParameterStructure()
	{
		throw new UnsupportedOperationException("Method not supported for session user's role");
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#hasActivity()
	 */
	public final boolean hasActivity()
	{
		return false;
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#hasActivity(java.lang.String)
	 */
	public final boolean hasActivity(String activityId)
	{
		return false;
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#hasAlert()
	 */
	public final boolean hasAlert()
	{
		return false;
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#hasAlert(java.lang.String)
	 */
	public final boolean hasAlert(String alertId)
	{
		return false;
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#hasPopulation()
	 */
	public final boolean hasPopulation()
	{
		return false;
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#hasPopulation(java.lang.String)
	 */
	public final boolean hasPopulation(String populationId)
	{
		return false;
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#isDelegable()
	 */
	public final boolean isDelegable()
	{
		// Constant false. isShareable and isOnlyForwardable are also false, so the flags agree
		// with HRRoleTemplateImpl, where isDelegable is their OR.
		return false;
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#isExplicitlyAssignable()
	 */
	public final boolean isExplicitlyAssignable()
	{
		return false;
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#isOnlyForwardable()
	 */
	public final boolean isOnlyForwardable()
	{
		return false;
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#isShareable()
	 */
	public final boolean isShareable()
	{
		return false;
	}
	
	
	/**
	 * Applies the same blank and two-character limits as HRRoleTemplateImpl, so a name such as
	 * "ZYX" is still rejected here even though the answer would otherwise be FORBIDDEN.
	 */
	private static void checkDataStructureName(String dataStructureName) throws IllegalArgumentException
	{
	    if(StringUtils.isBlank(dataStructureName))
	        throw new IllegalArgumentException("The given data structure's name is blank: <" + dataStructureName + ">");
			
	    if(dataStructureName.length() > 2)
	        throw new IllegalArgumentException("The given data structure's name is too long (2 chars max): <" + dataStructureName + ">");
	}
	
	
	private static void checkDataSectionName(String dataSectionName) throws IllegalArgumentException
	{
	    if(StringUtils.isBlank(dataSectionName))
	        throw new IllegalArgumentException("The given data section's name is blank: <" + dataSectionName + ">");
			
	    if(dataSectionName.length() > 2)
	        throw new IllegalArgumentException("The given data section's name is too long (2 chars max): <" + dataSectionName + ">");
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#getAccessLevel(java.lang.String, java.lang.String)
	 */
	public final AccessLevel getAccessLevel(String dataStructureName, String dataSectionName)
	{
	    // Names are validated before anything else, so invalid input throws
	    // IllegalArgumentException exactly as with a document-backed template. Valid names always
	    // get FORBIDDEN.
	    checkDataStructureName(dataStructureName);
	    checkDataSectionName(dataSectionName);
	    	        
	    // The isDebugEnabled guard skips building the message string when debug logging is off.
	    if(logger.isDebugEnabled())
			logger.debug("[Role template " + getId() + "]. Checking access level for data segment <" + dataStructureName + "," + dataSectionName + "> ...");
	        
		return AccessLevel.FORBIDDEN;
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#getDocument()
	 */
	public final Document getDocument()
	{
		throw new UnsupportedOperationException("Method not supported for session user's role");
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#getId()
	 */
	public final String getId()
	{
		// Built with StringUtils.repeat, giving twenty '*' characters on each call. It also
		// identifies the template in the debug message of getAccessLevel.
		return StringUtils.repeat("*", 20);
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#getProgrammaticallySkippableActivities()
	 */
	public final Map<String, IHRActivity> getProgrammaticallySkippableActivities()
	{
		return Collections.emptyMap();
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#hasProgrammaticallySkippableActivity()
	 */
	public final boolean hasProgrammaticallySkippableActivity()
	{
		return false;
	}


	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#getDefaultViewer(java.lang.String)
	 */
	public IHRViewer getDefaultViewer(String dataStructure)
	{
		// There is no viewer data here, and all five viewer methods throw; this differs from the
		// empty results returned for activities, alerts and populations.
		throw new UnsupportedOperationException("Method not supported for session user's role");
	}


	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#getViewer(java.lang.String, java.lang.String)
	 */
	public IHRViewer getViewer(String dataStructure, String viewerId)
	{
		throw new UnsupportedOperationException("Method not supported for session user's role");
	}


	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#getViewerCount(java.lang.String)
	 */
	public int getViewerCount(String dataStructure)
	{
		throw new UnsupportedOperationException("Method not supported for session user's role");
	}


	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#getViewerMap(java.lang.String)
	 */
	public Map<String, IHRViewer> getViewerMap(String dataStructure)
	{
		throw new UnsupportedOperationException("Method not supported for session user's role");
	}


	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#getViewers(java.lang.String)
	 */
	public List<IHRViewer> getViewers(String dataStructure)
	{
		throw new UnsupportedOperationException("Method not supported for session user's role");
	}


	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#getWorkflowCodes()
	 */
	public Set<String> getWorkflowCodes()
	{
		// An immutable empty set, because this template declares no workflow codes.
		return Collections.emptySet();
	}


}
