/*
 * Requests the attributes of one role: a virtual session id, a role template and a role parameter
 * are written after an S_GET_ROLE_ATTRIBUTES header, followed by a one-digit precision. Precision
 * starts at LEVEL_ONE and setPrecision rejects null. Level five is sent only when the session
 * reports the MODLVEL5 server fix; otherwise doWrite fails. getDescription renders the same fields
 * for logging.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.openhr.security.Precision;
import com.quatetro.util.TString;

import java.io.IOException;

public class HRMsgGetRoleAttributes extends HRAnonymousMessage {

	private static final long serialVersionUID = -2508409467218797225L;

	/**
	 * The request fields are protected, so subclasses can set them directly as well as through the
	 * setters.
	 */
	protected String virtualSessionId;
  
  protected String roleTemplate;
  
  protected String roleParameter;
  
  protected Precision precision;
  
  @Override
  protected HRResult doCreateResult() {
    return new HRResultGetRoleAttributes();
  }
  
  public HRMsgGetRoleAttributes() {
    this.precision = Precision.LEVEL_ONE;
  }

  @Override
  protected final boolean isAttributeEnabled() {
    return false;
  }

  @Override
  protected void doWrite() throws MessageException, IOException {
    addHeaderWithInstance(MessageDescription.S_GET_ROLE_ATTRIBUTES.getCode());
    // Order and widths are fixed: session id 64, template 20, parameter 64, then the precision
    // with width 1.
    this.addString(virtualSessionId, 64);
    this.addString(roleTemplate, 20);
    this.addString(roleParameter, 64);
    // Precision can be null here only if a subclass clears the protected field; that case still
    // sends LEVEL_ONE, so the precision slot is never left out.
    if (precision != null) {
      if (this.precision == Precision.LEVEL_FIVE) { // Level 5 requires MODLVEL5
        // Without the fix, a MessageException ends the write before the precision digit is added;
        // lower levels skip this lookup.
        if (!this.getSession().isServerFixInstalled("MODLVEL5"))
          throw new MessageException(
            "Precision level 5 requires MODLVEL5 BHR fix to be installed");
      }
      this.addUInt(precision.getValue(), 1);
    }
    else // It's mandatory to indicate the precision !!
      this.addUInt(Precision.LEVEL_ONE.getValue(), 1);
  }

  @Override
  public String getDescription() {
    StringBuffer buffer = new StringBuffer(256)
      .append(TString.addIndentLine(resume(), 0))
      .append(TString.addIndentLine("Virtual Session ID = " + 
        quoteValue(this.virtualSessionId), 1))
      .append(TString.addIndentLine("Role template = " + 
        quoteValue(this.roleTemplate), 1))
      .append(TString.addIndentLine("Role parameter = " + 
        quoteValue(this.roleParameter), 1));
    // Shows the precision name with its numeric value in parentheses, e.g. "(1)" for a value of 1,
    // or <Undefined> when the field is null.
    if (this.precision != null)
      buffer.append(TString.addIndentLine("Precision = " + 
        quoteValue(precision.getName()) + " (" + this.precision.getValue() + ")", 1));
    else
      buffer.append(TString.addIndentLine("Precision = <Undefined>", 1));
    return buffer.toString();
  }

  @Override
  public MessageDescription getMessageDescription() {
    return MessageDescription.S_GET_ROLE_ATTRIBUTES;
  }
  
  public void setVirtualSessionId(String virtualSessionId) {
    this.virtualSessionId = virtualSessionId;
  }
  
  /**
   * Null is refused, so once constructed the precision stays set to some level.
   */
  public void setPrecision(Precision precision) throws IllegalArgumentException {
    if (precision == null)
      throw new IllegalArgumentException("The given precision is null");
    this.precision = precision;
  }

  public String getRoleParameter() {
    return roleParameter;
  }

  public void setRoleParameter(String roleParameter) {
    this.roleParameter = roleParameter;
  }

  public String getRoleTemplate() {
    return roleTemplate;
  }

  public void setRoleTemplate(String roleTemplate) {
    this.roleTemplate = roleTemplate;
  }

  public Precision getPrecision() {
    return precision;
  }

  public String getVirtualSessionId() {
    return virtualSessionId;
  }

} // HRMsgGetRoleAttributes
