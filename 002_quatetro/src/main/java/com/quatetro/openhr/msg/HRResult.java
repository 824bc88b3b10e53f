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
 * Base class for messages results. Messages results are the HR-ACCESS
 * messages received, read and processed by Openhr-client.
 *
 */
public abstract class HRResult extends HRBaseMessage {


	/**
	 * Base class for messages sent from the server to the client.
	 *
	 */
	public abstract static class MessageToClient implements Serializable {
		
		
		/**
		 * Serial version UID.
		 */
		private static final long serialVersionUID = 1L;


		/**
		 * Topic.
		 */
		public String topic;
		
		
		/**
		 * Constructs a new message to client with the given topic.
		 */
		public MessageToClient(String inTopic) {
			topic = inTopic;
		}

		/**
		 * Reads this message to client from the wrapped reader.
		 */
		protected abstract void doRead() throws IOException;

	}  // MessageToClient
	
	
	/**
	 * Information request message to client.
	 *
	 */
	public class InformationRequestMessageToClient extends MessageToClient {
		
		
		/**
		 * Serial version UID.
		 */
		private static final long serialVersionUID = 583780453581771714L;



		/**
		 * Constructs a new information request message to client.
		 */
		public InformationRequestMessageToClient() {
			super("DI");
		}
		
		/* (non-Javadoc)
		 * @see com.quatetro.openhr.msg.HRResult.MessageToClient#doRead()
		 */
		@Override
		protected void doRead() throws IOException {

			dataStructureName = getString(2);
			dataSectionName = getString(2);
			
		}
		
		
		/**
		 * Datasection name.
		 */
		private String dataSectionName;

		
		/**
		 * Datastructure name.
		 */
		private String dataStructureName;


		/**
		 * Datasection name.
		 */
		public String getDataSectionName() {
			return dataSectionName;
		}


		/**
		 * Datastructure name.
		 */
		public String getDataStructureName() {
			return dataStructureName;
		}
		
		
	}  // InformationRequestMessageToClient
	
	
	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Common logger for all the instances derived from HRResult.
	 */
	protected static final Log logger = OPHRCLogger.main;


	/**
	 * Is the trace mode enabled when reading responses ?
	 */
	protected final boolean TRACE_ENABLED = logger.isDebugEnabled() && 
		HRSystemProperty.OPENHR_ENABLE_TRACE_MODE_WHEN_READING_RESPONSES.isTrue();
	
	
	/**
	 * Verifies that the code returned by the wrapped reader is equal to the given code.
	 *
	 * @param code Expected code.
	 */
	protected void checkCode(String code) throws IOException {
		// The first character is read alone so that, when the stream ends after it, a leading '0'
		// can be logged under code 3004 before the original exception is rethrown.
		char char1 = getChar();
		char char2;
		try {
			char2 = getChar();
		}
		catch (StringIndexOutOfBoundsException sex) {
			if (char1 == '0') {
				OPHRCLogger.main.error("3004", new Object[0]);
			}
			throw sex;
		}
		catch (IOException ioex) {
			if (char1 == '0') {
				OPHRCLogger.main.error("3004", new Object[0]);
			}
			throw ioex;
		}
		String curCode = new String(new char[] { char1, char2 });
		if (curCode.equals(code) == false) {
			// A system error result replaces the expected result. It is read from the same reader,
			// so its body follows the two code characters just consumed.
			if (curCode.equals(MessageDescription.R_SYSTEM_ERROR.getCode())) {
				
				// Read the system error result and report it.
				
				HRResultSystemError res = new HRResultSystemError();
				try {
					res.read(reader, null);
				}
				catch (Exception e) {
					OPHRCLogger.main.error("3088", e, new Object[0]);
				}
				throw new HRResultSYSTEMERRORException(res);
			}
			else {
				throw new InvalidResultTypeException(
					TString.format(
						"Unidentified result code #%1(%2) instead of #%3(%4)",
						curCode,
						MessageDescriptionRepository.getRepository().getMessageLabel(curCode),
						code,
						MessageDescriptionRepository.getRepository().getMessageLabel(code)
					)
				);
			}
		}
	}


