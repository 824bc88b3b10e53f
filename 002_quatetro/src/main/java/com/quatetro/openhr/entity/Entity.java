package com.quatetro.openhr.entity;

import com.quatetro.io.GCodeDecoder;
import com.quatetro.openhr.OPHRCLogger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/** Immutable entity. Use {@link EntityBuilder} to instantiate it. <br/>
 * Note: All the instances can be reused over time !.
 * <p/>
 * A user-defined type can be created with {@link Type#byValue(String)} method.
  */
public class Entity implements Serializable {
	// **************************************************************************
	// CONSTANTS
	// **************************************************************************
	private static final long serialVersionUID = -5902186415536810245L;

	// **************************************************************************
	// PROPERTIES
	// **************************************************************************
	//__Mandatory properties___________________________________________________

	private final String name;
	/**
	 * Type and name together form the ID; equals and hashCode also depend on the encoded value,
	 * publisher and publishing timestamp.
	 */
	private final Type type;
	/**
	 * Not final: filled in by getBytes() as a side effect of the first successful decode, and
	 * stays null when the value is blank or decoding fails.
	 */
	private String contentType;
	/**
	 * May be null or blank, in which case every decoder method yields an empty buffer rather than
	 * null.
	 */
	private final String encodedValue;
	private final String publisherId;
	private final String version;

	// __Non mandatory properties_______________________________________________
	private final Timestamp publishingTimestamp;

	// Transient________________________________________________________________
	/**
	 * Transient, only for a use when comparing entities. Contains an ID
	 composite key
	 */
	private transient ID id;
	/**
	 * Cache storage to decode only once
	 */
	private transient byte[] decodedValue;

	// **************************************************************************
	// INNER CLASSES
	// **************************************************************************
	public static final class ID implements Serializable, Comparable<ID> {
		// Consts____________________________________________________________
		private static final long serialVersionUID = -1148792656385774680L;

		// Properties________________________________________________________
		private final Type type;
		private final String name;

		// Constructors______________________________________________________
		public ID(final Type aType, final String aName) {
			// TODO: Confirm that type or name can't be null ?
			Validate.isTrue(aType != null, "The given type is null");
			Validate.isTrue(!StringUtils.isBlank(aName), "The given name <"
					+ aName + "> is blank");

			type = aType;
			name = aName;
		}

		// Getters___________________________________________________________
		public final String getName() {
			return this.name;
		}

		public final Type getType() {
			return this.type;
		}

		// Equality__________________________________________________________
		@Override
		public final boolean equals(final Object obj) {
			boolean equal = false;

			if (null == obj) {
				equal = false;
			} else if (obj == this) {
				equal = true;
			} else if (obj instanceof ID) {
				final ID id = (ID) obj;
				equal = (this.type.equals(id.type) && StringUtils.equals(
						this.name, id.name));
			}

			return equal;
		}

		@Override
		public final String toString() {
			return "Entity.ID[type=" + type.getValue() + ", name=" + name + "]";
		}

		@Override
		public final int hashCode() {
			int hash = 17;

			if (type != null) {
				hash = hash * 33 + type.hashCode();
			}

			if (name != null) {
				hash = hash * 33 + name.hashCode();
			}

			return hash;
		}

		public final int compareTo(final ID id) {
			// Order_____________________________________________________
			if (type.equals(id.type)) {
				return name.compareTo(id.name);
			} else {
				return type.compareTo(id.type);
			}
		}

	}

	// **************************************************************************
	// CONSTRUCTOR
	// **************************************************************************
	/** Constructor (no public access). Use {@link EntityBuilder} instead
	 @param aName
	 @param aType
	 @param aPublishingTimestamp
	 @param aPublisherId optional
	 @param aVersion optional
	 @param anEncodedValue optional
	 */
	Entity(final String aName, final Type aType,
			final Timestamp aPublishingTimestamp, final String aPublisherId,
			final String aVersion, final String anEncodedValue) {
		// Validate_______________________________________________________________
		Validate.isTrue(!StringUtils.isBlank(aName), "The given name <" + aName
				+ "> is blank");
		Validate.isTrue(aType != null, "The given type is null");
		Validate.isTrue(aPublishingTimestamp != null,
				"The given publishing timestamp is null");

		// Init___________________________________________________________________
		name = aName;
		type = aType;
		publishingTimestamp = aPublishingTimestamp;
		// Version and publisher id are not validated and may be null; getVersion() and
		// getEntityTypeVersion() handle a null version.
		version = aVersion;
		publisherId = aPublisherId;
		encodedValue = anEncodedValue;
	}

