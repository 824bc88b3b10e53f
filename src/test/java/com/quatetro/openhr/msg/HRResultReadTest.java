/*
 * Tests how a duplicate-dossier result decodes server replies: hand-built reply strings are
 * wrapped in one frame and read through a socket block reader, with a session set on the result.
 * One test checks that two error records in different layouts are both parsed. Others check that
 * system-error replies are thrown as exceptions, fatal or not, and that an unknown reply code is
 * refused. A last test round-trips monetary amounts through the writer helper and both reader
 * helpers.
 */
package com.quatetro.openhr.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetro.io.HRInputStreamHelper;
import com.quatetro.io.HRReaderHelper;
import com.quatetro.io.HRWriterHelper;
import com.quatetro.io.SocketBlockReader;
import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.exception.HRResultSYSTEMERRORException;
import com.quatetro.openhr.exception.InvalidResultTypeException;
import com.quatetro.openhr.impl.ConnectedSession;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

public class HRResultReadTest {

    /** Reads the reply as the senders do: framed in one last block, with the session set on the result. */
    static HRResultDuplicateDossier read(ConnectedSession session, String reply) throws IOException {
        HRResultDuplicateDossier result = new HRResultDuplicateDossier();
        result.setSession(session);
        // The length is left-padded to ten digits, so a 9-character reply is framed as 0, then
        // 0000000009, then the reply itself.
        String frame = "0" + StringUtils.leftPad(Integer.toString(reply.length()), 10, '0') + reply;
        result.read(new SocketBlockReader(new StringReader(frame)), null);
        return result;
    }

    /**
     * Overload that reads with a fixed test session, for tests that do not inspect the session.
     */
    private static HRResultDuplicateDossier read(String reply) throws IOException {
        return read(new ConnectedSession("APP0000000001", "I001"), reply);
    }

    @Test
    public void userErrorRecordsAreReadInBothLabelLayouts() throws IOException {
        // Both records start with the same header fields. After it, the U record carries a
        // procedure, an error code and a zone, while the D record carries an item, a description
        // line number and a comment, one record per label layout.
        String userTableError = "00000012B" + "00000012B" + "ZY" + "AA" + "NOMUSE" + "00000A" + "5" + "03ABC" + "  "
                + "U" + "G1" + "PROC01" + "ERR001"
                + "   " + "02Z1" + "00" + "00" + "00" + "00" + "011Name absent" + "00";
        String dictionaryError = "00000045D" + "00000045D" + "ZY" + "AB" + "DATNAI" + "00000B" + "2" + "00" + "  "
                + "D" + "ZY" + "AB" + "DATNAI" + "3" + "01"
                + "007" + "Too old" + "05later";

        // The two records are concatenated after the reply prefix with no separator between them.
        HRResultDuplicateDossier result = read("9A" + "00000012B" + "97" + "02" + userTableError + dictionaryError);

        assertEquals(122, result.getNudoss());
        assertEquals(2, result.errors.length);
        HRResultUserError.Error first = result.errors[0];
        assertEquals(122, first.originatorNudoss);
        assertEquals("NOMUSE", first.itemName);
        assertEquals(1, first.errorNulign);
        assertEquals("ABC", first.freeZone);
        assertEquals("PROC01", first.procedure);
        assertEquals("ERR001", first.errorCode);
        assertEquals("Z1", first.errorZone1);
        assertEquals("Name absent", first.errorLabel);
        // The user-table record must count as an error, while the dictionary record below must
        // count as a warning.
        assertTrue(first.isError(false));
        HRResultUserError.Error second = result.errors[1];
        assertEquals(454, second.errorNudoss);
        assertEquals(2, second.errorNulign);
        assertEquals("DATNAI", second.itemName2);
        assertEquals("01", second.errorDescriptionLineNumber);
        assertEquals("Too old", second.errorLabel);
        // The dictionary layout carries no zone, so this field is expected to be empty rather than
        // null.
        assertEquals("", second.errorZone1);
        assertEquals("later", second.comment);
        assertTrue(second.isWarning());
    }

    @Test
    public void systemErrorReplyIsThrownAndFatalForBhrInit() throws IOException {
        // The first zone is padded to 30 characters and followed by 120 blanks, 150 characters in
        // all; the test expects the trailing blanks to be trimmed from ZONE1.
        String zones = StringUtils.rightPad("ZONE1", 30) + StringUtils.repeat(" ", 120);
        try {
            read("98" + "E" + "T" + "BHR" + "IN" + "IT" + zones + "012Disk is full");
            fail();
        } catch (HRResultSYSTEMERRORException e) {
            // This reply, whose fields after the code are BHR, IN and IT, must be reported as
            // fatal.
            assertTrue(e.isFatalError());
            assertEquals("ZONE1", e.getResult().getZoerr1());
            assertEquals("Disk is full", e.getResult().getMessage());
        }
    }

    @Test
    public void blankSystemErrorIsADispatcherTimeOut() throws IOException {
        try {
            // Seven blanks after the code carry no details; the test expects a non-fatal error
            // with fixed time-out and dispatcher texts.
            read("98" + StringUtils.repeat(" ", 7));
            fail();
        } catch (HRResultSYSTEMERRORException e) {
            assertFalse(e.isFatalError());
            assertEquals("time-out", e.getResult().getZoerr1());
            assertEquals("Dispatcher error", e.getResult().getZoerr2());
        }
    }

    @Test(expected = InvalidResultTypeException.class)
    public void otherReplyCodeIsRefused() throws IOException {
        // A reply code outside the accepted ones must raise InvalidResultTypeException instead of
        // being parsed.
        read("6D" + "00000012B");
    }

    /** Monetary amounts, with and without currency, are read back as the writer wrote them. */
    @Test
    public void monetaryAmountsAreReadBackWithTheirDecimals() throws IOException {
        StringWriter buffer = new StringWriter();
        HRWriterHelper writer = new HRWriterHelper(buffer);
        // Both amounts use length 11 with 2 decimals, and the writer appends them one after the
        // other into the same buffer.
        writer.writeValue(IHRItem.TYPE_MONETARY_AMOUNT_WITH_CURRENCY, (short) 11, (short) 2, 1234.5, false);
        writer.writeValue(IHRItem.TYPE_MONETARY_AMOUNT_WITH_NO_CURRENCY, (short) 11, (short) 2, -7.25, false);
        assertEquals(1234.5, HRReaderHelper.getValue(buffer.toString(), 0, IHRItem.TYPE_MONETARY_AMOUNT_WITH_CURRENCY, (short) 11, (short) 2));
        // The byte-array helper reads from offset 11, so the test expects the first amount to take
        // exactly 11 characters.
        assertEquals(-7.25, HRInputStreamHelper.getValue(buffer.toString().getBytes("UTF-8"), "UTF-8", 11,
                IHRItem.TYPE_MONETARY_AMOUNT_WITH_NO_CURRENCY, (short) 11, (short) 2));
    }
}
