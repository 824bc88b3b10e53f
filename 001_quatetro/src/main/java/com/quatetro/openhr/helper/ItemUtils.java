/*
 * Converts OPEN HR item values between their text form and typed Java values, choosing the
 * conversion by the item's type code. parseValue produces String, Long, Double, Number,
 * java.sql.Date or java.sql.Timestamp. formatValue turns such objects back into text: numbers go
 * through DecimalFormat patterns sized from the item's size and decimal count, and dates go
 * through the shared TFormatter formats. Both directions use the same English symbols, so they
 * agree on '.' as the decimal separator.
 */
package com.quatetro.openhr.helper;

import com.quatetro.openhr.IHRItem;
import com.quatetro.util.TFormatter;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * The <code>ItemUtils</code> class provides several methods to handle OPHR items
 * as format, parse values...
 * 
 *
 */
public class ItemUtils
{
  /**
   * English symbols fix '.' as the decimal separator and keep it independent of the JVM default
   * locale.
   */
  private static final DecimalFormatSymbols SYMBOLS = new DecimalFormatSymbols(Locale.ENGLISH);  
  
  /**
   * Parses the given value for given OPEN HR item
   * @param item the item
   * @param value the value to parse
   * @return the parsed value
   * @throws ParseException if <code>value</code> could not be parsed
   */
  public static Object parseValue(IHRItem item, String value) throws ParseException
  {
    // A null input yields null for every type. An empty string is kept as is for character types
    // and becomes null for every other handled type.
    if (value == null) return null;
    
    Object parsedValue = null;
    // Type codes with no case below fall to the default branch and return null, whereas
    // formatValue throws for them.
    switch (item.getType())
    {
      // Character
      case IHRItem.TYPE_CHAR:
      case IHRItem.TYPE_UPPER_CASE_CHAR:
      case IHRItem.TYPE_VARCHAR:
      case IHRItem.TYPE_TEXT:
      case IHRItem.TYPE_DBCS:
      case IHRItem.TYPE_MBCS:        
        parsedValue = value;
        break;
        
      // Integer
      case IHRItem.TYPE_INTEGER:
      case IHRItem.TYPE_DURATION:
        if ("".equals(value))
        {
          parsedValue = null;
        }
        else
        {
          // Text that is not a whole number throws NumberFormatException here, not the declared
          // ParseException.
          parsedValue = new Long(Long.parseLong(value));
        }
        break;
        
      // Decimal values
      case IHRItem.TYPE_DECIMAL:
    	  if ("".equals(value)) {
    		  parsedValue = null;
          } else {
		      // Number format
		      StringBuffer buffer = new StringBuffer(64);
		      // Size minus decimal gives the integer positions, one of them a mandatory '0'. With
		      // size 7 and decimal 2 the pattern is "####0.##". With decimal 0 no fraction is
		      // added, and an integer length of 1 or less gives just "0".
		      int integerLength = item.getSize() - item.getDecimal();
		      int decimalLength = item.getDecimal();
		      if (integerLength > 1) buffer.append(StringUtils.repeat("#", integerLength - 1));
		      buffer.append("0");
		      if (decimalLength > 0)
		      {
		        buffer.append(".");
		        buffer.append(StringUtils.repeat("#", decimalLength));
		      }
		      // DecimalFormat.parse returns a Long when the result is integral and fits, otherwise
		      // a Double: "12" yields Long 12 and "12.5" yields Double 12.5.
		      DecimalFormat format = new DecimalFormat(buffer.toString(), SYMBOLS);
		      
		      // Parsing
		      parsedValue = format.parse(value);
          }
          break;
          
      // Real values
      case IHRItem.TYPE_MONETARY_AMOUNT_WITH_CURRENCY:
      case IHRItem.TYPE_MONETARY_AMOUNT_WITH_NO_CURRENCY:
      case IHRItem.TYPE_SIGNED_DISPLAY:
      case IHRItem.TYPE_UNSIGNED_DISPLAY:        
        // The decimal count picks the result type. With decimal 2, "12.50" becomes Double 12.5.
        // With decimal 0, Long.parseLong throws NumberFormatException on "12.50".
        if ("".equals(value))
        {
          parsedValue = null;
        }
        else if (item.getDecimal() > 0)
        {
          parsedValue = new Double(Double.parseDouble(value));
        }
        else
        {
          // A real number without decimal value is an integer
          parsedValue = new Long(Long.parseLong(value));
        }
        break;
      
      // Date
      case IHRItem.TYPE_DATE:
      case IHRItem.TYPE_QUANTIFIED_DATE:
        if ("".equals(value))
        {
          parsedValue = null;
        }
        else
        {
          // Date, year and month values all come back as java.sql.Date holding the millisecond
          // value of the parsed java.util.Date; timestamps become java.sql.Timestamp the same way.
          java.util.Date temp = TFormatter.getIsoDateFormat().parse(value);
          parsedValue = new Date(temp.getTime());
        }
        break;
      
      // Timestamp
      case IHRItem.TYPE_TIMESTAMP:
        if ("".equals(value))
        {
          parsedValue = null;
        }
        else
        {
          java.util.Date temp = TFormatter.getSqlTimestampFormat().parse(value);
          parsedValue = new java.sql.Timestamp(temp.getTime());
        }
        break;
        
        // Year
        case IHRItem.TYPE_YEAR:
          if ("".equals(value))
          {
            parsedValue = null;
          }
          else
          {
            java.util.Date temp = TFormatter.getIsoYearFormat().parse(value);
            parsedValue = new java.sql.Date(temp.getTime());
          }
          break;
          
       // Month
        case IHRItem.TYPE_MONTH:
          if ("".equals(value))
          {
            parsedValue = null;
          }
          else
          {
            java.util.Date temp = TFormatter.getIsoMonthFormat().parse(value);
            parsedValue = new java.sql.Date(temp.getTime());
          }
          break;
      
      default:
        break;
    }

    return parsedValue;
  }
  
