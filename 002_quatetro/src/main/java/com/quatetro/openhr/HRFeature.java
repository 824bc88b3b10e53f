/*
 * Defines a closed set of named server features as Commons Lang enum constants. Each constant
 * carries a fix code and a readable description. Building each constant registers it under its
 * name in the Commons Lang Enum registry for this class, so getEnum, getEnumMap, getEnumList and
 * iterator all read that one shared registry. The private constructor means the constants declared
 * here are the only instances. The integer status codes are plain constants and are not tied to
 * any instance.
 */
package com.quatetro.openhr;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.enums.Enum;

public final class HRFeature extends Enum
{
  private static final long serialVersionUID = 9003457096195077422L;

  /**
   * Each constant passes its lookup name first. Commons Lang rejects a second constant with the
   * same name in this class, so a new name must be unique. The order of these declarations is the
   * order that getEnumList and iterator return.
   */
  public final static HRFeature SERVICE_PACK_1_FOR_DESIGN_SERVER_70 = new HRFeature("SERVICE_PACK_1_FOR_DESIGN_SERVER_70", "REL70SP1", "Service Pack 1 for HR Design Server 7.0");
  public final static HRFeature HR_PRODUCT_UNIT_ENVIRONMENT = new HRFeature("HR_PRODUCT_UNIT_ENVIRONMENT", "INFPU", "HR Access Product Unit Environment");
  public final static HRFeature EXTENDED_READ_AND_UPDATE_MESSAGES = new HRFeature("EXTENDED_READ_AND_UPDATE_MESSAGES", "MODHRCT", "Extended read and update messages");
  public final static HRFeature INBOUND_OUTBOUND_CHANNELS = new HRFeature("INBOUND_OUTBOUND_CHANNELS", "MODCHANL", "Inbound and Outbound channels");
  public final static HRFeature USER_LANGUAGE_SWITCH = new HRFeature("USER_LANGUAGE_SWITCH", "MODUSRLG", "User language switch");
  public final static HRFeature OUTSOURCING_ENVIRONMENT = new HRFeature("OUTSOURCING_ENVIRONMENT", "INFESP", "Outsourcing environment");
  public final static HRFeature EVENT_MANAGEMENT = new HRFeature("EVENT_MANAGEMENT", "MODEVENT", "Event management");
  public final static HRFeature ESP_STAGE_14 = new HRFeature("ESP_STAGE_14", "REL00014", "ESP stage 1.4");
  public final static HRFeature USER_PERSISTENCE = new HRFeature("USER_PERSISTENCE", "MODUPERS", "User persistence");
  public final static HRFeature DMS_2_1 = new HRFeature("DMS_2_1", "MODDMS02", "DMS 2.1");
  public final static HRFeature MULTISTEP_SIMULATION = new HRFeature("MULTISTEP_SIMULATION", "PTFSIMSE", "Multistep Simulation");
  public final static HRFeature LDAP_FOR_CONTRACTORS = new HRFeature("LDAP_FOR_CONTRACTORS", "MODDAPV2", "First connection mechanism for contractors");
  public final static HRFeature EV10_EXTENDED = new HRFeature("EV10_EXTENDED", "MODTEV10", "Two new columns returned by the messages reading EV10 data table");
  public final static HRFeature EXTENDED_BLOB_MANAGEMENT = new HRFeature("EXTENDED_BLOB_MANAGEMENT", "MODEXTBL", "Extended Blob Management");
  public final static HRFeature RGAA = new HRFeature("RGAA", "MODRGAA", "Support of RGAA");
  public final static HRFeature JDBC_PROFILES = new HRFeature("JDBC_PROFILES", "MODPJDBC", "JDBC profiles in system topology");
  public final static HRFeature MY_REPORT_BATCH_SUBMISSION = new HRFeature("MY_REPORT_BATCH_SUBMISSION", "MODDIFRP", "Batch submission of My Report Query");
  public final static HRFeature ERROR_GROUPING = new HRFeature("ERROR_GROUPING", "MODERRV2", "User error grouping");
  /**
   * The name registered here differs from the field name, so getEnum must be called with
   * "TECHNICAL_PARTITION_OF_TABLES"; looking up the field name finds no match.
   */
  public final static HRFeature TECHNICAL_PARTITIONING_OF_TABLES = new HRFeature("TECHNICAL_PARTITION_OF_TABLES", "MODTCPRT", "Technical partitioning of tables");
  public final static HRFeature DARJEELING = new HRFeature("DARJEELING", "MODDARJE", "New Interface UI / UX");
  public final static HRFeature SELF_SERVICE_BLOBS = new HRFeature("SELF_SERVICE_BLOBS", "MODGPBLB", "Blobs in Self Service");

  /**
   * The fix code and description are set once in the constructor and only read afterwards.
   */
  private String fixName;
  private String description;

  /**
   * Four status codes, 0 to 3, are declared as ints rather than enum instances, so callers compare
   * them by value.
   */
  public final static int STATUS_AVAILABLE = 0;
  public final static int STATUS_BAD_SERVER_RELEASE = 1;
  public final static int STATUS_UNKNOWN = 2;
  public final static int STATUS_FIX_NOT_INSTALLED = 3;

  private HRFeature(String pName, String pFixName, String pDescription)
  {
    // The superclass constructor stores the name and adds this instance to the registry for this
    // class; class initialisation creates every constant above before any static lookup can run.
    super(pName);

    fixName = pFixName;
    description = pDescription;
  }

  public final String getFixName()
  {
    return fixName;
  }

  public final String getDescription()
  {
    return description;
  }

  /**
   * Looks up by the registered name, the first constructor argument, not by the fix code or
   * description. Commons Lang returns null for an unknown name.
   */
  public final static HRFeature getEnum(String name)
  {
    return (HRFeature)Enum.getEnum(HRFeature.class, name);
  }

  /**
   * The map is keyed by registered name, and Commons Lang hands it back unmodifiable.
   */
  public final static Map<String, HRFeature> getEnumMap()
  {
    return Enum.getEnumMap(HRFeature.class);
  }

  public final static List<HRFeature> getEnumList()
  {
    return Enum.getEnumList(HRFeature.class);
  }

  public final static Iterator<HRFeature> iterator()
  {
    return Enum.iterator(HRFeature.class);
  }
}
