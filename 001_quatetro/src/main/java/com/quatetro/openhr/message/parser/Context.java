package com.quatetro.openhr.message.parser;

import java.util.HashMap;
import java.util.Map;

/**
 * Attributes shared by the parsers of one thread, such as the executable read from a request header
 * or the data structure of a request, which the parser of the matching response reads back. The
 * context lives as long as its thread, so it survives from a request to its response; ParseManager
 * clears it on each request.
 */
final class Context {

	/**
	 * initialValue gives each thread its own empty context on first use, so getContext never
	 * returns null.
	 */
	private static final ThreadLocal<Context> CONTEXT = new ThreadLocal<Context>() {
		@Override
		protected Context initialValue() {
			return new Context();
		}
	};

	/**
	 * A plain HashMap is enough because only the owning thread reaches it.
	 */
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	private Context() {
	}

	/**
	 * Returns the context of the current thread.
	 */
	static Context getContext() {
		return CONTEXT.get();
	}

	/**
	 * Returns the attribute stored under the given name, or null if there is none.
	 */
	Object getAttribute(String name) {
		return attributes.get(name);
	}

	void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	/**
	 * Without this, attributes of an earlier request would carry over to the next one on the same
	 * thread.
	 */
	void clear() {
		attributes.clear();
	}
}
