package com.quatetro.openhr.impl;

import com.quatetro.openhr.IHRConversation;

/**
 * <code>HRSessionUserConversationImpl</code> is the conversation of a session user: its main conversation "0000",
 * which is local to the client and never opened on the server.
 * 
 * @see HRSessionUserImpl
 */
public class HRSessionUserConversationImpl extends HRConversationImpl
{
  private static final long serialVersionUID = 3164911480062339874L;

  /**
   * Creates the conversation of the given session user.
   * 
   * @param user the session user, cannot be <code>null</code>
   */
  public HRSessionUserConversationImpl(HRSessionUserImpl user)
  {
    // Every session user's conversation gets the main conversation number, whatever the user.
    super(user, IHRConversation.MAIN_CONVERSATION_NUMBER);
  }
}
