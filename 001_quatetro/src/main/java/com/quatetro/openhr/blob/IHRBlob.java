package com.quatetro.openhr.blob;

import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRDataStructure;
import com.quatetro.openhr.IHRItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * <p>An interface for a BLOB object.
 * <br>A BLOB object is used to store a binary object, in a fashion that is independent of the type of storage.
 */
public interface IHRBlob {

	/**
	 * This enum is used to identify where is located the original source of the binary.
	 */
	public static final class Storage extends org.apache.commons.lang.enums.Enum {
		private static final long serialVersionUID = -7027374904360810501L;
	
		
		// 2 caracters
		public static final String ARCHIVE_VOLUME_VALUE = "AR";
		
		// 2 caracters
		public static final String DATABASE_VALUE = "BL";

		// 2 caracters
		public static final String EXTERNAL_VOLUME_VALUE = "EX";

		
		public static final Storage ARCHIVE_VOLUME = new Storage("ARCHIVE VOLUME", ARCHIVE_VOLUME_VALUE);
		public static final Storage DATABASE = new Storage("DATABASE", DATABASE_VALUE);
		public static final Storage EXTERNAL_VOLUME = new Storage("EXTERNAL VOLUME", EXTERNAL_VOLUME_VALUE);
	
		
		
	    /**
	     * Get the Enum value for a given value, if any.
	     * 
	     * 	@param value	The value
	     * 	@return			The corresponding Enum ; if no corresponding Enum exists, an IllegalArgumentException
	     * 					is thrown.
	     *  @throws IllegalArgumentException	if the given value has no associated Enum.
	     */
	    public static Storage byValue(String value) {
	    	// The comparison is exact and case-sensitive. A null value falls through to the
	    	// exception.
	    	if (ARCHIVE_VOLUME_VALUE.equals(value)) {
	    		return ARCHIVE_VOLUME;
	    	} else if (DATABASE_VALUE.equals(value)) {
	    		return DATABASE;
	    	} else if (EXTERNAL_VOLUME_VALUE.equals(value)) {
	    		return EXTERNAL_VOLUME;
	    	}
	    	
    		throw new IllegalArgumentException("Invalid value <" + value + ">. Allowed values are " +
					"[" + ARCHIVE_VOLUME_VALUE + "," + DATABASE_VALUE + "," + EXTERNAL_VOLUME_VALUE + "]");
	    }
	    

	    
	    /**
	     * Retrieve the Enum associated to a given String
	     * 
		 *  @param name		The String name of the Enum to retrieve.
		 *  @return the Enum.
   		 */
		public static Storage getEnum(String name) {
	        return (Storage) getEnum(Storage.class, name);
	    }
	
	    /**
		 *  Retrieve the Map of Enums.
		 *  @return a read-only Map of Enum instances, indexed by their names.
		 */
	    public static Map<String, Storage> getEnumMap() {
	        return getEnumMap(Storage.class);
	    }
	
		/**
		 *  Retrieve the List of Enums.
		 *  @return a read-only List of Enum instances.
		 */
	    public static List<Storage> getEnumList() {
	        return getEnumList(Storage.class);
	    }
	
		/**
		 *  Retrieve an iterator over this Enum.
		 *  @return an Iterator over the Enums.
		 */
	    public static Iterator<Storage> iterator() {
	        return iterator(Storage.class);
	    }

	    
	    /**
	     * Private field that contains the corresponding value of the Enum
	     */
		private final String value;
	
	    
	    /**
	     * Private constructor
	     * 
	     * 	@param name		The String name for this Enum (unique)
	     * 	@param value	The corresponding character value
	     */
		private Storage(String name, String value) {
	        super(name);
	        this.value = value;
	    }

	    

		/**
		 * Retrieve the Value associated to this Enum
		 * 
		 * @return the Enum value
		 */
		public final String getValue() {
			return value;
		}
		
	}

	
	
