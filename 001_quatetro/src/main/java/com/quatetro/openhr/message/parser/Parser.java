/*
 * Base class for fixed-width message parsers, where each subclass's performParse reads fields in
 * order from a mark-capable Reader and writes each field as an XML element. parse stores the
 * reader, a HRReaderHelper over it, the writer and the callback handler in fields, runs
 * performParse, and clears them again. As a result, the protected helpers only work while parse is
 * running, and because parse is synchronized, each instance handles one message at a time. The
 * field helpers consume a fixed or prefixed number of characters and validate them. The callback
 * helpers fetch dictionary and process information from the handler, and Context carries values
 * such as the executable from one parser to the next.
 */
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

abstract class Parser {
    /**
     * These formats are only used to validate text. The parsed Date values are discarded, and the
     * raw text is written to the XML instead.
     */
    private final SimpleDateFormat timestampFormat1 = new SimpleDateFormat(
            "yyyy-MM-dd-HH.mm.ss");
	private final SimpleDateFormat timestampFormat2 = new SimpleDateFormat(
		"yyyy-MM-dd HH.mm.ss");
	private final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");
    private Reader reader;
    private HRReaderHelper readerHelper;
    private XmlWriter xmlWriter;
    private ICallbackHandler callbackHandler;
    /**
     * GMT is set on all three formats, so validation does not depend on the JVM's default time
     * zone.
     */
    Parser() {
        timestampFormat1.setTimeZone(TimeZone.getTimeZone("GMT"));
		timestampFormat2.setTimeZone(TimeZone.getTimeZone("GMT"));
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    public synchronized void parse(final Reader reader,
        final XmlWriter xmlWriter, final ICallbackHandler callbackHandler)
        throws ParseException {
        // mark support is required because subclasses may call mark and reset to look ahead in the
        // message.
        Validate.isTrue(reader != null, "The given reader is null");

        Validate.isTrue(reader.markSupported(),
            "The given reader doesn't support the mark() method");

        Validate.isTrue(xmlWriter != null, "The given XML writer is null");
        Validate.isTrue(xmlWriter != null, "The given callback handler is null");

        this.reader = reader;
        this.readerHelper = new HRReaderHelper(reader);
        this.xmlWriter = xmlWriter;
        this.callbackHandler = callbackHandler;

        // Only IOException is wrapped here. ParseException and runtime exceptions from
        // performParse reach the caller unchanged.
        try {
            performParse();
        } catch (IOException e) {
            throw new ParseException("I/O error when parsing message", e);
        } finally {
            this.reader = null;
            this.readerHelper = null;
            this.xmlWriter = null;
            this.callbackHandler = null;
        }
    }

    protected final void open(final String element) throws IOException {
        assert reader != null;
        assert readerHelper != null;
        assert xmlWriter != null;
        assert callbackHandler != null;

        xmlWriter.open(element);
    }
    protected final void close() throws IOException {
        assert reader != null;
        assert readerHelper != null;
        assert xmlWriter != null;
        assert callbackHandler != null;

        xmlWriter.close();
    }
    /**
     * Reads exactly length characters through readString(length, false), writes them unchanged as
     * the named element, and returns them so that callers can branch on the value.
     */
    protected final String string(final String name, final int length)
        throws IOException, ParseException {
        assert reader != null;
        assert readerHelper != null;
        assert xmlWriter != null;
        assert callbackHandler != null;

        Validate.isTrue(!StringUtils.isBlank(name),
            "The given element name <" + name + "> is blank");

        String value = readerHelper.readString(length, false);

        xmlWriter.element(name, value);

        return value;
    }
    protected final void comment(final String value)
        throws IOException, ParseException {
        assert reader != null;
        assert readerHelper != null;
        assert xmlWriter != null;
        assert callbackHandler != null;

        Validate.isTrue(!StringUtils.isBlank(value),
            "The given comment <" + value + "> is blank");

        xmlWriter.comment(value);
    }
    /**
     * A value whose length is not 1 becomes an IllegalStateException rather than a ParseException.
     */
    protected final char character(final String name)
        throws IOException, ParseException {
        String value = string(name, 1);

        if (value.length() == 1) {
            return value.charAt(0);
        }

        throw new IllegalStateException(
            "Can't turn last value (length is " + value.length() +
            ") into a char");
    }
    /**
     * The padding characters are consumed, but they are still recorded as a filler element.
     */
    protected final void filler(int size) throws IOException, ParseException {
        string("filler", size);
    }
    /**
     * The element is written only after the number parses. For length 4, "0042" gives 42 and the
     * element text "0042". Text with blanks, such as " 42", throws ParseException.
     */
    protected final int integer(String name, int length)
        throws IOException, ParseException {
        assert reader != null;
        assert readerHelper != null;
        assert xmlWriter != null;
        assert callbackHandler != null;

        Validate.isTrue(!StringUtils.isBlank(name),
            "The given element name <" + name + "> is blank");

        String value = readerHelper.readString(length, false);

        try {
            int number = Integer.parseInt(value);

            xmlWriter.element(name, value);

            return number;
        } catch (NumberFormatException e) {
            throw new ParseException("Error when parsing value <" + value +
                "> as an integer", e);
        }
    }
    /**
     * Reads 19 characters and accepts them if either pattern parses them. The two patterns differ
     * only in the separator between the date and the time, '-' or ' '.
     */
    protected final void timestamp(String name)
        throws IOException, ParseException {
        assert reader != null;
        assert readerHelper != null;
        assert xmlWriter != null;
        assert callbackHandler != null;

        Validate.isTrue(!StringUtils.isBlank(name),
            "The given element name <" + name + "> is blank");

        String value = readerHelper.readString(19, false);

        try {
            timestampFormat1.parse(value);
        } catch (java.text.ParseException ex) {
			try {
				timestampFormat2.parse(value);
			} catch (java.text.ParseException e) {
	            throw new ParseException("Error when validating timestamp <" +
	                value + "> with patterns <" + timestampFormat1.toPattern()
	                + "> and <" + timestampFormat2.toPattern() + ">");
			}
        }

        xmlWriter.element(name, value);
    }
    /**
     * Reads 10 characters, validates them against yyyy-MM-dd, and writes the original text.
     */
    protected final void date(String name) throws IOException, ParseException {
        assert reader != null;
        assert readerHelper != null;
        assert xmlWriter != null;
        assert callbackHandler != null;

        Validate.isTrue(!StringUtils.isBlank(name),
            "The given element name <" + name + "> is blank");

        String value = readerHelper.readString(10, false);

        try {
            dateFormat.parse(value);
        } catch (java.text.ParseException e) {
            throw new ParseException("Error when validating date <" +
                value + "> with pattern <" + dateFormat.toPattern() + ">");
        }

        xmlWriter.element(name, value);
    }
    /**
     * Writes two elements: prefix plus "Length" holding the digits, and prefix holding the value.
     */
    protected final void varString(String prefix, int lengthWidth)
        throws IOException, ParseException {
        assert reader != null;
        assert readerHelper != null;
        assert xmlWriter != null;
        assert callbackHandler != null;

        Validate.isTrue(!StringUtils.isBlank(prefix),
            "The given element name <" + prefix + "> is blank");

        // A length prefix lengthWidth characters wide, then that many characters. Example:
        // lengthWidth 3 and "005hello" gives length 5 and value "hello".
        int length = integer(prefix + "Length", lengthWidth);
        string(prefix, length);
    }
    /**
     * Returns the text read for the item. The width chosen in the switch decides how many
     * characters are consumed.
     */
    protected final String item(String name, short type, short size,
        short decimal) throws IOException, ParseException {
        int length;

        // Width depends on item type: most use the declared size, dates and quantified dates use
        // 10, timestamps 19, years 4, months 7, and varchars read a 4-digit length from the
        // stream. decimal is not used here.
        switch (type) {
        case IHRItem.TYPE_CHAR: {
                length = size;

                break;
            }

        case IHRItem.TYPE_UPPER_CASE_CHAR: {
                length = size;

                break;
            }

        // The 4-digit length is consumed but not written to the XML, unlike varString, which
        // records its length element.
        case IHRItem.TYPE_VARCHAR: {
                length = readerHelper.readUnsignedInteger(4);

                break;
            }

        case IHRItem.TYPE_INTEGER: {
                length = size;

                break;
            }

        case IHRItem.TYPE_DECIMAL: {
                length = size;

                break;
            }

        case IHRItem.TYPE_MONETARY_AMOUNT_WITH_CURRENCY:
        case IHRItem.TYPE_MONETARY_AMOUNT_WITH_NO_CURRENCY: {
                length = size;

                break;
            }

        case IHRItem.TYPE_DATE: {
                length = 10;

                break;
            }

        case IHRItem.TYPE_TIMESTAMP: {
                length = 19;

                break;
            }

        case IHRItem.TYPE_DURATION: {
                length = size;

                break;
            }

        case IHRItem.TYPE_QUANTIFIED_DATE: {
                length = 10;

                break;
            }

        case IHRItem.TYPE_SIGNED_DISPLAY: {
                length = size;

                break;
            }

        case IHRItem.TYPE_UNSIGNED_DISPLAY: {
                length = size;

                break;
            }

        case IHRItem.TYPE_YEAR: {
                length = 4;

                break;
            }

        case IHRItem.TYPE_MONTH: {
                length = 7;

                break;
            }

        // An unknown type throws IllegalArgumentException, not ParseException; ParseRunner's catch
        // of Exception still counts it as an error.
        default: {
                throw new IllegalArgumentException(TString.format(
                        "Invalid item type '%1'", TString.toString(type)));
            }
        }

        return string(name, length);
    }
    /**
     * An item with a currency role is followed by a one-character decimalCount. If the value is
     * blank, that character is read without any check; otherwise it must be a digit. For example,
     * the value "100" needs a following digit such as "2".
     */
    protected final void item(IHRItem item) throws IOException, ParseException {
        String value = item(item.getName(), item.getType(), item.getSize(),
                item.getDecimal());

        if ((item.getRole() == IHRItem.ROLE_CURRENCY) ||
                (item.getRole() == IHRItem.ROLE_F_CURRENCY)) {
            if (StringUtils.isBlank(value)) {
                character("decimalCount");
            } else {
                integer("decimalCount", 1);
            }
        }
    }
    /**
     * Only '1' gives true. Any other character, including '0' or a blank, gives false.
     */
    protected final boolean bool(String name)
        throws IOException, ParseException {
        return ('1' == character(name));
    }

    protected abstract void performParse() throws IOException, ParseException;

    protected Reader getReader() {
        return reader;
    }
    protected XmlWriter getWriter() {
        return xmlWriter;
    }
    protected ICallbackHandler getCallbackHandler() {
        return callbackHandler;
    }
    /**
     * Sends a DictionaryCallback to the handler and returns whatever the callback then holds. Both
     * handler exception types become ParseException.
     */
    protected final IHRDictionary getDictionary() throws ParseException {
        DictionaryCallback callback = new DictionaryCallback();

        try {
            getCallbackHandler().handle(new ICallback[] { callback });
        } catch (UnsupportedCallbackException exception) {
            throw new ParseException("Unable to retrieve dictionary",
                exception);
        } catch (CallbackException exception) {
            throw new ParseException("Unable to retrieve dictionary",
                exception);
        }

        return callback.getDictionary();
    }
    /**
     * Same pattern as getDictionary, passing the process name through an ExternalCountCallback and
     * returning its isExtended flag.
     */
    protected final boolean isExtendedExternal(final String process)
        throws ParseException {
        ExternalCountCallback callback = new ExternalCountCallback();
        callback.setProcess(process);

        try {
            getCallbackHandler().handle(new ICallback[] { callback });
        } catch (UnsupportedCallbackException exception) {
            throw new ParseException("Unable to retrieve external count",
                exception);
        } catch (CallbackException exception) {
            throw new ParseException("Unable to retrieve external count",
                exception);
        }

        return callback.isExtended();
    }
    /**
     * size is the number of characters that may be read before reset can still return to the
     * marked position.
     */
    protected void mark(int size) throws IOException {
        reader.mark(size);
    }
    protected void reset() throws IOException {
        reader.reset();
    }
    /**
     * Same pattern as isExtendedExternal, using an UpdateCountCallback instead.
     */
    protected final boolean isExtendedUpdate(String process)
        throws ParseException {
        UpdateCountCallback callback = new UpdateCountCallback();
        callback.setProcess(process);

        try {
            getCallbackHandler().handle(new ICallback[] { callback });
        } catch (UnsupportedCallbackException exception) {
            throw new ParseException("Unable to retrieve update count",
                exception);
        } catch (CallbackException exception) {
            throw new ParseException("Unable to retrieve update count",
                exception);
        }

        return callback.isExtended();
    }
    /**
     * Returns the value that RequestHeaderParser stores in Context under "executable".
     */
    protected final String getExecutable() {
        return (String) Context.getContext().getAttribute("executable");
    }
    /**
     * Copies every remaining character into a single "unparsed" element, so the rest of a message
     * that cannot be broken into fields is kept verbatim.
     */
    protected void flush() throws IOException {
        StringWriter sw = new StringWriter(8192);

        IOUtils.copy(reader, sw);

        xmlWriter.element("unparsed", sw.toString());
    }
	/**
	 * Returns true in this class; subclasses may override it.
	 */
	protected boolean checkRemainder() {
		return true;
	}
}
