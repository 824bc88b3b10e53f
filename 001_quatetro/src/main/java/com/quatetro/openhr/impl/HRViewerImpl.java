/*
 * Builds a read-only, in-memory description of a population viewer from a DOM <population-viewer>
 * element. The constructor reads the viewer's id, data structure and NUDOSS SQL attributes. It
 * then walks the <fields>/<field> children, turning each one into a FieldImpl and storing it in an
 * insertion-ordered map keyed by its SQL expression. Each FieldImpl parses its own attributes and
 * its <labels> children into a map from language character to text, and keeps the viewer's default
 * language for label lookup. Nothing is changed after construction: accessors return the parsed
 * values, an unmodifiable view of the field map, or a copied list.
 */
package com.quatetro.openhr.impl;

import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.IHRViewer;
import com.quatetro.wutil.xml.WXMLTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.w3c.dom.Element;

/**
 * Basic implementation of the interface {@link IHRViewer}.
 */
public class HRViewerImpl implements IHRViewer, Serializable {

	private static final long serialVersionUID = 5578617044581227148L;

	/**
	 *  Inner class representing a field in the viewer.
	 */
	public final class FieldImpl implements Field, Serializable {

		private static final long serialVersionUID = 2416335827117270278L;

		/**
		 * Language that getLabel() uses when no language is given; it is passed down from the
		 * viewer constructor.
		 */
		private char defaultLanguage;


		private int length;

		private String wimReference;

		/**
		 * Set only for FLOAT fields; for every other type it stays 0.
		 */
		private short decimalCount;

		/**
		 * Derived from the first character of the _tyform attribute only.
		 */
		private IHRItem.Type designServerType;

		/**
		 * Labels in all the supported languages.
		 */
		private Map<Character, String> labels;

		/**
		 * SQL expression of the field (within the viewer).
		 */
		private String sql;

		/**
		 * Type of the field.
		 */
		private Type type;

		/**
		 * Fails with IllegalArgumentException for a null element or one not named <field>. A
		 * missing or non-numeric length makes Integer.parseInt throw, which aborts building the
		 * whole viewer.
		 */
		private FieldImpl(Element element, char defaultLanguage) {
			Validate.isTrue(element !=null , "The given DOM element is null");
			Validate.isTrue("field".equals(element.getNodeName()), "The given DOM element should be named <field> instead of <" + element.getNodeName() + ">");
			this.defaultLanguage = defaultLanguage;
			Element labelsElement;
			this.sql = element.getAttribute("sql");
			this.type = Type.byValue(element.getAttribute("type"));
			this.length = Integer.parseInt(element.getAttribute("length"));
			this.designServerType = IHRItem.Type.byDesignServerType(element.getAttribute("_tyform").charAt(0));
			this.wimReference = element.getAttribute("wimRef");
			// _decim is read only for FLOAT fields, so other field types do not need that
			// attribute.
			if (IHRViewer.Field.Type.FLOAT.equals(this.type)) {
				this.decimalCount = Short.parseShort(element.getAttribute("_decim"));
			}
			labelsElement = WXMLTools.getUniqueChildElement(element, "labels");
			// Without a <labels> child the field cannot be built, and the RuntimeException
			// propagates out of the HRViewerImpl constructor.
			if (labelsElement == null) {
				throw new RuntimeException("Unable to find unique element <labels>");
			}
			Element[] labelElements = WXMLTools.getChildElements(labelsElement, "label");
			labels = new HashMap<Character, String>(labelElements.length);
			for (int i = 0; i < labelElements.length; ++i) {
				Element curLabelElement = labelElements[i];
				// Keyed by the first character of the language attribute. Two labels with the same
				// language leave only the later text in the map.
				labels.put(new Character(curLabelElement.getAttribute("language").charAt(0)), WXMLTools.getTextValue(curLabelElement));
			}
		}

		/**
		 * {@inheritDoc}
		 */
		public int getLength() {
			return this.length;
		}

		/**
		 * {@inheritDoc}
		 */
		public String getSql() {
			return this.sql;
		}

		/**
		 * {@inheritDoc}
		 */
		public Type getType() {
			return this.type;
		}

