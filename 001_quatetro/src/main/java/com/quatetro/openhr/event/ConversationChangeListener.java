package com.quatetro.openhr.event;

/**
 * This class represents a listener which listens for {@link ConversationChangeEvent}.
 */
public interface ConversationChangeListener
{
	/**
	 * Called when a conversation is changing its state.
	 * @param evt A {@link ConversationChangeEvent} that represents the event that occurs.
	 */
	public void conversationStateChanged(ConversationChangeEvent evt);
}
