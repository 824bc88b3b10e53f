/*
 * Gives typed access to the items of data section 00 in data structure YQ for the occurrence held
 * by the wrapper. Each getter reads one item by its code through getString or getDate, and each
 * setter writes it through setValue. The free identifier is the one exception: it is first passed
 * through checkItemSize and then stored with setString. Nothing is cached here, so every call goes
 * to the wrapped occurrence.
 */
package com.quatetro.openhr.dms;

import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HRDossierCollectionStringTooLongException;
import com.quatetro.openhr.dossier.HROccur;
import com.quatetro.openhr.dossier.helper.OccurrenceWrapper;

import java.sql.Date;

/**
 * Bean spécialisé pour la gestion section de données YQ00.
 *
 */
public class YQ00 extends OccurrenceWrapper {

    /**
     * The occurrence is handed to the superclass, which holds it in the occur field that every
     * accessor below uses.
     */
    public YQ00(final HROccur occur) {
        super(occur);
    }

    @Override
    public String getDataSectionName() {
        return "00";
    }

    @Override
    public String getDataStructureName() {
        return "YQ";
    }

    public String getOrigin() {
        // Item codes are passed as literal strings, so renaming an item in the data structure
        // means editing both its getter and its setter.
        return super.occur.getString("ORIGIN");
    }

    public void setOrigin(final String _origin) throws HRDossierCollectionException {
        super.occur.setValue("ORIGIN", _origin);
    }

    public String getFreeId() {
        return super.occur.getString("IDFREE");
    }

    public void setFreeId(String _freeId) throws HRDossierCollectionException, HRDossierCollectionStringTooLongException {
    	// checkItemSize receives the item code, the value and false, and its result replaces the
    	// argument, so setString stores the checked value rather than the raw one. The throws
    	// clause also adds the string-too-long exception to the usual collection exception.
    	_freeId = checkItemSize("IDFREE", _freeId, false); //$NON-NLS-1$
        super.occur.setString("IDFREE", _freeId);
    }

    public String getLanguage() {
        return super.occur.getString("CODLAN");
    }

    public void setLanguage(final String _language) throws HRDossierCollectionException {
        super.occur.setValue("CODLAN", _language);
    }

    public String getType() {
        return super.occur.getString("TYPE00");
    }

    public void setType(final String _type) throws HRDossierCollectionException {
        super.occur.setValue("TYPE00", _type);
    }

    public String getNature() {
        return super.occur.getString("TYDMSD");
    }

    public void setNature(final String _nature) throws HRDossierCollectionException {
        super.occur.setValue("TYDMSD", _nature);
    }

    public String getDomain() {
        return super.occur.getString("IDDOMA");
    }

    public void setDomain(final String _domain) throws HRDossierCollectionException {
        super.occur.setValue("IDDOMA", _domain);
    }

    public String getCategory() {
        return super.occur.getString("IDCATE");
    }

    public void setCategory(final String _category) throws HRDossierCollectionException {
        super.occur.setValue("IDCATE", _category);
    }

    public String getSubCategory() {
        return super.occur.getString("IDSCAT");
    }

    public void setSubCategory(final String _subCategory) throws HRDossierCollectionException {
        super.occur.setValue("IDSCAT", _subCategory);
    }

    public String getUser() {
        return super.occur.getString("UTCREA");
    }

    public void setUser(final String _user) throws HRDossierCollectionException {
        super.occur.setValue("UTCREA", _user);
    }

    public String getRoleModel() {
        return super.occur.getString("UTRLMD");
    }

    public void setRoleModel(final String _roleModel) throws HRDossierCollectionException {
        super.occur.setValue("UTRLMD", _roleModel);
    }

    public String getRoleValue() {
        return super.occur.getString("UTRLVA");
    }

    public void setRoleValue(final String _roleValue) throws HRDossierCollectionException {
        super.occur.setValue("UTRLVA", _roleValue);
    }

    public Date getPeriodBegin() {
        // Date items are read with getDate and come back as java.sql.Date, not java.util.Date.
        return super.occur.getDate("BGPERI");
    }

    public void setPeriodBegin(final Date _periodBegin) throws HRDossierCollectionException {
        super.occur.setValue("BGPERI", _periodBegin);
    }

    public Date getPeriodEnd() {
        return super.occur.getDate("ENPERI");
    }

    public void setPeriodEnd(final Date _periodEnd) throws HRDossierCollectionException {
        super.occur.setValue("ENPERI", _periodEnd);
    }

    public Date getPayrollPeriod() {
        return super.occur.getDate("PERPAI");
    }

    public void setPayrollPeriod(final String _payrollPeriod) throws HRDossierCollectionException {
        super.occur.setValue("PERPAI", _payrollPeriod);
    }

    public String getRuleSystem() {
        return super.occur.getString("TECREC");
    }

    public void setRuleSystem(final String _ruleSystem) throws HRDossierCollectionException {
        super.occur.setValue("TECREC", _ruleSystem);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Shows only origin, free id and language. For origin A, no free id and language F, the
        // result is [A, null, F], because string concatenation prints null as the word null.
        return "["+this.getOrigin()+", "+this.getFreeId()+", "+this.getLanguage()+"]";  //NOI18N

    }
}
