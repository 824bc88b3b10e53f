package com.quatetro.openhr.beans;

import com.quatetro.openhr.HRDatabase;
import com.quatetro.openhr.HRPopulation;
import com.quatetro.openhr.IntegerPrimaryKey;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.PrimaryKey;
import com.quatetro.openhr.event.MessageToClientEvent;
import com.quatetro.openhr.event.MessageToClientListener;
import com.quatetro.openhr.event.SelectionChangeEvent;
import com.quatetro.openhr.event.SelectionChangeListener;
import com.quatetro.openhr.event.SelectionReorderEvent;
import com.quatetro.openhr.event.UserChangeEvent;
import com.quatetro.openhr.exception.InvalidPopulationIdException;
import com.quatetro.openhr.exception.PopulationException;
import com.quatetro.openhr.exception.PopulationIdAlreadyUsedException;
import com.quatetro.openhr.helper.SQLBuffer;
import com.quatetro.openhr.msg.HRMsgExtractData;
import com.quatetro.openhr.msg.HRMsgResolveNudoss;
import com.quatetro.openhr.msg.HRMsgSelectPopulation;
import com.quatetro.openhr.msg.HRMsgStorePopulation;
import com.quatetro.openhr.msg.HRResult;
import com.quatetro.openhr.msg.HRResultExtractData;
import com.quatetro.openhr.msg.HRResultResolveNudoss;
import com.quatetro.openhr.msg.HRResultSelectPopulation;
import com.quatetro.openhr.msg.HRResultStorePopulation;
import com.quatetro.util.TString;
import com.quatetro.util.TStringBuffer;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
* HRSelection is a bean used to represent an HR Selection
*/

public class HRSelection extends HRSelectionBase {

  /**
   * The current population of dossiers
   */
  private HRPopulation population;

  /**
   * The population of dossiers that has been fixed with setFixedPopulation()
   */
  private HRPopulation fixedPopulation;

  /**
   * A vector of SelectionListener
   */
  private Vector<SelectionChangeListener> selectionChangeListeners   = new Vector<SelectionChangeListener>();

  /**
   * A vector of MessageToClientListener
   */
  private Vector <MessageToClientListener>messageToClientListeners   = new Vector<MessageToClientListener>();

  /**
   * A boolean indicating whether the selection should be forced. By default, selection is forced, so there's no limits
   * on the size of the returned population
   */
  private boolean forceSelection = true;
  
  /**
   * The number of selected dossiers when the selection went out of the limit
   */
  private int selectedDossiersOutOfBound = 0;
  
  /**
   * The population used if more number of dossier stored
   */
  private HRPopulation outOfBoundPopulation;
  
  /**
   * The population saved at the last disconnect()
   */
  private HRPopulation savedPopulation;
  
  /**
   * The limit where the limit should be asked to the user
   */
  private int limitWithoutConfirm = 99999;

  /**
   * Whether the last selection reported more dossiers than those returned
   */
  private boolean moreDossiersAvailable;

  /**
  * Add a selection listener
  */
  public void addSelectionChangeListener(SelectionChangeListener listener){
    // Listeners are kept without duplicates, so adding the same one twice still notifies it once.
    if (!selectionChangeListeners.contains(listener)) {
      selectionChangeListeners.addElement(listener);
    }
  }

  /**
   * Add a message to client listener
   */
  public void addMessageToClientListener(MessageToClientListener listener) {
    if (!messageToClientListeners.contains(listener)) {
      messageToClientListeners.addElement(listener);
    }
  }

