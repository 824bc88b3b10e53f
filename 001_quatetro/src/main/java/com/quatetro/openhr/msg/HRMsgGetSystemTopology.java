/*
 * Builds a system topology request that carries no data of its own. doWrite always writes the same
 * fixed fields after the header, so every instance produces an identical body. getDescription
 * likewise returns only the resume line.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;

/**
 * Gets system topology.
 */
public class HRMsgGetSystemTopology
        extends HRAnonymousMessage {

    /** Serial UID */
    private static final long serialVersionUID = 3787928848056938671L;

    /**
     * {@inheritDoc}
     */
    @Override
    protected HRResult doCreateResult() {
        return new HRResultGetSystemTopology();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doWrite()
            throws MessageException, IOException {
        addHeaderWithInstance(MessageDescription.S_GET_SYSTEM_TOPOLOGY.getCode());
        // These four literal fields make up the whole body. None of them depends on the session or
        // on any field, unlike the messages here that add the session language.
        addString("SI");
        addString("U");
        addString("0001");
        addString("HRS", 8);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        return TString.addIndentLine(resume(), 0);
    }

    /**
     * {@inheritDoc}
     * <p>
     * This method always returns {@link MessageDescription#S_GET_SYSTEM_TOPOLOGY}.
     * </p>
     */
    @Override
    public MessageDescription getMessageDescription() {
        return MessageDescription.S_GET_SYSTEM_TOPOLOGY;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This method always returns <code>*I</code>.
     * </p>
     */
    @Override
    public String getProcessCode() {
        return "*I";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean isAttributeEnabled() {
        return false;
    }

}
