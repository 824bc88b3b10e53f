package com.quatetro.openhr;

import com.quatetro.openhr.security.AccessLevel;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An IHRRole provides a way for service providers to control the access to dossiers and contents.
 * 
 * It is composed with 4 parts.
 *  - Specific information about the role (category of user, access rights, ...).
 *  - Parameter part generated from the role parameter structure associated with the role.
 *  - Customized population defining a subset of dossiers the user has access to.
 *  - Access rights defining the permissions (View / Update / Create ...) attached to each data structure item.
 *  
 *  When logged into a session, the user has assigned an HRRole.
 */
public interface IHRRole {
	
	/**
	 * The template max length 
	 */
	public final static int TEMPLATE_MAX_LENGTH = 20;

	/**
	 * The parameter max length
	 */
	public final static int PARAMETER_MAX_LENGTH = 64;

	/**
	 * Category
	 */
	public final static class Category extends org.apache.commons.lang.enums.Enum {

		/**
		 * The serialization UID
		 */
		private static final long serialVersionUID = 5584321447329646098L;
		
		/**
		 * The Employee value
		 */
		public static final String EMPLOYEE_VALUE = "SSEMP";
		
		/**
		 * The Manager value
		 */
		public static final String MANAGER_VALUE = "SSMNG";

		/**
		 * The HR Representative value
		 */
		public static final String HR_REPRESENTATIVE_VALUE = "HRREP";

		/**
		 * The Service Center value
		 */
		public static final String SERVICE_CENTER_VALUE = "SERVI";
	
		/**
		 * Employee
		 */
		public static final Category EMPLOYEE = new Category("Employee", EMPLOYEE_VALUE);

		/**
		 * Manager
		 */
		public static final Category MANAGER = new Category("Manager", MANAGER_VALUE);

		/**
		 * HR Representative
		 */
		public static final Category HR_REPRESENTATIVE = new Category("HR Representative", HR_REPRESENTATIVE_VALUE);

		/**
		 * Service Center
		 */
		public static final Category SERVICE_CENTER = new Category("Service center", SERVICE_CENTER_VALUE);
	
		/**
		 * The value
		 */
		private final String value;
	
		/**
		 * Constructor 
		 * 
		 * @param name
		 * @param value
		 */
		private Category(final String name, final String value) {
			// The first argument is the display name known to commons-lang, for example
			// "Employee". The second is the stored code, for example "SSEMP". getEnum looks up by
			// the first and byValue by the second.
			super(name);
			this.value = value;
		}
		
		/**
		 * Gets the value.
		 * 
		 * @return
		 */
		public final String getValue() {
			return value;
		}

		/**
		 * Gets the enum from the value
		 * 
		 * @param value
		 * @return
		 */
		public static Category byValue(final String value) {
			// The constant is the receiver of equals, so a null value simply fails every test and
			// reaches the exception instead of throwing a NullPointerException here.
			if (EMPLOYEE_VALUE.equals(value)) {
				return EMPLOYEE;
				
			} else if (MANAGER_VALUE.equals(value)) {
				return MANAGER;
	
			} else if (HR_REPRESENTATIVE_VALUE.equals(value)) {
				return HR_REPRESENTATIVE;
	
			} else if (SERVICE_CENTER_VALUE.equals(value)) {
				return SERVICE_CENTER;
	
			} else {
				// Unlike Type.byDesignServerType, an unrecognised code is rejected rather than
				// mapped to a fallback.
				throw new IllegalArgumentException("Invalid value <" + value + ">. Expected values are (" + EMPLOYEE_VALUE + "," + MANAGER_VALUE + "," + HR_REPRESENTATIVE_VALUE + "," + SERVICE_CENTER_VALUE + ")");
			}
		}

		/**
		 * Gets the enum from the name
		 * 
		 * @param name
		 * @return
		 */
		public static Category getEnum(final String name) {
			// Looks up by display name, such as "Service center", not by code such as "SERVI". It
			// returns null when the name does not match.
			return (Category)getEnum(Category.class, name);
	    }
	 
