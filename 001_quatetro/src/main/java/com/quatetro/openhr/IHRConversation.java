package com.quatetro.openhr;

import com.quatetro.openhr.event.ConversationChangeListener;
import com.quatetro.openhr.msg.HRResult;
import com.quatetro.openhr.msg.HRUserMessage;

/**
 * An interface representing a conversation as viewed from HR Access.<br>
 * There are currently 2 kinds of conversations:
 * <ul>
 * <li>Direct conversations with one counterpart, which can be the only active conversation at a given time.</li>
 * <li>Broadcast conversations with a frozen counterparts list, several of those may be active at a given time.</li>
 * </ul>
 * 
 */
public interface IHRConversation {
	/**
	 * The main conversation number. Direct conversations get positive numbers.
	 */
	String MAIN_CONVERSATION_NUMBER = "0000";

	/**
	 * The conversation number fixed length (4).
	 */
	int NUMBER_LENGTH = 4;

	/**
	 * Get the conversation identifier, aka conversation number.
	 * 
	 * @return the conversation identifier, aka conversation number.
	 */
	public String getConversationNumber();

	/**
	 * Sends the given message to the given recipient.
	 * 
	 * @param message message to send.
	 * @param recipient recipient.
	 * @return result of the sending operation.
	 * @throws IllegalStateException if the session is closed or the conversation is closed.
	 */
	public HRResult send(HRUserMessage message, IHRRole recipient) throws IllegalStateException;

	/**
	 * Closes this conversation both at session and server levels.
	 * 
	 * @throws IllegalStateException if the session or this conversation is already closed.
	 */
	public void close() throws IllegalStateException;

	/**
	 * Get user of this conversation.
	 * 
	 * @return user manipulating this conversation.
	 * @see com.quatetro.openhr.IHRUser
	 */
	public IHRUser getUser();

	/**
	 * Returns whether this conversation is closed or not.
	 * 
	 * @return true if the conversation is closed, false if conversation is open.
	 */
	public boolean isClosed();

	/**
	 * Allows registering a ConversationChangeListener.
	 * 
	 * @param listener the listener to register.
	 */
	public void addConversationChangeListener(ConversationChangeListener listener);

	/**
	 * Allows unregistering a ConversationChangeListener.
	 * 
	 * @param listener the listener to remove.
	 */
	public void removeConversationChangeListener(ConversationChangeListener listener);
}
