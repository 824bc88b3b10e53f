package com.quatetro.openhr.message.parser;

import com.quatetro.commons.xml.XmlWriter;
import com.quatetro.io.HRReaderHelper;
import com.quatetro.openhr.IHRDictionary;
import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.message.parser.callback.CallbackException;
import com.quatetro.openhr.message.parser.callback.ICallback;
import com.quatetro.openhr.message.parser.callback.ICallbackHandler;
import com.quatetro.openhr.message.parser.callback.UnsupportedCallbackException;
import com.quatetro.openhr.message.parser.callback.impl.DictionaryCallback;
import com.quatetro.openhr.message.parser.callback.impl.ErrorGroupEnabledCallback;
import com.quatetro.openhr.message.parser.callback.impl.ExternalCountCallback;
import com.quatetro.openhr.message.parser.callback.impl.UpdateCountCallback;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * A class used to parse OpenHR messages.
 */
abstract class Parser 
{
  /** Used to parse timestamps. */
  private final SimpleDateFormat timestampFormat1 =
      new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");  
  
  /** Used to parse timestamps using a second pattern. */
  private final SimpleDateFormat timestampFormat2 =
      new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
  
  /** Used to parse full dates. */
  private final SimpleDateFormat dateFormat =
      new SimpleDateFormat("yyyy-MM-dd");
  
  /** The reader to parse. */
  private Reader reader;
  
  /** The reader helper retrieved from the reader. */
  private HRReaderHelper readerHelper;
  
  /** The XML writer used to report. */
  private XmlWriter xmlWriter;

