package com.quatetro.openhr;

import com.quatetro.openhr.helper.SQLBuffer;
import com.quatetro.openhr.rdbms.HRDBOracle;
import com.quatetro.util.TFormatter;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Represents a logged event. Every event is time stamped and identified by its key.
 */
public class LogEvent implements Serializable {
	/**
	 * Unique identifier of the object.
	 */
	private static final long serialVersionUID = 2867908464568190553L;
	
	/**
	 * Warning level.
	 */
	public static final char LEVEL_WARNING = 'W';
	
	/**
	 * Information level.
	 */
	public static final char LEVEL_INFO = 'I';
	
	/**
	 * Error level.
	 */
	public static final char LEVEL_ERROR = 'E';

	/**
	 * Identifies an event.
	 */
	public static class Key implements Serializable {
		/**
		 * Unique identifier of the object.
		 */
		private static final long serialVersionUID = 7133876178242389167L;
		/**
		 * Defaults to 0 until set.
		 */
		private long number;
		
		/**
		 * Get a string representation of the key.
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("[number=").append(number).append("]");
			return sb.toString();
		}
		
		public long getNumber() {
			return number;
		}
		
		public void setNumber(long number) {
			this.number = number;
		}
	}
	
	/**
	 * Formats select statements for log retrieval. String criteria containing a
	 * percentage (%) are compared using 'like', other criteria using '='.
	 * <p>
	 * Multiple criteria are joined using logical AND.
	 * <p>
	 * Setting a criterion again will override old value.
	 *
	 */
	public static class SQLFormatter {
		/**
		 * Supplies the quote and decimal characters used when building the SQL; it cannot be
		 * changed after construction.
		 */
		private final HRDatabase database;
		private String source;
		private String category;
		private String machine;
		/**
		 * 0 means no lower bound; appendTimestamp only adds a bound that is greater than zero.
		 */
		private long after = 0;
		private long before = 0;
		/**
		 * The char value 0 means no level filter; getSQL skips it.
		 */
		private char level;
		/**
		 * -1 means no client filter. A client id of 0 is still filtered on, even though a LogEvent
		 * reports 0 for an unspecified client.
		 */
		private long clientId = -1;
		private String userId;
		private String fileName;
		private String shortDescription;
		
		/**
		 * Constructs a new {@link LogEvent.SQLFormatter} using an Oracle database
		 * configuration.
		 * 
		 * @see HRDBOracle
		 */
		public SQLFormatter() {
			// Uses a single quote as the quote character and a dot as the decimal separator.
			this(new HRDBOracle('\'', '.'));
		}
		
		/**
		 * Constructor.
		 * 
		 * @param database database configuration. Ex: HROracle.
		 */
		public SQLFormatter(HRDatabase database) {
			this.database = database;
		}
		
		/**
		 * Sets source for formatter.
		 * 
		 * Value can be "a%" for finding all events whose source starts by 'a'.
		 * 
		 * Null is ignored.
		 * 
		 * @param source source to set.
		 * @see LogEvent#setSource(String)
		 */
		public void setSource(String source) {
			this.source = source;
		}
		
		public void setCategory(String category) {
			this.category = category;
		}
		
		public void setMachine(String machine) {
			this.machine = machine;
		}
	
		public void setAfter(long after) {
			this.after = after;
		}
		
		public void setBefore(long before) {
			this.before = before;
		}
		
		public void setLevel(char level) {
			this.level = level;
		}
		
		public void setClientId(long clientId) {
			this.clientId = clientId;
		}
		
		public void setUserId(String userId) {
			this.userId = userId;
		}
		
		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
		
		public void setShortDescription(String shortDescription) {
			this.shortDescription = shortDescription;
		}
		