	/**
	 * Reads the messages to client sent back by the Dispatcher, if any.
	 * The reader is reset when no message to client follows.
	 */
	protected void readMessagesToClient() throws IOException {

		boolean bHasMessageToClient = false;
		boolean bResetReader = false;
		// The mark covers only the two characters read below. reset() rewinds them when they are
		// not "MC", so the caller can parse that data as the result body.
		reader.mark(2);
		bResetReader = true;
		char[] chars = new char[2];
		int n = reader.read(chars);
		// A short read, fewer than 2 characters, counts as "no message to client" and the reader
		// is reset.
		bHasMessageToClient = (n == 2 && "MC".equals(new String(chars)));

		if (bHasMessageToClient) {
		
			// We have message(s) to client: read the master data record of the
			// messages to client to size the array of messages to client.
			
			int nMessages = getUInt(2);
			// The count is a 2-digit unsigned field, so at most 99 messages. When it is zero the
			// array is empty, not null.
			messagesToClient = new MessageToClient[nMessages];
			
			for (int i=0; i < nMessages; i++) {
				
				// Message length (not used).
				
				getUInt(3);
				String topic = getString(2);
				if (topic.equals("DI") == false) {
					
					// Only "information request" messages to client are handled.
					
					throw new ResultException("Unknown 'message to client' topic: " + topic);
				}
				MessageToClient m = new InformationRequestMessageToClient();
				m.doRead();
				messagesToClient[i] = m;
				
			}

		}
		else {
			// A null array, as opposed to an empty one, is what marks "no message to client" for
			// getMessagesToClient() and getMessageToClientDescription().
			messagesToClient = null;
			// This test is always true because bResetReader is set just after mark().
			if (bResetReader) {
				reader.reset();
			}
		}

	}
	
	
	
	/**
	 * Is BLOB data stored as blocks in readers derived for this class ?
	 */
	protected boolean bStoreMessageBlocks = false;
	
	
	/**
	 * Returns a human-readable description of the message to client received in this result. 
	 */
	protected String getMessageToClientDescription() {

		StringBuffer buffer = new StringBuffer(256);

		if (messagesToClient == null) {
			buffer.append(TString.addIndentLine("No message-to-client found", 1));
			return buffer.toString();
		}

		buffer.append(TString.addIndentLine(TString.toString(messagesToClient.length) + " message(s)-to-client", 1));
		for (int i=0; i < messagesToClient.length; i++) {
			MessageToClient curMessageToClient = messagesToClient[i];
			// Entries can be null when reading stopped on an unknown topic, so they are printed as
			// "null" instead of being dereferenced.
			if (curMessageToClient == null) {
				buffer.append(TString.addIndentLine("null", 2));
			}
			else {
				buffer.append(TString.addIndentLine("Topic = " + curMessageToClient.topic, 2));
				if (curMessageToClient instanceof InformationRequestMessageToClient) {
					buffer.append(TString.addIndentLine("Data structure = " +
						((InformationRequestMessageToClient)(curMessageToClient)).getDataStructureName(), 2));
					buffer.append(TString.addIndentLine("Data section = " +
						((InformationRequestMessageToClient)(curMessageToClient)).getDataSectionName(), 2));
				}
			}
		}
		
		return buffer.toString();

	}
	
	
	/**
	 * Returns a boolean read from the reader.
	 */
	protected final boolean getBoolean() throws IOException {
		return readerHelper.readBoolean();
	}


	/**
	 * Creates and returns a char array of the given size extracted from the reader.
	 */
	protected final char[] getCharArray(int size) throws IOException {
		return readerHelper.readChars(size);
    }


	/**
	 * Returns a char extracted from the reader.
	 */
    protected final char getChar() throws IOException {
        return readerHelper.readChar();
    }


	/**
	 * Returns a date extracted from the reader.
	 */
    protected final Date getDate() throws IOException {
        // The helper's date is rewrapped as java.sql.Date through its millisecond time.
        return new Date(readerHelper.readDate().getTime());
    }
    
    
	/**
	 * Array of messages-to-client.
	 */
	protected MessageToClient[] messagesToClient;


	/**
	 * Returns the list of messages to client in this result or null
	 * if no message to client have been received with this result.
	 */
	public MessageToClient[] getMessagesToClient() {
		return messagesToClient;	
	}


