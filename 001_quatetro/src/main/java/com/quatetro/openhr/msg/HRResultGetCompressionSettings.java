/*
 * Reads the dispatcher reply to a compression settings request and accepts only the keyword
 * ENABLED.
 */
package com.quatetro.openhr.msg;

import com.quatetro.util.TString;

import java.io.IOException;

/**
 * Result of a compression settings request.
 */
public class HRResultGetCompressionSettings extends AbstractDispatcherResult {

    private static final long serialVersionUID = 1L;

    protected void doRead(HRMessage message) throws IOException {
        checkCode(MessageDescription.R_DISPATCHER.getCode());

        String keyword = getString(7);

        // Any other keyword throws RuntimeException, so a completed read means compression is
        // enabled.
        if ( !"ENABLED".equals(keyword) ) {
            throw new RuntimeException("Unexpected response <"+keyword+">");
        }
    }

    public String getDescription() {
        StringBuffer buffer = new StringBuffer(128);
        buffer.append(TString.addIndentLine(resume(), 0));
        // The status can be fixed text because doRead rejects every other reply.
        buffer.append(TString.addIndentLine("Status = ENABLED", 1));
        return buffer.toString();
    }

    /** @return Returns the name of the dispatcher service. */
    protected String getDispatcherServiceName() {
        return "GET_COMPRESSION_SETTINGS";
    }
}
