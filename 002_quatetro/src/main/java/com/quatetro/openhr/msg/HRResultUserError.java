package com.quatetro.openhr.msg;

import com.quatetro.io.HRReaderHelper;
import com.quatetro.openhr.HRFeature;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * User error objects.
 * 
 */
abstract public class HRResultUserError extends HRResult
{
  /** */
  private static final long serialVersionUID = 1L;

  /** Error array */
  public Error[] errors;
  
  /**
   * User error data structure.
   */
  static public class Error implements Serializable
  {
    /** */
    private static final long serialVersionUID = 8265848794686548833L;
    
    /** Error type: control / other */
    public static final char ERROR_TYPE_OTHER = 'C';
    /** Error type: data dictionary */
    public static final char ERROR_TYPE_DICTIONARY = 'D';
    /** Error type: user tables */
    public static final char ERROR_TYPE_USER = 'U';
    
    /** Originator nudoss */
    public int originatorNudoss;
    /** Error nudoss */
    public int errorNudoss;
    /** Data structure name */
    public String dataStructureName;
    /** Data section name */
    public String dataSectionName;
    /** Item name */
    public String itemName;
    /** Occurrence number in the section */
    public int errorNulign;
    /** Weight (1 to 5) */
    public int weight;
    /** Informational zone */
    public String freeZone;
    /** Technical area */
    public String technicalArea;
    /** 
     * Informational area:
     * 'C' - Controls
     * 'D' - Data dictionary
     * 'U' - User tables 
     */
    public char typeZone;
    /** Procedure group (when typeZone = 'U') */
    public String procedureGroup;
    /** Procedure name (when typeZone = 'U') */
    public String procedure;
    /** 
     * Error code:
     * When typeZone = 'U', user table error code (6 positions)
     * When typeZone = 'C', error code (3 positions)
     * When typeZone = 'D', error code (1 position) 
     */
    public String errorCode;
    /** Package code (when typeZone = 'C') */
    public char packageCode;
    /** Second data structure name (when typeZone = 'C' or 'D') */
    public String dataStructureName2;
    /** Second data section name (when typeZone = 'C' or 'D') */
    public String dataSectionName2;
    /** Second item name (when typeZone = 'D') */
    public String itemName2;
    /** Error description line number (when typeZone = 'D') */
    public String errorDescriptionLineNumber;
    /** Error label */
    public String errorLabel;
    /** External label */
    public String externalLabel = "";
    /** Error comment */
    public String comment;
    /** Error zone #1 */
    public String errorZone1 = "";
    /** Error zone #2 */
    public String errorZone2 = "";
    /** Error zone #3 */
    public String errorZone3 = "";
    /** Error zone #4 */
    public String errorZone4 = "";
    /** Error zone #5 */
    public String errorZone5 = "";
    
    /** Grouping criteria */
    public List<String> groupingCriteria = Collections.emptyList();
    
