/*
 * Decodes the reply to the get-roles request into a list of role objects and renders it as an
 * indented text description. doRead checks the reply code and then reads a two-character return
 * code. Only for "00" does it read a role count and build that many roles from the shared reader.
 * When a session is attached, each role is also bound to that session and to the virtual session
 * id of the originating request. getDescription and getRoles then work on the same list.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.impl.HRRoleImpl;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// ---------------------------------------------------------------------------
/**
 * Represente le resultat pour la methode {@link MessageDescription#M_GET_ROLES}
 *
 */
public class HRResultGetRoles extends HRResult
{
	private static final long serialVersionUID = 4934161592088825776L;

	/**
	 * Filled by doRead and cleared at the start of each read, so a reused result never keeps roles
	 * from an earlier reply; getRoles hands out this same list, not a copy.
	 */
	protected List<IHRRole> roles = new ArrayList<IHRRole>();
	protected String returnCode;

	// ---------------------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 *
	 * @see com.quatetro.openhr.msg.HRResult#getMessageDescription()
	 */
	@Override
	public MessageDescription getMessageDescription()
	{
		return MessageDescription.R_GET_ROLES;
	}

	// ---------------------------------------------------------------------------

	@Override
	public String getDescription()
	{
		// The count line tolerates a null list and reports 0 for it.
		StringBuffer buffer = new StringBuffer(256).append(TString.addIndentLine(resume(), 0)).append(TString.addIndentLine("Role count = " + ((roles == null) ? 0 : roles.size()), 1));

		if (roles != null)
		{
			int index = 0;
			Iterator<IHRRole> it = roles.iterator();
			while (it.hasNext())
			{
				IHRRole role = it.next();
				// index++ numbers the roles from zero, so the first line reads "Role #0"; the
				// delegation returned by each role is dereferenced for its name.
				buffer.append(TString.addIndentLine("Role #" + Integer.toString(index++), 2))
						.append(TString.addIndentLine("Template = " + quoteValue(role.getTemplate()) + " / Parameter = " + quoteValue(role.getParameter()) + " / Delegation = " + quoteValue(role.getDelegation().getName()) + " / Owner = " + quoteValue(role.getOwner()), 3));
			}
		}

		return buffer.toString();
	}

	// ---------------------------------------------------------------------------

	@Override
	protected void doRead(HRMessage message) throws IOException
	{
		checkCode(MessageDescription.R_GET_ROLES.getCode());

		returnCode = getString(2);

		// Cleared before the return code is tested, so any code other than "00" leaves the list
		// empty.
		roles.clear();
		if ("00".equals(this.returnCode))
		{
			// A count of zero or less skips the loop and leaves the list empty.
			int roleCount = getUInt(3);
			if (roleCount > 0)
			{
				for (int i = 0; i < roleCount; i++)
				{
					IHRRole role;

					// With a session attached, the request message is cast to HRMsgGetRoles to
					// obtain its virtual session id, so any other message type fails here with a
					// ClassCastException.
					if (getSession() != null)
						role = new HRRoleImpl(((HRMsgGetRoles) message).getVirtualSessionId(), getSession(), reader);
					else
						role = new HRRoleImpl(reader);

					roles.add(role);
				}
			}
		}
	}

	// ---------------------------------------------------------------------------

	public String getReturnCode()
	{
		return returnCode;
	}

	// ---------------------------------------------------------------------------

	public List<IHRRole> getRoles()
	{
		return roles;
	}
}
// ___oOo__________________________________________________END HRResultGetRoles
