package com.quatetro.openhr.msg;

import com.quatetro.io.BlockReader;
import com.quatetro.io.HRReaderHelper;
import com.quatetro.logging.Log;
import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.exception.DataDictionaryException;
import com.quatetro.openhr.exception.HRResultSYSTEMERRORException;
import com.quatetro.openhr.exception.InvalidResultTypeException;
import com.quatetro.openhr.exception.ResultException;
import com.quatetro.util.HRSystemProperty;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.sql.Date;
import java.sql.Timestamp;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Abstract class for all response.
 */
public abstract class HRResult extends HRBaseMessage
{
	private static final long serialVersionUID = 1L;
	protected static final Log logger = OPHRCLogger.main;
	/**
	 * Evaluated once per instance at construction. Tracing needs both debug logging and the trace
	 * property, and later changes to either do not affect an existing result.
	 */
	protected final boolean TRACE_ENABLED =
		logger.isDebugEnabled()
			&& HRSystemProperty.OPENHR_ENABLE_TRACE_MODE_WHEN_READING_RESPONSES
				.isTrue();

	/**
	 * Only takes effect in read(), and only when the reader passed there is a BlockReader. Other
	 * readers ignore it.
	 */
	protected boolean bStoreMessageBlocks = false;

	/**
	 * Set only for the duration of read() and cleared after a successful read. It stays set if
	 * doRead fails.
	 */
	protected transient Reader reader;

	protected transient HRReaderHelper readerHelper;

	/**
	 * Messages to the client.
	 */
	protected MessageToClient[] messagesToClient;

	public HRResult()
	{
	}

	/**
	 * Verifies that the code read from connection is correct and equals to the
	 * given one.
	 * 
	 * @param expectedCode
	 *        The code which is expected.
	 */
	protected void checkCode(final String expectedCode) throws IOException
	{
		// Get the first 2 chars as a String to match result code
		final char c1 = getChar();
		char c2;

		try
		{
			// A failure on the second code char is logged with an extra entry when the first char
			// was '0', then rethrown unchanged.
			c2 = getChar();
		}
		catch(StringIndexOutOfBoundsException e)
		{
			if(c1 == '0') OPHRCLogger.main.error("3004");
			throw e; // Re-throw exception
		}
		catch(IOException e)
		{
			if(c1 == '0') OPHRCLogger.main.error("3004");
			throw e; // Re-throw exception
		}

		// Assemble the code
		String code = new String(new char[]{c1, c2});

		// On a match the reader sits just after the two code chars, where doRead continues.
		if(code.equals(expectedCode))
		{
			return;
		}

		// The server answered with a system error
		if(code.equals(MessageDescription.R_SYSTEM_ERROR.getCode()))
		{
			// The rest of the stream is parsed as a system error. A parse failure is only logged,
			// so the system error exception is always thrown, possibly with a partly read error.
			final HRResultSystemError systemError = new HRResultSystemError();

			try
			{
				systemError.read(reader, null);
			}
			catch(Exception e)
			{
				OPHRCLogger.main.error("3088", e);
			}

			throw new HRResultSYSTEMERRORException(systemError);
		}

		// Unidentified code instead of #xx.
		throw new InvalidResultTypeException(TString.format(
			"Unidentified result code #%1(%2) instead of #%3(%4)", code,
			MessageDescriptionRepository.getRepository().getMessageLabel(code),
			expectedCode, MessageDescriptionRepository.getRepository()
				.getMessageLabel(expectedCode)));
	}

	/**
	 * The derived class actually reads and validates the data from the stream
	 * here by using the getXXX() methods.
	 * 
	 * @param request
	 *        If not null, the request message which caused this response.
	 * @throws IOException
	 *         If a problem occurs.
	 */
	protected abstract void doRead(HRMessage request) throws IOException;