    //----------------------------------------------------------------------------
    /**
     * Return a description of the error in the form of a Java string.
     * @param dumpFreeZone dump free zone if true
     * @return the description of the error
     */
    public String getDescription(boolean dumpFreeZone)
    {
      // One line per field at indent 1. The type-specific fields go at indent 2 and appear only
      // for types U, C and D.
      StringBuffer sb = new StringBuffer(1024);
      
      sb.append(TString.addIndentLine("Originator nudoss = " + 
                                       TString.toString(originatorNudoss), 1));
      sb.append(TString.addIndentLine("Error nudoss = " + 
                                       TString.toString(errorNudoss), 1));
      sb.append(TString.addIndentLine("Data structure name = " + 
                                       dataStructureName, 1));
      sb.append(TString.addIndentLine("Data section name = " + 
                                       dataSectionName, 1));
      sb.append(TString.addIndentLine("Item = " + 
                                       itemName, 1));
      sb.append(TString.addIndentLine("Nulign = " + 
                                       TString.toString(errorNulign), 1));
      sb.append(TString.addIndentLine("Weight = " + 
                                       TString.toString(weight), 1));
      // The free zone is printed only on request; getErrorDescription asks for it.
      if (dumpFreeZone)
        sb.append(TString.addIndentLine("Free zone = " + 
                                       freeZone, 1));
      sb.append(TString.addIndentLine("Error type = " + 
                                       typeZone, 1));
      if (typeZone == 'U')
      {
        sb.append(TString.addIndentLine("Procedure group = " + 
                                         procedureGroup, 2));
        sb.append(TString.addIndentLine("Procedure = " + procedure, 2));
        sb.append(TString.addIndentLine("Error code = " + errorCode, 2));
      }
      if (typeZone == 'C')
      {
        sb.append(TString.addIndentLine("Package code = " +
                                        packageCode, 2));
        sb.append(TString.addIndentLine("Data structure name = " + 
                                         dataStructureName2, 2));
        sb.append(TString.addIndentLine("Data section name = " + 
                                         dataSectionName2, 2));        
        sb.append(TString.addIndentLine("Error code = " + errorCode, 2));
      }
      if (typeZone == 'D')
      {
        sb.append(TString.addIndentLine("Data structure name = " + 
                                         dataStructureName2, 2));
        sb.append(TString.addIndentLine("Data section name = " + 
                                         dataSectionName2, 2));
        sb.append(TString.addIndentLine("Item name = " + itemName2, 2));
        sb.append(TString.addIndentLine("Error code = " + errorCode, 2));
        sb.append(TString.addIndentLine("Error description line number = " + 
                                        errorDescriptionLineNumber, 2));
      }  
      // Blank zones are omitted; this includes the "" defaults left by the older layout.
      if (!StringUtils.isBlank(errorZone1))
      {
        sb.append(TString.addIndentLine("Error zone 1 = " + errorZone1, 1));
      }
      if (!StringUtils.isBlank(errorZone2))
      {
        sb.append(TString.addIndentLine("Error zone 2 = " + errorZone2, 1));
      }
      if (!StringUtils.isBlank(errorZone3))
      {
        sb.append(TString.addIndentLine("Error zone 3 = " + errorZone3, 1));
      }
      if (!StringUtils.isBlank(errorZone4))
      {
        sb.append(TString.addIndentLine("Error zone 4 = " + errorZone4, 1));
      }
      if (!StringUtils.isBlank(errorZone5))
      {
        sb.append(TString.addIndentLine("Error zone 5 = " + errorZone5, 1));
      }
      sb.append(TString.addIndentLine("Error label = " +errorLabel, 1));
      sb.append(TString.addIndentLine("Comment = " + comment, 1));
      // Criteria are joined with "_", e.g. [A, B] gives "A_B".
      if (!groupingCriteria.isEmpty())
      {
        sb.append(TString.addIndentLine("Grouping criteria = " + 
                                        StringUtils.join(groupingCriteria.iterator(), "_"), 1));
      }
        
      return sb.toString();
    }
    
    /**
     * Check if the error is a simulation error (error code = 145).
     * @return true if it is a simulation error
     */
    public boolean isSimulationError()
    {
      // The literal comes first because errorCode is null for unknown types. Only the exact code
      // "145" matches.
      return "145".equals(errorCode);
    }
    
    /**
     * Return a textual description of the error.
     */
    @Override
    public String toString()
    {
      StringBuffer sb = new StringBuffer(256);
      // Any weight below 5 prints as Warning(n), including 3-4, even though isWarning() is false
      // for those.
      if (weight < 5)
        sb.append(TString.format("Warning(%1) ", TString.toString(weight)));
      else
        sb.append("Error ");
      
      sb.append("Nudoss = ").append(errorNudoss).
         append(", Data structure = ").append(dataStructureName).
         append(", Data section = ").append(dataSectionName).
         append(", Item = ").append(itemName);
      if(typeZone == 'U')
        sb.append(", Procedure group = ").append(procedureGroup).
           append(", Procedure = ").append(procedure).
           append(", Error code = ").append(errorCode);
      sb.append(TString.format("\nMessage = %1", errorLabel));
      
      return sb.toString();
    }
    
    /**
     * Tells if the error is a warning.
     * 
     * @return true if it is a warning
     */
    public boolean isWarning()
    {
      // Only weights of 2 or less count as plain warnings; 3-4 are handled by isSeriousWarning.
      return weight <= 2;
    }

    /**
     * Tells if the error is a "real" error and will prevent a
     * transaction from occuring.
     * 
     * @param ignoreSeriousWarnings
     *          raised warnings are considered as errors if this parameter is
     *          <code>false</code> and ignored otherwise 
     * @return true if it is an error, false if it is a simple warning
     */
    public boolean isError(boolean ignoreSeriousWarnings)
    {
      // Weight 5 is always an error. 3-4 count as errors only when not ignored, e.g. weight 4 with
      // ignore=false gives true.
      return weight == 5 || (weight >= 3 && !ignoreSeriousWarnings);
    }
    
