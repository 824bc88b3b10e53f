/*
 * Logs the session in through the dispatcher's LOGIN service. doWrite sends a dispatcher header
 * with instance, a login module hint, the serialized user description, a one-digit role precision
 * and a language character, and the reply is read into HRResultLogin. Precision starts at
 * LEVEL_ONE, setPrecision maps null back to LEVEL_ONE, and LEVEL_FIVE is accepted only when the
 * session reports the MODLVEL5 server fix. resume adds the login id to log lines, and
 * getDescription expands the user description's credentials and explicit roles.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.openhr.security.Precision;
import com.quatetro.openhr.security.Role;
import com.quatetro.openhr.security.UserDescription;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.Iterator;

/**
 * Login the current CAP session with the specified user description.
 */

public class HRMsgLogin extends AbstractDispatcherMessage {
  
	private static final long serialVersionUID = 6997519144078325880L;
	private String loginModuleHint;
  private UserDescription userDescription;
  private Precision precision;
  /**
   * Starts as a blank; doWrite sends it unchanged, with no session default put in its place.
   */
  private char language;
  
  public HRMsgLogin() {
    this.precision = Precision.LEVEL_ONE;
    this.language = ' ';
  }
  
  @Override
  protected HRResult doCreateResult() {
    return new HRResultLogin();
  }
  
  @Override
  public String resume() {
    // Falls back to <Undefined> when no user description is set, so resume works before
    // setUserDescription is called.
    String loginId = this.userDescription != null ? 
      userDescription.getLoginId() : "<Undefined>";
    return super.resume() + ", Login ID = " + loginId;
  }
  
  @Override
  protected void doWrite() throws MessageException, IOException {
    // Unlike the protocol version request, the dispatcher header here carries an instance.
    addHeaderWithInstance(MessageDescription.S_DISPATCHER.getCode());
    addString(loginModuleHint, 20);
    // The user description is serialized with argument 6, between the 20-wide hint and the
    // precision.
    addSerializable(userDescription, 6);
    // The precision slot is always written: a null falls back to the LEVEL_ONE value, and
    // LEVEL_FIVE without the fix throws before anything of the precision is added.
    if (this.precision != null) {
      if (this.precision == Precision.LEVEL_FIVE) { // Level 5 requires MODLVEL5
        if (!this.getSession().isServerFixInstalled("MODLVEL5"))
          throw new MessageException(
            "Precision level 5 requires MODLVEL5 BHR fix to be installed");
      }
      this.addUInt(precision.getValue(), 1);
    }
    else // It's mandatory
      this.addUInt(Precision.LEVEL_ONE.getValue(), 1);
    addChar(this.language);
  }

  @Override
  public String getDescription() {
    StringBuffer buffer = new StringBuffer(128)
      .append(TString.addIndentLine(resume(), 0))
      .append(TString.addIndentLine("Login module hint = " + quoteValue(loginModuleHint), 1));
    if (this.userDescription == null)
      buffer.append(TString.addIndentLine("User description = <Undefined>", 1));
    else {
      buffer.append(TString.addIndentLine("User description ", 1));
      buffer.append(TString.addIndentLine("Login ID = " + quoteValue(userDescription.getLoginId()), 2));
      buffer.append(TString.addIndentLine("Language = " + quoteValue(userDescription.getLanguage()), 2));
      buffer.append(TString.addIndentLine("Label = " + quoteValue(userDescription.getLabel()), 2));
      buffer.append(TString.addIndentLine("PGP = " + quoteValue(userDescription.getPgp()), 2));
      // Credentials are printed through their toString at indent 3 and numbered from 1, so two
      // credentials show as #1 and #2.
      if (userDescription.getCredentials().isEmpty()) 
        buffer.append(TString.addIndentLine("No credential", 2));
      else {
        buffer.append(TString.addIndentLine(Integer.toString(userDescription.getCredentials().size()) + " credential(s)", 2));
        int index = 0;
        Iterator it = userDescription.getCredentials().iterator();
        while (it.hasNext()) {
          Object credential = it.next();
          buffer.append(TString.addIndentLine("Credential #" + Integer.toString(1 + index) + " = " + credential.toString(), 3));
          index++;
        }
      }
      if (userDescription.getRoles().isEmpty()) 
        buffer.append(TString.addIndentLine("No explicit role", 2));
      else {
        buffer.append(TString.addIndentLine(Integer.toString(userDescription.getRoles().size()) + " explicit role(s)", 2));
        int index = 0;
        Iterator<Role> it = userDescription.getRoles().iterator();
        while (it.hasNext()) {
          // Each explicit role is printed in its canonical form at indent 3.
          Role curRole = it.next();
          buffer.append(TString.addIndentLine("Explicit role #" + Integer.toString(index++) + 
            " = " + curRole.getCanonicalForm(), 3));
        }
      }
    }
    buffer.append(TString.addIndentLine("Role precision = " + 
      (this.precision != null ? this.precision.getName() : "<Undefined>"), 1));
    buffer.append(TString.addIndentLine("Language for error messages = " + 
      quoteValue(this.language), 1));
    return buffer.toString();
  }
  
  @Override
  public String getExecutableCode() {
    return "**LOGIN";
  }
  
  @Override
  public String getProcessCode() {
    // The process code is empty; the dispatcher service name and the executable code **LOGIN
    // identify the request instead.
    return "";
  }
  
  public void setLoginModuleHint(String loginModuleHint) {
    this.loginModuleHint = loginModuleHint;
  }
  
  /**
   * Null resets to LEVEL_ONE instead of throwing, unlike setPrecision in the role requests.
   */
  public void setPrecision(Precision precision) {
    if (precision != null)
      this.precision = precision;
    else
      this.precision = Precision.LEVEL_ONE;
  }
  
  public void setUserDescription(UserDescription userDescription) {
    this.userDescription = userDescription;
  }

  @Override
  protected String getDispatcherServiceName() {
    return "LOGIN";
  }

  @Override
  protected final boolean isAttributeEnabled() {
    return false;
  }

  public char getLanguage() {
    return language;
  }

  public void setLanguage(char language) {
    this.language = language;
  }

} // HRMsgLogin
