/*
 * Decodes fixed-width text fields of a record format into Java values: display numbers with an
 * optional trailing sign character, years and months, escaped text, hex-encoded byte strings and
 * Base64 Java-serialized objects. readValue is the dispatcher and picks one of the readHRD*
 * methods by item type. Those methods consume characters in order from the wrapped Reader, so
 * fields must be read in the order they appear. The static getValue and isValueValid wrap a string
 * in a fresh helper, skip to an offset and decode a single field from there.
 */
package com.quatetro.io;

import com.quatetro.openhr.IHRItem;
import com.quatetro.util.TDatatype;
import com.quatetro.util.TDateUtilities;
import com.quatetro.util.TString;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.sql.Date;
import java.sql.Timestamp;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

/**
 * ReaderHelper which is capable of loading data from files in QuateTro format
 */
public class HRReaderHelper extends ReaderHelper
{
  /** The classes that serialized fields may hold: this library's, and the JDK's base and SQL values. */
  private static final ObjectInputFilter SERIALIZABLE_FILTER =
      ObjectInputFilter.Config.createFilter("com.quatetro.**;java.base/*;java.sql/*;!*");

  public HRReaderHelper(Reader reader) {
    super(reader);
  }

  /**
   * Reads an unsigned display number; a field of only spaces gives null. For example, length 5,
   * decimalCount 2 and "01234" parse to 1234, getVariantType picks DOUBLE, and the result is 1234
   * / 100 = 12.34.
   */
  public final Number readHRD9(int length, int decimalCount) throws IOException, EndOfStreamException
  {
    char[] chars = readChars(length);
    if (TString.isSpace(chars))
      return null;
    else {
        // getVariantType returns DOUBLE whenever decimalCount is positive, so the decimalCount <=
        // 0 branch under DOUBLE is reached only if that mapping changes.
        long value = parseUnsignedLong(chars);
        switch (getVariantType((short) length, (short) decimalCount)) {
            case TDatatype.INTEGER:
                return new Integer((int) value);
            case TDatatype.LONG:
                return new Long(value);
            case TDatatype.DOUBLE: {
                if (decimalCount > 0)
                    return new Double(((double) value) / powerOfTen(decimalCount));
                else
                    return new Double(value);
                }
            default: throw new IllegalArgumentException(TString.format("Invalid Javatype for SDISPLAY(%1,%2)", TString.toString(length), TString.toString(decimalCount)));
        }
    }
  }

  public final java.sql.Date readHRDA() throws IOException, EndOfStreamException {
    // Four characters hold the year, and the value returned is the first day of January of that
    // year.
    String string = readString(4, false);
    if (TString.isSpace(string))
        return null;
    else {
        return TDateUtilities.SQLDateStruct.createDate(Integer.parseInt(string.substring(0,4)), 1, 1);
    }
  }


  public final String readHRDB(int length) throws IOException, EndOfStreamException
  {
    // The raw characters are kept apart from leading and trailing whitespace, which trim removes.
    return new String(readChars(length)).trim();
  }

  public final Number readHRDD(short length) throws IOException, EndOfStreamException
  {
    // Unlike the other numeric readers, there is no blank check, so a field of spaces goes
    // straight to the parser.
    return new Integer(readSignedInteger(length));
  }

  public final Timestamp readHRDH() throws IOException, EndOfStreamException {
    return readTimestamp();
  }

  public final Long readHRDI(int length) throws IOException, EndOfStreamException
  {
    char[] chars = readChars(length);
    if (TString.isSpace(chars))
      return null;
    else
      return new Long(parseSignedLong(chars));
  }

  public final String readHRDJ() throws IOException, EndOfStreamException
  {
    // A four-digit prefix counts hex characters, and halving it gives the byte count, so a prefix
    // of 0008 yields 4 bytes from 8 hex characters.
    int length = readUnsignedInteger(4) /2;
    byte[] bytes = new byte[length];
    for (int i = 0; i < length; i++)
    {
      char[] hexa = readChars(2);
      String hexaStr = new String(hexa, 0, 2);
      // Each pair of hex characters is parsed in base 16, so "FF" is 255 and casts to the byte -1.
      bytes[i] = (byte) Integer.parseInt(hexaStr, 16);
    }
    // The bytes are turned into text with the platform default charset.
    return new String(bytes, 0, length);
  }

