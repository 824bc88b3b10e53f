package com.quatetro.io;

import com.quatetro.wutil.xml.WXMLTools;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.w3c.dom.Document;

/**
 * Helper class to decode VARCHAR that contain XML document
 */
public class XMLVarcharDecoder {

  private XMLVarcharDecoder() {}


  /**
   * Decodes the VARCHAR into a Document instance.
   * @param _sVarchar the VARCHAR to decode.
   * @return the decoded XML Document instance
   * @throws Exception
   */
  public static Document decode(String _sVarchar) throws Exception {
    GCodeDecoder oDecoder = new GCodeDecoder(_sVarchar);
    // The decoded bytes go to the XML parser as raw bytes, so the document's own encoding
    // declaration applies.
    return WXMLTools.loadXMLDocument(new ByteArrayInputStream(oDecoder.getDecodedBytes()));
  }       


  /**
   * Decodes the VARCHAR into a File.
   * @param _sVarchar VARCHAR to decode.
   * @param _sFile  name of the file to create.
   * @throws GCoderException if the VARCHAR cannot be decoded
   * @throws IOException if the file cannot be written
   */
  public static void decode(String _sVarchar, String _sFile) throws GCoderException, IOException {
    GCodeDecoder oDecoder = new GCodeDecoder(_sVarchar);
    FileOutputStream fos = new FileOutputStream(_sFile);
    fos.write(oDecoder.getDecodedBytes());
    // The stream is not closed when write throws.
    fos.close();
  }
}
