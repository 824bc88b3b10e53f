package com.quatetro.openhr.userpers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * This class represents an instance of user persistent element which is used to store user preferences into the server
 * as typed user persistent elements.
 */
public class UserPersistentElement {

  /**
   * Identity of a user persistent element: type, name and owning user. All three must be non-blank
   * and take part in equality and hashing.
   */
  public static final class ID {
    private final String type;
    private final String name;
    private final String userId;

    /**
     * @param type must be a non empty string having 8 characters at most
     * @param name must be a non empty string having 254 characters at most
     * @param userId must be a non empty string having 24 characters at most
     * 
     * @throws IllegalArgumentException if one argument is empty or too long.
     */
    public ID(String type, String name, String userId) {
      Validate.isTrue(!StringUtils.isBlank(type), "The given type <" + type + "> is blank");
      // The limit is checked as length below 9, which means at most 8 characters.
      Validate.isTrue(type.length() < 9, "The given type <" + type + "> must not be longer than 8 characters");
      Validate.isTrue(!StringUtils.isBlank(name), "The given name <" + name + "> is blank");
      Validate.isTrue(name.length() < 255, "The given name <" + name + "> must not be longer than 254 characters");
      Validate.isTrue(!StringUtils.isBlank(userId), "The given user ID <" + userId + "> is blank");
      // The check allows at most 24 characters, but the message text reports a limit of 25.
      Validate.isTrue(userId.length() < 25, "The given user ID <" + userId + "> must not be longer than "
          + Integer.toString(24 + 1) + " characters");

      this.type = type;
      this.name = name;
      this.userId = userId;
    }

    /**
     * @return the instance name.
     */
    public String getName() {
      return name;
    }

    /**
     * @return the instance type.
     */
    public String getType() {
      return type;
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == null) {
        return false;
      }

      if (obj == this) {
        return true;
      }

      if (obj instanceof ID) {
        ID id = (ID) obj;

        // Every field is non-blank after construction, so null-safe comparison is never actually
        // needed here.
        return StringUtils.equals(id.type, type) && StringUtils.equals(id.name, name)
            && StringUtils.equals(id.userId, userId);

      } else {
        return false;
      }

    }

    @Override
    public int hashCode() {
      // Combines the same three fields used by equals, so IDs that are equal always have equal
      // hashes.
      int hash = 13;

      hash = hash * 17 + type.hashCode();
      hash = hash * 17 + name.hashCode();
      hash = hash * 17 + userId.hashCode();

      return hash;
    }