		/**
		 * Looks up the label in the default language; returns null when the field has no label for
		 * it.
		 */
		public String getLabel() {
			return getLabel(this.defaultLanguage);
		}

		public String getLabel(char language) {
			return this.labels.get(new Character(language));
		}

		public IHRItem.Type getDesignServerType() {
			return this.designServerType;
		}

		public short getDecimalCount() {
			return this.decimalCount;
		}

		public String getWimReference() {
			return this.wimReference;
		}

		@Override
		public String toString() {
			return "Field[sql=" + sql + ", type=" + type + ", length=" + length + "]";
		}

		@Override
		public int hashCode() {
			// Mixes sql, type and length, the same values equals compares, so equal fields hash
			// alike; null sql or type is skipped rather than hashed.
			int hash = 51;
			if (sql != null) {
				hash = hash * 21 + sql.hashCode();
			}
			if (type != null) {
				hash = hash * 21 + type.hashCode();
			}
			hash = hash * 21 + length;
			return hash;
		}

		@Override
		public boolean equals(Object other) {
			// Equality considers sql (null-safe), type and length only; labels, wimReference,
			// decimal count and design-server type are ignored.
			boolean equal = false;
			if (other != null) {
				FieldImpl fieldImpl = (FieldImpl) other;
				equal = StringUtils.equals(fieldImpl.sql, this.sql) && fieldImpl.type.equals(this.type) && fieldImpl.length == this.length;
			}
			return equal;
		}
	}

	private String dataStructure;

	/**
	 * Name identifying the viewer, <tt>[default]</tt> for the viewer containing all the fields.
	 */
	private String id;

	/**
	 * Fields within the viewer.
	 */
	private Map<String, IHRViewer.Field> fields;

	private String nudossSql;

	/**
	 *
	 * @param element DOM viewer element.
	 * @param defaultLanguage default language used to retrieve labels on it.
	 */
	public HRViewerImpl(Element element, char defaultLanguage) {
		// Preconditions: the element must be non-null and named <population-viewer>, otherwise
		// IllegalArgumentException is thrown.
		Validate.isTrue(element != null, "The given DOM element is null");
		Validate.isTrue("population-viewer".equals(element.getNodeName()), "The given DOM element should be named <population-viewer> instead of <" + element.getNodeName() + ">");
		this.id = element.getAttribute("id");
		this.dataStructure = element.getAttribute("data-structure");
		this.nudossSql = element.getAttribute("sqlNUDOSS");
		// A viewer without a <fields> child cannot be built.
		Element fieldsElement = WXMLTools.getUniqueChildElement(element, "fields");
		if (fieldsElement == null) {
			throw new RuntimeException("Unable to find unique element <fields>");
		}
		Element[] fieldElements = WXMLTools.getChildElements(fieldsElement, "field");
		// LinkedHashMap keeps document order, so getFields and getFieldMap iterate fields as they
		// appear in the XML. Because keys are SQL expressions, two fields with the same sql
		// collapse into one entry. For example, fields A, B, A' (A' sharing A's sql) give a count
		// of 2, with A' in A's first position.
		this.fields = new LinkedHashMap<String, IHRViewer.Field>( fieldElements.length );
		for ( int i=0; i<fieldElements.length; ++i ) {
			Element curFieldElement = fieldElements[i];
			// Every field receives the viewer's default language for its getLabel().
			Field field = new FieldImpl(curFieldElement, defaultLanguage);
			this.fields.put(field.getSql(), field);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public String getDataStructure() {
		return this.dataStructure;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getFieldCount() {
		return this.fields.size();
	}

	public Map<String, IHRViewer.Field> getFieldMap() {
		// Callers get a read-only view that reflects the viewer's map; put or remove on it throws
		// UnsupportedOperationException.
		return Collections.unmodifiableMap(this.fields);
	}

	public List<Field> getFields() {
		// Returns a fresh list in map order; changing it does not affect the viewer.
		return new ArrayList<Field>(this.fields.values());
	}

	/**
	 * {@inheritDoc}
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isDefaultViewer() {
		// The default viewer is recognised only by the literal id "[default]".
		return "[default]".equals(this.id);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getNudossSql() {
		return this.nudossSql;
	}
}
