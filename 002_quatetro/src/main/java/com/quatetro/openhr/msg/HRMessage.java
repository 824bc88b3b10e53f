package com.quatetro.openhr.msg;

import com.quatetro.io.HRWriterHelper;
import com.quatetro.io.StringTooLongException;
import com.quatetro.openhr.HRCurrency;
import com.quatetro.openhr.HRProcess;
import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRDictionary;
import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.IHRSessionUser;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.exception.HRRuntimeException;
import com.quatetro.openhr.exception.MessageException;
import com.quatetro.openhr.impl.HRSessionUserImpl;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Base of the written messages: subclasses implement doWrite using the add methods, which only
 * work while write is running, because the writer helper exists only during that call.
 */
abstract public class HRMessage extends HRBaseMessage {

   private static final long serialVersionUID = 1L;

   static public final String ATTRIBUTE_DOSSIER_TYPE = "ST";

   static public final String ATTRIBUTE_CONTEXTUAL_ACTION_CODE = "CA";

   static public final String ATTRIBUTE_ACTIVITY = "CO";

   protected static final String PROCESS_CODE_STAR_STAR = "**";

   protected static final String PROCESS_CODE_STAR_T = "*T";

   protected static final String PROCESS_SBOR = "*SBOR";

   protected static final String PROCESS_CODE_STAR_I = "*I";

   /**
    * Message nature (normal, sensitive or privilegied)
    * 
    * 
    */
   public static final class Nature extends org.apache.commons.lang.enums.Enum {

      private static final long serialVersionUID = -4094173385493703832L;

      public static final int NORMAL_VALUE = 0;

      public static final int SENSITIVE_VALUE = 1;

      public static final int PRIVILEGIED_VALUE = 2;

      /**
       * Each nature's numeric value must stay in step with the matching case in byValue.
       */
      public static final Nature NORMAL = new Nature("normal", NORMAL_VALUE);

      public static final Nature SENSITIVE = new Nature("sensitive",
            SENSITIVE_VALUE);

      public static final Nature PRIVILEGIED = new Nature("privilegied",
            PRIVILEGIED_VALUE);

      private final int value;

      /**
       * Private constructor
       * 
       * @param name
       *            the message nature name
       * @param value
       *            the message nature numeric value
       */
      private Nature(String name, int value) {
         super(name);
         this.value = value;
      }

      /** {@inheritDoc} */
      @Override
      public final String toString() {
         return "Nature[name=" + getName() + "]";
      }

      /**
       * Retrieve a message nature instance by name
       * 
       * @param name
       *            the message nature name
       * @return the matching message nature object or the null value if not
       *         found
       */
      public static Nature byName(String name) {

         // A null or unknown name gives null here, while byValue throws for an unknown value.
         if (Nature.NORMAL.getName().equals(name))
            return Nature.NORMAL;
         else if (Nature.SENSITIVE.getName().equals(name))
            return Nature.SENSITIVE;
         else if (Nature.PRIVILEGIED.getName().equals(name))
            return Nature.PRIVILEGIED;

         return null;
      }

      /**
       * Return a message nature from its numeric value
       * 
       * @param value
       *            the message nature numeric value
       * @return the matching message nature object
       * @throws IllegalArgumentException
       *             if there is no nature matching the given value
       */
      public static Nature byValue(int value) {

         switch (value) {
         case NORMAL_VALUE:
            return Nature.NORMAL;
         case SENSITIVE_VALUE:
            return Nature.SENSITIVE;
         case PRIVILEGIED_VALUE:
            return Nature.PRIVILEGIED;
         default:
            throw new IllegalArgumentException("Unsupported value <" + value
                  + ">. Valid values are (" + NORMAL_VALUE + ","
                  + SENSITIVE_VALUE + "," + PRIVILEGIED_VALUE + ")");
         }
      }

      /**
       * Return the Map linking the names to the objects
       * 
       * @return the map
       */
      public static Map<String, Nature> getEnumMap() {
         return getEnumMap(Nature.class);
      }

      /**
       * Return the List containing the objects
       * 
       * @return the list
       */
      public static List<Nature> getEnumList() {
         return getEnumList(Nature.class);
      }

      /**
       * Return an Iterator over the list
       * 
       * @return the iterator
       */
      public static Iterator<Nature> iterator() {
         return iterator(Nature.class);
      }

      public final int getValue() {
         return value;
      }
   }

   /**
    * Allowed variables in the header, only these combination are accepted
    * 
    * 
    */
   private enum Header {

      /**
       * Header without Virtual Session Id, Application Id, Conversation Number,
       * Instance Id, Thread Id & Role
       */
      WITHOUT_INSTANCE,

