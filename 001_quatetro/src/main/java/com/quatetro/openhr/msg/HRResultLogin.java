/*
 * Parses the dispatcher's reply to a LOGIN request: a two-character return code, then either the
 * user's session block with delegated roles and optional warnings, or a list of errors. doRead
 * fills every field in stream order, and the getters, the isLogin checks and getDescription only
 * read what it left behind. Before doRead has set a return code, each isLogin check returns false,
 * while getDescription dereferences the code and so needs doRead to have run first.
 * getUserDescription copies the user fields into a new description object for callers.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRUser;
import com.quatetro.openhr.exception.MessageException;
import com.quatetro.openhr.impl.HRRoleImpl;
import com.quatetro.openhr.impl.UserDescriptionImpl;
import com.quatetro.openhr.security.Authentication;
import com.quatetro.openhr.security.Login;
import com.quatetro.util.TString;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of the <i>LOGIN</i> OpenHR message.
 *
 */
public class HRResultLogin extends AbstractDispatcherResult {

	private static final long serialVersionUID = -807658789245780450L;

	/**
	 * User's label.
	 * @uml.associationEnd
	 */
	private String label;

	/**
	 * The language used by the user for communications with the HR Access engine.
	 * @uml.associationEnd
	 */
	private char language;

	/**
	 * The number of processes that the user can launch on his workstation.
	 * @uml.associationEnd
	 */
	private String pgp;

	/**
	 * The return code of the message.
	 */
	private Login returnCode;

	private String virtualSessionId;

	/**
	 * The list of roles delegated to the user.
	 */
	private List<IHRRole> roles = new ArrayList<IHRRole>();

	/**
	 * User's ID.
	 * @uml.associationEnd
	 */
	private String userId;
	/**
	 * The timestamp of user's connection (i.e., the login time).
	 * @uml.associationEnd
	 */
	private Timestamp connectionTimestamp;

	/**
	 * The timestamp of user's last activity.
	 */
	private Timestamp lastActivityTimestamp;
	/**
	 * The user's dossier datastructure.
	 * @uml.associationEnd
	 */
	private String userDossierDataStructure;
	/**
	 * The user's dossier Nudoss.
	 * @uml.property  name="userDossierNudoss"
	 */
	private int userDossierNudoss;
	
	private String buffer;

	/**
	 * A list of occured error in 'error stack'.
	 */

	private List<Authentication.Error> errors =new ArrayList<Authentication.Error>();
	
	private List<Authentication.Warning> warnings =new ArrayList<Authentication.Warning>();

