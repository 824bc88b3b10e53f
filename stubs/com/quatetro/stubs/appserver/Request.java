/*
 * Stand-in application server (stubs/), not project code: the request it reads.
 */
package com.quatetro.stubs.appserver;

import com.quatetro.io.HRReaderHelper;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request of the stand-in server: the fixed-width header that HRMessage.writeHeader writes
 * (fields trimmed), and the reader of the body, which the handler reads field by field.
 */
final class Request {

	final String transaction;

	final String executable;

	final String virtualSessionId;

	final String applicationId;

	final String conversation;

	final String instanceId;

	final String threadId;

	final String roleTemplate;

	final String roleParameter;

	final String code;

	/** The body, read with the client's own fixed-width helpers. */
	final HRReaderHelper in;

	/** Set by Db.identify for a message of a user: the user's id and language. */
	String userId;

	char language = ' ';

	Request(Reader reader) throws IOException {
		in = new HRReaderHelper(reader);
		transaction = in.readString(8);
		executable = in.readString(8);
		virtualSessionId = in.readString(64);
		applicationId = in.readString(13);
		conversation = in.readString(4);
		instanceId = in.readString(4);
		threadId = in.readString(2);
		roleTemplate = in.readString(20);
		roleParameter = in.readString(64);
		code = in.readString(2, false);
	}

	/** The message code; for a dispatcher service, "<>" followed by the service name. */
	String key() {
		return "<>".equals(code) ? code + executable : code;
	}

	/** Reads the attributes that follow the code of an attribute-enabled message. */
	Map<String, String> readAttributes() throws IOException {
		Map<String, String> attributes = new LinkedHashMap<String, String>();
		for (int i = in.readUnsignedInteger(2); i > 0; i--) {
			attributes.put(in.readString(2), in.readString(8));
		}
		return attributes;
	}
}
