/*
 * Connects a user on a session of an AppServerFixture server, so that the session writes its
 * dictionary cache file, named after the platform with a .dic extension, into its cache directory.
 * The session and server are then shut down, and DictionaryDumper.main turns that file into XML.
 * The test checks fragments of the XML: the process list, the languages, a data section and items
 * with their full names and types. A second test runs the program in a JVM of its own with too few
 * arguments and checks the exit code and both output streams.
 */
package com.quatetro.openhr.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatetro.openhr.HRSessionFactory;
import com.quatetro.openhr.IHRSession;
import com.quatetro.stubs.appserver.AppServer;
import com.quatetro.stubs.appserver.AppServerFixture;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The DictionaryDumper program on the .dic cache file that a session writes, here a
 * session of the stand-in application server.
 */
public class DictionaryDumperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void cacheFileIsDumpedToXml() throws Exception {
        AppServer server = AppServerFixture.start();
        // The cache file is declared outside the try block so that it can still be used after the
        // server is closed; the dump reads only that file.
        File cache;
        try {
            IHRSession session = HRSessionFactory.getFactory().createSession(
                    AppServerFixture.configuration(server, folder.getRoot()));
            session.connectUser("JDOE", "welcome1");
            cache = new File(session.getCacheDirectory(), session.getPlatformName() + ".dic");
            // The session is disconnected before the server closes in the finally block.
            session.disconnect();
        } finally {
            server.close();
        }

        File xml = new File(folder.getRoot(), "dictionary.xml");
        DictionaryDumper.main(new String[] { cache.getPath(), xml.getPath() });
        String dump = FileUtils.readFileToString(xml, "UTF-8");
        assertTrue(dump, dump.startsWith("<?xml version='1.0' encoding='UTF-8'?><dictionary "));
        // The processes attribute lists the process names in sorted order, and the languages
        // follow as child elements.
        assertTrue(dump, dump.contains("processes='*SDIC,FDMS0,FEMP0,FJOB0,FRUL0'><languages><language>E</language><language>F</language>"));
        assertTrue(dump, dump.contains("<data-section name='10' fullName='ZY10'"));
        // Apostrophes inside a single-quoted attribute are written as &apos;.
        assertTrue(dump, dump.contains("<item name='NOMUSE' fullName='ZY10NOMUSE' type='Y(30) &apos;CHAR&apos;'"));
        assertTrue(dump, dump.contains("<item name='SALAIR' fullName='ZY20SALAIR' type='N(9,2) &apos;DECIMAL&apos;'"));
        assertTrue(dump, dump.contains("<item name='PHOTO' fullName='ZY40PHOTO'"));
    }

    @Test
    public void wrongArgumentCountGivesUsage() throws Exception {
        // Only one of the two required arguments is given, so the program must print its syntax on
        // stdout, the error on stderr and end with exit code 1.
        Programs run = Programs.run(folder.getRoot(), DictionaryDumper.class, "STANDIN.dic");
        assertEquals(1, run.exit);
        assertTrue(run.err, run.err.contains("Missing parameters"));
        assertTrue(run.out, run.out.contains("Syntax: DictionaryDumper <dictionary-file> <xml-dump-file>"));
    }
}
