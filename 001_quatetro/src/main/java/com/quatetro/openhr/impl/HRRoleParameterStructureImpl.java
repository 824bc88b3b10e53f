package com.quatetro.openhr.impl;

import com.quatetro.openhr.IHRRoleParameterStructure;
import com.quatetro.wutil.xml.WXMLTools;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.w3c.dom.Element;

/**
 * <code>HRRoleParameterStructureImpl</code> provides an implementation for
 * <code>IHRRoleParameterStructure</code>, read from the <code>&lt;structure&gt;</code> element of the role template:
 * <pre>
 * &lt;structure name="..." length="64" target-data-structure="ZY" target-directory=""&gt;
 *   &lt;labels&gt;&lt;label language="F"&gt;...&lt;/label&gt;&lt;/labels&gt;
 *   &lt;fields&gt;
 *     &lt;field name="..." rank="1" position="0" length="10" type="A" numeric="false" custom="false"
 *            data-structure="ZY" data-section="00" item="MATCLE"/&gt;
 *   &lt;/fields&gt;
 * &lt;/structure&gt;
 * </pre>
 * The position of a field is its zero-based offset in the role parameter.
 * 
 * @see IHRRoleParameterStructure
 */
public class HRRoleParameterStructureImpl implements IHRRoleParameterStructure, Serializable
{
  private static final long serialVersionUID = 4426953815732064431L;

  /**
   * A field of the parameter structure, read from a <code>&lt;field&gt;</code> element.
   */
  private static final class FieldImpl implements IHRRoleParameterStructure.Field, Serializable
  {
    private static final long serialVersionUID = -6083137016129861735L;

    private String name;
    private int rank;
    private int position;
    private int length;
    private String type;
    private boolean numeric;
    private boolean custom;
    private String dataStructure;
    private String dataSection;
    private String item;

    private FieldImpl(Element element)
    {
      name = element.getAttribute("name");
      // A missing or non-numeric rank, position or length makes parseInt throw
      // NumberFormatException, which escapes the constructor.
      rank = Integer.parseInt(element.getAttribute("rank"));
      position = Integer.parseInt(element.getAttribute("position"));
      length = Integer.parseInt(element.getAttribute("length"));
      type = element.getAttribute("type");
      // Boolean.valueOf is true only for "true", ignoring case; any other value, or a missing
      // attribute, gives false.
      numeric = Boolean.valueOf(element.getAttribute("numeric")).booleanValue();
      custom = Boolean.valueOf(element.getAttribute("custom")).booleanValue();
      dataStructure = element.getAttribute("data-structure");
      dataSection = element.getAttribute("data-section");
      item = element.getAttribute("item");
    }

    public String getDataSection()
    {
      return dataSection;
    }

    public String getDataStructure()
    {
      return dataStructure;
    }

    public int getLength()
    {
      return length;
    }

    public String getName()
    {
      return name;
    }

    public int getPosition()
    {
      return position;
    }

    public int getRank()
    {
      return rank;
    }

    public boolean isCustom()
    {
      return custom;
    }

    public boolean isMappedToItem()
    {
      // A null, empty or white-space item means the field has no item mapping.
      return !StringUtils.isBlank(item);
    }

    public boolean isNumeric()
    {
      return numeric;
    }

    public String getItem()
    {
      return item;
    }

    public String getType()
    {
      return type;
    }
  }

  private String name;
  /** default language used in getLabel() */
  private char defaultLanguage;
  /** localizations for this structure, linked by char "language" */
  private Map<Character, String> labels;
  /** fields by name, in the order of the document */
  private Map<String, Field> fields;
  private int length;
  private String targetDataStructure;
  private String targetDirectory;

  /**
   * Creates a <code>HRRoleParameterStructureImpl</code> using the given DOM element and default language.
   * 
   * @param element the <code>&lt;structure&gt;</code> DOM element, cannot be <code>null</code>
   * @param defaultLanguage the default language
   * @throws IllegalArgumentException if the given DOM element is <code>null</code>
   */
  public HRRoleParameterStructureImpl(Element element, char defaultLanguage)
  {
    Validate.isTrue(element != null, "The given DOM element is null");
    this.defaultLanguage = defaultLanguage;
    name = element.getAttribute("name");
    // The length attribute must be an integer, or parseInt throws NumberFormatException.
    length = Integer.parseInt(element.getAttribute("length"));
    targetDataStructure = element.getAttribute("target-data-structure");
    targetDirectory = element.getAttribute("target-directory");
    labels = new HashMap<Character, String>();
    Element labelsElement = WXMLTools.getUniqueChildElement(element, "labels");
    // The labels and fields elements are optional here; when either is missing, its map stays
    // empty.
    if (labelsElement != null)
    {
      Element[] labelElements = WXMLTools.getChildElements(labelsElement, "label");
      for (int i = 0; i < labelElements.length; i++)
      {
        // Only the first character of the language is the key, and an empty language throws
        // StringIndexOutOfBoundsException. When two labels share a language, the later one wins.
        labels.put(Character.valueOf(labelElements[i].getAttribute("language").charAt(0)),
            WXMLTools.getTextValue(labelElements[i]));
      }
    }
    // A LinkedHashMap keeps the document order. A repeated field name replaces the earlier field
    // but keeps the earlier field's position.
    fields = new LinkedHashMap<String, Field>();
    Element fieldsElement = WXMLTools.getUniqueChildElement(element, "fields");
    if (fieldsElement != null)
    {
      Element[] fieldElements = WXMLTools.getChildElements(fieldsElement, "field");
      for (int i = 0; i < fieldElements.length; i++)
      {
        Field field = new FieldImpl(fieldElements[i]);
        fields.put(field.getName(), field);
      }
    }
  }
  //
  //---------- IHRRoleParameterStructure implementation ----------
  //

  public String getName()
  {
    return name;
  }

  public String getLabel()
  {
    // Returns null when there is no label for the default language.
    return getLabel(defaultLanguage);
  }

  public String getLabel(char type)
  {
    return labels.get(Character.valueOf(type));
  }

  public Field getField(String name)
  {
    return fields.get(name);
  }

  public Map<String, Field> getFields()
  {
    // A read-only view: callers can't change the fields. The map itself is filled only by the
    // constructor.
    return Collections.unmodifiableMap(fields);
  }

  /**
   * True as soon as the structure has at least one field.
   */
  public boolean hasField()
  {
    return !fields.isEmpty();
  }

  public boolean hasField(String name)
  {
    return fields.containsKey(name);
  }

  public int getFieldCount()
  {
    return fields.size();
  }

  public int getLength()
  {
    return length;
  }

  public boolean isMappedToDataStructure()
  {
    // A null, empty or white-space target means no data structure mapping.
    return !StringUtils.isBlank(targetDataStructure);
  }

  public boolean isMappedToDirectory()
  {
    // A null, empty or white-space target means no directory mapping.
    return !StringUtils.isBlank(targetDirectory);
  }

  public String getTargetDataStructure()
  {
    return targetDataStructure;
  }

  public String getTargetDirectory()
  {
    return targetDirectory;
  }
}
