/*
 * Turns fixed-width character fields read from an input stream into Java values: numbers, trimmed
 * strings, SQL dates and timestamps. readValue picks one readHRD* reader from an item type code,
 * and each reader takes its characters through the inherited readChars, readString, readDate or
 * readTimestamp. Numeric readers parse a signed or unsigned long, then getVariantType decides
 * whether it becomes an Integer, Long or Double. Reads take characters from the stream in order,
 * so each field begins where the previous read stopped. The static getValue wraps a byte array,
 * skips to an offset and reads one value, and isValueValid turns that attempt into a boolean.
 */
package com.quatetro.io;

import com.quatetro.openhr.IHRItem;
import com.quatetro.util.TDatatype;
import com.quatetro.util.TDateUtilities;
import com.quatetro.util.TString;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * ne pas réutiliser il faudra réécrire ces méthodes ?????
 */
@Deprecated public class HRInputStreamHelper
    extends InputStreamHelper {
  
  
  public HRInputStreamHelper(InputStream _inputStream,
                             String _encoding){
    super(_inputStream, _encoding);
  }
  
  //////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////
  // F-CONTAINERS  -  COBOL
  //////////////////////////////////////////////////////////////
  
  //-------------------- DISPLAY_9(Number non signe) -----------
  public final Number readHRD9(int length, int decimalCount)
      throws IOException,
      EndOfStreamException {
    // Exactly length characters are taken; a field made only of spaces gives null, not zero.
    char[] chars = this.readChars(length);
    if (TString.isSpace(chars)) return null;
    // If the digits parse to 12345 with length 5 and decimalCount 2, getVariantType gives DOUBLE
    // and the result is 12345 / 100 = 123.45.
    long value = HRReaderHelper.parseUnsignedLong(chars);
    switch (this.getVariantType( (short) length, (short) decimalCount)) {
      case TDatatype.LONG:
        return new Long(value);
      
      case TDatatype.INTEGER:
        // INTEGER is chosen only for lengths of at most 9, so nine unsigned digits (at most
        // 999,999,999) fit in an int.
        return new Integer( (int) value);
      
      case TDatatype.DOUBLE:
        if (decimalCount > 0)
          return new Double( (double) value / this.powerOfTen(decimalCount));
        else
          return new Double(value);
    }
    throw new IllegalArgumentException(TString.format("Invalid Javatype for SDISPLAY(%1,%2)",
        TString.toString(length), TString.toString(decimalCount)));
  }
  
  //-------------------- DISPLAY_A(4)(AAAA) --------------------
  public final Date readHRDA() throws IOException, EndOfStreamException {
    // Four characters hold the year, and a blank field gives null; otherwise the date is the first
    // of January of that year.
    String string = this.readString(4, false);
    if (TString.isSpace(string)) return null;
    
    // Non-digit characters make parseInt throw NumberFormatException, an IllegalArgumentException,
    // which isValueValid treats as invalid.
    return TDateUtilities.SQLDateStruct.createDate(Integer.parseInt(string.substring(0, 4)),
                                                   1, 1);
  }
  
  //-------------------- DISPLAY_B(String) ---------------------
  public final String readHRDB(int length) throws IOException,
      EndOfStreamException {
    // Spaces are trimmed at both ends, so a blank field gives an empty string rather than null.
    return new String(this.readChars(length)).trim();
  }
  
  //-------------------- DISPLAY_D(Integer) --------------------
  public final Number readHRDD(short length) throws IOException,
      EndOfStreamException {
    // Unlike readHRDI, this has no blank check, and the parsed long is narrowed to int by
    // readSignedInteger.
    return new Integer(this.readSignedInteger(length));
  }
  
  //-------------------- DISPLAY_H(Timestamp) ------------------
  public final Timestamp readHRDH() throws IOException, EndOfStreamException {
    return this.readTimestamp();
  }
  
  //-------------------- DISPLAY_I(Long) -----------------------
  public final Long readHRDI(int length)
      throws IOException,
      EndOfStreamException {
    char[] chars = this.readChars(length);
    if (TString.isSpace(chars)) return null;
    return new Long(HRReaderHelper.parseSignedLong(chars));
  }
  
  //-------------------- DISPLAY_J (texte en hexadecimal) ------
  public final String readHRDJ() throws IOException,
      EndOfStreamException {
    // The four-character prefix counts hex digits, so it is halved to get bytes; for example, a
    // prefix of 0006 reads three pairs of characters.
    int length = this.readUnsignedInteger(4) / 2;
    byte[] bytes = new byte[length];
    for (int i = 0;
         i < length;
         i++) {
      char[] hexa = this.readChars(2);
      String hexaStr = new String(hexa, 0, 2);
      // Each pair is read in base 16 and cast to byte, so FF gives 255, which is stored as -1.
      bytes[i] = (byte) Integer.parseInt(hexaStr, 16);
    }
    // This String constructor decodes the bytes with the platform default charset, not the
    // encoding given to the helper.
    return new String
        (bytes, 0, length);
  
  }
  //-------------------- DISPLAY_M=A+M(7)(AAA_MMM) -------------
  public final Date readHRDM() throws IOException, EndOfStreamException {
    // The pattern is year in characters 0-3, an ignored separator at index 4 and month in 5-6; the
    // day is always 1.
    String string = this.readString(7, false);
    if (TString.isSpace(string)) return null;
    
    return TDateUtilities.SQLDateStruct.createDate(Integer.parseInt(string.substring(0, 4)),
                                                   Integer.parseInt(string.substring(5, 7)),
                                                   1);
  }
  
  //-------------------- DISPLAY_N (voir HRDS) -----------------
  public final Number readHRDN(int length, int decimalCount)
      throws IOException, EndOfStreamException {
    // Decimal and monetary fields are read the same way as signed display fields.
    return this.readHRDS(length, decimalCount);
  }
  
  //-------------------- DISPLAY_Q(Date) -----------------------
  public final java.util.Date readHRDQ() throws IOException, EndOfStreamException {
    // Both DISPLAY_Q and DISPLAY_R use the inherited date reader and return java.util.Date.
    return this.readDate();
  }
  
  //-------------------- DISPLAY_R(Date) -----------------------
  public final java.util.Date readHRDR() throws IOException, EndOfStreamException {
    return this.readDate();
  }
  
  // -------------------- GRAPHIC(Number) -----------------------
  public final Number readHRDG(int length) throws IOException,
      EndOfStreamException {
    // With zero decimals, getVariantType yields Integer for lengths up to 9 and Long above that.
    return this.readHRDS(length, 0);
  }
  
  //-------------------- FLOAT(Number) -------------------------
  public final Number readHRDF(int length) throws IOException,
      EndOfStreamException {
    return this.readHRDS(length, 0);
  }
  
  //--------------------SDISPLAY(Number Long|Double|Integer)----
  public final Number readHRDS(int length, int decimalCount)
      throws IOException, EndOfStreamException {
    // Like readHRD9, except that the characters are parsed as a signed value.
    char[] chars = this.readChars(length);
    if (TString.isSpace(chars)) return null;
    long value = HRReaderHelper.parseSignedLong(chars);
    switch (this.getVariantType( (short) length, (short) decimalCount)) {
      case TDatatype.LONG:
        return new Long(value);
      case TDatatype.INTEGER:
        return new Integer( (int) value);
      case TDatatype.DOUBLE:
        if (decimalCount > 0)
          return new Double( (double) value / this.powerOfTen(decimalCount));
        else
          return new Double(value);
    }
    throw new IllegalArgumentException(TString.format("Invalid Javatype for SDISPLAY(%1,%2)",
        TString.toString(length), TString.toString(decimalCount)));
  }
  
  //-------------------- VARCHAR (longueur sur 4 caracteres)
  public final String readHRDV() throws IOException, EndOfStreamException {
    // The length comes from a four-character unsigned prefix and is followed by that many
    // characters.
    int length = this.readUnsignedInteger(4);
    return this.readHRDXY(length);
  }
  
  //-------------------- VARCHAR / CHAR
  public final String readHRDXY(int length) throws IOException,
      EndOfStreamException {
    char[] chars = this.readChars(length);
    // traitement des escape ...
    StringBuffer buffer = null;
    // An escape is three characters of the form !x!; for example, the letter c between two '!'
    // becomes '['.
    for (int i = 0;
         i < chars.length;
         i++) {
      // The check i < chars.length - 2 keeps chars[i + 2] inside the array.
      if (chars[i] == '!'
          && i < chars.length - 2
          && chars[i + 2] == '!') {
        // The buffer is created only at the first escape, and it first copies the characters
        // before that escape.
        if (buffer == null) {
          buffer = new StringBuffer(256);
          buffer.append(chars, 0, i);
        }
        // An escape letter not listed here appends nothing, so the three characters are dropped.
        switch (chars[i + 1]) {
          case 'f':
          case 'F':
            buffer.append('}');
            break;

          case 'c':
          case 'C':
            buffer.append('[');
            break;

          case 'd':
          case 'D':
            buffer.append(']');
            break;

          case 'a':
          case 'A':
            buffer.append('@');
            break;

          case 't':
          case 'T':
            buffer.append('\t');
            break;

          case 'n':
          case 'N':
            // The letter n expands to two characters, a carriage return and a line feed.
            buffer.append("\r\n");
            break;

          case 'o':
          case 'O':
            buffer.append('{');
            break;
        }
        // This skips the escape letter and the closing '!', and the loop's i++ then moves past
        // them.
        i += 2;
      } else if (buffer != null)
        buffer.append(chars[i]);
    }
    // Trailing spaces are removed in both branches; with no escapes, the char array is
    // right-trimmed directly without building a buffer.
    if (buffer != null)
      return TString.rtrim(buffer.toString());
    else
      return TString.rtrim(chars);
  }
  
  /**
   * Exponents 0 to 6 come from the table, and larger ones are computed with Math.pow and cast to
   * long.
   */
  private final long powerOfTen(int exponent) {
    switch (exponent) {
      case 0:
        return 1;
      case 1:
        return 10;
      case 2:
        return 100;
      case 3:
        return 1000;
      case 4:
        return 10000;
      case 5:
        return 100000;
      case 6:
        return 1000000;
      default:
        return (long) Math.pow(10.0, exponent);
    }
  }

  public final long readSignedLong(int length) throws IOException,
      EndOfStreamException {
    return HRReaderHelper.parseSignedLong(this.readChars(length));
  }
  
  /**
   * The cast keeps only the low 32 bits of the parsed long.
   */
  public final int readSignedInteger(int length) throws IOException,
      EndOfStreamException {
    return (int) this.readSignedLong(length);
  }
  
  public final long readUnsignedLong(int length) throws IOException,
      EndOfStreamException {
    return HRReaderHelper.parseUnsignedLong(this.readChars(length));
  }
  
  /**
   * The length prefixes of readHRDJ and readHRDV are read through this method.
   */
  public final int readUnsignedInteger(int length) throws IOException,
      EndOfStreamException {
    return (int) this.readUnsignedLong(length);
  }
  
  // type de donnee Java a appliquer selon la longueur et les decimales
  // (5 = Integer, 6 = Long, 8 = Double)
  private final short getVariantType(short length, short decimal) {
    // Any positive decimal count gives DOUBLE; otherwise length 9 gives INTEGER and length 10
    // gives LONG.
    if (decimal > 0) return TDatatype.DOUBLE; // toujours DOUBLE
    return (length <= 9) ? TDatatype.INTEGER : TDatatype.LONG;
  }
  
  // lecture d'une valeur selon son type
  public final Object readValue(short type, short length, short decimalCount)
      throws IOException, EndOfStreamException {
    Object value = null;
    switch (type) {
      case IHRItem.TYPE_CHAR:
        value = this.readHRDXY(length);
        break;
      
      // Upper-case char fields are read exactly like plain char fields; no case conversion happens
      // here.
      case IHRItem.TYPE_UPPER_CASE_CHAR:
        value = this.readHRDXY(length);
        break;
      
      case IHRItem.TYPE_VARCHAR:
        value = this.readHRDV();
        break;
      
      case IHRItem.TYPE_INTEGER:
        value = this.readHRDI(length);
        break;
      
      // These three types share readHRDN, so length and decimalCount decide between Integer, Long
      // and Double.
      case IHRItem.TYPE_DECIMAL:
      case IHRItem.TYPE_MONETARY_AMOUNT_WITH_CURRENCY:
      case IHRItem.TYPE_MONETARY_AMOUNT_WITH_NO_CURRENCY:
        value = this.readHRDN(length, decimalCount);
        break;
      
      case IHRItem.TYPE_DATE:
        value = this.readHRDQ();
        break;
      
      case IHRItem.TYPE_TIMESTAMP:
        value = this.readHRDH();
        break;
      
      case IHRItem.TYPE_DURATION:
        value = this.readHRDD(length);
        break;
      
      case IHRItem.TYPE_QUANTIFIED_DATE:
        value = this.readHRDR();
        break;
      
      case IHRItem.TYPE_SIGNED_DISPLAY:
        value = this.readHRDS(length, decimalCount);
        break;
      
      case IHRItem.TYPE_UNSIGNED_DISPLAY:
        value = this.readHRD9(length, decimalCount);
        break;
      
      case IHRItem.TYPE_YEAR:
        value = this.readHRDA();
        break;
      
      case IHRItem.TYPE_MONTH:
        value = this.readHRDM();
        break;
      
      case IHRItem.TYPE_DBCS:
        value = this.readHRDB(length);
        break;
      
      case IHRItem.TYPE_MBCS:
        value = this.readHRDJ();
        break;
      
      // An unknown type code throws IllegalArgumentException, which isValueValid reports as false.
      default:
        throw new IllegalArgumentException(TString.format("Invalid item type '%1'",
                                                          TString.toString(type)));
    }
    return value;
  }
  
  public static boolean isValueValid(byte[] buffer, String encoding, int position, short type, short size,
    short decimalCount)
  {
    try
    {
      // The decoded value is discarded; only whether decoding threw matters here.
      getValue(buffer, encoding, position, type, size, decimalCount);
      return true;
    } catch (IOException e)
    {
      return false;
    } catch (IllegalArgumentException e)
    {
      return false;
    }
  }
  
  
  public static Object getValue(byte[] buffer, String encoding, int position, short type, short size, short decimalCount)
      throws IOException
    {
      // Each call builds a new helper over the whole buffer, so no stream position is shared
      // between calls.
      HRInputStreamHelper helper = new HRInputStreamHelper(new ByteArrayInputStream(buffer), encoding);
      // The stream is advanced by position before the single read, so the value is read from that
      // offset.
      helper.skip(position);
      return helper.readValue(type, size, decimalCount);
    }
  
}