	protected abstract void doRead(HRMessage request) throws IOException;
	
	
	/**
	 * Returns an signed integer of the given size extracted from the reader.
	 */
	protected final int getSInt(int size) throws IOException {
	    return readerHelper.readSignedInteger(size);
	}

    
    /**
     * Returns a signed long of the given size extracted from the reader.
     */
    protected final long getSLong(int size) throws IOException {
        return readerHelper.readSignedLong(size);
	}

  
	/**
	 * Returns an trimmed string of the given size extracted from the reader.
	 */
    protected final String getString(int size) throws IOException {
        return readerHelper.readString(size, true);
	}


	/**
	 * Returns a string of the given size extracted from the reader, and
	 * trims the string if the trim parameter is <code>true</code>.
	 * 
	 * @param size Size of the string to read.
	 * @param trim Trim the string read ?
	 * @return Read string.
	 * @throws IOException
	 */
    protected final String getString(int size, boolean trim) throws IOException {
        return readerHelper.readString(size, trim);
	}


    /**
     * Returns a Serializable object of the given size read from the reader.
     */
	protected final Serializable getSerializable(int size) throws IOException, ClassNotFoundException {
        return readerHelper.readSerializable(size);
	}
	
	
    /**
     * Returns a timestamp extracted from the reader.
     * @throws IOException
     */
    protected final Timestamp getTS() throws IOException {
        return readerHelper.readTimestamp();
    }


    /**
     * Returns the time associated to the timestamp extracted from the reader.
     * @throws IOException
     */
    protected final long getTSAsLong() throws IOException {
    	// The result is milliseconds since the epoch, as given by Timestamp.getTime().
    	return getTS().getTime();
    }
    
    
    /**
     * Returns an unsigned integer of the given size extracted from the reader.
     */
    protected final int getUInt(int size) throws IOException {
        return readerHelper.readUnsignedInteger(size);
	}


    /**
	 * Returns an unsigned long of the given size extracted from the reader.
	 */
    protected final long getULong(int size) throws IOException {
        return readerHelper.readUnsignedLong(size);
	}


	/**
	 * Returns an object extracted from the reader and associated to the
	 * given IHRItem.
	 */
	protected final Object getValue(IHRItem item) throws IOException {
		// DataDictionaryException is enriched with item metadata and rethrown. Element names join
		// the data structure name and the data section name, followed by "." and the item name.
		try {
			return getValue(item.getType(), item.getSize(), item.getDecimal());
		}
		catch (DataDictionaryException e) {
			
			// Fill the fields of the DataDictionaryException.
			
			e.elementName = item.getDataSection().getDataStructure().getName() + 
				item.getDataSection().getName() +
				"." + item.getName();
			e.parentElementName = item.getDataSection().getDataStructure().getName() + 
				item.getDataSection().getName();
			e.entitySize = item.getSize();
			e.entityFormat = item.getTypeAsObject().getLabel();
			e.entityDecimal = item.getDecimal();
			
			// Rethrow the exception.
			
			throw e;
			
		}
	}


	/**
	 * Returns an object extracted from the reader and associated to the
	 * given item type, size and decimal.
	 */
	protected final Object getValue(short type, short size, short decimal) throws IOException {
        return readerHelper.readValue(type, size, decimal);
	}
	
	
	/**
	 * Returns a global decimal extracted from the reader.
	 * @param ihritems Item list to read.
	 * @param objects Array of read objects.
	 * @return Global decimal or -1 if no global decimal is associated to the given items.
	 * @throws IOException
	 */
	protected final int getValues(IHRItem ihritems[], Object objects[]) throws IOException {
		// This reads every item from index 0, starting with no global decimal (-1).
		return getValues(ihritems, objects, 0, ihritems.length, -1);
	}
	
	
	/**
	 * Returns a global decimal extracted from the reader.
	 * @param ihritems Item list to read.
	 * @param objects Array of read objects.
	 * @param nItems Number of items to read.
	 * @return Global decimal or -1 if no global decimal is associated to the given items.
	 * @throws IOException
	 */
	protected final int getValues(IHRItem ihritems[], Object objects[], int nItems) throws IOException {
		return getValues(ihritems, objects, 0, nItems, -1);
	}


