package com.quatetro.openhr;

import com.quatetro.openhr.security.AccessLevel;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>Defines the HRRole interface</p>
 */
public interface IHRRole {
	/**
	 * Delegation state of a role, keyed by a one-character code. byValue() accepts exactly the
	 * five *_VALUE characters.
	 */
	final class Delegation extends org.apache.commons.lang.enums.Enum {
		public static final char GIVEN_VALUE = 'X';
		public static final char LENT_VALUE = 'O';
		public static final char RECEIVED_VALUE = 'I';
		/**
		 * A blank space means no delegation. Whitespace or an empty value must not be trimmed away
		 * before calling byValue().
		 */
		public static final char NONE_VALUE = ' ';
		public static final char NON_DELEGABLE_VALUE = 'N';

		private static final long serialVersionUID = -5093942947334943018L;

		public static final Delegation NONE = new Delegation( "None", NONE_VALUE );// $NON-NLS-1$
		public static final Delegation RECEIVED = new Delegation( "Received", RECEIVED_VALUE );// $NON-NLS-1$
		public static final Delegation LENT = new Delegation( "Lent", LENT_VALUE );// $NON-NLS-1$
		public static final Delegation GIVEN = new Delegation( "Given", GIVEN_VALUE );// $NON-NLS-1$
		public static final Delegation NON_DELEGABLE = new Delegation( "Non delegable", NON_DELEGABLE_VALUE );
		
		private final char value;
		
		private Delegation(final String name, final char value) {
			super( name );
			this.value = value;
		}

		/**
		 * Only RECEIVED counts as inherited. LENT and GIVEN count as handed over instead.
		 */
		public final boolean isInherited() {
			return equals( Delegation.RECEIVED );
		}

		public final boolean isHandedOver() {
			return (equals( Delegation.LENT ) || equals( Delegation.GIVEN ));
		}
		
		public final char getValue() {
			return value;
		}

		/**
		 * Throws IllegalArgumentException for any other character. Unlike IHRItem.Type, it has no
		 * fallback.
		 */
		public static Delegation byValue(final char value) {
			switch (value) {
				case NONE_VALUE :
					return NONE;

				case RECEIVED_VALUE :
					return RECEIVED;

				case LENT_VALUE :
					return LENT;

				case GIVEN_VALUE :
					return GIVEN;

				case NON_DELEGABLE_VALUE :
					return NON_DELEGABLE;
				
				default :
					throw new IllegalArgumentException( "Invalid value <" + value + ">. Expected values are (" + (NONE_VALUE + "," + GIVEN_VALUE + "," + RECEIVED_VALUE + "," + LENT_VALUE + "," + NON_DELEGABLE_VALUE) + ")" );// $NON-NLS-1$ //$NON-NLS-2$
			}
		}
		
		/**
		 * Looks up a constant by its display name (such as "Non delegable"), not by its character
		 * code. Use byValue() for codes.
		 */
		public static Delegation getEnum(final String name) {
			return (Delegation) getEnum( Delegation.class, name );
		}

		public static Map<String, Delegation> getEnumMap() {
			return getEnumMap( Delegation.class );
		}

		public static List<Delegation> getEnumList() {
			return getEnumList( Delegation.class );
		}

		public static Iterator<Delegation> iterator() {
			return iterator( Delegation.class );
		}
	}
	
	/**
	 * Role category, keyed by a five-character code.
	 */
	final class Category extends org.apache.commons.lang.enums.Enum {
		private static final long serialVersionUID = 5584321447329646098L;

		public static final String EMPLOYEE_VALUE = "SSEMP";
		public static final String MANAGER_VALUE = "SSMNG";
		public static final String HR_REPRESENTATIVE_VALUE = "HRREP";
		public static final String SERVICE_CENTER_VALUE = "SERVI";

		public static final Category EMPLOYEE = new Category( "Employee", EMPLOYEE_VALUE );// $NON-NLS-1$
		public static final Category MANAGER = new Category( "Manager", MANAGER_VALUE );// $NON-NLS-1$
		public static final Category HR_REPRESENTATIVE = new Category( "HR Representative", HR_REPRESENTATIVE_VALUE );// $NON-NLS-1$
		public static final Category SERVICE_CENTER = new Category( "Service center", SERVICE_CENTER_VALUE );// $NON-NLS-1$
		
		private final String value;
		
		private Category(final String name, final String value) {
			super( name );
			this.value = value;
		}

		public final String getValue() {
			return value;
		}

		/**
		 * Compares with constant.equals(value), so a null value matches nothing and throws
		 * IllegalArgumentException instead of a NullPointerException. Matching is exact and
		 * case-sensitive.
		 */
		public static Category byValue(final String value) {
			if (EMPLOYEE_VALUE.equals( value )) {
				return Category.EMPLOYEE;
			}
			else if (MANAGER_VALUE.equals( value )) {
				return Category.MANAGER;
			}
			else if (HR_REPRESENTATIVE_VALUE.equals( value )) {
				return Category.HR_REPRESENTATIVE;
			}
			else if (SERVICE_CENTER_VALUE.equals( value )) {
				return Category.SERVICE_CENTER;
			}

			throw new IllegalArgumentException( "Invalid value <" + value + ">. Expected values are (" + (EMPLOYEE_VALUE + "," + MANAGER_VALUE + "," + HR_REPRESENTATIVE_VALUE + "," + SERVICE_CENTER_VALUE) + ")" );// $NON-NLS-1$ //$NON-NLS-2$
		}
		