		/**
		 * Gets the map
		 * 
		 * @return
		 */
		public static Map<String, Category> getEnumMap() {
			return getEnumMap(Category.class);
	    }

		/**
		 * Gets the list
		 * 
		 * @return
		 */
		public static List<Category> getEnumList() {
			return getEnumList(Category.class);
	    }

		/**
		 * Gets the iterator
		 * 
		 * @return
		 */
		public static Iterator<Category> iterator() {
			return iterator(Category.class);
	    }
	}
		
	/**
	 * Delegation
	 */
	public final static class Delegation extends org.apache.commons.lang.enums.Enum {

		/**
		 * The GIVEN value
		 */
		public static final char GIVEN_VALUE = 'X';
		
		/**
		 * The LENT value
		 */
		public static final char LENT_VALUE = 'O';

		/**
		 * The RECEIVED value
		 */
		public static final char RECEIVED_VALUE = 'I';

		/**
		 * The NONE value
		 */
		public static final char NONE_VALUE = ' ';

		/**
		 * The NON DELEGABLE value
		 */
		public static final char NON_DELEGABLE_VALUE = 'N';

		/**
		 * The serialization ID 
		 */
		private static final long serialVersionUID = -5093942947334943018L;
		
		/**
		 * The non delegation
		 */
		public static final Delegation NONE = new Delegation("None", NONE_VALUE);

		/**
		 * The received delegation
		 */
		public static final Delegation RECEIVED = new Delegation("Received", RECEIVED_VALUE);

		/**
		 * The lent value
		 */
		public static final Delegation LENT = new Delegation("Lent", LENT_VALUE);

		/**
		 * The given value
		 */
		public static final Delegation GIVEN = new Delegation("Given", GIVEN_VALUE);

		/**
		 * The non delegable value
		 */
		public static final Delegation NON_DELEGABLE = new Delegation("Non delegable", NON_DELEGABLE_VALUE);

		/**
		 * The value
		 */
		private final char value;
	
		/**
		 * Constructor 
		 * 
		 * @param name
		 * @param value
		 */
		private Delegation(final String name, final char value) {
			// Each delegation is stored as a single character. NONE is a space, so a blank stored
			// value reads back as NONE rather than being an error.
			super(name);
			this.value = value;
		}
		
		/**
		 * Tests whether or not the authority is inherited
		 * 
		 * @return whether or not the authority is inherited
		 */
		public final boolean isInherited() {
			// Only a received delegation counts as inherited. LENT and GIVEN are handed over, and
			// NONE and NON_DELEGABLE are neither.
			return this.equals(RECEIVED);
		}
		
		/**
		 * Tests whether or not the authority is handed over by mean of a delegation
		 * 
		 * @return whether or not the authority is handed over by mean of a delegation
		 */
		public final boolean isHandedOver() {
			return this.equals(LENT) || this.equals(GIVEN);
		}
		
		/**
		 * Gets the value.
		 * 
		 * @return
		 */
		public final char getValue() {
			return value;
		}

		/**
		 * Gets the enum from its value
		 * @param value The value
		 * @return The enum
		 */
		public static Delegation byValue(final char value) {
			// The case labels must stay distinct compile-time constants. Any character other than
			// the five listed throws rather than defaulting to NONE.
			switch(value) {
				case RECEIVED_VALUE :
					return RECEIVED;
	
				case NONE_VALUE :
					return NONE;
	
				case NON_DELEGABLE_VALUE :
					return NON_DELEGABLE;
	
				case LENT_VALUE :
					return LENT;
	
				case GIVEN_VALUE :
					return GIVEN;
	
				default :
					throw new IllegalArgumentException("Invalid value <" + value + ">. Expected values are (" + NONE_VALUE + "," + GIVEN_VALUE + "," + RECEIVED_VALUE + "," + LENT_VALUE + "," + NON_DELEGABLE_VALUE + ")");
			}
		}
		