  public final Number readHRDF(int length) throws IOException, EndOfStreamException
  {
    return readHRDS(length, 0);
  }

  public final Number readHRDG(int length) throws IOException, EndOfStreamException  {
    return readHRDS(length, 0);
  }

  public final java.sql.Date readHRDM() throws IOException, EndOfStreamException {
    // Characters 0–3 are the year and 5–6 the month, and character 4 is skipped; the day is always
    // set to 1.
    String string = readString(7, false);
    if (TString.isSpace(string))
        return null;
    else {
        return TDateUtilities.SQLDateStruct.createDate(Integer.parseInt(string.substring(0,4)), Integer.parseInt(string.substring(5,7)), 1);
    }
  }


  public final Number readHRDN(int length, int decimalCount) throws IOException, EndOfStreamException  {
    return readHRDS(length, decimalCount);
  }

  public final java.util.Date readHRDQ() throws IOException, EndOfStreamException
  {
    return readDate();
  }

  public final java.util.Date readHRDR() throws IOException, EndOfStreamException {
     return readDate();
   }

  public final Number readHRDS(int length, int decimalCount) throws IOException, EndOfStreamException
  {
    char[] chars = readChars(length);
    if (TString.isSpace(chars))
      return null;
    else {
        long value = parseSignedLong(chars);
        switch (getVariantType((short) length, (short) decimalCount)) {
            case TDatatype.INTEGER:
                return new Integer((int) value);
            case TDatatype.LONG:
                return new Long(value);
            case TDatatype.DOUBLE: {
                if (decimalCount > 0)
                    return new Double(((double) value) / powerOfTen(decimalCount));
                else
                    return new Double(value);
                }
            default: throw new IllegalArgumentException(TString.format("Invalid Javatype for SDISPLAY(%1,%2)", TString.toString(length), TString.toString(decimalCount)));
        }
    }
  }

  public final String readHRDV() throws IOException, EndOfStreamException
  {
    // The four-digit length prefix gives how many characters follow, and those are decoded like a
    // fixed-width text field.
    int length = readUnsignedInteger(4);
    return readHRDXY(length);
  }

  /**
   * Decodes three-character escapes of the form !x! into line breaks, tabs, brackets, braces and
   * '@'. For example, "a!N!b" becomes "a", CR LF, "b". The result is right-trimmed.
   */
  public final String readHRDXY(int length) throws IOException, EndOfStreamException
  {
    char[] chars = readChars(length);
    StringBuffer buffer = null;

    for (int i = 0; i < chars.length; i++)
    {
      // The i < length - 2 check keeps chars[i + 2] in range, so a '!' in either of the last two
      // positions is copied as plain text.
      if ((chars[i] == '!') && (i < (chars.length - 2))
		    && (chars[i + 2] == '!'))
      {
        // The buffer is created only at the first escape and is seeded with the characters before
        // it, so text with no escapes skips the copy.
        if (buffer == null)
        {
		        buffer = new StringBuffer(256);
            buffer.append(chars, 0, i);
        }
        switch (chars[i + 1])
        {
          // Each upper-case letter falls through its empty statement into the lower-case case, so
          // both letter cases decode the same way.
          case 'N' :
            ;
          case 'n' :
            buffer.append("\r\n");
            break;
          case 'T' :
            ;
          case 't' :
            buffer.append('\t');
            break;
          case 'C' :
            ;
          case 'c' :
            buffer.append('[');
            break;
          case 'D' :
            ;
          case 'd' :
            buffer.append(']');
            break;
          case 'O' :
            ;
          case 'o' :
            buffer.append('{');
            break;
          case 'F' :
            ;
          case 'f' :
            buffer.append('}');
            break;
          case 'A' :
            ;
          case 'a' :
            buffer.append('@');
            break;
          // An escape with any other letter appends nothing, so all three of its characters are
          // dropped.
          default :
        }
        // Together with the loop increment, this moves past the whole three-character escape.
        i += 2;
      }
      else if (buffer != null)
        buffer.append(chars[i]);
    }
    if (buffer != null)
      return TString.rtrim(buffer.toString());
    else
      return TString.rtrim(chars);
  }

