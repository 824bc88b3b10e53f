package com.quatetro.openhr.msg;

import com.quatetro.openhr.HRProtocolVersion;
import com.quatetro.openhr.exception.HRResultSYSTEMERRORException;
import com.quatetro.util.TString;

import java.io.IOException;

/**
 * Result message to request GET_PROTOCOL_VERSION.
 *
 */
public class HRResultGetProtocolVersion extends AbstractDispatcherResult 
{
	private static final long serialVersionUID = -1207523820200904072L;
	private HRProtocolVersion protocolVersion;
	private String dispatcherVersion;

	@Override
	protected void doRead(HRMessage msg) throws IOException
	{
		try {
			checkCode(MessageDescription.R_DISPATCHER.getCode());
			int major = Integer.valueOf(getString(5).trim());
			int minor = Integer.valueOf(getString(5).trim());
			protocolVersion = new HRProtocolVersion(major, minor);
			int versionLength = Integer.valueOf(getString(3).trim());
			// A length of "007", for example, reads the next 7 characters.
			dispatcherVersion = getString(versionLength);
		} catch (HRResultSYSTEMERRORException e) {
			logger.info("1115", new Object[0]);
			// A dispatcher SYSTEM_ERROR reply falls back to protocol version 1.0
			protocolVersion = new HRProtocolVersion(1, 0);
			dispatcherVersion = "UNKNOWN";
		}
	}

	@Override
	public String getDescription() 
	{
		String desc = TString.addIndentLine(resume(), 0); 		
		desc += TString.addIndentLine("Protocol version = " + getProtocolVersion(), 1);
		desc += TString.addIndentLine("Dispatcher version = " + getDispatcherVersion(), 1);
		return desc;
	}

	/**
	 * Returns the protocol version read from the last GET_PROTOCOL_VERSION query.
	 * 
	 * @return	the protocol version received from the server.
	 */
	public HRProtocolVersion getProtocolVersion() 
	{
		return protocolVersion;
	}
	
	/**
	 * Returns the dispatcher version read from the last
	 * GET_PROTOCOL_VERSION query.
	 * 
	 * @return	the dispatcher version received from the server.
	 */
	public String getDispatcherVersion() 
	{
		return dispatcherVersion;
	}
	
	@Override
	protected String getDispatcherServiceName() 
	{
		return "GET_PROTOCOL_VERSION";
	}
}
