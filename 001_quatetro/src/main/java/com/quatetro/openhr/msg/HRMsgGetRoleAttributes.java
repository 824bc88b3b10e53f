package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.openhr.security.Precision;
import com.quatetro.util.TString;

import java.io.IOException;

/**
 * The get role attributes message.
 * <p>
 * This message allows to get (user) role parameters according to
 * a role template and a role parameter.
 * </p>
 */
public class HRMsgGetRoleAttributes
        extends HRAnonymousMessage {

    /** Serial UID */
    private static final long serialVersionUID = -2508409467218797225L;

    /** Virtual session ID */
    protected String virtualSessionId;

    /** Role template */
    protected String roleTemplate;

    /** Role parameter */
    protected String roleParameter;

    /** Precision level */
    protected Precision precision = Precision.LEVEL_ONE;

    /**
     * {@inheritDoc}
     * <p>
     * This message has no attribute to handle.
     * </p>
     */
    @Override
    protected final boolean isAttributeEnabled() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected HRResult doCreateResult() {
        return new HRResultGetRoleAttributes();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doWrite()
            throws MessageException, IOException {
        // Fixed-width fields in this order: 64-char session ID, 20-char role template, 64-char
        // role parameter, then a 1-digit precision.
        addHeaderWithInstance(MessageDescription.S_GET_ROLE_ATTRIBUTES.getCode());
        addString(virtualSessionId, 64);
        addString(roleTemplate, 20);
        addString(roleParameter, 64);
        // The precision is never null through the setter, which rejects null. The fallback keeps
        // the field width stable if a subclass clears the protected field.
        if (precision != null) {
            addUInt(precision.getValue(), 1);
        } else {
            addUInt(Precision.LEVEL_ONE.getValue(), 1);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        // Values are quoted so that blank or empty values stay visible in the log text.
        StringBuffer buffer = new StringBuffer(256).append(TString.addIndentLine(resume(), 0)).append(
                TString.addIndentLine("Virtual Session ID = " + quoteValue(virtualSessionId), 1)).append(
                TString.addIndentLine("Role template = " + quoteValue(roleTemplate), 1)).append(
                TString.addIndentLine("Role parameter = " + quoteValue(roleParameter), 1));
        if (precision != null) {
            buffer.append(TString.addIndentLine("Precision = " + quoteValue(precision.getName())
                    + " (" + precision.getValue() + ")", 1));
        } else {
            buffer.append(TString.addIndentLine("Precision = <Undefined>", 1));
        }
        return buffer.toString();
    }

    /**
     * {@inheritDoc}
     * <p>
     * This method always returns {@link MessageDescription#S_GET_ROLE_ATTRIBUTES}.
     * </p>
     */
    @Override
    public MessageDescription getMessageDescription() {
        return MessageDescription.S_GET_ROLE_ATTRIBUTES;
    }

    /**
     * Sets virtual session ID.
     *
     * @param virtualSessionId
     *            Virtual session id
     */
    public void setVirtualSessionId(final String virtualSessionId) {
        this.virtualSessionId = virtualSessionId;
    }

    /**
     * Sets the precision level.
     *
     * @param precision
     *            Precision level
     * @exception IllegalArgumentException
     *            If the given precision is null
     */
    public void setPrecision(final Precision precision) throws IllegalArgumentException {
        // Null is rejected so the precision field is always written.
        if (precision == null) {
            throw new IllegalArgumentException("The given precision is null");
        }
        this.precision = precision;
    }

    /**
     * Gets role parameter.
     *
     * @return The role parameter
     */
    public String getRoleParameter() {
        return roleParameter;
    }

    /**
     * Sets role parameter.
     *
     * @param roleParameter
     *            Role parameter
     */
    public void setRoleParameter(final String roleParameter) {
        this.roleParameter = roleParameter;
    }

    /**
     * Gets role template.
     *
     * @return The role template
     */
    public String getRoleTemplate() {
        return roleTemplate;
    }

    /**
     * Sets role template.
     *
     * @param roleTemplate
     *            Role template
     */
    public void setRoleTemplate(final String roleTemplate) {
        this.roleTemplate = roleTemplate;
    }

    /**
     * Gets precision level.
     *
     * @return The precision level
     */
    public Precision getPrecision() {
        return precision;
    }

    /**
     * Gets virtual session ID.
     *
     * @return The virtual session ID
     */
    public String getVirtualSessionId() {
        return virtualSessionId;
    }

}
