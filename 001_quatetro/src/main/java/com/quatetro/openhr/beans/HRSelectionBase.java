package com.quatetro.openhr.beans;

import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRDataStructure;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.event.ConversationChangeEvent;
import com.quatetro.openhr.event.ConversationChangeListener;
import com.quatetro.util.TString;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract base class for selections.
 */

public abstract class HRSelectionBase implements ConversationChangeListener {

	/**
	 * Default and upper bound for the number of dossiers, also used as the initial m_iMaxDossiers.
	 */
	protected static final int MAX_DOSSIERS_LIMIT = 99999;

	private boolean m_bConnected = false;
	private boolean m_bActive = false;
	private String m_sSQLCondition = null;
	private int m_iFirstDossier = 0;
	private int m_iMaxDossiers = MAX_DOSSIERS_LIMIT;
	private String m_sDataStructureName = null;
	/**
	 * Selection attributes keyed by short codes; "ST", "CO" and "CA" back the dossier type,
	 * activity and contextual action accessors.
	 */
	private Map<String,String> m_mapAttributes = new HashMap<String,String>();
	private IHRConversation m_conversation = null;
	private IHRRole m_role = null;
	private String m_sProcessName = null;

	protected HRSelectionBase(){
	}

	/**
	 * Returns if the referential selection is active or not
	 * @return true - the referential selection is ACTIVE, otherwise false
	 */
	public boolean isActive(){
		return m_bActive;
	}

	/**
	 * Returns the SQL condition to be used when building the referential selection as <code>java.lang.String</code> object
	 * @return SQL condition statement for the referential selection or null, if not explicitly set with {@link #setSQLCondition(String)}
	 */
	public String getSQLCondition(){
		return m_sSQLCondition;
	}

	/**
	 * Returns the index of the first dossier that should be loaded, zero-based.
	 * @return The index of the first dossier that has been loaded into
	 * the dossier tree, zero-based
	 */
	public int getFirstDossier(){
		return m_iFirstDossier;
	}

	/**
	 * Returns the maximum number of dossiers that can be loaded into the
	 * dossier tree.<br>
	 * The default value is 99999.
	 * @return The maximum number of dossiers that can be loaded into the
	 * dossier tree
	 */
	public int getMaxDossiers(){
		return m_iMaxDossiers;
	}

	/**
	 * Returns the data structure object to be used when building the referential selection
	 * @return Data structure object to be used in building the referential selection
	 * @see #setDataStructureName(String)
	 */
	public IHRDataStructure getDataStructure(){
		if(getConversation() != null){
			// Looks the name up in the dictionary of the conversation user's session; a null name
			// is passed through as it is.
			return getConversation().getUser().getSession().getDictionary().
				getDataStructureByName(m_sDataStructureName);
		}else{
			return null;
		}
	}

	/**
	 * Returns the data structure name to be used when building the referential selection
	 * @return Data structure name to be used in building the referential selection
	 * @see #setDataStructureName(String)
	 */
	public String getDataStructureName(){
		return m_sDataStructureName;
	}

	/**
	 * Returns the dossier type to be used when building the referential selection
	 * @return Dossier type to be used in building the referential selection
	 * @see #setDossierType(String)
	 */
	public String getDossierType(){
		return m_mapAttributes.get("ST");
	}

	/**
	 * Returns the activity code to be used when building the referential selection
	 * @return Activity code to be used in building the referential selection
	 * @see #setActivity(String)
	 */
	public String getActivity(){
		return m_mapAttributes.get("CO");
	}

	/**
	 * Returns the contextual action code to be used when building the
	 * referential selection
	 * @return The contextual action code to be used in building the referential selection
	 * @see #setContextualActionCode(String)
	 */
	public String getContextualActionCode(){
		return m_mapAttributes.get("CA");
	}

	/**
	 * Returns if the referential selection (the data it represents) is connected to the database
	 * @return true - the referential selection is CONNECTED to the database, otherwise false
	 */
	public boolean isConnected(){
		return m_bConnected;
	}

	/**
	 * Returns the conversation to be used when building the referential selection
	 * @return conversation to be used in building the referential selection
	 * @see #setConversation(IHRConversation)
	 */
	public IHRConversation getConversation(){
		return m_conversation;
	}

	/**
	 * Returns the process name assigned to this HR selection
	 * @return Process name assigned to this HR selection or null, if not set.
	 * @see #setProcessName(String)
	 */
	public String getProcessName(){
		return m_sProcessName;
	}

	/**
	 * Returns selection attributes in a Map.
	 * @return Selection attributes as java.util.Map object
	 * @see #setAttribute(String, String) setAttribute(String, String)
	 */
	protected Map<String,String> getAttributes(){
		return m_mapAttributes;
	}

	/**
	 * Sets the provided attribute and value for the selection. The maximal length
	 * of the attribute parameter is 2 characters, while value should have no more
	 * than 8 characters.<br><br>
	 * Calls with an empty name or an empty value are ignored.<br>
	 * Any attribute can be set for the selection.
	 * @param sName Name of the attribute being set on the selection,
	 * max. 2 characters
	 * @param sValue Value of the attribute being set,<br>
	 * max. 8 characters
	 */
	public void setAttribute(String sName, String sValue){
		// Names longer than 2 or values longer than 8 characters throw IllegalArgumentException;
		// the check applies only here, not to the specific attribute setters below.
		if(TString.isEmpty(sName) || TString.isEmpty(sValue)){
			return;
		}else{
			if(sName.length() > 2){
				throw new IllegalArgumentException("Invalid attributeName length " +
						sName.length() + " while expected maximal length=2");
			}
			if(sValue.length() > 8){
				throw new IllegalArgumentException("Invalid value length " + sValue.length() +
						" while expected length 8");
			}
			m_mapAttributes.put(sName, sValue);
		}
	}

