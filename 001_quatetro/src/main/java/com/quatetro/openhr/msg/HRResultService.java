/*
 * Base for service replies: doRead checks the reply code and reads the service name, then hands
 * the rest of the reply to the subclass through doReadDataBuffer.
 */
package com.quatetro.openhr.msg;

import com.quatetro.util.TString;

import java.io.IOException;

public abstract class HRResultService extends HRResult {

    protected String serviceName;

    /**
     * Runs after serviceName is set, so subclasses may rely on it.
     */
    protected abstract void doReadDataBuffer() throws IOException;

    @Override
    public String toString() {
	return TString.format("HRResultService");
    }
    
    @Override
    public MessageDescription getMessageDescription() {
	return MessageDescription.R_SERVICE;
    }
    
    @Override
    protected void doRead(HRMessage message) throws IOException {
	checkCode(MessageDescription.R_SERVICE.getCode());
	serviceName = getString(8);
	doReadDataBuffer();
    }

    public String getServiceName() {
	return serviceName;
    }

}
