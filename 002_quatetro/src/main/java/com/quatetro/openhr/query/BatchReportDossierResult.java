/*
 * Holds one dossier's batch report outcome: its number, submission time, label, format, result
 * size and an interruption status. The constructor passes the raw error string to the inner
 * InterruptionError, which splits it into a code and up to two arguments. Fields are set once
 * there and only read through getters afterwards.
 */
package com.quatetro.openhr.query;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Constitute a single result for one dossier
 *
 */
public class BatchReportDossierResult implements Serializable
{
  // instance variables
  private static final long serialVersionUID = 1L;
  private int nudoss ;
  private Timestamp submission ;
  private String label ;
  private String format ;
  private int reportResultSize ;
  private InterruptionError error ;

  // nested class
  public class InterruptionError implements Serializable {

    // instance variable
    private String errorCode ;
    private String argument1 ;
    private String argument2 ;

    // constructor
    private InterruptionError(String error) {
      errorCode = "";
      argument1 = "";
      argument2 = "";

      // An input of "DONE" leaves errorCode "DONE" with both arguments empty; any other string
      // goes through the split branch, so a null input throws a NullPointerException.
      if (error == "DONE") {
        errorCode = "DONE";
      } else {
        // Example: "MANY_DOSSIERS/500/1200" gives errorCode "MANY_DOSSIERS", argument1 "500" and
        // argument2 "1200", while a code with fewer than three slash parts would throw
        // ArrayIndexOutOfBoundsException. For other codes such as "X/foo", only "X" is kept and
        // both arguments stay "".
        String[] errorArgs = error.split("/");
        errorCode = errorArgs[0];
        if (errorCode.equals("MANY_DOSSIERS")) {
          argument1 = errorArgs[1];
          argument2 = errorArgs[2];
        }
      }
    }

    // accessors
    public String getErrorCode() {
      return errorCode;
    }

    public String getArgument1() {
      return argument1;
    }

    public String getArgument2() {
      return argument2;
    }
  }

  // constructor
  public BatchReportDossierResult(int nudoss, Timestamp submission, String label, int reportResultSize, String format, String error) {
    this.nudoss = nudoss;
    this.submission = submission;
    this.label = label;
    this.reportResultSize = reportResultSize;
    this.format = format;
    InterruptionError incomingError = new InterruptionError( error);
    this.error = incomingError;
  }

  // accessors
  public int getReportResultSize() {
    return reportResultSize;
  }

  public int getNudoss() {
    return nudoss;
  }

  public Timestamp getSubmission() {
    return submission;
  }

  public String getLabel() {
    return label;
  }

  public String getFormat() {
    return format;
  }

  public InterruptionError getError() {
    return error;
  }
}