	// **************************************************************************
	// INSTANCE METHODS
	// **************************************************************************
	// __Getters________________________________________________________________
	public String getName() {
		return name;
	}

	/**
	 * @return Never <b>null</b>
	 */
	public synchronized ID getId() {
		//lazy loading
		if (null == id) {
			// Built on first request only and cached, so repeated calls return the same instance;
			// synchronized so that concurrent callers do not build two.
			id = new ID(type, name);
		}

		return id;
	}

	public Type getType() {
		return type;
	}

	// __Equality_______________________________________________________________
	@Override
	public boolean equals(final Object obj) {
		boolean equal = false;

		if (null == obj) {
			equal = false;
		} else if (obj == this) {
			equal = true;
		} else if (obj instanceof Entity) {
			final Entity entity = (Entity) obj;
			// The version is not part of equality, so two entities differing only by version
			// compare equal; hashCode leaves it out too, keeping the two consistent.
			equal = StringUtils.equals(name, entity.name)
					&& type.equals(entity.type)
					&& StringUtils.equals(encodedValue, entity.encodedValue)
					&& StringUtils.equals(publisherId, entity.publisherId)
					&& publishingTimestamp.equals(entity.publishingTimestamp);
		}

		return equal;
	}

	@Override
	public String toString() {
		return "Entity[type=" + type.getValue() + ", name=" + name
				+ ", publishingTimestamp=" + publishingTimestamp
				+ ", publisherId=" + publisherId + "]";
	}

	@Override
	public int hashCode() {
		// Null checks mirror equals, which treats two null encoded values or publisher ids as
		// equal; both sides then skip the same term and hash alike.
		int hash = 41;

		if (name != null) {
			hash = hash * 27 + name.hashCode();
		}

		if (type != null) {
			hash = hash * 27 + type.hashCode();
		}

		if (encodedValue != null) {
			hash = hash * 27 + encodedValue.hashCode();
		}

		if (publisherId != null) {
			hash = hash * 27 + publisherId.hashCode();
		}

		if (publishingTimestamp != null) {
			hash = hash * 27 + publishingTimestamp.hashCode();
		}

		return hash;
	}

	// __Decoders___________________________________________________________________
	/** Decode (GCode) and return current entity value. Default local platform encoding
	 is used.
	 @return decoded value (never null)
	 */
	public String asString() {
		// Uses the platform default charset, so the same bytes may give different text on
		// different machines.
		return new String(getBytes());
	}

	/**
	 * Decode (GCode) and return current entity value as string with the specified charset
	 * @param aCharset Charset name to use for decoding
	 * @return decoded value (never null)
	 * @throws UnsupportedEncodingException If the charset is not supported
	 */
	public String asString(final String aCharset) throws UnsupportedEncodingException {
		return new String(getBytes(),aCharset);
	}

	/**
	 * Decode (GCode) and return current entity value as reader, using the platform's
	 * default charset.
	 * <br/>
	 * @return An InputStreamReader from which text can be read (never null)
	 */
	public Reader asReader() {
		// Default platform charset, as in asString().
		return new InputStreamReader(asStream());
	}

