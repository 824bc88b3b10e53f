package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;

/**
 * The get user description message.
 */
public class HRMsgGetUserDescription
        extends HRAnonymousMessage {

    /** Serial UID */
    private static final long serialVersionUID = -7004517915189479705L;

    /** Virtual session ID */
    protected String virtualSessionId;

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
        return new HRResultGetUserDescription();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doWrite()
            throws MessageException, IOException {
        // The session ID is sent in a 64-character field. A null ID is passed to addString
        // unchanged.
        addHeaderWithInstance(MessageDescription.S_GET_USER_DESCRIPTION.getCode());
        addString(virtualSessionId, 64);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        return TString.addIndentLine(resume(), 0) + TString.addIndentLine("Virtual session ID = "
                + quoteValue(virtualSessionId), 1);
    }

    /**
     * {@inheritDoc}
     * <p>
     * This method always returns {@link MessageDescription#S_GET_USER_DESCRIPTION}.
     * </p>
     */
    @Override
    public MessageDescription getMessageDescription() {
        return MessageDescription.S_GET_USER_DESCRIPTION;
    }

    /**
     * Sets virtual session ID.
     *
     * @param virtualSessionId
     *            Virtual session ID
     */
    public void setVirtualSessionId(final String virtualSessionId) {
        this.virtualSessionId = virtualSessionId;
    }

}
