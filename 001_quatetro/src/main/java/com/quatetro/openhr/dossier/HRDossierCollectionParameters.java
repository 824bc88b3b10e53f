package com.quatetro.openhr.dossier;

import com.quatetro.openhr.AccessMode;
import com.quatetro.openhr.beans.HRDataSourceParameters;
import com.quatetro.util.TString;

import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.lang.Validate;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * entity class. contains all the parameters needed to open a dossier collection
 */
public final class HRDossierCollectionParameters extends HRDataSourceParameters {

  /**
   * Serialization id: changing it makes previously serialized instances unreadable.
   */
  private static final long serialVersionUID = -514709202281378344L;
  /* Constant defining a normal type dossier collection */
  public static final String TYPE_NORMAL = "normal";
  /* Constant defining a group entry dossier collection */
  public static final String TYPE_GROUP_ENTRY = "group_entry";

  /*
   * dossier collection type. Set by default to 'normal' but can be of type
   * 'group_entry'
   */
  private String type = TYPE_NORMAL;

  /**
   * Creates an object HRDossierCollectionParameters as a copy of the
   * supplied object.
   * 
   * @param parameters
   *          the object to be copied.
   */
  public HRDossierCollectionParameters(HRDossierCollectionParameters parameters) {
    // Fails with IllegalArgumentException before any field is touched, so a null source leaves
    // nothing half-copied.
    Validate.isTrue(parameters != null, "The given parameters is null");

    /*
     * copy the type attribute. We can copy its value directly since it's a
     * string which can't be changed once affected
     */
    type = parameters.type;

    /*
     * copy HRDataSourceParameters information through the specific setters
     */
    setAccessMode(parameters.getAccessMode());
    // The inherited fields are copied one by one through the setters, so a field added to the base
    // class is only copied once it is added to this list.
    setActivity(parameters.getActivity());
    setAttributes(parameters.getAttributes());
    setDataStructureName(parameters.getDataStructureName());
    setUpdateMode(parameters.getUpdateMode());
    setIgnoreSeriousWarnings(parameters.isIgnoreSeriousWarnings());
    setPacketSize(parameters.getPacketSize());
    setProcessName(parameters.getProcessName());

    /*
     * copy the data sections too
     */
    Iterator<DataSection> iterator = parameters.getDataSections().iterator();
    while (iterator.hasNext()) {
      addDataSection(new DataSection(iterator.next()));
    }
  }

  /**
   * Default constructor
   */
  public HRDossierCollectionParameters() {
  }

  /**
   * Full Constructor
   */
  public HRDossierCollectionParameters(String dataStructureName,
      String processName, String type, Vector<DataSection> dataSections,
      boolean ignoreSeriousWarnings, boolean disableRecordReply) {
    super(dataStructureName, processName, dataSections, ignoreSeriousWarnings,
        disableRecordReply);
    // A null or empty type becomes TYPE_NORMAL, and any other unknown value throws
    // IllegalArgumentException.
    setType(type);
  }

  /**
   * Full Constructor
   */
  public HRDossierCollectionParameters(String dataStructureName,
      String processName, String type, Vector<DataSection> dataSections,
      boolean ignoreSeriousWarnings, boolean disableRecordReply,
      AccessMode accessMode, int packetSize) {
    super(dataStructureName, processName, dataSections, ignoreSeriousWarnings,
        disableRecordReply, accessMode, packetSize);
    setType(type);
  }

  /**
   * Sets the dossier collection type. If the given type is null or empty then
   * the type is set by default to 'normal'.
   * 
   * @param type
   *          the type of the dossier collection. See constants TYPE_NORMAL &
   *          TYPE_GROUP_ENTRY
   * 
   * @throws IllegalArgumentException
   *           if type is not of a valid type
   */
  public void setType(String type) {
    // Null is tested first so that TString.isEmpty is never given a null.
    if (type == null || TString.isEmpty(type)) {
      this.type = TYPE_NORMAL;
    } else {
      // The match is exact and case-sensitive, so "Normal" is rejected.
      Validate.isTrue(isValidType(type),
          "The given dossier collection type <"
              + type
              + "> isn't valid. Expected values are ["
              + TYPE_NORMAL
              + ","
              + TYPE_GROUP_ENTRY + "]");
      this.type = type;
    }
  }

  /**
   * Returns the dossier collection type
   * 
   * @return String
   */
  public String getType() {
    return type;
  }

  /**
   * Returns true if the given type is a valid one
   * 
   * @param value
   *          the type
   * @return boolean
   */
  private boolean isValidType(String value) {
    // The constants are the receivers of equals, so a null value returns false instead of
    // throwing.
    return (TYPE_NORMAL.equals(value) || TYPE_GROUP_ENTRY.equals(value));
  }

  /**
   * Reads the dossier collection type from the TYPE attribute of the given
   * node, then updates the inherited parameters.
   */
  @Override
  protected void updateFromUpdateOptions(Node node) {
    // The cast throws ClassCastException if the node is not an Element.
    Element elem = (Element) node;
    // DOM getAttribute returns an empty string when TYPE is absent, and setType maps that to
    // TYPE_NORMAL. The type is set before the inherited options are read.
    setType(elem.getAttribute("TYPE"));
    super.updateFromUpdateOptions(node);
  }
}
