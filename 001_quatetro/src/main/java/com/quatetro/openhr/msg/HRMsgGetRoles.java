package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.openhr.security.Precision;
import com.quatetro.util.TString;

import java.io.IOException;

/**
 * The get roles message.
 * <p>
 * Allows to get the user role templates.
 * </p>
 */
public class HRMsgGetRoles
        extends HRAnonymousMessage {

    /** Serial UID */
    private static final long serialVersionUID = 7167983431520922349L;

    /** Virtual session ID */
    protected String virtualSessionId;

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
        return new HRResultGetRoles();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doWrite()
            throws MessageException, IOException {
        // Writes the 64-char session ID, followed by a 1-digit precision only when precision is
        // non-null. With a null precision the message is one character shorter.
        addHeaderWithInstance(MessageDescription.S_GET_ROLES.getCode());
        addString(virtualSessionId, 64);
        if (precision != null) {
            addUInt(precision.getValue(), 1);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        String desc = TString.addIndentLine(resume(), 0);
        // Unlike the other fields, the session ID is printed unquoted here.
        desc += TString.addIndentLine("Virtual Session ID = " + virtualSessionId, 1);
        if (precision != null) {
            desc += TString.addIndentLine("Precision = " + quoteValue(precision.getName())
                    + " (" + precision.getValue() + ")", 1);
        } else {
            desc += TString.addIndentLine("Precision = <Undefined>", 1);
        }
        return desc;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This method always returns {@link MessageDescription#S_GET_ROLES}.
     * </p>
     */
    @Override
    public MessageDescription getMessageDescription() {
        return MessageDescription.S_GET_ROLES;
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
        // Rejecting null keeps the precision digit present in doWrite.
        if (precision == null) {
            throw new IllegalArgumentException("The given precision is null");
        }
        this.precision = precision;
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
