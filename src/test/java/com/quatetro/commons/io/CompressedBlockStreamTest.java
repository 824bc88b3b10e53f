package com.quatetro.commons.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Random;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * The compression AbstractMessageSender puts around a connection.
 */
public class CompressedBlockStreamTest {

    @Test
    public void multiBlockPayloadRoundTrips() throws IOException {
        byte[] payload = new byte[10000];
        new Random(4).nextBytes(payload);
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        CompressedBlockOutputStream out = new CompressedBlockOutputStream(wire, 4096);
        out.write(payload, 0, 6000);
        out.flush();
        out.write(payload, 6000, 4000);
        out.close();

        byte[] read = IOUtils.toByteArray(new CompressedBlockInputStream(new ByteArrayInputStream(wire.toByteArray())));
        assertArrayEquals(payload, read);
    }

    /** A reply is read while the connection stays open: a read must not wait past a flushed block. */
    @Test
    public void readStopsAtTheFlushedBlock() throws IOException {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        CompressedBlockOutputStream out = new CompressedBlockOutputStream(wire, 4096);
        out.write("REQUEST".getBytes("US-ASCII"));
        out.flush();
        InputStream blocking = new InputStream() {
            public int read() throws IOException {
                throw new IOException("read past the flushed block");
            }
        };
        InputStream in = new CompressedBlockInputStream(
                new SequenceInputStream(new ByteArrayInputStream(wire.toByteArray()), blocking));

        byte[] buffer = new byte[8192];
        assertEquals(7, in.read(buffer, 0, buffer.length));
        assertEquals("REQUEST", new String(buffer, 0, 7, "US-ASCII"));
    }
}