	protected void readMessagesToClient() throws IOException
	{
		boolean hasMessageToClient = false;
		boolean resetStream = false;

		// Peeking two chars and rewinding relies on mark(), which read() requires of the reader.
		reader.mark(2);
		resetStream = true;

		final char[] chars = new char[2];
		// A short read, such as end of stream, is treated as no messages and rewound like any
		// other non-"MC" prefix.
		final int charCount = reader.read(chars);

		hasMessageToClient = (charCount == 2)
			&& ("MC".equals(new String(chars)));

		if(!hasMessageToClient)
		{
			// Absent messages leave null, not an empty array, so callers of getMessagesToClient
			// must handle null.
			messagesToClient = null;

			// Reset the stream since we haven't read anything.
			if(resetStream)
			{
				reader.reset();
			}

			return;
		}

		// Number of messages to the client, always on two chars.
		final int messageCount = getUInt(2);
		messagesToClient = new MessageToClient[messageCount];

		for(int i = 0; i < messageCount; i++)
		{
			// Not used, this is the length of the message
			final int length = getUInt(3);

			// Retrieve the type of message to the client
			final String topic = getString(2);
			MessageToClient messageToClient = null;

			if(topic.equals("DI"))
			{
				messageToClient = new InformationRequestMessageToClient();
			}
			else
			{
				// Any topic other than "DI" aborts the whole read, and earlier slots stay filled.
				throw new ResultException("Unknown 'message to client' topic: "
					+ topic);
			}

			messageToClient.doRead();
			// Note: don't directly save the message-to-client slot, as some
			// getXXX() may throw some exception.
			messagesToClient[i] = messageToClient;
		}
	}

	/**
	 * Read a boolean. Delegates to <code>HRReaderHelper.readBoolean</code>
	 */
	protected final boolean getBoolean() throws IOException
	{
		return readerHelper.readBoolean();
	}

	/**
	 * Read chars. Delegates to <code>HRReaderHelper.readChars</code>
	 */
	protected final char[] getCharArray(final int size) throws IOException
	{
		return readerHelper.readChars(size);
	}

	/**
	 * Read a char. Delegates to <code>HRReaderHelper.readChar</code>
	 */
	protected final char getChar() throws IOException
	{
		return readerHelper.readChar();
	}

	/**
	 * Removes the time part.
	 * <p>
	 * Delegates to <code>HRReaderHelper.readDate</code>
	 */
	protected final Date getDate() throws IOException
	{
		// Converts the helper's date to java.sql.Date from its millisecond value.
		return new Date(readerHelper.readDate().getTime());
	}

	public MessageToClient[] getMessagesToClient()
	{
		return messagesToClient;
	}

	protected final int getSInt(final int size) throws IOException
	{
		return readerHelper.readSignedInteger(size);
	}

	protected final long getSLong(final int size) throws IOException
	{
		return readerHelper.readSignedLong(size);
	}

	/**
	 * Returns a trimmed string.
	 */
	protected final String getString(final int size) throws IOException
	{
		return readerHelper.readString(size, true);
	}

	protected final String getString(final int size, final boolean trimResult)
			throws IOException
	{
		return readerHelper.readString(size, trimResult);
	}

	protected final Serializable getSerializable(final int size)
			throws IOException, ClassNotFoundException
	{
		return readerHelper.readSerializable(size);
	}

	protected final Timestamp getTS() throws IOException
	{
		return readerHelper.readTimestamp();
	}

	/**
	 * @see #getTS()
	 */
	protected final long getTSAsLong() throws IOException
	{
		return getTS().getTime();
	}

	protected final int getUInt(final int size) throws IOException
	{
		return readerHelper.readUnsignedInteger(size);
	}

	protected final long getULong(final int size) throws IOException
	{
		return readerHelper.readUnsignedLong(size);
	}