		/**
		 * Looks up a constant by its display name (such as "HR Representative"), not by its code.
		 */
		public static Category getEnum(final String name) {
			return (Category) getEnum( Category.class, name );
		}

		public static Map<String, Category> getEnumMap() {
			return getEnumMap( Category.class );
		}

		public static List<Category> getEnumList() {
			return getEnumList( Category.class );
		}

		public static Iterator<Category> iterator() {
			return iterator( Category.class );
		}
	}
	
	/**
	 * Returns the label of this role.
	 *
	 * @return the label of this role
	 */
	String getLabel();

	/**
	 * Returns the internal parameter of this role.
	 *
	 * @return the internal parameter of this role or <code>null</code> if role has no parameter
	 */
	String getParameter();

	/**
	 * Returns the parameter structure of this role.
	 *
	 * @return the parameter structure of this role or <code>null</code> if role has no parameter
	 * @see #getParameter()
	 */
	IHRRoleParameter getRoleParameter();
	
	/**
	 * Returns the NUDOSS.
	 *
	 * @return the NUDOSS
	 * @see #getParameter()
	 */
	int getNudoss();
		
	/**
	 * Returns the PGP.
	 *
	 * @return the PGP
	 * @see #getParameter()
	 */
	int getPgp();
	
	/**
	 * Returns the value of the delegation property of this role.
	 *
	 * @return the value of the delegation property of this role
	 * @see Delegation
	 */
	Delegation getDelegation();

	/**
	 * Returns the name of the process that has created this role.
	 *
	 * @return the name of the process that has created this role
	 */
	String getOwner();

	/**
	 * Returns the name of the template of this role or <code>null</code> if role is a customized one.
	 *
	 * @return the name of the template of this role or <code>null</code> if role is a customized one
	 */
	String getTemplate();

	/**
	 * Returns the label of the template of this role or the role label if the role is a customized one.
	 *
	 * @return the label of the template of this role or the role label if the role is a customized one
	 */
	String getTemplateLabel();

	/**
	 * Returns the specified type of label of the template of this role or the role label if the role is a customized one.
	 *
	 * @param type the type of label to return
	 * @return the specified type of label of the template of this role or the role label if the role is a customized one
	 */
	String getTemplateLabel(final char type);

	/**
	 * Returns the canonical form of this role i.e. <code>template:parameter</code> if the role is a template one or <code>role</code> if the role is a customized one.
	 *
	 * @return the canonical form of this role
	 */
	String getCanonicalForm();
	
	/**
	 * Returns the category of this role.
	 *
	 * @return the category of this role
	 */
	Category getCategory();

	/**
	 * Indicates whether this role is delegable.
	 *
	 * @return <code>true</code> if this role is delegable
	 */
	boolean isDelegable();
	
	/**
	 * Returns the limit of the number of dossiers that a user can access at a time for this role.
	 *
	 * @return the maximum number of dossiers for this role
	 */
	int getMaximumSelectableDossierCount();
	
	/**
	 * Returns the maximum number of dossiers of this role validating the current authorization filters under which automatic dossier loading is allowed.
	 *
	 * @return the maximum number of dossiers of this role validating the current authorization filters under which automatic dossier loading is allowed
	 */
	int getPopulationThresholdForLoading();
	
	/**
	 * Returns the localization of this role.
	 *
	 * @return the localization of this role
	 */
	String getLocalization();

	/**
	 * Indicates whether given activity is defined on this role.
	 *
	 * @param name the name of the activity of interest.
	 * @return <code>true</code> if given activity has been defined on this role
	 */
	boolean hasActivity(final String name);
	
	/**
	 * Returns the number of activities defined on this role.
	 *
	 * @return the number of activities defined on this role
	 */
	int getActivityCount();

	/**
	 * Indicates whether {@link IHRActivity instances} are defined on this role.
	 *
	 * @return <code>true</code> if {@link IHRActivity instances} are defined on this role
	 */
	boolean hasActivity();

	/**
	 * Returns the activity of this role corresponding to the given parameters.
	 *
	 * @param activityName the name of the activity of interest
	 * @return the activity of this role corresponding to the given parameters or <code>null</code> if not found
	 * @see #hasActivity(String)
	 */
	IHRActivity getActivity(final String activityName);

	/**
	 * Returns the map of {@link IHRActivity activities} defined on this role.
	 *
	 * @return the map of {@link IHRActivity activities} defined on this role
	 */
	Map<String, IHRActivity> getActivities();

	/**
	 * Indicates whether given alert is defined one this role.
	 *
	 * @param name the name of the alert of interest
	 * @return <code>true</code> if given alert has been defined on this role
	 */
	boolean hasAlert(final String name);

