package com.quatetro.openhr;

import com.quatetro.openhr.security.AccessLevel;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * The compiled role description.
 * <p>
 * The way details are retrieved is not defined: nevertheless, an entire
 * document is maintained.
 * 
 */
public interface IHRRoleTemplate
{

    /** Expected role id. */
    public String getId();

    /** Label in the default language. */
    public String getLabel();

    /** Label in all available languages. */
    public Map<String, String> getLabels();

    /** Label in the specified language. */
    public String getLabel( char language );

    /** The role population. */
    public Map<String, IHRRolePopulation> getPopulations();

    /** The role activities. */
    public Map<String, IHRActivity> getActivities();

    /** The role alerts. */
    public Map<String, IHRAlert> getAlerts();

    /** <code>true</code> if a population exists with the expected id. */
    public boolean hasPopulation( String id );

    /** The expected role population. */
    public IHRRolePopulation getPopulation( String populationId );

    /** The role population count. */
    public int getPopulationCount();

    /** <code>true</code> if role population exists. */
    public boolean hasPopulation();

    /**
     * <code>true</code> if an activity exists with expected id.
     */
    public boolean hasActivity( String id );

    /** The expected role activity. */
    public IHRActivity getActivity( String id );

    /** The role activity count. */
    public int getActivityCount();

    /** <code>true</code> if role activities exist. */
    public boolean hasActivity();

    /**
     * <code>true</code> if programmatically skippable activity exist.
     */
    public boolean hasProgrammaticallySkippableActivity();

    /**
     * The programmatically skippable activities.
     */
    public Map<String, IHRActivity> getProgrammaticallySkippableActivities();

    /**
     * <code>true</code> if a role alert exists with expected id.
     */
    public boolean hasAlert( String id );

    /**
     * The expected role alert.
     */
    public IHRAlert getAlert( String id );

    /**
     * The role alert count.
     */
    public int getAlertCount();

    /**
     * <code>true</code> If role alerts exist.
     */
    public boolean hasAlert();

    /**
     * The access level on the expected data structure item.
     */
    public AccessLevel getAccessLevel( String dataStructure, String itemId );

    /**
     * The defined population threshold.
     */
    public int getPopulationThresholdForLoading();

    /** The expected role category. */
    public IHRRole.Category getCategory();

    /** The role access rights on expected data structure. */
    public IHRDataStructureAccessRights getDataStructureAccessRights( String dataStructure );

    /**
     * The role parameter structure.
     */
    public IHRRoleParameterStructure getRoleParameterStructure();

    /**
     * The role publishing date / timestamp.
     */
    public Timestamp getPublishingTimestamp();

    /**
     * Indicates if the role is delegable.
     */
    public boolean isDelegable();

    /**
     * Indicates if the role is only forwardable.
     */
    public boolean isOnlyForwardable();

    /**
     * Indicates if the role is explicitly assignable.
     */
    public boolean isExplicitlyAssignable();

    /**
     * Indicates if the role is shareable.
     */
    public boolean isShareable();

    /**
     * Number of dossiers that can be simultaneously parameterized.
     */
    public int getMaximumSelectableDossierCount();

    /**
     * The role viewer that should be activated by default on the expected data
     * structure.
     */
    public IHRViewer getDefaultViewer( String dataStructure );

    /**
     * The viewer with specified id.
     */
    public IHRViewer getViewer( String dataStructure, String id );

    /**
     * The available viewers on expected data structure.
     */
    public List<IHRViewer> getViewers( String dataStructure );

    /**
     * The available viewers on expected data structure as a Map.
     */
    public Map<String, IHRViewer> getViewerMap( String dataStructure );

    /**
     * The number of viewer available on expected data structure.
     */
    public int getViewerCount( String dataStructure );

    /**
     * The complete document describing the role.
     */
    public Document getDocument();

}
