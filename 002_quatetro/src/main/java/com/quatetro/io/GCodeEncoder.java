/*
 * Builds the zone string that GCodeDecoder parses. It holds a 4-digit header count, each non-empty
 * header as a 4-digit length plus Name:value, the base64 body behind an 8-character length the
 * decoder reads as hex, and an optional remainder behind a 4-digit length. Each constructor builds
 * the whole zone at once, and getCodedZone returns it. Text bodies become bytes with the charset
 * from Content-Type, or UTF-8 by default. The encrypting constructor RSA-encodes those bytes when
 * its encrypting value starts with rsa, and the byte constructor takes its bytes as given.
 */
package com.quatetro.io;

import com.quatetro.hrkernel.KERNLLogger;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

public class GCodeEncoder implements GCode {
  /**
   * The finished zone, set once by whichever constructor ran and never changed afterwards.
   */
  private String gCodeZone;

  /**
   * Counterpart of GCodeDecoder.decode: converts with the platform default charset, RSA-encodes
   * with the 512-bit resource key pair, then applies base64.
   */
  public static final String encode(String plainText) throws IOException {
    RSACoder coder = new RSACoder(RSACoder.ResourcesRSAPublicKey512Bits, RSACoder.ResourcesRSAPrivateKey512Bits, 512);
    return new String(Base64.encodeBase64(coder.encode(plainText.getBytes())));
  }

  /**
   * Round-trip demo. The Content-Type has no charset, so UTF-8 is used both ways; the zone is
   * encoded, decoded again, and both forms are printed.
   */
  public static void main(String[] args) throws IOException, Exception {

    GCodeEncoder encoder = new GCodeEncoder("1.0",
        "application/x-zip-compressed", // Decoded type
        "base64", "", "toto\351.doc", "");

    String coded = encoder.getCodedZone();
    GCodeDecoder decoded = new GCodeDecoder(coded);
    System.out.println(coded);
    System.out.println(decoded.getDecodedString());
  }

  /**
   * Text body without encryption; no Content-Transfer-Encrypting header is ever written here.
   */
  public GCodeEncoder(String coderVersion,
                      String contentType,
                      String contentTransfertEncoding,
                      String contentDescription,
                      String decodedXML,
                      String varcharRemainder) throws Exception {

    byte[] zoneBytes = null;

    try {
      String sCharset = null;

      if (!TString.isEmpty(contentType)) {
        ContentType ct = new ContentType(contentType);
        sCharset = ct.getParameter("charset");
      }

      if (TString.isEmpty(sCharset)) {
        sCharset = "UTF-8";
      }

      zoneBytes = decodedXML.getBytes(sCharset); // encodage lu dans le contentType.

    }
    catch (UnsupportedEncodingException e) {
      // An unsupported charset is logged rather than thrown, which leaves zoneBytes null for the
      // base64 step.
      KERNLLogger.main.error("9999", e);
    }

    String zoneMime = null;
    try {
      zoneMime = new String(Base64.encodeBase64(zoneBytes));
    }
    catch (Exception e) {
      KERNLLogger.main.error("9999", e);
      throw e;
    }

    gCodeZone = "";
    int nbPostes = 0;
    String poste = "";

    // Header order is fixed. Empty values are skipped and not counted. Example: coderVersion "1.0"
    // gives "Coder-Version:1.0", 17 characters, written after its 4-digit length 17.
    if (coderVersion.length() > 0) {
      nbPostes = nbPostes + 1;
      poste = "Coder-Version:" + coderVersion;
      gCodeZone += TString.toFixedString(poste.length(), 4) + poste;
    }

    if (contentType.length() > 0) {
      nbPostes = nbPostes + 1;
      poste = "Content-Type:" + contentType;
      gCodeZone += TString.toFixedString(poste.length(), 4) + poste;
    }

    if (contentTransfertEncoding.length() > 0) {
      nbPostes = nbPostes + 1;
      poste = "Content-Transfer-Encoding:" + contentTransfertEncoding;
      gCodeZone += TString.toFixedString(poste.length(), 4) + poste;
    }

    if (contentDescription.length() > 0) {
      nbPostes = nbPostes + 1;
      poste = "Content-Description:" + contentDescription;
      gCodeZone += TString.toFixedString(poste.length(), 4) + poste;
    }

    // This test always holds, so the body segment is written even when empty. The decoder relies
    // on that, since it always reads an 8-character length after the headers.
    if (zoneMime.length() >= 0) {
      poste = zoneMime;
      gCodeZone += TString.toFixedString(poste.length(), 8, 16) + poste;
    }

    // The remainder is not counted in nbPostes; the decoder finds it only from the characters left
    // after the body.
    if (varcharRemainder.length() > 0) {
      poste = varcharRemainder;
      gCodeZone += TString.toFixedString(poste.length(), 4) + poste;
    }

    // The count is prepended last because it is known only after every header has been appended.
    gCodeZone = TString.toFixedString(nbPostes, 4) + gCodeZone;

  }