		/**
		 * Gets the enum from the name
		 * @param name
		 * @return
		 */
		public static Delegation getEnum(final String name) {
			// Looks up by display name, such as "Non delegable", not by the code character. It
			// returns null when the name does not match.
			return (Delegation)getEnum(Delegation.class, name);
	    }
	 
		/**
		 * Gets the map
		 * @return
		 */
		public static Map<String, Delegation> getEnumMap() {
			return getEnumMap(Delegation.class);
	    }

		/**
		 * Gets the list
		 * @return
		 */
		public static List<Delegation> getEnumList() {
			return getEnumList(Delegation.class);
	    }

		/**
		 * Gets the iterator
		 * @return
		 */
		public static Iterator<Delegation> iterator() {
			return iterator(Delegation.class);
	    }
	}
	
	/**
	 * The label of this role.
	 */
	public String getLabel();
	
	public String getParameter();

	/**
	 * The structured form of the role parameter, generated from the role parameter structure of
	 * the template.
	 */
	public IHRRoleParameter getRoleParameter();

	/**
	 * The nudoss designating the IHRRole<br>
	 * 
	 * @return The nudoss
	 */
	public int getNudoss();

	/**
	 * The primary group profile attached to the IHRRole.
	 * The pgp is a property of the role used to be displayed
	 * during role selection as an additional information about the role.
	 * It is equal to 0 when there is not any group profile attached.
	 */
	 public int getPgp();

	/**
	 * The delegation is used to identify whether or not the role is a received delegation.
	 */
	public Delegation getDelegation();

	/**
	 * The owner of the IHRRole.<br>
	 * E.g.: EMP
	 * 
	 * @return the owner of the IHRRole.
	 */
	public String getOwner();

	/**
	 * The template name defining the IHRRole.<br>
	 * E.g.: EMP MNG
	 * 
	 * @return the template name of the IHRRole.
	 */
	public String getTemplate();

	/**
	 * The template label from which the IHRRole is derived.
	 * 
	 * @return The role template label.
	 */
	public String getTemplateLabel();
	
	/**
	 * The template label for a specific language from which the IHRRole is derived.
	 * 
	 * @param language the language for which we want the template label.
	 * @return The role template label.
	 */
	public String getTemplateLabel(char language);
	
	/**
	 * Returns the canonical form of the organization role object.
	 * An organization role instance --can be its short form (owner/template@customerid)
	 * or the extended one (owner/template(parameter)@customerid).
	 * 
	 * @return the canonical form .
	 */
	public String getCanonicalForm();
	
	/**
	 * Gets the category.
	 * 
	 * @return the category.
	 */
	public Category getCategory();
	
	/**
	 * Whether or not the role is delegable
	 * 
	 * @return whether or not the role is delegable
	 */
	public boolean isDelegable();
	
	/**
	 * The maximum number of dossiers selectable in the role.<br>
	 * If the count matches to the population size then the dossiers are automatically selected
	 * and the "Update records" menu item is displayed in the portal.
	 * When a positive value is set (ex: 100), then the portal gives the possibility to select dossier one by one.
	 * When a value is set to 0 then the portal displays an empty list of dossiers and do not allow the dossier selection.
	 * 
	 * @return The maximum number of dossiers selectable
	 */
	public int getMaximumSelectableDossierCount();
	
	/**
	 * The population threshold size.
	 * The population is implicitly selected when the population size is less than this parameter.
	 *  
	 * @return The population threshold size.
	 */
	public int getPopulationThresholdForLoading();
	
	/**
	 * The user helper file.
	 * 
	 * @return The help file offered to users on the web
	 */
	public String getLocalization();
	
	/**
	 * Tests whether or not a specific population exists
	 * 
	 * @param name
	 * @return
	 */
	public boolean hasPopulation(String name);

	/**
	 * Gets the number of populations 
	 * 
	 * @return the number of populations
	 */
	public int getPopulationCount();

	/**
	 * Tests whether or not at least one population exists
	 * 
	 * @return whether or not at least one population exists
	 */
	public boolean hasPopulation();

