package com.quatetro.openhr.impl;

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
   * The number of the session user's (single) conversation.
   */
  static final String CONVERSATION_NUMBER = "0000";

  /**
   * Creates the conversation of the given session user.
   * 
   * @param user the session user, cannot be <code>null</code>
   */
  public HRSessionUserConversationImpl(HRSessionUserImpl user)
  {
    super(user, CONVERSATION_NUMBER);
  }
}
