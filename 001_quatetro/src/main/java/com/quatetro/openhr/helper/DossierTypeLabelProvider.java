package com.quatetro.openhr.helper;

import com.quatetro.datasource.TDataNode;
import com.quatetro.logging.Log;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.beans.HRTechnicalExtractionSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * The <code>DossierTypeLabelProvider</code> class allows you to retrieve
 * dossier type labels for given data structure.<br/> At the first time labels are loaded from
 * OPEN HR DI31 table
 *
 */
public class DossierTypeLabelProvider
{
  /** The logger instance */
  private static final Log logger = OPHRCLogger.main;

  /** The current session */
  private IHRSession session;

  /** The cached labels for each language */
  private Map<String, Map<String, String>> labels = 
    new HashMap<String, Map<String, String>>();

  /**
   * Creates a new <code>DossierTypeLabelProvider</code> instance.
   * @param session the session used to load the labels
   * @throws IllegalArgumentException if <ul>
   *   <li>the given session is <code>null</code></li>
   *   <li>the given session isn't connected</li>
   * </ul> 
   */
  public DossierTypeLabelProvider(IHRSession session)
  {
    Validate.isTrue(session != null, "The given session is null");
    Validate.isTrue(session.isConnected(), "The given session isn't connected");
    
    this.session = session;
  }
  
  /**
   * Gets the label for given dossier type and data structure
   * @param dataStructure the data structure
   * @param dossierType the dossier type
   * @param language the language
   * @return the label matching to the given dossier type,
   * <code>null</code> if no one is found
   */
  public synchronized String getLabel(String dataStructure, 
								      String dossierType, String language)
  {
    // A type with no row for the given structure and language yields null, like an unknown dossier
    // type.
    Map<String, String> map = getLabels(dataStructure, language);
    return (map.containsKey(dossierType)) ? map.get(dossierType) : null;
  }
  
  /**
   * Gets the dossier type labels for the given language
   * @param dataStructure the data structure
   * @param language the language
   * @return the dossier type labels of the given language, keyed by dossier type
   */
  public synchronized Map<String, String> getLabels(String dataStructure, 
		String language)
  {
    Map<String, String> result = null;
    
    // Loads labels
    if (labels.isEmpty())
    {
      loadLabels();
    }
    
    if (labels.containsKey(language))
    {
      // Retrieves all labels of the language, keyed by dossier type
      Map<String, String> map = labels.get(language);
      // A fresh copy per call, so callers may modify the result without touching the cache.
      result = new HashMap<String, String>(map.size());
      Iterator<String> iter = map.keySet().iterator();
      while (iter.hasNext())
      {
        String curKey = iter.next();
        // Cache keys are "structure.type"; only the given structure's types are kept, by the
        // part after the last dot.
        if (curKey.startsWith(dataStructure + "."))
        {
          result.put(StringUtils.substringAfterLast(curKey, "."), map.get(curKey));
        }
      }
    }
    
    if (result == null)
    {
      // Unknown languages get an immutable empty map rather than null.
      result = Collections.emptyMap(); 
    }
    return result;    
  }
  
  /** Loads dossier types and labels */
  private synchronized void loadLabels()
  {
    // Determines labels
    if (logger.isDebugEnabled()) logger.debug("Loading dossier type labels ...");
    HRTechnicalExtractionSource extractionSource = new HRTechnicalExtractionSource(session);
    // Rows must be sorted by language: the loop below flushes a map each time the language
    // changes, and unsorted rows would replace earlier maps for the same language.
    extractionSource.setSQLExtraction("SELECT * FROM DI31 ORDER BY CDLANG, CDSTDO");
    extractionSource.setActive(true);
    try
    {
      // Loads labels    
      TDataNode node = extractionSource.getDataNode();
      if (node.first())
      {
        String prevLanguage = null;
        Map<String, String> curMap = null;
        do
        {
          // Retrieves attributes
          String curLanguage = node.getValueAsStringByName("CDLANG");
          String curDataStructure = node.getValueAsStringByName("CDSTDO");
          String curDossierType = node.getValueAsStringByName("VACDST");
          String curLabel = node.getValueAsStringByName("LILONG");
          
          // Manages cache
          if (! curLanguage.equals(prevLanguage))
          {
            if (curMap != null)
            {
              labels.put(prevLanguage, curMap);
              if (logger.isDebugEnabled())
              {
                logger.debug("Cached " + Integer.toString(curMap.size()) +
                  " dossier type label(s) for language <" + prevLanguage + ">");
              }
            }            
            curMap = new HashMap<String, String>();
          }
          // Duplicate structure and type pairs within a language keep the last label read.
          curMap.put(curDataStructure + "." + curDossierType, curLabel);
          
          // Next!
          prevLanguage = curLanguage;
        }
        while (node.next());
        
        // Saves data
        if (curMap != null)        
        {
          labels.put(prevLanguage, curMap);
          if (logger.isDebugEnabled())
          {
            logger.debug("Cached " + Integer.toString(curMap.size()) +
              " dossier type label(s) for language <" + prevLanguage + ">");
          }
        }
      } 
      
      if (logger.isDebugEnabled()) logger.debug("Successfully loaded dossier type labels");
    }
    finally
    {
      // Releases the extraction even when reading fails.
      if (extractionSource.isActive())
      {
        extractionSource.setActive(false);
      }
    }
  }
}
