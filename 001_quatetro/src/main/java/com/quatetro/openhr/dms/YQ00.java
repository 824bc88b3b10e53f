package com.quatetro.openhr.dms;

import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HRDossierCollectionStringTooLongException;
import com.quatetro.openhr.dossier.HROccur;
import com.quatetro.openhr.dossier.helper.OccurrenceWrapper;

import java.sql.Date;

/**
 * YQ00 Data Section.
 */
public class YQ00 extends OccurrenceWrapper {

	/**
	 * Wrapper for the single "00" occurrence that identifies a dossier.
	 */
	public YQ00(HROccur occur) {
		super(occur);
	}

	/**
	 * Returns the data section name.
	 */
	@Override
	public String getDataSectionName() {
		return "00";
	}

	/**
	 * Returns the data structure name.
	 */
	@Override
	public String getDataStructureName() {
		return "YQ";
	}

	/**
	 * @return Returns the origin.
	 */
	public String getOrigin() {
		return occur.getString("ORIGIN");
	}

	/**
	 * @param origin
	 *            The origin to set.
	 */
	public void setOrigin(String origin) throws HRDossierCollectionException {
		this.occur.setValue("ORIGIN", origin);
	}

	/**
	 * @return Returns the idFree.
	 */
	public String getFreeId() {
		return occur.getString("IDFREE");
	}

	/**
	 * @param idfree
	 *            The idFree to set.
	 */
	public void setFreeId(String idfree) throws HRDossierCollectionException, HRDossierCollectionStringTooLongException {
		idfree = checkItemSize("IDFREE", idfree, false);
		occur.setString("IDFREE", idfree);
	}

	/**
	 * @return Returns the language.
	 */
	public String getLanguage() {
		return occur.getString("CODLAN");
	}

	/**
	 * @param language
	 *            The language to set.
	 */
	public void setLanguage(String language) throws HRDossierCollectionException {
		this.occur.setValue("CODLAN", language);
	}

	/**
	 * @return Returns the type.
	 */
	public String getType() {
		return occur.getString("TYPE00");
	}

	/**
	 * @param type
	 *            The type to set.
	 */
	public void setType(String type) throws HRDossierCollectionException {
		this.occur.setValue("TYPE00", type);
	}

	/**
	 * @return Returns the nature.
	 */
	public String getNature() {
		return occur.getString("TYDMSD");
	}

	/**
	 * @param nature
	 *            The nature to set.
	 */
	public void setNature(String nature) throws HRDossierCollectionException {
		this.occur.setValue("TYDMSD", nature);
	}

	/**
	 * @return Returns the domain.
	 */
	public String getDomain() {
		return occur.getString("IDDOMA");
	}

	/**
	 * @param domain
	 *            The domain to set.
	 */
	public void setDomain(String domain) throws HRDossierCollectionException {
		this.occur.setValue("IDDOMA", domain);
	}

	/**
	 * @return Returns the category.
	 */
	public String getCategory() {
		return occur.getString("IDCATE");
	}

	/**
	 * @param category
	 *            The category to set.
	 */
	public void setCategory(String category) throws HRDossierCollectionException {
		this.occur.setValue("IDCATE", category);
	}

	/**
	 * @return Returns the subCategory.
	 */
	public String getSubCategory() {
		return occur.getString("IDSCAT");
	}

	/**
	 * @param subCategory
	 *            The subCategory to set.
	 */
	public void setSubCategory(String subCategory) throws HRDossierCollectionException {
		this.occur.setValue("IDSCAT", subCategory);
	}

	/**
	 * @return Returns the user.
	 */
	public String getUser() {
		return occur.getString("UTCREA");
	}

	/**
	 * @param user
	 *            The user to set.
	 */
	public void setUser(String user) throws HRDossierCollectionException {
		this.occur.setValue("UTCREA", user);
	}

	/**
	 * @return Returns the roleModel.
	 */
	public String getRoleModel() {
		return occur.getString("UTRLMD");
	}

	/**
	 * @param roleModel
	 *            The roleModel to set.
	 */
	public void setRoleModel(String roleModel) throws HRDossierCollectionException {
		this.occur.setValue("UTRLMD", roleModel);
	}

	/**
	 * @return Returns the roleValue.
	 */
	public String getRoleValue() {
		return occur.getString("UTRLVA");
	}

	/**
	 * @param roleValue
	 *            The roleValue to set.
	 */
	public void setRoleValue(String roleValue) throws HRDossierCollectionException {
		this.occur.setValue("UTRLVA", roleValue);
	}

	/**
	 * @return Returns the occurrence period start date.
	 */
	public Date getPeriodBegin() {
		return occur.getDate("BGPERI");
	}

	/**
	 * @param date
	 *            The occurrence period start date to set.
	 */
	public void setPeriodBegin(Date date) throws HRDossierCollectionException {
		this.occur.setValue("BGPERI", date);
	}

	/**
	 * @return Returns the occurrence period end date.
	 */
	public Date getPeriodEnd() {
		return occur.getDate("ENPERI");
	}

	/**
	 * @param date
	 *            The occurrence period end date to set.
	 */
	public void setPeriodEnd(Date date) throws HRDossierCollectionException {
		this.occur.setValue("ENPERI", date);
	}

	/**
	 * @return Returns the payroll period.
	 */
	public Date getPayrollPeriod() {
		return occur.getDate("PERPAI");
	}

	/**
	 * @param period
	 *            The payroll period to set.
	 */
	public void setPayrollPeriod(String period) throws HRDossierCollectionException {
		this.occur.setValue("PERPAI", period);
	}

	/**
	 * Shows only origin, free id and language; fields may print as null.
	 */
	@Override
	public String toString() {
		return "[" + getOrigin() + ", " + getFreeId() + ", " + getLanguage() + "]";
	}
}
