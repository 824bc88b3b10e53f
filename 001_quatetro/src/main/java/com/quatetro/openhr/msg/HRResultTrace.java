/*
 * Decodes the dispatcher's reply to a trace request by reading fields in sequence. doRead first
 * reads an action char, then a state char. When a DISABLE reply reports DISABLED, it also reads a
 * variable-length block of newline-separated requests. getDescription and the getters expose what
 * doRead stored, so they are meaningful only after a read.
 */
package com.quatetro.openhr.msg;

import com.quatetro.util.TString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class HRResultTrace extends AbstractDispatcherResult {

    private static final long serialVersionUID = 2324534512384535341L;

    /**
     * Each State maps to one char in the reply; byId throws IllegalArgumentException for any char
     * outside '0' to '3', such as '4'.
     */
    public enum State {
	ENABLED('0'), ALREADY_ENABLED('1'), DISABLED('2'), ALREADY_DISABLED(
		'3');

	private final char id;

	private State(char id) {
	    this.id = id;
	}

	public char getId() {
	    return id;
	}

	public static State byId(char c) {
	    switch (c) {
	    case '0':
		return ENABLED;
	    case '1':
		return ALREADY_ENABLED;
	    case '2':
		return DISABLED;
	    case '3':
		return ALREADY_DISABLED;
	    default:
		throw new IllegalArgumentException("Invalid id <" + c
			+ ">. Expected values are ["
			+ ENABLED.getId() + "," + ALREADY_ENABLED.getId() + ","
			+ DISABLED.getId() + "," + ALREADY_DISABLED.getId()
			+ "]");
	    }
	}
    }

    private HRMsgTrace.Action action;

    private State state;

    private List<String> requests = new ArrayList<>();

    @Override
    protected void doRead(HRMessage message) throws IOException {
	checkCode(MessageDescription.R_DISPATCHER.getCode());
	action = HRMsgTrace.Action.byId(getChar());

	switch (action) {
	case ENABLE:
	    state = State.byId(getChar());
	    break;
	case DISABLE:
	    state = State.byId(getChar());
	    if (State.DISABLED.equals(state)) {
		// Only a DISABLED reply to DISABLE carries this block; StringUtils.split drops empty
		// tokens, so "a\n\nb" yields two requests.
		String data = getVariableString(8);
		requests.addAll(Arrays.asList(StringUtils.split(data, "\n")));
	    }
	    break;
	case GET_STATE:
	    state = State.byId(getChar());
	    break;
	default:
	    throw new RuntimeException("Unsupported action <" + action + ">");
	}
    }

    @Override
    public String getDescription() {
	// Requires doRead to have set action and state, since both are dereferenced here.
	StringBuilder buffer = new StringBuilder(128).append(
		TString.addIndentLine(resume(), 0));
	buffer.append(TString.addIndentLine("Action = "
		+ quoteValue(action.name()), 1));
	buffer.append(TString.addIndentLine("State = "
		+ quoteValue(state.name()), 1));

	if (HRMsgTrace.Action.DISABLE.equals(action)) {
	    if (State.DISABLED.equals(state)) {
		buffer.append(TString.addIndentLine(
			Integer.toString(requests.size()) + " request(s)", 1));
	    }
	}

	return buffer.toString();
    }

    @Override
    protected String getDispatcherServiceName() {
	return "TRACE";
    }

    public State getState() {
	return state;
    }

    public HRMsgTrace.Action getAction() {
	return action;
    }

    public List<String> getRequests() {
	// Callers get a read-only view of the list that doRead filled.
	return Collections.unmodifiableList(requests);
    }
}
