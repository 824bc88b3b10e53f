package com.quatetro.openhr.impl;

import com.quatetro.openhr.IHRAlert;
import com.quatetro.wutil.xml.WXMLTools;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <code>HRAlertImpl</code> provides an implementation
 * for <code>IHRAlert</code> interface.
 * 
 * @see IHRAlert
 */
public class HRAlertImpl extends HRRolePopulationImpl implements IHRAlert
{
  private static final long serialVersionUID = 5792368924671933487L;
  
  private String functionalAction;
  /**
   * TreeSet keeps localization ids sorted and drops duplicates.
   */
  private Set<String> localizations = new TreeSet<String>();
  
  /**
   * Creates a <code>HRAlertImpl</code> using the given DOM element
   * and default language.
   * 
   * @param element the alert DOM element, cannot be <code>null</code>
   * @param defaultLanguage the default language
   */
  public HRAlertImpl(Element element, char defaultLanguage)
  {
    // The superclass parses the shared population part of the element before the alert-specific
    // children are read.
    super(element, defaultLanguage);
    Element targetActionElement = WXMLTools.getUniqueChildElement(element, "hr-target-action");
    if (targetActionElement != null)
    {
      // Stays null when the alert has no <hr-target-action> element.
      functionalAction = targetActionElement.getAttribute("id");
    }
    // Try to find <localizations> element
    Element localizationsElement = WXMLTools.getUniqueChildElement(element, "localizations");
    if (localizationsElement != null)
    {
      // getElementsByTagName searches all descendants, not only direct children, so nested
      // <localization> elements are collected too.
      NodeList nodeList = localizationsElement.getElementsByTagName("localization");
      for(int i = 0; i < nodeList.getLength(); i++)
      {
        Element curLocalizationElement = (Element) nodeList.item(i);
        String localization = curLocalizationElement.getAttribute("id");
        localizations.add(localization);
      }
    }
  }
  //
  //---------- IHRAlert implementation ----------
  //
  
  public String getFunctionalAction()
  {
    return functionalAction;
  }
  
  public Set<String> getLocalizations()
  {
    // Returns the immutable shared empty set when there is nothing; otherwise a fresh sorted copy
    // the caller may change without affecting this alert.
    if (localizations.isEmpty())
    {
      return Collections.emptySet();
    }
    return new TreeSet<String>(localizations);
  }
}