	/**
	 * Returns a global decimal extracted from the reader.
	 * @param ihritems Item list to read.
	 * @param objects Array of read objects.
	 * @param firstItem Index of the first item to read.
	 * @param nItems Number of items to read.
	 * @param globalDecimal Global decimal (set to -1 if no global decimal exist).
	 * @return Global decimal or -1 if no global decimal is associated to the given items.
	 * @throws IOException
	 */
	protected final int getValues(
		IHRItem ihritems[], Object objects[], int firstItem, int nItems, int globalDecimal)
		throws IOException {

		return getValues(ihritems, objects, firstItem, nItems, globalDecimal, 1);

	}

	
	/**
	 * Returns a global decimal extracted from the reader.
	 * @param ihritems Item list to read.
	 * @param objects Array of read objects.
	 * @param firstItem Index of the first item to read.
	 * @param nItems Number of items to read.
	 * @param globalDecimal Global decimal (set to -1 if no global decimal exist).
	 * @param indentCount Indentation level of the logging.
	 * @return Global decimal or -1 if no global decimal is associated to the given items.
	 * @throws IOException
	 */
	protected final int getValues(
		IHRItem ihritems[], Object objects[], int firstItem, int nItems, int globalDecimal, int indentCount)
		throws IOException {
		
		// Read the values, interpreting currency roles; a currency item sets the
		// global decimal, which is then applied to the monetary amounts with no currency.
		
		int gDecimal = globalDecimal;
		String indent = StringUtils.repeat("   ", indentCount);
		
		for (int i = firstItem; i < firstItem + nItems; i++) {
			
			IHRItem ihritem = ihritems[i];
			String itemFullName = ihritem.getFullName();
			try {
				
				switch (ihritem.getType()) {

				case IHRItem.TYPE_MONETARY_AMOUNT_WITH_CURRENCY:

					if (TRACE_ENABLED) {
						logger.debug(indent + 
							"Reading value for item <" + ihritem.getName() + ">:" +
							ihritem.getTypeDescription() + " (monetary amount with currency) ...");
					}

					// Type 6 items are read with the helper's HRDF routine, and type 12 items with
					// its HRDG routine. Only type 12 values are later scaled by the global
					// decimal.
					objects[i] = readerHelper.readHRDF(ihritem.getSize());
					break;
					
				case IHRItem.TYPE_MONETARY_AMOUNT_WITH_NO_CURRENCY:
					
					if (TRACE_ENABLED) {
						logger.debug(indent + 
							"Reading value for item <" + ihritem.getName() + ">:" +
							ihritem.getTypeDescription() + " (monetary amount with no currency) ...");
					}

					objects[i] = readerHelper.readHRDG(ihritem.getSize());
					break;
					
				default:
					if (TRACE_ENABLED) {
						logger.debug(indent + 
							"Reading value for item <" + ihritem.getName() + ">:" +
							ihritem.getTypeDescription() + " (regular item) ...");
					}

					objects[i] = getValue(ihritem);
					break;
					
				}

				if (TRACE_ENABLED) {
					logger.debug(indent + 
						"Read value <" + objects[i] + ">");	
				}

				switch (ihritem.getRole()) {
					
				case IHRItem.ROLE_CURRENCY:
					
					if (TRACE_ENABLED) {
						logger.debug(indent + "Item <" + ihritem.getName() + 
							"> has a currency role. Reading associated decimal count ...");	
					}
					
					// The decimal count is a single character after the currency item. A
					// non-digit, such as a blank, leaves 0, and 0 disables scaling of type 12
					// amounts. A later currency item overwrites an earlier one.
					gDecimal = 0;
					char c = getChar();
					if (c >= '0' && c <= '9') {
						gDecimal = (c - '0');
					}

					if (TRACE_ENABLED) {
						logger.debug(indent + "Item <" + ihritem.getName() + 
							"> with currency role has " + gDecimal + " decimal(s)");	
					}

					break;
					
				case IHRItem.ROLE_F_CURRENCY:  // System currency role
					
					if (TRACE_ENABLED) {
						logger.debug(indent + "Item <" + ihritem.getName() + 
							"> has a system currency role. Reading decimal count ...");	
					}
					
					// Just read the count of decimals.
					
					c = getChar();
					if (c >= '0' && c <= '9') {
						int decimalsForFormatF = (c - '0');
						if (TRACE_ENABLED) {
							logger.debug(indent + "Item <" + ihritem.getName() + 
								"> with a system currency role has " + decimalsForFormatF + " decimal(s)");	
						}
						if (decimalsForFormatF > 0) {
							objects[i - 1] = new Double(
								((Number)(objects[i - 1])).doubleValue() / powerOfTen(decimalsForFormatF));
						}
					}
					else if (c == ' ') {
						if (TRACE_ENABLED) {
							logger.debug("The count of decimals associated to item <" + ihritem.getName() + 
								"> is blank. Resetting monetary amount ...");	
						}
						objects[i - 1] = null;
					}

				}
				
			}
			catch (RuntimeException e) {
				DataDictionaryException ddexception;
				if (e instanceof DataDictionaryException) {
					ddexception = (DataDictionaryException) e;
				}
				else {
					OPHRCLogger.main.error("3093", e, new Object[] { itemFullName });
					ddexception = new DataDictionaryException("Exception while getting values", e);
					
					// Fill the fields of the DataDictionaryException.
					
					ddexception.elementName = ihritem.getDataSection().getDataStructure().getName() + 
						ihritem.getDataSection().getName() +
						"." + ihritem.getName();
					ddexception.parentElementName = ihritem.getDataSection().getDataStructure().getName() + 
						ihritem.getDataSection().getName();
					ddexception.entitySize = ihritem.getSize();
					ddexception.entityFormat = ihritem.getTypeAsObject().getLabel();
					ddexception.entityDecimal = ihritem.getDecimal();
				}
				if (i > 0  &&  ihritems[i - 1] != null) {
					ddexception.previousElementName = ihritems[i - 1].getDataSection().getDataStructure().getName() + 
						ihritems[i - 1].getDataSection().getName() +
						"." + ihritems[i - 1].getName();
				}
				
				// Rethrow the exception.
				
				throw ddexception;
				
			}
			
		}

		// The second pass runs only after all items are read, because the currency item that sets
		// gDecimal may come after the amounts it scales. With gDecimal 3, an amount of 5000
		// becomes 5.0.
		if (gDecimal > 0) {
			
			// Apply global decimal.
			
			for (int i = firstItem; i < firstItem + nItems; i++) {
				
				IHRItem ihritem = ihritems[i];
				String itemFullName = ihritem.getFullName();
				try {
					switch (ihritem.getType()) {
					case IHRItem.TYPE_MONETARY_AMOUNT_WITH_NO_CURRENCY:
						// A null amount here causes a NullPointerException, which is reported as a
						// DataDictionaryException for this item.
						objects[i] = new Double(((Number) (objects[i])).doubleValue() / powerOfTen(gDecimal));
					}
				}
				catch (Exception e) {
					OPHRCLogger.main.error("3093", e, new Object[] { itemFullName });
					DataDictionaryException ddexception = 
						new DataDictionaryException("Exception while getting values", e);

					// Fill the fields of the DataDictionaryException.
					
					ddexception.elementName = ihritem.getDataSection().getDataStructure().getName() + 
						ihritem.getDataSection().getName() +
						"." + ihritem.getName();
					ddexception.parentElementName = ihritem.getDataSection().getDataStructure().getName() + 
						ihritem.getDataSection().getName();
					ddexception.entitySize = ihritem.getSize();
					ddexception.entityFormat = ihritem.getTypeAsObject().getLabel();
					ddexception.entityDecimal = ihritem.getDecimal();
					if (i > 0) {
						ddexception.previousElementName = ihritems[i - 1].getDataSection().getDataStructure().getName() + 
						ihritems[i - 1].getDataSection().getName() +
						"." + ihritems[i - 1].getName();
					}

					// Rethrow the exception.
					
					throw ddexception;
					
				}
			}
			
		}
		
		// Returns -1 when the caller passed -1 and no currency item was read. Returns 0 when a
		// currency item had a non-digit count.
		return gDecimal;
		
	}