      /**
       * Header with Application Id & Instance Id and without Virtual Session ID
       * , Conversation Number, Thread Id & Role
       */
      WITH_INSTANCE,

      /**
       * Header with all fields (Virtual Session Id, Application Id, Conversation
       * Number, Instance Id, Thread Id & Role)
       */
      WITH_ROLE;

      /**
       * Tell whether the header contains the virtual session id. Headers added
       * with {@link HRMessage#addHeaderWithRole(String)} do.
       * 
       * @return true if the rule applied, false if not
       */
      public boolean containsVirtualSessionId() {
         // Only WITH_ROLE carries the virtual session id, the conversation number, the thread id
         // and the role; WITH_INSTANCE adds only the application and instance ids.
         return this.equals(WITH_ROLE);
      }

      /**
       * Tell whether the header contains the application id. Headers added
       * with {@link HRMessage#addHeaderWithInstance(String)} or
       * {@link HRMessage#addHeaderWithRole(String)} do.
       * 
       * @return true if the rule applied, false if not
       */
      public boolean containsApplicationId() {
         return this.equals(WITH_ROLE) || this.equals(WITH_INSTANCE);
      }

      /**
       * Tell whether the header contains the instance id. Headers added with
       * {@link HRMessage#addHeaderWithInstance(String)} or
       * {@link HRMessage#addHeaderWithRole(String)} do.
       * 
       * @return true if the rule applied, false if not
       */
      public boolean containsInstanceId() {
         return this.equals(WITH_ROLE) || this.equals(WITH_INSTANCE);
      }

      /**
       * Tell whether the header contains the conversation number. Headers
       * added with {@link HRMessage#addHeaderWithRole(String)} do.
       * 
       * @return true if the rule applied, false if not
       */
      public boolean containsConversationNumber() {
         return this.equals(WITH_ROLE);
      }

      /**
       * Tell whether the header contains the thread id. Headers added with
       * {@link HRMessage#addHeaderWithRole(String)} do.
       * 
       * @return true if the rule applied, false if not
       */
      public boolean containsThreadId() {
         return this.equals(WITH_ROLE);
      }

      /**
       * Tell whether the header contains the role. Headers added with
       * {@link HRMessage#addHeaderWithRole(String)} do.
       * 
       * @return true if the rule applied, false if not
       */
      public boolean containsRole() {
         return this.equals(WITH_ROLE);
      }
   }

   private String processName = null;

   protected transient Writer writer;

   protected transient HRWriterHelper writerHelper;
   
   private String threadId;

   /**
    * A LinkedHashMap, so attributes are written in the order they were first added; putting an
    * existing name again replaces its value and keeps its position.
    */
   private Map<String, String> attributes = new LinkedHashMap<String, String>();

   protected HRMessage() {

   }

   /**
    * Written after the message code when attributes are enabled: a 2-character count, then each
    * name in 2 characters and its value in 8; with attributes disabled nothing at all is written,
    * count included.
    */
   private void addAttributes() throws IOException {

      if (isAttributeEnabled()) {
         addUInt(this.attributes.size(), 2);

         for (Iterator<String> iterAttributes = this.attributes.keySet()
               .iterator(); iterAttributes.hasNext();) {

            String attributeName = iterAttributes.next();
            String attributeValue = this.attributes.get(attributeName);

            addString(attributeName, 2);
            addString(attributeValue, 8);
         }
      }
   }

   /**
    * Add N white space characters to the current message
    * 
    * @param n
    *           the number of white spaces to add
    * @throws IOException
    */
   protected final void addWhitespace(int n) throws IOException {
      addChars(' ', n);
   }

   /**
    * Add a boolean value to the current message
    * 
    * @param b
    *           a boolean value
    * @throws IOException
    */
   protected final void addBoolean(boolean b) throws IOException {
      addChar(b ? '1' : '0');
   }

   /**
    * Add a single char to the current message
    * 
    * @param c
    *           the char to add
    * @throws IOException
    */
   protected final void addChar(char c) throws IOException {
      writerHelper.writeChar(c);
   }

   /**
    * Add n same chars to the current message
    * 
    * @param c
    *           the char to add n times
    * @param n
    *           the number of occurrences
    * @throws IOException
    */
   protected final void addChars(char c, int n) throws IOException {
      writerHelper.writeChars(c, n);
   }

   /**
    * Add the header of the given kind, using the transaction and executable
    * of the message process, or the executable code when the message has no
    * process
    * 
    * @param messageCode
    * @param header
    * @throws IOException
    */
   private void addHeader(String messageCode, Header header)
         throws IOException {
      HRProcess process = getProcess();
      String transactionCode;
      String executable;

      // A dispatcher service call has no process, so its transaction field is blank and the
      // executable field holds the service code.
      if (process != null) {
         transactionCode = process.getTransaction();
         executable = process.getExecutable();
      }
      else {
         transactionCode = "";
         executable = getExecutableCode();
      }
      writeHeader(messageCode, executable, transactionCode, header);
   }

