package com.quatetro.openhr.impl;

import com.quatetro.openhr.IHRDataSectionAccessRights;
import com.quatetro.openhr.IHRRolePopulation;
import com.quatetro.openhr.security.AccessLevel;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.w3c.dom.Element;

/**
 * <code>HRDataSectionAccessRightsImpl</code> provides an implementation
 * for <code>IHRDataSectionAccessRights</code> objects, which represent
 * <code>&lt;data-section-access-rights&gt;</code> DOM elements.
 * 
 * @see IHRDataSectionAccessRights
 */
public class HRDataSectionAccessRightsImpl implements IHRDataSectionAccessRights
{
  private static final long serialVersionUID = 6303742418194386017L;
  
  private AccessLevel accessLevel;
  private String dataStructure;
  private String dataSection;
  private String dataSegment;
  /** Restricting population, can be <code>null</code> */
  private IHRRolePopulation restrictionPopulation;
  
  /**
   * Creates a <code>HRDataSectionAccessRightsImpl</code> object using
   * a <code>&lt;data-section-access-rights&gt;</code> DOM element.
   * 
   * @param dataStructure the data structure id, cannot be <code>null</code>
   * @param element the <code>&lt;data-section-access-rights&gt;</code> element,
   * cannot be <code>null</code>
   * @param populations list of available populations, this map is linking
   * population ids and <code>IHRRolePopulation</code> objects, cannot
   * be <code>null</code>
   * @throws IllegalArgumentException if the given DOM element is <code>null</code>
   */
  public HRDataSectionAccessRightsImpl(String dataStructure,
      Element element, Map<String, IHRRolePopulation> populations)
  {
    // Checked first so a null element fails with IllegalArgumentException before getNodeName() is
    // called.
    Validate.isTrue(element != null, "The given DOM element is null");
    Validate.isTrue("data-section-access-rights".equals(element.getNodeName()),
        "The given DOM element should be named <data-section-access-rights>" +
        " instead of <" + element.getNodeName() + ">");
    this.dataStructure = dataStructure;
    // Only the first character of access-level is passed to AccessLevel.byValue; an empty
    // attribute throws StringIndexOutOfBoundsException.
    accessLevel = AccessLevel.byValue(element.getAttribute("access-level").charAt(0));
    dataSection = element.getAttribute("data-section");
    dataSegment = element.getAttribute("data-segment");
    String populationId = element.getAttribute("restriction-population-id");
    // A blank id means unrestricted; an id not found in populations also leaves the restriction
    // null.
    if (!StringUtils.isBlank(populationId))
    {
      restrictionPopulation = populations.get(populationId);
    }
  }
  //
  //---------- IHRDataSectionAccessRights implementation ----------
  //
  
  public AccessLevel getAccessLevel()
  {
    return accessLevel;
  }

  public String getDataSection()
  {
    return dataSection;
  }

  public String getDataSegment()
  {
    return dataSegment;
  }
  
  public String getDataStructure()
  {
    return dataStructure;
  }

  public IHRRolePopulation getPopulationRestriction()
  {
    return restrictionPopulation;
  }
  
  public String getPopulationRestrictionId()
  {
    // Null when no restricting population was resolved.
    return isRestricted() ? restrictionPopulation.getId() : null;
  }

  public boolean isRestricted()
  {
    return restrictionPopulation != null;
  }
}