	/**
	 * Gets a variable string of the given size extracted from the reader.
	 * (ie. a string of length determined by a leading number). Trims the string.
	 */
    protected final String getVariableString(int size) throws IOException {
		return getVariableString(size, true);
    }


	/**
	 * Gets a variable string of the given size extracted from the reader.
	 * (ie. a string of length determined by a leading number). Trims the string
	 * if the trim parameter is <code>true</code>.
	 */
    protected final String getVariableString(int size, boolean trim) throws IOException {
		// The length prefix has `size` digits. For example, with size 8, the prefix "00000005" is
		// followed by 5 characters.
		int length = getUInt(size);
		return getString(length, trim);
    }
    
    
	/**
	 * Executed when this result is read from the server. Each received
	 * message result is in fact an "HRResult" object. This object
	 * reads itself in the given reader.
	 * 
	 * @param reader Reader used to read the result from. The reader
	 * object <b>must</b> support the {@link Reader#mark(int)} and
	 * {@link Reader#reset()} methods.
	 * @param request HRMessage object which has submited the request
	 * that generated this result.
	 */
    public final void read(Reader reader, HRMessage request) throws IOException {

		Validate.isTrue(reader != null, "The given reader is null");
		// mark support is required because readMessagesToClient() peeks 2 characters and may call
		// reset().
		Validate.isTrue(reader.markSupported(), 
			"The given reader <" + reader.getClass().getName() + "> doesn't support the mark() operation");
		
    	this.reader = reader;
    	this.readerHelper = new HRReaderHelper(reader);

    	// Block storing is switched on only when a subclass set bStoreMessageBlocks and the reader
    	// is a BlockReader. Otherwise the reader's setting is left unchanged.
    	if (bStoreMessageBlocks && reader instanceof BlockReader) {
    		((BlockReader) reader).setStoreBlocks(bStoreMessageBlocks);
    	}

    	try {
		    doRead(request);
    	}
    	catch (IOException e) {
    		// getSafeDescription() is used here because the object is only partly read, and
    		// toString() could itself throw and hide the original error.
    		OPHRCLogger.msgDesc.error("3101", new Object[] { getSafeDescription() });
    		throw e;
    	}
    	catch (RuntimeException e) {
    		OPHRCLogger.msgDesc.error("3101", new Object[] { getSafeDescription() });
    		throw e;
    	}
	    
    	if (OPHRCLogger.msgDesc.isDebugEnabled()) {
			OPHRCLogger.msgDesc.debug(getDescription());
    	}

    	// The reader references are cleared only after a successful read. After a failure they
    	// stay set until the next read() call replaces them.
    	this.readerHelper = null;
	    this.reader = null;

    }

    
    /**
     * Returns <code>toString()</code> in a safe manner.
     */
    private final String getSafeDescription() {
    	try {
    		return toString();
    	}
    	catch (Exception e) {
    		return "Error while getting message description: " + e.getMessage();
    	}
    }


