package com.quatetro.util;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.configuration.Configuration;

/**
 * Utility class for generic configuration management.
 */
public class ConfigurationUtils {

  /**
   * @return the contents of {@code configuration} formatted nicely for debugging purposes.
   */
  public static String toString(Configuration configuration) {
    return toString(configuration, true);
  }

  /**
   * @return the contents of {@code configuration} formatted nicely for debugging purposes, with the values of keys
   * ending in {@code .password} masked.
   */
  @SuppressWarnings("unchecked")
  public static String toString(Configuration configuration, boolean hidePasswords) {
    // Keys are copied into a TreeSet so the output is sorted alphabetically.
    Iterator it = configuration.getKeys();

    StringBuffer buffer = new StringBuffer(1024);

    Set keys = new TreeSet();
    while (it.hasNext()) {
      String key = (String) it.next();

      keys.add(key);
    }

    for (Iterator iter = keys.iterator(); iter.hasNext();) {
      String key = (String) iter.next();
      Object value = configuration.getProperty(key);

      // Masks values regardless of the hidePasswords flag. The suffix match is case sensitive.
      if (key.endsWith(".password")) {
        value = "******";
      }

      TString.appendIndent(buffer, key.toString(), 1).append("=").append(value);
      TString.appendLine(buffer);
    }

    return buffer.toString();
  }
}
