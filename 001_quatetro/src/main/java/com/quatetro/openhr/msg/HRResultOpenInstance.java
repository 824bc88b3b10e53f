package com.quatetro.openhr.msg;

import com.quatetro.openhr.HRDatabase;
import com.quatetro.openhr.HRProcess;
import com.quatetro.util.TFormatter;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * An implementation of the <i>OPEN INSTANCE</i> OpenHR message.
 *
 */
public class HRResultOpenInstance extends HRResult {

	private static final long serialVersionUID = -4000895373530275576L;

	/**
    * The application ID of the server.
    */
   private String applicationId;
   
   /**
    * The instance ID of the server.
    */
   private String instanceId;

   /**
    * The dictionary timestamp in milliseconds.
    */
   private long dictionaryTimestamp;

   /**
    * The platform definition, e.g. HPUX 9.07.
    */
   private String platform;

   /**
    * The list of HR processes that user can run in server.
    */
   private List<HRProcess> processes = new ArrayList<HRProcess>(5);

   /**
    * Database id.
    * @uml.associationEnd
    */
   private char databaseId;

   /**
    * Design server version.
    * @uml.associationEnd
    */
   private String designServerVersion;

   /**
    * Database quote symbol.
    * @uml.associationEnd
    */
   private char databaseQuote;

   /**
    * Database decimal separator.
    * @uml.associationEnd
    */
   private char databaseDecimalSeparator;

   /**
    * Default constructor.
    */
   public HRResultOpenInstance() {

   }

   /*
    * (non-Javadoc)
    * 
    * @see com.quatetro.openhr.msg.HRResult#doRead(com.quatetro.openhr.msg.HRMessage)
    */
   protected void doRead(HRMessage message) throws IOException {

      // Fails fast if the message is not an OPEN INSTANCE reply.
      checkCode(MessageDescription.R_OPEN_INSTANCE.getCode());

      // Fields are fixed-width and read in wire order; each later read depends on the widths
      // before it.
      applicationId    = getString(13);
      
      instanceId       = getString(4);

      platform         = getString(8);

      // Stored as epoch milliseconds and turned into a Date only for display.
      dictionaryTimestamp = getTSAsLong();

      // A 4-digit count, so at most 9999 process entries of 23 characters each.
      int processCount = getUInt(4);

      // read datastruct list
      for (int i = 0; i < processCount; i++) {

          String dataStructure = getString(2);

          String transactionCode = getString(8);

          String executable = getString(8);

          String processName = getString(5);

          // The constructor argument order differs from the wire order: name comes second here but
          // is read last.
          HRProcess process = new HRProcess(dataStructure, processName, transactionCode, executable);

          processes.add(process);
      }

      databaseId              = getChar();

      designServerVersion     = getString(4);

      String quoteType        = getString(5);

      // Only APOST and QUOTE are recognised; any other value leaves databaseQuote unchanged, which
      // is '\0' on a fresh instance.
      if(quoteType.equals("APOST")) {

          databaseQuote       = '\'';

      } else if(quoteType.equals("QUOTE")) {

          databaseQuote       = '"';

      }

      databaseDecimalSeparator = getChar();
   }

