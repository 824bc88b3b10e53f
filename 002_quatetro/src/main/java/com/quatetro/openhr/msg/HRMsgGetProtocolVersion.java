/*
 * Asks the dispatcher for the server protocol version. doWrite sends only a dispatcher header
 * without an instance, the service name GET_PROTOCOL_VERSION and the executable code *PROTOVS
 * identify the request, and the reply is read into HRResultGetProtocolVersion.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;

/**
 * Use the GET_PROTOCOL_VERSION dispatcher service in order to
 * get the OpenHR server protocol version.
 */

public class HRMsgGetProtocolVersion extends AbstractDispatcherMessage {
  
	private static final long serialVersionUID = 4617671495783051438L;

	@Override
  protected HRResult doCreateResult() {
    return new HRResultGetProtocolVersion();
  }
  
  @Override
  protected void doWrite() throws MessageException, IOException {
    // The header alone forms the request; no body fields follow it.
    addHeaderWithoutInstance(MessageDescription.S_DISPATCHER.getCode());
  }
  
  @Override
  public String getDescription() {
    return TString.addIndentLine(resume(), 0);
  }
  
  @Override
  public String getExecutableCode() {
    return "*PROTOVS";
  }
  
  @Override
  protected String getDispatcherServiceName() {
    return "GET_PROTOCOL_VERSION";
  }

  @Override
  protected final boolean isAttributeEnabled() {
    return false;
  }
  
} // HRMsgGetProtocolVersion
