package com.quatetro.openhr.impl;

import com.quatetro.openhr.IHRRolePopulation;
import com.quatetro.wutil.xml.WXMLTools;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.Validate;
import org.w3c.dom.Element;

/**
 * <code>HRRolePopulationImpl</code> provides an implementation for <code>IHRRolePopulation</code>
 * interface, read from a <code>&lt;population&gt;</code> element of the role template:
 * <pre>
 * &lt;population id="..." data-structure="ZY" size="XS" extractable="true"&gt;
 *   &lt;labels&gt;&lt;label language="F"&gt;...&lt;/label&gt;&lt;/labels&gt;
 * &lt;/population&gt;
 * </pre>
 * 
 * @see IHRRolePopulation
 */
public class HRRolePopulationImpl implements IHRRolePopulation, Serializable
{
  private static final long serialVersionUID = -2390158731066290247L;

  private String id;
  /** default language used in getLabel() */
  private char defaultLanguage;
  /** localizations for this population, linked by char "language" */
  private Map<Character, String> labels;
  private String dataStructure;
  private Size size;
  private boolean extractable;

  /**
   * Creates a <code>HRRolePopulationImpl</code> using the given DOM element
   * and default language.
   * 
   * @param element the <code>&lt;population&gt;</code> DOM element, cannot be <code>null</code>
   * @param defaultLanguage the default language
   * @throws IllegalArgumentException if the given DOM element is <code>null</code> or if its size is unknown
   * @throws RuntimeException if the element has no unique <code>&lt;labels&gt;</code> element
   */
  public HRRolePopulationImpl(Element element, char defaultLanguage)
  {
    Validate.isTrue(element != null, "The given DOM element is null");
    this.defaultLanguage = defaultLanguage;
    id = element.getAttribute("id");
    dataStructure = element.getAttribute("data-structure");
    size = Size.byValue(element.getAttribute("size"));
    // Boolean.valueOf is true only for "true", ignoring case; a missing attribute gives false.
    extractable = Boolean.valueOf(element.getAttribute("extractable")).booleanValue();
    // Loads labels by associated language
    Element labelsElement = WXMLTools.getUniqueChildElement(element, "labels");
    // Unlike the parameter structure, labels are mandatory for a population.
    if (labelsElement == null)
    {
      throw new RuntimeException("Unable to find unique element <labels>");
    }
    Element[] labelElements = WXMLTools.getChildElements(labelsElement, "label");
    // The size is only a capacity hint; repeated languages produce fewer entries.
    labels = new HashMap<Character, String>(labelElements.length);
    for (int i = 0; i < labelElements.length; i++)
    {
      Element curLabelElement = labelElements[i];
      // Only the first character of the language is the key, and an empty language throws
      // StringIndexOutOfBoundsException. The last label of a language wins.
      labels.put(Character.valueOf(curLabelElement.getAttribute("language").charAt(0)),
          WXMLTools.getTextValue(curLabelElement));
    }
  }
  //
  //---------- IHRRolePopulation implementation ----------
  //

  public String getId()
  {
    return id;
  }

  public String getLabel()
  {
    // Returns null when there is no label for the default language.
    return getLabel(defaultLanguage);
  }

  public String getLabel(char language)
  {
    return labels.get(Character.valueOf(language));
  }

  public String getDataStructure()
  {
    return dataStructure;
  }

  public Size getSize()
  {
    return size;
  }

  public boolean isExtractable()
  {
    return extractable;
  }
}