	/**
	 * A serializable description of an <code>IHRBlob</code> instance.
	 */
	public interface Description extends Serializable, Comparable<Description> {
		
		/**
		 * Retrieve the theme of the <code>IHRBlob</code>, that indicates which kind of information is
		 * stored into the storage.
		 *  
		 * @return The theme of the blob
		 */
		public abstract String getTheme();

		/**
		 * Retrieve the location of the original source of the binary.
		 * 
		 * @return the original source of the binary or a String that unambiguously points to the binary
		 */
		public abstract String getURL();

		
		/**
		 * Retrieve the Storage instance of the <code>IHRBlob</code>, that indicates where are stored
		 * the binaries of the <code>IHRBlob</code>.
		 * <ul>
		 * <li>The <code>IHRBlob</code> is located inside a DataBase ; the associated Storage type is DATABASE.</li>
		 * <li>The <code>IHRBlob</code> is located elsewhere ; the associated Storage type is ARCHIVE_VOLUME.</li>
		 * <li>The <code>IHRBlob</code> is located on an external volume ; the associated Storage type
		 *  is EXTERNAL_VOLUME.</li>
		 * </ul> 
		 *  
		 * @return the storage
		 * 
		 * @see Storage
		 * @see #getKey()
		 * @see #getURL()
		 */
		public abstract Storage getStorage();

		
		/**
		 * Retrieve the Key instance of the <code>IHRBlob</code>, that uniquely identifies the BLOB.
		 *  
		 * @return the unique key
		 * 
		 * @see Key
		 * @see #getStorage()
		 */
		public abstract Key getKey();
		
		
		/**
		 * Retrieve the timestamp for the last update of the <code>IHRBlob</code>.
		 *  
		 * @return the last update timestamp
		 */
		public abstract Timestamp getLastUpdateTimestamp();

		
		/**
		 * Retrieve the filename under which the content of the <code>IHRBlob</code> must be stored.
		 *  
		 * @return the filename
		 */
		public abstract String getFilename();
		
	}
	
	
	/**
	 * A class to handle a BLOB primary key.
	 * <p>The key is based on the concepts of dossier and lines.
	 * <p><b>NOTE:</b>Two Key objects are equal if all their fields
	 * are equal.
	 */
	public final static class Key implements Serializable, Comparable<Key> {
		
		/**
		 * The regular expression Pattern for the String format 
		 */
		private final static Pattern KEY_PATTERN = Pattern.compile("^(-?[0-9]+)_([A-Z0-9]{2})([A-Z0-9]{2})([A-Z0-9]{1,6})_(-?[0-9]+)$");
		
		/**
		 * The value assigned to the line number for a Key which is not yet associated with a line.
		 */
		public final static int UNDEFINED_NULIGN = -1000;
		
		/**
		 * Formatter for serial numbers, without grouping separators.
		 */
		private final static DecimalFormat INTEGER_DECIMAL_FORMAT = new DecimalFormat("###################");

