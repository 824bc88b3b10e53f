package com.quatetro.openhr.query;

import java.io.Serializable;
import java.util.Arrays;

/** 
 * QueryError contains information about an error which occured during report generation.
 */

public class QueryError implements Serializable {

    private static final long serialVersionUID = -2884371246755223674L;

	// error types.
    public static final int TYPE_UNEXPECTED = 1;
    /**
     * Type codes are compared by value by callers; keep the numbers stable, since instances are
     * serialized across RMI.
     */
    public static final int TYPE_EMPTY_POP = 2;
    public static final int TYPE_MISSING_PROMPT = 3;
    public static final int TYPE_PROMPT_MULT_VAL_NOT_ALLOWED = 4;
    public static final int TYPE_BAD_PROMPT_VAL_FORMAT  = 5;
    public static final int TYPE_TOO_MANY_DOSSIERS = 6;
    
    // error severities.
    public static final int LEVEL_WARNING = 1;
    /**
     * Severity is a separate axis from type: a warning does not stop SQL generation.
     */
    public static final int LEVEL_ERROR = 2;
    
    private int m_iType;
    private String m_sMessage;
    private int m_iLevel;
    private String[] m_args;
    
    /**
     * Constructor with a custom message.
     * The type is set to TYPE_UNEXPECTED.
     */
    public QueryError (String message,int level) {
    	// Errors built without a type are always classed as unexpected.
    	m_iType=TYPE_UNEXPECTED;
    	m_sMessage=message;
    	m_iLevel=level;
    }

    /**
     * Constructor with a type and a custom message.
     */
    public QueryError (int type,String message,int level) {
    	m_iType=type;
    	m_sMessage=message;
    	m_iLevel=level;
    }
    
    /**
     * Get the error type.
     */
    public int getType() {
        return m_iType;
    }

    /**
     * Get the error message.
     */
    public String getMessage() {
        return m_sMessage;
    }
    
    /**
     * Get the error level.
     */
    public int getLevel() {
        return m_iLevel;
    }

    /**
     * Get the additional arguments of the error.
     */
    public String[] getArgs() {
        // Never returns null; an empty array stands for no arguments, and the copy keeps callers
        // from changing the stored array.
        return m_args!=null?(String[])m_args.clone():new String[0];
    }
    
    /**
     * Set the additionals arguments of the error.
     */
    public void setArgs(String[] args) {
    	// A null argument list is stored as an empty array, so getArgs and toString need no null
    	// check.
    	if (args!=null) this.m_args=(String[])args.clone();
    	else this.m_args=new String[0];
    }
    
    /**
     * Get a string describing the error (for debugging purpose).
     */
    public String toString() {
    	return "QueryError[message="+m_sMessage+", type=" + m_iType + ", level=" + m_iLevel + ", args=" + Arrays.asList(getArgs()) + "]";
    }
}
