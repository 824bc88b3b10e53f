/*
 * Builds a dispatcher request that runs an arbitrary text payload under the service name
 * EXECUTE_REQUEST. The payload is validated in two stages. setPayload rejects only null, while
 * doWrite rejects any blank value, so an empty or whitespace payload is accepted when set but
 * fails when written. doWrite sends the dispatcher header and then the payload. getDescription
 * shows the payload shortened for display.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Message class for execution of a given payload.
 */
public class HRMsgExecuteRequest extends AbstractDispatcherMessage {

    private static final long serialVersionUID = 2934230534516544541L;

    /**
     * Null until setPayload is called. A message written before that fails in doWrite, because a
     * null payload counts as blank.
     */
    private String payload;

    @Override
    protected final String getDispatcherServiceName() {
        return "EXECUTE_REQUEST";
    }

    @Override
    protected HRResult doCreateResult() {
        return new HRResultExecuteRequest();
    }

    @Override
    protected void doWrite() throws MessageException, IOException {
        // Uses the shared S_DISPATCHER code rather than a code of its own. The request is told
        // apart by getDispatcherServiceName and getExecutableCode.
        addHeaderWithInstance(MessageDescription.S_DISPATCHER.getCode());
        if (!StringUtils.isBlank(payload)) {
            addVariableString(payload, 8);
        } else {
            // For example, a payload of three spaces passes setPayload but ends here with a
            // MessageException.
            throw new MessageException("There payload <" + payload + "> is blank");
        }
    }

    @Override
    protected final boolean isAttributeEnabled() {
        return false;
    }

    @Override
    public String getDescription() {
        final StringBuilder buffer = new StringBuilder(1024);

        buffer.append(TString.addIndentLine(resume(), 0));
        // abbreviate caps the shown text at 256 characters. A 1000-character payload appears as
        // its first 253 characters plus "...".
        buffer.append(TString.addIndentLine("Payload = "
                + quoteValue(StringUtils.abbreviate(payload, 256)), 1));
        return buffer.toString();
    }

    @Override
    public String getExecutableCode() {
        return "*EXECRQ";
    }

    /**
     * Gets the payload of this execute request message.
     * 
     * @return
     */
    public String getPayload() {
        return payload;
    }

    /**
     * Sets the payload of this execute request message.
     * 
     * @param payload
     *            a non-<code>null</code> payload value.
     */
    public void setPayload(String payload) {
        // payload may be empty for dispatcher.
        Validate.isTrue(payload != null, "The given payload <" + payload
                + "> is blank");
        // Stored as given, blank values included. The blank check is deferred to doWrite.
        this.payload = payload;
    }
}