	/**
	 * Decode (GCode) and return current entity value as reader, using the specified
	 * charset.
	 * @param theCharset Charset name to use for decoding
	 * @return An InputStreamReader from which text can be read (never null)
	 * @throws UnsupportedEncodingException If the charset is not supported
	 */
	public Reader asReader(final String theCharset) throws UnsupportedEncodingException {
		return new InputStreamReader(asStream(),theCharset);
	}

	
	/**
	 * Internal method for retrieving bytes (decode only once in case of recall from public method)
	 * @return Never null
	 */
	private synchronized byte[] getBytes() {
		// Decoding happens at most once per instance; after the first call the cached array is
		// returned, even if it is the empty fallback from a failure.
		if (decodedValue == null) {
			// A null or whitespace-only value gives an empty array and leaves contentType null.
			if (StringUtils.isBlank(encodedValue)) {
				//Uses empty buffer if no value is defined
				decodedValue = new byte[0];
			} else {
				try {
					final GCodeDecoder decoder = new GCodeDecoder(encodedValue);
					decodedValue = decoder.getDecodedBytes();
					// Only a successful decode sets contentType, so it follows the decoded data
					// rather than the entity Type.
					contentType = decoder.getContentType();
				} catch (final Exception e) {
					// A decode failure is logged, not thrown, so callers cannot tell a broken
					// value from an empty one except through the log.
					OPHRCLogger.main.error("3081", e);
					//Error: uses empty buffer for compulsory non nullity
					decodedValue = new byte[0];
				}
			}
		}
		return decodedValue;
	}

	/**
	 * Return current entity value as byte array.
	 * <p>
	 * The underlying buffer is cached, but returns a clone to insure no one change the
	 * content
	 * @return Never null
	 */
	public synchronized byte[] asBytes() {
		// The cached array is shared with asStream() and the string methods, so only a copy is
		// handed out; changing it cannot corrupt later reads.
		return (getBytes().clone());
	}

	/**
	 * Decode (GCode) and return current entity value as stream (never null) (caller
	 * should close resource on finished).
	 * @return Decoded contents as stream (never null)
	 */
	public InputStream asStream() {
		// Wraps the cached array without copying; ByteArrayInputStream only reads it, so the cache
		// is not modified.
		return new ByteArrayInputStream(getBytes());
	}

	public boolean isValueDefined() {
		// Only checks that an encoded value is present; it may still decode to an empty array if
		// decoding fails.
		return !StringUtils.isBlank(encodedValue);
	}

	// __Timestamps_____________________________________________________________
	public Timestamp getPublishingTimestamp() {
		//Copy (mutable object) to avoid future update undesired
		return new Timestamp(publishingTimestamp.getTime());
	}

	// __Publisher______________________________________________________________
	public String getPublisherId() {
		return publisherId;
	}

	// __Version________________________________________________________________
	/**
	 * @return 7 chars if version length is 10, or the original value in others
	 * cases (backward compatibility)
	 */
	public String getVersion() {
		//If version is stored with 10 chars, it means that entity version value
		//  contains the internal version of the entity type (last 3 chars).
		//  So to keep backward compatibility, serve up only the first 7 chars
		if (version != null && version.length() == 10) {
			// A 10-char version is split as 7 chars of version plus 3 chars of entity type
			// version, e.g. "0001234005" gives "0001234" here.
			return version.substring(0,7);
		} else {
			return version;
		}
	}
	
	/**
	 * If the version is stored with 10 chars, returns the last 3 chars: internal version
	 * of the entity type. else -1
	 * @return internal version of the entity type, or -1
	 */
	public int getEntityTypeVersion() {
		if (version != null && version.length() == 10) {
			// With the example "0001234005" this parses "005" and returns 5; non-numeric trailing
			// chars throw NumberFormatException.
			return Integer.parseInt(version.substring(7));
		} else {
			return -1;
		}
	}
	
	// Getter/Setter_____________________________________________________________
	public synchronized String getContentType() {
		// A null content type triggers a decode, but it stays null when the value is blank or
		// undecodable, and each later call will retry through getBytes(), which returns its cache.
		if (contentType == null) {
			// Decode value to fill content type
			getBytes();
		}
		return contentType;
	}

