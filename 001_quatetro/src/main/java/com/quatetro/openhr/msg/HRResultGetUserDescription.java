/*
 * Decodes the reply describing a user's virtual session and renders it. doRead checks the reply
 * code and reads a two-character return code. It accepts only "00" (success) and "01" (invalid
 * virtual session) and throws HRRuntimeException for any other value. On success it reads a fixed
 * sequence of fields into a Description: session id, user id, label, language, pgp, internal flag,
 * two timestamps, dossier number, data structure and a variable-length attribute buffer. isOk and
 * isInvalidVirtualSession test the stored code, and getDescription uses them to choose between the
 * full listing and the return code line alone.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.HRRuntimeException;
import com.quatetro.util.TFormatter;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Timestamp;

// ---------------------------------------------------------------------------
/**
 * Cette classe represente le resultat de la methode method is {@link MessageDescription#M_GET_USER_DESCRIPTION}.
 *
 * Tous les acces reseaux renvoie une session virtuelle permettant l'execution d'autres methodes. Cette classe decrit la description complete de cette session.
 *
 */
public class HRResultGetUserDescription extends HRResult
{
	private static final long serialVersionUID = -5395463585504636288L;

	/**
	 * Only with this return code is a Description read from the reply.
	 */
	public static final String RETURN_CODE_SUCCESS = "00";
	/**
	 * Accepted return code that carries no payload; userDescription stays null for it.
	 */
	public static final String RETURN_INVALID_VIRTUAL_SESSION = "01";

	/**
	 * Its fields are filled directly by the enclosing class's doRead, and it has no setters, so
	 * outside code can only read them.
	 */
	public static class Description implements Serializable
	{
		private static final long serialVersionUID = -3739844228200624323L;

		protected String virtualSessionId;
		protected String userId;
		protected String label;
		/**
		 * A blank ' ' is shown as "<Undefined>" by getDescription.
		 */
		protected char language;
		protected String pgp;
		protected boolean internal;
		protected Timestamp connectionTimestamp;
		protected Timestamp lastActivityTimestamp;
		protected String buffer;
		/**
		 * Zero is shown as "<Undefined>" by getDescription.
		 */
		protected int userDossierNudoss;
		protected String userDossierDataStructure;

		public String getBuffer()
		{
			return buffer;
		}

		public Timestamp getConnectionTimestamp()
		{
			return connectionTimestamp;
		}

		public boolean isInternal()
		{
			return internal;
		}

		public String getLabel()
		{
			return label;
		}

		public char getLanguage()
		{
			return language;
		}

		public Timestamp getLastActivityTimestamp()
		{
			return lastActivityTimestamp;
		}

		public String getPgp()
		{
			return pgp;
		}

		public String getUserId()
		{
			return userId;
		}

		public String getVirtualSessionId()
		{
			return virtualSessionId;
		}

		public String getUserDossierDataStructure()
		{
			return userDossierDataStructure;
		}

		public int getUserDossierNudoss()
		{
			return userDossierNudoss;
		}
	}

	// ---------------------------------------------------------------------------

	protected String returnCode;
	/**
	 * Null unless the last read returned "00".
	 */
	protected HRResultGetUserDescription.Description userDescription;

	// ---------------------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 *
	 * @see com.quatetro.openhr.msg.HRResult#getMessageDescription()
	 */
	@Override
	public MessageDescription getMessageDescription()
	{
		return MessageDescription.R_GET_USER_DESCRIPTION;
	}

	// ---------------------------------------------------------------------------

