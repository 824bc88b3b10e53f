package com.quatetro.blob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The BLOB transfer encoding: HRMsgUpdateDossier encodes from a stream, SimpleBlobService and
 * HRResultGetBlobs decode files.
 */
public class BlobUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void multiBlockContentRoundTripsAsOneLineOfText() throws Exception {
        byte[] content = new byte[100000];
        new Random(4).nextBytes(content);
        File encoded = folder.newFile("encoded.dat");
        FileOutputStream out = new FileOutputStream(encoded);
        BlobUtils.encodeContent(new ByteArrayInputStream(content), out);
        out.close();

        String text = FileUtils.readFileToString(encoded, "US-ASCII");
        assertTrue(text.startsWith("0003"));
        assertTrue(text.matches("[0-9A-Za-z+/=:. -]+"));

        File decoded = folder.newFile("decoded.dat");
        BlobUtils.decodeContent(encoded, decoded);
        assertArrayEquals(content, FileUtils.readFileToByteArray(decoded));
    }
}
