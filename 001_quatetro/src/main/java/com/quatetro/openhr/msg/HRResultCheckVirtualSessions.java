package com.quatetro.openhr.msg;

import com.quatetro.util.TString;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class HRResultCheckVirtualSessions extends HRResult
{
	/**
	 * Defines the possible states for a virtual session.
	 */
	public static class State extends org.apache.commons.lang.enums.Enum
	{
		private static final long serialVersionUID = 6801093554106757154L;

		/**
		 * These ints match the one-char state values on the stream and are used by byValue.
		 */
		public static final int INVALID_VALUE = 0;
		public static final int VALID_VALUE = 1;
		public static final int EXPIRED_VALUE = 2;

		public static final State INVALID =
			new State("INVALID", INVALID_VALUE);
		public static final State VALID = new State("VALID", VALID_VALUE);
		public static final State EXPIRED =
			new State("EXPIRED", EXPIRED_VALUE);

		/**
		 * Default constructor setting the code.
		 * <p>
		 * 
		 * @param name the enumeration full name
		 * @param value the enumeration value
		 */
		private State(final String name, final int value)
		{
			// The name is what getEnum looks up and what getDescription prints.
			super(name);

			this.value = value;
		}

		/**
		 * Gets the value.
		 * <p>
		 * 
		 * @return the value
		 */
		public final int getValue()
		{
			return value;
		}

		/**
		 * Gets the object containing a given value.
		 */
		public static State byValue(final int value)
		{
			// Any other value throws IllegalArgumentException, which aborts doRead. read() logs
			// and rethrows it.
			switch(value)
			{
				case INVALID_VALUE :
					return INVALID;
				case VALID_VALUE :
					return VALID;
				case EXPIRED_VALUE :
					return EXPIRED;
				default :
					throw new IllegalArgumentException("Unhandled value <"
						+ value + ">");
			}
		}

		/**
		 * Gets the object containing a given name.
		 */
		public static State getEnum(String name)
		{
			return (State) getEnum(State.class, name);
		}

		/**
		 * Gets the map of enumeration objects, keyed by objects name.
		 */
		public static Map<String, State> getEnumMap()
		{
			return getEnumMap(State.class);
		}

		/**
		 * Gets the list of objects for this enumeration.
		 */
		public static List<State> getEnumList()
		{
			return getEnumList(State.class);
		}

		/**
		 * Gets an iterator over the values in the enumeration.
		 */
		public static Iterator<State> iterator()
		{
			return iterator(State.class);
		}

		/**
		 * Keeps the int value associated to each state
		 */
		private final int value;
	}

	private static final long serialVersionUID = 8706181294929319805L;

	/**
	 * Keeps the state for all given virtual session IDs
	 */
	private Map<String, State> states = new HashMap<String, State>(64);

	/* (non-Javadoc)
	 * @see com.quatetro.openhr.msg.HRBaseMessage#getMessageDescription()
	 */
	public MessageDescription getMessageDescription()
	{
		return MessageDescription.R_CHECK_VIRTUAL_SESSIONS;
	}

	/* (non-Javadoc)
	 * @see com.quatetro.openhr.msg.HRBaseMessage#getDescription()
	 */
	public String getDescription()
	{
		// Initialize
		final StringBuffer buffer = new StringBuffer(512);

		buffer
			.append(TString.addIndentLine(resume(), 0));

		buffer.append(TString.addIndentLine("Virtual session count = "
			+ Integer.toString(states.size()), 1));

		// Numbers follow HashMap iteration order, not the order the server sent.
		int index = 0;

		for(final Iterator<String> it = states.keySet().iterator();
			it.hasNext(); )
		{
			final String curVirtualSessionId = it.next();
			final State state = states.get(curVirtualSessionId);

			buffer.append(TString.addIndentLine("Virtual session ID #"
				+ Integer.toString(index++) + " = "
				+ quoteValue(curVirtualSessionId) + ". State = "
				+ state.getName(), 2));
		}

		return buffer.toString();
	}

	/**
	 * @see com.quatetro.openhr.msg.HRResult#doRead(HRMessage)
	 */
	protected void doRead(HRMessage request) throws IOException
	{
		checkCode(MessageDescription.R_CHECK_VIRTUAL_SESSIONS.getCode());

		// Retrieve virtual session count
		final int virtualSessionCount = getUInt(4);

		for(int i = 0; i < virtualSessionCount; i++)
		{
			final String virtualSessionId =
				getString(64);
			// NOTE: though the structure is 1 char long, the state is an
			// integer.
			final State state = State.byValue(getUInt(1));

			// The map is never cleared here, so reading the same object twice merges both answers.
			states.put(virtualSessionId, state);
		}
	}

	/**
	 * Gets the count of virtual session IDs passed in request Rq028, with their
	 * associated states.
	 * <p>
	 * Convenience method; delegates to <code>getStates().size()</code>.
	 * 
	 * @return the count of virtual session IDs for which a state is given
	 * @see #getStates()
	 */
	public int getVirtualSessionCount()
	{
		return (states != null ? states.size() : 0);
	}

	/**
	 * Gets the validation state for a given virtual session ID, as given in
	 * request Rq028.
	 * 
	 * @param virtualSessionId the virtual session ID
	 * @return the state of the virtual session or <code>null</code> if the
	 * virtual session ID is unknown
	 */
	public State getState(final String virtualSessionId)
	{
		// A blank ID is rejected with IllegalArgumentException rather than answered with null.
		Validate.isTrue(!StringUtils.isBlank(virtualSessionId),
			"The given virtual session ID <" + virtualSessionId + "> is blank");

		return states.get(virtualSessionId);
	}

	/**
	 * Gets the virtual session IDs with their state.
	 * <p>
	 * 
	 * @return an unmodifiable map of states keyed by virtual session IDs.
	 */
	public Map<String, State> getStates()
	{
		// A read-only view; later puts into states show through it.
		return Collections.unmodifiableMap(states);
	}

	/**
	 * Gets whether a given virtual session ID is valid or not.
	 * 
	 * @param virtualSessionId the virtual session ID
	 * @return <code>true</code> if the virtual session ID is valid
	 * @deprecated
	 * @see #isKnownVirtualSession
	 */
	@Deprecated
	public boolean isValidVirtualSession(final String virtualSessionId)
	{
		// Returns false both for unknown IDs and for INVALID or EXPIRED states.
		return State.VALID.equals(getState(virtualSessionId));
	}

	/**
	 * Gets whether a given virtual session ID is known or not.
	 * 
	 * @param virtualSessionId the virtual session ID
	 * @return <code>true</code> if the virtual session ID is known by the
	 * server
	 */
	public boolean isKnownVirtualSession(final String virtualSessionId)
	{
		// Also true for INVALID and EXPIRED states. The ID is not checked for blank here, unlike
		// getState.
		return states.containsKey(virtualSessionId);
	}
}
