/*
 * Fixed string codes naming dispatcher services, kept as constants with no behaviour; HRMessage
 * writes GET_BLOBS as the executable field of the blob service header.
 */
package com.quatetro.openhr.msg;

/**
 * List of possible dispatcher different services
 * 
 */
public class DispatcherServices {

   public static final String GET_PROGRAM_FIXES = "*FIXMON";

   public static final String GET_SERVER_FIXES = "*FIXBHR";

   public static final String GET_VERSION = "*VERSION";

   public static final String GET_STATE = "*STATE";

   /**
    * addBlobServiceHeader writes this code into the 8-character executable field of the header, so
    * it must stay within 8 characters.
    */
   public static final String GET_BLOBS = "*GETBLOB";

   public static final String LOGIN = "**LOGIN";

   public static final String LOGOUT = "**LOGOUT";
   
   public static final String CALL_REMOTE_SERVICE = "*CALLSRV";

   public static final String GET_SERVICE_SECURITY = "*SRVSEC";

   public static final String ARCHIVE_FILES = "*ARCHIV";

   public static final String EXECUTE_REQUEST = "*EXECRQ";

   public static final String TRACE = "*TRACE";

   public static final String PING = "*PING";

   public static final String GET_COMPRESSION_SETTINGS = "*CMPCFG";
   
   public static final String GET_PROTOCOL_VERSION = "*PROTOVS";

}
