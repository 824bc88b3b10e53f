package com.quatetro.openhr.impl;

import com.quatetro.openhr.IHRActivity;
import com.quatetro.openhr.IHRRolePopulation;
import com.quatetro.wutil.xml.WXMLTools;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.w3c.dom.Element;

/**
 * <code>HRActivityImpl</code> provides an implementation for <code>IHRActivity</code>
 * interface.
 * 
 * @see IHRActivity
 */
public class HRActivityImpl implements IHRActivity, Serializable
{
  private static final long serialVersionUID = 7838436881369997041L;
  
  /**
   * <code>Population</code> allows to restrict the population of
   * an user acting upon a particular data structure.
   */
  private static final class Population implements Serializable
  {
    private static final long serialVersionUID = -7783597670096212353L;
    /** Working data structure id, cannot be <code>null</code>. */
    private String dataStructure;
    /** Population used on the given data structure, can be <code>null</code>. */
    private IHRRolePopulation restrictionPopulation;
    
    /**
     * Creates a <code>Population</code> using the <code>&lt;work-population&gt;</code> element
     * found in index entries.
     * 
     * @param element the <code>&lt;work-population&gt;</code> DOM element, cannot be <code>null</code>
     * @param populations list of available populations (see restriction-population-id below),
     * this map is linking population ids and <code>IHRRolePopulation</code> objects
     * @throws IllegalArgumentException if the given DOM element is <code>null</code>
     */
    private Population(Element element, Map<String, IHRRolePopulation> populations)
    {
      // Fails fast with IllegalArgumentException before the node name is read, so a null element
      // never reaches getNodeName().
      Validate.isTrue(element != null, "The given DOM element is null");
      Validate.isTrue("work-population".equals(element.getNodeName()),
          "The given DOM element should be named <work-population>" +
          " instead of <" + element.getNodeName() + ">");
      // DOM getAttribute returns an empty string, not null, for a missing attribute, so the key
      // can be "" but is never null from this call.
      dataStructure = element.getAttribute("data-structure");
      String populationId = element.getAttribute("restriction-population-id");
      // A blank or missing id leaves the population unrestricted; an id absent from the
      // populations map also yields null, which looks the same as no restriction.
      if (!StringUtils.isBlank(populationId))
      {
        restrictionPopulation = populations.get(populationId);
      }
    }
    
    public String getDataStructure()
    {
      return dataStructure;
    }

    public IHRRolePopulation getRestrictionPopulation()
    {
      return restrictionPopulation;
    }

    public String getRestrictionPopulationId()
    {
      // Null when unrestricted, so callers never dereference a missing population.
      return isRestricted() ? restrictionPopulation.getId() : null;
    }

    public IHRRolePopulation.Size getSize()
    {
      // Null rather than a size when the data structure has no restricting population.
      return isRestricted() ? restrictionPopulation.getSize() : null;
    }

    public boolean isRestricted()
    {
      return restrictionPopulation != null;
    }
  }
  
  private String id;
  /** default language used in getLabel() methods */
  private char defaultLanguage;
  /** localizations for this activity, linked by char "language" */
  private Map<Character, String> labels;
  /** see isDataAccessRestricted() */
  private boolean dataAccessRestricted;
  private Map<String, String> attributes;
  /** see isJobSubmissionModule() */
  private boolean jobSubmissionModule = false;
  /** map(String dataStructure, Population object) */
  private Map<String, Population> populations;
  /** see isProgrammaticallySkippable() */
  private boolean programmaticallySkippable = false;
  
