/*
 * Represents one conversation of an IHRUser and sends messages through that user's session. send()
 * borrows a token from a static pool chosen by the key virtualSessionId.conversationNumber, turns
 * it into a thread id on the message, and always returns the token. close() marks the conversation
 * closed and then clears the user and number. For stand-alone sessions this waits for the server
 * to confirm; otherwise it happens locally. Each real open/closed change notifies the listeners,
 * and once closed, send() throws IllegalStateException.
 */
package com.quatetro.openhr.impl;

import com.quatetro.openhr.DynamicTokenPoolFactory;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRUser;
import com.quatetro.openhr.TokenPoolManager;
import com.quatetro.openhr.event.ConversationChangeEvent;
import com.quatetro.openhr.event.ConversationChangeListener;
import com.quatetro.openhr.msg.HRMsgCloseConversation;
import com.quatetro.openhr.msg.HRResult;
import com.quatetro.openhr.msg.HRResultCloseConversation;
import com.quatetro.openhr.msg.HRUserMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * <code>HRConversationImpl</code> provides an implementation for
 * <code>IHRConversation</code> on behalf of an <code>IHRUser</code> object.
 * 
 * @see IHRConversation
 * @see AbstractSession
 */
public class HRConversationImpl implements IHRConversation, Serializable
{
  private static final long serialVersionUID = -7017418051108663058L;
  /**
   * Static, so one manager serves every conversation; send() picks a pool by virtual session id
   * and conversation number.
   */
  private static final TokenPoolManager TOKEN_POOL_MANAGER = new TokenPoolManager(
      new DynamicTokenPoolFactory());
  private IHRUser user;
  private String conversationNumber;
  private boolean closed;
  private List<ConversationChangeListener> listeners = new ArrayList<ConversationChangeListener>();
  
  /**
   * Creates a <code>HRConversationImpl</code> for the given <code>IHRUser</code>
   * and conversation number.
   * 
   * @param user the <code>IHRUser</code> object, cannot be <code>null</code>
   * @param conversationNumber the conversation number, cannot be <code>null</code>
   */
  public HRConversationImpl(IHRUser user, String conversationNumber)
  {
    this.user = user;
    this.conversationNumber = conversationNumber;
    // closed is already false, so this call fires no event.
    setClosed(false);
  }
  //
  //---------- IHRConversation implementation ----------
  //
  public void close()
  {
    // For the main conversation of a stand-alone session no branch below runs: it stays open and
    // no exception is thrown.
    if (!isClosed())
    {
      // Stand-alone sessions close the conversation on the server
      if (user.getSession().isStandAlone() )
      {
        // The main conversation is not closed here
        if (this != user.getMainConversation())
        {
          // Sends the close request and waits for the response
          HRResultCloseConversation result = (HRResultCloseConversation)
            send(new HRMsgCloseConversation(), null);
          // If the server refuses, the conversation stays open and keeps its user and number.
          if (!result.isConversationClosed())
          {
            throw new RuntimeException("Unable to close conversation" +
                " <" + conversationNumber + ">" +
                " for virtual session id <" + user.getVirtualSessionId() + ">" +
                " and application id <" + user.getSession().getApplicationId() + ">");
          }
          // The event fires before resetState, so listeners still see the user and number.
          setClosed(true);
          resetState();
        }
      }
      else
      {
        // No close message is sent; the conversation is closed locally
        setClosed(true);
        resetState();
      }
    }
    else
    {
      throw new IllegalStateException("Conversation already closed");
    }
  }
  
  protected void resetState()
  {
    // Afterwards getUser() and getConversationNumber() return null.
    conversationNumber = null;
    user = null;
  }
  
  protected final void setClosed(boolean b)
  {
    boolean changeState = false;
    // Only a real transition sets changeState; repeating the current value fires no event.
    if (!closed && b)
    {
      changeState = true;
    }
    else if (closed && !b)
    {
      changeState = true;
    }
    if (changeState)
    {
      closed = b;
      notifyConversationStateChanged();
    }
  }

  public String getConversationNumber()
  {
    return conversationNumber;
  }
  
  public IHRUser getUser()
  {
    return user;
  }
  
  public HRResult send(HRUserMessage message, IHRRole role) throws IllegalStateException
  {
    assertConversationConnected();
    // Example: token 40 becomes "14" in base 36 (1*36+4), and token 5 is padded to "05". Tokens
    // above 1295 give three characters, since leftPad never truncates.
    int token = TOKEN_POOL_MANAGER.getTokenPool(
        user.getVirtualSessionId() + "." + conversationNumber).getToken();
    // Thread id: the token in base 36, upper case, padded to two characters
    String threadId = StringUtils.leftPad(Integer.toString(token, 36).toUpperCase(), 2, '0');
    message.setConversation(this);
    message.setRole(role);
    message.setThreadId(threadId);
    try
    {
      // The finally block returns the token whether sendMessage returns or throws, including a
      // ClassCastException from this cast.
      return ((AbstractSession) user.getSession()).sendMessage(message);
    }
    finally // Ensures that the token is put back in the pool
    {
      TOKEN_POOL_MANAGER.getTokenPool(
          user.getVirtualSessionId() + "." + conversationNumber).returnToken(token);
    }
  }
  
  private void assertConversationConnected()
  {
    if (isClosed())
    {
      throw new IllegalStateException("The conversation is closed");
    }
  }
  
  public void addConversationChangeListener(ConversationChangeListener listener)
  {
    // Null or already-registered listeners are ignored, so each is notified once per change.
    if (listener != null && !listeners.contains(listener))
    {
      synchronized(listeners)
      {
        listeners.add(listener);
      }
    }
  }
  
  public void removeConversationChangeListener(ConversationChangeListener listener)
  {
    if (listener != null && listeners.contains(listener))
    {
      synchronized(listeners)
      {
        listeners.remove(listener);
      }
    }
  }
  
  protected void notifyConversationStateChanged()
  {
    if (!listeners.isEmpty())
    {
      synchronized(listeners)
      {
        ConversationChangeEvent event = new ConversationChangeEvent(this);
        // Iterates over a copy so that a listener which adds or removes listeners in its callback
        // does not disturb the loop.
        List<ConversationChangeListener> listenersToNotify = new ArrayList<ConversationChangeListener>(listeners);
        for (Iterator<ConversationChangeListener> it = listenersToNotify.iterator(); it.hasNext();)
        {
          it.next().conversationStateChanged(event);
        }
      }
    }
  }
  
  public boolean isClosed()
  {
    return closed;
  }
}