		private static final long serialVersionUID = -2012631201150141777L;
		
		
		private final int nudoss;
		private final String dataStructure;
		private final String dataSection;
		private final String item;
		private final int nulign;
		
		
		/**
		 * Builds a new Key from the given nudoss, data structure, data section,
		 * item and nulign.
		 * 
		 * 	@param nudoss		The dossier serial number
		 * 	@param dataStructure	The dossier data structure
		 * 	@param dataSection		The dossier data section
		 * 	@param item			The unique item of the cell which contains the BLOB
		 * 	@param nulign		The line serial number
		 * @throws IllegalArgumentException if the given parameters are not valid
		 */
		public Key(int nudoss, String dataStructure, String dataSection, String item, int nulign) {
			super();
		
			// isBlank runs first, so a null structure fails here with a message rather than with a
			// NullPointerException on length().
			Validate.isTrue(!StringUtils.isBlank(dataStructure), "The given data structure <" + dataStructure + "> is blank");
			Validate.isTrue(dataStructure.length() == IHRDataStructure.DATA_STRUCTURE_LENGTH, "The given data structure <" + dataStructure + "> must be a " + Integer.toString(IHRDataStructure.DATA_STRUCTURE_LENGTH) + " char String");
			Validate.isTrue(!StringUtils.isBlank(dataSection), "The given data section <" + dataSection + "> is blank");
			Validate.isTrue(dataSection.length() == IHRDataSection.DATA_SECTION_LENGTH, "The given data section <" + dataSection + "> must be a " + Integer.toString(IHRDataSection.DATA_SECTION_LENGTH) + " char String");
			Validate.isTrue(!StringUtils.isBlank(item), "The given item <" + item + "> is blank");
			// The item length is only capped. The structure and section must be exactly 2
			// characters.
			Validate.isTrue(item.length() <= IHRItem.ITEM_LENGTH, "The given item <" + item + "> is too long. Item names are limited to " + Integer.toString(IHRItem.ITEM_LENGTH) + " chars");
	
			this.nudoss = nudoss;
			this.dataStructure = dataStructure;
			this.dataSection = dataSection;
			this.item = item;
			this.nulign = nulign;
		}
		
		
		/**
		 * Builds a new Key from the given nudoss, data structure, data section and item.
		 * <p><b>NOTE:</b>The line number is set to <code>0</code>.
		 * 
		 * 	@param nudoss		The dossier serial number
		 * 	@param dataStructure	The dossier data structure
		 * 	@param dataSection		The dossier data section
		 * 	@param item			The unique item of the cell which contains the BLOB
		 */
		public Key(int nudoss, String dataStructure, String dataSection, String item) {
			this(nudoss, dataStructure, dataSection, item, 0);
		}
	
		
		/**
		 * Retrieve the data section
		 * 
		 * 	@return the data section
		 */
		public final String getDataSection() {
			return dataSection;
		}
	
	
		/**
		 * Retrieve the data structure
		 * 
		 * 	@return the data structure
		 */
		public final String getDataStructure() {
			return dataStructure;
		}
	
	
		/**
		 * Retrieve the item
		 * 
		 * 	@return the item
		 */
		public final String getItem() {
			return item;
		}
	
	
		/**
		 * Retrieve the dossier serial number
		 * 
		 * 	@return the dossier serial number
		 */
		public final int getNudoss() {
			return nudoss;
		}
	
	
		/**
		 * Retrieve the line number
		 * 
		 * 	@return the line number
		 */
		public final int getNulign() {
			return nulign;
		}
	
	
		/**
		 * Check if the BLOB key matchs the given data structure; the comparison is case-sensitive.
		 *  
		 * @param dataStructure The data structure to check.
		 * @return <code>true</code> if the filter is matched; else <code>false</code>
		 */
		public boolean matchsDataStructure(String dataStructure) {
			return StringUtils.equals(this.dataStructure, dataStructure);
		}
		
		
		/**
		 * Check if the BLOB key matchs the given data section; the comparison is case-sensitive.
		 *  
		 * @param dataSection The data section to check.
		 * @return <code>true</code> if the filter is matched; else <code>false</code>
		 */
		public boolean matchsDataSection(String dataSection) {
			return StringUtils.equals(this.dataSection, dataSection);
		}
		
		
		/**
		 * Check if the BLOB key matchs the given dossier.
		 * @param nudoss The dossier to check.
		 * @return <code>true</code> if the filter is matched; else <code>false</code>
		 */
		public boolean matchs(int nudoss) {
			return this.nudoss == nudoss;
		}
		
		
		/**
		 * Check if the BLOB key is associated to the given dossier and the given data structure.
		 * @param nudoss The dossier to check.
		 * @param dataStructure The data structure to check.
		 * @return <code>true</code> if the filter is matched; else <code>false</code>
		 */
		public boolean matchs(int nudoss, String dataStructure) {
			return matchs(nudoss) && matchsDataStructure(dataStructure);
		}
		
