/*
 * Reads one data-structure-access-rights DOM element into create, update and delete rights for a
 * dossier structure, plus a map of per-section rights keyed by section name. The constructor reads
 * the attributes, resolves each population id through the given map and builds one
 * HRDataSectionAccessRightsImpl per data-section-access-rights child. An action counts as
 * restricted when its population resolved to a non-null object. The action queries then combine
 * the allowed flag with that restriction. No method changes the fields after the constructor.
 */
package com.quatetro.openhr.impl;

import com.quatetro.openhr.IHRDataSectionAccessRights;
import com.quatetro.openhr.IHRDataStructureAccessRights;
import com.quatetro.openhr.IHRRolePopulation;
import com.quatetro.wutil.xml.WXMLTools;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.w3c.dom.Element;

/**
 * Access rights (create, update and delete) for a structure of dossier (data-structure)
 * and for each of its data sections.
 */
public class HRDataStructureAccessRightsImpl implements IHRDataStructureAccessRights {

    private static final long serialVersionUID = 879868569396576429L;

    /** Name of this dossier structure. */
    private String dataStructure;

    /** Are creation actions allowed? */
    private boolean createActionAllowed;

    /** Are deletion actions allowed? */
    private boolean deleteActionAllowed;

    /** Population of the roles allowed to create dossiers of this structure. */
    private IHRRolePopulation createPopulation;

    /** Population of the roles allowed to delete dossiers of this structure. */
    private IHRRolePopulation deletePopulation;

    /** Population of the roles allowed to update dossiers of this structure. */
    private IHRRolePopulation updatePopulation;

    /** Data section access rights: dataSection name => IHRDataSectionAccessRights. */
    private Map<String, IHRDataSectionAccessRights> dataSectionAccessRights;

