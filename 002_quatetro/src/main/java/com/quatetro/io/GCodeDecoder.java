/*
 * Parses a zone string into header values, body bytes and an optional trailing remainder. The
 * constructor does everything in one pass with a moving offset. It reads a 4-digit header count,
 * then each header as a 4-digit length plus a Name:value string, then an 8-character hex body
 * length and the base64 body, then, if characters are left, a 4-digit length and the remainder.
 * When the encrypting header starts with rsa and both keys are given, the body is also
 * RSA-decoded. The getters return what the constructor stored.
 */
package com.quatetro.io;

import com.quatetro.util.TString;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

public class GCodeDecoder implements GCode {
  /**
   * Header fields hold "" when the zone lacks that header, because the constructor sets these
   * defaults before parsing.
   */
  private String coderVersion;
  private String contentType;
  private String contentTransfertEncoding;
  private String contentTransfertEncrypting;
  private String contentDescription;
  private byte[] decodedZone;
  private String varcharRemainder;

  /**
   * Reverses GCodeEncoder.encode: base64-decodes the text, RSA-decodes it with RSACoder's 512-bit
   * resource key pair, and builds a String with the platform default charset.
   */
  public static final String decode(String cypherText) throws IOException {
    RSACoder coder = new RSACoder(RSACoder.ResourcesRSAPublicKey512Bits, RSACoder.ResourcesRSAPrivateKey512Bits, 512);
    return new String(coder.decode(Base64.decodeBase64(cypherText.getBytes())));
  }

  public GCodeDecoder(String gCodeZone) throws GCoderException {
    // Without keys, a body whose encrypting header starts with rsa keeps only its base64-decoded
    // bytes.
    this(gCodeZone, null, null);
  }

