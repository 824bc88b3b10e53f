/*
 * Requests the users tied to a role template or role: role template, role parameter, a type
 * character and a level are written after an S_GET_USERS header, and the reply is read into
 * HRResultGetUsers. Unlike HRMsgGetRoles and HRMsgGetRoleAttributes, this request enables
 * attributes and uses process code *T.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;

/**
 * Get users associated to a role template or a role .
 */

public class HRMsgGetUsers extends HRAnonymousMessage {

	private static final long serialVersionUID = 3080460034907888437L;

	private String roleTemplate;
  
  private String roleParameter;
  
  private char type;
  
  private String level;

  @Override
  protected HRResult doCreateResult() {
    return new HRResultGetUsers();
  }

  @Override
  protected void doWrite() throws MessageException, IOException {
    this.addHeaderWithInstance(MessageDescription.S_GET_USERS.getCode());
    // Fields go out in a fixed order with widths 20, 64, 1 and 4; the setters can be called in any
    // order before the write.
    this.addString(roleTemplate, 20);
    this.addString(roleParameter, 64);
    this.addChar(type);
    this.addString(level, 4);
  }

  @Override
  protected boolean isAttributeEnabled() {
    return true;
  }

  @Override
  public MessageDescription getMessageDescription() {
    return MessageDescription.S_GET_USERS;
  }

  @Override
  public String getDescription() {
    StringBuffer buffer = new StringBuffer(256);
    buffer.append(TString.addIndentLine(resume(), 0));
    buffer.append(TString.addIndentLine("Role Template = " + quoteValue(roleTemplate), 1));
    buffer.append(TString.addIndentLine("Role Parameter = " + quoteValue(roleParameter), 1));
    buffer.append(TString.addIndentLine("Type  = " + quoteValue(type), 1));
    buffer.append(TString.addIndentLine("Level  = " + quoteValue(level), 1));
    return buffer.toString();
  } // getDescription

  @Override
  public String getProcessCode() {
    return "*T";
  }

  public void setRoleTemplate(String roleTemplate) {
    this.roleTemplate = roleTemplate;
  }

  public void setRoleParameter(String roleParameter) {
    this.roleParameter = roleParameter;
  }

  public void setType(char type) {
    this.type = type;
  }

  public void setLevel(String level) {
    this.level = level;
  }

} // HRMsgGetUsers