	/**
	 * Reader used internally.
	 */
    protected transient Reader reader;
	
	
	/**
	 * Reader helper.
	 */
	protected transient HRReaderHelper readerHelper;
	
	
	/**
	 * Skips the given number of characters in the wrapped reader.
	 */
	protected final void skip(int n) throws IOException {
		// A single skip() call may skip fewer characters than asked, even when more remain. A
		// short skip is treated as an error and is not retried.
		int nCharactersSkipped = (int) reader.skip(n);
		if (nCharactersSkipped < n) {
			throw new IOException("only " + nCharactersSkipped + " characters have been skipped, while " + n + " were requested");
		}
	}
    
	
	/**
	 * Write processing.
	 */
	public void write(Writer w) throws IOException {
		throw new UnsupportedOperationException(
			"The method write(Writer) isn't supported for result <" + getMessageDescription().getLabel() + ">");
	}


	/**
	 * Returns 10 to the "exp"-th power (exp >= 0).
	 * 
	 * @param exp Exponent (>= 0).
	 * @return 10 to the "exp"-th power.
	 */
	private final static long powerOfTen(int exp) {
		switch (exp) {
		case 0 : return 1;
		case 1 : return 10;
		case 2 : return 100;
		case 3 : return 1000;
		case 4 : return 10000;
		case 5 : return 100000;
		case 6 : return 1000000;
		default:
			// The switch avoids floating point for common exponents. Beyond 18 the long cast
			// saturates at Long.MAX_VALUE, which no longer equals a power of ten.
			return (long) Math.pow(10, exp);
		}
	}

	
}