  /**
  * Compute the population of dossiers and notify listeners
  */
  protected void connect() {
    if (!isConnected()) {
      HRResult.MessageToClient[] messagesToClient = null;
      HRPopulation prevPopulation = getPopulation();
      // A closed or missing conversation, an inactive bean, a negative first dossier, a
      // non-positive maximum or no data structure name all produce a null population instead of a
      // server call.
      if ((getConversation()==null || getConversation().isClosed()) ||
          !isActive() ||
          (getFirstDossier()<0) ||
          (getMaxDossiers()<=0) ||
          (getDataStructureName()==null)) {
        population = null;
      } else {
        if (fixedPopulation!=null) {
          population = fixedPopulation;
          // Composite keys are resolved on the server into NUDOSS values, and the fixed population is
          // rewritten in place with those values and the current data structure name. Keys that
          // fail to resolve are only logged and are dropped from the population.
          if (population.getPrimaryKeyType()==PrimaryKey.COMPOSITE) {
            HRMsgResolveNudoss msgGetNud = new HRMsgResolveNudoss();
            msgGetNud.setDataStructureName(getDataStructureName());
            msgGetNud.setPrimaryKeys(population.getPrimaryKeys());
            HRResultResolveNudoss resultGetNud = (HRResultResolveNudoss)getConversation().send(msgGetNud,getRole());
            if (resultGetNud!=null) {
              int nbDossier = resultGetNud.getDossierCount();
              int dossiers[] = new int[nbDossier];
              for(int i=0;i<nbDossier;i++) {
                int nudoss = resultGetNud.getDossier(i).getNudoss();
                dossiers[i] = nudoss;
              }
              population.setDataStructureName(getDataStructureName());
              population.setPrimaryKeys(PrimaryKey.convert(dossiers));
              if (resultGetNud.getFailedDossierCount()>0) {
                Iterator<HRResultResolveNudoss.Dossier> it = resultGetNud.getFailedDossiers().iterator();
                while(it.hasNext()) {
                  HRResultResolveNudoss.Dossier failedDossier = it.next();
                  if (failedDossier.getKeys()!=null) {
                    OPHRCLogger.main.error("1061",new Object[]{TString.toString(failedDossier.getKeys(),failedDossier.getKeys().length)});
                  }
                }
              }
            }
          }
        } else {
          String sql = null;
          if (TString.isEmpty(getSQLCondition())) {
            // Without an SQL condition every dossier of the structure is selected from its "00"
            // table; with one, the condition is sent as the whole statement.
            sql = "SELECT DISTINCT a.NUDOSS FROM " + getDataStructureName() + "00 a";
          } else {
            sql = getSQLCondition();
          }

          if (sql!=null) {
            HRMsgSelectPopulation msg = new HRMsgSelectPopulation();
            msg.setSqlStatement(sql);
            msg.setFirstDossier(getFirstDossier());
            msg.setMaxDossiers(getMaxDossiers());
            msg.setProcessName(getProcessName());
            msg.setDataStructure(getDataStructureName());
            msg.setAttributes(getAttributes());
            msg.setActivity(getActivity());
            HRResultSelectPopulation result = (HRResultSelectPopulation)getConversation().send(msg,getRole());
            List<Integer> primaryKeys;
            if (result!=null) {
              primaryKeys = result.getDossiers();
              messagesToClient = result.getMessagesToClient();
              moreDossiersAvailable = result.isMoreDossiersAvailable();
            } else {
              primaryKeys = new Vector<Integer>();
            }
            // When the selection is not forced and the result exceeds limitWithoutConfirm, the
            // dossiers go to outOfBoundPopulation and population keeps its previous value; the
            // count recorded in selectedDossiersOutOfBound suppresses the change notification
            // below until triggerSelectionChange() decides. A null result gives an empty list of
            // primary keys.
            if (primaryKeys.size()>limitWithoutConfirm && !forceSelection) {
              outOfBoundPopulation = new HRPopulation(getDataStructureName(),PrimaryKey.convert(primaryKeys));
              selectedDossiersOutOfBound = primaryKeys.size();
            } else {
              population = new HRPopulation(getDataStructureName());
              population.setPrimaryKeys(PrimaryKey.convert(primaryKeys));
            }
          } else {
            population = null;
          }
          // The base connect() is reached only on this query path; a fixed population does not
          // reach it from here.
          super.connect();
        }
      }
      // We must ensure that the same record appears only once in the selection before returning it.
      if (population!=null) {
        // Duplicates are removed keeping the first occurrence of each NUDOSS, so the server order
        // is preserved; for keys 5,3,5,7 the population becomes 5,3,7. contains() on a Vector is
        // linear, so this pass is quadratic in the population size.
        Vector <Integer> stockNudoss = new Vector<Integer>();
        boolean doubles = false;
        // Every primary key is cast to IntegerPrimaryKey, so this step requires a population made
        // only of integer keys.
        for(int i=0;i<population.getPrimaryKeyCount();i++) {
          Integer nudoss = Integer.valueOf(((IntegerPrimaryKey)population.getPrimaryKey(i)).getValue());
          if (stockNudoss.contains(nudoss)) {
            doubles = true;
          } else {
            stockNudoss.addElement(nudoss);
          }
        }
        if (doubles) {
          int nudosses[] = new int[stockNudoss.size()];
          for(int i=0;i<stockNudoss.size();i++) {
            nudosses[i] = stockNudoss.elementAt(i).intValue();
          }
          population.setPrimaryKeys(PrimaryKey.convert(nudosses));
          OPHRCLogger.main.warn("2015", new Object[0]);
          OPHRCLogger.main.debug("Double nudosses have been removed from the population");
        }
      }
      // If there was a population before or there is one now then notify listeners,
      // but only if the selection is not out of limit
      if ((prevPopulation!=null || (population!=null)) && selectedDossiersOutOfBound==0) {
        if (messagesToClient!=null) {
          notifyMessageToClientListeners(messagesToClient);
        }
        notifySelectionChange();
      }
    }
  }

