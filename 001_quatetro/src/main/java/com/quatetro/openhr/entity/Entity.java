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

/**
 * Element OPEN/HR defini par :<br>
 * - type de l'element<br>
 * - nom de l'element<br>
 * - configuration de l'element.<br>
 * 
 * @see ID
 * @see Nature
 * @see Type
 */
public class Entity implements Serializable {
	/**
	 * Type entité.<br>
	 * Définit une entité o'OPEN/HR.
	 * 
	 */
	public static final class Type implements Serializable,
			Comparable<Type> {
		/**
		 * UID.
		 */
		private static final long serialVersionUID = 6638182931560419350L;
		/**
		 * Publishing Tree type.
		 */
		public static final String PUBLISHING_TREE_VALUE = "AM";
		/**
		 * Production Rules Workbench / Data Modeling type.
		 */
		public static final String PRW_MAPPING_VALUE = "MI";
		/**
		 * Graphic Charter type.
		 */
		public static final String GRAPHIC_CHARTER_VALUE = "WS";
		/**
		 * Application Service type.
		 */
		public static final String APPLICATION_SERVICE_VALUE = "AT";
		/**
		 * Scope type.
		 */
		public static final String SCOPE_VALUE = "AR";
		/**
		 * Map type.
		 */
		public static final String MAP_VALUE = "AS";
		/**
		 * Guided Process type.
		 */
		public static final String GUIDED_PROCESS_VALUE = "GP";
		/**
		 * Role Template type.
		 */
		public static final String ROLE_TEMPLATE_VALUE = "RT";
		/**
		 * MailTemplate type.
		 */
		public static final String MAIL_TEMPLATE_VALUE = "ZC";
		/**
		 * Script type.
		 */
		public static final String SCRIPT_VALUE = "SG";
		/**
		 * Perspective type.
		 */
		public static final String PERSPECTIVE_VALUE = "HD";
		/**
		 * Parameter object type.
		 */
		public static final String PARAMETER_OBJECT_VALUE = "PM";

		/**
		 * Type Map.
		 * 
		 */
		public static final Type MAP = new Type(MAP_VALUE, "Map", "text/xml",
				"xml");

		/**
		 * Type Scope.
		 * 
		 */
		public static final Type SCOPE = new Type(SCOPE_VALUE, "Scope",
				"application/zip", "zip");

		/**
		 * Type Application Service.
		 * 
		 */
		public static final Type APPLICATION_SERVICE = new Type(
				APPLICATION_SERVICE_VALUE, "Application service",
				"application/zip", "zip");

		/**
		 * Type Graphic Charter.
		 * 
		 */
		public static final Type GRAPHIC_CHARTER = new Type(
				GRAPHIC_CHARTER_VALUE, "Graphic charter", "application/zip",
				"zip");

		/**
		 * Type Publishing Tree.
		 * 
		 */
		public static final Type PUBLISHING_TREE = new Type(
				PUBLISHING_TREE_VALUE, "Publishing tree", "application/zip",
				"zip");

		/**
		 * Type Production Rules Workbench / Data Modeling.
		 * 
		 */
		public static final Type PRW_MAPPING = new Type(PRW_MAPPING_VALUE,
				"PRW Data modeling", "application/zip", "zip");

		/**
		 * Type Guided Process.
		 * 
		 */
		public static final Type GUIDED_PROCESS = new Type(
				GUIDED_PROCESS_VALUE, "Guided process", "application/zip",
				"zip");

		/**
		 * Type Role Template.
		 * 
		 */
		public static final Type ROLE_TEMPLATE = new Type(ROLE_TEMPLATE_VALUE,
				"Role template", "text/xml", "xml");

		/**
		 * Type MailTemplate.
		 * 
		 */
		public static final Type MAIL_TEMPLATE = new Type(MAIL_TEMPLATE_VALUE,
				"Mail template", "application/zip", "zip");

		/**
		 * Type Script.
		 * 
		 */
		public static final Type SCRIPT = new Type(SCRIPT_VALUE, "Script",
				"text/xml", "xml");

		/**
		 * Type Perspective.
		 * 
		 */
		public static final Type PERSPECTIVE = new Type(PERSPECTIVE_VALUE,
				"Perspective", "application/zip", "zip");

		/**
		 * Type Parameter object.
		 * 
		 */
		public static final Type PARAMETER_OBJECT = new Type(
				PARAMETER_OBJECT_VALUE, "Parameter object", "text/xml", "xml");

		/**
		 * Types.
		 */
		private static final Map<String, Type> TYPES;

		/**
		 * Valeur.
		 */
		private final String value;

		/**
		 * Libelle.
		 */
		private final String label;

		/**
		 * Content-Type.
		 */
		private final String contentType;

		/**
		 * Extension.
		 */
		private final String extension;

		/**
		 * Bloc d'initialisation statique.
		 */
		static {
			// The registry is filled by reflection over this class's own public static final Type
			// fields, so a new built-in type only needs a constant declared above this block.
			// Those constants are initialised earlier in textual order, so field.get(null) already
			// sees their values here.
			Map<String, Type> map = new HashMap<String, Type>();
			Field[] fields = Type.class.getDeclaredFields();

			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				// Only public static final fields of type Type qualify. TYPES, label and the other
				// instance fields fail the type or modifier test and are skipped.
				if (field.getType().equals(Type.class)
						&& (field.getModifiers() & Modifier.PUBLIC) == Modifier.PUBLIC
						&& (field.getModifiers() & Modifier.STATIC) == Modifier.STATIC
						&& (field.getModifiers() & Modifier.FINAL) == Modifier.FINAL) {
					Type curType;
					try {
						// A static field is read with a null receiver. The field is public, so the
						// access exception is not expected in practice.
						curType = (Type) field.get(null);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(
								"Unable to reflexively initialize types");
					}
					String value = (String) curType.getValue();
					// Two constants sharing a value would collide here, and the later field in
					// reflection order would silently replace the earlier one.
					map.put(value, curType);
				}
			}
			// The registry is frozen once class initialisation is done. Later user-defined types
			// created by byValue are never added to it.
			TYPES = Collections.unmodifiableMap(map);
		}