	/**
	 * Returns the number of alerts defined on this role.
	 *
	 * @return the number of alerts defined on this role
	 */
	int getAlertCount();

	/**
	 * Indicates whether {@link IHRAlert instances} are defined on this role.
	 *
	 * @return <code>true</code> if {@link IHRAlert instances} are defined on this role
	 */
	boolean hasAlert();

	/**
	 * Returns the alert of this role corresponding to the given parameters.
	 *
	 * @param alertName the name of the alert of interest
	 * @return the alert of this role corresponding to the given parameters or <code>null</code> if not found
	 * @see #hasAlert(String)
	 */
	IHRAlert getAlert(final String alertName);

	/**
	 * Returns the map of {@link IHRAlert alerts} defined on this role.
	 *
	 * @return the map of {@link IHRAlert alerts} defined on this role
	 */
	Map<String, IHRAlert> getAlerts();

	/**
	 * Returns the access level of this role for the given data section and data structure.
	 *
	 * @param roleStructureName  the name of the data structure
	 * @param roleDataSectionName the name of the data section (entity / sub-entity)
	 * @return the access level of this role for the given data section and data structure
	 */
	AccessLevel getAccessLevel(final String roleStructureName, final String roleDataSectionName);
	
	/**
	 * Returns the authorizations of this role for the given data structure.
	 *
	 * @param roleStructureName the name of the data structure
	 * @return the authorizations of this role for the given data structure
	 */
	IHRDataStructureAccessRights getDataStructureAccessRights(final String roleStructureName);
	
	/**
	 * Returns the time (as timestamp) when when this role was last published.
	 *
	 * @return the time (as timestamp) when when this role was last published
	 */
	Timestamp getPublishingTimestamp();

	/**
	 * Returns the default viewer of this role for given structure.
	 *
	 * @param dataStructureName the name of the data structure
	 * @return the default viewer of this role for given structure
	 * @see #getViewerCount(String)
	 * @see #getViewers(String)
	 * @see #getViewerMap(String)
	 * @see #getViewer(String, String)
	 */
	IHRViewer getDefaultViewer(final String dataStructureName);

	/**
	 * Returns the viewer of this role for given structure and sub-entity.
	 *
	 * @param dataStructureName the name of the data structure
	 * @param dataSectionName the name of the data section (sub-entity)
	 * @return the viewer of this role for given structure and sub-entity
	 * @see #getViewerCount(String)
	 * @see #getViewers(String)
	 * @see #getViewerMap(String)
	 * @see #getDefaultViewer(String)
	 */
	IHRViewer getViewer(final String dataStructureName, final String dataSectionName);

	/**
	 * Returns the number of viewers defined for the given data structure on this role.
	 *
	 * @param dataStructureName the name of the data structure
	 * @return the number of viewers defined for the given data structure
	 * @see #getViewers(String)
	 * @see #getViewerMap(String)
	 * @see #getViewer(String, String)
	 * @see #getDefaultViewer(String)
	 */
	int getViewerCount(final String dataStructureName);

	/**
	 * Returns viewers defined for the given data structure on this role.
	 *
	 * @param dataStructureName the name of the data structure
	 * @return the list of viewers defined for the given data structure
	 * @see #getViewerCount(String)
	 * @see #getViewerMap(String)
	 * @see #getViewer(String, String)
	 * @see #getDefaultViewer(String)
	 */
	List<IHRViewer> getViewers(final String dataStructureName);

	/**
	 * Returns the map of viewers of this role for given structure.
	 *
	 * @param dataStructureName the name of the data structure
	 * @return the map of viewers of this role for given structure
	 * @see #getViewerCount(String)
	 * @see #getViewers(String)
	 * @see #getViewer(String, String)
	 * @see #getDefaultViewer(String)
	 */
	Map<String, IHRViewer> getViewerMap(final String dataStructureName);
	
	/**
	 * Returns the population of this role having given name.
	 *
	 * @param name the name of the population to load
	 * @return the population of this role having given name
	 * @see #hasPopulation(String)
	 */
	IHRRolePopulation getPopulation(final String name);

	/**
	 * Returns the number of populations associated with this role.
	 *
	 * @return the number of populations associated with this role
	 */
	int getPopulationCount();

	/**
	 * Indicates whether given population is associated with this role.
	 *
	 * @param name the name of the population to load
	 * @return <code>true</code> if given population is associated with this role
	 * @see #getPopulation(String)
	 */
	boolean hasPopulation(final String name);

	/**
	 * Indicates whether populations are associated with this role.
	 *
	 * @return <code>true</code> if populations are associated with this role
	 */
	boolean hasPopulation();
	
	/**
	 * Returns the map of populations associated with this role.
	 *
	 * @return the map of populations associated with this role
	 * @see #hasPopulation(String)
	 */
	Map<String, IHRRolePopulation> getPopulations();

	/**
	 * Returns the role template.
	 */
	IHRRoleTemplate getRoleTemplate();
	
	/**
	 * Maximum length of a role template.
	 */
	int TEMPLATE_MAX_LENGTH = 20;
		
	/**
	 * Maximum length of a role parameter.
	 */
	int PARAMETER_MAX_LENGTH = 64;
}
