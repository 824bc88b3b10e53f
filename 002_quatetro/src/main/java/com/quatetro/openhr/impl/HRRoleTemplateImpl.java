/*
 * Serves a role template's settings and management data. Scalar settings are read from attributes
 * on the root element of the XML document returned by _getDocument, and lists such as activities,
 * alerts, populations, labels, viewers and data structure access rights come from the parent's
 * underscore accessors. Each scalar getter parses its attribute on the first call, substitutes a
 * default when the value is blank or unparseable, and keeps the result in a field; the
 * synchronized getters guard that lazy fill. All delegation flags derive from one checked
 * delegation mode, and getAccessLevel resolves rights from data structure to data section, with
 * "**" as the fallback section.
 */
package com.quatetro.openhr.impl;

import com.quatetro.openhr.IHRActivity;
import com.quatetro.openhr.IHRAlert;
import com.quatetro.openhr.IHRDataSectionAccessRights;
import com.quatetro.openhr.IHRDataStructureAccessRights;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRRoleParameterStructure;
import com.quatetro.openhr.IHRRolePopulation;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.IHRViewer;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.security.AccessLevel;
import com.quatetro.wutil.xml.WXMLTools;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 *
 * <p>
 * This object retrieves its own management data (activities, alerts, population)
 * </p>
 * 
 */
public class HRRoleTemplateImpl extends AbstractRoleTemplate implements Serializable
{
    private static final long serialVersionUID = 1032123459099443920L;

    /**
     * The three delegation modes accepted from the "delegation" attribute; getDelegation rejects
     * any other value with a RuntimeException.
     */
    private static final String DELEGATION_SHARE = "Share";
    private static final String DELEGATION_FORWARD_ONLY = "ForwardOnly";
    private static final String DELEGATION_FORBIDDEN = "No";
    
    /**
     * SimpleDateFormat is not thread-safe; this shared instance is only used through
     * parseIsoTimestamp, which locks on the instance itself so all templates are guarded.
     */
    private static final DateFormat ISO_TIMESTAMP_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
    
    /**
     * Throws ParseException when the text does not begin with the "yyyy-MM-dd-HH.mm.ss" pattern,
     * which includes an empty attribute.
     */
    private static java.util.Date parseIsoTimestamp(String value) throws ParseException
    {
        synchronized(ISO_TIMESTAMP_DATE_FORMAT)
        {
            return ISO_TIMESTAMP_DATE_FORMAT.parse(value);
        }
    }
    
    /**
     * Lazily filled caches for root-element attributes, where null or -1 means not read yet. A
     * count attribute that itself parses to -1 is therefore read again on every call.
     */
    private IHRRole.Category category;
    private int maximumSelectableDossierCount = -1;
    private int populationThresholdForLoading = -1;
    private Timestamp publishingTimestamp;
    private IHRRoleParameterStructure parameterStructure;
    private String delegation;
    private Boolean explictlyAssignable;
    

    
    
    /**
     *
     * <p>
     *  Creates a new HRRoleTemplateImpl object.
     * </p>
     * 
     * @param session
     * @param id
     */
    public HRRoleTemplateImpl(IHRSession session, String id)
    {
    	super(session,id);
    }
    


	public HRRoleTemplateImpl()
	{
		super();
	}
    
    
	public IHRActivity getActivity(String activityId)
	{
	    return _getActivities().get(activityId);
	}
	

	public int getActivityCount()
	{
		return _getActivities().size();
	}
	

	/**
	 * Wraps the map in a read-only view, so callers cannot add or remove activities. The view
	 * still reflects the underlying map and is not a snapshot.
	 */
	public synchronized Map<String, IHRActivity> getActivities()
	{
	    return Collections.unmodifiableMap(_getActivities());
	}
	
	
	/**
	 * Maps the root "actor-type" attribute through IHRRole.Category.byValue once and returns the
	 * cached value afterwards. getDelegation relies on it to choose a default mode.
	 */
	public synchronized IHRRole.Category getCategory()
	{
		if(category == null)
		    category = IHRRole.Category.byValue(_getDocument().getDocumentElement().getAttribute("actor-type"));

		return category;
	}
	

	public IHRAlert getAlert(String alertId)
	{
		return _getAlerts().get(alertId);
	}
	