   /**
    * Add the header without instance for the current message.
    * <p>
    * The fields Virtual Session ID, Application ID, Conversation Number, and
    * Instance ID are blank.
    * </p>
    * This method is only relevant to {@link HRAnonymousMessage}.
    * 
    * @param messageCode
    *           the message code
    * @throws IOException
    */
   protected final void addHeaderWithoutInstance(String messageCode)
         throws IOException {
      // Instance headers leave the user fields blank, so only anonymous messages may use them.
      if (!(this instanceof HRAnonymousMessage))
         throw new UnsupportedOperationException(
               "This method is only relevant for an anonymous message");

      addHeader(messageCode, Header.WITHOUT_INSTANCE);
   }

   /**
    * Add the header with the instance for the current message.
    * <p>
    * The fields Virtual Session ID, Conversation Number are blank.The fields
    * Application ID, Instance ID and Message Code are filled in from the
    * session object.
    * </p>
    * This method is only relevant to {@link HRAnonymousMessage}.
    * 
    * @param messageCode
    *           the message code
    * @throws IOException
    */
   protected final void addHeaderWithInstance(String messageCode)
         throws IOException {
      if (!(this instanceof HRAnonymousMessage))
         throw new UnsupportedOperationException(
               "This method is only relevant for an anonymous message");

      addHeader(messageCode, Header.WITH_INSTANCE);
   }

   /**
    * Add the header with the role for the current message.
    * <p>
    * All the fields are filled either from the user or the role object. Set the
    * role to the current message before invoking this method.
    * </p>
    * This method is only relevant to {@link HRUserMessage}.
    * 
    * @param messageCode
    *           the message code
    * @throws IOException
    */
   final protected void addHeaderWithRole(String messageCode)
         throws IOException {
      // The role header reads user, conversation and role, which only a user message provides.
      if (!(this instanceof HRUserMessage))
         throw new UnsupportedOperationException(
               "This method is only relevant for a user message");

      addHeader(messageCode, Header.WITH_ROLE);
   }

   protected final void addDate(Date value) throws IOException {
      writerHelper.writeDate(value);
   }

   protected final void addSInt(int value, int length) throws IOException {
      writerHelper.writeSignedInteger(value, length);
   }

   protected final void addSLong(long value, int length) throws IOException {
      writerHelper.writeSignedLong(value, length);
   }

   protected final void addString(String str) throws IOException {
      writerHelper.writeString(str);
   }

   protected final void addString(String str, int length) throws IOException,
         StringTooLongException {
      writerHelper.writeString(str, length);
   }

   protected final void addSerializable(Serializable s, int length)
         throws IOException {
      writerHelper.writeSerializable(s, length);
   }

   protected final void addTS(Timestamp ts) throws IOException {
      writerHelper.writeTimestamp(ts);
   }

   protected final void addTSAsLong(long ts) throws IOException {
      writerHelper.writeTimestamp(ts);
   }

   protected final void addUInt(int value, int length) throws IOException,
         StringTooLongException {
      writerHelper.writeUnsignedInteger(value, length);
   }

   protected final void addULong(long value, int length) throws IOException,
         StringTooLongException {
      writerHelper.writeUnsignedLong(value, length);
   }

   protected final void addValue(IHRItem item, Object value) throws IOException,
         StringTooLongException {

      // A value whose Java type doesn't fit the item's datatype is reported as an
      // IllegalArgumentException naming both types.
      try {
         writerHelper.writeValue(item.getType(), item.getSize(), item
               .getDecimal(), value, false);
      }
      catch (ClassCastException cce) {
         throw new IllegalArgumentException(TString.format(
               "Can't use a value of type '%1' (=%2) for a datatype %3", value
                     .getClass().toString(), TString.toString(value), item
                     .getTypeDescription()));
      }
   }

