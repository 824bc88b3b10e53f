package com.quatetro.openhr.security;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Enumeration that represents the different values returned by login
 * operation.
 */
public class Login extends org.apache.commons.lang.enums.Enum
{
  /**
   * Defines the <code>SUCCESS</code> value
   */
  public static final String SUCCESS_VALUE = "00";

  /**
   * Defines the <code>SUCCESS_WITH_WARNING</code> value
   */
  public static final String SUCCESS_WITH_WARNING_VALUE = "01";

  /**
   * Defines the <code>FAILURE</code> value
   */
  public static final String FAILURE_VALUE = "02";

  /**
   * Defines the <code>ERROR</code> value
   */
  public static final String ERROR_VALUE = "99";

  /**
   * Represents the <code>SUCCESS</code> value
   */
  public static final Login SUCCESS = new Login ("SUCCESS", SUCCESS_VALUE);

  /**
   * Represents the <code>SUCCESS_WITH_WARNING</code> value
   */
  public static final Login SUCCESS_WITH_WARNING = new Login ("SUCCESS_WITH_WARNING", SUCCESS_WITH_WARNING_VALUE);

  /**
   * Represents the <code>FAILURE</code> value
   */
  public static final Login FAILURE = new Login ("FAILURE", FAILURE_VALUE);

  /**
   * Represents the <code>ERROR</code> value
   */
  public static final Login ERROR = new Login ("ERROR", ERROR_VALUE);

  /**
   * Defines serialization version UID
   */
  private static final long serialVersionUID = 9087204869840666701L;

  /**
   * Contains enumerator's value
   */
  private final String value;

  /**
   * Returns the {@link Login} that corresponds to the given value.
   * @param value The value
   * @return The {@link Login}
   * @throws IllegalArgumentException If the given value is unknown
   */
  public static Login byValue (String value) throws IllegalArgumentException
  {
    // The lookup compares the raw two-character code exactly, so " 00" or "0" is rejected; a null
    // value falls through every branch and also ends in the exception.
    Login result = null;
    if (SUCCESS_VALUE.equals(value))
    {
      result = SUCCESS;
    }
    else
    if (SUCCESS_WITH_WARNING_VALUE.equals(value))
    {
      result = SUCCESS_WITH_WARNING;
    }
    else
    if (FAILURE_VALUE.equals(value))
    {
      result = FAILURE;
    }
    else
    if (ERROR_VALUE.equals(value))
    {
      result = ERROR;
    }
    else
    {
      // Unknown codes are never mapped to FAILURE or ERROR; callers must handle this exception for
      // any code outside the four constants.
      throw new IllegalArgumentException(
"Invalid value <" + value + ">. Valid values are [" + SUCCESS_VALUE +
"," + SUCCESS_WITH_WARNING_VALUE + "," + FAILURE_VALUE + "," + ERROR_VALUE +
"]");
    }
    return result;
  }

  /**
   * Return a given enumerator
   * @param name The name of enumerator to return
   * @see #getEnum(String)
  */
  public static Login getEnum (String name)
  {
    // Looks the constant up by its name (for example "SUCCESS"), not by its code; use byValue for
    // the "00"-style codes.
    return (Login) getEnum (Login.class, name);
  }

  /**
   * Return the map of enumerators
   * @see #getEnumMap()
  */
  public static Map<String, Login> getEnumMap ()
  {
    return getEnumMap (Login.class);
  }

  /**
   * Return the list of enumerators
   * @see #getEnumList()
  */
  public static List<Login> getEnumList ()
  {
    return getEnumList (Login.class);
  }

  /**
   * Return an iterator of enumerators
   * @see #iterator()
  */
  public static Iterator<Login> iterator ()
  {
    return iterator (Login.class);
  }

  /**
   * Returns an enumerator of type {@link Login}
   * @param name The name of value to return
   * @param value The value of enumerator to return
   */
  private Login (String name, String value)
  {
    // The name passed to the superclass is what getEnum, getEnumMap and getEnumList key on, so it
    // must match the constant's field name.
    super (name);
    this.value = value;
  }

  /**
   * Returns <code>true</code> if the login was successfull
   */
  public boolean isSuccessful ()
  {
    // SUCCESS_WITH_WARNING counts as successful, so a caller testing only isSuccessful will not
    // notice warnings.
    return equals (SUCCESS) || equals (SUCCESS_WITH_WARNING);
  }

  /**
   * Returns <code>true</code> if the login has failed
   */
  public boolean isFailed ()
  {
    // ERROR is grouped with FAILURE here, so isFailed is the complement of isSuccessful across the
    // four constants.
    return equals (FAILURE) || equals (ERROR);
  }

  /**
   * Returns <code>true</code> if the login has returned warnings
   */
  public boolean isWarningAvailable ()
  {
    return equals (SUCCESS_WITH_WARNING);
  }

  /**
   * Returns <code>true</code> if the login has returned errors
   */
  public boolean isErrorAvailable ()
  {
    // Same test as isFailed; keep both in step if a new constant is added.
    return equals (FAILURE) || equals (ERROR);
  }

  /**
   * Returns <code>true</code> if the login was successful without warnings
   */
  public boolean isSuccess ()
  {
    return equals (SUCCESS);
  }

  /**
   * Returns <code>true</code> if the login was successful with warnings
   */
  public boolean isSuccessWithWarning ()
  {
    return equals (SUCCESS_WITH_WARNING);
  }

  /**
   * Returns <code>true</code> if the login has failed
   */
  public boolean isFailure ()
  {
    return equals (FAILURE);
  }

  /**
   * Returns <code>true</code> if an error occured during the login
   */
  public boolean isError ()
  {
    return equals (ERROR);
  }

  /**
   * Returns the value represented by this enumerator
   */
  public String getValue ()
  {
    return value;
  }
}
