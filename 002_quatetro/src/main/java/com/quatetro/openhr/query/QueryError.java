/*
 * Describes one query problem by a type code taken from the TYPE_ constants, a message, a level
 * and optional string arguments. The two-argument constructor defaults the type to
 * TYPE_UNEXPECTED; neither constructor checks type or level against the constants.
 */
package com.quatetro.openhr.query;

import java.io.Serializable;
import java.util.Arrays;

public class QueryError implements Serializable
{
  private static final long serialVersionUID = -2884371246755223674L;

  public static final int TYPE_UNEXPECTED = 1;
  public static final int TYPE_EMPTY_POP = 2;
  public static final int TYPE_MISSING_PROMPT = 3;
  public static final int TYPE_PROMPT_MULT_VAL_NOT_ALLOWED = 4;
  public static final int TYPE_BAD_PROMPT_VAL_FORMAT = 5;
  public static final int TYPE_TOO_MANY_DOSSIERS_FOR_ROLE = 6;
  public static final int TYPE_TOO_MANY_DOSSIERS_FOR_REPORT = 7;
  public static final int TYPE_INTERRUPTION = 8;
  public static final int TYPE_TOO_MANY_LINES = 9;
  public static final int TYPE_UNUSEABLE_WITH_EXCEL_ADDIN = 10;
  
  public static final int LEVEL_WARNING = 1;
  public static final int LEVEL_ERROR = 2;

  private int m_iType;
  private String m_sMessage;
  private int m_iLevel;
  private String[] m_args;

  public QueryError(String message, int level)
  {
    m_iType = TYPE_UNEXPECTED;
    m_sMessage = message;
    m_iLevel = level;
  }
  
  public QueryError(int type, String message, int level)
  {
    m_iType = type; 
    m_sMessage = message;
    m_iLevel = level;
  }

  public int getType()
  {
    return m_iType;
  }
  
  public String getMessage()
  {
    return m_sMessage;
  }

  public int getLevel()
  {
    return m_iLevel;
  }

  public String[] getArgs()
  {
    // m_args stays null until setArgs is called, so an empty array stands in for it here;
    // returning a clone keeps callers from altering the stored arguments.
    return (m_args != null ? m_args.clone() : new String[0]);
  }

  public void setArgs(String[] args)
  {
    // A null input is stored as an empty array, so both this path and the never-set path make
    // getArgs return an empty array.
    if (args != null)
    {
      m_args = args.clone();
    }
    else
    {
      m_args = new String[0];
    }
  }

  @Override
  public String toString()
  {
    // Going through getArgs means unset arguments print as "args=[]" rather than "null".
    return "QueryError[message=" + m_sMessage + ", type=" + m_iType +
        ", level=" + m_iLevel + ", args=" + Arrays.asList(getArgs()) + "]";
  }
}
