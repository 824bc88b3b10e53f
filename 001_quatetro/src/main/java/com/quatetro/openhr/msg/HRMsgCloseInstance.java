/*
 * Builds the request that closes the instance. doWrite emits only an instance header carrying the
 * close-instance code, and the description is just the one-line resume. No body or attributes are
 * sent.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;

/**
 * Message that closes the instance.
 */
public class HRMsgCloseInstance extends HRAnonymousMessage {
    private static final long serialVersionUID = -1005978533887314220L;

    @Override
    protected HRResult doCreateResult() {
        return new HRResultCloseInstance();
    }

    @Override
    protected void doWrite() throws MessageException, IOException {
        // An instance header with nothing written after it is the entire message.
        this.addHeaderWithInstance(MessageDescription.S_CLOSE_INSTANCE.getCode());
    }

    @Override
    public String getProcessCode() {
        return "";
    }

    @Override
    public MessageDescription getMessageDescription() {
        return MessageDescription.S_CLOSE_INSTANCE;
    }

    @Override
    public String getDescription() {
        return TString.addIndentLine(this.resume(), 0);
    }

    @Override
    protected final boolean isAttributeEnabled() {
        return false;
    }

}
