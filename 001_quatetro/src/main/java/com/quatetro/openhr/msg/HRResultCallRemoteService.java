/*
 * Reads a dispatcher answer for the CALL_REMOTE_SERVICE service. After the dispatcher result code
 * it reads one serialized object and files it, by its runtime type, either as the service response
 * or as the service exception. After a successful read exactly one of the two fields is set, so
 * callers test getException before trusting getServiceResponse.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.HRRuntimeException;
import com.quatetro.openhr.service.IServiceResponse;
import com.quatetro.openhr.service.ServiceException;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Serializable;

public class HRResultCallRemoteService extends AbstractDispatcherResult
{
    // MEMBERS -----------------------------------------------------------------

	private static final long serialVersionUID = 1412134778213116328L;
	
    /**
     * Set only when the decoded object is an IServiceResponse; otherwise null.
     */
    private IServiceResponse serviceResponse;

    /**
     * Set only when the decoded object is a ServiceException, which the remote service threw.
     */
    private ServiceException exception;

    // METHODS -----------------------------------------------------------------

    /* (non-Javadoc)
     * @see com.quatetro.openhr.msg.AbstractDispatcherResult
     */
    protected final String getDispatcherServiceName()
    {
        return "CALL_REMOTE_SERVICE";   
    }
    
    /* (non-Javadoc)
     * @see com.quatetro.openhr.msg.HRResult#doRead(HRMessage)
     */
    protected void doRead(HRMessage request) throws IOException
    {
        checkCode(MessageDescription.R_DISPATCHER.getCode());
        
        try
        {
            // The object is read with a size argument of 8. Its class must be loadable here, or
            // the ClassNotFoundException is wrapped below.
            final Serializable serviceResult = getSerializable(8);

            // Dispatch depending on the response type
            if(serviceResult instanceof IServiceResponse)
            {
                serviceResponse = (IServiceResponse) serviceResult;
            }
            else if(serviceResult instanceof ServiceException)
            {
                exception = (ServiceException) serviceResult;
            }
            else
            {
                // A null result also lands here because instanceof is false for null. The runtime
                // exception ends the read, and read() logs the description and rethrows it.
                throw new HRRuntimeException("Unexpected response type <" + serviceResult + ">");
            }
        }
        catch(ClassNotFoundException e)
        {
            // Wrapping keeps the doRead signature to IOException only.
            throw new HRRuntimeException(e);
        }
    }
    
    /* (non-Javadoc)
     * @see com.quatetro.openhr.msg.HRBaseMessage#getDescription()
     */
    public String getDescription()
    {
        StringBuffer buffer = new StringBuffer(128);
        buffer.append(TString.addIndentLine(resume(), 0));

        // The exception is tested first. The final else is reached when neither field is set, as
        // before a read or after one that failed.
        if(exception != null)
        {
            buffer.append(
                TString.addIndentLine(
                    "Service threw an exception", 
                    1));
        }
        else if(serviceResponse != null)
        {
            buffer.append(
                TString.addIndentLine(
                    "Service returned a valid response", 
                    1));
        }
        else
        {
            buffer.append(
                TString.addIndentLine(
                    "Service returned an unexpected response type", 
                    1));     
        }

        return buffer.toString();
    }

    // PUBLIC METHODS ----------------------------------------------------------
    
    /**
     * Gets the remote service normal response.
     * 
     * @return the service response or <code>null</code> if the service threw
     *         an exception
     */
    public IServiceResponse getServiceResponse()
    {
        return serviceResponse;
    }

    /**
     * Gets the remote service exception.
     * 
     * @return the exception thrown by the remote service or <code>null</code>
     *         if the service executed successfully
     */
    public ServiceException getException()
    {
        return exception;
    }
}