	/**
	 * Retrieve the item value by calling that function specific to the item's
	 * type.
	 * <p>
	 * Delegates to <code>getValue(final short, final short, final short)</code>
	 * 
	 * @see #getValue(short, short, short)
	 */
	protected final Object getValue(final IHRItem item) throws IOException
	{
		try
		{
			return getValue(item.getType(), item.getSize(), item.getDecimal());
		}
		catch(DataDictionaryException e)
		{
			// Enriches the exception with the failing item's names, then rethrows the same
			// instance. For example, structure "XY", section "10" and item "AMOUNT" give
			// "XY10.AMOUNT" and parent "XY10".
			e.elementName =
				item.getDataSection().getDataStructure().getName()
					+ item.getDataSection().getName() + "." + item.getName();
			e.parentElementName =
				item.getDataSection().getDataStructure().getName()
					+ item.getDataSection().getName();
			e.entitySize = item.getSize();
			e.entityFormat = item.getTypeAsObject().getLabel();
			e.entityDecimal = item.getDecimal();
			throw e;
		}
	}

	/**
	 * Retrieve the item value by calling that function specific to the item's
	 * type.
	 * <p>
	 * Delegates to <code>HRReaderHelper.readValue</code>
	 * 
	 * @see #getValue(IHRItem)
	 */
	protected final Object getValue(final short type, final short size,
			final short decimal) throws IOException
	{
		return readerHelper.readValue(type, size, decimal);
	}

	/**
	 * Gets values using {@link #getValues(IHRItem[], Object[], int, int, int)}.
	 * <p>
	 * 
	 * @see #getValues(IHRItem[], Object[], int, int, int)
	 */
	protected final int getValues(final IHRItem[] items, final Object[] values)
			throws IOException
	{
		// -1 means no global decimal count; only currency-role items in the range can set one.
		return getValues(items, values, 0, items.length, -1);
	}

	/**
	 * Gets values using {@link #getValues(IHRItem[], Object[], int, int, int)}.
	 * <p>
	 * 
	 * @param count
	 *        the number of items to read starting from the item index 0
	 * @see #getValues(IHRItem[], Object[], int, int, int)
	 */
	protected final int getValues(final IHRItem[] items,
			final Object[] values, final int count) throws IOException
	{
		return getValues(items, values, 0, count, -1);
	}

	/**
	 * Gets values using {@link #getValues(IHRItem[], Object[], int, int, int)}.
	 * <p>
	 * 
	 * @param firstItem
	 *        the index of the first item to read, starting from 0
	 * @param count
	 *        the number of items to read starting from the <code>firstItem
	 *   </code> item *
	 * @return the decimal count for data having a system or non system
	 *        currency role
	 * @see #getValues(IHRItem[], Object[], int, int, int)
	 */
	protected final int getValues(final IHRItem[] items,
			final Object[] values, final int firstItem, final int count,
			final int globalDecimal) throws IOException
	{
		// Trace lines of this overload are indented one level.
		return getValues(items, values, firstItem, count, globalDecimal, 1);
	}