  // ------------------------------------------------------------------------
  // Display Numbers
  // ------------------------------------------------------------------------

  public static final long parseUnsignedLong(char[] chars)
  {
    // Leading zeros are skipped before parsing, and a field that is empty or all zeros returns 0
    // without calling the parser.
    for (int i = 0; i < chars.length; i++)
      if (chars[i] != '0')
        return Long.parseLong(new String(chars, i, chars.length - i));
    return 0;
  }

  // lookup table for powers of ten
  private final long powerOfTen(int exponent)
  {
    switch (exponent)
    {
      case 0: return 1;
      case 1: return 10;
      case 2: return 100;
      case 3: return 1000;
      case 4: return 10000;
      case 5: return 100000;
      case 6: return 1000000;
      default:
        // Exponents above 6 are computed in floating point and cast back to long.
        return (long) Math.pow(10, exponent);
    }

  }

  // ------------------------------------------------------------------------
  // Decimal
  // ------------------------------------------------------------------------

  /** Reads a signed display number whose last character carries the sign.
   */

  public final long readSignedLong(int length) throws IOException, EndOfStreamException
  {
    return parseSignedLong(readChars(length));
  }

  /**
   * The last character carries the sign. 'Y' is +0 and 'Z' is -0, 'A'–'I' stand for +1 to +9, and
   * 'J'–'R' stand for -1 to -9; any other character is taken as a plain digit. The array is
   * modified in place.
   */
  public static final long parseSignedLong(char[] chars)
  {
    long value = 0;
    boolean isNeg = false;
    char lastDigit = chars[chars.length - 1];
    if (lastDigit == 'Y')
      lastDigit = '0';
    else if (lastDigit == 'Z')
    {
      lastDigit = '0';
      isNeg = true;
    } // 65 = 'A', 73 = 'I'
    else if ((lastDigit >= 'A') && (lastDigit <= 'I'))
      lastDigit = (char) (lastDigit - 65 + 49);
    else if ((lastDigit >= 'J') && (lastDigit <= 'R'))
    { // 74 = 'J', 82 = 'R'
      // The offset 49 is '1', so 'J' (74) becomes '1' and 'R' (82) becomes '9'. For example,
      // "012J" becomes "0121", which gives -121.
      lastDigit = (char) (lastDigit - 74 + 49);
      isNeg = true;
    }
    chars[chars.length - 1] = lastDigit;
    for (int i = 0; i < chars.length; i++)
      if (chars[i] != '0')
      {
        value = Long.parseLong(new String(chars, i, chars.length - i));
        if (isNeg)
          value = -value;
        break;
      }
    return value;
  }

  /** Same as readSignedLong, buts converts the result to a
   * signed 32 Bit Integer value.
   * @see #readSignedLong(int length)
   */
  public final int readSignedInteger(int length) throws IOException, EndOfStreamException
  {
    // Narrowing keeps only the low 32 bits of the long.
    return (int) readSignedLong(length);
  }

  public final long readUnsignedLong(int length) throws IOException, EndOfStreamException
  {
    return parseUnsignedLong(readChars(length));
  }

  public final int readUnsignedInteger(int length) throws IOException, EndOfStreamException
  {
    return (int) readUnsignedLong(length);
  }

  // 8 = floating point, 5 = integer, 6 = long
  private final short getVariantType(short length, short decimal)
  {
    // Nine digits or fewer fit an int, since 999999999 is below Integer.MAX_VALUE; longer fields
    // need a long.
    if (decimal > 0)
      return TDatatype.DOUBLE;
    else if (length <= 9)
      return TDatatype.INTEGER;
    else
      return TDatatype.LONG;
  }