		/**
		 * Constructeur.
		 * 
		 * @param value
		 *            la valeur
		 * @param label
		 *            le libelle
		 * @param contentType
		 *            le content-type
		 * @param extension
		 *            l'extension
		 */
		private Type(final String value, final String label,
				final String contentType, final String extension) {
			// Built-in types must carry all four attributes. A blank one fails class
			// initialisation, which leaves Type unusable.
			Validate.isTrue(!StringUtils.isBlank(value),
					"The given value <" + value + "> is blank");
			Validate.isTrue(!StringUtils.isBlank(label),
					"The given label <" + label + "> is blank");
			Validate.isTrue(!StringUtils.isBlank(contentType),
					"The given content-type <" + contentType + "> is blank");
			Validate.isTrue(!StringUtils.isBlank(extension),
					"The given extension <" + extension + "> is blank");
			this.value = value;
			this.label = label;
			this.contentType = contentType;
			this.extension = extension;
		}

		/**
		 * Constructeur.
		 * 
		 * @param value
		 *            la valeur
		 */
		private Type(final String value) {
			Validate.isTrue(!StringUtils.isBlank(value),
					"The given value <" + value + "> is blank");
			this.value = value;
			// A user-defined type has no content-type and no extension, so callers of
			// getContentType and getExtension must expect null for it.
			this.label = "User-defined type";
			this.contentType = null;
			this.extension = null;
		}

		/**
		 * Retourne la valeur.
		 * 
		 * @return la valeur
		 */
		public String getValue() {
			return this.value;
		}