    /**
     * Tells if the error is a serious warning. A serious error must be displayed
     * to the user.
     * 
     * @param ignoreSeriousWarnings
     *          raised warnings are considered as error if this parameter is
     *          <code>false</code> and ignored otherwise
     * @return true if it is a serious warning, false otherwise.
     */
    public boolean isSeriousWarning(boolean ignoreSeriousWarnings)
    {
      // When not ignored, weights 3-4 are true here and in isError at the same time.
      return !ignoreSeriousWarnings && (weight == 3 || weight == 4);
    }

    /**
     * @return the comment
     */
    public String getComment()
    {
      return comment;
    }

    public String getDataSectionName()
    {
      return dataSectionName;
    }
    
    public String getDataSectionName2()
    {
      return dataSectionName2;
    }
    
    public String getDataStructureName()
    {
      return dataStructureName;
    }

    public String getDataStructureName2()
    {
      return dataStructureName2;
    }

    /**
     * @return the errorCode
     */
    public String getErrorCode()
    {
      return errorCode;
    }
    
    public String getErrorDescriptionLineNumber()
    {
      return errorDescriptionLineNumber;
    }

    /**
     * @return the errorLabel
     */
    public String getErrorLabel()
    {
      return errorLabel;
    }
    
    public int getErrorNudoss()
    {
      return errorNudoss;
    }

    public int getErrorNulign()
    {
      return errorNulign;
    }
    
    public String getErrorZone1()
    {
      return errorZone1;
    }
    
    public String getErrorZone2()
    {
      return errorZone2;
    }
    
    public String getErrorZone3()
    {
      return errorZone3;
    }

    public String getErrorZone4()
    {
      return errorZone4;
    }

    public String getErrorZone5()
    {
      return errorZone5;
    }
    
    public String getExternalLabel()
    {
      return externalLabel;
    }
    
    public String getFreeZone()
    {
      return freeZone;
    }
    
    public String getItemName()
    {
      return itemName;
    }

    public String getItemName2()
    {
      return itemName2;
    }
    
    public int getOriginatorNudoss()
    {
      return originatorNudoss;
    }
    
    public char getPackageCode()
    {
      return packageCode;
    }

    public String getProcedure()
    {
      return procedure;
    }

    public String getProcedureGroup()
    {
      return procedureGroup;
    }
    
    public String getTechnicalArea()
    {
      return technicalArea;
    }
    
    public char getTypeZone()
    {
      return typeZone;
    }

    public int getWeight()
    {
      return weight;
    }
  }

