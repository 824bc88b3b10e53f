package com.quatetro.openhr.beans;

import com.quatetro.openhr.HRStoredPopulationDescriptor;
import com.quatetro.openhr.msg.HRMsgSelectAndStorePopulation;
import com.quatetro.openhr.msg.HRMsgStorePopulation;
import com.quatetro.openhr.msg.HRResultSelectAndStorePopulation;

import org.apache.commons.lang.StringUtils;

/** 
 * Remote (server) dynamic dossiers selection with management of a stored population
 */
	
public class HRRemoteSelection extends HRSelectionBase {

	
	/**
	 * The name for the stored population
	 */	
	private String populationName = StringUtils.repeat("*", 36);
	
	/**
	 * The identifier for stored population
	 */	
	private String populationId = StringUtils.repeat("*", 19);
	
	/**
	 * Has the remote population already been created at least once
	 */	
	private boolean alreadyLoaded = false;
	
	/**
	 * The stored population descriptor
	 */	
	private HRStoredPopulationDescriptor populationDescriptor;	
	
	/**
	 * Build a selection
	 */
	public HRRemoteSelection() {
	}
	
	/**
	 * Get the name of the stored population
	 * @return The population name 
	 */
	public String getPopulationName() {
		// Default is 36 asterisks until a name is set.
		return populationName;
	}

	/**
	 * Get the <code>HRStoredPopulationDescriptor</code> which describe the stored population
	 * @return The <code>HRStoredPopulationDescriptor</code> which describe the stored population
	 * @see HRStoredPopulationDescriptor
	 */
	public HRStoredPopulationDescriptor getStoredPopulationDescriptor() {
		return populationDescriptor;
	}
	
	/**
	 * Set the name of the stored population <P>
	 * @param populationName The name of the stored population
	 */
	public void setPopulationName(String populationName) {
		if (!StringUtils.equals(this.populationName, populationName)) {
			disconnect();
			this.populationName = populationName;
			connect();
		}
	}	
	
	/**
	 * @see HRSelectionBase#connect
	 */
	protected void connect() {
		// The population is sent only when connected state is off, a conversation is open, the
		// selection is active, the range is valid and a data structure is set; otherwise nothing
		// happens and the descriptor stays unchanged.
		if (!isConnected() && getConversation() != null && !getConversation().isClosed() && isActive() && getFirstDossier() >= 0 && getMaxDossiers() > 0 && getDataStructureName() != null) {
			HRMsgSelectAndStorePopulation message = new HRMsgSelectAndStorePopulation();
			message.setSqlStatement(getSQLCondition());
			message.setFirstDossier(getFirstDossier());
			message.setMaxDossiers(getMaxDossiers());
			message.setPopulationId(getPopulationId());
			message.setDataStructure(getDataStructureName());
			message.setLabel(getPopulationName());
			message.setAttributes(getAttributes());
			message.setActivity(getActivity());
			// The first load creates the stored population and later loads update it.
			if (alreadyLoaded) {
				message.setAction(HRMsgStorePopulation.Action.UPDATE);
			} else {
				message.setAction(HRMsgStorePopulation.Action.CREATE);
			}
			if (StringUtils.isBlank(getDossierType())) {
				// A blank dossier type is sent as "***".
				message.setDossierType("***");
			} else {
				message.setDossierType(getDossierType());
			}
			HRResultSelectAndStorePopulation result = (HRResultSelectAndStorePopulation)getConversation().send(message, getRole());
			alreadyLoaded = alreadyLoaded || result.isSuccess();
			if (!result.isSuccess()) {
				return;
			}
			
			// The descriptor holds the identifier and dossier count returned by the server, not
			// the requested identifier.
			populationDescriptor = new HRStoredPopulationDescriptor(result.getPopulationId(), result.getDossierCount());
			
			super.connect();
		}
	}
	
	/**
	 * @see HRSelectionBase#disconnect
	 */
	protected void disconnect() {
		if (isConnected()) {
			// Clear stored population
			populationDescriptor = null;
			super.disconnect();
		}
	}

	/**
	 * Get the identifier of the stored population
	 * @return The identifier of the stored population
	 */
	public String getPopulationId() {
		return populationId;
	}

	/**
	 * Set the identifier of the stored population 
	 * @param populationId The identifier of the stored population
	 */
	public void setPopulationId(String populationId) {
		// StringUtils.equals treats two nulls as equal, so setting null twice does not reconnect.
		if (!StringUtils.equals(this.populationId, populationId)) {
			disconnect();
			this.populationId = populationId;
			connect();
		}
	}
}