   /*
    * Write the values of the non computed, non system items. Amounts are
    * written with a precision taken from their currency, or from the number of
    * decimals of the value itself when no currency is given.
    */
   protected final void addValues(IHRDataSection dataSection, Object[] values)
         throws IOException {

      // -1 means the precision is unknown; the role 4 and role 5 items then get a blank instead of
      // a digit.
      int GDecimal = -1;
      int FDecimal = -1;

      IHRItem curItem = null;

      // When the section has a currency role item, one precision for all amounts with no currency
      // is chosen first, before any value is written.
      IHRItem currencyItem = dataSection.getItemByRole(IHRItem.ROLE_CURRENCY);
      if (currencyItem != null) {
         String currencyName = (String) values[currencyItem.getIndex()];
         // With no currency, the precision is the largest number of decimals among the amounts
         // with no currency, at most 5 because of the "#.#####" pattern.
         if (TString.isEmpty(currencyName)) {
            DecimalFormat intFormat = new DecimalFormat("#");
            DecimalFormat decFormat = new DecimalFormat("#.#####");

            int i = 0;
            for (Iterator<IHRItem> iter = dataSection.getItemIterator(); iter
                  .hasNext();) {
               curItem = iter.next();

               if (curItem.getType() == IHRItem.TYPE_MONETARY_AMOUNT_WITH_NO_CURRENCY && values[i] != null) {
                  double temp = ((Number) values[i]).doubleValue();
                  temp = Math.abs(temp);

                  String decStr = decFormat.format(temp);
                  String floorStr = intFormat.format(Math.floor(temp));

                  // Decimal count from the formatted strings, e.g. 12.345 gives "12.345" and "12",
                  // so 6 - 2 - 1 = 3; a whole number gives -1, which is raised to 0.
                  int decimal = decStr.length() - floorStr.length() - 1;

                  if (decimal < 0)
                     decimal = 0;
                  if (decimal > GDecimal)
                     GDecimal = decimal;
               }

               i++;
            }
         }
         else {
            HRCurrency currency = getDictionary().getCurrency(currencyName);
            // An unknown currency falls back to 3 decimals.
            GDecimal = (currency == null) ? IHRDictionary.DEFAULT_MONETARY_AMOUNT_DECIMAL_COUNT : currency.getDecimal();
         }
      }

      int i = 0;
      for (Iterator<IHRItem> iter = dataSection.getItemIterator(); iter
            .hasNext();) {
         curItem = iter.next();

         // Computed and system items are skipped but still advance i, so values must stay indexed
         // like the section's items.
         if (!curItem.isComputed() && !curItem.isSystem()) {
            switch (curItem.getType()) {
            case IHRItem.TYPE_MONETARY_AMOUNT_WITH_CURRENCY:
               // Amounts with currency take their currency from the next value (i + 1), so each such
               // item must be followed by its currency item.
               if (!TString.isEmpty((String) values[i + 1])
                     && values[i] != null) {
                  HRCurrency currency = getDictionary().getCurrency(
                        (String) values[i + 1]);
                  FDecimal = (currency == null) ? IHRDictionary.DEFAULT_MONETARY_AMOUNT_DECIMAL_COUNT : currency.getDecimal();
               }
               else {
                  if (values[i] != null) {
                     DecimalFormat intFormat = new DecimalFormat("#");
                     DecimalFormat decFormat = new DecimalFormat("#.#####");

                     double temp = ((Number) values[i]).doubleValue();
                     temp = Math.abs(temp);

                     String decStr = decFormat.format(temp);
                     String floorStr = intFormat.format(Math.floor(temp));

                     FDecimal = decStr.length() - floorStr.length() - 1;

                     if (FDecimal < 0)
                        FDecimal = 0;
                  }
                  else {
                     FDecimal = -1;
                     // A null amount clears the following currency value so its item is written
                     // empty.
                     values[i + 1] = "";
                  }
               }
               writerHelper.writeHRDF((Number) values[i], FDecimal, curItem
                     .getSize());
               break;

            case IHRItem.TYPE_MONETARY_AMOUNT_WITH_NO_CURRENCY:
               writerHelper.writeHRDG((Number) values[i], GDecimal, curItem
                     .getSize());
               break;

            default:
               addValue(curItem, values[i]);
               break;
            }

            // The precision digit is written right after the item with the currency or forced
            // currency role, using the precision worked out above.
            switch (curItem.getRole()) {
            case IHRItem.ROLE_CURRENCY:
               if (GDecimal < 0)
                  addString(" ");
               else
                  addULong(GDecimal, 1);

               break;

            case IHRItem.ROLE_F_CURRENCY:
               if (FDecimal < 0)
                  addString(" ");
               else
                  addULong(FDecimal, 1);

               break;
            }

         }
         i++;
      }
   }

   /*
    * Add a "variable" size string.
    */
   protected final void addVariableString(String str, int lengthSize)
         throws IOException {
      writerHelper.writeVariableString(str, lengthSize);
   }

   final public HRResult createResult() {
      return doCreateResult();
   }

   abstract protected HRResult doCreateResult();

   abstract protected void doWrite() throws MessageException, IOException;

   /**
    * Methode de formatage d'une chaine SQL
    * 
    * @param statement
    *           : chaine SQL Renvoie la chaine formatée avec les indicateurs de
    *           litérals
    * @return the formatted SQL statement
    */
   protected final String formatSQL(String statement) {
      // Uses the database quote character of the session.
      char quote = this.getSession().getDatabaseQuote();

      return formatSQL(quote, statement);

   }

