package com.quatetro.openhr.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatetro.openhr.SessionCacheManager;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 27: the DictionaryDumper program on the .dic cache file that a session writes.
 */
public class DictionaryDumperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void cacheFileIsDumpedToXml() throws Exception {
        DictionarySession session = new DictionarySession(folder.getRoot());
        assertTrue(session.getDictionary().refresh());
        // As HRSessionImpl saves the dictionary it has refreshed
        assertTrue(new SessionCacheManager(session.getCacheDirectory().getPath()).save("STANDIN.dic",
                session.getDictionary()));

        File xml = new File(folder.getRoot(), "dictionary.xml");
        DictionaryDumper.main(new String[] { new File(folder.getRoot(), "STANDIN.dic").getPath(), xml.getPath() });
        String dump = FileUtils.readFileToString(xml, "UTF-8");
        assertTrue(dump, dump.startsWith("<?xml version='1.0' encoding='UTF-8'?><dictionary "));
        assertTrue(dump, dump.contains("processes='FS001'><languages><language>F</language></languages>"));
        assertTrue(dump, dump.contains("<data-section name='10' fullName='ZY10'"));
        assertTrue(dump, dump.contains("<item name='AMOUNTD' fullName='ZY10AMOUNTD' type='X(3) &apos;UPPER CHAR&apos;'"));
        assertTrue(dump, dump.contains("<item name='PHOTO' fullName='ZY10PHOTO'"));
    }

    @Test
    public void wrongArgumentCountGivesUsage() throws Exception {
        Programs run = Programs.run(folder.getRoot(), DictionaryDumper.class, "STANDIN.dic");
        assertEquals(1, run.exit);
        assertTrue(run.err, run.err.contains("Missing parameters"));
        assertTrue(run.out, run.out.contains("Syntax: DictionaryDumper <dictionary-file> <xml-dump-file>"));
    }
}
