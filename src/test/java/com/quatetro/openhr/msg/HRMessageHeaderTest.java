/*
 * Checks the fixed-width header a message writes, by serialising it through SocketBlockWriter into
 * a StringWriter and checking each field of the payload at its offset. A ConnectedSession built
 * from an application id, an instance id and an HRProcess supplies the transaction and executable
 * names. A user got from that session by virtual session id supplies the 64-character id. A role
 * message carries the role fields and its attributes after the instance fields, while the ping
 * blanks the fields it has no value for. A role message without a role is refused with
 * MessageException.
 */
package com.quatetro.openhr.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.quatetro.io.SocketBlockWriter;
import com.quatetro.openhr.HRProcess;
import com.quatetro.openhr.IHRUser;
import com.quatetro.openhr.exception.MessageException;
import com.quatetro.openhr.impl.ConnectedSession;
import com.quatetro.openhr.impl.HRConversationImpl;
import com.quatetro.openhr.impl.HRRoleImpl;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

public class HRMessageHeaderTest {

    /**
     * Thirty-two "V1" pairs make exactly 64 characters, the width of the virtual session id field
     * at offsets 16 to 80, so the field holds it with no padding.
     */
    private static final String VSID = StringUtils.repeat("V1", 32);

    /**
     * "TRANS01" and "EXEC01" from the process are the values that open the header, each padded to
     * eight characters.
     */
    private final ConnectedSession session =
            new ConnectedSession("APP0000000001", "I001", new HRProcess("*T", "PRTECH", "TRANS01", "EXEC01"));

    /** Writes the message as the senders do and returns the payload of its single (last) block. */
    private static String send(HRMessage message) throws IOException {
        StringWriter out = new StringWriter();
        SocketBlockWriter writer = new SocketBlockWriter(8000, out);
        message.write(writer);
        writer.close();
        String frame = out.toString();
        // A frame is one flag character, '0' here, then ten characters that parse as the payload
        // length, so the payload starts at offset 11.
        assertEquals('0', frame.charAt(0));
        String payload = frame.substring(11);
        assertEquals(Integer.parseInt(frame.substring(1, 11)), payload.length());
        return payload;
    }

    /**
     * Fills every field a count-population message needs except the role, so a test can add a role
     * or leave it out. Conversation "0002" shows at offsets 93 to 97 and thread "0A" at 101 to
     * 103.
     */
    private HRMsgCountPopulation countPopulation() {
        IHRUser user = session.user(VSID);
        HRMsgCountPopulation message = new HRMsgCountPopulation();
        message.setConversation(new HRConversationImpl(user, "0002"));
        message.setThreadId("0A");
        message.setPopulationId("POP1");
        message.setDataStructure("ZY");
        return message;
    }

    @Test
    public void roleHeaderFillsEveryFieldThenTheAttributes() throws IOException {
        HRMsgCountPopulation message = countPopulation();
        // The role text is read at fixed widths: template 20, parameter 64, a one-character flag,
        // a 25-character owner, then "0000". Only template and parameter are checked in the
        // header.
        message.setRole(new HRRoleImpl(new StringReader(StringUtils.rightPad("MANAGER", 20)
                + StringUtils.rightPad("PARAM", 64) + "N" + StringUtils.rightPad("OWNER", 25) + "0000")));
        message.addAttribute("ST", "ZY");

        String payload = send(message);

        assertEquals("TRANS01 ", payload.substring(0, 8));
        assertEquals("EXEC01  ", payload.substring(8, 16));
        assertEquals(VSID, payload.substring(16, 80));
        assertEquals("APP0000000001", payload.substring(80, 93));
        assertEquals("0002", payload.substring(93, 97));
        assertEquals("I001", payload.substring(97, 101));
        assertEquals("0A", payload.substring(101, 103));
        assertEquals(StringUtils.rightPad("MANAGER", 20), payload.substring(103, 123));
        assertEquals(StringUtils.rightPad("PARAM", 64), payload.substring(123, 187));
        assertEquals("1D", payload.substring(187, 189));
        // one attribute: count 2, name 2, value 8
        assertEquals("01STZY      ", payload.substring(189, 201));
        // body: data structure 2, population ID 20, activity 8, SQL with a 4-digit length
        assertEquals("ZY" + StringUtils.rightPad("POP1", 20) + StringUtils.repeat(" ", 8) + "0000",
                payload.substring(201));
    }

    @Test
    public void dispatcherServiceHeaderHasBlankTransactionAndOnlyInstanceFields() throws IOException {
        HRMsgPing ping = new HRMsgPing();
        ping.setSession(session);
        ping.setThreadId("0B");

        String payload = send(ping);

        // 189 characters: 103 up to the end of the thread field, 84 blanks where the role fields
        // go, and "<>".
        assertEquals(189, payload.length());
        // The transaction field stays blank, and "*PING" fills the slot the executable name takes
        // in a role message.
        assertEquals(StringUtils.repeat(" ", 8) + StringUtils.rightPad("*PING", 8), payload.substring(0, 16));
        // The ping has a session but no user or conversation, so the virtual session id and
        // conversation number are blank. The thread field is blank too, even though thread "0B"
        // was set.
        assertEquals(StringUtils.repeat(" ", 64) + "APP0000000001" + "    " + "I001" + "  ",
                payload.substring(16, 103));
        assertEquals(StringUtils.repeat(" ", 84) + "<>", payload.substring(103));
    }

    @Test
    public void roleMessageWithoutRoleIsRefused() throws IOException {
        // send throws before it returns, so fail only runs if the message goes out without a role.
        try {
            send(countPopulation());
            fail();
        } catch (MessageException e) {
            assertEquals("The message <S_COUNT_POPULATION> requires a role to be sent", e.getMessage());
        }
    }
}
