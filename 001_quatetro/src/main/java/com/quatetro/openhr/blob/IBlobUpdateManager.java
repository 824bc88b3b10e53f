package com.quatetro.openhr.blob;

import com.quatetro.openhr.HRPopulation;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IntegerPrimaryKey;
import com.quatetro.openhr.msg.HRMsgUpdateDossier;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * Interface for a class that can handle BLOB updates.
 * <p>
 * The registered updates are kept as BlobUpdate instances, mapped by their BLOB keys.
 *
 */
public interface IBlobUpdateManager {

	/**
	 * Register a BLOB description that must be loaded.
	 * 
	 * 	@param description		The BLOB description
	 * 	@param Copyable			<code>true</code> if the BLOB must be copyable to temporary file or
	 * 							<code>false</code> if not.
	 */
	public void registerBlob(IHRBlob.Description description, boolean Copyable);

	
	/**
	 * Reload the registered BLOBs.
	 */
	public void reloadBlobs();
	
	
	/**
	 * Get the BLOB for the given key
	 * 
	 * 	@param key		The key
	 * 	@return			The BLOB
	 */
	public IHRBlob getBlob(IHRBlob.Key key);
	
	
	/**
	 * Register a BLOB update (i.e. the BLOB exists and must be updated with a new set of data).
	 * 
	 * 	@param blob		The Blob to update.
	 * 	@return			<code>true</code> if the update has been registered, or <code>false</code> if not.
	 */
	public boolean registerBlobUpdate(IHRBlob blob);
	
	/**
	 * Register a BLOB creation (i.e. the BLOB does not exist and must be created).
	 *  
	 * 	@param blob		The Blob to create.
	 * 	@return			<code>true</code> if the creation has been registered, or <code>false</code> if not.
	 */
	public boolean registerBlobCreation(IHRBlob blob);
	

	/**
	 * Register a BLOB deletion (i.e. the BLOB exists and must be deleted).
	 * 
	 * 	@param blob		The Blob to delete.
	 * 	@return			<code>true</code> if the deletion has been registered, or <code>false</code> if not.
	 */
	public boolean registerBlobDeletion(IHRBlob blob);
	

	/**
	 * <p>Check if the BlobUpdateManager contains updates for the given line.
	 * 
	 * 	@param nudoss				The dossier
	 * 	@param dataStructure		The data structure
	 * 	@param dataSection			The data section
	 * 	@param nulign				The line number
	 * 	@return						<code>true</code> if the update manager has updates, else <code>false</code>.
	 */
	public boolean hasBlobUpdates(int nudoss, String dataStructure, String dataSection, int nulign);
	
	
	/**
	 * <p>Retrieve the BLOB updates that have been registered for the given line.
	 * 
	 * 	@param nudoss				The dossier
	 * 	@param dataStructure		The data structure
	 * 	@param dataSection			The data section
	 * 	@param nulign				The line number
	 * 	@return						The BLOB updates
	 */
	public List<BlobUpdate> getBlobUpdates(int nudoss, String dataStructure, String dataSection, int nulign);
	
	
	/**
	 * Register the deletion of the given line.
	 * 
	 * 	@param nudoss				The dossier
	 * 	@param dataStructure		The data structure
	 * 	@param dataSection			The data section
	 * 	@param nulign				The line number
	 */
	public void registerRowDeletion(int nudoss, String dataStructure, String dataSection, int nulign);


	/**
	 * Handle a row update.
	 * 
	 * 	@param nudoss					The dossier
	 * 	@param dataStructure			The data structure
	 * 	@param dataSection				The data section
	 * 	@param nulign					The line number
	 * 	@param lastUpdateTimestamp		The timestamp of the last update of the updated row
	 */
	public void handleRowUpdate(int nudoss, String dataStructure, String dataSection, int nulign, Timestamp lastUpdateTimestamp);


	/**
	 * Handle a row creation.
	 * 
	 * 	@param nudoss					The dossier
	 * 	@param sourceNudoss				The source dossier, used for creation.
	 * 	@param dataStructure			The data structure
	 * 	@param dataSection				The data section
	 * 	@param nulign					The line number
	 * 	@param sourceNulign				The source line number, used for creation.
	 * 	@param lastUpdateTimestamp		The timestamp of the last update of the updated row
	 */
	public void handleRowCreation(int nudoss, int sourceNudoss, String dataStructure, String dataSection, int nulign, int sourceNulign, Timestamp lastUpdateTimestamp);


	/**
	 * Handle a row deletion.
	 * 
	 * 	@param nudoss					The dossier
	 * 	@param dataStructure			The data structure
	 * 	@param dataSection				The data section
	 * 	@param nulign					The line number
	 */
	public void handleRowDeletion(int nudoss, String dataStructure, String dataSection, int nulign);
	

	/**
	 * <p>Check the consistency of the registered BLOB updates.
	 */
	public void checkConsistency();

	
	/**
	 * Apply the registered BLOB updates of the given line to the given row.
	 * 
	 * 	@param nudoss			The dossier
	 * 	@param dataStructure	The data structure
	 * 	@param dataSection		The data section
	 * 	@param nulign			The line number
	 *	@param row				The row
	 */
	public void processBlobUpdates(int nudoss, String dataStructure, String dataSection, int nulign, HRMsgUpdateDossier.Row row);

	/**
	 * Refresh the BLOBs depending on the given population.
	 * 
	 * 	@param population		The population to refresh
	 */
	public void refreshBlobs(HRPopulation<IntegerPrimaryKey> population);

	/**
	 * Get the conversation for which this manager is responsible
	 * 
	 * 	@return		The conversation
	 */
	public IHRConversation getConversation();

	/**
	 * Method to be executed to set the conversation for which this manager is responsible
	 * 
	 * 	@param conversation		The conversation
	 */
	public void setConversation(IHRConversation conversation);
	

	/**
	 * Get the user role for which this manager is responsible
	 * 
	 * 	@return		The user role
	 */
	public IHRRole getRole();

	/**
	 * Method to be executed to set the user role for which this manager is responsible
	 * 
	 * 	@param role		The user role
	 */
	public void setRole(IHRRole role);

	
	/**
	 * Read the BLOB updates registered in the BLOB update manager.
	 * 
	 * 	@return		The map of BLOB updates, with their Keys.
	 */
	public Map<IHRBlob.Key, BlobUpdate> getBlobUpdates();
	
	
}