   /**
    * Versions sans accesseur de {@link HRMessage#formatSQL(String)}
    * 
    * @param quote
    *           quote character
    * @param statement
    *           SQL statement
    * @return SQL statement formated
    */
   final String formatSQL(char quote, String statement) {
      // Outside quoted or tagged literals the statement is upper-cased; literals keep their case.
      if (null == statement) {
         return "";
      }

      else if (!StringUtils.contains(statement, quote)
            && !StringUtils.contains(statement, "<QB>")) {
         /*
          * Dans ce cas la chaine ne contient pas de séparateur de chaine
          * (quelque soit le donneur d'ordre)
          */
         return statement.toUpperCase();
      }

      else {
         /*
          * Sinon on commence a parcourir la chaine de caractères.
          */
         StringBuilder sb = new StringBuilder();
         String quoteString = String.format("%c", quote);

         // Delimiters are returned as tokens, so quote, < and > each come out as a separate token,
         // e.g. "a<QB>b" gives a, <, QB, >, b.
         StringTokenizer st = new StringTokenizer(statement, String.format(
               "%c<>", quote), true);
         String[] tokens = new String[st.countTokens()];
         int i = 0;
         while (st.hasMoreTokens()) {
            tokens[i] = st.nextToken();
            i++;
         }

         int tokenIndex;
         String currentToken;
         int endTokenIndex;
         StringBuilder literal;

         for (tokenIndex = 0; tokenIndex < tokens.length; tokenIndex++) {
            literal = new StringBuilder();
            currentToken = tokens[tokenIndex];

            if (currentToken.contentEquals(quoteString)) {
               sb.append(currentToken);

               boolean quotedLiteralEndFound = false;
               int quotedLiteralEndIndex = -1;

               for (endTokenIndex = tokenIndex + 1; endTokenIndex < tokens.length
                     && !quotedLiteralEndFound; endTokenIndex++) {
                  literal.append(tokens[endTokenIndex]);

                  if (tokens[endTokenIndex].contentEquals(quoteString)) {
                     quotedLiteralEndIndex = endTokenIndex;
                     quotedLiteralEndFound = true;
                  }
               }

               // A quote with no closing quote is written alone and the tokens after it are still
               // upper-cased.
               if (quotedLiteralEndFound) {
                  sb.append(literal);
                  tokenIndex = quotedLiteralEndIndex;
               }
            }

            else if (currentToken.contentEquals("<")
                  && tokenIndex + 2 < tokens.length
                  && tokens[tokenIndex + 1].contentEquals("QB")
                  && tokens[tokenIndex + 2].contentEquals(">")) {

               sb.append(currentToken);
               sb.append(tokens[tokenIndex + 1]);
               sb.append(tokens[tokenIndex + 2]);
               tokenIndex += 2;

               boolean taggedLiteralEndFound = false;
               int taggedLiteralEndIndex = -1;

               for (endTokenIndex = tokenIndex + 1; endTokenIndex < tokens.length
                     && !taggedLiteralEndFound; endTokenIndex++) {
                  literal.append(tokens[endTokenIndex]);

                  // The literal ends at the token sequence <, QE, >; that sequence is added to the
                  // literal, and the tokens of the end tag that follow it are then upper-cased as
                  // ordinary tokens.
                  if (tokens[endTokenIndex].contentEquals("<")
                        && endTokenIndex + 2 < tokens.length
                        && tokens[endTokenIndex + 1].contentEquals("QE")
                        && tokens[endTokenIndex + 2].contentEquals(">")) {
                     taggedLiteralEndIndex = endTokenIndex;
                     taggedLiteralEndFound = true;
                  }
               }

               // Without a closing <QE> tag, the text after <QB> is upper-cased like the rest.
               if (taggedLiteralEndFound) {
                  sb.append(literal);
                  tokenIndex = taggedLiteralEndIndex;
               }
            }

            else {
               sb.append(currentToken.toUpperCase());
            }
         }
         return sb.toString();
      }

   }

   /**
    * Return the message related abstract <code>executableCode</code>. This
    * method only has to be implemented for the messages which are sent to a
    * dispatcher service.
    * 
    * @return <code>executableCode</code> related to the current message, or
    *         <code>null</code> if not applicable
    */
   public String getExecutableCode() {
      return null;
   }

   /**
    * Return true if the current message object corresponds to a dispatcher
    * service call.
    * 
    * @return true if the current message object corresponds to a dispatcher
    *         service call
    */
   private boolean isDispatcherServiceCall() {
      // A blank executable code means the message goes to a process instead of a dispatcher
      // service.
      return !(StringUtils.isBlank(getExecutableCode()));
   }