		@Override
		public final boolean equals(final Object obj) {
			boolean equal = false;

			if (obj == null) {
				return false;
			} else if (obj == this) {
				return true;
			} else {
				if (obj instanceof Type) {
					Type type = (Type) obj;
					// Equality uses the value code only. A user-defined Type built from a known
					// code equals the built-in constant, even though its label differs.
					equal = StringUtils.equals(this.value, type.value);
				}
				return equal;
			}
		}

		@Override
		public final String toString() {
			return "Entity.Type[value=" + this.value + ", label=" + this.label
					+ "]";
		}

		@Override
		public final int hashCode() {
			// The hash depends on value alone, which matches equals. Value is never null after
			// construction, so the null guard always takes the value branch.
			int hash = 53;
			if (this.value != null) {
				hash = hash * 23 + this.value.hashCode();
			}
			return hash;
		}

		/**
		 * Retourne le libelle.
		 * 
		 * @return le libelle
		 */
		public String getLabel() {
			return this.label;
		}

		/**
		 * Retourne un type à partir de sa valeur.
		 * 
		 * @param value
		 *            la valeur du type
		 * @return un type
		 */
		public static final Type byValue(final String value) {
			// A null code gives a null result, not an exception.
			Type type = null;

			if (value != null) {
				type = TYPES.get(value);
				if (type == null) {
					// An unknown code gives a new unregistered Type each time. Those instances
					// still compare equal to one another through value.
					type = new Type(value);
				}
			}
			return type;
		}

		/**
		 * Retourne la liste des types cables par OPEN/HR sous la forme d'une map
		 * clef = valeur, valeur = type.
		 * 
		 * @return la liste des types cables par OPEN/HR sous la forme d'une map
		 *         clef = valeur, valeur = type
		 */
		public static final Map<String, Type> getTypeMap() {
			// TYPES is already unmodifiable, so this wrapping only adds a second read-only view.
			return Collections.unmodifiableMap(TYPES);
		}

		/**
		 * Retourne la liste des types cables par OPEN/HR.
		 * 
		 * @return la liste des types cables par OPEN/HR
		 */
		public static final List<Type> getTypeList() {
			// The list is a mutable copy in HashMap iteration order, so its order is not defined.
			// Callers who need an order must sort it; Type is Comparable on value.
			return new ArrayList<Type>(TYPES.values());
		}

		/**
		 * {@inheritDoc}.
		 */
		public final int compareTo(final Type type) {
			// Ordering is lexical on the code, for example "AM" sorts before "AR". This stays
			// consistent with equals because both use value.
			return this.value.compareTo(type.value);
		}

		/**
		 * Retourne le Content-Type.
		 * 
		 * @return le Content-Type
		 */
		public String getContentType() {
			return this.contentType;
		}

