package com.quatetro.openhr.msg;

import com.quatetro.util.TString;

import java.io.IOException;

/**
 *
 * An implementation of the <i>LOGOUT</i> OpenHR message.
 * 
 */
public class HRResultLogout extends AbstractDispatcherResult {

	private static final long serialVersionUID = 4068686456037991961L;

	/**
    * The <i>success</i> code.
    */
   public static final String SUCCESS = "00";

   /**
    * The return code of the message.
    */
   private String returnCode;

   /**
    * Default constructor.
    */
   public HRResultLogout() {

   }

   /*
    * (non-Javadoc)
    * 
    * @see com.quatetro.openhr.msg.HRResult#doRead(com.quatetro.openhr.msg.HRMessage)
    */
   protected void doRead(HRMessage message) throws IOException {

      checkCode(MessageDescription.R_DISPATCHER.getCode());

      // Keeps the raw two-character code; only "00" counts as success in isLogoutOk.
      returnCode = getString(2);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.quatetro.openhr.msg.HRResult#getDescription()
    */
   public String getDescription() {

      return TString.addIndentLine(resume(), 0) + TString.addIndentLine("Return code = " + returnCode, 1);
   }

   /**
    * Return <code>true</code> if the user has been successfully logged out, <code>false</code> otherwise.
    *
    * @return <code>true</code> if the user has been successfully logged out, <code>false</code> otherwise
    */
   public boolean isLogoutOk() {

      // Written as constant.equals, so an unread (null) code gives false instead of throwing.
      return SUCCESS.equals(returnCode);
   }

   /**
    * @return  the returnCode.
    * @uml.property  name="returnCode"
    */
   public String getReturnCode() {
      return returnCode;
   }

   /* (non-Javadoc)
    * @see com.quatetro.openhr.msg.AbstractDispatcherResult#getDispatcherServiceName()
    */
   protected String getDispatcherServiceName() {
      
      // The dispatcher service name this result answers to.
      return "LOGOUT";
   }

}