  /** The callback handler used for parsing-related events. */
  private ICallbackHandler callbackHandler;
  
  
  /**
   * Creates a new parser.
   */
  Parser() 
  {
    // All formats parse in GMT
    timestampFormat1.setTimeZone(TimeZone.getTimeZone("GMT"));
    timestampFormat2.setTimeZone(TimeZone.getTimeZone("GMT"));
    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
  }
  
  
  /**
   * Parses a message.
   * 
   * @param reader the message to parse  
   * @param xmlWriter the XML writer to report to
   * @param callbackHandler the callback handler to use for realizing 
   * parsing-related callback
   * @throws ParseException thrown in case of failure
   */
  public synchronized void parse(Reader reader, XmlWriter xmlWriter,
      ICallbackHandler callbackHandler) throws ParseException
  {
    // The reader must support mark() because subclasses peek at upcoming characters and then
    // rewind with mark()/reset().
    Validate.isTrue(reader != null, "The given reader is null");
    Validate.isTrue(reader.markSupported(), 
        "The given reader doesn't support the mark() method");
    
    Validate.isTrue(xmlWriter != null, "The given XML writer is null"); 
    Validate.isTrue(xmlWriter != null, "The given callback handler is null");
    
    // The per-message state lives in fields and the date formats are shared mutable objects. That
    // is why parse() is synchronized: only one message can be parsed per instance at a time.
    this.reader = reader;
    readerHelper = new HRReaderHelper(reader);
    
    this.xmlWriter = xmlWriter;
    this.callbackHandler = callbackHandler;   
    // The abstract performParse() drives the subclass grammar through the protected helpers below,
    // and all of them read and write the state set just above.
    try {
      performParse();    
    } catch(IOException e) {
      throw new ParseException("I/O error when parsing message", e);
    } finally {
      // Clears the instance variables (the functional ones only)
      this.reader = null;
      readerHelper = null;
      this.xmlWriter = null;
      this.callbackHandler = null;
    }      
  }
  
  
  /**
   * Reports an open event in the XML document.
   * 
   * @param elementName the name of the element
   */
  protected final void open(String elementName) throws IOException
  { 
    // The helpers are only meaningful inside a parse() call, while all four fields are set.
    assert reader != null;
    assert readerHelper != null;
    assert xmlWriter != null;
    assert callbackHandler != null;
    
    xmlWriter.open(elementName);    
  }  
  
  
  /**
   * Reports a close event in the XML document.
   */
  protected final void close() throws IOException
  {
    assert reader != null;
    assert readerHelper != null;
    assert xmlWriter != null;
    assert callbackHandler != null;
    
    xmlWriter.close();
  }
  
  
  /**
   * Reads and reports a string of characters.
   * 
   * @param elementName the name of the element
   * @param length the length of the string to parse
   * @return the string that has been read
   */
  protected final String string(String elementName, int length) 
      throws IOException, ParseException
  {
    assert reader != null;
    assert readerHelper != null;
    assert xmlWriter != null;
    assert callbackHandler != null;
    
    Validate.isTrue(! StringUtils.isBlank(elementName), 
        "The given element name <" + elementName + "> is blank"); 
    
    // The value is reported exactly as read, with no trimming, so padding characters appear in the
    // XML element.
    String value = readerHelper.readString(length, false);    
    xmlWriter.element(elementName, value);
    
    return value;
  }
  
  
  /**
   * Reports a comment.
   * 
   * @param comment the comment to report
   */
  protected final void comment(String comment) throws IOException, ParseException
  {    
    assert reader != null;
    assert readerHelper != null;
    assert xmlWriter != null;
    assert callbackHandler != null;
    
    Validate.isTrue(! StringUtils.isBlank(comment), 
        "The given comment <" + comment + "> is blank"); 
    
    xmlWriter.comment(comment);
  }
  
  
  /**
   * Reads and reports a single character.
   * 
   * @param elementName the name of the element
   * @return the character that has been read
   */
  protected final char character(String elementName) 
      throws IOException, ParseException
  {    
    String value = string(elementName, 1);
    // This guards against a read that does not return exactly one character.
    if (value.length() == 1) {
      return value.charAt(0);
    } else {
      throw new IllegalStateException("Can't turn last value (length is " +
          value.length() + ") into a char"); 
    }
  }
  
  
  /**
   * Reads an unsignificant chain of characters and reports it as 
   * a "filler" element.
   * 
   * @param length the number of unused charcaters
   */
  protected final void filler(int length) throws IOException, ParseException
  {
    string("filler", length);    
  }
  
  
  /**
   *  Reads and reports an integer.
   * 
   * @param elementName the name of the element 
   * @param length the size of the number to read
   * @return the read integer
   */
  protected final int integer(String elementName, int length) 
      throws IOException, ParseException
  {   
    assert reader != null;
    assert readerHelper != null;
    assert xmlWriter != null;
    assert callbackHandler != null;
    
    Validate.isTrue(! StringUtils.isBlank(elementName), 
        "The given element name <" + elementName + "> is blank"); 
    
    // The element is written only after the text parses as an int, so a malformed number produces
    // an exception and no element. For example, "12" reports 12, while "1 " fails.
    String value = readerHelper.readString(length, false);        
    try {
      int result = Integer.parseInt(value);
      xmlWriter.element(elementName, value);
      return result;
    } catch(NumberFormatException e) {
      throw new ParseException(
          "Error when parsing value <" + value + "> as an integer", e);
    }    
  }
  
  
  /**
   * Reads and reports a timestamp.
   * 
   * @param elementName the name of the element
   */
  protected final void timestamp(String elementName) 
      throws IOException, ParseException
  {    
    assert reader != null;
    assert readerHelper != null;
    assert xmlWriter != null;
    assert callbackHandler != null;
    
    Validate.isTrue(! StringUtils.isBlank(elementName), 
        "The given element name <" + elementName + "> is blank"); 
    
    // The width 19 is the timestamp pattern length: 4+1+2+1+2+1+2+1+2+1+2.
    String value = readerHelper.readString(19, false);
    try {
      // The parsed Date is discarded because the patterns only validate the text. The first
      // pattern uses a dash between date and time, the second a space. The raw text, not a
      // reformatted value, is what gets reported.
      timestampFormat1.parse(value);
    } catch (java.text.ParseException e1) {
      try {
        timestampFormat2.parse(value);
      } catch (java.text.ParseException e2) {
        throw new ParseException("Error when validating timestamp <" +
            value + "> with patterns <" +
            timestampFormat1.toPattern() + "> and <" +
            timestampFormat2.toPattern() + ">");
      }
    }
    
    xmlWriter.element(elementName, value);
  }  
  
  
  /**
   * Reads and reports a full date.
   * 
   * @param elementName the name of the element
   */
  protected final void date(String elementName) 
      throws IOException, ParseException
  {
    assert reader != null;
    assert readerHelper != null;
    assert xmlWriter != null;
    assert callbackHandler != null;
    
    Validate.isTrue(! StringUtils.isBlank(elementName), 
        "The given element name <" + elementName + "> is blank");
    
    // The width 10 is the date pattern length: 4+1+2+1+2.
    String value = readerHelper.readString(10, false);
    try {
      // As with timestamps, the result is discarded and only the raw text is reported.
      dateFormat.parse(value);
    } catch (java.text.ParseException e1) {
      throw new ParseException("Error when validating date <" +
          value + "> with pattern <" + dateFormat.toPattern() + ">");
    }
    
    xmlWriter.element(elementName, value);
  } 
  
