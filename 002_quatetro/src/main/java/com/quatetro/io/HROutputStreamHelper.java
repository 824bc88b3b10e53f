package com.quatetro.io;

import com.quatetro.openhr.IHRItem;
import com.quatetro.util.TDateUtilities;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.Date;

/**
 * OutputStreamHelper which is capable of saving data to files in QuateTro format
 * @deprecated
 */
@Deprecated
public class HROutputStreamHelper extends OutputStreamHelper {
    /**
     * charsetName decides how writeHRDB and writeHRDJ turn strings into bytes.
     */
    public HROutputStreamHelper(OutputStream stream, String charsetName) {
        super(stream, charsetName);
    }

    // lookup table for powers of ten
    private final long powerOfTen(int exponent)
    {
        // Exponents 0 to 6 come from the table. Larger ones go through Math.pow and a cast to
        // long.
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
                return (long) Math.pow(10, exponent);
        }

    }

    /** Writes an unsigned display number to an OutputStream.
     */
    public final void writeHRD9(Number value, int decimalCount, int length) throws IOException, StringTooLongException
    {
        if (value != null)
        {
            // The value is scaled to a whole number before writing. For example, 3.75 with
            // decimalCount 2 becomes 375, with Math.round taking the product to the nearest unit.
            writeUnsignedLong(Math.round(value.doubleValue() * powerOfTen(decimalCount)), length);
        }
        else
        {
            // A null becomes a blank field of the full width, which the reader turns back into
            // null.
            writeWhitespaces(length);
        }
    }

    /** writes a year in 4 character format */
    public final void writeHRDA(Date value) throws IOException {
            if (value != null) {
                TDateUtilities.DateStruct dt = new TDateUtilities.DateStruct (value);
                // Only the year is kept. The reader rebuilds it as 1 January of that year.
                writeUnsignedLong(dt.year, 4);
            }
            else
                writeWhitespaces(4);
        }


    /** Writes a fixed length string, padded with whitespaces, to an OutputStream.
     */
    public final void writeHRDB(String value, int length) throws IOException, StringTooLongException
    {
        if (value != null)
        {
            // The limit is measured in encoded bytes, not characters, so a multi-byte character
            // uses more than one position.
            byte[] bytes = value.getBytes(getCharsetName());
            // This check runs before anything is written, so an over-long value leaves the stream
            // untouched.
            if (bytes.length > length)
                throw new StringTooLongException(value, bytes.length, length);
            getOutputStream().write(bytes);
            if (bytes.length < length)
                writeWhitespaces(length-bytes.length);
        }
        else
        {
            writeWhitespaces(length);
        }
    }

    public final void writeHRDD(Number value, int length) throws IOException, StringTooLongException
    {
        if (value != null)
        {
            // intValue drops any fraction and narrows to int before encoding.
            writeSignedLong(value.intValue(), length);
        }
        else
        {
            writeWhitespaces(length);
        }
    }

    public final void writeHRDF(Number value, int decimalCount, int length) throws IOException, StringTooLongException
    {
    	writeHRDS(value, decimalCount, length);
    }

    /** Writes a signed display number to an OutputStream.
     */

    public final void writeHRDG(Number value, int decimalCount, int length) throws IOException, StringTooLongException
    {
    	writeHRDS(value, decimalCount, length);
    }
    public final void writeHRDH(Timestamp value) throws IOException {
        writeTimestamp(value);
    }
    public final void writeHRDI(Number value, int length) throws IOException, StringTooLongException
    {
        if (value != null)
        {
            writeSignedLong(value.longValue(), length);
        }
        else
        {
            writeWhitespaces(length);
        }
    }
    public final void writeHRDJ(String value) throws IOException {
            if (value == null) {
                writeVariableString("", 4);
                return;
            }
            // Each byte becomes two upper-case hex digits, so the length prefix counts twice the
            // byte count. For example, bytes 10 and -1 give 0AFF with a prefix value of 4.
            byte[] bytes = value.getBytes(getCharsetName());
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < bytes.length; i++)
            {
                // Maps negative bytes into 0..255, for example -1 to 255.
                int curByte = bytes[i] >= 0 ? (int) bytes[i] : bytes[i] + 256;
                // Pads values below 16 so every byte takes exactly two characters.
                if (curByte < 16)
                    buffer.append('0');
                buffer.append(Integer.toHexString(curByte).toUpperCase());
            }
            writeVariableString(buffer.toString(), 4);
        }

    /** writes a year in 4 character format and month*/
    public final void writeHRDM(Date value) throws IOException {
        if (value != null) {
            TDateUtilities.DateStruct dt = new TDateUtilities.DateStruct (value);
            writeUnsignedLong(dt.year, 4);
            // The result is the 7-character form yyyy-MM, which is why a null writes seven spaces.
            writeChar('-');
            writeUnsignedLong(dt.month, 2);
        }
        else
            writeWhitespaces(7);
    }
    /** Writes a signed display number to an OutputStream.
     */

    public final void writeHRDN(Number value, int decimalCount, int length) throws IOException, StringTooLongException
    {
    	writeHRDS(value, decimalCount, length);
    }
    public final void writeHRDQ(Date value) throws IOException {
        writeDate(value);
    }

    public final void writeHRDR(Date value) throws IOException {
        writeDate(value);
    }

	public final void writeHRDS(Number value, int decimalCount, int length) throws IOException, StringTooLongException
	{
		if (value != null)
		{
			// Same scaling as writeHRD9, but the sign goes into the last character. For example,
			// -3.75 with decimalCount 2 becomes -375 and is written as 37N.
			writeSignedLong(Math.round(value.doubleValue() * powerOfTen(decimalCount)), length);
		}
		else
		{
			writeWhitespaces(length);
		}
	}

    /** Writes a variable string with escaped control characters
     * of the QuateTro text field.
     */

    public final void writeHRDV(String value) throws IOException
    {
       // escapeString returns null only for a null input, so a null is written as an empty string
       // with a zero prefix.
       String escapedValue = escapeString(value);
       if (escapedValue != null)
         writeVariableString(escapedValue, 4);
       else
         // write empty
         writeVariableString("",4);
    }

    /** Writes a fixed length string with escaped control characters
     * of the QuateTro text field.
     */
    public final void writeHRDXY(String value, int length) throws IOException, StringTooLongException
    {
        // Escaping can make the text longer, so the fixed length applies to the escaped form.
        String escapedValue = escapeString(value);
        if (escapedValue != null)
            writeString(escapedValue, length);
        else
            writeWhitespaces(length);
    }

    /** Writes a signed integer to an OutputStream.
     * @param value value to be written
     * @param length length of number string
     */
    public final void writeSignedInteger(int value, int length) throws IOException, StringTooLongException
    {
        writeSignedLong(value, length);
    }

    /** Writes a signed Long to an OutputStream.
     * @param value value to be written
     * @param length length of number string
     */
    public final void writeSignedLong(long value, int length) throws IOException, StringTooLongException
    {
        // The sign is folded into the last digit. For positives, 1..9 become A..I and 0 becomes Y;
        // for negatives, 1..9 become J..R and 0 becomes Z. So 123 is written as 12C and -120 as
        // 12Z.
        String s = Long.toString(Math.abs(value));
        char lastDigit = s.charAt(s.length()-1);
        // Special conversion for last digit
        if (value >= 0)
            lastDigit = (lastDigit == '0' ? 'Y' : (char) (lastDigit - '1' + 'A'));
        else
            lastDigit = (lastDigit == '0' ? 'Z' : (char) (lastDigit - '1' + 'J'));
        s = s.substring(0, s.length()-1) + lastDigit;

        // The sign takes no extra position, so length only has to hold the digits of the absolute
        // value.
        if (s.length() > length) {
            throw new StringTooLongException(s, s.length(), length);
        }

        // Shorter results are zero-padded on the left. For example, 123 with length 5 becomes
        // 0012C.
        if (s.length() < length) {
            writeChars('0', length - s.length());
        }
        writeString(s);
    }


    /**
     * Newline and CR LF become !N! and tab becomes !T!; a lone CR and every other character are
     * copied unchanged. For example, "a\r\nb" becomes "a!N!b". When nothing needs escaping, the
     * same instance is returned. The reader turns !N! into CR LF, so a lone newline comes back as
     * CR LF.
     */
    protected final String escapeString(String value)
    {
        String escapedString = null;

        if (value == null)
          return null;
        StringBuffer buffer = null;
        boolean isReplaced = false;
        int slen = value.length();
        for (int i = 0; i < slen; i++)
        {
          char c = value.charAt(i);
          isReplaced = false;
          boolean incrementIndex = false;
          // At the last character nextChar stays 0, so a trailing CR is never paired.
          char nextChar = 0;
          if (i != (slen-1))
            nextChar = value.charAt(i+1);
          switch (c)
          {
            case '\n':
                isReplaced = true;
                c = 'N';
                break;
            case '\r':
                // CR LF is escaped as a single newline
                if (nextChar == '\n')
                {
                    isReplaced = true;
                    c = 'N';
                    incrementIndex = true;
                }
                break;
            case '\t':
                isReplaced = true;
                c = 'T';
                break;

            default:
                if (buffer != null)
                {
                    buffer.append(c);
                }
                continue;
          }
          // The buffer is created at the first escaped or CR character, copying the text before
          // it. Strings with none of these allocate nothing.
          if (buffer == null)
          {
              buffer = new StringBuffer(256);
              for (int j = 0; j < i; j++)
                buffer.append(value.charAt(j));
          }
          if (isReplaced)
          {
            buffer.append('!');
            buffer.append(c);
            buffer.append('!');
            // Skips the LF of a CR LF pair that was already written as one !N!.
            if (incrementIndex)
              i++;
          }
          else
            buffer.append(c);
        }
        if (buffer != null)
          escapedString = buffer.toString();

        if (escapedString == null)
          return value;
        else
          return escapedString;
    }

    public final void writeNudoss(int nudoss) throws IOException
    {
        // Always nine characters, using the signed last-digit form.
        writeSignedLong(nudoss, 9);
    }

    /** Writes a variable length string to an OutputStream where the
     * length of the string is specified in a field of predetermined size.
     */
    public final void writeVariableString(String string, int lengthOfLength) throws IOException {
        // The prefix counts characters, not encoded bytes. A null writes a zero prefix and no
        // body.
        if (string == null) {
            writeUnsignedLong(0, lengthOfLength);
        } else {
            writeUnsignedLong(string.length(), lengthOfLength);
            writeString(string);
        }
    }

	/**
	 * Write a value to the stream according to the type of the item
	 * @param type item type code
	 * @param length size of item
	 * @param decimalCount decimal length of item
	 * @param value value to be written
	 * @param fixedSize whether variable length values are written with a fixed size
	 */
	public final void writeValue(short type, short length, short decimalCount, Object value, boolean fixedSize) throws IOException, StringTooLongException
	{
	  // value must already be the type its case casts to; otherwise a ClassCastException is
	  // raised.
	  switch (type)
	  {
		  default:
			  throw new IllegalArgumentException("Invalid item type <"+ TString.toString(type)+">");
		  case IHRItem.TYPE_CHAR:
		  case IHRItem.TYPE_UPPER_CASE_CHAR:
			  try {
				 writeHRDXY((String) value, length);
			  } catch (NumberFormatException e)
			  {
				  // ignore problems with long fixed text fields
			  }
			  break;
		  case IHRItem.TYPE_VARCHAR:
			  // fixedSize chooses between a padded field of length and a length-prefixed escaped
			  // string.
			  if (fixedSize)
			  {
				  try
				  {
					  writeHRDXY((String) value, length);
				  } catch (NumberFormatException e)
				  {
						  // ignore problems with long fixed text fields
				  }
			  }
			  else
				  writeHRDV((String) value);
			  break;
		  case IHRItem.TYPE_MONETARY_AMOUNT_WITH_CURRENCY:
		  case IHRItem.TYPE_MONETARY_AMOUNT_WITH_NO_CURRENCY:
			  writeHRDF((Number) value, decimalCount, length);
			  break;
		  case IHRItem.TYPE_DECIMAL:
			  writeHRDN((Number) value, decimalCount, length);
			  break;
		  case IHRItem.TYPE_DURATION:
			  writeHRDD((Number) value, length);
			  break;
		  case IHRItem.TYPE_INTEGER:
				  writeHRDI((Number) value, length);
			  break;
		  case IHRItem.TYPE_SIGNED_DISPLAY:
			  writeHRDS((Number) value, decimalCount, length);
			  break;
		  case IHRItem.TYPE_UNSIGNED_DISPLAY:
			  writeHRD9((Number) value, decimalCount, length);
			  break;
		  case IHRItem.TYPE_YEAR:
			  writeHRDA((java.sql.Date) value);
			  break;
		  case IHRItem.TYPE_MONTH:
			  writeHRDM((java.sql.Date) value);
			  break;
		  case IHRItem.TYPE_DBCS:
			  writeHRDB((String) value, length);
			  break;
		  case IHRItem.TYPE_MBCS:
			  // Fixed-size MBCS is written as plain encoded bytes, otherwise as a length-prefixed
			  // hex string.
			  if (fixedSize)
				  writeHRDB((String) value, length);
			  else
				  writeHRDJ((String) value);
			  break;
		  case IHRItem.TYPE_TIMESTAMP:
			  writeHRDH((Timestamp) value);
			  break;
		  case IHRItem.TYPE_DATE:
			  writeHRDQ((java.util.Date) value);
			  break;
		  case IHRItem.TYPE_QUANTIFIED_DATE:
			  writeHRDR((java.sql.Date) value);
			  break;
		}
	}
}