	public int getAlertCount()
	{
	    return _getAlerts().size();
	}
	
	
	public Map<String, IHRAlert> getAlerts()
	{
	    return Collections.unmodifiableMap(_getAlerts());
	}
	
	
	public IHRDataStructureAccessRights getDataStructureAccessRights(String dataStructure)
	{
		return _getDataStructureAccessRights().get(dataStructure);
	}
	
	
	public String getLabel()
	{
	    return getLabel(getSession().getDefaultLanguage());
	}
	
	
	/**
	 * The char is boxed to a Character key, and a language with no label gives null. The
	 * no-argument getLabel passes the session's default language here.
	 */
	public String getLabel(char language)
	{
		return _getLabels().get(new Character(language));
	}
	
	
	/**
	 * Builds a fresh, modifiable map whose keys are the label languages as one-character strings,
	 * so key 'E' becomes "E". Changing the returned map leaves the template's labels untouched.
	 */
	public Map<String, String> getLabels()
	{
	    Map<String, String> result = new HashMap<String, String>();
		
	    for(Map.Entry<Character, String> curEntry : _getLabels().entrySet())
			result.put(Character.toString(curEntry.getKey().charValue()), curEntry.getValue());

	    return result;
	}
	
	
	/**
	 * Reads "maximum-selectable-dossier-count" once. A blank attribute gives 1000, "abc" is logged
	 * and also gives 1000, and "50" gives 50.
	 */
	public synchronized int getMaximumSelectableDossierCount()
	{
	    if(maximumSelectableDossierCount == -1)
		{
	        String value = _getDocument().getDocumentElement().getAttribute("maximum-selectable-dossier-count");
			
	        if(StringUtils.isBlank(value))
			{
	            maximumSelectableDossierCount = 1000;
			}
			else
			{			    
			    try
				{
				    maximumSelectableDossierCount = Integer.parseInt(value);
				}
			    catch(NumberFormatException e)
				{
				    OPHRCLogger.main.error("Error when parsing value of attribute <maximum-selectable-dossier-count>. Using default value", e);
					
				    maximumSelectableDossierCount = 1000;
				}
			}
		}
	        
	    return maximumSelectableDossierCount;
	}
	
	
	public IHRRolePopulation getPopulation(String populationId)
	{
		return _getPopulations().get(populationId);
	}
	
	
	public int getPopulationCount()
	{
	    return _getPopulations().size();
	}
	
	
	public Map<String, IHRRolePopulation> getPopulations()
	{
	    return Collections.unmodifiableMap(_getPopulations());
	}
	
	
	/**
	 * Follows the same lazy rule as the dossier count, with 200 as the default for a blank or
	 * non-numeric "population-threshold-for-loading".
	 */
	public synchronized int getPopulationThresholdForLoading()
	{
	    if(populationThresholdForLoading == -1)
	    {
	        String value = _getDocument().getDocumentElement().getAttribute("population-threshold-for-loading");
			
	        if(StringUtils.isBlank(value))
	        {
	            populationThresholdForLoading = 200;
	        }
			else
			{			    
			    try
				{
				    populationThresholdForLoading = Integer.parseInt(value);
				}
			    catch(NumberFormatException e)
				{
				    OPHRCLogger.main.error("Error when parsing value of attribute <population-threshold-for-loading>. Using default value", e);
					
				    populationThresholdForLoading = 200;
				}
			}
		}
	        
	    return populationThresholdForLoading;
	}
	
	
    /**
     * Parses "publishing-timestamp" with the shared pattern and turns the Date's milliseconds into
     * a java.sql.Timestamp, cached after the first success. Nothing is cached on failure, so a
     * missing or malformed attribute makes every call throw a RuntimeException that wraps the
     * ParseException.
     */
    public synchronized Timestamp getPublishingTimestamp()
    {
        if(publishingTimestamp == null)
		{
            try 
			{
                publishingTimestamp = new Timestamp
				(
				    parseIsoTimestamp
					(
					    _getDocument().getDocumentElement().getAttribute("publishing-timestamp")
					)
					.getTime()
				);
			}
            catch(ParseException e) 
			{
                throw new RuntimeException("Unable to parse role template's publishing timestamp", e);
			}
		}
                
        return publishingTimestamp;
    }
	
	
	/**
	 * Built once from the first "structure" element found by WXMLTools, using the session's
	 * default language at the time of that first call. A later change of default language does not
	 * rebuild it.
	 */
	public synchronized IHRRoleParameterStructure getRoleParameterStructure()
	{
	    if(parameterStructure == null)
		{
	        parameterStructure = new HRRoleParameterStructureImpl
	        (
	            WXMLTools.getElementByTagName(_getDocument(), "structure"),
	            getSession().getDefaultLanguage()
	        );
		}
			
	    return parameterStructure;
	}
	