	/**
	 * Retrieve the item values by calling the function getValue
	 * <p>
	 * The global decimal is used to get values of items having a currency role.
	 * The good decimal count is not for all items at the same position and that
	 * return value of this method can be use when all items have the same count
	 * of decimal.
	 * <p>
	 * 
	 * @param firstItem
	 *        the index of the first item to read, starting from 0
	 * @param count
	 *        the number of items to read starting from the <code>firstItem
	 *   </code> item *
	 * @param globalDecimal
	 *        The decimal count used by currency role item or -1 if each item
	 *        will have its own associated decimal count.
	 * @return the decimal count for data having a system or non system
	 *         currency role
	 * @see #getValue(IHRItem)
	 */
	protected final int getValues(final IHRItem[] items,
			final Object[] values, final int firstItem, final int count,
			final int globalDecimal, final int indentCount) throws IOException
	{
		IHRItem item;
		// Starts from the caller's value. Each CURRENCY_AMOUNT item overwrites it, so the last one
		// read wins and is returned.
		int gDecimal = globalDecimal;
		// Three spaces per level, e.g. indentCount 2 gives six spaces.
		final String indent = StringUtils.repeat("   ", indentCount);

		// values is indexed like items, so it needs at least firstItem + count slots.
		for(int i = firstItem; i < (firstItem + count); i++)
		{
			item = items[i];

			try
			{
				switch(item.getType())
				{
					case 6 : // HRDF
						if(TRACE_ENABLED)
						{
							logger.debug(indent + "Reading value for item <"
								+ item.getName() + ">:"
								+ item.getTypeDescription()
								+ " (monetary amount with currency) ...");
						}

						// HRDF and HRDG are read with their size only. HRDG decimals are applied
						// in the second pass below.
						values[i] = readerHelper.readHRDF(item.getSize());
						break;
					case 12 : // HRDG
						if(TRACE_ENABLED)
						{
							logger.debug(indent + "Reading value for item <"
								+ item.getName() + ">:"
								+ item.getTypeDescription()
								+ " (monetary amount with no currency) ...");
						}

						values[i] = readerHelper.readHRDG(item.getSize());
						break;
					default :
						if(TRACE_ENABLED)
						{
							logger.debug(indent + "Reading value for item <"
								+ item.getName() + ">:"
								+ item.getTypeDescription()
								+ " (regular item) ...");
						}

						values[i] = getValue(item);
				}

				if(TRACE_ENABLED)
				{
					logger.debug(indent + "Read value <" + values[i] + ">");
				}

				// Roles other than 4 and 5 consume nothing after the value.
				switch(item.getRole())
				{
					case 4 : // CURRENCY_AMOUNT
						if(TRACE_ENABLED)
						{
							logger.debug(indent + "Item <" + item.getName()
								+ "> has a currency role."
								+ " Reading associated decimal count ...");
						}

						// A non-digit decimal char, such as a blank, yields 0. That also replaces
						// any globalDecimal passed in and disables the HRDG scaling pass.
						gDecimal = 0;
						final char c = getChar();

						if((c >= '0') && (c <= '9'))
						{
							gDecimal = (c - '0');
						}

						if(TRACE_ENABLED)
						{
							logger.debug(indent + "Item <" + item.getName()
								+ "> with currency role has " + gDecimal
								+ " decimal(s)");
						}

						break;
					case 5 : // SYSTEM_CURRENCY_AMOUNT
						if(TRACE_ENABLED)
						{
							logger.debug(indent + "Item <" + item.getName()
								+ "> has a system currency role."
								+ " Reading decimal count ...");
						}

						// The digit scales the previous value, values[i - 1], which must already
						// hold a Number. This item must therefore follow its amount. At index 0
						// the bad index is wrapped into a DataDictionaryException below.
						final char digit = getChar();

						if((digit >= '0') && (digit <= '9'))
						{
							final int decimalsForFormatF = (digit - '0');

							if(TRACE_ENABLED)
							{
								logger.debug(indent + "Item <" + item.getName()
									+ "> with a system currency role has "
									+ decimalsForFormatF + " decimal(s)");
							}

							// Values[n-1] is the SYSTEM_CURRENCY_AMOUNT
							// (F format) affected by the decimals count
							// previously read
							if(decimalsForFormatF > 0)
							{
								// For example, 12345 with digit '3' becomes 12.345. Digit '0'
								// leaves the value as read.
								values[i - 1] =
									new Double(((Number) values[i - 1])
										.doubleValue()
										/ powerOfTen(decimalsForFormatF));
							}
						}
						else if(digit == ' ')
						{
							if(TRACE_ENABLED)
							{
								logger.debug("The count of decimals associated to item <"
									+ item.getName()
									+ "> is blank. Resetting monetary amount ...");
							}

							// Values[n-1] is the SYSTEM_CURRENCY_AMOUNT
							// (F format) affected which is null
							values[i - 1] = null;
						}
						break;
				} // end of switch(item.getRole())
			} // end of try
			catch(RuntimeException e)
			{
				// Add supplementary information to exception and re-throws it.
				// Specific processing for data dictionary exception
				DataDictionaryException exception;

				// A DataDictionaryException from getValue already carries the item fields, so only
				// the previous element name is added.
				if(e instanceof DataDictionaryException)
				{
					exception = (DataDictionaryException) e;
				}
				else
				{
					OPHRCLogger.main.error("3092", e, "Item");

					exception =
						new DataDictionaryException(
							"Exception while getting values", e);

					exception.elementName =
						item.getDataSection().getDataStructure().getName()
							+ item.getDataSection().getName() + "."
							+ item.getName();
					exception.parentElementName =
						item.getDataSection().getDataStructure().getName()
							+ item.getDataSection().getName();
					exception.entitySize = item.getSize();
					exception.entityFormat = item.getTypeAsObject().getLabel();
					exception.entityDecimal = item.getDecimal();
				}

				// Uses items[i - 1] even when that index lies before firstItem.
				if(i > 0)
				{
					if(items[i - 1] != null)
					{
						exception.previousElementName =
							items[i - 1].getDataSection()
								.getDataStructure().getName()
								+ items[i - 1].getDataSection().getName()
								+ "."
								+ items[i - 1].getName();
					}
				}

				throw exception;
			}
		} // end of for loop on items

		// Retrieve CURRENCY_AMOUNT values affected by the decimals count if
		// necessary
		if(gDecimal > 0)
		{
			for(int i = firstItem; i < (firstItem + count); i++)
			{
				item = items[i];

				try
				{
					if(item.getType() == 12) // HRDG
					{
						values[i] =
							new Double(((Number) values[i]).doubleValue()
								/ powerOfTen(gDecimal));
					}
				}
				catch(Exception e)
				{
					OPHRCLogger.main.error("3092", e, "Item");
					// Create the throwable to be returned
					final DataDictionaryException exception =
						new DataDictionaryException(
							"Exception while getting values", e);

					exception.elementName =
						item.getDataSection().getDataStructure().getName()
							+ item.getDataSection().getName() + "."
							+ item.getName();
					exception.parentElementName =
						item.getDataSection().getDataStructure().getName()
							+ item.getDataSection().getName();
					exception.entitySize = item.getSize();
					exception.entityFormat = item.getTypeAsObject().getLabel();
					exception.entityDecimal = item.getDecimal();

					// Add previous element information if any
					if(i > 0)
					{
						exception.previousElementName =
							items[i - 1].getDataSection()
								.getDataStructure().getName()
								+ items[i - 1].getDataSection().getName()
								+ "."
								+ items[i - 1].getName();
					}

					throw exception;
				}
			}
		}

		// Returns -1 when -1 was passed in and no currency-role item was read.
		return gDecimal;
	}

