/*
 * Empty role template used by the session user's role. It reports no activities, alerts,
 * populations or skippable activities, answers every capability flag with false, and returns fixed
 * values for its id, label, limits and publishing timestamp. Lookups by id return null, and the
 * map getters return immutable empty maps. Category, access-rights, parameter-structure, document
 * and viewer queries throw UnsupportedOperationException. getAccessLevel validates the two segment
 * names and then answers FORBIDDEN, logging the check at debug level.
 */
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

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;

public final class HRSessionUserRoleTemplateImpl implements IHRRoleTemplate, Serializable {
   
   private static final long serialVersionUID = 4892085599390765327L;
   
   /**
    * The logger is static, so it is shared by all instances and is not part of the serialized
    * form.
    */
   private static final Log logger = OPHRCLogger.main;

   private static final int MAXIMUM_SELECTABLE_DOSSIER_COUNT = 1000;
   private static final int POPULATION_THRESHOLD_FOR_LOADING = 200;
   
   /**
    * Fixed at zero milliseconds since the epoch. The same mutable Timestamp object is returned to
    * every caller.
    */
   private final Timestamp publishingTimestamp = new Timestamp(0L);

   public final IHRActivity getActivity(String activityId) {
      return null;
   }
   
   public final int getActivityCount() {
      return 0;
   }
   
   public final Map<String, IHRActivity> getActivities() {
      // Collections.emptyMap is immutable, so callers cannot add activities through the returned
      // map.
      return Collections.emptyMap();
   }

   public synchronized IHRRole.Category getCategory() {
      throw new UnsupportedOperationException("Method not supported for session user's role");
   }

   public final IHRAlert getAlert(String alertId) {
      return null;
   }
   
   public final int getAlertCount() {
      return 0;
   }
   
   public final Map<String, IHRAlert> getAlerts() {
      return Collections.emptyMap();
   }
   
   public final IHRDataStructureAccessRights getDataStructureAccessRights(String dataStructure) {
      throw new UnsupportedOperationException("Method not supported for session user's role");
   }
   
   public final String getLabel() {
      return "Session user role template";
   }
   
   /**
    * The language argument is ignored, so every language gets the same single label.
    */
   public final String getLabel(char language) {
      return this.getLabel();
   }
   
   public final Map<String, String> getLabels() {
      // A new HashMap is built on each call, holding the label only under the key "U". Callers may
      // change their copy without affecting later calls.
      Map<String, String> map = new HashMap<String, String>();
      map.put("U", this.getLabel());
      return map;
   }
   
   public final int getMaximumSelectableDossierCount() {
      return HRSessionUserRoleTemplateImpl.MAXIMUM_SELECTABLE_DOSSIER_COUNT;
   }
   
   public final IHRRolePopulation getPopulation(String populationId) {
      return null;
   }

   public final int getPopulationCount() {
      return 0;
   }

   public final Map<String, IHRRolePopulation> getPopulations() {
      return Collections.emptyMap();
   }

   public final int getPopulationThresholdForLoading() {
      return POPULATION_THRESHOLD_FOR_LOADING;
   }

   public final Timestamp getPublishingTimestamp() {
      return publishingTimestamp;
   }
   
   public synchronized IHRRoleParameterStructure getRoleParameterStructure() {
      throw new UnsupportedOperationException("Method not supported for session user's role");
   }
   
   public final boolean hasActivity() {
      return false;
   }
   
   public final boolean hasActivity(String activityId) {
      return false;
   }
   
   public final boolean hasAlert() {
      return false;
   }
   
   public final boolean hasAlert(String alertId) {
      return false;
   }
   
   public final boolean hasPopulation() {
      return false;
   }
   
   public final boolean hasPopulation(String populationId) {
      return false;
   }
   
   public final boolean isDelegable() {
      return false;
   }
   
   public final boolean isExplicitlyAssignable() {
      return false;
   }
   
   public final boolean isOnlyForwardable() {
      return false;
   }
   
   public final boolean isShareable() {
      return false;
   }

   /**
    * StringUtils.isBlank is true for null, empty and whitespace-only names. A null name therefore
    * ends in IllegalArgumentException here rather than a NullPointerException from length().
    */
   private static void checkDataStructureName(String dataStructureName) throws IllegalArgumentException {
      
      if (StringUtils.isBlank(dataStructureName)) {
         throw new IllegalArgumentException("The given data structure's name is blank: <" + dataStructureName + ">");
      }
      
      // The length counts every character, spaces included. "AB" passes, while "ABC" or " A " is
      // rejected.
      if (dataStructureName.length() > 2) {
         throw new IllegalArgumentException("The given data structure's name is too long (2 chars max): <" + dataStructureName + ">");
      }
   }
   
   /**
    * Applies the same two rules as checkDataStructureName, this time to the section name.
    */
   private static void checkDataSectionName(String dataSectionName) throws IllegalArgumentException {
      
      if (StringUtils.isBlank(dataSectionName)) {
         throw new IllegalArgumentException("The given data section's name is blank: <" + dataSectionName + ">");
      }
      
      if (dataSectionName.length() > 2) {
         throw new IllegalArgumentException("The given data section's name is too long (2 chars max): <" + dataSectionName + ">");
      }
   }
   
   /**
    * Invalid names throw before anything is logged. Valid names get FORBIDDEN whatever they are.
    */
   public final AccessLevel getAccessLevel(String dataStructureName, String dataSectionName) {
      
      checkDataStructureName(dataStructureName);
      checkDataSectionName(dataSectionName);
      
      // The guard keeps the message string from being concatenated when debug logging is off.
      if (logger.isDebugEnabled()) {
         logger.debug("[Role template " + getId() + "]. Checking access level for data segment <" + dataStructureName + "," + dataSectionName + "> ...");
      }

      return AccessLevel.FORBIDDEN;
   }

   public final Document getDocument() {
      throw new UnsupportedOperationException("Method not supported for session user's role");
   }

   public final String getId() {
      // Twenty asterisks are built anew on each call, so results are equal but are not always the
      // same String object.
      return StringUtils.repeat("*", 20);
   }

   public final Map<String, IHRActivity> getProgrammaticallySkippableActivities() {
      return Collections.emptyMap();
   }

   public final boolean hasProgrammaticallySkippableActivity() {
      return false;
   }

   public IHRViewer getDefaultViewer(String dataStructure) {
      throw new UnsupportedOperationException("Method not supported for session user's role");
   }

   public IHRViewer getViewer(String dataStructure, String viewerId) {
      throw new UnsupportedOperationException("Method not supported for session user's role");
   }

   public int getViewerCount(String dataStructure) {
      throw new UnsupportedOperationException("Method not supported for session user's role");
   }

   public Map<String, IHRViewer> getViewerMap(String dataStructure) {
      throw new UnsupportedOperationException("Method not supported for session user's role");
   }

   public List<IHRViewer> getViewers(String dataStructure) {
      throw new UnsupportedOperationException("Method not supported for session user's role");
   }
   
}