  /**
  * Disconnect from user
  */
  protected void disconnect() {
    if (isConnected()) {
      // The population is kept as savedPopulation so that triggerSelectionChange(false) can bring
      // it back after an out-of-bound selection is refused.
      HRPopulation prevPopulation = population;
      savedPopulation = population;
      population = null;
      super.disconnect();
      // If the selection wasn't empty before disconnection then notify listeners
      if (prevPopulation!=null) {
        notifySelectionChange();
      }
      // The flag is cleared after the listeners run, so during the notification they still see the
      // value from the last selection.
      moreDossiersAvailable = false;
    }
  }

  /**
  * Get the computed population of dossiers
  */
  public HRPopulation getPopulation() {
    return population;
  }

  /**
   * Returns the number of selected dossiers when out of limit is detected (after the SelectionchangeEvent has been fired)
   */
  public int getSelectedDossiersOutOfBound() {
    return selectedDossiersOutOfBound;
  }
  
  public int[] checkInvalidDossier() {
    OPHRCLogger.main.debug("Checking if some dossiers of the selection are invalid in HR Access tables");
    int invalidNudoss[] = null;
    // The population must be non-null here; with an empty population no query is sent and null is
    // returned instead of an empty array.
    if (getPopulation().getPrimaryKeyCount()!=0) {
      HRMsgExtractData message = new HRMsgExtractData();
      if (!TString.isEmpty(getProcessName())) {
        message.setProcessName(getProcessName());
      }
      message.setAttributes(getAttributes());
      TStringBuffer nudossList = new TStringBuffer();
      for(int i=0;i<getPopulation().getPrimaryKeyCount();i++) {
        if (i!=0) {
          nudossList.append(",");
        }
        nudossList.append(((IntegerPrimaryKey)getPopulation().getPrimaryKey(i)).getValue());
      }
      // Dossiers present in the "00" table but with no row in the "TD11" table are reported as
      // invalid. The NUDOSS values are written straight into the IN list, so a large population
      // produces a long statement.
      String query = "SELECT DISTINCT A.NUDOSS FROM " + getDataStructureName() +
          "00 A WHERE A.NUDOSS IN(" + nudossList + ") AND A.NUDOSS NOT IN(SELECT B.NUDOSS FROM " + getDataStructureName() +
          "TD11 B)";
      message.setSqlStatement(query);
      message.setFirstRow(0);
      message.setMaxRows(99999);
      HRResultExtractData result = (HRResultExtractData)getConversation().send(message,getRole());
      invalidNudoss = new int[result.getRowCount()];
      StringBuffer buffer = new StringBuffer();
      for(int i=0;i<result.getRowCount();i++) {        
        int invNud = Integer.valueOf(result.getValueAsString(i,0)).intValue();
        invalidNudoss[i] = invNud;
        
        // A line break comes before entries 0, 5, 10 and so on, so the log shows five NUDOSS
        // values per line.
        if (i%5==0) { // creating one new line after 5 nudoss
          buffer.append("\n");
        }
        buffer.append(String.valueOf(invNud) + " ");
      }
      if (invalidNudoss.length>0) {
        OPHRCLogger.main.debug("Dossiers nudoss for which there is no line in the \"SD\"TD11 table: " +
            buffer.toString());
      }
    }
    return invalidNudoss;
  }
  
  /**
  * Get the vector of SelectionListener
  */
  public Vector<SelectionChangeListener> getSelectionChangeListeners() {
    return selectionChangeListeners;
  }

  /**
   * Get the vector of MessageToClientListeners
   */
  public Vector<MessageToClientListener> getMessageToClientListeners() {
    return messageToClientListeners;
  }