   /* (non-Javadoc)
    * @see com.quatetro.openhr.msg.HRResult#getDescription()
    */
   public String getDescription() {

      StringBuffer buffer = new StringBuffer(128)

      .append(TString.addIndentLine(resume(), 0))

      .append(TString.addIndentLine("Application ID = " + applicationId, 1))

      .append(TString.addIndentLine("Instance ID = " + instanceId, 1))

      .append(TString.addIndentLine("Dictionary timestamp = " + TFormatter.getIsoTimestampFormat().format(new Date(dictionaryTimestamp)), 1))

      .append(TString.addIndentLine("Platform = " + platform, 1))

      .append(TString.addIndentLine("Database = " + HRDatabase.getTypeAsString(databaseId) + " (" + databaseId + ")", 1))

      .append(TString.addIndentLine("Design server version = " + designServerVersion, 1))

      .append(TString.addIndentLine("Database's quote = <" + databaseQuote + ">", 1))

      .append(TString.addIndentLine("Database's decimal separator = <" + databaseDecimalSeparator + ">", 1));

      // Never true through the shown code, since the field is initialised and setProcesses never
      // stores null.
      if(processes == null) {

         buffer.append(TString.addIndentLine("No process defined", 1));

      } else {

         buffer.append(TString.addIndentLine(TString.toString(processes.size()) + " process(es)", 1));

         int i = 0;

         Iterator<HRProcess> it = processes.iterator();

         while(it.hasNext()) {

            HRProcess process = it.next();

            // Processes are numbered from 0 in the description.
            buffer.append(TString.addIndentLine(TString.toString(i++)
                      + ", Process = " + process.getDataStructure()
                      + ", Transaction = " + process.getTransaction()
                      + ", Executable = " + process.getExecutable()
                      + ", Name = " + process.getProcessName(), 2));
         }
      }

      return buffer.toString();
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.quatetro.openhr.msg.HRResult#getMessageDescription()
    */
   public MessageDescription getMessageDescription() {

      return MessageDescription.R_OPEN_INSTANCE;
   }

   /**
    * @return  the dictionaryTimestamp.
    * @uml.property  name="dictionaryTimestamp"
    */
   public long getDictionaryTimestamp() {

      return dictionaryTimestamp;
   }

   /**
    * @return  the platform.
    * @uml.property  name="platform"
    */
   public String getPlatform() {

      return platform;
   }

   /**
    * @return  the processes.
    * @uml.property  name="processes"
    */
   public List<HRProcess> getProcesses() {

      // Returns a copy, so callers cannot change the stored list.
      return new ArrayList<HRProcess>(processes);
   }

   /**
    * @return  the databaseId.
    * @uml.property  name="databaseId"
    */
   public char getDatabaseId() {
      return databaseId;
   }

   /**
    * @return  the databaseDecimalSeparator.
    * @uml.property  name="databaseDecimalSeparator"
    */
   public char getDatabaseDecimalSeparator() {
      return databaseDecimalSeparator;
   }

   /**
    * @return  the databaseQuote.
    * @uml.property  name="databaseQuote"
    */
   public char getDatabaseQuote() {
      return databaseQuote;
   }

   /**
    * @return  the designServerVersion.
    * @uml.property  name="designServerVersion"
    */
   public String getDesignServerVersion() {
      return designServerVersion;
   }
   
   public String getApplicationId() {
	   return applicationId;
   }
   
   public String getInstanceId() {
	   return instanceId;
   }

   public void setApplicationId(String applicationId) {
	   this.applicationId = applicationId;
   }

   /**
    * @param databaseDecimalSeparator The databaseDecimalSeparator to set.
    * @uml.property  name="databaseDecimalSeparator"
    */
   void setDatabaseDecimalSeparator(char databaseDecimalSeparator) {
      this.databaseDecimalSeparator = databaseDecimalSeparator;
   }

   /**
    * @param databaseId The databaseId to set.
    * @uml.property  name="databaseId"
    */
   void setDatabaseId(char databaseId) {
      this.databaseId = databaseId;
   }

   /**
    * @param databaseQuote The databaseQuote to set.
    * @uml.property  name="databaseQuote"
    */
   void setDatabaseQuote(char databaseQuote) {
      this.databaseQuote = databaseQuote;
   }

   /**
    * @param designServerVersion The designServerVersion to set.
    * @uml.property  name="designServerVersion"
    */
   void setDesignServerVersion(String designServerVersion) {
      this.designServerVersion = designServerVersion;
   }

   /**
    * @param dictionaryTimestamp The dictionaryTimestamp to set.
    * @uml.property  name="dictionaryTimestamp"
    */
   void setDictionaryTimestamp(long dictionaryTimestamp) {
      this.dictionaryTimestamp = dictionaryTimestamp;
   }

   public void setInstanceId(String instanceId) {
	   this.instanceId = instanceId;
   }

   /**
    * @param platform The platform to set.
    * @uml.property  name="platform"
    */
   void setPlatform(String platform) {
      this.platform = platform;
   }

   /**
    * @param processes The processes to set.
    * @uml.property  name="processes"
    */
   void setProcesses(List<HRProcess> processes) {
     if (processes != null) {
          // Copies the input, so later changes by the caller do not leak in; null becomes an empty
          // list.
          this.processes = new ArrayList<HRProcess>(processes);
      } else {
          this.processes = new ArrayList<HRProcess>();
      }
   }
}