	// **************************************************************************
	// INNER CLASSES
	// **************************************************************************
	public static final class Type implements Serializable,
			Comparable<Type> {
		// **************************************************************************
		// CONSTANTS
		// **************************************************************************
		// Values
		public static final String PUBLISHING_TREE_VALUE = "AM";			//Publishing tree (Studio)
		public static final String PRW_MAPPING_VALUE = "MI";				//Point & Click (Studio), Data modeling (Web)
		public static final String GRAPHIC_CHARTER_VALUE = "WS";			//Charte graphique (Studio)
		public static final String APPLICATION_SERVICE_VALUE = "AT";		//Application service (Studio)
		public static final String SCOPE_VALUE = "AR";						//Scopes (Studio)
		public static final String MAP_VALUE = "AS";						//Maps (Web)
		public static final String GUIDED_PROCESS_VALUE = "GP";				//Guided process (Studio)
		public static final String ROLE_TEMPLATE_VALUE = "RT";				//Models (Studio)
		public static final String MAIL_TEMPLATE_VALUE = "ZC";				//Mails templates (Studio)
		public static final String OUTBOUND_PROCESS_VALUE = "OD";			//Outbound process (Studio)
		public static final String SCRIPT_VALUE = "SG";						//Scripts (Studio)
		public static final String PERSPECTIVE_VALUE = "HD";				//Perspective (V2 Web only ?)
		public static final String PARAMETER_OBJECT_VALUE = "PM";			//Parameter object (Studio)
		public static final String LFA_VALUE = "LY";						//LFA (Studio)

		private static final long serialVersionUID = 6638182931560419350L;
		
		// **************************************************************************
		// STATICS
		// **************************************************************************
		public static final Type MAP = new Type(Type.MAP_VALUE, "Map",
				"text/xml", "xml");

		public static final Type SCOPE = new Type(Type.SCOPE_VALUE, "Scope",
				"application/zip", "zip");

		public static final Type APPLICATION_SERVICE = new Type(
				Type.APPLICATION_SERVICE_VALUE, "Application service",
				"application/zip", "zip");

		public static final Type GRAPHIC_CHARTER = new Type(
				Type.GRAPHIC_CHARTER_VALUE, "Graphic charter",
				"application/zip", "zip");

		public static final Type PUBLISHING_TREE = new Type(
				Type.PUBLISHING_TREE_VALUE, "Publishing tree",
				"application/zip", "zip");

		public static final Type PRW_MAPPING = new Type(
				Type.PRW_MAPPING_VALUE, "PRW Data modeling",
				"application/zip", "zip");

		public static final Type GUIDED_PROCESS = new Type(
				Type.GUIDED_PROCESS_VALUE, "Guided process",
				"application/zip", "zip");

		public static final Type ROLE_TEMPLATE = new Type(
				Type.ROLE_TEMPLATE_VALUE, "Role template", "text/xml", "xml");

		public static final Type MAIL_TEMPLATE = new Type(
				Type.MAIL_TEMPLATE_VALUE, "Mail template",
				"application/zip", "zip");

		public static final Type OUTBOUND_PROCESS = new Type(
				Type.OUTBOUND_PROCESS_VALUE, "Outbound process",
				"application/zip", "zip");

		public static final Type SCRIPT = new Type(Type.SCRIPT_VALUE,
				"Script", "text/xml", "xml");

		public static final Type PERSPECTIVE = new Type(
				Type.PERSPECTIVE_VALUE, "Perspective", "application/zip",
				"zip");
		
		public static final Type PARAMETER_OBJECT = new Type(
				Type.PARAMETER_OBJECT_VALUE, "Parameter object",
				"text/xml", "xml");
		
		public static final Type LFA = new Type(
				Type.LFA_VALUE, "Localized functional action",
				"application/zip", "zip");
		
		
		
		/**
		 * Keyed by type value and filled reflectively in the static block below, which must run
		 * after every public static final Type constant has been assigned.
		 */
		private static final Map<String, Type> TYPES ;

		// **************************************************************************
		// INNER STATIC CODE INITIALIZER (must be placed after all consts !)
		// **************************************************************************
		static {
			//Don't use EnumMap as the values as composite, meaning no real enum
			final Map<String, Type> map = new HashMap<String, Type>();

			//put all public final static fields of this class into the registry
			final Field[] fields = Type.class.getDeclaredFields();
			Field field;
			int i=0;
			while ( i < fields.length ) {
				field = fields[i];
				
				// Only the public static final Type fields are registered, so private helpers and
				// the string constants are skipped; adding a constant of this shape registers it
				// automatically.
				if ( field.getType().equals(Type.class)) {
					if ((field.getModifiers() & Modifier.PUBLIC) == Modifier.PUBLIC 
							&& (field.getModifiers() & Modifier.STATIC) == Modifier.STATIC 
							&& (field.getModifiers() & Modifier.FINAL) == Modifier.FINAL 
							){
					
						final Type curType;
						try {
							// A null receiver reads a static field; the class is already
							// initializing, so constants declared above this block are set.
							curType = (Type) field.get(null);
						} catch (final IllegalAccessException e) {
							//Should never occurs: public
							throw new RuntimeException("Unable to reflexively initialize types");
						} 
						final String value = curType.getValue();
						// Two constants with the same value would collide here, the later field
						// read silently replacing the earlier.
						map.put(value, curType);
					}
				}
				
				i++;	//move to next field
			}

			// The registry is immutable once built, so user-defined types from byValue() are never
			// added to it.
			TYPES = Collections.unmodifiableMap(map);
		}
		

		// **************************************************************************
		// PROPERTIES
		// **************************************************************************
		private final String value;
		private final String label;
		private final String contentType;
		/** File extension associated to this type (ex for maps: "xml")
		 */
		private final String extension;

		
		//**************************************************************************
		// CONSTRUCTOR
		//**************************************************************************
		/**
		 * The value is mandatory & the lablel. Private access, only for statics use.
		 * @param aValue
		 * @param aLabel
		 * @param aContentType Content-type associated to this type (ex for maps: "text/xml")
		 * @param anExtension File extension associated to this type (ex for maps: "xml")
		 */
		private Type(final String aValue, final String aLabel,
				final String aContentType, final String anExtension) {
			Validate.isTrue(!StringUtils.isBlank(aValue), "The given value <"
					+ aValue + "> is blank");
			Validate.isTrue(!StringUtils.isBlank(aLabel), "The given label <"
					+ aLabel + "> is blank");
			Validate.isTrue(!StringUtils.isBlank(aContentType),
					"The given content-type <" + aContentType + "> is blank");
			Validate.isTrue(!StringUtils.isBlank(anExtension),
					"The given extension <" + anExtension + "> is blank");

			this.value = aValue;
			this.label = aLabel;
			this.contentType = aContentType;
			this.extension = anExtension;
		}

		/**
		 * User-defined types have null content type and extension; callers of getContentType() and
		 * getExtension() must handle that.
		 */
		private Type(final String aValue) {
			Validate.isTrue(!StringUtils.isBlank(aValue), "The given value <"
					+ aValue + "> is blank");

			this.value = aValue;
			this.label = "User-defined type";
			this.contentType = null;
			this.extension = null;
		}
		
		// **************************************************************************
		// GETTERS
		// **************************************************************************
		public String getValue() {
			return value;
		}

		
		
		
		public String getLabel() {
			return label;
		}

		// **************************************************************************
		// EQUALS
		// **************************************************************************
		@Override
		public final boolean equals(final Object obj) {
			boolean equal = false;

			if (obj == null) {
				equal = false;
			} else if (obj == this) {
				equal = true;
			} else if (obj instanceof Type) {
				final Type type = (Type) obj;
				// Equality and ordering use the value only, so a user-defined type built by
				// byValue() equals any other instance with the same value.
				equal = StringUtils.equals(this.value, type.value);
			}

			return equal;
		}

		@Override
		public final String toString() {
			return "Entity.Type[value=" + this.value + ", label=" + label + "]";
		}

		@Override
		public final int hashCode() {
			int hash = 53;

			if (value != null) {
				hash = hash * 23 + value.hashCode();
			}

			return hash;
		}
		
		public static final Type byValue(final String aValue) {
			Type type = null;
			
			if (null!=aValue) {
				// Known values return the shared constant; unknown ones get a new instance on
				// every call, equal by value but not identical, so compare with equals(), not ==.
				type = TYPES.get(aValue);
				
				if (null==type) {
					//Type value is not a known
					type = new Type(aValue);
				}
			}
			
			// Null input returns null rather than throwing.
			return type;
		}
		

		public static final Map<String, Type> getTypeMap() {
			return Collections.unmodifiableMap(TYPES);
		}
		
		public static final List<Type> getTypeList() {
			// A new modifiable list on each call, in HashMap iteration order, which is
			// unspecified; sort it if order matters.
			return new ArrayList<Entity.Type>(TYPES.values());
		}
		
		public final int compareTo(final Type type){
			return this.value.compareTo(type.value);
		}
		
		//**************************************************************************
		// GETTERS/SETTERS
		//**************************************************************************
		/** Associated content-type
		 @return content-type (ex: "text/xml"), null for user-defined types
		 */
		public String getContentType() {
			return contentType;
		}
		
		/** File extension associated to this type
		 @return file extension (ex: "xml"), null for user-defined types
		 */
		public String getExtension() {
			return extension;
		}
	}



	
	/**
	 * Sub-classification of a Type; the type, position and value are given per constant and are
	 * not validated.
	 */
	public static final class Nature implements Serializable, Comparable<Nature> {
		private static final long serialVersionUID = -7214294840402976450L;
		