	public boolean hasActivity()
	{
		return !_getActivities().isEmpty();
	}
	

	public boolean hasActivity(String activityId)
	{
	    return _getActivities().containsKey(activityId);
	}
	
	
	public boolean hasAlert()
	{
		return !_getAlerts().isEmpty();
	}
	
	
	public boolean hasAlert(String alertId)
	{
	    return _getAlerts().containsKey(alertId);
	}
	
	
	public boolean hasPopulation()
	{
	    return !_getPopulations().isEmpty();
	}

	
	public boolean hasPopulation(String populationId)
	{
		return _getPopulations().containsKey(populationId);
	}

	
	/**
	 * Resolves and caches the delegation mode. The category is consulted only when the attribute
	 * is blank. Comparison is case-sensitive, so "share" is rejected with a RuntimeException just
	 * like an unknown word.
	 */
	private synchronized String getDelegation()
	{
		if(delegation == null)
		{
			delegation = _getDocument().getDocumentElement().getAttribute("delegation");
			
			// Without explicit setting, employee roles can't be delegated, other roles can be shared
			if(StringUtils.isBlank(delegation))
				delegation = IHRRole.Category.EMPLOYEE.equals(getCategory()) ? DELEGATION_FORBIDDEN : DELEGATION_SHARE;

			if(!DELEGATION_FORBIDDEN.equals(delegation) && !DELEGATION_SHARE.equals(delegation) && !DELEGATION_FORWARD_ONLY.equals(delegation))
				throw new RuntimeException("Unsupported delegation mode <" + delegation + ">");
		}

		return delegation;
	}
	
	
	/**
	 * 
	 * (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#isDelegable()
	 */
	public synchronized boolean isDelegable()
	{
	    // True for the "Share" and "ForwardOnly" modes and false for "No". Both calls go through
	    // the cached mode, so an unsupported attribute value surfaces here as the same
	    // RuntimeException.
	    return isOnlyForwardable() || isShareable();
	}
	

	/**
	 * 
	 * (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#isShareable()
	 */
	public boolean isShareable()
	{
		return DELEGATION_SHARE.equals(getDelegation());
	}
	

	/**
	 * 
	 * (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#isOnlyForwardable()
	 */
	public boolean isOnlyForwardable()
	{
		return DELEGATION_FORWARD_ONLY.equals(getDelegation());
	}
	
	
	/**
	 * A blank name (null, empty or whitespace-only) fails first, and then any name longer than two
	 * characters is rejected. For example, "ZY" passes and "ZYX" throws IllegalArgumentException;
	 * the "**" fallback section name also fits this limit.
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
	
	
	/**
	 * Resolution has three outcomes. No rights for the data structure give FORBIDDEN. A rights
	 * entry for the section gives that entry's level. Otherwise the "**" section's level is used,
	 * and if that is missing too a RuntimeException is thrown. Both names are validated before any
	 * lookup.
	 */
	public AccessLevel getAccessLevel(String dataStructureName, String dataSectionName)
	{
	    checkDataStructureName(dataStructureName);
	    checkDataSectionName(dataSectionName);
	    
	    // Every branch below either overwrites this value or throws, so UNDEFINED is never
	    // returned.
	    AccessLevel accessLevel = AccessLevel.UNDEFINED;
		
	    IHRDataStructureAccessRights dataStructureAccessRights = getDataStructureAccessRights(dataStructureName);
		
	    if(dataStructureAccessRights != null)
		{
	        IHRDataSectionAccessRights dataSectionAccessRights = dataStructureAccessRights.getDataSectionAccessRights(dataSectionName);
			
	        if(dataSectionAccessRights != null)
			{
	            accessLevel = dataSectionAccessRights.getAccessLevel();
			}
			else
			{
	            // Fall back on the access rights of the default data section
	            IHRDataSectionAccessRights otherDataSectionAccessRights = dataStructureAccessRights.getDataSectionAccessRights("**");
				
	            if(otherDataSectionAccessRights != null)
				{
	                accessLevel = otherDataSectionAccessRights.getAccessLevel();						
				}
				else
				{
					throw new RuntimeException("Unable to find (default) data section access level for data structure <" + dataStructureName + ">");
				}
			}
		}
		else
		{
			accessLevel = AccessLevel.FORBIDDEN;
		}
	        
	    return accessLevel;
	}

	
	/**
	 * Stops at the first activity flagged programmatically skippable, and gives false when there
	 * are no activities.
	 */
	public boolean hasProgrammaticallySkippableActivity()
	{
        boolean result = false;
		
		for(Iterator<IHRActivity> it = _getActivities().values().iterator() ; it.hasNext() ; )
		{
			IHRActivity curActivity = it.next();
			
			if(curActivity.isProgrammaticallySkippable())
			{
				result = true;
				break;
			}
		}
		
		return result;
	}
	