    /**
     * The length and decimalCount arguments are ignored for variable-length, year, month, MBCS and
     * date/time types, which find their width themselves.
     */
    public final Object readValue(short type, short length, short decimalCount) throws IOException, EndOfStreamException {
	    Object value = null;
	  switch (type)
	  {
		  case IHRItem.TYPE_CHAR:
			  // CHAR and UPPER_CASE_CHAR decode the same way, and this code does not change letter
			  // case.
			  value = readHRDXY(length);
			  break;
		  case IHRItem.TYPE_UPPER_CASE_CHAR:
			  value = readHRDXY(length);
			  break;
		  case IHRItem.TYPE_VARCHAR:
			  value = readHRDV();
			  break;
		  case IHRItem.TYPE_DECIMAL:
		  case IHRItem.TYPE_MONETARY_AMOUNT_WITH_CURRENCY:
		  case IHRItem.TYPE_MONETARY_AMOUNT_WITH_NO_CURRENCY:
			  value = readHRDN(length, decimalCount);
			  break;
		  case IHRItem.TYPE_DURATION:
			  value = readHRDD(length);
			  break;
		  case IHRItem.TYPE_INTEGER:
			  value = readHRDI(length);
			  break;
		  case IHRItem.TYPE_SIGNED_DISPLAY:
			  value = readHRDS(length, decimalCount);
			  break;
		  case IHRItem.TYPE_UNSIGNED_DISPLAY:
			  value = readHRD9(length, decimalCount);
			  break;
		  case IHRItem.TYPE_YEAR:
			  value = readHRDA();
			  break;
		  case IHRItem.TYPE_MONTH:
			  value = readHRDM();
			  break;
		  case IHRItem.TYPE_DBCS:
			  value = readHRDB(length);
			  break;
		  case IHRItem.TYPE_MBCS:
			  value = readHRDJ();
			  break;
		  case IHRItem.TYPE_TIMESTAMP:
			  value = readHRDH();
			  break;
		  case IHRItem.TYPE_DATE:
			  value = readHRDQ();
			  break;
		  case IHRItem.TYPE_QUANTIFIED_DATE:
			  value = readHRDR();
			  break;
		  default:
			  throw new IllegalArgumentException(TString.format("Invalid item type '%1'", TString.toString(type)));
		}
	  return value;
	}

    public String readVariableString(int length) throws IOException {
        // The length argument is the width of the numeric prefix, not of the string itself.
        return readString(readUnsignedInteger(length));
    }

    /**
     * Any NumberFormatException from the parsers is an IllegalArgumentException, so badly
     * formatted digits give false, as do read failures.
     */
    public static boolean isValueValid(String buffer, int position, short type, short size, short decimalCount) {
        try {
            getValue(buffer, position, type, size, decimalCount);
            return true;
        } catch (IOException e) {
        } catch (IllegalArgumentException e) {
        }
        return false;
    }


    public static Object getValue(String buffer, int position, short type, short size, short decimalCount) throws IOException {
        // Each call builds a new helper over the whole buffer and skips to position, so calls
        // share no reader state.
        HRReaderHelper helper = new HRReaderHelper(new StringReader (buffer));
        helper.skip(position);
        return helper.readValue(type, size, decimalCount);
    }

    public final Serializable readSerializable(int size) throws IOException, EndOfStreamException, ClassNotFoundException {
        // A numeric prefix of size digits gives the length of the Base64 text that follows.
        int length = readUnsignedInteger(size);
        byte[] data = readString(length).getBytes("UTF-8");
        ByteArrayInputStream byteArrayInputStream = null;
        ObjectInputStream objectInputStream = null;
        try
        {
            byteArrayInputStream = new ByteArrayInputStream(Base64.decodeBase64(data));
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            // The filter is set before readObject, so classes outside com.quatetro, java.base and
            // java.sql are rejected during deserialization.
            objectInputStream.setObjectInputFilter(SERIALIZABLE_FILTER);
            return (Serializable) objectInputStream.readObject();
        }
        finally {
            // The null checks handle a constructor that threw before the variable was assigned.
            if (objectInputStream != null)
                IOUtils.closeQuietly(objectInputStream);
            if (byteArrayInputStream != null)
                IOUtils.closeQuietly(byteArrayInputStream);
        }
    }
}
