/*
 * Checked exception that GCodeDecoder throws for malformed zones and for wrapped I/O failures.
 */
package com.quatetro.io;

public class GCoderException extends Exception {
    
  private static final long serialVersionUID = -2808705749378774426L;

  public GCoderException() {
    }
    
    public GCoderException(String s) {
        super(s);
    }
}