  //----------------------------------------------------------------------------
  /**
   * Read errors and store them.
   * 
   * @param message Result message
   */
  protected void readErrors(HRMessage message) throws IOException
  {
    // The error block starts with code 97 when there are errors.
    // No errors = no code 97.

    boolean errorDetected = false;
    boolean marked = false;
    // Mark before peeking so that, when no error block is present, reset() can give the two chars
    // back and the next field is read from where it started. A limit of 2 covers exactly the
    // peeked chars.
    reader.mark(2);
    marked = true;
    char[] chars = new char[2];
    int charCount = reader.read(chars);
    // Only an exact two-char "97" opens the error block. A short read, such as at end of stream,
    // counts as no errors.
    errorDetected = (charCount==2 && "97".equals(new String(chars)));
    
    if (errorDetected)
    {
      // Count field. "**" means the real count follows on 4 positions; otherwise these two chars
      // are the count, e.g. "07" gives 7 errors.
      chars = getCharArray(2);
      
      // Read number of errors
      if (chars[0] == '*' && chars[1] == '*')
      {
        // Large number of errors; nb on 4 bytes
        errors = new Error[getUInt(4)];
      }
      else
      {
        // Small number of errors; nb on 2 bytes
        errors = new Error[(int)HRReaderHelper.parseUnsignedLong(chars)];
      }
      
      // Read all errors
      for (int i=0; i<errors.length; i++)
      {
        Error err = new Error();
        errors[i] = err;
        
        // Fixed-width record: 9, 9, 2, 2, 6, 6 and 1 positions. Each read advances the stream, so
        // the order and widths must match the sender exactly or every later field shifts.
        err.originatorNudoss = getSInt(9);
        err.errorNudoss = getSInt(9);
        err.dataStructureName = getString(2);
        err.dataSectionName = getString(2);
        err.itemName = getString(6);
        err.errorNulign = getSInt(6);
        // Single position, so the weight is 0 to 9. The methods above treat 1-2 as a warning, 3-4
        // as a serious warning and 5 as an error.
        err.weight = getUInt(1);

        // free area
        err.freeZone = getVariableString(2);
        
        // additional error infos
        skip(2);
        // The type decides which fields follow. Any value other than U, C or D reads nothing more
        // here, leaving the type-specific fields and errorCode null.
        err.typeZone = getChar();
        if (err.typeZone == 'U') // user table
        {
          err.procedureGroup = getString(2);
          err.procedure = getString(6);
          err.errorCode = getString(6);
        }
        else if (err.typeZone == 'C') // control
        {
          err.packageCode = getChar();
          err.dataStructureName2 = getString(2);
          err.dataSectionName2 = getString(2);
          err.errorCode = getString(3);
        }
        else if (err.typeZone == 'D') // dictionary
        {
          err.dataStructureName2 = getString(2);
          err.dataSectionName2 = getString(2);
          err.itemName2 = getString(6);
          err.errorCode = getString(1);
          err.errorDescriptionLineNumber = getString(2);
        }
        
        // Either three spaces, meaning the newer layout with error zones, or the label length in
        // digits, e.g. "040" means a 40-char label.
        char[] labelInfo = getCharArray(3);
        
        // This feature changes both the label header width and whether grouping criteria follow,
        // so it must agree with what the server sends.
        boolean errorGroupingEnabled = getSession().isFeatureInstalled(HRFeature.ERROR_GROUPING);
        
        // We want to know if we got classical external label definition
        // (internal label followed by the new error zones) or if we need
        // to follow the old way
        if (labelInfo[0] == ' ' && labelInfo[1] == ' ' && labelInfo[2] == ' ')
        {
          // 3 spaces information received. It means that we now receive the
          // additional error zone informations. The external label 
          // is now specified as usual.
          err.errorZone1 = getVariableString(2);
          err.errorZone2 = getVariableString(2);
          err.errorZone3 = getVariableString(2);
          err.errorZone4 = getVariableString(2);
          err.errorZone5 = getVariableString(2);
          
          // With grouping enabled, the label length header widens from 3 to 4 positions.
          int length = errorGroupingEnabled ? 4 : 3;
          err.errorLabel = getVariableString(length);

          err.comment = getVariableString(2);
        }
        else
        {
          // We didn't receive the 3 spaces information. Look at the current
          // way of doing
          int labelLength = (int)HRReaderHelper.parseUnsignedLong(labelInfo);

          // Older layout: the error zones keep their "" defaults.
          err.errorLabel = getString(labelLength);

          // comment
          err.comment = getVariableString(2);
        }
        
        // Grouping criteria come after the label and comment in both layouts.
        if (errorGroupingEnabled)
        {
          //read grouping criteria
          int numberOfCriteria = getUInt(1);
          // Zero criteria keeps the shared empty list from the field default.
          if (numberOfCriteria>0)
           {
            List<String> criteria = new ArrayList<String>(numberOfCriteria);
            for (int j =0 ; j < numberOfCriteria; j++)
              {
                criteria.add(getVariableString(2));
              }
              // Wrapped so callers cannot change the criteria.
              err.groupingCriteria = Collections.unmodifiableList(criteria);
           }
        }
      }
    }
    else
    {
      // An empty array rather than null, so callers can iterate without a check.
      errors = new Error[0];

      if (marked)
      {
        // Puts back the two peeked chars for the next reader.
        reader.reset();
      }
    }
  }

  //----------------------------------------------------------------------------
  /**
   * Return a non-localized description of the errors table.
   * @return the errors description
   */
  public String getErrorDescription()
  {
    StringBuffer sb = new StringBuffer(512);
    
    // Null and empty arrays both print "No error".
    if (errors == null || errors.length==0)
      sb.append(TString.addIndentLine("No error", 1));
    else
    {
      sb.append(TString.addIndentLine(
          TString.toString(errors.length) + " error(s)", 1));
      
      for (int i=0; i<errors.length; i++)
      {
        // Errors are numbered from 1.
        sb.append(TString.addIndentLine("Error #"+Integer.toString(i+1), 2));
        
        if (errors[i] == null)
          sb.append(TString.addIndentLine("Error is undefined (null)", 3));
        else
        {
          String errorDescription = errors[i].getDescription(true);
          // Each description line is re-indented by 2 more under its error header.
          String[] lines = StringUtils.split(errorDescription, "\n");
          for (int j=0; j<lines.length; j++)
            sb.append(TString.indentString(lines[j], 2));
        }
      }
    }

    return sb.toString();
  }
}
