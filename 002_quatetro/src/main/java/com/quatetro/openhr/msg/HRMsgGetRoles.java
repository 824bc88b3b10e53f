/*
 * Requests the roles for a virtual session: after an S_GET_ROLES header it writes the session id
 * with width 64 and then the precision with width 1. Precision starts at LEVEL_ONE and
 * setPrecision refuses null. LEVEL_FIVE needs the MODLVEL5 fix reported by the session, or doWrite
 * throws a MessageException. doCreateResult pairs the request with HRResultGetRoles.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.openhr.security.Precision;
import com.quatetro.util.TString;

import java.io.IOException;

public class HRMsgGetRoles extends HRAnonymousMessage {
  
	private static final long serialVersionUID = 7167983431520922349L;

	protected String virtualSessionId;
  
  protected Precision precision;
  
  public HRMsgGetRoles() {
    this.precision = Precision.LEVEL_ONE;
  }
  
  @Override
  protected HRResult doCreateResult() {
    return new HRResultGetRoles();
  }
  
  @Override
  protected final boolean isAttributeEnabled() {
    return false;
  }

  @Override
  protected void doWrite() throws MessageException, IOException {
    addHeaderWithInstance(MessageDescription.S_GET_ROLES.getCode());
    this.addString(virtualSessionId, 64);
    if (precision != null) {
      if (this.precision == Precision.LEVEL_FIVE) { // Level 5 requires MODLVEL5
        // Only level five triggers the server fix lookup; lower levels are written directly.
        if (!this.getSession().isServerFixInstalled("MODLVEL5"))
          throw new MessageException(
            "Precision level 5 requires MODLVEL5 BHR fix to be installed");
      }
      this.addUInt(precision.getValue(), 1);
    }
  }

  @Override
  public String getDescription() {
    String desc =
      TString.addIndentLine(resume(), 0) +
      TString.addIndentLine("Virtual Session ID = " + this.virtualSessionId, 1);
    // Prints the precision name with its numeric value in parentheses, or <Undefined> when the
    // field is null.
    if (this.precision != null)
      desc+=TString.addIndentLine("Precision = " + 
        quoteValue(precision.getName()) + " (" + this.precision.getValue() + ")", 1);
    else
      desc+=TString.addIndentLine("Precision = <Undefined>", 1);
    return desc;
  }

  @Override
  public MessageDescription getMessageDescription() {
    return MessageDescription.S_GET_ROLES;
  }
  
  public void setVirtualSessionId(String virtualSessionId) {
    this.virtualSessionId = virtualSessionId;
  }
  
  /**
   * Throws IllegalArgumentException on null, so the constructor's LEVEL_ONE can only be replaced
   * by another level.
   */
  public void setPrecision(Precision precision) throws IllegalArgumentException {
    if (precision == null)
      throw new IllegalArgumentException("The given precision is null");
    this.precision = precision;
  }

  public Precision getPrecision() {
    return precision;
  }

  public String getVirtualSessionId() {
    return virtualSessionId;
  }

} // HRMsgGetRoles
