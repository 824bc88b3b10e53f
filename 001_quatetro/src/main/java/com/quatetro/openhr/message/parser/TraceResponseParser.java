/*
 * Reads a trace response whose layout depends on the action character. Each handled action is
 * followed by a state character, and DISABLE with the DISABLED state also carries the request.
 */
package com.quatetro.openhr.message.parser;

import com.quatetro.openhr.msg.HRMsgTrace;
import com.quatetro.openhr.msg.HRResultTrace;

import java.io.IOException;

/**
 * Parses OpenHR trace responses.
 */
class TraceResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		char actionId = character("action");
		HRMsgTrace.Action action = HRMsgTrace.Action.byId(actionId);
		switch (action) {
			case ENABLE:
				character("state");
				break;
			case DISABLE:
				char stateId = character("state");
				HRResultTrace.State state = HRResultTrace.State.byId(stateId);
				if (HRResultTrace.State.DISABLED.equals(state)) {
					varString("request", 8);
				}
				break;
			case GET_STATE:
				character("state");
				break;
			// Any action other than the three handled ones ends with a ParseException.
			default:
				throw new ParseException("Unsupported action <" + action + ">");
		}
	}

}