	@Override
	public String getDescription()
	{
		StringBuffer buffer = new StringBuffer(256).
				append(TString.addIndentLine(resume(), 0)).
				append(TString.addIndentLine("Return code = " + returnCode, 1));

		// isOk means doRead built a Description, so userDescription is non-null in this branch.
		if (isOk())
		{
			buffer.append(TString.addIndentLine("User description", 1)).
					append(TString.addIndentLine("Virtual session ID = " + quoteValue(userDescription.getVirtualSessionId()), 2)).
					append(TString.addIndentLine("User ID = " + quoteValue(userDescription.getUserId()), 2)).
					append(TString.addIndentLine("Label = " + quoteValue(userDescription.getLabel()), 2)).
					append(TString.addIndentLine("Language = " + ((userDescription.getLanguage() == ' ') ? "<Undefined>" : (userDescription.getLanguage() + "")), 2)).
					append(TString.addIndentLine("PGP = " + quoteValue(userDescription.getPgp()), 2)).
					append(TString.addIndentLine("Internal = " + userDescription.isInternal(), 2));

			// A null timestamp still produces its line, through quoteValue(null).
			if (userDescription.getConnectionTimestamp() != null)
				buffer.append(TString.addIndentLine("Connection timestamp = " + quoteValue(TFormatter.getIsoTimestampFormat().format(userDescription.getConnectionTimestamp())), 2));
			else
				buffer.append(TString.addIndentLine("Connection timestamp = " + quoteValue(null), 2));

			if (userDescription.getLastActivityTimestamp() != null)
				buffer.append(TString.addIndentLine("Last activity timestamp = " + quoteValue(TFormatter.getIsoTimestampFormat().format(userDescription.getLastActivityTimestamp())), 2));
			else
				buffer.append(TString.addIndentLine("Last activity timestamp = " + quoteValue(null), 2));

			buffer.
					append(TString.addIndentLine("User dossier nudoss = " + ((userDescription.getUserDossierNudoss() == 0) ? "<Undefined>" : Integer.toString(userDescription.getUserDossierNudoss())), 2)).
					append(TString.addIndentLine("User dossier data structure = " + quoteValue(userDescription.getUserDossierDataStructure()), 2)).
					append(TString.addIndentLine("Attributes = " + quoteValue(userDescription.getBuffer()), 2));
		}
		else if (!isInvalidVirtualSession()) throw new HRRuntimeException("Unexpected return code <" + returnCode + ">");
		return buffer.toString();
	}

	// ---------------------------------------------------------------------------

	@Override
	protected void doRead(final HRMessage message) throws IOException
	{
		checkCode(MessageDescription.R_GET_USER_DESCRIPTION.getCode());

		returnCode = getString(2);
		// Unknown codes are rejected before any payload field is read.
		if (!isOk() && !isInvalidVirtualSession()) throw new HRRuntimeException("Unexpected return code <" + returnCode + ">");

		if (isOk())
		{
			userDescription = new HRResultGetUserDescription.Description();
			// Fields are read in reply order with fixed widths of 64, 25, 100, 1 and 9, then the
			// flag and two timestamps, then 9 and 2, then a variable-length buffer; reordering any
			// read shifts every field after it.
			userDescription.virtualSessionId = getString(64);
			userDescription.userId = getString(25);
			userDescription.label = getString(100);
			userDescription.language = getChar();
			userDescription.pgp = getString(9);
			userDescription.internal = getBoolean();
			userDescription.connectionTimestamp = getTS();
			userDescription.lastActivityTimestamp = getTS();
			userDescription.userDossierNudoss = getUInt(9);
			userDescription.userDossierDataStructure = getString(2);
			userDescription.buffer = getVariableString(8);
		}
		else if (!isInvalidVirtualSession()) throw new HRRuntimeException("Unexpected return code <" + returnCode + ">");
	}

	// ---------------------------------------------------------------------------

	public boolean isOk()
	{
		// The constant is on the left, so a null returnCode, as before any read, gives false
		// instead of an exception.
		return RETURN_CODE_SUCCESS.equals(returnCode);
	}

	// ---------------------------------------------------------------------------

	public boolean isInvalidVirtualSession()
	{
		return RETURN_INVALID_VIRTUAL_SESSION.equals(returnCode);
	}

	// ---------------------------------------------------------------------------

	public String getReturnCode()
	{
		return returnCode;
	}

	// ---------------------------------------------------------------------------

	public HRResultGetUserDescription.Description getUserDescription()
	{
		// Null when the code was "01" or nothing has been read yet.
		return userDescription;
	}

	// ---------------------------------------------------------------------------
}
// ___oOo__________________________________________________END HRResultGetUserDescription