		/**
		 * Retourne l'extension.
		 * 
		 * @return l'extension
		 */
		public String getExtension() {
			return this.extension;
		}
	};

	/**
	 * Nature d'un element.<br>
	 * Une nature est soit une valeur de scripts de query soit d'un parametre :<br>
	 * - script de query : PSTPROD, PSTJOB, PSTSTRT, INBOUND, EVENT, HRDQRSRV et
	 * GAUGE;<br>
	 * - HRDIST.<br>
	 * 
	 * 
	 * @see Entity.Type
	 */
	public static final class Nature implements Serializable,
			Comparable<Nature> {
		/**
		 * UID.
		 */
		private static final long serialVersionUID = -7214294840402976450L;

		/**
		 * Nature PSTPROD. Pour scripts de Query.<br>
		 * Libelle : Post-Production.
		 */
		public static final Nature SCRIPT_QUERY_POSTPROD = new Nature(
				Type.SCRIPT, 1, "PSTPROD", "Query Post-Production Script");

		/**
		 * Nature PSTJOB. Pour scripts de Query.<br>
		 * Libelle : Post-Job.
		 */
		public static final Nature SCRIPT_QUERY_POSTJOB = new Nature(
				Type.SCRIPT, 1, "PSTJOB", "Query Post-Job Script");

		/**
		 * Nature PSTSTRT. Pour scripts de Query.<br>
		 * Libelle : Post-Start.
		 */
		public static final Nature SCRIPT_QUERY_POSTSTART = new Nature(
				Type.SCRIPT, 1, "PSTSTRT", "Query Post-Start Script");

		/**
		 * Nature INBOUND. Pour scripts de Query.<br>
		 * Libelle : Inbound.
		 */
		public static final Nature SCRIPT_QUERY_INBOUND = new Nature(
				Type.SCRIPT, 1, "INBOUND", "Query Inbound Script");

		/**
		 * Nature EVENT. Pour scripts de Query.<br>
		 * Libelle : Event.
		 */
		public static final Nature SCRIPT_QUERY_EVENT = new Nature(Type.SCRIPT,
				1, "EVENT", "Event Script");

		/**
		 * Nature HRDQRSRV. Pour scripts de Query.<br>
		 * Libelle : Query.
		 */
		public static final Nature SCRIPT_QUERY = new Nature(Type.SCRIPT, 2,
				"HRDQRSRV", "Query Script");

		/**
		 * Nature GAUGE. Pour scripts de Query.<br>
		 * Libelle : Gauge.
		 */
		public static final Nature SCRIPT_GAUGE = new Nature(Type.SCRIPT, 2,
				"GAUGE", "Gauge");

		/**
		 * Nature HRDIST. Pour parametres : Broadcast & Pan.<br>
		 * Libelle : Broadcast Pan.
		 */
		public static final Nature PARAMETER_OBJECT_BROADCAST_PAN = new Nature(
				Type.PARAMETER_OBJECT, 1, "HRDIST", "Broadcast Pan");

		/**
		 * Type de l'entité associée.
		 */
		private final Type type;

		/**
		 * Valeur.
		 */
		private final String value;

		/**
		 * Position.
		 */
		private final int position;

		/**
		 * Libelle.
		 */
		private final String label;

		/**
		 * Constructeur.
		 * 
		 * @param type
		 *            l'entité associe
		 * @param position
		 *            la position
		 * @param value
		 *            la valeur
		 * @param label
		 *            le libelle
		 */
		private Nature(final Type type, final int position,
				final String value, final String label) {
			// No argument is validated here. All instances are the constants above, each with a
			// non-null type and value.
			this.type = type;
			this.position = position;
			this.value = value;
			this.label = label;
		}

		/**
		 * {@inheritDoc}.
		 */
		public final int compareTo(final Nature nature) {
			// Ordering and equality both use value only. The owning type and position are ignored,
			// so natures of different types with the same value would compare equal.
			return this.value.compareTo(nature.value);
		}

		/**
		 * Retourne le type de l'entité associé à la nature.
		 * 
		 * @return le type de l'entité associé à la nature.
		 * @see Entity#getType()
		 */
		public Type getType() {
			return this.type;
		}

		/**
		 * Retourne la position de la nature.
		 * 
		 * @return la position de la nature
		 */
		public int getPosition() {
			return this.position;
		}

		/**
		 * Retourne la valeur de la nature.
		 * 
		 * @return la valeur de la nature
		 */
		public String getValue() {
			return this.value;
		}

		/**
		 * Retourne le libelle.
		 * 
		 * @return le libelle
		 */
		public String getLabel() {
			return this.label;
		}

		@Override
		public final boolean equals(final Object obj) {
			boolean equal = false;

			if (obj == null) {
				return false;
			} else if (obj == this) {
				return true;
			} else {
				if (obj instanceof Nature) {
					Nature nature = (Nature) obj;
					equal = StringUtils.equals(this.value, nature.value);
				}
				return equal;
			}
		}
	};

	/**
	 * Indentifiant d'un element.<br>
	 * Un element est defini par :<br>
	 * - son type;.<br>
	 * - son nom;.<br>
	 * 
	 * 
	 * @see Entity.Type
	 * @see Entity.Nature
	 */
	public static final class ID implements Serializable, Comparable<ID> {
		/**
		 * UID.
		 */
		private static final long serialVersionUID = -1148792656385774680L;

		/**
		 * Type.
		 */
		private final Type type;

		/**
		 * Nom.
		 */
		private final String name;

		/**
		 * Constructeur.
		 * 
		 * @param type
		 *            le type de l'element
		 * @param name
		 *            le nom de l'element
		 */
		public ID(final Type type, final String name) {
			// An ID never holds a null type or a blank name, so equals, compareTo and toString can
			// dereference both without checks.
			Validate.isTrue((type != null), "The given type is null");
			Validate.isTrue(!StringUtils.isBlank(name), "The given name <"
					+ name + "> is blank");
			this.type = type;
			this.name = name;
		}

		/**
		 * Retourne le nom de l'element.
		 * 
		 * @return le nom de l'element
		 */
		public final String getName() {
			return this.name;
		}

		/**
		 * Retourne le type de l'element.
		 * 
		 * @return le type de l'element
		 */
		public final Type getType() {
			return this.type;
		}

		@Override
		public final boolean equals(final Object obj) {
			boolean equal = false;

			if (obj == null) {
				return false;
			} else if (obj == this) {
				return true;
			} else {
				if (obj instanceof ID) {
					ID id = (ID) obj;
					equal = this.type.equals(id.type)
							&& StringUtils.equals(this.name, id.name);
				}
				return equal;
			}
		}

		@Override
		public final String toString() {
			return "Entity.ID[type=" + this.type.getValue() + ", name="
					+ this.name + "]";
		}

		@Override
		public final int hashCode() {
			int hash = 17;
			if (this.type != null) {
				// The null guards cannot fire, because the constructor rejects null type and blank
				// name. The hash is 17*33 + typeHash, then *33 + nameHash, and int overflow simply
				// wraps.
				hash = hash * 33 + this.type.hashCode();
			}
			if (this.name != null) {
				hash = hash * 33 + this.name.hashCode();
			}
			return hash;
		}

		/**
		 * {@inheritDoc}.
		 */
		public final int compareTo(final ID id) {
			// IDs sort first by type code and then by name, case-sensitively.
			if (this.type.equals(id.type)) {
				return this.name.compareTo(id.name);
			} else {
				return this.type.compareTo(id.type);
			}
		}
	};

	/**
	 * UID.
	 */
	private static final long serialVersionUID = -5902186415536810245L;

	/**
	 * Nom de l'element.
	 */
	private final String name;

	/**
	 * Type de l'element.
	 */
	private final Type type;

	/**
	 * Content-type.
	 */
	private String contentType;

	/**
	 * Valeur.
	 */
	private final String encodedValue;

	/**
	 * Timestamp de publication.
	 */
	private final Timestamp publishingTimestamp;

	/**
	 * Nom du publisher.
	 */
	private final String publisherId;

	/**
	 * Version config O'OPEN/HR.
	 */
	private final String version;

	/**
	 * Valeur décodée.
	 */
	private transient byte[] decodedValue;

	/**
	 * Element d'identification de l'entite.
	 */
	private transient ID id;

	/**
	 * Constructeur.
	 * 
	 * @param name
	 *            nom de l'element
	 * @param type
	 *            le type de l'element
	 * @param publishingTimestamp
	 *            le timestamp de publication de l'element
	 * @param publisherId
	 *            le publisher de l'element
	 * @param version
	 *            la version de l'element
	 * @param encodedValue
	 *            le configuration de l'element
	 */
	Entity(final String name, final Type type,
			final Timestamp publishingTimestamp, final String publisherId,
			final String version, final String encodedValue) {
		// The constructor is package-private, so only code in this package creates entities. The
		// name, type and timestamp are mandatory, while the version, publisher and encoded value
		// may be null.
		Validate.isTrue(!StringUtils.isBlank(name), "The given name <" + name
				+ "> is blank");
		Validate.isTrue((type != null), "The given type is null");
		Validate.isTrue((publishingTimestamp != null),
				"The given publishing timestamp is null");

		this.name = name;
		this.type = type;
		this.publishingTimestamp = publishingTimestamp;
		this.version = version;
		this.publisherId = publisherId;
		this.encodedValue = encodedValue;
	}

	/**
	 * Retourne le nom.
	 * 
	 * @return le nom
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Retourne l'element d'identification de l'entite.
	 * 
	 * @return l'element d'identification de l'entite
	 */
	public synchronized ID getId() {
		if (this.id == null) {
			// The ID is built lazily and is transient, so it is rebuilt after deserialisation. The
			// method is synchronized so that concurrent callers share one instance.
			this.id = new ID(this.type, this.name);
		}
		return this.id;
	}

	/**
	 * Retourne le type de l'entite.
	 * 
	 * @return le type de l'entite
	 */
	public Type getType() {
		return this.type;
	}

	@Override
	public boolean equals(final Object obj) {
		boolean equal = false;

		if (obj == null) {
			return false;
		} else if (obj == this) {
			return true;
		} else {
			if (obj instanceof Entity) {
				Entity entity = (Entity) obj;
				// The version and the lazily decoded state are left out of equality. Two entities
				// that differ only in version are equal.
				equal = StringUtils.equals(this.name, entity.name)
						&& this.type.equals(entity.type)
						&& StringUtils.equals(this.encodedValue,
								entity.encodedValue)
						&& StringUtils.equals(this.publisherId,
								entity.publisherId)
						&& this.publishingTimestamp
								.equals(entity.publishingTimestamp);
			}
			return equal;
		}
	}

	@Override
	public String toString() {
		return "Entity[type=" + this.type.getValue() + ", name=" + this.name
				+ ", publishingTimestamp=" + this.publishingTimestamp
				+ ", publisherId=" + this.publisherId + "]";
	}

	@Override
	public int hashCode() {
		// This hash uses the same fields as equals, so the two stay consistent. The version is
		// excluded on both sides.
		int hash = 41;
		if (this.name != null) {
			hash = hash * 27 + this.name.hashCode();
		}
		if (this.type != null) {
			hash = hash * 27 + this.type.hashCode();
		}
		if (this.encodedValue != null) {
			hash = hash * 27 + this.encodedValue.hashCode();
		}
		if (this.publisherId != null) {
			hash = hash * 27 + this.publisherId.hashCode();
		}
		if (this.publishingTimestamp != null) {
			hash = hash * 27 + this.publishingTimestamp.hashCode();
		}
		return hash;
	}

	/**
	 * Retourne la valeur de l'entite sous la forme d'une chaine.
	 * 
	 * @return la valeur de l'entite sous la forme d'une chaine
	 */
	public String asString() {
		// This uses the platform default charset, so the result can differ between JVMs. Use the
		// overload that takes a charset when the encoding matters.
		return new String(getBytes());
	}

	/**
	 * Retourne la valeur de l'entite sous la forme d'une chaine encodee dans le
	 * jeu de caracteres passes en parametre.
	 * 
	 * @param charsetName
	 *            un nom de jeu de caracteres
	 * @return la valeur de l'entite sous la forme d'une chaine
	 * @throws java.io.UnsupportedEncodingException
	 *             UnsupportedEncodingException
	 */
	public String asString(final String charsetName)
			throws UnsupportedEncodingException {
		return new String(getBytes(), charsetName);
	}

	/**
	 * Retourne la valeur de l'entite sous la forme d'un Reader.
	 * 
	 * @return la valeur de l'entite sous la forme d'un Reader
	 */
	public Reader asReader() {
		return new InputStreamReader(asStream());
	}

	/**
	 * Retourne la valeur de l'entite sous la forme d'un Reader. encodee dans le
	 * jeu de caracteres passes en parametre.
	 * 
	 * @param charsetName
	 *            un nom de jeu de caracteres
	 * @return la valeur de l'entite sous la forme d'un Reader
	 * @throws java.io.UnsupportedEncodingException
	 *             UnsupportedEncodingException
	 */
	public Reader asReader(final String charsetName)
			throws UnsupportedEncodingException {
		return new InputStreamReader(asStream(), charsetName);
	}

	/**
	 * Retourne la valeur de l'entite contenue dans un tableau d'octets.
	 * 
	 * @return la valeur de l'entite contenue dans un tableau d'octets
	 */
	private synchronized byte[] getBytes() {
		// Decoding runs once and the result is cached. decodedValue is transient, so after
		// deserialisation the first access decodes again.
		if (this.decodedValue == null) {
			// A blank encoded value yields an empty array. The content-type then stays null, and
			// no decoding is attempted.
			if (StringUtils.isBlank(this.encodedValue)) {
				this.decodedValue = new byte[0];
			} else {
				try {
					GCodeDecoder decoder = new GCodeDecoder(this.encodedValue);
					this.decodedValue = decoder.getDecodedBytes();
					this.contentType = decoder.getContentType();
				} catch (Exception e) {
					// A decoding failure is logged and turned into an empty value rather than
					// thrown. Callers cannot tell a failed decode from an empty one, except
					// through isValueDefined.
					OPHRCLogger.main.error("3081", e, new Object[] {});
					this.decodedValue = new byte[0];
				}
			}
		}
		return this.decodedValue;
	}

	/**
	 * Retourne une copie de la valeur de l'entite contenue dans un tableau
	 * d'octets.
	 * 
	 * @return la valeur de l'entite contenue dans un tableau d'octets
	 */
	public synchronized byte[] asBytes() {
		// The caller gets a copy, so the shared cached array cannot be modified from outside.
		return getBytes().clone();
	}

	/**
	 * Retourne la valeur de l'entite dans un InputStream.
	 * 
	 * @return la valeur de l'entite
	 */
	public InputStream asStream() {
		// The stream wraps the cached array directly and reads it without copying.
		return new ByteArrayInputStream(getBytes());
	}

	/**
	 * Répond à la question &laquo;La valeur de l'entité a-t-elle ete defini ?
	 * ?&raquo;<br>
	 * <br>
	 * 
	 * @return la valeur de l'entité a-t-elle ete defini ?
	 */
	public boolean isValueDefined() {
		return !StringUtils.isBlank(this.encodedValue);
	}

	/**
	 * Retourne le timestamp de publication.
	 * 
	 * @return le timestamp de publication
	 */
	public Timestamp getPublishingTimestamp() {
		// A defensive copy is returned, because Timestamp is mutable.
		return new Timestamp(this.publishingTimestamp.getTime());
	}

	/**
	 * Retourne l'ID du Publisher.
	 * 
	 * @return l'ID du Publisher
	 */
	public String getPublisherId() {
		return this.publisherId;
	}

	/**
	 * Returns the Entity version.
	 * 
	 * @return the Entity version
	 */
	public String getVersion() {
		// A 10-character version is split into a 7-character entity version and a 3-digit type
		// version. For example, "ABCDEFG012" gives the version "ABCDEFG" and the type version 12.
		if (this.version != null && this.version.length() == 10) {
			return this.version.substring(0, 7);
		} else {
			return this.version;
		}
	}

	/**
	 * Returns the Entity Type version.
	 * 
	 * @return the Entity Type version or -1
	 */
	public int getEntityTypeVersion() {
		if (this.version != null && this.version.length() == 10) {
			// A non-numeric tail throws NumberFormatException. Any other length gives -1.
			return Integer.parseInt(this.version.substring(7));
		} else {
			return -1;
		}
	}

	/**
	 * Returns the content-type.
	 * 
	 * @return the content-type
	 */
	public synchronized String getContentType() {
		// The content-type comes only from decoding. If it is still null after a decode, either
		// the value is blank or decoding failed, and every call will retry getBytes.
		if (this.contentType == null) {
			getBytes();
		}
		return this.contentType;
	}
}
