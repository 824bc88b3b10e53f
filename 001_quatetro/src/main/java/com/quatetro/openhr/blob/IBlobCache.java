package com.quatetro.openhr.blob;

import com.quatetro.openhr.HRPopulation;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IntegerPrimaryKey;

import java.sql.Timestamp;
import java.util.Set;

/**
 * Interface for a class which can handle IHRBlob objects.
 */
public interface IBlobCache {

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
	 * Get the conversation for which this BLOB cache is responsible
	 * 
	 * 	@return		The conversation
	 */
	public IHRConversation getConversation();

	/**
	 * Method to be executed to set the conversation for which this BLOB cache is responsible
	 * 
	 * 	@param conversation		The conversation
	 */
	public void setConversation(IHRConversation conversation);
	

	/**
	 * Get the user role for which this BLOB cache is responsible
	 * 
	 * 	@return		The user role
	 */
	public IHRRole getRole();

	/**
	 * Method to be executed to set the user role for which this BLOB cache is responsible
	 * 
	 * 	@param role		The user role
	 */
	public void setRole(IHRRole role);


	/**
	 * Retrieve a loaded IHRBlob.
	 * 
	 * @param key		The key of the BLOB to retrieve.
	 * 
	 * @return			The IHRBlob for the given key.
	 */
	public IHRBlob getBlob(IHRBlob.Key key);

	/**
	 * Check the consistency of the cached BLOBs.
	 */
	public void checkConsistency();

	/**
	 * Refresh the BLOBs that have to be loaded, depending on the given population.
	 * 
	 * 	@param populations			The population for which the loaded BLOBs have to be refreshed.
	 */
	public void refreshBlobs(HRPopulation<IntegerPrimaryKey> populations);

	/**
	 * Handle a BLOB creation.
	 * 
	 * 	@param key			The key of the BLOB
	 * 	@param timestamp	The creation timestamp of the BLOB
	 * 	@param blob			The BLOB to handle
	 */
	public void handleBlobCreation(IHRBlob.Key key, Timestamp timestamp, IHRBlob blob);

	/**
	 * Handle a BLOB deletion.
	 * 
	 * 	@param key			The key of the BLOB
	 */
	public void handleBlobDeletion(IHRBlob.Key key);

	/**
	 * Check if the cache contains the given BLOB
	 * 
	 * 	@param key		The BLOB key
	 * 	@return			<code>true</code> if the cache contains the BLOB else <code>false</code>.
	 */
	public boolean hasBlob(IHRBlob.Key key);

	/**
	 * Handle a BLOB update.
	 * 
	 * 	@param blob				The BLOB to handle
	 * 	@param lastUpdateDate	The date of the last update of the BLOB
	 */
	public void handleBlobUpdate(IHRBlob blob, Timestamp lastUpdateDate);
	
	/**
	 * The four arguments select one line of one dossier, in the same way as Key.matchs with four
	 * arguments.
	 */
	public Set<IHRBlob.Key> getKeys(int nudoss, String dataStructure, String dataSection, int nulign);
	
	/**
	 * Same line selection as getKeys, but it returns the blobs instead of their keys.
	 */
	public Set<IHRBlob> getBlobs(int nudoss, String dataStructure, String dataSection, int nulign);

}
