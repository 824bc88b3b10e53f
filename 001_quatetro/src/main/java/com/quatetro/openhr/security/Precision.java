package com.quatetro.openhr.security;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Enumeration that represents the different possible values
 * for precision of a ticket creation.
 */
public final class Precision
    extends org.apache.commons.lang.enums.Enum
{
  /**
   * Defines the <code>LEVEL ONE</code> value
   */
  public static final int LEVEL_ONE_VALUE = 1;

  /**
   * Defines the <code>LEVEL TWO</code> value
   */
  public static final int LEVEL_TWO_VALUE = 2;

  /**
   * Defines the <code>LEVEL THREE</code> value
   */
  public static final int LEVEL_THREE_VALUE = 3;

  /**
   * Defines the <code>LEVEL FOUR</code> value
   */
  public static final int LEVEL_FOUR_VALUE = 4;

  /**
   * Defines the value for the greatest level
   */
  public static final int MAX_LEVEL_VALUE = LEVEL_FOUR_VALUE;
  
  /**
   * Represents the <code>LEVEL ONE</code> value
   */
  public static final Precision LEVEL_ONE = new Precision ("LEVEL_ONE", LEVEL_ONE_VALUE);

  /**
   * Represents the <code>LEVEL TWO</code> value
   */
  public static final Precision LEVEL_TWO = new Precision ("LEVEL_TWO", LEVEL_TWO_VALUE);

  /**
   * Represents the <code>LEVEL THREE</code> value
   */
  public static final Precision LEVEL_THREE = new Precision ("LEVEL_THREE", LEVEL_THREE_VALUE);

  /**
   * Represents the <code>LEVEL FOUR</code> value
   */
  public static final Precision LEVEL_FOUR = new Precision ("LEVEL_FOUR", LEVEL_FOUR_VALUE);
  
  /**
   * Represents the value of the greatest level
   */
  public static final Precision MAX_LEVEL = LEVEL_FOUR;   

  /**
   * Defines serialization version UID
   */
  private static final long serialVersionUID = -1096428014208335786L;

  /**
   * Contains enumerator's value
   */
  private final int value;

  /**
   * Returns the enumerator's value
   * @return An integer containing the enumerator's value
   */
  public int getValue ()
  {
    return value;
  }

  /**
   * Returns <code>true</code> if this enumeration is at least at
   * the same level than the given enumeration.
   * @param precision The precision to compare
   * @return <code>true</code> if the given precision's level is lower than
   *     or equal to the level of this precision
   */
  public boolean isAtLeast (Precision precision)
  {
    // A null argument gives false rather than an exception. For example,
    // LEVEL_THREE.isAtLeast(LEVEL_TWO) is true because 2 <= 3, while
    // LEVEL_TWO.isAtLeast(LEVEL_THREE) is false.
    return precision != null && precision.value<=value;
  }

  /**
   * Returns a string representation of this enumeration.<br>
   * It is only provided for debugging purpose and may vary whithout warning.
   * @return The name of this enumeration.
   */
  @Override
  public String toString ()
  {
    // The output format is not stable; never parse it or use it as a lookup key. Use getName or
    // getValue instead.
    return "Precision[" + getName () + "]";
  }

  /**
   * Return the {@link Precision} that corresponds to the given value
   * @param value The value
   * @return The {@link Precision}
   * @throws IllegalArgumentException If the given value is unknown
   */
  public static Precision byValue (int value) throws IllegalArgumentException
  {
    Precision result = null;
    // Only 1 to 4 are accepted; any other number, including 0 or a negative, throws.
    // MAX_LEVEL_VALUE must follow the highest case if a level is added.
    switch (value)
    {
      case LEVEL_ONE_VALUE:
        result = LEVEL_ONE;
        break;
      case LEVEL_TWO_VALUE:
        result = LEVEL_TWO;
        break;
      case LEVEL_THREE_VALUE:
        result = LEVEL_THREE;
        break;
      case LEVEL_FOUR_VALUE:
        result = LEVEL_FOUR;
        break;
      default:
        throw new IllegalArgumentException ("Invalid value for precision <" + value
                                            + ">. Valid values are [" + LEVEL_ONE_VALUE
                                            + "," + LEVEL_TWO_VALUE
                                            + "," + LEVEL_THREE_VALUE
                                            + "," + LEVEL_FOUR_VALUE + "]");
    }
    return result;
  }

  /**
   * Return a given enumerator
   * @param name The name of enumerator to return
   * @see #getEnum(String)
  */
  public static Precision getEnum (String name)
  {
    // Looks the constant up by its name (for example "LEVEL_ONE"), not by its number; use byValue
    // for integers.
    return (Precision) getEnum (Precision.class, name);
  }

  /**
   * Return the map of enumerators
   * @see #getEnumMap()
  */
  public static Map<String, Precision> getEnumMap ()
  {
    return getEnumMap (Precision.class);
  }

  /**
   * Return the list of enumerators
   * @see #getEnumList()
  */
  public static List<Precision> getEnumList ()
  {
    return getEnumList (Precision.class);
  }

  /**
   * Return an iterator of enumerators
   * @see #iterator()
  */
  public static Iterator<Precision> iterator ()
  {
    return iterator (Precision.class);
  }

  /**
   * Returns an enumerator of type {@link Precision}
   * @param name The name of value to return
   * @param value The value of enumerator to return
   */
  private Precision (String name, int value)
  {
    // The name given to the superclass is the lookup key for getEnum, getEnumMap and getEnumList.
    super (name);
    this.value = value;
  }
}