		/**
		 * Get the WHERE statement for query. The statement does not contain WHERE
		 * keyword.
		 * 
		 * @return WHERE statement or empty stiring if no criteria is specified.
		 */
		public String getSQL() {
			SQLBuffer sqlBuffer = new SQLBuffer("", database);
			
			// Append all tokens in a proper order.
			// Method will check if token is null or not.
			appendToken(sqlBuffer, "SOURCE", source);
			appendToken(sqlBuffer, "CATEGO", category);
			appendToken(sqlBuffer, "SERVNM", machine);
			appendTimestamp(sqlBuffer, "TIMDEB", after, before);
			// Level is a primitive char, so 0 stands in for unset instead of null.
			if (level != 0) {
				appendToken(sqlBuffer, "POERRE", Character.toString(level));
			}
			// Resolves to the long overload, where -1 means skip.
			appendToken(sqlBuffer, "IDGPRG", clientId);
			appendToken(sqlBuffer, "USERID", userId);
			appendToken(sqlBuffer, "FILENM", fileName);
			appendToken(sqlBuffer, "DESCRS", shortDescription);
		
			// Criteria are combined only with AND, and values are bound as parameters; the result
			// has no WHERE keyword.
			return sqlBuffer.toString();
		}
		
		/**
		 * Appends or ignores token and return the buffer.
		 * 
		 * @param buffer SQL buffer to manipulate.
		 * @param name name of token.
		 * @param value value of token.
		 * @return the same SQL buffer.
		 */
		private SQLBuffer appendToken(SQLBuffer buffer, String name, String value) {
			if (value != null) {
				// An empty statement means this is the first criterion, so no leading AND is
				// written.
				if (buffer.getStatement().length() > 0) {
					buffer.append(" AND ");
				}
				// A '%' anywhere switches to LIKE. For example "a%" gives SOURCE like ?, while
				// "abc" gives SOURCE = ?.
				if (value.indexOf('%') < 0)	{
					buffer.append(name).append(" = ?");
				} else {
					buffer.append(name).append(" like ?");
				}
				// The placeholder was just appended, so the current parameter count is its index.
				buffer.setString(buffer.getParameterCount(), value);
			}
			
			return buffer;
		}
		
		/**
		 * Appends or ignores token and return the buffer.
		 * 
		 * @param buffer SQL buffer to manipulate.
		 * @param name name of token.
		 * @param value value of token.
		 * @return the same SQL buffer.
		 * @see #appendToken(SQLBuffer, String, String)
		 */
		private SQLBuffer appendToken(SQLBuffer buffer, String name, long value) {
			if (value != -1) {
				if (buffer.getStatement().length() > 0) {
					buffer.append(" AND ");
				}
				buffer.append(name).append(" = ?");
				buffer.setLong(buffer.getParameterCount(), value);
			}

			return buffer;
		}
		
		/**
		 * Appends timestamp if at least one token is defined.
		 * 
		 * @param buffer SQL buffer to manipulate.
		 * @param name name of column.
		 * @param after lower bound, ignored if not positive.
		 * @param before upper bound, ignored if not positive.
		 * @return the same SQL buffer.
		 */
		private SQLBuffer appendTimestamp(SQLBuffer buffer,
			String name, long after, long before) {
			
			// Each bound is added independently. For example after=1000 and before=0 gives only
			// TIMDEB >= ?.
			if (after > 0) {
				if (buffer.getStatement().length() > 0) {
					buffer.append(" AND ");
				}
				buffer.append(name).append(" >= ?");
				buffer.setTimestamp(buffer.getParameterCount(), new Timestamp(after));
			}
			
			if (before > 0) {
				if (buffer.getStatement().length() > 0) {
					buffer.append(" AND ");
				}
				buffer.append(name).append(" <= ?");
				buffer.setTimestamp(buffer.getParameterCount(), new Timestamp(before));
			}
			
			return buffer;
		}
	}
	
	/**
	 * Null until setNumber or setKey; getNumber and toString dereference it, so calling them
	 * before then throws a NullPointerException.
	 */
	private Key key;
	private String source;
	private String category;
	private String machine;
	/**
	 * Timestamp of start of event.
	 */
	private long timestamp;
	/**
	 * Timestamp of end of event.
	 */
	private long endTimestamp;
	private char level;
	private long clientId;
	private String userId;
	private String fileName;
	private String shortDescription;
	private String longDescription;
	private String additional;
	
	
	/**
	 * Gets the number of the event key.
	 * 
	 * @return the number of the event key.
	 */
	public long getNumber() {
		// Throws a NullPointerException if neither setNumber nor setKey has run.
		return key.number;
	}
	