	/**
	 * Gets a specific population
	 * 
	 * @param name
	 * @return
	 */
	public IHRRolePopulation getPopulation(String name);

	/**
	 * Gets the populations 
	 * 
	 * @return the populations
	 */
	public Map<String, IHRRolePopulation> getPopulations();
	
	/**
	 * Tests whether or not a specific activity exists
	 * 
	 * @param name
	 * @return
	 */
	public boolean hasActivity(String name);

	/**
	 * Gets the number of activities 
	 * 
	 * @return the number of activities
	 */
	public int getActivityCount();

	/**
	 * Tests whether or not at least one activity exists 
	 * 
	 * @return whether or not at least one activity exists
	 */
	public boolean hasActivity();
	
	/**
	 * Gets a specific activity
	 * 
	 * @param name
	 * @return activity
	 */
	public IHRActivity getActivity(String name);

	/**
	 * Gets the activities 
	 * 
	 * @return the activities
	 */
	public Map<String, IHRActivity> getActivities();
	
	/**
	 * Tests whether or not a specific alert exists
	 * 
	 * @param name
	 * @return
	 */
	public boolean hasAlert(String name);

	/**
	 * Gets the number of alerts 
	 * 
	 * @return the number of alerts
	 */
	public int getAlertCount();

	/**
	 * Tests whether or not at least one alert exists 
	 * 
	 * @return whether or not at least one alert exists
	 */
	public boolean hasAlert();
	
	/**
	 * Gets a specific alert
	 * 
	 * @param name
	 * @return alert
	 */
	public IHRAlert getAlert(String name);

	/**
	 * Gets the alerts 
	 * 
	 * @return the alerts
	 */
	public Map<String, IHRAlert> getAlerts();
	
	/**
	 * Returns the access level related to this Item for this role.
	 * 
	 * @param dataStructureName
	 * @param itemName
	 * @return the access level related to this item
	 */
	public AccessLevel getAccessLevel(String dataStructureName, String itemName);
	
	/**
	 * Returns a data structure access right container.
	 *
	 * @param dataStructureName
	 * @return the data structure access right container.
	 */
	public IHRDataStructureAccessRights getDataStructureAccessRights(String dataStructureName);
	
	/**
	 * Gets the publication date in microseconds.
	 * 
	 * @return the publication date in microseconds 
	 */
	public Timestamp getPublishingTimestamp();
	
	/**
	 * Gets the default viewer
	 * 
	 * @param dataStructureName
	 * @return viewer
	 */
	public IHRViewer getDefaultViewer(String dataStructureName);

	/**
	 * Gets a specific viewer
	 * 
	 * @param dataStructureName
	 * @param viewerName
	 * @return viewer
	 */
	public IHRViewer getViewer(String dataStructureName, String viewerName);

	/**
	 * Gets the viewers 
	 * 
	 * @param dataStructureName
	 * @return the viewers
	 */
	public List<IHRViewer> getViewers(String dataStructureName);

	/**
	 * Gets the viewers 
	 * 
	 * @param dataStructureName
	 * @return the viewers
	 */
	public Map<String, IHRViewer> getViewerMap(String dataStructureName);

	/**
	 * Gets the number of viewers 
	 * 
	 * @param dataStructureName
	 * @return the number of viewers
	 */
	public int getViewerCount(String dataStructureName);

	/**
	 * Gets the role template
	 * The IHRRoleTemplate object is preloaded even when the population is still not loaded in memory.
	 * 
	 * @return the role template
	 */
	public IHRRoleTemplate getRoleTemplate();

	/**
	 * Gets the customer id.
	 * 
	 * @return the customer id.
	 */
	public String getCustomerId();

    /**
     * This attribute is used to distinct super user and standard user.
     * A super user can bypass logic rules validation and thus perform free and autonomous updates on data through GEs.
     * Standard user do are subject to workflow process and must centralize their update process through waiting queues and entry tasks.
     *
     * @return true when the role is a super user and false otherwise
     */
	public boolean isSuperUser();
}
