package com.quatetro.openhr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class OpenHRUtils {

	private OpenHRUtils() {
	}

	/**
	 * Returns a copy of the given strings without the blank ones (null, empty or only white spaces), in the same
	 * order. The copy is a set when the given collection is a set and a list otherwise, so that callers may cast it
	 * back to their own collection type.
	 * 
	 * @param strings strings to filter; may be <code>null</code>.
	 * @return the non-blank strings, or <code>null</code> if the given collection is <code>null</code>.
	 */
	public static Collection<String> removeBlankStrings(Collection<String> strings) {
		if (strings == null) {
			return null;
		}

		// A LinkedHashSet keeps the input order while staying a Set; any collection that isn't a
		// Set, such as a Queue, comes back as an ArrayList.
		Collection<String> result = (strings instanceof Set) ? new LinkedHashSet<String>() : new ArrayList<String>();

		for (String string : strings) {
			// isBlank is true for null, so null elements are dropped as well as empty or
			// white-space ones.
			if (!StringUtils.isBlank(string)) {
				result.add(string);
			}
		}

		return result;
	}
}