    public String getUserId() {
      return userId;
    }
  }

  /**
   * A named attribute with one or more string values. The value list is never empty after
   * construction.
   */
  public static final class Attribute implements Serializable {
    private static final long serialVersionUID = 7087013579694594684L;

    private final String name;

    private final List<String> values;

    /**
     * @param name must contain 50 characters at most.
     * @param value must contain 254 characters at most.
     * 
     * @throws IllegalArgumentException if the name or the value is null, empty or too long.
     */
    public Attribute(String name, String value) {
      Validate.isTrue(!StringUtils.isBlank(name), "The given name <" + name + "> is blank");
      // Names are limited to 50 characters and values to 254, as the checks use length below 51
      // and below 255.
      Validate.isTrue(name.length() < 51, "The given attribute name <" + name
          + "> must not be longer than 50 characters");
      // An empty value is accepted here; only null is rejected.
      Validate.notNull(value, "The given value is null");
      Validate.isTrue(value.length() < 255, "The given attribute value <" + value
          + "> must not be longer than 254 characters");

      this.values = new ArrayList<String>();

      this.name = name;
      this.values.add(value);
    }

    /**
     * @param name must contain 50 characters at most.
     * @param values must not be empty, each value must contain 254 characters at most.
     * 
     * @throws IllegalArgumentException if the name is empty or too long, if no value is given or a value is too long.
     */
    public Attribute(String name, String... values) {
      Validate.isTrue(!StringUtils.isBlank(name), "The given name <" + name + "> is blank");
      Validate.isTrue(name.length() < 51, "The given attribute name <" + name
          + "> must not be longer than 50 characters");
      Validate.isTrue(values.length > 0, "The given array of values is empty");
      for (String value : values) {
        // A null element in the array throws NullPointerException rather than
        // IllegalArgumentException.
        Validate.isTrue(value.length() < 255, "The given array contains an invalid value <" + value
            + "> (must not be longer than 254 characters)");
      }

      this.values = new ArrayList<String>();

      this.name = name;
      this.values.addAll(Arrays.asList(values));
    }

    /**
     * @return the name of the attribute.
     */
    public String getName() {
      return name;
    }

    /**
     * @return the first value of the attribute.
     */
    public String getValue() {
      // Both constructors add at least one value, so index 0 always exists.
      return values.get(0);
    }

    /**
     * @return the number of values for the attribute.
     */
    public int getValueCount() {
      return values.size();
    }

    /**
     * @return a copy of the values of the attribute.
     */
    public List<String> getValues() {
      // Returns a copy, so changing the returned list does not alter the attribute.
      if (values != null)
        return new ArrayList<String>(values);

      return Collections.emptyList();
    }

    @Override
    public String toString() {
      return new StringBuilder(128).append("Attribute[name=").append(name).append(", values=").append(values)
          .append("]").toString();
    }

    @Override
    public boolean equals(Object obj) {
      /*
       * Equality only considers the name so that names are unique in the attribute collection (case sensitive)
       */

      if (obj == null) {
        return false;
      }

      if (obj == this) {
        return true;
      }

      if (obj instanceof Attribute) {
        Attribute attribute = (Attribute) obj;
        // Attributes with the same name compare equal whatever their values are.
        return StringUtils.equals(this.name, attribute.name);
      } else {
        return false;
      }
    }

    @Override
    public int hashCode() {
      int hash = 29;

      // Hashes the name only, matching the name-only equals.
      hash = hash * 31 + this.name.hashCode();

      return hash;
    }
  }

  private final ID id;
  /**
   * Map from attribute name to attribute. The key is always the attribute's own name.
   */
  private final Map<String, Attribute> attributes;
  private String content;
  private boolean shared;

  public UserPersistentElement(ID id) {
    Validate.notNull(id, "The given id is null");

    // A new element starts with no attributes, empty content and not shared.
    this.attributes = new HashMap<String, Attribute>();
    this.content = "";
    this.id = id;
  }

  /**
   * @return the id of this instance of user persistent element.
   */
  public ID getId() {
    return id;
  }

  /**
   * @return the instance type.
   */
  public String getType() {
    return this.id.getType();
  }

  /**
   * @return the name of the instance.
   */
  public String getName() {
    return this.id.getName();
  }

  /**
   * Empty the attribute map, remove the content and reset the shared flag.
   */
  public void empty() {
    this.attributes.clear();
    this.content = "";
    this.shared = false;
  }

  /**
   * @return a copy of the map of the attribute names and attributes.
   */
  public Map<String, Attribute> getAttributes() {
    // The map is copied, but the Attribute objects inside it are shared with this element.
    return new HashMap<String, Attribute>(attributes);
  }

  /**
   * @param name the attribute name.
   * @return the attribute that matches the given name, null if not found.
   */
  public Attribute getAttribute(String name) {
    return this.attributes.get(name);
  }

  /**
   * Set the attribute name or create it.
   * 
   * @param name must be non empty and less than 51 characters.
   * @param value must be non null and less than 255 characters.
   */
  public void setAttribute(String name, String value) {
    // Replaces any existing attribute that has the same name. Invalid input throws before the map
    // is touched.
    this.attributes.put(name, new Attribute(name, value));
  }

  /**
   * Set the attribute name or create it.
   * 
   * @param name must be non empty and less than 51 characters.
   * @param values must be non empty, each value less than 255 characters.
   */
  public void setAttribute(String name, String... values) {
    this.attributes.put(name, new Attribute(name, values));
  }

  /**
   * Remove an attribute by name.
   * 
   * @param name the attribute name.
   */
  public void removeAttribute(String name) {
    this.attributes.remove(name);
  }

  /**
   * @return the content of the persistent element.
   */
  public String getContent() {
    return content;
  }

  /**
   * @param content the content of the persistent element.
   */
  public void setContent(String content) {
    // Null is accepted here, even though the constructor and empty() always set an empty string.
    this.content = content;
  }

  public boolean isShared() {
    return shared;
  }

  public void setShared(boolean shared) {
    this.shared = shared;
  }
}
