package com.quatetro.openhr.dossier;

import com.quatetro.openhr.beans.HRDataSourceParameters;

import java.util.List;

/**
 * This is the utility class used to get/set the parameters of the dossier
 */
public class HRDossierParameter extends HRDossier {

  /**
   * Constructor
   * 
   * @param dossierCollection
   *          AbstractDossierCollection
   */
  protected HRDossierParameter(AbstractDossierCollection dossierCollection) {
    super(dossierCollection);
  }

  /**
   * Set the parameters on the dossier
   */
  protected void initDossier() {
    // The dossier is reset to nudoss 0 with an empty key before its sections are built.
    getDossierId().setNudoss(0);
    getDossierId().setDossierKey(new HRKey());

    List<HRDataSourceParameters.DataSection> parametersDS = getDossierCollection().getParameterDataSections();

    /*
     * add one data section per parameter data section of the collection
     */
    for (int i = 0; i < parametersDS.size(); i++) {
      // One HRDataSect is created per parameter section, in list order, using only the section
      // name.
      addDataSection(new HRDataSect(this, parametersDS.get(i)
          .getDataSectionName()));
    }

  }
}
