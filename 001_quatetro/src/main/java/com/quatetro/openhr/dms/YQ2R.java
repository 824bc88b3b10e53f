package com.quatetro.openhr.dms;

import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HROccur;
import com.quatetro.openhr.dossier.helper.OccurrenceWrapper;

/**
 * YQ2R data section.
 */
public class YQ2R extends OccurrenceWrapper {

	/**
	 * Constructor of a YQ2R OpenHR occurrence wrapper.
	 * 
	 * @param baseOccur
	 *            base OpenHR occurrence
	 */
	public YQ2R(HROccur baseOccur) {
		super(baseOccur);
	}

	/**
	 * Returns the data section name.
	 */
	@Override
	public String getDataSectionName() {
		return "2R";
	}

	/**
	 * Returns the data structure name.
	 */
	@Override
	public String getDataStructureName() {
		return "YQ";
	}

	/**
	 * @return Returns the level.
	 */
	public String getLevel() {
		return this.occur.getString("LVRECI");
	}

	/**
	 * @param level
	 *            The level to set.
	 */
	public void setLevel(String level) throws HRDossierCollectionException {
		this.occur.setValue("LVRECI", level);
	}

	/**
	 * @return Returns the category.
	 */
	public String getCategory() {
		return this.occur.getString("CGACTR");
	}

	/**
	 * @param category
	 *            The category to set.
	 */
	public void setCategory(String category) throws HRDossierCollectionException {
		this.occur.setValue("CGACTR", category);
	}

	/**
	 * @return Returns the roleModel.
	 */
	public String getRoleModel() {
		return this.occur.getString("ROLMOD");
	}

	/**
	 * @param roleModel
	 *            The roleModel to set.
	 */
	public void setRoleModel(String roleModel) throws HRDossierCollectionException {
		this.occur.setValue("ROLMOD", roleModel);
	}

	/**
	 * @return Returns the roleValue.
	 */
	public String getRoleValue() {
		return this.occur.getString("ROLVAL");
	}

	/**
	 * @param roleValue
	 *            The roleValue to set.
	 */
	public void setRoleValue(String roleValue) throws HRDossierCollectionException {
		this.occur.setValue("ROLVAL", roleValue);
	}

}