   /**
    * Retrieve the nature (normal, sensitive, privilegied) of the current
    * message.
    * 
    * @return the message nature
    */
   public Nature getNature() {

      // The nature can depend on the user's virtual session id; without a user, null is passed
      // instead.
      if (getUser() != null)
         return getMessageDescription().getNature(
               getUser().getVirtualSessionId(), getExecutableCode());
      else
         return getMessageDescription().getNature(null, getExecutableCode());
   }

   /**
    * Return true if the current message has a normal nature
    * 
    * @return true if the current message has a normal nature
    */
   final protected boolean isNormal() {
      return Nature.NORMAL.equals(getNature());
   }

   /**
    * Return true if the current message has a sensitive nature
    * 
    * @return true if the current message has a sensitive nature
    */
   final protected boolean isSensitive() {
      return Nature.SENSITIVE.equals(getNature());
   }

   /**
    * Return true if the current message has a privilegied nature
    * 
    * @return true if the current message has a privilegied nature
    */
   final protected boolean isPrivilegied() {
      return Nature.PRIVILEGIED.equals(getNature());
   }

   /**
    * Retrieve the process the current message is sent to: none for a
    * dispatcher service call, otherwise the process with the forced process
    * name if any, else the process matching the process code.
    * 
    * @return corresponding <code>HRProcess</code> object
    * @throws MessageException
    *            if the current message is linked to a process and this one
    *            isn't found
    * @throws HRRuntimeException
    *            if the current message is linked to a **BNM process and this
    *            one isn't found
    */
   final public HRProcess getProcess() throws MessageException {
      if (isDispatcherServiceCall()) {

         return null;
      }

      // A forced process name takes priority over the process code and must exist in the session's
      // process list.
      if (!TString.isEmpty(processName)) {
         HRProcess process = getSession().getProcessByName(processName);
         if (process == null)
            throw new MessageException(
                  "Unable to retrieve process with name <" + processName
                        + ">. Check the session's process list");

         return process;
      }

      else if (getSession() == null) {
         // Without a session, a placeholder BHR process is returned instead of failing.
         return new HRProcess("", "BHR", "XXXXXXXX", "XXXXXXXX");
      }

      else if ((getProcessCode()).equals(PROCESS_CODE_STAR_STAR)) {
         Iterator<HRProcess> iterProcess = getSession().getProcesses()
               .iterator();

         while (iterProcess.hasNext()) {
            HRProcess curProcess = iterProcess.next();
            if (curProcess.getExecutable().endsWith("BNM"))
               return curProcess;
         }

         throw new HRRuntimeException("Unable to find a valid BNM process"
               + " to send message <" + getMessageDescription().getLabel() + ">"
               + ". Update the session's process list");
      }

      else {
         HRProcess process = getSession().getProcessByDataStructure(
               getProcessCode());

         if (process == null)
            throw new MessageException("Unable to retrieve process with code <"
                  + getProcessCode() + ">");

         return process;
      }
   }

   /**
    * Returns the process code which is the data structure called by this
    * message. The process with this code is going to be retrieved by the
    * <code>getProcess</code> method of this same class.
    * 
    */
   public String getProcessCode() {
      return "";
   }

   protected abstract boolean isAttributeEnabled();

   /**
    * Add an attribute to this message.
    * 
    * Kept for backward compatibility purpose
    * 
    * @see #addAttribute(String, String)
    * @param name
    *           name of attribute
    * @param value
    *           value of attribute
    */
   @Deprecated
   public void addAttribut(String name, String value) {
      this.attributes.put(name, value);
   }

   /**
    * Add an attribute to this message.
    * 
    * @param name
    *           name of attribute
    * @param value
    *           value of attribute
    */
   public void addAttribute(String name, String value) {
      Validate.isTrue(!StringUtils.isBlank(name),
            "The given attribute name <" + name + "> is blank");
      Validate.isTrue(value != null, "The given attribute value <" + value
            + "> is null");

      if (!isAttributeEnabled()) {
         OPHRCLogger.main
               .warn(
                     "2003",
                     new Object[] { getMessageDescription().getCode(),
                           getMessageDescription().getLabel() });
      }

      this.attributes.put(name, value);
   }

   /**
    * Set attributes of this message.
    * 
    * The given map replaces all existing attributes.
    * 
    * @param attributes
    *           {@link Map} containing all attributes. can be null (empty
    *           map).
    */
   final public void setAttributes(Map<String, String> attributes) {

      if (!isAttributeEnabled()) {
         OPHRCLogger.main
               .warn(
                     "2003",
                     new Object[] { getMessageDescription().getCode(),
                           getMessageDescription().getLabel() });
      }

      clearAttributes();
      if (attributes != null)
         this.attributes.putAll(attributes);
   }