  /**
   * Formats the given value for given OPEN HR item
   * @param item the item
   * @param value the value to format
   * @return the formatted value, an empty string if <code>value</code> is <code>null</code>
   * @throws RuntimeException if the item type or the value type is unexpected
   */
  public static String formatValue(IHRItem item, Object value)
  {
    // A null value formats as an empty string, mirroring parseValue's mapping of "" to null for
    // non-character types.
    if (value == null) return "";
    
    String formattedValue = null;
    switch (item.getType())
    {
      // Character
      case IHRItem.TYPE_CHAR:
      case IHRItem.TYPE_UPPER_CASE_CHAR:
      case IHRItem.TYPE_VARCHAR:
      case IHRItem.TYPE_TEXT:
      case IHRItem.TYPE_DBCS:
      case IHRItem.TYPE_MBCS:        
        // A character item given a non-String value throws ClassCastException here.
        formattedValue = (String) value;
        break;
        
      // Numeric values
      case IHRItem.TYPE_INTEGER:
      case IHRItem.TYPE_DECIMAL:
      case IHRItem.TYPE_MONETARY_AMOUNT_WITH_CURRENCY:
      case IHRItem.TYPE_DURATION:
      case IHRItem.TYPE_MONETARY_AMOUNT_WITH_NO_CURRENCY:
        // Integer and Long use size '#' signs plus one '0', with no grouping and no fraction: size
        // 5 formats 42L as "42" and 0 as "0".
        if (value instanceof Integer)
        {
          Integer integer = (Integer) value;
          formattedValue = new DecimalFormat(
            StringUtils.repeat("#", item.getSize()) + "0", SYMBOLS).format(integer);
        }
        else if (value instanceof Long)
        {
          Long l = (Long) value;
          formattedValue = new DecimalFormat(
            StringUtils.repeat("#", item.getSize()) + "0", SYMBOLS).format(l);
        }
        else if (value instanceof Float)
        {
          // Formats value
          Float f = (Float) value;
          // With decimal 2 the pattern ends in "0.##", so 3.456 becomes "3.46" and fraction zeros
          // are dropped. Rounding follows DecimalFormat's default half-even mode.
          formattedValue = new DecimalFormat(
            StringUtils.repeat("#", item.getSize()) + "0" + "." +
            StringUtils.repeat("#", item.getDecimal()), SYMBOLS).format(f);
  
          // Clears the end
          if (formattedValue.endsWith("."))
          {
            // With decimal 0 the pattern ends in '.', which makes DecimalFormat always print the
            // separator: 2.5 formats as "2." under half-even rounding, and chop trims it to "2".
            formattedValue = StringUtils.chop(formattedValue);
          }
        }
        else if (value instanceof Double)
        {
          // Formats value
          Double d = (Double) value;
          formattedValue = new DecimalFormat(
            StringUtils.repeat("#", item.getSize()) + "0" + "." +
            StringUtils.repeat("#", item.getDecimal()), SYMBOLS).format(d);
  
          // Clears the end
          if (formattedValue.endsWith("."))
          {
            formattedValue = StringUtils.chop(formattedValue);
          }
        }
        else
        {
          // Any other Number subclass, such as BigDecimal, reaches this exception.
          throw new RuntimeException("Unexpected value type <" + 
            value.getClass() + ">");
        }
        break;
      
      // Date
      case IHRItem.TYPE_DATE:
      case IHRItem.TYPE_QUANTIFIED_DATE:
        // The cast accepts the java.sql.Date and Timestamp objects parseValue returns; any
        // non-Date object throws ClassCastException.
        formattedValue = TFormatter.getIsoDateFormat().format((java.util.Date) value);
        break;
      
      // Timestamp
      case IHRItem.TYPE_TIMESTAMP:
        formattedValue = TFormatter.getSqlTimestampFormat().format((java.util.Date) value);
        break;
      
      // Numeric values with all decimals written out
      case IHRItem.TYPE_SIGNED_DISPLAY:
      case IHRItem.TYPE_UNSIGNED_DISPLAY:
    	  // Display types use '0' for each fraction position, so every decimal is written: with
    	  // decimal 2, Double 3.5 becomes "3.50", while Integer and Long still get no fraction.
    	  if (value instanceof Integer)
          {
    		  Integer integer = (Integer) value;
              formattedValue = new DecimalFormat(
                      StringUtils.repeat("#", item.getSize()) + "0", SYMBOLS).format(integer);
          }
          else if (value instanceof Long)
          {
              Long l = (Long) value;
              formattedValue = new DecimalFormat(
                      StringUtils.repeat("#", item.getSize()) + "0", SYMBOLS).format(l);
          }
          else if (value instanceof Float)
          {
              Float f = (Float) value;
              formattedValue = new DecimalFormat(
                      StringUtils.repeat("#", item.getSize()) + "0" + "." +
                      StringUtils.repeat("0", item.getDecimal()), SYMBOLS).format(f);

            // Clears the end
            if (formattedValue.endsWith("."))
            {
              formattedValue = StringUtils.chop(formattedValue);
            }
          }
          else if (value instanceof Double)
          {
            Double d = (Double) value;
            formattedValue = new DecimalFormat(
                    StringUtils.repeat("#", item.getSize()) + "0" + "." +
                    StringUtils.repeat("0", item.getDecimal()), SYMBOLS).format(d);

            // Clears the end
            if (formattedValue.endsWith("."))
            {
              formattedValue = StringUtils.chop(formattedValue);
            }
          }
        
          // A value of any other class matches no branch here, so the method returns null instead
          // of throwing.
          break;
          
      case IHRItem.TYPE_YEAR : 
    	  formattedValue = TFormatter.getIsoYearFormat().format((java.util.Date) value);
          break;
          
      case IHRItem.TYPE_MONTH :
    	  formattedValue = TFormatter.getIsoMonthFormat().format((java.util.Date) value);
          break;        
      default:
        // Any type code without a case is rejected here.
        throw new RuntimeException("Unexpected item type <" + 
            item.getType() + ">");
    }
    return formattedValue;
    
  }
}