	protected final String getVariableString(final int variableSize)
			throws IOException
	{
		return getVariableString(variableSize, true);
	}

	/**
	 * Read a string whose content length is first read, its value being stored
	 * on <code>variableSize</code> chars :
	 * 
	 * <pre>
	 *   String contentLengthPart = reader.read(variableSize)
	 *   String stringContent = reader.read(Integer.parseInt(contentLengthPart))
	 * </pre>
	 * 
	 * @param variableSize
	 *        The number of chars where the content length is stored.
	 * @return the stringContent String
	 */
	protected final String getVariableString(final int variableSize,
			final boolean trim) throws IOException
	{
		// For example, variableSize 3 with "005HELLO" on the stream reads 5, then "HELLO".
		final int length = getUInt(variableSize);

		return getString(length, trim);
	}

	/**
	 * Reads this result from the given reader.
	 */
	public final void read(final Reader _reader, HRMessage request)
			throws IOException
	{
		// Ensure that parameters don't contradict the API
		Validate.isTrue(_reader != null, "The given reader is null");
		// Mark support is required because readMessagesToClient peeks two chars and rewinds.
		Validate.isTrue(_reader.markSupported(), "The given reader <"
			+ _reader.getClass().getName()
			+ "> doesn't support the mark() operation");

		reader = _reader;
		// A fresh helper per read binds every getXXX() call to this reader.
		readerHelper = new HRReaderHelper(reader);

		// Store message blocks if requested
		if(bStoreMessageBlocks)
		{
			if(reader instanceof BlockReader)
			{
				((BlockReader) reader).setStoreBlocks(bStoreMessageBlocks);
			}
		}

		try
		{
			// Failures are logged and rethrown unchanged. reader and readerHelper stay set because
			// clearing happens only after success.
			doRead(request);
		}
		catch(IOException e)
		{
			// toString() on a half-read result may itself throw, so a guarded description is
			// logged.
			OPHRCLogger.msgDesc.error("3101", getSafeDescription());
			throw e;
		}
		catch(RuntimeException e)
		{
			OPHRCLogger.msgDesc.error("3101", getSafeDescription());
			throw e;
		}

		if(OPHRCLogger.msgDesc.isDebugEnabled())
		{
			OPHRCLogger.msgDesc.debug(getDescription());
		}

		// Released after reading, so the result does not keep the stream; both fields are also
		// transient.
		readerHelper = null;
		reader = null;
	}