   public void clearAttributes() {
      this.attributes.clear();
   }

   /**
    * Return all attributes of this message.
    * 
    * @return New Map containing all attributes.
    */
   public Map<String, String> getAttributes() {

      // Returns a copy, so changes to the result never reach this message.
      if (this.attributes.isEmpty())
         return Collections.emptyMap();
      else
         return new LinkedHashMap<String, String>(this.attributes);
   }

   /**
    * Add a list of keys to the current message. Each key is written with the
    * item at the same position.
    * 
    * @param list
    *           a list of keys
    * @param ca
    *           the items describing the keys
    * @throws IOException
    * @throws MessageException
    */
   final protected void setKey(List<?> list, IHRItem ca[]) throws IOException,
         MessageException {
      // Keys and items are paired by position, so their counts must match.
      if (list.size() != ca.length)
         throw new MessageException(TString.format(
               "The number of keys is invalid in %1", TString.toString(list)));

      int i = 0;

      for (Iterator<?> iter = list.iterator(); iter.hasNext();) {
         this.addValue(ca[i++], iter.next());
      }
   }

   /**
    * Add a key header + number of key to the current message. Check if the
    * number of keys is less than 100.
    * 
    * @param nue
    *           the number of keys
    * @throws IOException
    * @throws MessageException
    */
   final protected void setKeyHeader(int nue) throws IOException,
         MessageException {
      this.addString("I");

      // The count is checked against 99 but written in 4 characters.
      if (nue > 99) {
         throw new MessageException(TString.format(
               "Too many keys (>99) : %1", TString.toString(nue)));
      }
      this.addULong(nue, 4);

   }

   /**
    * Add a key to the current message.
    * 
    * @param nudoss
    *           a key
    * @throws IOException
    */
   final protected void addNudoss(int nudoss) throws IOException {
      this.addSLong(nudoss, 9);
   }

   /**
    * Add a dossier header + number of dossiers to the current message. Check if
    * the number of dossiers is less than 10000.
    * 
    * @param nue
    *           the number of dossiers
    * @throws IOException
    * @throws MessageException
    */
   final protected void addNudossHeader(int nue) throws IOException,
         MessageException {
      this.addString("N");

      // The range is 0 to 9999 so the count fits in its 4 characters.
      if (nue > 9999) {
         throw new MessageException(TString.format(
               "Too many dossiers (>9999) : %1", TString.toString(nue)));
      }
      this.addULong(nue, 4);
   }

   /**
    * Add the number of dossiers to the current message. Check if the number
    * of dossiers is less than 1000000.
    * 
    * @param nue
    *           the number of dossiers
    * @throws IOException
    * @throws MessageException
    */
   final protected void addNudossHeader(int nue, int offSet)
         throws IOException, MessageException {

      // The caller chooses the width in offSet, which has to hold up to 6 digits.
      if (nue > 999999) {
         throw new MessageException(TString.format(
               "Too many dossiers (>999999) : %1", TString.toString(nue)));
      }
      this.addULong(nue, offSet);
   }

   /**
    * Force the name of the process used to send this message, instead of
    * retrieving it by process code.
    * 
    * @param processName
    *           the process name
    */
   public void setProcessName(String processName) {
      this.processName = processName;
   }

   public String getProcessName() {
      return this.processName;
   }

   /**
    * Write the message. If the message requires a user, check that there is a
    * user and a conversation, and, when a role is required and the user isn't
    * a session user, that a role is set.
    * 
    * @param out
    *           writer
    * @throws MessageException
    */
   final public void write(Writer out) throws IOException, MessageException {
      MessageDescription description = getMessageDescription();

      if (description.isUserRequired()) {
         if (getUser() == null)
            throw new MessageException("The message <" + description.getLabel()
                  + "> requires a user to be sent");
         if (getConversation() == null)
            throw new MessageException("The message <" + description.getLabel()
                  + "> requires a conversation to be sent");
         // A session user may go without a role; any other user needs one.
         if (description.isRoleRequired()
               && !(getUser() instanceof HRSessionUserImpl)
               && getRole() == null)
            throw new MessageException("The message <" + description.getLabel()
                  + "> requires a role to be sent");
      }
      // The writer helper exists only during doWrite; add methods called outside write would find
      // no writer.
      this.writer = out;
      this.writerHelper = new HRWriterHelper(this.writer);

      if (OPHRCLogger.msgDesc.isDebugEnabled())
         OPHRCLogger.msgDesc.debug(getDescription());

      doWrite();

      // Skipped when doWrite throws, so the writer references then remain set until the next
      // write.
      this.writerHelper = null;
      this.writer = null;
   }