  /**
   * Reads and reports a "variant string".
   * 
   * <p>This is a different way of handling character strings, 
   * compared to the <code>string()</code> method.</p>
   * 
   * <p>The string is reported preceded by an integer equal 
   * to the length of the string.</p>
   * 
   * @param elementName the name of the element
   * @param lengthSize the size of the field containing the length of 
   * the variant string
   */
  protected final void varString(String elementName, int lengthSize) 
      throws IOException, ParseException
  {
    assert reader != null;
    assert readerHelper != null;
    assert xmlWriter != null;
    assert callbackHandler != null;
    
    Validate.isTrue(! StringUtils.isBlank(elementName), 
        "The given element name <" + elementName + "> is blank");
    
    // The length is reported as its own element named after the string. For example, elementName
    // "freeZone" with lengthSize 2 and input "05abcde" reports freeZone Length=5 and then
    // freeZone="abcde".
    int length = integer(elementName + "Length", lengthSize);    
    string(elementName, length);    
  }  
  
  
  /**
   * Reads an item and returns it as a string.
   * 
   * @param itemName the name of the item, must not be blank 
   * @param type the type of the item
   * @param length the logical length of the item
   * @param decimal the number of digits allocated for the decimal part
   * @return a string representation of the read value
   */
  protected final String item(String itemName, short type, short length, 
      short decimal) throws IOException, ParseException
  {
    int readLength;
    
    // Only the number of characters to read depends on the type. Types 7 and 11 use the date width
    // of 10, and type 8 uses the timestamp width of 19. Every type is reported as a plain string,
    // and any other type code is rejected.
    switch(type) {
    
    case 1:
      readLength = length;
      break;
  
    case 2:
      readLength = length;
      break;
      
    case 3:
      // The length is read from the stream
      readLength = readerHelper.readUnsignedInteger(4);
      break;
      
    case 4:
      readLength = length;
      break;
  
    case 5:
      readLength = length;
      break;
      
    case 6:
    case 12:
      readLength = length;
      break;
  
    case 7:
      readLength = 10;
      break;
      
    case 8:
      readLength = 19;
      break;
      
    case 9:
      readLength = length;
      break;    
  
    case 11:
      readLength = 10;
      break;
      
    case 13:
      readLength = length;
      break;
  
    case 14:
      readLength = length;
      break;
  
    case 15:
      readLength = 4;
      break;
  
    case 16:
      readLength = 7;
      break;
            
    default:
      throw new IllegalArgumentException(
          TString.format("Invalid item type '%1'", TString.toString(type)));
    
    }    
  
    // The declared decimal count plays no part in the read width.
    return string(itemName, readLength);    
  }  
  
  
  /**
   * Reads an item.
   * 
   * @param item the item to parse 
   */
  protected final void item(IHRItem item) throws IOException, ParseException
  {
    String value = item(item.getName(), item.getType(), item.getSize(),
        item.getDecimal());
      
    // Items with role 4 or 5 carry one extra "decimalCount" character after their value. When the
    // value is blank this character is taken as-is; otherwise it must be a single digit.
    if ((item.getRole() == 4) || (item.getRole() == 5))
    {
      if (StringUtils.isBlank(value)) {
        character("decimalCount");
      } else {
        integer("decimalCount", 1);
      }
    }
  }
  
  
  /**
   * Reads and reports a boolean of "0 or 1" format.
   * 
   * @param elementName the name of the element
   * @return the read boolean
   */
  protected final boolean bool(String elementName) 
      throws IOException, ParseException
  {    
    // Any character other than '1' yields false, not only '0'.
    return '1' == character(elementName);  
  }
  
  
  /**
   * Performs the parsing.
   */
  protected abstract void performParse() throws IOException, ParseException;
  
  
  /**
   * Returns the reader used by this class.
   * 
   * @return the reader used by this class
   */
  protected Reader getReader()
  {
    return reader;
  }
  
  
  /**
   * Returns the writer that has been assigned to this instance by 
   * the <code>parse</code> method.
   * 
   * @return the instance's writer
   */
  protected XmlWriter getWriter()
  { 
    return xmlWriter;
  }
  
  
  /**
   * Returns the callback handler assigned to this instance by 
   * the <code>parse</code> method.
   * 
   * @return the instance's callback handler
   */
  protected ICallbackHandler getCallbackHandler()
  { 
    return callbackHandler;
  }  
  
  
  /**
   * Returns the dictionary to parse the message againts.
   * 
   * @return the dictionary to parse the message against
   */
  protected final IHRDictionary getDictionary() throws ParseException
  {
    // The handler fills the callback in place. Both failure kinds are wrapped into ParseException
    // so callers handle a single exception type.
    DictionaryCallback dictionaryCallback = new DictionaryCallback();
    try {
      getCallbackHandler().handle(new ICallback[] { dictionaryCallback });
    } catch (UnsupportedCallbackException e) {
      throw new ParseException("Unable to retrieve dictionary", e);
    } catch (CallbackException e) {
      throw new ParseException("Unable to retrieve dictionary", e);
    }
    return dictionaryCallback.getDictionary();
  }
  
  
  /**
   * Determines whether the external count messages must be extended.
   * 
   * @param process the process to check for
   * @return the process' extended flag
   */
  protected final boolean isExtendedExternal(String process)
      throws ParseException
  {
    // The process is set before handling so the handler can answer for that specific process.
    ExternalCountCallback externalCountCallback = new ExternalCountCallback();
    externalCountCallback.setProcess(process);
    
    try {
      getCallbackHandler().handle(new ICallback[] { externalCountCallback });
    } catch (UnsupportedCallbackException e) {
      throw new ParseException("Unable to retrieve external count", e);
    } catch (CallbackException e) {
      throw new ParseException("Unable to retrieve external count", e);
    }

    return externalCountCallback.isExtended();
  }
  
  
  /**
   * Marks the present position in the stream. 
   * 
   * @param readAheadLimit the maximum number of characters that can be read
   * before this mark is discarded
   */
  protected void mark(int readAheadLimit) throws IOException
  {
    // This sets a mark on the reader itself. Reading more than readAheadLimit characters may
    // invalidate the mark, and a later reset() then fails.
    reader.mark(readAheadLimit);
  }
  
  
  /**
   * Resets the stream to the most recent mark.
   */
  protected void reset() throws IOException
  {
    reader.reset();
  }
  
  
  /**
   * Determines whether a process is allowed to use extended updates.
   * 
   * @param process the process to check for
   * @return the given process' extended update flag
   */
  protected final boolean isExtendedUpdate(String process) 
      throws ParseException
  {
    UpdateCountCallback updateCountCallback = new UpdateCountCallback();
    updateCountCallback.setProcess(process);
    
    try {
      getCallbackHandler().handle(new ICallback[] { updateCountCallback });
    } catch (UnsupportedCallbackException e) {
      throw new ParseException("Unable to retrieve update count", e);
    } catch (CallbackException e) {
      throw new ParseException("Unable to retrieve update count", e);
    }
    
    return updateCountCallback.isExtended();      
  }
  
  
  /**
   * Determines whether the given process has enabled the criteria group
   * of the error messages.
   * 
   * @param process the process to check for
   * @return <code>true</code> if the error group has been activated,
   * <code>false</code> otherwise
   */
  protected final boolean isErrorGroupEnabled(String process)
      throws ParseException
  {
    ErrorGroupEnabledCallback errorGroupEnabledCallback = 
        new ErrorGroupEnabledCallback();
    errorGroupEnabledCallback.setProcess(process);
    
    try {
      getCallbackHandler().handle(new ICallback[] { errorGroupEnabledCallback });
    } catch (UnsupportedCallbackException e) {
      throw new ParseException("Unable to determine whether error grouping is enabled", e);
    } catch (CallbackException e) {
      throw new ParseException("Unable to determine whether error grouping is enabled", e);
    }
    
    return errorGroupEnabledCallback.isEnabled();
  }
  
  
  /**
   * Returns the executable currently being replicated.
   * 
   * <p>Gets the executable from the context, where it must have previously 
   * been stored under the "executable" key.</p>
   * 
   * @return the executable currently being replicated
   */
  protected final String getExecutable()
  {
    // This returns null if nothing has been stored under "executable", and the cast fails if a
    // non-String value is stored there.
    return (String) Context.getContext().getAttribute("executable");
  }
  
  
  /**
   * Flushes the unparsed message to its XML equivalent.
   * 
   * <p>The remaining content of the reader is reported as an 
   * "unparsed" element.</p>
   * 
   * @throws IOException
   */
  protected void flush() throws IOException
  {
    // This consumes everything left in the reader, so no field can be read after flush(). The 8192
    // is only the initial buffer capacity.
    StringWriter stringWriter = new StringWriter(8192);
    IOUtils.copy(reader, stringWriter);    
    xmlWriter.element("unparsed", stringWriter.toString());
  }
  
  
  /**
   * Checks whether the entire message has been consumed once the 
   * parsing has been completed.
   * 
   * @return <code>true</code> if the parsing must perform the checks, 
   * <code>false</code> otherwise
   */
  protected boolean checkRemainder()
  {
    // Subclasses override this to return false when trailing content is acceptable.
    return true;
  }
  
}