		/**
		 * Check if the BLOB key is associated to the given dossier, the given data structure and the given data section.
		 * @param nudoss The dossier to check.
		 * @param dataStructure The data structure to check.
		 * @param dataSection The data section to check.
		 * @return <code>true</code> if the filter is matched; else <code>false</code>
		 */
		public boolean matchs(int nudoss, String dataStructure, String dataSection) {
			return matchs(nudoss, dataStructure) && matchsDataSection(dataSection);
		}
		
		
		/**
		 * Check if the BLOB key is associated to the given dossier, the given data structure,
		 * the given data section and the given line number.
		 * 
		 * @param nudoss The dossier to check.
		 * @param dataStructure The data structure to check.
		 * @param dataSection The data section to check.
		 * @param nulign The line number to check.
		 * @return <code>true</code> if the key is matched; else <code>false</code>
		 */
		public boolean matchs(int nudoss, String dataStructure, String dataSection, int nulign) {
			return matchs(nudoss, dataStructure, dataSection) && this.nulign == nulign;
		}


		/**
		 * Return the serialized version of the BLOB Key, in the format parsed by {@link #parse(String)}.
		 * 
		 * 	@return		The <code>String</code> with the serialized version.
		 */
		public String serialize()
		{
			// The pattern has no grouping separators, so they are left out. Keys whose parts
			// contain lowercase letters or other characters cannot be read back by parse.
			synchronized (INTEGER_DECIMAL_FORMAT) {
				return new StringBuffer(512).append(INTEGER_DECIMAL_FORMAT.format(nudoss)).append("_").
					append(dataStructure).
					append(dataSection).
					append(item).
					append("_").append(INTEGER_DECIMAL_FORMAT.format(nulign)).toString();
			}
		}

		
		/**
		 * Return the BLOB Key as shown in log lines: its serialized version.
		 * 
		 * 	@return		The <code>String</code> that identifies the Key.
		 * 	@see #serialize()
		 */
		public String formattedId() {
			return serialize();
		}

		
		/**
		 * Parse a String in the serialize format and return a new <code>Key</code> object representing this
		 * <code>String</code>
		 * 
		 * 	@param string		The <code>String</code> to parse.
		 * 	@return				A parsed <code>Key</code>
		 * 	@throws ParseException	if the specified string cannot be parsed.
		 */
		public static Key parse(String string) throws ParseException {
			if (string == null) throw new IllegalArgumentException("The given string to parse is null");
			
			Matcher matcher = KEY_PATTERN.matcher(string);
			// find() with the ^ and $ anchors tests the whole string. For example "12_ZYAB
			// PHOTO_0" fails because of the space, and "-5_ZYABPHOTO_-1000" parses to nudoss -5
			// and nulign -1000.
			if (matcher.find()) {
				// This can still throw NumberFormatException when the digits are too many for an
				// int, because the pattern does not limit their count.
				int nudoss = Integer.parseInt(matcher.group(1));
				String dataStructure = matcher.group(2);
				String dataSection = matcher.group(3);
				String item = matcher.group(4);
				int nulign = Integer.parseInt(matcher.group(5));
				
				// The constructor checks the lengths again. The pattern already limits the item to
				// 1 to 6 uppercase letters or digits, which is stricter than the constructor, and
				// the constructor allows lowercase.
				return new Key(nudoss, dataStructure, dataSection, item, nulign);
			} else if (matcher.lookingAt()) {
				throw new ParseException("Unable to parse String <" + string + "> as a Key", matcher.end()); 
			} else {
				throw new ParseException("Unable to parse String <" + string + "> as a Key", 0);
			}
		}
		
		
		//-************************--O--V--E--R--R--I--D--E--S--*********************-
		
		
		/**
		 * Prevent cloning the Key
		 * 
		 * @return Nothing
		 * @throws CloneNotSupportedException in all cases
		 */
		protected final Object clone() throws CloneNotSupportedException {
			// Key is final and immutable, so there is never a reason to copy one.
			throw new CloneNotSupportedException();
		}
		
		
		/**
		 * All five fields take part, so the same cell on a different line is a different key. This
		 * matches hashCode and compareTo.
		 */
		public final boolean equals(Object obj) {
			if (obj == null) return false;
			if (obj == this) return true;
			
			if (obj instanceof Key) {
				final Key key = (Key) obj;
				
				return (nudoss == key.nudoss) &&
					   StringUtils.equals(dataStructure, key.dataStructure) &&
					   StringUtils.equals(dataSection, key.dataSection) &&
					   StringUtils.equals(item, key.item) &&
					   (nulign == key.nulign);
			}
			
			return false;
		}
	
		
		public String toString() {
			return new StringBuffer(1024).
				append("Key[").
				append("nudoss=").append(nudoss).
				append(",dataStructure=").append(dataStructure).
				append(",dataSection=").append(dataSection).
				append(",item=").append(item).
				append(",nulign=").append(nulign).
				append("]").toString();
		}
	
		
		public final int hashCode() {
			int hash = 41;
			
			// The int arithmetic may overflow and wrap. That is harmless for a hash.
			hash = hash * 53 + nudoss;
			
			if (dataStructure != null) hash = hash * 53 + dataStructure.hashCode();
			if (dataSection != null) hash = hash * 53 + dataSection.hashCode();
			if (item != null) hash = hash * 53 + item.hashCode();
			
			hash = hash * 53 + nulign;
			
			return hash;
		}
		
		
		//-************************--I--N--T--E--R--F--A--C--E--S--**********************-
	
	
		/**
		 * Compare two Keys
		 * 
		 * @return		A negative number if the instance is less than the specified object;
		 * 				A positive number if the instance is greater than the specified object;
		 * 				Zero if the instance is equals to the specified object. 
		 */
		public int compareTo(Key key) {
			// Subtraction can overflow when the two dossier numbers lie far apart with opposite
			// signs, for example Integer.MAX_VALUE minus -1, and then the sign of the result is
			// inverted.
			if (nudoss != key.nudoss) return nudoss - key.nudoss;
			
			if (!StringUtils.equals(dataStructure, key.dataStructure)) return dataStructure.compareTo(key.dataStructure);
			if (!StringUtils.equals(dataSection, key.dataSection)) return dataSection.compareTo(key.dataSection);
			if (!StringUtils.equals(item, key.item)) return item.compareTo(key.item);
			// The same overflow applies to line numbers. Keys at UNDEFINED_NULIGN (-1000) compare
			// below every line number of -999 or more.
			if (nulign != key.nulign) return nulign - key.nulign;
			
			return 0;
		}

		
		/**
		 * Check if the Key is a temporary Key, i.e. a Key which is associated
		 * with a negative line number or a negative dossier number.
		 * 
		 * 	@return		<code>true</code> if the Key is temporary.
		 */
		public boolean isTemporary() {
			// A line number of -1 or below marks a temporary key, and so does UNDEFINED_NULIGN.
			// Line 0, which the four-argument constructor sets, counts as final when the dossier
			// number is not negative.
			return (nulign <= -1) || (nudoss < 0);
		}
	
		
		/**
		 * Check if the Key is a final Key, as opposed to temporary Key.
		 * <br>This method returns the opposite of {@link #isTemporary()}
		 * 
		 * 	@return		<code>true</code> if the Key is final (i.e. not temporary).
		 */
		public boolean isFinal() { return !isTemporary(); }

	}
	
	
	/**
	 * Get the key of the Blob.
	 * 
	 * 	@return The Key of the Blob.
	 */
	public abstract Key getKey();
	
	
	/**
	 * Get the Description of the Blob.
	 * 
	 *	@see	Description
	 * 	@return	The Description of the Blob.
	 */
	public abstract Description getDescription();
	
	
	/**
	 * Retrieve the theme of the <code>IHRBlob</code>, that indicates which kind of information is
	 * stored into the storage.
	 *  
	 * @return The theme of the blob
	 */
	public abstract String getTheme();
	
	
	/**
	 * Sets the theme of the <code>IHRBlob</code>.
	 * 
	 * 	@param theme		The theme
	 */
	public abstract void setTheme(String theme);
	
	
	/**
	 * Sets the filename which is bound to the BLOB.
	 * 
	 * 	@param filename		The filename
	 */
	public abstract void setFilename(String filename);
	
	
	/**
	 * Retrieve the timestamp for the last update.
	 * 
	 * 	@return The TimeStamp for the last update.
	 */
	public Timestamp getLastUpdateTimestamp();
	
	
	/**
	 * Retrieve the storage type of the Blob.
	 * <ul>
	 * <li>The <code>IHRBlob</code> is located inside a DataBase ; the associated Storage type is DATABASE.</li>
	 * <li>The <code>IHRBlob</code> is located elsewhere ; the associated Storage type is ARCHIVE_VOLUME.</li>
	 * <li>The <code>IHRBlob</code> is located on an external volume ; the associated Storage type
	 *  is EXTERNAL_VOLUME.</li>
	 * </ul> 
	 * 
	 * 	@return	The Storage type of the Blob.
	 * 	@see #getKey()
	 */
	public abstract Storage getStorage();
	
	
	/**
	 * The filename of the BLOB
	 * 
	 * 	@return The filename of the BLOB.
	 */
	public abstract String getFilename();
	
	
	/**
	 * Retrieve the original source of the binary of the Blob.
	 * 
	 * 	@return	The url of the Blob.
	 */
	public abstract String getURL();
	
	
	/**
	 * Retrieve the name of the blob.
	 * 
	 * 	@return	the name of the BLOB.
	 */
	public abstract String getBlobName();
	
	
	/**
	 * Check if the content of the BLOB is available.
	 * 
	 * 	@return <code>true</code> if the content of the BLOB is available, else <code>false</code>.
	 */
	public abstract boolean isContentAvailable();
	
	
	/**
	 * Retrieves the content of the BLOB.
	 * 
	 * @return the content of the BLOB, as a stream of bytes.
	 * 
	 * @throws IOException if any problem appears during the retrieval of the content.
	 */
	public abstract InputStream getContent() throws IOException;
	
	
	/**
	 * Sets the content of the BLOB.
	 * 
	 * @param content	the content of the BLOB, as a stream of bytes.
	 * 
	 * @throws IOException if any problem appears while reading the content.
	 */
	public abstract void setContent(InputStream content) throws IOException;
	
	
	/**
	 * Replaces the content of the BLOB with the content of the given file.
	 * 
	 * 	@param file		The file to be set as content.
	 * 	@throws IOException	in case of problems with the source file
	 */
	public abstract void setContent(File file) throws IOException;
	
	
	/**
	 * Writes the content of the BLOB to the specified output stream.
	 *
	 * @param output the BLOB will be written to it as a sequence of bytes
	 * @return The number of bytes written to the output stream
	 * @throws IOException	in case of problems with the output stream
	 */
	public abstract int writeTo(OutputStream output) throws IOException;
	
	
	/**
	 * Writes the content of the BLOB to the specified file.
	 * 
	 * 	@param file	File to write
	 * 	@return The number of bytes written
	 * 	@throws IOException	in case of problems with the file
	 */
	public abstract int writeTo(File file) throws IOException;

	
	/**
	 * Check if the referenced BLOB exists.
	 * 
	 * 	@return	<code>true</code> if the BLOB exists; <code>false</code> otherwise
	 */
	public abstract boolean exists();
}
