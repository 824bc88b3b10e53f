package com.quatetro.openhr.dossier;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class represents the values of an occurrence, as a map of (item name, value)
 * kept in the order of the items. The type tells the kind of the values carried:
 * 0 for objects, 1 for String objects (HRStringValuesMap) and 2 for TVariant objects
 * (HRTVariantValuesMap).
 */
public class HRValuesMap extends LinkedHashMap<String, Object> {

  /**
   * Serialization id: it must stay stable to keep serialized instances readable.
   */
  private static final long serialVersionUID = 6306125446563512089L;

  /**
   * kind of the values carried (0: objects, 1: strings, 2: variants)
   */
  private final short type;

  /**
   * Constructor : build a HR value map carrying objects
   */
  public HRValuesMap() {
    // Delegates with type 0, so a map built without a type is tagged as carrying plain objects.
    this((short) 0);
  }

  /**
   * Constructor : build a HR value map carrying values of the given kind
   * 
   * @param type
   *          0 for objects, 1 for strings, 2 for variants
   */
  protected HRValuesMap(short type) {
    super();
    // The type is final: it is set once here, and subclasses pass 1 or 2.
    this.type = type;
  }

  /**
   * returns the kind of the values carried (0: objects, 1: strings, 2: variants)
   * 
   * @return short
   */
  public short getType() {
    return type;
  }

  /**
   * returns a description of the map, one line "item = value" per item
   * 
   * @return the string describing the values
   */
  public String getDescription() {
    // 512 is only the initial capacity; the buffer grows for longer descriptions.
    StringBuffer txt = new StringBuffer(512);
    Iterator<Map.Entry<String, Object>> iter = entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry<String, Object> entry = iter.next();
      // append(Object) writes a null key or value as "null".
      txt.append(entry.getKey()).append(" = ").append(entry.getValue());
      // The newline goes only between entries, so there is no trailing newline and an empty map
      // gives an empty string.
      if (iter.hasNext()) {
        txt.append('\n');
      }
    }
    return txt.toString();
  }
}