	public void setNumber(long number) {
		// Creates the key on first use so the number can be stored without a separate setKey call.
		if (key == null) {
			key = new Key();
		}
		
		key.number = number;
	}
	
	/**
	 * Gets server source of the event.
	 * 
	 * @return event server source.
	 */
	public String getSource() {
		return source;
	}
	
	public void setSource(String source) {
		this.source = source;
	}
	
	/**
	 * Gets category of the log to which the event pertains.
	 * 
	 * @return category of the log to which the event pertains.
	 */
	public String getCategory() {
		return category;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}
	
	/**
	 * Gets machine name to which the event pertains.
	 * 
	 * @return machine name to which the event pertains.
	 */
	public String getMachine() {
		return machine;
	}
	
	public void setMachine(String machine) {
		this.machine = machine;
	}
	
	/**
	 * Get timestamp of the event.
	 *  
	 * @return timestamp of the event.
	 */
	public long getTimestamp() {
		return timestamp;
	}
	
	/**
	 * Sets the timestamp of the event.
	 * 
	 * @param timestamp timestamp to set.
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public Key getKey() {
		return key;
	}
	
	public void setKey(Key key) {
		this.key = key;
	}
	
	/**
	 * Get the level of event.
	 * 
	 * Level indicates if event should be treated as an error,
	 * a warning or information only.
	 * Use <code>LEVEL_XXX</code> static fields.
	 * 
	 * @return level of event.
	 */
	public char getLevel() {
		return level;
	}
	
	/**
	 * Set level of event.
	 * 
	 * Use <code>LEVEL_XXX</code> static fields.
	 * 
	 * @param level level of event.
	 */
	public void setLevel(char level) {
		this.level = level;
	}
	
	/**
	 * Get client Id specification.
	 * Value is 0 if id is unspecified.
	 */
	public long getClientId() {
		return clientId;
	}
	
	/**
	 * Sets the client Id of the event.
	 * 
	 * @param clientId client Id.
	 */
	public void setClientId(long clientId) {
		this.clientId = clientId;
	}

	/**
	 * Get code of user or system user that launched the execution event.
	 */
	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * Return file name from which the event was created from.
	 * 
	 * @return file name from which the event was created from.
	 */
	public String getFileName() {
		return fileName;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getShortDescription() {
		return shortDescription;
	}
	
	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	/**
	 * Get a long description of the event.
	 * 
	 * @return a string representing event.
	 */
	public String getLongDescription() {
		return longDescription;
	}
	
	/**
	 * Set the long description of the event.
	 * 
	 * @param longDescription the long description of the event.
	 */
	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}

	public String getAdditional() {
		return additional;
	}

	public void setAdditional(String additional) {
		this.additional = additional;
	}

	/**
	 * Gets the timestamp on which event stopped.
	 * @return time at which event stopped (it ends).
	 */
	public long getEndTimestamp() {
		return endTimestamp;
	}

	/**
	 * Set end timestamp of event.
	 * 
	 * @param endTimestamp
	 */
	public void setEndTimestamp(long endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	/**
	 * Returns a string representation of the event.
	 * Content includes timestamp
	 * 
	 * @return a string representation of the event.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[number=").append(key.number);
		sb.append(", source=").append(source);
		sb.append(", category=").append(category);
		sb.append(", machine=").append(machine);
		// The timestamp is in epoch milliseconds, and 0 is formatted as the epoch instead of being
		// left out.
		sb.append(", timestamp=").append(TFormatter.getIsoTimestampFormat().format(new Timestamp(timestamp)));
		sb.append(", shortDescription=").append(shortDescription);
		sb.append("]");
		
		return sb.toString();
	}
}
