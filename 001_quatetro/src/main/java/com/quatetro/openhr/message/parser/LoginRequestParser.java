/*
 * Reads a login request: a 20-wide login module hint, a variable-length encoded user description
 * and a precision character.
 */
package com.quatetro.openhr.message.parser;

import com.quatetro.io.EndOfStreamException;

import java.io.IOException;

class LoginRequestParser extends RequestParser
{

  protected void performParse()
    throws IOException,
           ParseException
  {
    string("loginModuleHint", 20);
    varString("encodedUserDescription", 6);
    character("precision");
    // the language is optional
    try
    {
      // If the stream ends here, the EndOfStreamException is caught and ignored, so a message
      // without a language is still accepted. Any other IOException or ParseException still
      // propagates.
      character("language");
    }
    catch (EndOfStreamException e) {}
  }

}
