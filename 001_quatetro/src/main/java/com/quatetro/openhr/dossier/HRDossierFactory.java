package com.quatetro.openhr.dossier;

import org.apache.commons.lang.Validate;

/**
 * Concrete HRDossier factory. Can generate objects of type HRDossier or
 * HRDossierCode
 */
public class HRDossierFactory implements IHRDossierFactory {

  /* dossier type defining the type of dossier returned */
  private final short dossierType;

  /** public constant defining the type HRDossier */
  public static final short TYPE_DOSSIER = 0;

  /** public constant defining the type HRDossierCode */
  public static final short TYPE_DOSSIER_CODE = 1;

  /**
   * Contructor
   * 
   * @param type
   *          the type to be used to create the HRDossiers. This can be
   *          TYPE_DOSSIER_CODE or TYPE_DOSSIER
   * @exception IllegalArgumentException
   *              if the given type is neither TYPE_DOSSIER_CODE nor TYPE_DOSSIER
   */
  public HRDossierFactory(short type) {
    // The type is checked once here, so createDossier can rely on it holding one of the two
    // constants.
    Validate.isTrue(((type == TYPE_DOSSIER) || (type == TYPE_DOSSIER_CODE)),
        "The given type <" + type + "> isn't valid. Expected values are ["
            + TYPE_DOSSIER + "," + TYPE_DOSSIER_CODE + "]");

    /* store the type */
    this.dossierType = type;
  }

  /**
   * Returns a new instance of an HRDossier attached to the given dossier
   * collection (refer to createDossier method).
   * 
   */
  public HRDossier getHRDossierInstance(AbstractDossierCollection dossierCollection) {
    // Same as createDossier, kept for callers of the IHRDossierFactory interface.
    return createDossier(dossierCollection);
  }

  /**
   * Returns a new instance of an HRDossier attached to the given dossier
   * collection, with the given dossier id (refer to createDossier method).
   * 
   */
  public HRDossier getHRDossierInstance(AbstractDossierCollection dossierCollection,
      HRDossierId id) {
    return createDossier(dossierCollection, id);
  }

  /**
   * Returns a new instance of an HRDossier attached to the given dossier
   * collection. The generated object is of type HRDossier or HRDossierCode
   * depending on the factory constructor
   * 
   */
  public HRDossier createDossier(AbstractDossierCollection dossierCollection) {
    HRDossier dossier = null;
    // Only TYPE_DOSSIER reaches the default branch, because the constructor rejects every other
    // value.
    switch (dossierType) {
    case TYPE_DOSSIER_CODE:
      dossier = new HRDossierCode(dossierCollection);
      break;
    default:
      dossier = new HRDossier(dossierCollection);
      break;
    }// switch
    return dossier;
  }

  /**
   * Returns a new instance of an HRDossier attached to the given dossier
   * collection. It also sets the dossier id information. The generated object
   * is of type HRDossier or HRDossierCode depending on the factory constructor.
   * 
   */
  public HRDossier createDossier(AbstractDossierCollection dossierCollection,
      HRDossierId id) {
    // The id is set after construction, so the new dossier briefly carries whatever id its
    // constructor gave it.
    HRDossier dossier = createDossier(dossierCollection);
    // The id object is stored as given, so changes the caller makes to it later also show in the
    // dossier.
    dossier.setDossierId(id);
    return dossier;
  }
}