	/**
	 * Returns the selection attribute value for the provided selection attribute name
	 * @param sAttributeName Name of the attribute for which the value should be returned
	 * @return Value of the selection attribute
	 */
	public String getAttributeValue(String sAttributeName){
		return m_mapAttributes.get(sAttributeName);
	}

	/**
	 * Sets the SQL condition to be used when building the referential selection
	 * @param sSQLCondition SQL condition statement for the referential selection
	 */
	public void setSQLCondition(String sSQLCondition){
		// A null current value always counts as changed, so setting null on a null condition still
		// reconnects.
		if((m_sSQLCondition == null) || !m_sSQLCondition.equals(sSQLCondition)){
			// Value has been changed
			disconnect();
			m_sSQLCondition = sSQLCondition;
			connect();
		}else{
			// Value has NOT been changed
			return;
		}
	}

	/**
	 * Sets the index of the first dossier that should be loaded, zero-based.
	 * @param iFirstDossier The index of the first dossier that should be loaded
	 * into the dossier tree, zero-based.
	 */
	public void setFirstDossier(int iFirstDossier){
		if(m_iFirstDossier != iFirstDossier){
			// Value has been changed
			disconnect();
			m_iFirstDossier = iFirstDossier;
			connect();
		}else{
			// Value has NOT been changed
			return;
		}
	}


	/**
	 * Sets the maximal number of the dossiers that should be loaded into the
	 * dossier tree and visible at the tree root position.<br>
	 * The default value is {@value #MAX_DOSSIERS_LIMIT}.
	 * @param iMaxDossiers The maximal number of dossiers that should be loaded
	 * into the dossier tree.
	 */
	public void setMaxDossiers(int iMaxDossiers){
		// The new limit is stored without any range check against MAX_DOSSIERS_LIMIT.
		if(m_iMaxDossiers != iMaxDossiers){
			// Value has been changed
			disconnect();
			m_iMaxDossiers = iMaxDossiers;
			connect();
		}else{
			// Value has NOT been changed
			return;
		}
	}
	/**
	 * Sets the data structure name to be used when building the referential selection
	 * @param sDataStructureName Data structure name for the referential selection
	 */
	public void setDataStructureName(String sDataStructureName){
		// As with the SQL condition, a null current name always counts as a change.
		if((m_sDataStructureName == null) || !m_sDataStructureName.equals(sDataStructureName)){
			// Value has been changed
			disconnect();
			m_sDataStructureName = sDataStructureName;
			connect();
		}else{
			// Value has NOT been changed
			return;
		}
	}

	/**
	 * Sets the dossier type to be used when building the referential selection
	 * @param sDossierType Dossier type to be used in building the referential selection
	 */
	public void setDossierType(String sDossierType){
		// Unlike setAttribute, no length or empty check is made, and a null value is stored.
		m_mapAttributes.put("ST", sDossierType);
	}

	/**
	 * Sets the activity code to be used when building the referential selection
	 * @param sActivity Activity code to be used in building the referential
	 * selection
	 */
	public void setActivity(String sActivity){
		m_mapAttributes.put("CO", sActivity);
	}

	/**
	 * Sets the contextual action code to be used when building the referential
	 * selection
	 * @param sAction The contextual action code to be used in building the
	 * referential selection
	 */
	public void setContextualActionCode(String sAction){
		m_mapAttributes.put("CA", sAction);
	}

	/**
	 * Sets the conversation to be used when building the referential selection
	 * @param conversation Conversation object to be used in connecting the referential selection
	 */
	public void setConversation(IHRConversation conversation){
		if(m_conversation != conversation){
			disconnect();
			m_conversation = conversation;
			connect();
		}
	}

	/**
	 * Sets the process name to be assigned to this HR selection
	 * @param sProcessName The process name to be assigned to this HR selection
	 */
	public void setProcessName(String sProcessName){
		// Changing the process name does not reconnect.
		m_sProcessName = sProcessName;
	}

	/**
	 * Sets if the referential selection is active or not
	 * @param bActive true - the referential selection should be ACTIVE, otherwise the referential selection should not be considered active
	 */
	public void setActive(boolean bActive){
		// Flipping the active state reconnects, so connect sees the new value.
		if(m_bActive != bActive){
			// Value has been changed
			disconnect();
			m_bActive = bActive;
			connect();
		}else{
			// Value has NOT been changed
			return;
		}
	}

	/**
	 * Disconnect the selection and set active state to false
	 */
	public void disconnectSelection(){
		// Clears the active flag after disconnecting without calling connect again.
		disconnect();
		m_bActive = false;
	}

	/**
	 * Reconnects the selection when the conversation state changes
	 */
	public void conversationStateChanged(ConversationChangeEvent e){
		disconnect();
		connect();
	}

	/**
	 * Only marks the selection connected and registers it for conversation changes; with no
	 * conversation it is still marked connected.
	 */
	protected void connect(){
		m_bConnected = true;
		if(m_conversation != null){
			m_conversation.addConversationChangeListener(this);
		}
	}

	/**
	 * Unregisters from the current conversation before it can be replaced, so a listener is never
	 * left on the old one.
	 */
	protected void disconnect(){
		if(m_conversation != null){
			m_conversation.removeConversationChangeListener(this);
		}
		m_bConnected = false;
	}

	/**
	 * Returns the role that is being used by the selection
	 * @return The role that is being used by the selection
	 */
	public IHRRole getRole(){
		return this.m_role;
	}

	/**
	 * Sets the role that is being used by the selection
	 * @param role The role to be used by the selection
	 */
	public void setRole(IHRRole role){
		if(this.m_role != role){
			disconnect();
			this.m_role = role;
			connect();
		}
	}

}
