/*
 * Decodes the reply to a close-instance request, which carries no payload: doRead only checks that
 * the message code matches, and getDescription puts the base summary at indent level zero.
 */
package com.quatetro.openhr.msg;

import com.quatetro.util.TString;

import java.io.IOException;

public class HRResultCloseInstance extends HRResult {

    private static final long serialVersionUID = 2253137292636733359L;

    public MessageDescription getMessageDescription() {
        return MessageDescription.R_CLOSE_INSTANCE;
    }

    public String getDescription() {
        return TString.addIndentLine(resume(), 0);
    }

    protected void doRead(final HRMessage inResponse) throws IOException {
        checkCode(MessageDescription.R_CLOSE_INSTANCE.getCode());
    }

}