  /**
   * Loads the stored population with the given id into this object
   */
  public void load(String populationId) throws IOException {
    HRDatabase database = getConversation().getUser().getSession().getDatabase();
    // Select from the table TP30 the dossiers of this population Id associated with the actual userId
    SQLBuffer sqlBuffer = new SQLBuffer("SELECT DISTINCT A.NUDOSS, A.RGDOSS FROM TP30 A " +
        "WHERE A.USERID = ? " +
        "AND A.POPLID = ? " +
        "AND A.RGDOSS > ? " +
        "AND A.RGDOSS <= ? " +
        "ORDER BY A.RGDOSS", database);
    sqlBuffer.setString(1,getConversation().getUser().getUserId());
    sqlBuffer.setString(2,populationId);
    sqlBuffer.setInt(3,getFirstDossier());
    // The rank window is exclusive at the start and inclusive at the end; with firstDossier 10 and
    // maxDossiers 50 it loads ranks 11 to 60 of the stored population, in rank order.
    sqlBuffer.setInt(4,getFirstDossier()+getMaxDossiers());
    
    HRMsgSelectPopulation message = new HRMsgSelectPopulation();
    message.setDataStructure(getDataStructureName());
    message.setSqlStatement(sqlBuffer.toString());
    message.setActivity(getActivity());
    // Paging is already done by the RGDOSS bounds in the SQL, so the server is asked for
    // everything from the first row up to 99999 dossiers.
    message.setFirstDossier(0);
    message.setMaxDossiers(MAX_DOSSIERS_LIMIT);
    HRResultSelectPopulation result = (HRResultSelectPopulation)getConversation().send(message,getRole());
    // Loading goes through setFixedPopulation(), so it disconnects, fixes the population and
    // reconnects, firing the matching notifications.
    setFixedPopulation(new HRPopulation(getDataStructureName(),PrimaryKey.convert(result.getDossiers())));
  }

  /**
  * Notify listeners that the HRSElection population has changed
  */
  protected void notifySelectionChange() {
    if (selectionChangeListeners.size()>0) {
      SelectionChangeEvent event = new SelectionChangeEvent(this);
      // Listeners are called in the order they were added, and the same event object is shared by
      // all of them.
      for(int i=0;i<selectionChangeListeners.size();i++) {
        SelectionChangeListener l = selectionChangeListeners.elementAt(i);
        l.selectionChanged(event);
      }
    }
  }

  /**
   * Notifies the listeners that we have just received a message from OpenHR Server to be printed Client Side
   */
  protected void notifyMessageToClientListeners(HRResult.MessageToClient[] messagesToClient) {
    if (messageToClientListeners.size()>0) {
      MessageToClientEvent event = new MessageToClientEvent(this, messagesToClient);
      for(int i=0;i<messageToClientListeners.size();i++) {
        MessageToClientListener l = messageToClientListeners.elementAt(i);
        l.onMessageToClient(event);
      }
    }
  }

  /**
  * Notify listeners that the order of record in the selection has been modified
  */
  protected void notifySelectionReorder(int recordList[]) {
    if (selectionChangeListeners.size()>0) {
      SelectionReorderEvent evt = new SelectionReorderEvent(this,recordList);
      for(int i=0;i<selectionChangeListeners.size();i++) {
        SelectionChangeListener l = selectionChangeListeners.elementAt(i);
        l.selectionReordered(evt);
      }
    }
  }

  /**
  * Remove a selection listener
  */
  public boolean removeSelectionChangeListener(SelectionChangeListener listener){
    return selectionChangeListeners.removeElement(listener);
  }

  /**
   * Remove a message to client listener
   */
  public boolean removeMessageToClientListener(MessageToClientListener listener) {
    return messageToClientListeners.removeElement(listener);
  }

