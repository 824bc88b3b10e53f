/*
 * Reads the fixed request header of 8+8+64+13+4+4+2+20+64 = 187 characters. It stores the
 * executable in Context so that later parsers can read it through getExecutable.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class RequestHeaderParser extends Parser {
    @Override
    protected void performParse() throws IOException, ParseException {
        string("transaction", 8);

        String executable = string("executable", 8);

        Context.getContext().setAttribute("executable", executable);

        string("virtualSessionId", 64);
        string("applicationId", 13);
        string("conversationNumber", 4);
        string("instanceId", 4);
        string("taskId", 2);
        string("roleTemplate", 20);
        string("roleParameter", 64);
    }
}
