/*
 * Carries one finished report's label, language, format and raw content bytes, all set once in the
 * constructor and read back through getters.
 */
package com.quatetro.openhr.query;

import java.io.Serializable;

/**
 * Résultat d'un rapport
 *
 */
public class BatchReportResult implements Serializable
{
  // instance variable
  private static final long serialVersionUID = 1L;
  private String label ;
  private byte[] content;
  private String langage;
  private String format;

  public BatchReportResult(String label, String langage, String format, byte[] content) {
    this.label = label;
    this.langage = langage;
    this.format = format;
    // The array is stored as given and getContent returns that same reference, so changes made by
    // either side to the bytes are visible to the other.
    this.content = content;
  }

  // accessors
  public String getLabel()
  {
    return label;
  }

  public String getLangage()
   {
     return langage;
   }

  public byte[] getContent()
  {
    return content;
  }

  public String getFormat() {
    return format;
  }

}