		//**************************************************************************
		// STATIC
		//**************************************************************************
		/** Query Post-Production Script
		 */
		public static final Nature SCRIPT_QUERY_POSTPROD = new Nature(Type.SCRIPT, 1, "PSTPROD","Query Post-Production Script");
		
		/** Query Post-Job Script
		 */
		public static final Nature SCRIPT_QUERY_POSTJOB = new Nature(Type.SCRIPT, 1, "PSTJOB","Query Post-Job Script");
		
		/** Query Post-Start Script
		 */
		public static final Nature SCRIPT_QUERY_POSTSTART = new Nature(Type.SCRIPT, 1, "PSTSTRT","Query Post-Start Script");
		
		/** Query Inbound Script
		 */
		public static final Nature SCRIPT_QUERY_INBOUND = new Nature(Type.SCRIPT, 1, "INBOUND","Query Inbound Script");
		
		/** Event Script
		 */
		public static final Nature SCRIPT_QUERY_EVENT = new Nature(Type.SCRIPT, 1, "EVENT","Event Script");
		
		/** Query Script
		 */
		public static final Nature SCRIPT_QUERY = new Nature(Type.SCRIPT, 2, "HRDQRSRV","Query Script");
		
		/** Gauge
		 */
		public static final Nature SCRIPT_GAUGE = new Nature(Type.SCRIPT, 2, "GAUGE","Gauge");
		
