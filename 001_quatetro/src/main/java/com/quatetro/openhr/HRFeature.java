package com.quatetro.openhr;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Designates HR Features that can be available online.
 * <p>
 * This is a commons-lang Enum. It can be serialized and is type safe.
 * 
 */
public final class HRFeature extends org.apache.commons.lang.enums.Enum {

	/**
	 * Commons-lang enums are identified by name, so changing a constant's first constructor
	 * argument breaks getEnum lookups and deserialisation of stored values.
	 */
	private static final long serialVersionUID = 9003457096195077422L;

	/**
	 * Service Pack 1 for HR Design Server 7.0.
	 */
	public static final HRFeature SERVICE_PACK_1_FOR_DESIGN_SERVER_70 = new HRFeature(
			"SERVICE_PACK_1_FOR_DESIGN_SERVER_70", "REL70SP1",
			"Service Pack 1 for HR Design Server 7.0");

	/**
	 * HR Access Product Unit Environment.
	 */
	public static final HRFeature HR_PRODUCT_UNIT_ENVIRONMENT = new HRFeature(
			"HR_PRODUCT_UNIT_ENVIRONMENT", "INFPU",
			"HR Access Product Unit Environment");

	/**
	 * Extended read and update messages.
	 */
	public static final HRFeature EXTENDED_READ_AND_UPDATE_MESSAGES = new HRFeature(
			"EXTENDED_READ_AND_UPDATE_MESSAGES", "MODHRCT",
			"Extended read and update messages");

	/**
	 * New Inbound and Outbound channels
	 */
	public static final HRFeature INBOUND_OUTBOUND_CHANNELS = new HRFeature(
			"INBOUND_OUTBOUND_CHANNELS", "MODCHANL",
			"Inbound and Outbound channels");

	/**
	 * New User language switch
	 */
	public static final HRFeature USER_LANGUAGE_SWITCH = new HRFeature(
			"USER_LANGUAGE_SWITCH", "MODUSRLG", "User language switch");

	/**
	 * New Outsourcing environment
	 */
	public static final HRFeature OUTSOURCING_ENVIRONMENT = new HRFeature(
			"OUTSOURCING_ENVIRONMENT", "INFESP", "Outsourcing environment");

	/**
	 * New Event management
	 */
	public static final HRFeature EVENT_MANAGEMENT = new HRFeature(
			"EVENT_MANAGEMENT", "MODEVENT", "Event management");

	/**
	 * New ESP Stage 1.4
	 */
	public static final HRFeature ESP_STAGE_14 = new HRFeature("ESP_STAGE_14",
			"REL00014", "ESP stage 1.4");

	/**
	 * New User persistence
	 */
	public static final HRFeature USER_PERSISTENCE = new HRFeature(
			"USER_PERSISTENCE", "MODUPERS", "User persistence");

	/**
	 * New DMS 2.1
	 */
	public static final HRFeature DMS_2_1 = new HRFeature("DMS_2_1",
			"MODDMS02", "DMS 2.1");

	/**
	 * Multistep simulation.
	 */
	public static final HRFeature MULTISTEP_SIMULATION = new HRFeature(
			"MULTISTEP_SIMULATION", "PTFSIMSE", "Multistep Simulation");

	/**
	 * First connection mechanism for contractors.
	 */
	public static final HRFeature LDAP_FOR_CONTRACTORS = new HRFeature(
			"LDAP_FOR_CONTRACTORS", "MODDAPV2",
			"First connection mechanism for contractors");

	/**
	 * Two new columns returned by the messages reading EV10 data table
	 */
	public static final HRFeature EV10_EXTENDED = new HRFeature("EV10_EXTENDED",
			"MODTEV10",
			"Two new columns returned by the messages reading EV10 data table");

	/**
	 * Extended BLOB management
	 */
	public static final HRFeature EXTENDED_BLOB_MANAGEMENT = new HRFeature(
			"EXTENDED_BLOB_MANAGEMENT",
			"MODEXTBL",
			"Extended Blob Management");



	private String fixName;

	private String description;

	/**
	 * Private so the constants declared above are the only instances; the first argument is the
	 * enum name used by getEnum and getEnumMap.
	 */
	private HRFeature(String name, String _fixName, String _description) {
		super(name);
		this.fixName = _fixName;
		this.description = _description;
	}

	/**
	 * Returns the name of the necessary fix to have this feature available.
	 */
	public final String getFixName() {
		return fixName;
	}

	/**
	 * Returns a descriptive text for this feature.
	 */
	public final String getDescription() {
		return description;
	}

	/**
	 * Returning the enum for a given name.
	 */
	public static HRFeature getEnum(String name) {
        // Returns null when no constant has this name.
        return (HRFeature) getEnum(HRFeature.class, name);
    }

	/**
	 * Returns the map of enums.
	 */
	public static Map<String, HRFeature> getEnumMap() {
        return getEnumMap(HRFeature.class);
    }

	/**
	 * Returns the list of enums.
	 */
	public static List<HRFeature> getEnumList() {
        // Lists the constants in the order they are declared in this class.
        return getEnumList(HRFeature.class);
    }

	/**
	 * Returns an iterator of enums.
	 */
	public static Iterator<HRFeature> iterator() {
        return iterator(HRFeature.class);
    }

	/*
	 * Return status values.
	 */
	/**
	 * Return status: the feature is available.
	 */
	public static final int STATUS_AVAILABLE = 0;

	/**
	 * Return status: the feature is not available because of a bad release for
	 * the failing feature.
	 */
	public static final int STATUS_BAD_SERVER_RELEASE = 1;

	/**
	 * Return status: the feature is not available because of an unknown
	 * feature.
	 */
	public static final int STATUS_UNKNOWN = 2;

	/**
	 * Return status: the feature is not available because the required fix is
	 * not installed on the server.
	 */
	public static final int STATUS_FIX_NOT_INSTALLED = 3;

}
