/*
 * Checks that GCodeEncoder's main program prints a coded zone followed by the decoded name on a
 * second line. It also checks that GCodeDecoder reads back what a GCodeEncoder built: text, byte
 * count, content description and remainder, including the case where every value is empty.
 */
package com.quatetro.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The GCodeEncoder program and GCodeDecoder; the RSA keys are withheld placeholders.
 */
public class GCodeTest {

    @Test
    public void programPrintsTheCodedZoneAndItsDecoding() throws Exception {
        // System.out is swapped for a UTF-8 buffer and put back in finally, so a failing main
        // can't leave later output going into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            GCodeEncoder.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("00030017Coder-Version:1.00041Content-Type:application/x-zip-compressed"
                + "0032Content-Transfer-Encoding:base64" + "00000010dG90b8OpLmRvYw==\n" + "toto\u00e9.doc\n",
                printed.toString("UTF-8"));
    }

    @Test
    public void zoneWithCharsetAndRemainderIsDecodedBack() throws Exception {
        GCodeEncoder encoder = new GCodeEncoder("1.0", "text/xml; charset=ISO-8859-1", "base64", "model",
                "<a>\u00e9</a>", "abc");
        GCodeDecoder decoder = new GCodeDecoder(encoder.getCodedZone());
        assertEquals("<a>\u00e9</a>", decoder.getDecodedString());
        // 8 matches the ISO-8859-1 charset named in the content type: seven ASCII characters and é
        // take one byte each, where UTF-8 would need 9.
        assertEquals(8, decoder.getDecodedBytes().length);
        assertEquals("model", decoder.getContentDescription());
        assertEquals("abc", decoder.getVarcharRemainder());
    }

    @Test
    public void emptyTextIsDecodedBack() throws Exception {
        GCodeEncoder encoder = new GCodeEncoder("1.0", "text/plain", "base64", "", "", "");
        assertEquals("", new GCodeDecoder(encoder.getCodedZone()).getDecodedString());
    }
}