		/** Broadcast Pan
		 */
		public static final Nature PARAMETER_OBJECT_BROADCAST_PAN = new Nature(Type.PARAMETER_OBJECT, 1, "HRDIST","Broadcast Pan");		
		
		// **************************************************************************
		// PROPERTIES
		// **************************************************************************
		/**
		 * Entity type
		 */
		private final Type type;
		
		/**
		 * Value (up to 8 chars)
		 */
		private final String value;
		
		/**
		 * Position (1 & above)
		 */
		private final int position;
		
		/**
		 * Short description about the nature
		 */
		private final String label;
		
		// **************************************************************************
		// CONSTRUCTOR
		// **************************************************************************
		/**
		 Private constructor for static usage 
		
		 */
		private Nature(final Type aType, final int aPos, final String aValue, final String aLabel) {
			type = aType;
			position = aPos;
			value = aValue;
			label = aLabel;
		}
		
		// **************************************************************************
		// METHODS
		// **************************************************************************
		// __Getters__________________________________________________________________
		public final int compareTo(final Nature nature) {
			// Order (Comparable) by value ...
			return this.value.compareTo(nature.value);
		}
		
		public Type getType() {
			return type;
		}
		
		public int getPosition() {
			return position;
		}
		
		public String getValue() {
			return value;
		}
		
		public String getLabel() {
			return label;
		}
		
		// __Equals (override)_________________________________________________________
		/**
		 * Equality comparison (value)
		 */
		@Override
		public final boolean equals(final Object obj) {
			boolean equal = false;

			if (null == obj) {
				equal = false;
			} else if (obj == this) {
				equal = true;
			} else if (obj instanceof Nature) {
				final Nature nature = (Nature) obj;
				// Only the value is compared here, while hashCode also mixes in the type; two
				// natures with the same value but different types would be equal yet hash
				// differently.
				equal = StringUtils.equals(this.value, nature.value);
			}

			return equal;
		}

		@Override
		public int hashCode() {
			int hash = 5;
			hash = 29 * hash + (this.type != null ? this.type.hashCode() : 0);
			hash = 29 * hash + (this.value != null ? this.value.hashCode() : 0);
			return hash;
		}

	}

}
