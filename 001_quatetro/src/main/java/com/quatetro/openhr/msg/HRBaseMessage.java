package com.quatetro.openhr.msg;

import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRDictionary;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.IHRUser;

import java.io.Serializable;

/**
 * Base class for requests and results
 * 
 */
public abstract class HRBaseMessage implements Serializable {
	
	private static final long serialVersionUID = -2938134221264803954L;
	
	/**
	 * Transient: conversation, user, session and role are lost on serialization and are null after
	 * deserialization until set again.
	 */
	private transient IHRConversation conversation;
	private transient IHRUser user;
	private transient IHRSession session;
	private transient IHRRole role;

	protected HRBaseMessage() {
		super();
	}

	/**
	 * Gets the <em>dictionary</em> of the session. The <tt>dictionary</tt> stores the
	 * structures to deal with dossiers.
	 *
	 * @return the dictionary of the session
	 */
	public final IHRDictionary getDictionary() {
		// Throws NullPointerException when no session has been set, whether by setConversation or
		// setSession.
		return session.getDictionary();
	}

	/**
	 * Gets the <em>session</em> attribute.
	 *
	 * @return the session or <b>null</b>
	 */
	public final IHRSession getSession() {
		return this.session;
	}

	/**
	 * getUser.
	 *
	 * @return a {@link IHRUser} object.
	 */
	public final IHRUser getUser() {
		return this.user;
	}

	/**
	 * resume.
	 *
	 * @return a {@link String} object.
	 */
	public String resume() {
		final MessageDescription description = getMessageDescription();
		// Relies on getMessageDescription never returning null, or toString fails too.
		return (description.isRequest() ? "REQUEST -> " : "RESPONSE <- ") + description.getLabel();
	}

	/**
	 * Returns the message description associated with a message
	 * 
	 * @return the message description associated with a message
	 */
	public abstract MessageDescription getMessageDescription();

	/**
	 * Returns the message description associated with a message
	 */
	public abstract String getDescription();

	/**
	 * Link the current message with the transaction controller, and takes the user
	 * and session from it
	 *
	 * @param conversation The value to store
	 */
	public void setConversation(final IHRConversation conversation) {
		this.conversation = conversation;
		// The conversation must be non-null and hold a user with a session; the user and session
		// are derived here, replacing any session set earlier.
		this.user = conversation.getUser();
		this.session = user.getSession();
	}

	/**
	 * Gets the transaction controller.
	 *
	 * @return the transaction controller
	 */
	public final IHRConversation getConversation() {
		return conversation;
	}

	/**
	 * setSession.
	 *
	 * @param session a {@link IHRSession} object.
	 */
	public void setSession(final IHRSession session) {
		// Sets only the session, leaving the conversation and user unchanged, so they can disagree
		// afterwards.
		this.session = session;
	}

	/**
	 * Returns a textual description of the message, that is the value of the
	 * resume() method.
	 */
	@Override
	public String toString() {
		return resume();
	}

	/**
	 * getRole.
	 *
	 * @return a {@link IHRRole} object.
	 */
	public IHRRole getRole() {
		return role;
	}

	/**
	 * setRole.
	 *
	 * @param role a {@link IHRRole} object.
	 */
	public void setRole(final IHRRole role) {
		this.role = role;
	}
	
	protected String quoteValue(String input) {
		// Null shows as <Undefined>, so a null value can be told apart from an empty one, which
		// shows as <>.
		return (input == null) ? "<Undefined>" : "<" + input + ">";
	}
	
	protected String quoteValue(char input) {
		// The NUL character stands for an unset char and prints as <Undefined>.
		return (input == (char)0) ? "<Undefined>" : "<" + input + ">";
	}

}