    /**
     * HRDataStructureAccessRightsImpl constructor.
     * @param el A DOM <data-structure-access-rights> element.
     * @param populationsById Map of the IHRRolePopulation by ids.
     */
    public HRDataStructureAccessRightsImpl(Element el, Map<String, IHRRolePopulation> populationsById) {

        // The element must be non-null and named exactly data-structure-access-rights; otherwise
        // Validate throws IllegalArgumentException before any field is set.
        Validate.isTrue(el != null, "The given DOM element is null");
        Validate.isTrue("data-structure-access-rights".equals(el.getNodeName()),
            "The given DOM element should be named <data-structure-access-rights> instead of <" + el.getNodeName() + ">");

        this.dataStructure = el.getAttribute("data-structure");
        // Boolean.valueOf yields true only for the text "true" in any letter case; any other
        // value, or an absent attribute, leaves the action disallowed.
        this.createActionAllowed = Boolean.valueOf(el.getAttribute("create-action-allowed")).booleanValue();
        this.deleteActionAllowed = Boolean.valueOf(el.getAttribute("delete-action-allowed")).booleanValue();

        // A blank id leaves the population null, so the action is unrestricted. A non-blank id
        // missing from populationsById also gives null from get and has the same effect.
        String populationId = el.getAttribute("create-population-id");
        if (!StringUtils.isBlank(populationId)) {
            this.createPopulation = populationsById.get(populationId);
        }
        populationId = el.getAttribute("delete-population-id");
        if (!StringUtils.isBlank(populationId)) {
            this.deletePopulation = populationsById.get(populationId);
        }
        populationId = el.getAttribute("update-population-id");
        if (!StringUtils.isBlank(populationId)) {
            this.updatePopulation = populationsById.get(populationId);
        }

        Element[] dataSectionAccessRightsElements = WXMLTools.getChildElements(el, "data-section-access-rights");
        // Sized to the number of child elements. If two children name the same section, put keeps
        // the one read last.
        this.dataSectionAccessRights = new HashMap<>(dataSectionAccessRightsElements.length);
        for (int i = 0; i < dataSectionAccessRightsElements.length; i++) {
            Element dataSectionElement = dataSectionAccessRightsElements[i];
            // The structure name is passed to each section, so dataStructure must be assigned
            // before this loop.
            IHRDataSectionAccessRights aDataSectionAccessRights
                = new HRDataSectionAccessRightsImpl(dataStructure, dataSectionElement, populationsById);
            dataSectionAccessRights.put(aDataSectionAccessRights.getDataSection(), aDataSectionAccessRights);
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getCreatePopulationId() {
        // Returns the id only when a population was resolved, so getId is never called on null;
        // otherwise the result is null.
        return isCreationRestricted() ? this.createPopulation.getId() : null;
    }

    /** {@inheritDoc} */
    @Override
    public int getDataSectionAccessRightsCount() {
        return this.dataSectionAccessRights.size();
    }

    /** {@inheritDoc} */
    @Override
    public Map<String, IHRDataSectionAccessRights> getDataSectionAccessRights() {
        // Returns a read-only view; callers that try to change it get
        // UnsupportedOperationException, while the internal map stays the one this object owns.
        return Collections.unmodifiableMap(this.dataSectionAccessRights);
    }

    /** {@inheritDoc} */
    @Override
    public IHRDataSectionAccessRights getDataSectionAccessRights(String dataSection) {
        // Returns null for a section name that has no entry.
        return this.dataSectionAccessRights.get(dataSection);
    }

    /** {@inheritDoc} */
    @Override
    public String getDataStructure() {
        return this.dataStructure;
    }

    /** {@inheritDoc} */
    @Override
    public String getDeletePopulationId() {
        return isDeletionRestricted() ? this.deletePopulation.getId() : null;
    }

    /** {@inheritDoc} */
    @Override
    public String getUpdatePopulationId() {
        return isUpdateRestricted() ? this.updatePopulation.getId() : null;
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasDataSectionAccessRights() {
        return !this.dataSectionAccessRights.isEmpty();
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasDataSectionAccessRights(String dataSection) {
        return this.dataSectionAccessRights.containsKey(dataSection);
    }

    /**
     * {@inheritDoc} This is the case when the update is restricted
     * to a population.
     */
    @Override
    public boolean isCheckAfterUpdateActionEnabled() {
        // A post-update check is wanted exactly when an update population is configured.
        return isUpdateRestricted();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isCreateActionAllowed() {
        return this.createActionAllowed;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isCreateActionAllowed(String populationId) {

        // Example: with the flag true and a population whose id is "P1", "P1" gives true and "P2"
        // gives false. With the flag true and no population, any id, even null, gives true. With
        // the flag false the result is always false.
        boolean result = false;
        if (isCreateActionAllowed()) {
            if (isCreationRestricted()) {
                // The configured id is the receiver of equals, so a null populationId yields false
                // rather than an exception.
                result = this.createPopulation.getId().equals(populationId);
            } else { // No restriction
                result = true;
            }
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isDeleteActionAllowed() {
        return this.deleteActionAllowed;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isDeleteActionAllowed(String populationId) {

        boolean result = false;
        if (isDeleteActionAllowed()) {
            if (isDeletionRestricted()) {
                // Same rule as for creation, applied to the delete flag and the delete population.
                result = this.deletePopulation.getId().equals(populationId);
            } else { // No restriction
                result = true;
            }
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.quatetro.openhr.IHRDataStructureAccessRights#getCreatePopulation()
     */
    @Override
    public IHRRolePopulation getCreatePopulation() {
        return createPopulation;
    }

    /* (non-Javadoc)
     * @see com.quatetro.openhr.IHRDataStructureAccessRights#getDeletePopulation()
     */
    @Override
    public IHRRolePopulation getDeletePopulation() {
        return deletePopulation;
    }

    /* (non-Javadoc)
     * @see com.quatetro.openhr.IHRDataStructureAccessRights#getUpdatePopulation()
     */
    @Override
    public IHRRolePopulation getUpdatePopulation() {
        return updatePopulation;
    }

    /* (non-Javadoc)
     * @see com.quatetro.openhr.IHRDataStructureAccessRights#isCreationRestricted()
     */
    @Override
    public boolean isCreationRestricted() {
        // Restriction depends on the resolved population, not on whether the id attribute was
        // present.
        return (createPopulation != null);
    }

    /* (non-Javadoc)
     * @see com.quatetro.openhr.IHRDataStructureAccessRights#isDeletionRestricted()
     */
    @Override
    public boolean isDeletionRestricted() {
        return (deletePopulation != null);
    }

    /* (non-Javadoc)
     * @see com.quatetro.openhr.IHRDataStructureAccessRights#isUpdateRestricted()
     */
    @Override
    public boolean isUpdateRestricted() {
        return (updatePopulation != null);
    }
}