  /**
   * Like the text constructor, but this one also writes a non-empty Content-Transfer-Encrypting
   * header before Content-Description. When that value starts with rsa, the bytes are RSA-encoded
   * with the given keys.
   */
  public GCodeEncoder(String coderVersion,
                      String contentType,
                      String contentTransfertEncoding,
                      String contentTransfertEncrypting,
                      String contentDescription,
                      String decodedXML,
                      String varcharRemainder,
                      byte[] _sRSAPublicKey,
                      byte[] _sRSAPrivateKey) throws Exception {

    byte[] zoneBytes = null;
    try {
      String sCharset = null;

      if (!TString.isEmpty(contentType)) {
        ContentType ct = new ContentType(contentType);
        sCharset = ct.getParameter("charset");
      }

      if (TString.isEmpty(sCharset)) {
        sCharset = "UTF-8";
      }

      zoneBytes = decodedXML.getBytes(sCharset); // encodage lu dans le contentType.

    }
    catch (UnsupportedEncodingException e) {
      KERNLLogger.main.error("9999", e);
    }

    // Parsed the same way as in GCodeDecoder: "rsa;keysize=1024" gives a key size of 1024 and no
    // coding. The decoder must be given the same keys to reverse it.
    if (contentTransfertEncrypting.startsWith("rsa")) {
      
      // Donnees chiffrees en rsa
      int nIndex = contentTransfertEncrypting.indexOf("keysize=");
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

      try {
        // Encryption comes before base64 so the zone stays text. The decoder undoes the two steps
        // in reverse order: base64 first, then RSA.
        zoneBytes = coder.encode(zoneBytes);
      }
      catch (Exception e) {
        KERNLLogger.main.error("9999", e);
        throw e;
      }
    }

    String zoneMime = null;
    try {
      zoneMime = new String(Base64.encodeBase64(zoneBytes));
    }
    catch (Exception e) {
      KERNLLogger.main.error("9999", e);
      throw e;
    }

    gCodeZone = "";
    int nbPostes = 0;
    String poste = "";

    if (coderVersion.length() > 0) {
      nbPostes = nbPostes + 1;
      poste = "Coder-Version:" + coderVersion;
      gCodeZone += TString.toFixedString(poste.length(), 4) + poste;
    }

    if (contentType.length() > 0) {
      nbPostes = nbPostes + 1;
      poste = "Content-Type:" + contentType;
      gCodeZone += TString.toFixedString(poste.length(), 4) + poste;
    }

    if (contentTransfertEncoding.length() > 0) {
      nbPostes = nbPostes + 1;
      poste = "Content-Transfer-Encoding:" + contentTransfertEncoding;
      gCodeZone += TString.toFixedString(poste.length(), 4) + poste;
    }

    if (contentTransfertEncrypting.length() > 0) {
      nbPostes = nbPostes + 1;
      poste = "Content-Transfer-Encrypting:" + contentTransfertEncrypting;
      gCodeZone += TString.toFixedString(poste.length(), 4) + poste;
    }

    if (contentDescription.length() > 0) {
      nbPostes = nbPostes + 1;
      poste = "Content-Description:" + contentDescription;
      gCodeZone += TString.toFixedString(poste.length(), 4) + poste;
    }


    if (zoneMime.length() >= 0) {
      poste = zoneMime;
      gCodeZone += TString.toFixedString(poste.length(), 8, 16) + poste;
    }

    if (varcharRemainder.length() > 0) {
      poste = varcharRemainder;
      gCodeZone += TString.toFixedString(poste.length(), 4) + poste;
    }

    gCodeZone = TString.toFixedString(nbPostes, 4) + gCodeZone;
  }
  
  /**
   * Takes raw bytes as the body, so no charset is applied and no encrypting header is written.
   * Content-Type is only stored as a header.
   */
  public GCodeEncoder(String coderVersion,
          String contentType,
          String contentTransfertEncoding,
          String contentDescription,
          byte[] decodedBytes,
          String varcharRemainder) throws Exception {

byte[] zoneBytes = decodedBytes; // Byte[]

    String zoneMime = null;

gCodeZone = "";
int nbPostes = 0;
String poste = "";

if (coderVersion.length() > 0) {
nbPostes = nbPostes + 1;
poste = "Coder-Version:" + coderVersion;
gCodeZone += TString.toFixedString(poste.length(), 4) + poste;
}

if (contentType.length() > 0) {
nbPostes = nbPostes + 1;
poste = "Content-Type:" + contentType;
gCodeZone += TString.toFixedString(poste.length(), 4) + poste;
}

if (contentTransfertEncoding.length() > 0) {
nbPostes = nbPostes + 1;
poste = "Content-Transfer-Encoding:" + contentTransfertEncoding;
gCodeZone += TString.toFixedString(poste.length(), 4) + poste;
}

if (contentDescription.length() > 0) {
nbPostes = nbPostes + 1;
poste = "Content-Description:" + contentDescription;
gCodeZone += TString.toFixedString(poste.length(), 4) + poste;
}
try {
zoneMime = new String(Base64.encodeBase64(zoneBytes));
}
catch (Exception e) {
KERNLLogger.main.error("9999", e);
throw e;
}


if (zoneMime.length() >= 0) {
poste = zoneMime;
gCodeZone += TString.toFixedString(poste.length(), 8, 16) + poste;
}

if (varcharRemainder.length() > 0) {
poste = varcharRemainder;
gCodeZone += TString.toFixedString(poste.length(), 4) + poste;
}

gCodeZone = TString.toFixedString(nbPostes, 4) + gCodeZone;

}


  /**
   * Pass this string to GCodeDecoder to read the headers and body back.
   */
  public String getCodedZone() {
    return gCodeZone;
  }
}