  /**
   * Creates a <code>HRActivityImpl</code> object using the
   * <code>&lt;activity&gt;</code> element found in indexes.
   * 
   * @param element the <code>&lt;activity&gt;</code> DOM element, cannot be <code>null</code>
   * @param defaultLanguage the default language used to find activity's
   * correct label
   * @throws IllegalArgumentException if the given DOM element is <code>null</code>
   * @throws RuntimeException if there is an invalid DOM tree (unable to find an
   * element like <code>&lt;labels&gt;</code>)
   * @see #getLabel()
   * @see #getLabel(char)
   */
  public HRActivityImpl(Element element, char defaultLanguage, Map<String, IHRRolePopulation> _populations)
  {
    Validate.isTrue(element != null, "The given DOM element is null");
    Validate.isTrue("activity".equals(element.getNodeName()),
      "The given DOM element should be named <activity> instead of <" + element.getNodeName() + ">");
    // Stored before the labels are parsed; getLabel() falls back to this language at lookup time,
    // not at construction.
    this.defaultLanguage = defaultLanguage;
    // Retrieves the activity id
    id = element.getAttribute("id");
    // Determines if access to data is restricted
    dataAccessRestricted = !Boolean.valueOf(element.getAttribute("shunt-data-access-check")).booleanValue();
    // Determines if this activity is programmatically skippable
    programmaticallySkippable = Boolean.valueOf(element.getAttribute("programmatically-skippable")).booleanValue();  
    // Loads labels by associated language
    Element labelsElement = WXMLTools.getUniqueChildElement(element, "labels");
    // A missing or non-unique <labels> element aborts construction; labels are mandatory for every
    // activity.
    if (labelsElement == null)
    {
      throw new RuntimeException("Unable to find unique element <labels>");
    }
    Element[] labelElements = WXMLTools.getChildElements(labelsElement, "label");
    // Sized to the element count to avoid rehashing while loading.
    labels = new HashMap<Character, String>(labelElements.length);
    for(int i = 0; i < labelElements.length; i++)
    {
      Element curLabelElement = labelElements[i];
      // Stores the label under its language
      labels.put(new Character(curLabelElement.getAttribute("language").charAt(0)),
          WXMLTools.getTextValue(curLabelElement));
    }
    // Retrieves the attributes
    Element attributesElement = WXMLTools.getUniqueChildElement(element, "attributes");
    if (attributesElement == null)
    {
      throw new RuntimeException("Unable to find unique element <attributes>");
    }
    Element[] attributeElements = WXMLTools.getChildElements(attributesElement, "attribute");
    attributes = new HashMap<String, String>(attributeElements.length);
    for(int i = 0; i < attributeElements.length; i++)
    {
      Element curAttributeElement = attributeElements[i];
      // Stores the attribute value under its id
      attributes.put(curAttributeElement.getAttribute("id"), WXMLTools.getTextValue(curAttributeElement));
    }
    // Populations on working data structures
    Element workPopulationsElement = WXMLTools.getUniqueChildElement(element, "work-populations");
    if (workPopulationsElement == null)
    {
      // <work-populations> is required even when it has no children; an empty element gives no
      // working data structures.
      throw new RuntimeException("Unable to find element <work-populations>");
    }
    Element[] workPopulationElements = WXMLTools.getChildElements(workPopulationsElement, "work-population");
    populations = new HashMap<String, Population>(workPopulationElements.length);
    for(int i = 0; i < workPopulationElements.length; i++)
    {
      Element curWorkPopulationElement = workPopulationElements[i];
      // Builds the population, keyed by its data structure
      Population population = new Population(curWorkPopulationElement, _populations);
      // Keyed by data structure, so a second <work-population> for the same structure replaces the
      // first.
      populations.put(population.getDataStructure(), population);
    }
    // DOM returns "" rather than null for a missing attribute, so the else branch is not reached
    // through getAttribute; the empty value still parses to false.
    if(element.getAttribute("job-submission-module")!=null)
    	jobSubmissionModule = Boolean.valueOf(element.getAttribute("job-submission-module")).booleanValue();
    else
    	jobSubmissionModule = false;
  }
  //
  //---------- IHRActivity implementation ----------
  //

  public String getId()
  {
    return id;
  }

  public String getLabel()
  {
    return getLabel(defaultLanguage);
  }
  
  public String getLabel(char language)
  {
    // Null when no label exists for that language; there is no fallback to the default language
    // here.
    return labels.get(new Character(language));
  }
  
  public boolean isDataAccessRestricted()
  {
    return dataAccessRestricted;
  }
  
  public String getAttribute(String attributeName)
  {
    return attributes.get(attributeName);
  }
  
  public boolean hasAttribute(String attributeName)
  {
    return attributes.containsKey(attributeName);
  }
  
  public Map<String, String> getAttributes()
  {
    // Read-only view over the live map, not a copy.
    return Collections.unmodifiableMap(attributes);
  }

  /**
   * True when at least one attribute was loaded, unlike the overload that checks a single name.
   */
  public boolean hasAttribute()
  {
    return !attributes.isEmpty();
  }
  
  public int getAttributeCount()
  {
    return attributes.size();
  }
  
  public boolean isProgrammaticallySkippable()
  {
    return programmaticallySkippable;
  }
  
  public IHRRolePopulation getRestrictionPopulation(String dataStructure)
  {
    // Null both for an unknown data structure and for a known but unrestricted one; use
    // hasWorkingDataStructure to tell them apart.
    Population population = populations.get(dataStructure);
    if (population == null)
    {
      return null;
    }
    return population.getRestrictionPopulation();
  }
  
  public Map<String, IHRRolePopulation> getRestrictionPopulations()
  {
    // Values can be null for working data structures without a restriction, so every working
    // structure appears as a key.
    Map<String, IHRRolePopulation> map = new HashMap<String, IHRRolePopulation>(populations.size());
    Iterator<String> iter = populations.keySet().iterator();
    while (iter.hasNext())
    {
      String curWorkingDataStructure = iter.next();
      map.put(curWorkingDataStructure, getRestrictionPopulation(curWorkingDataStructure));
    }
    return Collections.unmodifiableMap(map);
  }
  
  public int getWorkingDataStructureCount()
  {
    return populations.size();
  }
  
  public Set<String> getWorkingDataStructures()
  {
    // Read-only view backed by the populations map.
    return Collections.unmodifiableSet(populations.keySet());
  }
  
  public boolean hasRestrictionPopulation(String dataStructure)
  {
    return getRestrictionPopulation(dataStructure) != null;
  }
  
  public boolean hasWorkingDataStructure()
  {
    return !populations.isEmpty();
  }
  
  public boolean hasWorkingDataStructure(String dataStructure)
  {
    return populations.containsKey(dataStructure);
  } 
  public boolean isJobSubmissionModule(){
	  return jobSubmissionModule;
  }
}
