package com.quatetro.openhr.msg;

import com.quatetro.util.TString;

import java.io.IOException;

/**
 *
 * An implementation of the <i>PING</i> OpenHR message.
 * 
 * 
 */
public class HRResultPing extends AbstractDispatcherResult {

	private static final long serialVersionUID = 7120135541394010568L;

	/**
    * Echo parameters of <i>PING PHASE</i> OpenHR message.
    */
   private String echo;

   /**
    * Default constructor.
    */
   public HRResultPing() {

   }

   /*
    * (non-Javadoc)
    * 
    * @see com.quatetro.openhr.msg.HRResult#doRead(com.quatetro.openhr.msg.HRMessage)
    */
   protected void doRead(HRMessage message) throws IOException {

      checkCode(MessageDescription.R_DISPATCHER.getCode());

      // The four-character echo of the ping parameters, read after the dispatcher code check.
      echo = getString(4);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.quatetro.openhr.msg.HRResult#getDescription()
    */
   public String getDescription() {

      StringBuilder buffer = new StringBuilder(128).append(TString.addIndentLine(resume(), 0));

      // Quoted so that leading or trailing blanks in the echo show up.
      buffer.append(TString.addIndentLine("Echo = " + quoteValue(echo), 1));

      return buffer.toString();
   }

   /* (non-Javadoc)
    * @see com.quatetro.openhr.msg.AbstractDispatcherResult#getDispatcherServiceName()
    */
   protected String getDispatcherServiceName() {
      
      return "PING";
   }

   /**
    * @return  the echo.
    * @uml.property  name="echo"
    */
   public String getEcho() {
      return echo;
   }
}
