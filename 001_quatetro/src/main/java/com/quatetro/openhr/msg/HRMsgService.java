/*
 * Base class for service requests. doWrite writes the service header, then the subclass's service
 * name with width 8, then whatever the subclass appends in doWriteDataBuffer.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;

import java.io.IOException;

public abstract class HRMsgService extends HRAnonymousMessage
{

    protected abstract String getServiceName();

    protected abstract void doWriteDataBuffer()
        throws MessageException,
            IOException;

    @Override
    public String getProcessCode()
    {
        // Always the fixed code "*T", whatever the service.
        return "*T";
    }

    @Override
    public MessageDescription getMessageDescription()
    {
        return MessageDescription.S_SERVICE;
    }

    @Override
    protected void doWrite()
        throws MessageException,
            IOException
    {
        addHeaderWithInstance(MessageDescription.S_SERVICE.getCode());
        addString(getServiceName(), 8);
        // Runs last, so subclasses append their data after the header and the service name.
        doWriteDataBuffer();
    }

}