  /**
  * Reorder the record in the population according to the given rule.
  * It is possible to reorder the selection only after connection to the data source
  */
  public void reorder(int recordList[]) {
    // Requires a connected selection; when population is null this call fails.
    population.reorder(recordList);
    notifySelectionReorder(recordList);
  }
  /**
  * Saves the population defined by this HRSelection on the HR Access Server.
  * It is possible to save the selection only after connection to the data source
  */
  public long save(String populationName,String populationId,boolean create) throws IllegalStateException, PopulationException {
    // Inactive selections are rejected before any message is built.
    if (!isActive()) {
      throw new IllegalStateException("Can't save an inactive selection");
    } else {
      HRMsgStorePopulation.Action action;
      if (create) {
        action = HRMsgStorePopulation.Action.CREATE;
      } else {
        action = HRMsgStorePopulation.Action.UPDATE;
      }
      HRMsgStorePopulation message = new HRMsgStorePopulation();
      // Fill the different fields
      message.setAction(action);
      message.setDossierType(getDossierType());
      message.setDataStructureName(getDataStructureName());
      message.setLabel(populationName);
      message.setSQLCondition(getSQLCondition());
      message.setPopulationId(populationId);
      message.setAttributes(getAttributes());
      // The current population must be non-null, so the selection has to be connected before
      // saving.
      message.setDossiers(PrimaryKey.convertToListOfIntegers(getPopulation().getPrimaryKeys()));
      HRResultStorePopulation result = (HRResultStorePopulation)getConversation().send(message,getRole());
      // A missing reply and an unknown return code both end in an unchecked exception; only the
      // two population id errors have their own types.
      if (result==null) {
        throw new RuntimeException("Unable to retrieve STORE_POPULATION result");
      }
      if (result.isSuccess()) {
        // On success the server timestamp is returned in milliseconds.
        return result.getTimestamp().getTime();
      } else if (result.isInvalidPopulationId()) {
        throw new InvalidPopulationIdException("The given population ID <" + populationId + "> doesn't denote an existing population",
                                               result.getPopulationId());
      } else if (result.isPopulationIdAlreadyUsed()) {
        throw new PopulationIdAlreadyUsedException("The given population ID <" + populationId + "> is already used",
                                                   result.getPopulationId());
      } else {
        throw new RuntimeException("Unexpected return code <" + result.getReturnCode() + ">");
      }
    }
  }
  
  /**
  * Fix the population to work with. Setting this property disconnects the selection,
  * takes the data structure name from the given population and connects again
  */
  public void setFixedPopulation(HRPopulation population) {
    // Force a new connect event
    disconnect();
    // The disconnect must come first: it saves and clears the current population and notifies
    // listeners, and only then are the new fixed population and its data structure name applied
    // before reconnecting.
    fixedPopulation = population;
    if (population!=null) {
      setDataStructureName(population.getDataStructureName());
    } else {
      setDataStructureName(null);
    }
    connect();
  }

  /**
  * Fix the population to work with, built from the given data structure name and nudosses
  */
  public void setFixedPopulation(String dataStructureName, int nudosses[]) {
    setFixedPopulation(new HRPopulation(dataStructureName,PrimaryKey.convert(nudosses)));
  }

  /**
  * Redefine setSQLCondition() to set fixedPopulation to null
  */
  public void setSQLCondition(String sqlCondition) {
    // Setting an SQL condition drops any fixed population so that the next connect() runs the
    // query instead.
    fixedPopulation = null;
    super.setSQLCondition(sqlCondition);
  }
  
  /**
   * Defines if a too big selection made should be forced or not. When selection is not forced and the number of
   * selected dossiers is higher than the limit without confirm, the selection is kept apart until it is confirmed.
   */
  public void setForceSelection(boolean forceSelection) {
    this.forceSelection = forceSelection;
    // If selection is forced, then the doubt about out of bound selection doesn't hold anymore since the selection won't be cancelled
    if (this.forceSelection) {
      // A forced selection is never held back, so any pending out-of-bound count is cleared.
      selectedDossiersOutOfBound = 0;
    }
  }
  
  /**
   * Defines the value of the limit above which user should be asked if selection is valid of not
   */
  public void setLimitWithoutConfirm(int newLimitWithoutConfirm) {
    limitWithoutConfirm = newLimitWithoutConfirm;
  }

  /**
   * Resets the value of selectedDossiersOutOfBound
   */
  public void setSelectedDossiersOutOfBound(int nb) {
    selectedDossiersOutOfBound = nb;
  }

  /**
   * Can be used to notify listeners of change in the status of the selection after it went out of the limit.
   * If the selection is validated, then true should be provided. A false value means that the selection should
   * be reset to its state before the change occured.
   * @param changePopulation whether the out of bound population is accepted
   */
  public void triggerSelectionChange(boolean changePopulation) {
    // Either population replaces the current one without any duplicate check, and listeners are
    // notified even if it is null.
    if (changePopulation) {
      // Replace the existing population by the new one retrieved
      population = outOfBoundPopulation;
    } else {
      // Replace the existing population by the population that was in the selection before it went out of bound
      population = savedPopulation;
    }
    notifySelectionChange();
  }

  /**
   * Forces the selection support to disconnect and then connect, in order to reinit the selection if necessary.
   * @param event UserChangeEvent
   */
  public void userStateChanged(UserChangeEvent event) {
    // Reconnecting after a user change fires a clear notification followed by a fresh selection.
    disconnect();
    connect();
  }
  
  public boolean isMoreDossiersAvailable() {
    return moreDossiersAvailable;
  }

}
