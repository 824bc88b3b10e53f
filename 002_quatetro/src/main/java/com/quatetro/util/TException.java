package com.quatetro.util;

/**
 * Checked exception whose message can be built with TString.format
 * from a pattern and arguments.
 */

public class TException extends Exception
{
  /**
   * Constructs an exception.
   * @param message Containing the message string for the exception.
   */
  public TException (String message)
  {
    // The message is used as given, without formatting.
    super (message);
  }
  
  /**
   * Constructs an exception.
   * @param message Containing a formatted message string for the exception.
   * @param arg1 value of the first parameter in the message string
   */
  public TException (String message, Object arg1)
  {
      // The argument forms pass the message through TString.format, so placeholders in the message
      // are replaced by the arguments in order.
      super (TString.format(message, arg1));
  }
  
  /**
   * Constructs an exception.
   * @param message Containing a formatted message string for the exception.
   * @param arg1 value of the first parameter in the message string
   * @param arg2 value of the second parameter in the message string
   */
  public TException (String message, Object arg1, Object arg2)
  {
      super (TString.format(message, arg1, arg2));
  }
  
  /**
   * Constructs an exception.
   * @param message Containing a formatted message string for the exception.
   * @param arg1 value of the first parameter in the message string
   * @param arg2 value of the second parameter in the message string
   * @param arg3 value of the third parameter in the message string
   */
  public TException (String message, Object arg1, Object arg2, Object arg3)
  {
      super (TString.format(message, arg1, arg2, arg3));
  }

  /**
   * Constructs an exception.
   * @param message Containing a formatted message string for the exception.
   * @param arg1 value of the first parameter in the message string
   * @param arg2 value of the second parameter in the message string
   * @param arg3 value of the third parameter in the message string
   * @param arg4 value of the fourth parameter in the message string
   */
  public TException (String message, Object arg1, Object arg2, Object arg3, 
                      Object arg4)
  {
      super (TString.format(message, arg1, arg2, arg3, arg4));
  }
  
  /**
   * Constructs an exception.
   * @param message Containing a formatted message string for the exception.
   * @param arg1 value of the first parameter in the message string
   * @param arg2 value of the second parameter in the message string
   * @param arg3 value of the third parameter in the message string
   * @param arg4 value of the fourth parameter in the message string
   * @param arg5 value of the fifth parameter in the message string
   */
  public TException (String message, Object arg1, Object arg2, Object arg3, 
                      Object arg4, Object arg5)
  {
      super (TString.format(message, arg1, arg2, arg3, arg4, arg5));
  }

  /**
   * Constructs an exception.
   * @param message Containing the message string for the exception.
   * @param cause the cause of the exception
   */
  public TException (String message, Throwable cause)
  {
      // The message is not formatted here either; the cause is kept for the stack trace.
      super (message, cause);
  }

	private static final long serialVersionUID = 699739660145928686L;
}
