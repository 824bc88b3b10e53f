/*
 * Turns a GCode-encoded string into zip bytes and extracts every entry under a directory, creating
 * parent folders as needed. Entries whose canonical path lands outside that directory are passed
 * over silently, and any IOException is rethrown as a GCoderException carrying only its message.
 */
package com.quatetro.io;

import com.quatetro.hrkernel.KERNLLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Class helper to decode a Zip file
 */
public class ZipVarcharDecoder  {

  private ZipVarcharDecoder() {}

  /**
   * Extract te zipped data
   * @param _oExtractDir the extract repository
   * @param _sToDecode the string to decode
   * @return true once the data has been extracted
   */
  public static boolean decode(File _oExtractDir, String _sToDecode) throws GCoderException {
    try {
      GCodeDecoder oDecoder = new GCodeDecoder(_sToDecode);
      ByteArrayInputStream oBIS = new ByteArrayInputStream(oDecoder.getDecodedBytes());
      ZipInputStream oZIS = new ZipInputStream(oBIS);
      ZipEntry oEntry = null;

      // Entries resolving outside of the extract repository are skipped
      String sBasePath = (_oExtractDir != null ? _oExtractDir : new File("")).getCanonicalPath();
      // The trailing separator keeps a sibling such as /tmp/outdir from passing the prefix test
      // for the base /tmp/out.
      if (!sBasePath.endsWith(File.separator))
        sBasePath += File.separator;

      while((oEntry = oZIS.getNextEntry()) != null) {
        if (oEntry.getName() == null) {
          KERNLLogger.main.warn("2008", new Object[0]);
          continue;
        }

        // With a null extract directory the entry name resolves against the working directory,
        // matching the base path chosen above.
        File oFileForEntry = new File(_oExtractDir, oEntry.getName());
        if (!oFileForEntry.getCanonicalPath().startsWith(sBasePath))
          continue;

        if (oEntry.isDirectory()) {
          oFileForEntry.mkdirs();
          continue;
        }

        File oPathForEntry = oFileForEntry.getParentFile();
        if (oPathForEntry != null && !oPathForEntry.exists())
          oPathForEntry.mkdirs();

        FileOutputStream oFOS = new FileOutputStream(oFileForEntry);
        byte[] buf = new byte[4096];
        int nReadLength = 0;

        // ZipInputStream.read returns -1 at the end of the current entry, so each pass of this
        // loop writes exactly one entry's data.
        while ((nReadLength = oZIS.read(buf, 0, buf.length)) >= 0) {
          oFOS.write(buf, 0, nReadLength);
        }

        oFOS.close();
      }

      oZIS.close();
      return true;
    }
    catch (IOException e) {
      throw new GCoderException(e.getMessage());
    }
  }

}