	/**
	 * Returns <code>toString()</code>, or an error text if it fails.
	 */
	private final String getSafeDescription()
	{
		String result;

		try
		{
			result = toString();
		}
		catch(Exception e)
		{
			result = "Error while getting message description: "
				+ e.getMessage();
		}

		return result;
	}

	protected final void skip(final int charactersToBeSkipped)
			throws IOException
	{
		// Reader.skip may skip fewer chars than asked. A short skip is not retried but reported as
		// an IOException.
		int charactersSkipped = (int) reader.skip(charactersToBeSkipped);

		if(charactersSkipped < charactersToBeSkipped)
		{
			throw new IOException("only " + charactersSkipped
				+ " characters have been skipped, " + "while "
				+ charactersToBeSkipped + " were requested");
		}
	}

	/**
	 * @see com.quatetro.openhr.msg.HRMessage#write(java.io.Writer)
	 */
	public void write(final Writer writer) throws IOException
	{
		// Results are only read from the server, never written.
		throw new UnsupportedOperationException("The method write(Writer)"
			+ " isn't supported for result <"
			+ getMessageDescription().getLabel() + ">");
	}

	/**
	 * Computes 10^<code>exponent</code>.
	 */
	private static final long powerOfTen(final int exponent)
	{
		// Callers pass a single decimal digit, 0 to 9, so the result fits in a long.
		switch(exponent)
		{
			case 0 :
				return 1;
			case 1 :
				return 10;
			case 2 :
				return 100;
			case 3 :
				return 1000;
			case 4 :
				return 10000;
			case 5 :
				return 100000;
			case 6 :
				return 1000000;
			default :
				return (long) Math.pow(10, exponent);
		}
	}

	/**
	 * Base of the optional "MC" block that precedes a result body. topic is the 2-char code read
	 * from the stream.
	 */
	public static abstract class MessageToClient implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public String topic;

		public MessageToClient(final String topic)
		{
			this.topic = topic;
		}

		protected abstract void doRead() throws IOException;
	}

	/**
	 * An inner class because doRead reads through the enclosing result's getString, so each
	 * instance holds a reference to that result.
	 */
	public class InformationRequestMessageToClient extends MessageToClient
	{
		private static final long serialVersionUID = 583780453581771714L;
		private String dataStructureName;
		private String dataSectionName;

		public InformationRequestMessageToClient()
		{
			super("DI");
		}

		protected void doRead() throws IOException
		{
			// The two fields take 4 chars in total and are trimmed.
			dataStructureName = getString(2);
			dataSectionName = getString(2);
		}

		/**
		 * @return Returns the dataSectionName.
		 */
		public String getDataSectionName()
		{
			return dataSectionName;
		}

		/**
		 * @return Returns the dataStructureName.
		 */
		public String getDataStructureName()
		{
			return dataStructureName;
		}
	}
}