   /**
    * Return the set of mandatory fixes needed for the current message to be
    * processed.
    * 
    * @return the set of mandatory fixes, empty by default
    */
   public Set<String> getMandatoryFixes() {
      return Collections.emptySet();
   }

   /**
    * Set the thread id which will be sent in the header of the message
    * 
    * @param threadId
    */
   public void setThreadId(String threadId) {
      this.threadId = threadId;
   }

   /**
    * Check whether the datastructure name in the process matches with the one
    * expected as the main datastructure for a given message.
    * <p>
    * When the configuration property
    * <code>session.check_process_main_datastructure</code> is false, a
    * mismatch is only logged and true is returned.
    * </p>
    * 
    * @param process
    * @param expectedDatastructure
    *           : the name that should match the name of the datastructure
    *           associated with the process
    * @return true if the data structures match or the check is disabled
    */
   protected final boolean checkProcessMainDataStructure(HRProcess process,
         String expectedDatastructure) {

      String datastructure = process.getDataStructure();
      boolean processMainDatastructure = (datastructure == null) ? false : (datastructure
            .equals(expectedDatastructure));
      
      // The check is on unless the property is set to false; then a mismatch is logged as warning
      // 2007 and accepted.
      if (getSession().getConfiguration().getBoolean("session.check_process_main_datastructure", true)) {
         return processMainDatastructure;
      }
      else {
         if ( !processMainDatastructure ) {
            OPHRCLogger.main.warn("2007",
                  new Object[]{process.getProcessName(), expectedDatastructure});
         }
         return true;
      }
         
   }

   /**
    * Write the message header; the header kind tells which fields are filled
    * or left blank.
    * 
    * @param messageCode
    * @param executable
    * @param transactionCode
    * @param header
    * @throws IOException
    * @throws StringTooLongException
    */
   private void writeHeader(String messageCode, String executable,
         String transactionCode, Header header) throws StringTooLongException,
         IOException {
      // Transaction
      addString(transactionCode, 8);

      // Executable
      addString(executable, 8);

      // somehow linked to user
      if (header.containsVirtualSessionId() && this.getUser() != null) {
         addString(this.getUser().getVirtualSessionId(), 64);
      }
      else {
         addString("", 64);
      }

      // somehow linked to session
      if (header.containsApplicationId() && this.getSession() != null) {
         addString(this.getSession().getApplicationId(), 13);
      }
      else {
         addString("", 13);
      }

      // somehow linked to conversation
      if (header.containsConversationNumber() && this.getConversation() != null) {
         addString(getConversation().getConversationNumber(), 4);
      }
      else {
         addString("", 4);
      }

      // somehow linked to session
      if (header.containsInstanceId() && this.getSession() != null) {
         addString(getSession().getInstanceId(), 4);
      }
      else {
         addString("", 4);
      }

      // thread Id (somehow linked to user)
      if (header.containsThreadId() && !StringUtils.isBlank(threadId)) {
         addString(threadId, 2);
      }
      else {
         addString("", 2);
      }

      // role
      if (header.containsRole() && getRole() != null) {
         // For a session user the role template is blank and the role parameter field holds the
         // wrapped user's virtual session id, or blanks without one.
         if (getUser() instanceof IHRSessionUser) {
            HRSessionUserImpl sessionUser = (HRSessionUserImpl) getUser();
            if (sessionUser.getUser() == null) {
               addWhitespace(20);
               addWhitespace(64);
            }
            else {
               addWhitespace(20);
               addString(sessionUser.getUser().getVirtualSessionId(), 64);
            }
         }
         else {
            addString(getRole().getTemplate(), 20);
            addString(getRole().getParameter(), 64);
         }
      }
      else {
         addWhitespace(20);
         addWhitespace(64);
      }

      // message code
      addString(messageCode, 2);

      // attributes
      addAttributes();
   }

   /**
    * Special method to add the header for blob retrieval, automatically using
    * the executable and transaction name
    * 
    * @param messageCode
    *           the message code
    * @throws IOException
    */
   protected final void addBlobServiceHeader(String messageCode)
         throws IOException {
      // Blob retrieval always goes to the GET_BLOBS dispatcher service with the full role header,
      // whatever the message's process.
      String executable = DispatcherServices.GET_BLOBS;
      String transactionCode = "XXXXXXXX";

      writeHeader(messageCode, executable, transactionCode, Header.WITH_ROLE);
   }

   /**
    * Subclasses that read a reply override this; the base message can't be read.
    */
   public void read(Reader reader) throws IOException {
      throw new UnsupportedOperationException(
            "The method read(Reader) isn't supported for message <"
                  + getMessageDescription().getLabel() + ">");
   }
}