	/* (non-Javadoc)
	 * @see com.quatetro.openhr.msg.HRResult#doRead(com.quatetro.openhr.msg.HRMessage)
	 */
	protected void doRead(HRMessage message) throws IOException {
		
		// The code is checked against the shared dispatcher result code. Every later read is
		// positional, so changing one width or reordering reads misaligns all following fields.
		checkCode(MessageDescription.R_DISPATCHER.getCode());

		returnCode = Login.byValue(readerHelper.readString(2));

		// Only success, success with warning and failure are accepted. Any other code stops
		// parsing here with a MessageException before a single field is read.
		if(!returnCode.isSuccess() 
		   && !returnCode.isSuccessWithWarning()
		   && !returnCode.isFailure()) {

			throw new MessageException("Unexpected return code <" + returnCode.getName() + "> (" + returnCode.getValue() + ")");
		}

		// A successful code reads the user block, a failure reads the error list, and a code that
		// matches neither ends in the RuntimeException at the bottom.
		if(returnCode.isSuccessful()) {

			// The fixed-width user fields are read in this order: 64, 25 and 100 characters, one
			// char, then 9 characters.
			virtualSessionId = readerHelper.readString(64);

			userId = readerHelper.readString(25);

			label = readerHelper.readString(100);

			language = readerHelper.readChar();

			// The PGP is kept as the raw nine-character string rather than parsed into a number.
			pgp = readerHelper.readString(9);

			connectionTimestamp = readerHelper.readTimestamp();

			lastActivityTimestamp = readerHelper.readTimestamp();

			userDossierDataStructure = readerHelper.readString(2);

			userDossierNudoss = readerHelper.readUnsignedInteger(9);
			
			// This variable-length value sits between the dossier number and the role count, and
			// it is handed unchanged to getUserDescription.
			buffer = readerHelper.readVariableString(8);

			// The role count is a three-digit unsigned field, and a count of zero skips the loop.
			// Each HRRoleImpl reads its own record from the shared reader, so it must consume
			// exactly one role before the next one starts.
			int roleCount = readerHelper.readUnsignedInteger(3);
			if (roleCount > 0) {

				// Read delegated role list
				for (int i = 0; i < roleCount; i++) {

					IHRRole role ;

					// When a session is attached, each role is bound to the virtual session ID
					// read above; otherwise it is built from the stream alone.
					if (getSession() != null) {
						role = new HRRoleImpl(virtualSessionId,getSession(), reader);
					} else {
						role = new HRRoleImpl(reader);
					}

					roles.add(role);
				}
			}
			
			// Warnings are present only when the return code announces them. Each has a
			// six-character code and a variable-length message, under a two-digit count.
			if (returnCode.isWarningAvailable()) {
				// Read warnings
				int warningCount = readerHelper.readUnsignedInteger(2);
				for (int i = 0; i < warningCount; i++) {
					String warningCode = readerHelper.readString(6);
					String warningMessage = readerHelper.readVariableString(3);
					warnings.add(new Authentication.Warning(warningCode, warningMessage));
				}
			}

		}else if(returnCode.isFailure()) {
			// Read errors
			int errorCount = readerHelper.readUnsignedInteger(2);

			// On failure, the user fields are left unread and keep their Java defaults: null
			// strings, zero for the dossier number and the null char for language.
			for (int i = 0; i < errorCount; i++) {
				String errorCode = readerHelper.readString(6);
				String errorMessage = readerHelper.readVariableString(3);
				errors.add(new Authentication.Error(errorCode, errorMessage));
			}

		}else {
			throw new RuntimeException("Unexpected return code <" + returnCode + ">");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quatetro.openhr.msg.HRResult#getDescription()
	 */
	public String getDescription() {

		// The language line prints "<Undefined>" only for a space; the default null char left
		// after a failure is printed as is.
		StringBuffer buffer = new StringBuffer(256).append(TString.addIndentLine(resume(), 0))

		.append(TString.addIndentLine("Return code = " 
				              + quoteValue(returnCode.getName()) 
				              + " (" + returnCode.getValue() + ")", 1))

		.append(TString.addIndentLine("Virtual session ID = " + quoteValue(virtualSessionId), 1))

		.append(TString.addIndentLine("User ID = " + quoteValue(userId), 1))

		.append(TString.addIndentLine("Label = " + quoteValue(label), 1))

		.append(TString.addIndentLine("Language = " 
				+ (language == ' ' ? "<Undefined>" : "" + language), 1))

		.append(TString.addIndentLine("PGP = " + quoteValue(pgp), 1))

		.append(TString.addIndentLine("Role count = " + roles.size(), 1));

		// Roles are numbered from 1, while warnings and errors below are numbered from 0.
		int roleIndex = 0;

		for (IHRRole role : roles) {

			buffer.append(TString.addIndentLine("Role #" + Integer.toString(roleIndex + 1) + 
					                     " = " + quoteValue(role.getCanonicalForm()) + 
					                     " / Owner = " + quoteValue(role.getOwner()) + 
					                     " / Delegation = " + quoteValue(role.getDelegation().getName()),2));

			roleIndex++;
		}
		
		if (!warnings.isEmpty()) {
			int warningIndex = 0;
			for (Authentication.Warning curWarning : warnings) {
				buffer.append(TString.addIndentLine("Warning #" + warningIndex, 1));
				buffer.append(TString.addIndentLine("Code = " + quoteValue(curWarning.getCode()), 2));
				buffer.append(TString.addIndentLine("Message = " + quoteValue(curWarning.getMessage()), 2));
				warningIndex++;
			}
		} else {
			buffer.append(TString.addIndentLine("No warning", 1));
		}
		
		if (!errors.isEmpty()) {
			int errorIndex = 0;
			for (Authentication.Error curError : errors) {
				buffer.append(TString.addIndentLine("Error #" 
						                    + errorIndex, 1));
				buffer.append(TString.addIndentLine("Code = " 
						                    + quoteValue(curError.getCode()), 2));
				buffer.append(TString.addIndentLine("Message = " 
						                    + quoteValue(curError.getMessage()), 2));
				errorIndex++;
			}
		} else {
			buffer.append(TString.addIndentLine("No error", 1));
		}

		return buffer.toString();
	}

	/**
	 * This is true for either success kind, so callers should use isLoginSuccessWithWarning when
	 * they need to know whether warnings were read.
	 */
	public boolean isLoginOk() {
		return isLoginSuccess() || isLoginSuccessWithWarning();
	}
	
	public boolean isLoginSuccess() {
		return returnCode != null && returnCode.isSuccess();
	}

	public boolean isLoginSuccessWithWarning() {
		return returnCode != null && returnCode.isSuccessWithWarning();
	}
	
	public boolean isLoginFailure() {
		return returnCode != null && returnCode.isFailure();
	}
	

	/**
	 * @return  the label.
	 * @uml.property  name="label"
	 */

	public String getLabel() {
		return label;
	}

	/**
	 * @return  the language.
	 * @uml.property  name="language"
	 */
	public char getLanguage() {
		return language;
	}

	/**
	 * @return  the pgp.
	 * @uml.property  name="pgp"
	 */
	public String getPgp() {
		return pgp;
	}

	/**
	 * @return  the returnCode.
	 * @uml.property  name="returnCode"
	 */
	public Login getReturnCode() {
		return returnCode;
	}

	/**
	 * @return  the roles.
	 * @uml.property  name="roles"
	 */
	public List<IHRRole> getRoles() {
		// The live internal list is returned, so changes a caller makes show up in this result and
		// in getDescription; the same holds for getErrors and getWarnings.
		return roles;
	}

	/**
	 * @return  the userId.
	 * @uml.property  name="userId"
	 */
	public String getUserId() {
		return userId;
	}
	
	public String getVirtualSessionId() {
		return virtualSessionId;
	}	

	/**
	 * A new description is built on each call. The last activity timestamp is not among the copied
	 * fields and is available only through getLastActivityTimestamp.
	 */
	public IHRUser.Description getUserDescription() {
	   
	   UserDescriptionImpl description = new UserDescriptionImpl();
	   
	   description.setLabel(label);
	   description.setLanguage(language);
	   description.setPgp(pgp);
	   description.setUserId(userId);
	   description.setConnectionTimestamp(connectionTimestamp);
       description.setUserDossierDataStructure(userDossierDataStructure);
       description.setUserDossierNudoss(userDossierNudoss);
	   description.setBuffer(buffer);
	   
	   return description;
	}


	/* (non-Javadoc)
	 * @see com.quatetro.openhr.msg.AbstractDispatcherResult#getDispatcherServiceName()
	 */
	protected String getDispatcherServiceName() {

		// This is the dispatcher service name for this result type.
		return "LOGIN";
	}

	
	public List<Authentication.Error> getErrors(){
		return errors;
	}

	public List<Authentication.Warning> getWarnings() {
		return warnings;
	}
	
	public Timestamp getLastActivityTimestamp() {
		return lastActivityTimestamp;
	}
	
}
