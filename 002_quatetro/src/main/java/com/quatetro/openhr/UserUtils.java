package com.quatetro.openhr;

import java.util.regex.Pattern;

public class UserUtils {
	/**
	 * Anchored and exactly 64 characters, matching VIRTUAL_SESSION_ID_LENGTH; change both
	 * together.
	 */
	private static final Pattern VIRTUAL_SESSION_ID_PATTERN = Pattern.compile("^[A-Za-z0-9]{64}$");
	
	/**
	 * Length of a virtual session Id.
	 */
	public static final int VIRTUAL_SESSION_ID_LENGTH = 64;

	/**
	 * Tells if the virtual session Id meets OPenHR constraints.
	 * 
	 * @param virtualSessionId virtual session Id.
	 * @return <code>true</code> if the virtual session Id meets the constraints.
	 */
	public static boolean isVirtualSessionId(String virtualSessionId) {
		// Null is rejected rather than raising an exception.
		return virtualSessionId != null
			&& VIRTUAL_SESSION_ID_PATTERN.matcher(virtualSessionId).matches();
	}
}
