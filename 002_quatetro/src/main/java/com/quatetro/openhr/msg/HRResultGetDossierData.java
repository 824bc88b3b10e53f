package com.quatetro.openhr.msg;

import com.quatetro.dbnav.FieldAttr;
import com.quatetro.io.BlockReader;
import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.blob.BlobUpdate;
import com.quatetro.openhr.blob.IHRBlob;
import com.quatetro.openhr.exception.DataDictionaryException;
import com.quatetro.openhr.exception.ResultException;
import com.quatetro.openhr.impl.BlobDescription;
import com.quatetro.openhr.security.AccessLevel;
import com.quatetro.util.TDateUtilities;
import com.quatetro.util.TFormatter;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HRResultGetDossierData extends HRResultUserError {
   
   /** Id for serializable format */
   private static final long serialVersionUID = 5122487321014542138L;
   
   /**
    * A bean for representing a dossier
    */
   public static class Dossier implements Serializable {
      
      private static final long serialVersionUID = 6207713216071352210L;      

      /**
       * A class for the dossier state field. Pseudo enum.
       */
      public static final class State extends org.apache.commons.lang.enums.Enum {

         /** Id for serializable format */
         private static final long serialVersionUID = -4941822290512205774L;
         
         /**
          * Normal operation (like a positive response).
          */
         public static final int OK_VALUE = 0;
         
         public static final State OK = new State("OK", OK_VALUE);
         
         /**
          * The dossier is already locked by another transaction.
          * The dossier is opened in READ-ONLY mode.
          * There is no guarantee about the coherency of the data read.
          */
         public static final int LOCKED_VALUE = 1;
         
         public static final State LOCKED = new State("LOCKED", LOCKED_VALUE);
         
         /**
          * The dossier doesn't exist.
          */
         public static final int MISSING_VALUE = 2;
         
         public static final State MISSING = new State("MISSING", MISSING_VALUE);
         
         /**
          * The dossier has not to be handled by the given process.
          */
         public static final int INCOMPATIBLE_WITH_GIVEN_PROCESS_VALUE = 3;
         
         public static final State INCOMPATIBLE_WITH_GIVEN_PROCESS = new State("INCOMPATIBLE_WITH_GIVEN_PROCESS", INCOMPATIBLE_WITH_GIVEN_PROCESS_VALUE);
         
         private final int value;
         
         private State(String name, int _value) {
            super(name);
            this.value = _value;
         }
         
         /**
          * @return the Integer value corresponding to this enum.
          */
         public final int getValue() {
            return this.value;
         }

         /**
          * Get the instance where value == anEnumAsValue
          * 
          * @param anEnumAsValue
          * @return State : corresponding enum
          * @throws IllegalArgumentException if anEnumAsValue is not a valid value for State enum
          */
         public static final State byValue(final int anEnumAsValue ) throws IllegalArgumentException {
            // The numeric values match the state digit sent by the server for each dossier.
            switch ( anEnumAsValue ) {
            case OK_VALUE:
               return State.OK;
            case LOCKED_VALUE:
               return State.LOCKED;
            case MISSING_VALUE:
               return State.MISSING;
            case INCOMPATIBLE_WITH_GIVEN_PROCESS_VALUE:
               return State.INCOMPATIBLE_WITH_GIVEN_PROCESS;
            default:
               throw new IllegalArgumentException("Invalid state value <" + anEnumAsValue + ">" +
                          ". Valid states are (" + OK_VALUE + ", " + LOCKED_VALUE +
                          ", " + MISSING_VALUE + ", " + INCOMPATIBLE_WITH_GIVEN_PROCESS_VALUE + ")");
            }
         }
         
         public static State getEnum(String name) {
            return (State) getEnum(State.class, name);
         }
         
         public static Map<String, State> getEnumMap() {
            return getEnumMap(State.class);
         }
         
         public static List<State> getEnumList() {
            return getEnumList(State.class);
         }
         
         public static Iterator<State> iterator() {
            return iterator(State.class);
         }
         
         /**
          * Convenient shortcut to {@link #OK}.
          * @return true if the enum is a normal operation.
          */
         public final boolean isOk() {
            return (this.equals(OK));
         }
         
         /**
          * Convenient shortcut to {@link #LOCKED}.
          * @return true if the enum is the locking state.
          */
         public final boolean isLocked() {
            return (this.equals(LOCKED));
         }

         /**
          * Convenient shortcut to {@link #INCOMPATIBLE_WITH_GIVEN_PROCESS}.
          * @return true if the enum is incompatible with the given process.
          */
         public final boolean isIncompatibleWithGivenProcess() {
            return (this.equals(INCOMPATIBLE_WITH_GIVEN_PROCESS));
         }
         
         /**
          * Convenient shortcut to {@link #MISSING}.
          * @return true if the enum is missing.
          */
         public final boolean isMissing() {
            return (this.equals(MISSING));
         }

      }
      
      /** Dossier id */
      private int nudoss;

      /** Rule system for this dossier (cf. Rules.TABRGL2) */
      private String ruleSystem;
      
      /** State of the dossier */
      private Dossier.State state;

      /** Dossier's data sections */
      private Section[] sections;

      /**
       * Default constructor.
       * 
       * @param _nudoss : the dossier's id
       * @param _rs : the rule system (rule group 2)
       * @param _state : the dossier's state
       * @param _sections : the dossier's data sections
       */
      public Dossier (int _nudoss, String _rs, Dossier.State _state, Section[] _sections) {
         nudoss = _nudoss;
         ruleSystem = _rs;
         state = _state;
         sections = _sections;
      }
      
      /**
       * Get the dossier id.
       * 
       * @return the dossier id
       */
      public final int getNudoss() {
         return nudoss;
      }
      
      /**
       * Get the number of data sections in the dossier.
       * 
       * @return the number of data sections in the dossier
       */
      public final int getSectionCount() {
         return sections != null ? sections.length : 0;
      }
      
      /**
       * Get a data section in the dossier.
       * 
       * @param _i data section index
       * @return the i-th data section in the dossier
       */
      public final Section getSection(int _i) {
         // This throws when the dossier has no sections, as for MISSING or INCOMPATIBLE dossiers;
         // use getSectionCount first.
         return sections[_i];
      }
      
      /**
       * Get the list of data sections in the dossier.
       * 
       * @return the list of data sections in the dossier
       */
      public final List<Section> getSections() {
         // The returned list is backed by the array, so elements can be replaced but the list
         // cannot be resized.
         return sections != null ? Arrays.asList(sections) : Collections.<Section> emptyList();
      }

      /**
       * Get the company for the dossier. Same value as {@link #getRuleSystem()}.
       * 
       * @return the company for the dossier
       */
      public final String getCompany() {
         return getRuleSystem();
      }
      
      /**
       * @return the rule system for this dossier (cf. Rules.TABRGL2)
       */
      public final String getRuleSystem() {
         return ruleSystem;
      }
      
      /**
       * @return the dossier state
       */
      public final Dossier.State getState() {
         return state;
      }
      
   }
   
   /**
    * A bean for representing a data section in a dossier
    */
   public static class Section implements Serializable {
      
      /** Id for serializable format */
      private static final long serialVersionUID = -7098568376579994260L;

      /** Data section name */
      private String dataSectionName;
      
      /** Total rows count in the section based on the fetch request. */
      private int selectedRowCount;
      
      /** NULIGN list ; used when table is the result of a joint */
      private int[] nuligns;
      
      /** Rows table */
      private Row[] rows;
      
      /** The user access level for the current table. */
      private AccessLevel accessLevel;
      
      /** Whether the data section has technical items */
      private boolean hasTechnicalItems = false;
      
      /** Last modified timestamp of the data section */
      private long lastModifiedTimestamp;
      
      /** total rows count returned to user*/
      private int totalRowCount;

      /**
       * Default constructor.
       * 
       * @param _dataSectionName : the data section name
       * @param _selectedRowCount : the total rows count in the section based on the fetch request
       * @param _nuligns : the NULIGN list ; used when table is the result of a joint
       * @param _rows : rows table
       * @param _accessLevel : the user access level for the current table
       * @param _lastModifiedTimestamp : last modified timestamp
       * @param _totalRowCount : total row count
       * @param _hasTechnicalItems : has the data section technical items?
       */
      public Section(String _dataSectionName, int _selectedRowCount, int[] _nuligns, Row[] _rows, 
            AccessLevel _accessLevel, long _lastModifiedTimestamp, int _totalRowCount, boolean _hasTechnicalItems) {
         dataSectionName = _dataSectionName;
         selectedRowCount = _selectedRowCount;
         nuligns = _nuligns;
         rows = _rows;
         accessLevel = _accessLevel;
         hasTechnicalItems = _hasTechnicalItems;
         lastModifiedTimestamp = _lastModifiedTimestamp;
         totalRowCount = _totalRowCount;
      }
      
      /**
       * Get the data section name.
       * 
       * @return the data section name
       */
      public final String getDataSectionName() {
         return dataSectionName;
      }
      
      /**
       * Get the NULIGN values mapping the data section rows. Only available in request for selection.
       * 
       * @return the NULIGN values mapping the data section rows
       */
      public final int[] getNuligns() {
         return nuligns;
      }
      
      /**
       * Get the total rows count in the section based on the fetch request.
       * 
       * @return the total rows count in the section based on the fetch request
       */
      public final int getSelectedRowCount() {
         return selectedRowCount;
      }
      
      /**
       * Get the number of rows effectively returned.
       * 
       * @return the number of rows effectively returned
       */
      public final int getRowCount() {
         return rows != null ? rows.length : 0;
      }

      /**
       * Get the user access level for the data section.
       * 
       * @return the user access level for the data section
       */
      public final AccessLevel getAccessLevel() {
         return accessLevel;
      }
      
      /**
       * Get the last modified timestamp for the data section.
       * Only available if {@link #hasTechnicalItems}. Else, it is set to 0.
       * 
       * @return the last modified timestamp for the data section
       */
      public final long getLastModifiedTimestamp() {
         return lastModifiedTimestamp;
      }
      
      /**
       * Get the total rows count in the data section.
       * Only available if {@link #hasTechnicalItems}. Else, it is set to 0.
       * 
       * @return the total rows count in the data section
       */
      public final int getTotalRowCount() {
         return totalRowCount;
      }
      
      
      /**
       * Get a row in the data section.
       * 
       * @param _i row index
       * @return the i-th row in the data section
       */
      public final Row getRow(int _i) {
         return rows[_i];
      }
      
      /**
       * Get the rows of the data section.
       * 
       * @return the rows
       */
      public final Row[] getRows() {
         return rows;
      }
      
      /**
       * Set the rows of the data section.
       * 
       * @param _r rows
       */
      public final void setRows(Row[] _r) {
         rows = _r;
      }
      
   }
   
   /**
    * A bean for representing a row in a data section
    */
   public static class Row implements Serializable {
      
      /** Id for serializable format */
      private static final long serialVersionUID = -8189790113845967722L;

      /** Row's identifier */
      private int nulign;
      
      /** Row's effective date */
      private long effectiveDate;
      
      /** The values in the row. */
      private Object[] values;
      
      /** The {@link FieldAttr attributes} for the row. */
      private FieldAttr[] fieldAttrs;
      
      /** The BLOB descriptions */
      private List<IHRBlob.Description> blobDescriptions = new ArrayList<IHRBlob.Description>();

      /** Pending action (cf. NULLITEM.GLSTATUS on the OpenHR server). */
      private short action;

      /**
       * Constructor.
       * 
       * @param _nulign : NULIGN
       * @param _effectiveDate : effective date
       * @param _values : row's values in item order
       * @param _fieldAttrs : attributes for the row
       * @param _action : the row's pending action (cf. NULLITEM.GLSTATUS on the OpenHR server)
       * @param _blobDescriptions : the row's BLOB descriptions
       */
      public Row(int _nulign, long _effectiveDate, Object[] _values, FieldAttr[] _fieldAttrs, short _action, List<IHRBlob.Description> _blobDescriptions) {
         this(_nulign, _effectiveDate, _values, _fieldAttrs, _action);
         blobDescriptions = _blobDescriptions;
      }

      /**
       * Default constructor.
       * 
       * @param _nulign : NULIGN
       * @param _effectiveDate : effective date
       * @param _values : row's values in item order
       * @param _fieldAttrs : attributes for the row
       * @param _action : the row's pending action (cf. NULLITEM.GLSTATUS on the OpenHR server)
       */
      public Row(int _nulign, long _effectiveDate, Object[] _values, FieldAttr[] _fieldAttrs, short _action) {
         nulign = _nulign;
         effectiveDate = _effectiveDate;
         values = _values;
         fieldAttrs = _fieldAttrs;
         action = _action;
      }
      
      /**
       * @return the row's NULIGN
       */
      public final int getNulign () {
         return nulign;
      }

      /**
       * @return the row's effective date, as a long representing
       *         the number of milliseconds
       */
      public long getEffectiveDate() {
         return effectiveDate;
      }
      
      /**
       * @return the number of values in the row
       */
      public final int getValueCount() {
         // This throws if the row was built with null values.
         return values.length;
      }

      /**
       * @return the number of blob descriptions
       */
      public final int getBlobDescriptionCount() {
         return blobDescriptions != null ? blobDescriptions.size() : 0;
      }
      
      /**
       * @param _i the position of the value (starting from 0)
       * @return the i-th value in the row
       */
      public final Object getValue(int _i) {
         return values[_i];
      }
      
      /**
       * @return all values, starting from the first value.
       */
      public final Object[] getValues() {
         return values;
      }
      
      /**
       * @return the row's attributes
       * @see FieldAttr
       */
      public final FieldAttr[] getAttr() {
         return fieldAttrs;
      }

      /**
       * @return the row's pending action (cf. NULLITEM.GLSTATUS on the OpenHR server)
       */
      public short getAction() {
         return action;
      }

      /**
       * @return the blob descriptions
       */
      public List<IHRBlob.Description> getBlobDescriptions() {
         // A copy is returned, so changing it does not alter the row.
         return blobDescriptions != null ? new ArrayList<IHRBlob.Description>(blobDescriptions) : Collections.<IHRBlob.Description> emptyList();
      }

   }
   
   /** The timestamp value in the response. */
   private long timestamp;
   
   /**
    * Dossiers read from the response. Each dossier holds one data section per data section
    * given in the request.
    */
   public Dossier[] dossiers;

   /**
    * The data structure name given in the request.
    */
   private String dataStructureName;
   
   /** Does this read message uses extended external? */
   private boolean extendedExternals;
   
   /**
    * Default constructor.
    */
   public HRResultGetDossierData() {
      // The message blocks are kept so that, on a dictionary error, doRead can attach the blocks
      // read so far to the exception.
      bStoreMessageBlocks = true;
   }
   
   
   public MessageDescription getMessageDescription() {
      return MessageDescription.R_GET_DOSSIER_DATA;
   }
   
   public String getDescription() {
      StringBuffer sTmp = new StringBuffer(2048)
         .append(TString.addIndentLine(resume(), 0))
         .append(TString.addIndentLine(
            "Download timestamp = " 
            + TFormatter.getIsoTimestampFormat().format(new Date(timestamp)), 1));

      for (int i = 0; i < getDossierCount(); i++) {
         Dossier dossier = getDossier(i);
         
         if (dossier == null)
            sTmp.append(TString.addIndentLine("Dossier is null", 2));
         else {
            sTmp.append(
               TString.addIndentLine(
                  "Dossier #" + Integer.toString(i + 1) + " (NUDOSS = " + TString.toString(dossier.getNudoss()) + ")", 2));
            
            if (Dossier.State.MISSING.equals(dossier.getState())) {
               sTmp.append(TString.addIndentLine("The dossier doesn't exist", 3));
            }
            
            for (int j = 0; j < dossier.getSectionCount(); j++) {
               Section section = dossier.getSection(j);
               
               if (section == null)
                  sTmp.append(TString.addIndentLine("Data section is null", 3));
               else {
                  sTmp.append(
                     TString.addIndentLine(
                        "Data section " + quoteValue(dataStructureName + section.getDataSectionName()) 
                        + ": total row count = " + TString.toString(section.getSelectedRowCount())
                        + ", access level = " + quoteValue(section.getAccessLevel().getName()) + "", 3));
                  
                  // Without technical items, the timestamp and total row count are both 0, so they
                  // are not printed.
                  if (section.hasTechnicalItems) {
                     sTmp.append(TString.addIndentLine("Last update timestamp (cf " 
                        + this.dataStructureName + "TD12) = " 
                        + quoteValue(TFormatter.getIsoTimestampFormat().format(
                           new Date(section.getLastModifiedTimestamp()))), 4));
                     
                     sTmp.append(TString.addIndentLine("Total row count (cf " 
                        + this.dataStructureName + "TD12) = " 
                        + TString.toString(section.getTotalRowCount()), 4));
                  }
                  
                  if ( section.getNuligns() != null )
                     sTmp.append(TString.addIndentLine("Nuligns = " + TString.toString(section.getNuligns()), 4));

                  for (int k = 0; k < section.getRowCount(); k++) {
                     Row row = section.getRow(k);
                     if (row == null)
                        sTmp.append(TString.addIndentLine("Row is null", 4));
                     else {
                        String actionCode = "NOACTION";
                        switch (row.getAction()) {
                           case 1: actionCode = "INSERTED"; break;
                           case 2: actionCode = "DELETED"; break;
                           case 3: actionCode = "MODIFIED"; break;
                        }
                        sTmp.append(
                           TString.addIndentLine("Row #" + TString.toString(k + 1) + ": NULIGN = " + TString.toString(row.getNulign()) + ", " + actionCode
                              + (row.getAttr() == null || row.getAttr().length == 0 ? ", no attribute" : "")
                              + (row.getBlobDescriptionCount() == 0 ? ", no BLOB" : ""), 4));
                        sTmp.append(TString.addIndentLine("Values = " + TString.toString(row.getValues()), 5));
                        if (row.getAttr() != null && row.getAttr().length > 0)
                           sTmp.append(TString.addIndentLine("Attributes = " + TString.toString(row.getAttr()), 5));
                        if (row.getBlobDescriptionCount() != 0) {
                           sTmp.append(TString.addIndentLine(Integer.toString(row.getBlobDescriptionCount()) + " BLOB description(s)", 5));
                           int count = 0;
                           for (IHRBlob.Description curDescription : row.getBlobDescriptions()) {
                              sTmp.append(TString.addIndentLine("BLOB description #" + (count + 1), 6));
                              sTmp.append(TString.addIndentLine(
                                 "Item = " + quoteValue(curDescription.getKey().getItem()) 
                                 + " / Theme = " + quoteValue(curDescription.getTheme())
                                 + " / Last update timestamp = " + quoteValue(TFormatter.getIsoTimestampFormat().format(
                                       curDescription.getLastUpdateTimestamp())), 7));
                              sTmp.append(TString.addIndentLine(
                                 "File name = " + quoteValue(curDescription.getFilename())
                                 + " / URL = " + quoteValue(curDescription.getURL())
                                 + " / Storage = " + quoteValue(curDescription.getStorage().getName()), 7));
                              count++;
                           }                        
                        }
                        
                     }
                  }
               }
            }
         }
      }
      sTmp.append(TString.addIndentLine(getErrorDescription(), 0));
      sTmp.append(TString.addIndentLine(getMessageToClientDescription(), 0));
      
      return (sTmp.toString());
   }
   
   /**
    * Get the number of dossiers in the response.
    * 
    * @return the number of dossiers in the response
    */
   public final int getDossierCount() {
      return dossiers != null ? dossiers.length : 0;
   }

   /**
    * Get the list of dossiers in the response.
    * 
    * @return the list of dossiers in the response
    */
   public final List<Dossier> getDossiers() {
      return dossiers != null ? Arrays.asList(dossiers) : Collections.<Dossier> emptyList();
   }

   /**
    * Get the dossier at position i in the response.
    * 
    * @param _i Index of a dossier in the response
    */
   public final Dossier getDossier(int _i) {
      return dossiers[_i];
   }
   
   /**
    * The list of returned dossier numbers.
    * @return the list or nudoss, or null if there is no dossier
    */
   public final int[] getNudossList() {
      int count = getDossierCount();
      if (count > 0) {
         // A slot whose dossier is null keeps 0 as its NUDOSS.
         int[] nudoss = new int[count];
         for (int i = 0; i < count; i++) {
            Dossier dossier = getDossier(i);
            if (dossier != null) {
               nudoss[i] = dossier.getNudoss();
            }
         }
         return nudoss;
      }
      return null;
   }
   
   /**
    * Get the number of retrieved dossiers.
    */
   public String resume() {
      return (super.resume() + ", " 
         + Integer.toString(getDossierCount()) + " dossier(s)");
   }
   
   
   /**
    * Expected read response message.
    * 
    * @param _m HR Access message related to the current result message ; used for
    *    the current context (e.g. the structure in which we are)
    * @throws ResultException Exception if a data section in the original request is
    *    not returned in the response
    */
   protected void doRead(HRMessage _m) throws IOException {
      checkCode(MessageDescription.R_GET_DOSSIER_DATA.getCode());
      // The cast assumes the request was an HRMsgGetDossierData; its extended flag decides the
      // width of the external chunk length in readItems.
      extendedExternals = ((HRMsgGetDossierData) _m).isExtendedReadMessage();
      // get the timestamp from the response
      timestamp = getTSAsLong();
      if (TRACE_ENABLED) {
         logger.debug("Timestamp = " + TFormatter.getIsoTimestampFormat().format(new Date(timestamp)));
      }
      // get structure name and data section list from the request
      dataStructureName = ((HRMsgGetDossierData) _m).getDataStructureName();
      List<HRMsgGetDossierData.DataSection> requestDataSections = ((HRMsgGetDossierData) _m).getDataSections();
      if (TRACE_ENABLED) {
         StringBuffer sTmp = new StringBuffer(128);
         boolean first = true;
         for (HRMsgGetDossierData.DataSection curDataSection : requestDataSections) {
            if (first == false) {
               sTmp.append(", ");
            } else {
               first = false;
            }
            sTmp.append(curDataSection.getDataSectionName());
         }
         logger.debug("Data sections = " + sTmp.toString());
      }
      try {
      // get dossier count
         int dossierCount = getUInt(4);
         dossiers = new Dossier[dossierCount];
         if (TRACE_ENABLED) {
            logger.debug("Dossier count = " + dossierCount);
         }
         // for each dossier, get its content
         for (int i = 0; i < dossierCount; i++) {
            if (TRACE_ENABLED) {
               logger.debug("Reading dossier #" + (i + 1) + " ...");
            }
            try {
               // Each dossier header is a 9-character signed NUDOSS, then a 3-character rule
               // system, then a 1-digit state; byValue throws for any state outside 0 to 3.
               int curNudoss = getSInt(9);
               // the rule system (cf. Rules.TABRGL2), kept as the company in Dossier
               String company = getString(3);
               Dossier.State state = Dossier.State.byValue(getUInt(1));
               if (TRACE_ENABLED) {
                  logger.debug("   Nudoss = " + curNudoss);
                  logger.debug("   Company = " + company);
                  logger.debug("   State = " + state);
               }
               // MISSING and INCOMPATIBLE dossiers carry no section data in the stream, so nothing
               // more is read for them and their sections stay null. A LOCKED dossier is read like
               // an OK one.
               if (Dossier.State.MISSING.equals(state) 
                     || Dossier.State.INCOMPATIBLE_WITH_GIVEN_PROCESS.equals(state)) {
                  dossiers[i] = new Dossier(curNudoss, company, state, null);
               } else {
                  // skip 2 bytes
                  skip(2);
                  // process all data sections
                  Section[] sections = new Section[requestDataSections.size()];
                  if (TRACE_ENABLED) {
                     logger.debug("   Data section count = " + requestDataSections.size());
                     logger.debug("   Processing dossier's data sections ...");
                  }
                  int j = 0;
                  // while (j < nbRequestedSection) <=> the user hasn't received all data sections in the request
                  // while (dataStructureName + curSection != sectionNameReceived) <=> the user 
                  // hasn't received the data section expected
                  for (HRMsgGetDossierData.DataSection curDataSection = null; j < requestDataSections.size(); j++) {
                     String curDataSectionName = getString(2);
                     if (TRACE_ENABLED) {
                        logger.debug("      Processing data section <" + curDataSectionName + "> ...");
                     }
                     curDataSection = requestDataSections.get(j);
                     // The server may omit requested "00" sections; each omitted one is filled
                     // with a placeholder and the next requested section is tried, while any other
                     // mismatch between the requested and received names throws a ResultException.
                     while ( !curDataSection.getDataSectionName().equals(curDataSectionName) ){
                        // while no section corresponding one
                        if ( "00".equals(curDataSection.getDataSectionName()) ) {
                           //      if it is "00"
                           //           we put the empty section and go for next one, waiting for missing one
                           Object[] values = new Object[curDataSection.getItemCount()];
                           // A placeholder row with one all-null value array and the date
                           // 0001-01-01 stands in for a requested "00" section the server did not
                           // send, so callers still see one row per section slot.
                           Row rows[] = { new Row(0, TDateUtilities.SQLDatetimeStruct.createDatetime(1, 1, 1, 0, 0, 0).getTime(), values, null, (short) 0) };
                           sections[j++] = new Section("00", 1, null, rows, AccessLevel.UNDEFINED, 0, 0, false);
                        } else {
                           //      else raise an exception
                           throw new ResultException("Error in result message. Expected data section was <" 
                              + curDataSection.getDataSectionName() + "> but found data section <" 
                              + curDataSectionName + "> instead. "
                              + "Check that the missing data section <" + curDataSection.getDataSectionName() + "> "
                              + "is explicitly attached to the following HR Design process <" 
                              + ((HRMsgGetDossierData) _m).getProcessName() + ">");
                        }
                        // All remaining requested sections were "00" placeholders; the break
                        // leaves curDataSection on the last placeholder, and the section name
                        // already read is then looked up against the dictionary.
                        if ( j >= requestDataSections.size() )
                           break;
                        curDataSection = requestDataSections.get(j);
                     }
                     // so, here we should have the waiting data section if available
                     try {
                        IHRDataSection dataSectionDescription = getUser().getSession().getDictionary()
                           .getDataStructureByName(dataStructureName).getDataSectionByName(curDataSectionName);
                        if (dataSectionDescription == null) {
                           throw new ResultException("Invalid data section <" + curDataSectionName + "> in "
                              + "data structure <" + dataStructureName + ">");
                        }

                        long lastUpdateTimestamp = 0;
                        int totalRowCount = 0;
                        boolean technicalItems = false;
                        // read the last table update timestamp and row count

                        if (getSession().getDictionary()
                              .getDataSectionByName(dataStructureName, curDataSection.getDataSectionName())
                              .hasTechnicalItems() 
                              && curDataSection.hasTechnicalItems()) {
                           lastUpdateTimestamp = getTSAsLong();
                           totalRowCount = getUInt(6);
                           technicalItems = true;
                        }
                        // get user access level/RW mode for the section
                        AccessLevel accessLevel = AccessLevel.CREATE_OR_DELETE;
                        // Parameter and management-dossier sections send a reserved byte instead
                        // of an access level and keep CREATE_OR_DELETE.
                        if (dataSectionDescription.isParameter() 
                              || dataSectionDescription.isManagementDossier()) {
                           //   skip 1 (reserved)
                           skip(1);
                        } else {
                           accessLevel = AccessLevel.byValue(getChar());
                        }

                        // get total rows count of the data section for the downloaded request
                        int selectedRowCount = getUInt(5);
                        if (TRACE_ENABLED) {
                           logger.debug("         Access level = <" + accessLevel.getName() + ">");
                           logger.debug("         Selected row count = " + selectedRowCount);
                        }

                        // read selection ran by a 'joint'      
                        int[] lineNumbers = null;
                        // NULIGN lists are sent only for FIRST or LAST section types, with one
                        // 6-byte NULIGN per selected row; for example, a selectedRowCount of 3
                        // reads 18 bytes.
                        if ((HRMsgGetDossierData.DataSection.Type.FIRST.equals(curDataSection.getType())
                           || HRMsgGetDossierData.DataSection.Type.LAST.equals(curDataSection.getType()))
                           && selectedRowCount > 0) {
                           lineNumbers = new int[selectedRowCount];
                           for (int k = 0; k < selectedRowCount; k++) {
                              lineNumbers[k] = getSInt(6);
                           }
                           if (TRACE_ENABLED) {
                              StringBuffer sTmp = new StringBuffer(128);
                              boolean first = true;
                              for (int l = 0; l < selectedRowCount; l++) {
                                 if (first == false) {
                                    sTmp.append(",");
                                 } else {
                                    first = false;
                                 }
                                 sTmp.append(lineNumbers[l]);
                              }
                              logger.debug("         Read NULIGNs: " + sTmp.toString());
                           }
                        }

                        // get the extracted row count
                        int extractedRowCount = getUInt(5);
                        if (TRACE_ENABLED) {
                           logger.debug("         Extracted row count = " + extractedRowCount);
                        }
                        // get the extracted tuples
                        Row[] rows = new Row[extractedRowCount];
                        for (int k = 0; k < extractedRowCount; k++) {
                           int curNulign = getSInt(6);
                           if (TRACE_ENABLED) {
                              logger.debug("         Processing row with NULIGN <" + curNulign + "> ...");
                           }
                           // map the server status code to the row's pending action
                           short pendingAction;
                           // The status character sent by the server is mapped to a pending
                           // action: '1' gives 2, '2' gives 5, '3' gives 1, '4' and '5' give 3,
                           // and anything else gives 0. getDescription names 1, 2 and 3 as
                           // INSERTED, DELETED and MODIFIED and shows every other value as
                           // NOACTION.
                           switch (getChar()) {
                           case '1': 
                              pendingAction = 2; break;
                           case '2': 
                              pendingAction = 5; break;
                           case '3': 
                              pendingAction = 1; break;
                           case '4': 
                           case '5': 
                              pendingAction = 3; break;
                           default :
                              pendingAction = 0;
                           }

                           // get effective date
                           long effectiveDate = getTSAsLong();

                           // Sections that are only external or only BLOB carry no normal values,
                           // and external-only sections carry no virtual values either; the three
                           // counts together size the value array.
                           int normalItemCount = 
                              (curDataSection.isOnlyExternal() || curDataSection.isOnlyBlob()) ?
                                    0 : curDataSection.getNormalItemCount();
                           int virtualItemCount = 
                              (curDataSection.isOnlyExternal() ? 0 : curDataSection.getVirtualItemCount());
                           int externalItemCount = curDataSection.getExternalItemCount();

                           // get values
                           Object[] values = new Object[normalItemCount 
                                                        + virtualItemCount 
                                                        + externalItemCount];
                           
                           readItems(curDataSection, values, normalItemCount, virtualItemCount, externalItemCount);

                           // get attributes
                           int attributeCount = getUInt(3);
                           if (TRACE_ENABLED) {
                              logger.debug("            Values = " + Arrays.asList(values));
                              logger.debug("            Attribute count = " + attributeCount);
                           }
                           FieldAttr[] fieldAttrs = new FieldAttr[attributeCount];
                           for (int l = 0; l < attributeCount; l++) {
                              // the maximum length of an item name is 6
                              String field = getString(6);
                              byte flag = (byte) getUInt(1);
                              String style = getString(2);
                              if (TRACE_ENABLED) {
                                 logger.debug("            Field = " + field);
                                 logger.debug("            Flag = " + flag);
                                 logger.debug("            Style = " + style);
                              }
                              fieldAttrs[l] = new FieldAttr(field, flag, style);
                           }
                           // read the BLOBs
                           int blobCount = getUInt(2);
                           List<IHRBlob.Description> curBlobDescriptions = new ArrayList<IHRBlob.Description>(blobCount);
                           if (TRACE_ENABLED) {
                              logger.debug("         Blob count = " + blobCount);
                           }
                           for (int m = 0; m < blobCount; m++) {
                              String curItemName = getString(6);
                              boolean descriptionAvailable = getBoolean();
                              if (descriptionAvailable) {
                                 // read the storage first
                                 IHRBlob.Storage storage = IHRBlob.Storage.byValue(getString(2));
                                 String theme = getString(8);
                                 // read the pending action
                                 BlobUpdate.Action blobPendingAction = null;
                                 // The layout of this three-byte field depends on the row: when
                                 // the row has a pending action, its first byte carries the BLOB
                                 // action; otherwise all three bytes are skipped. The total is 3
                                 // bytes either way, so the stream stays aligned.
                                 if (pendingAction != 0) {
                                    blobPendingAction = BlobUpdate.Action.byValue(
                                       (short) getUInt(1));
                                    // skip 2 (no comment)
                                    skip(2);
                                 } else {
                                    // skip 3 (no comment)
                                    skip(3);
                                 }
                                 // skip 3 (reserved)
                                 skip(3);
                                 // get the blob last modified timestamp
                                 Timestamp blobLastUpdateTimestamp = getTS();
                                 // finally read the filename OR the URL
                                 String filenameOrURL = getVariableString(8);
                                 // length of the blob's data sent by the server
                                 int dataLength = getUInt(8);
                                 // BLOB content is not expected in the response
                                 if (dataLength != 0) {
                                    throw new ResultException("The response message contains the content of the BLOB "
                                       + "with key <" + curNudoss + ","
                                       + dataStructureName + "," + curDataSectionName + ","
                                       + curItemName + "," + curNulign + ">. "
                                       + "The OpenHR server is the only one allowed to retrieve BLOB's content");
                                 } else {
                                    String filename = null;
                                    String url = null;
                                    // DATABASE storage yields a filename, while archive and
                                    // external volumes yield a URL; any other storage leaves both
                                    // null, so the check below rejects it.
                                    if (IHRBlob.Storage.DATABASE.equals(storage)) {
                                       filename = filenameOrURL;
                                    } else if (IHRBlob.Storage.ARCHIVE_VOLUME.equals(storage)) {
                                       url = filenameOrURL;
                                    } else if (IHRBlob.Storage.EXTERNAL_VOLUME.equals(storage)) {
                                       url = filenameOrURL;
                                    }
                                    if (TRACE_ENABLED) {
                                       logger.debug("               Item name = " + curItemName);
                                       logger.debug("               Storage = " + storage.getName());
                                       logger.debug("               Theme = " + theme);
                                       logger.debug("               Last update timestamp = " + TFormatter.getIsoTimestampFormat().format(blobLastUpdateTimestamp));
                                       logger.debug("               File name = " + filename);
                                       logger.debug("               URL = " + url);
                                    }
                                    IHRBlob.Key key = new IHRBlob.Key(curNudoss, dataStructureName, curDataSectionName, curItemName, curNulign);
                                    BlobDescription curDescription = new BlobDescription(key);
                                    curDescription.setLastUpdateTimestamp(blobLastUpdateTimestamp);
                                    curDescription.setStorage(storage);
                                    curDescription.setTheme(theme);
                                    curDescription.setPendingAction(blobPendingAction);
                                    if (filename != null) {
                                       curDescription.setFilename(filename);
                                    } else if (url != null) {
                                       curDescription.setURL(url);
                                    } else {
                                       throw new ResultException("Unable to handle BLOB description");
                                    }
                                    curBlobDescriptions.add(curDescription);
                                 }
                              }
                           }

                           // create the current row
                           rows[k] = new Row(curNulign, effectiveDate, values, fieldAttrs, pendingAction, curBlobDescriptions);
                        }

                        // create the current section
                        sections[j] = new Section(curDataSectionName, selectedRowCount, lineNumbers, rows, accessLevel, lastUpdateTimestamp, totalRowCount, technicalItems);

                     } catch (RuntimeException e) { 
                        DataDictionaryException dictionaryException = null;
                        if (e instanceof DataDictionaryException) {
                           dictionaryException = (DataDictionaryException) e;
                           if (j > 0) {             
                              dictionaryException.previousParentElementName =  
                                 dataStructureName + requestDataSections.get(j - 1).getDataSectionName();
                           }
                        } else {
                           logger.error("3092", e, new Object[]{"Data Section"});
                           dictionaryException = new DataDictionaryException("Error while requesting data", e);
                           // j here indexes the request section being read, which may differ from
                           // the section name received when "00" placeholders were inserted.
                           dictionaryException.elementName = dataStructureName + requestDataSections.get(j).getDataSectionName();
                           dictionaryException.elementType = "Data Section";
                           dictionaryException.parentElementName = dataStructureName;
                           dictionaryException.previousParentElementName = dataStructureName;
                           if (j > 0) {             
                              dictionaryException.previousElementName =  
                                 dataStructureName + requestDataSections.get(j - 1).getDataSectionName();
                           }
                        }
                        dictionaryException.exceptionOrigin = "Request Data Exception";
                        dictionaryException.processName = _m.getProcessName();
                        throw dictionaryException;
                     }
                  }
                  // save the dossier
                  dossiers[i] = new Dossier(curNudoss, company, state, sections);
               }
            } catch (DataDictionaryException e) {
               // rethrow as is
               throw e;
            } catch (RuntimeException e) {
               logger.error("3092", e, new Object[]{"Data Section"});
               DataDictionaryException exception = new DataDictionaryException("Error while requesting data", e);
               exception.exceptionOrigin = "Request Data Exception";
               exception.elementName = dataStructureName + requestDataSections.get(requestDataSections.size() - 1).getDataSectionName();
               exception.elementType = "Data Section";
               exception.parentElementName = dataStructureName;
               exception.previousParentElementName = dataStructureName;
               if ( requestDataSections.size() > 1 ){
                  exception.previousElementName = dataStructureName + requestDataSections.get(requestDataSections.size() - 2).getDataSectionName();
               }
               exception.processName = _m.getProcessName();
               // raise the exception
               throw exception;
            }
         }
         // get the errors inside the message block
         readErrors(_m);
         // get the other message host blocks
         readMessagesToClient();
      } catch (DataDictionaryException e) {
         // list the entities read so far
         StringBuffer bufEntities = new StringBuffer();            
         com.quatetro.util.TString.appendIndent(bufEntities, "Entities list : ",0); 
         com.quatetro.util.TString.appendLine(bufEntities);
         // This listing walks the dossiers read so far and stops at the first null slot or zero
         // NUDOSS; because the array was sized up front, the unread slots are still null.
         for (int i = 0; i < dossiers.length 
         && (dossiers[i] != null) 
         && (dossiers[i].nudoss != 0); i++) {            
            TString.appendIndent(bufEntities, "nudoss = ",1).append(TString.toString(dossiers[i].nudoss)); 
            TString.appendLine(bufEntities);

            for (int j = 0; dossiers[i].sections != null && j < dossiers[i].sections.length && !TString.isEmpty(dossiers[i].sections[j].dataSectionName); j++) {
               Section curSection = dossiers[i].sections[j];
               TString.appendIndent(bufEntities, "dataSection = ",2).append(curSection.dataSectionName); 
               TString.appendLine(bufEntities);
               // Rows are listed until the first row with NULIGN 0. The placeholder rows for "00"
               // sections have NULIGN 0, so they are not listed.
               for (int k = 0; k < curSection.rows.length && curSection.rows[k].nulign != 0 ; k++) {
                  Row r = curSection.rows[k];
                  TString.appendIndent(bufEntities, "Nulign = ",3).append(r.nulign); 
                  TString.appendLine(bufEntities);
                  for (int l = 0; l < r.getValues().length && r.getValue(l) != null; l++) {
                     TString.appendIndent(bufEntities, "Value = ",4).append(r.getValue(l)); 
                     TString.appendLine(bufEntities);
                  }
               }
            }
         }
         e.elementsReadList = bufEntities.toString();            
         // User-error and MTC exceptions are raised without section context, so the last requested
         // sections and the process name are filled in here.
         if (e.exceptionOrigin.equals("User Error Exception") 
               || e.exceptionOrigin.equals("MTC Exception")){
            e.processName = _m.getProcessName();
            if (requestDataSections.size() > 0) {
               HRMsgGetDossierData.DataSection dc = requestDataSections.get(requestDataSections.size() - 1);
               if (dc != null) {
                  e.elementName = dc.getDataSectionName();
               }
               if (requestDataSections.size() > 1) {
                  dc = requestDataSections.get(requestDataSections.size() - 2 );
                  if (dc != null) {
                     e.previousElementName = dc.getDataSectionName();
                  }
               }
            }
            e.parentElementName = dataStructureName;
            e.previousParentElementName = dataStructureName;                     
         }
         // When the reader is a BlockReader, the raw blocks read so far are attached to the
         // exception for diagnosis.
         if (reader instanceof BlockReader) {
            e.readBlocks = ((BlockReader) reader).getReadBlocks();
         }  
         
         throw e;
      }
   }

   /**
    * Reads the normal, virtual and external values of a row. 
    * @param _dataSection
    * @param _values
    * @param _normalItemCount
    * @param _virtualItemCount
    * @param _externalItemCount
    * @throws IOException
    */
   private void readItems(HRMsgGetDossierData.DataSection _dataSection, Object[] _values, 
         int _normalItemCount, int _virtualItemCount, 
         int _externalItemCount) throws IOException {
      int globalDecimal = -1;
      int theoricalLength;
      int firstItem = 0;
 
      // Items are taken by position, so the dictionary section's item order must match normal,
      // virtual, then external.
      IHRItem[] items = new IHRItem[_normalItemCount + _virtualItemCount + _externalItemCount];
      for (int i = 0; i < items.length; i++) {
         items[i] = _dataSection.getItem(i);
      }
      
      try {
   
         // The three value chunks come in a fixed order, normal then virtual then external, each
         // preceded by its byte length; firstItem advances so each chunk fills the next slice of
         // the values array.
         for (int i = 0; i < 3; i++) {
            int nItems = 0;
            switch (i) {
               case 0: 
                  nItems = _normalItemCount; 
                  break;
               case 1: 
                  nItems = _virtualItemCount; 
                  break;
               case 2: 
                  nItems = _externalItemCount; 
                  break;
            }
            
            // get length of this values chunk (4 or 5 bytes according to the extended external
            // flag, which changes the max possible chunk length)
            if (i == 2 && extendedExternals) {
               theoricalLength = getUInt(5);
            } else {
               theoricalLength = getUInt(4);
            }

            int realLength;
            switch(i) {
               case 0: if ( TRACE_ENABLED ) {
                  logger.debug("         Reading normal values ...");
               }
               break;
               case 1: if ( TRACE_ENABLED ) {
                  logger.debug("         Reading virtual values ...");
               }
               break;
               case 2: if ( TRACE_ENABLED ) {
                  logger.debug("         Reading external values ...");
               }
               break;
            }
            // read these values
            int initialCount = readerHelper.getCount();
            globalDecimal = getValues(items, _values, 
                  firstItem, nItems, globalDecimal, 4);
            // The bytes actually consumed are compared with the announced length; a mismatch means
            // the local dictionary item layout differs from the server's, so reading stops rather
            // than misaligning every later field.
            realLength = readerHelper.getCount() - initialCount;
            // sanity check
            if (theoricalLength != realLength) {
               throw new ResultException("The (real) length of data chunk <" + realLength 
                     + "> doesn't match with the dictionary's (expected) length <" + theoricalLength 
                     + ">. The dictionary may be out-of-sync with the server process");
            }
            firstItem += nItems;
         }

      } catch (DataDictionaryException e) {         
         e.elementType = "Item";  
         throw e;
      }  
      
   }


   /**
    * @return Returns the timestamp.
    */
   public long getTimestamp() {
      return timestamp;
   }
}