  public GCodeDecoder(String gCodeZone, byte[] _sRSAPublicKey, byte[] _sRSAPrivateKey) throws GCoderException {
    try {
      // Valeurs par defaut
      coderVersion = "";
      contentType = "";
      contentTransfertEncoding = "";
      contentTransfertEncrypting = "";
      contentDescription = "";
      decodedZone = null;
      varcharRemainder = "";

      int curOffset = 0;
      int curLength = 0;
      // Example: "0001" + "0023Content-Type:text/plain" + "00000008aGVsbG8=" gives a count of 1,
      // one 23-character header ending at offset 31, then a body length of 8 read as hex and the
      // bytes of hello. Bad digits or short input raise NumberFormatException or
      // StringIndexOutOfBoundsException, which are not wrapped.
      int count = Integer.parseInt(gCodeZone.substring(curOffset, 4));
      curOffset += 4;
      for (int i = 0; i < count; i++) {
        // get length
        curLength = Integer.parseInt(gCodeZone.substring(curOffset, curOffset + 4));
        if (curLength == 0)
          throw new GCoderException("Found a zero length when decoding data");
        curOffset += 4;
        String header = gCodeZone.substring(curOffset, curOffset + curLength);
        // Headers match by prefix, in any order. Content-Type and Content-Transfer-Encrypting
        // values are trimmed, the others are kept as written, and a repeated header overwrites the
        // earlier one.
        if (header.startsWith("Coder-Version:")) {
          coderVersion = header.substring("Coder-Version:".length(), curLength);
        }
        else if (header.startsWith("Content-Type:")) {
          contentType = header.substring("Content-Type:".length(), curLength).trim();
        }
        else if (header.startsWith("Content-Transfer-Encoding:")) {
          contentTransfertEncoding = header.substring("Content-Transfer-Encoding:".length(), curLength);
        }
        else if (header.startsWith("Content-Transfer-Encrypting:")) {
          contentTransfertEncrypting = header.substring("Content-Transfer-Encrypting:".length(), curLength).trim();
        }
        else if (header.startsWith("Content-Description:")) {
          contentDescription = header.substring("Content-Description:".length(), curLength);
        }
        else {
          throw new GCoderException("Unexpected header <" + header + "> found when decoding data");
        }
        curOffset += curLength;
      }

      // Radix 16, so "0000FFFF" means 65535 base64 characters, far past what a 4-digit decimal
      // length allows.
      curLength = Integer.parseInt(gCodeZone.substring(curOffset, curOffset + 8), 16);
      curOffset += 8;
      String zoneMime = gCodeZone.substring(curOffset, curOffset + curLength);
      byte[] zoneBytes = Base64.decodeBase64(zoneMime.getBytes());
      
      if (contentTransfertEncrypting.startsWith("rsa") && _sRSAPublicKey != null && _sRSAPrivateKey != null) {
        
        // Donnees chiffrees en rsa
        int nIndex = contentTransfertEncrypting.indexOf("keysize=");
        // For "rsa;keysize=512;coding=UTF-8", sTemp is "512;coding=UTF-8" and nDelim is 3, so the
        // size is "512" and the coding is "UTF-8". With no ';', the whole tail after keysize= is
        // the size.
        String sTemp = contentTransfertEncrypting.substring(nIndex + "keysize=".length());
        int nDelim = sTemp.indexOf(";");
        String sRSAKeySize = null;
        String sCodingName = null;
        if (nDelim != -1) {
          sRSAKeySize = contentTransfertEncrypting.substring(nIndex + "keysize=".length(),  nIndex + "keysize=".length() + nDelim);
          
          // Codage des caracteres
          int nIndex2 = sTemp.indexOf("coding=");
          
          if (nIndex2 != -1) {
            sCodingName = sTemp.substring(nIndex2 + "coding=".length());
          }
        } else {
          sRSAKeySize = sTemp;
        }
        int nRSAKeySize = Integer.parseInt(sRSAKeySize);
        RSACoder coder = new RSACoder(_sRSAPublicKey, _sRSAPrivateKey, nRSAKeySize);
        
        if (sCodingName != null) {
          coder.setCoding(sCodingName);
        }
        zoneBytes = coder.decode(zoneBytes);
      }
      decodedZone = zoneBytes;

      curOffset += curLength;
      // Any characters after the body mean a remainder is present; it is not included in the
      // header count.
      if (curOffset < gCodeZone.length()) {
        // The remainder comes with its 4-digit length, as GCodeEncoder writes it
        curLength = Integer.parseInt(gCodeZone.substring(curOffset, curOffset + 4));
        curOffset += 4;
        varcharRemainder = gCodeZone.substring(curOffset, curOffset + curLength);
      }
    }
    catch (IOException e) {
      // Only IOException is wrapped, and only its message is kept.
      throw new GCoderException(e.getMessage());
    }
  }

  public String getCoderVersion() {
    return coderVersion;
  }

  public String getContentType() {
    return contentType;
  }

  public String getContentTransfertEncoding() {
    return contentTransfertEncoding;
  }

  public String getContentTransfertEncrypting() {
    return contentTransfertEncrypting;
  }

  public String getContentDescription() {
    return contentDescription;
  }

  /**
   * Returns the stored array itself, so a caller's changes show through later calls.
   */
  public byte[] getDecodedBytes() {
    return decodedZone;
  }

  public String getVarcharRemainder() {
    return varcharRemainder;
  }

  /**
   * The charset comes from the charset parameter of Content-Type, falling back to UTF-8 when the
   * header or parameter is empty. GCodeEncoder applies the same rule, so text round-trips.
   */
  public String getDecodedString() throws UnsupportedEncodingException, ContentTypeFormatException {
    String sCharset = null;
    
    if (!TString.isEmpty(contentType)) {
      ContentType ct = new ContentType(contentType);
      sCharset = ct.getParameter("charset");
    }

    if (TString.isEmpty(sCharset)) {
      sCharset = "UTF-8";
    }

    return new String(decodedZone, sCharset);
  }
}