    /**
     * Returns a new modifiable map, keyed by activity id, that holds only the skippable
     * activities; it is empty when none qualify.
     */
    public Map<String, IHRActivity> getProgrammaticallySkippableActivities()
    {
		Map<String, IHRActivity> map = new HashMap<String, IHRActivity>();
		
		for(Iterator<IHRActivity> it = _getActivities().values().iterator() ; it.hasNext() ; )
		{
			IHRActivity curActivity = it.next();
			
			if(curActivity.isProgrammaticallySkippable())
				map.put(curActivity.getId(), curActivity);
		}
		
		return map;
    }
    

	public IHRViewer getDefaultViewer(String dataStructure)
	{
	    return getViewer(dataStructure, "[default]");
	}
	
	
	/**
	 * Scans the viewer list for an exact match on both id and data structure. When nothing matches
	 * and the requested id is not "[default]", it retries once with "[default]"; that retry cannot
	 * recurse, so the result is the default viewer or null. For example, asking for viewer "X" on
	 * "ZY" when "ZY" has only a "[default]" viewer returns that default.
	 */
	public IHRViewer getViewer(String dataStructure, String viewerId)
	{
		IHRViewer viewer = null;
		
	    for(Iterator<IHRViewer> it = _getViewers().iterator() ; it.hasNext() ; )
		{
		    IHRViewer curViewer = it.next();
			
		    if(curViewer.getId().equals(viewerId) && curViewer.getDataStructure().equals(dataStructure))
			{
		        viewer = curViewer;
		        break;
			}
		}
	        
	    if(viewer == null)
	    {
			if(!"[default]".equals(viewerId))
				viewer = getDefaultViewer(dataStructure);
	    }
	    
		return viewer;
	}
	
	
	/**
	 * Counts through getViewers, so the filtered list is built on every call.
	 */
	public int getViewerCount(String dataStructure)
	{
	    return getViewers(dataStructure).size();
	}
	

	/**
	 * Keyed by viewer id, so if two viewers of the same structure share an id, the one iterated
	 * last wins; getViewers would keep both.
	 */
	public Map<String, IHRViewer> getViewerMap(String dataStructure)
	{
		Map<String, IHRViewer> map = new HashMap<String, IHRViewer>();
		
		for(Iterator<IHRViewer> it = _getViewers().iterator() ; it.hasNext() ; )
		{
			IHRViewer curViewer = it.next();
			
			if(curViewer.getDataStructure().equals(dataStructure))
				map.put(curViewer.getId(), curViewer);
		}
		
		return map;
	}
	

	public List<IHRViewer> getViewers(String dataStructure)
	{
	    List<IHRViewer> list = new ArrayList<IHRViewer>();
		
	    for(Iterator<IHRViewer> it = _getViewers().iterator() ; it.hasNext() ; )
		{
	        IHRViewer curViewer = it.next();
			
	        if(curViewer.getDataStructure().equals(dataStructure))
	            list.add(curViewer);
		}
	        
	    return list;
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRRoleTemplate#isExplicitlyAssignable()
	 */
	public synchronized boolean isExplicitlyAssignable()
	{
		// A blank "explicit-assignment" attribute means assignable. Otherwise Boolean.valueOf
		// yields true only for "true" in any letter case, so "yes" or "1" give false.
		if(explictlyAssignable == null)
		{
		    String value = _getDocument().getDocumentElement().getAttribute("explicit-assignment");
			
		    if(StringUtils.isBlank(value))
			{
		        explictlyAssignable = Boolean.TRUE;
			}
			else
			{			        
			    explictlyAssignable = Boolean.valueOf(value);
			}
		}
	        
		return explictlyAssignable;
	}
    
}
