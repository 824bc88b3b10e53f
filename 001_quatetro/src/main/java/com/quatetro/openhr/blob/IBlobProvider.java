package com.quatetro.openhr.blob;

import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;

/**
 * <p>Interface for a class that downloads BLOBs into files.
 */
public interface IBlobProvider {


	/**
	 * <p>Get the BLOBs for the given descriptions.
	 * <br>The method downloads the BLOBs in the specified directory, and returns a Map which
	 * associates to each Key the File that is associated with it.
	 * 
	 * 	@param	targetDirectory	The directory in which the files associated with the description Keys have to be downloaded
	 * 	@param	keys			The descriptions for which the BLOBs must be downloaded
	 * 	@param	conversation	The conversation to use for retrieving the BLOBs
	 * 	@param	role			The role to use for retrieving the BLOBs
	 * 	@return	The Map that associates to each Key the File associated with it, located in the specified directory.
	 * 	@throws	IOException 	if an error occurs retrieving the files.
	 */
	public Map<IHRBlob.Key, File> getBlobs(String targetDirectory, Collection<IHRBlob.Description> keys, IHRConversation conversation, IHRRole role) throws IOException;


	/**
	 * Get the BLOB for a given description.
	 * <br>The BLOB is returned as a java.io.File.
	 * 
	 * 	@param targetDirectory	The directory in which the BLOB has to be downloaded
	 * 	@param key				The description of the BLOB for which the associated File has to be returned
	 * 	@param conversation		The conversation to use for retrieving the BLOB
	 * 	@param role				The role to use for retrieving the BLOB
	 * 	@return The File associated with the described BLOB, located in the specified directory.
	 * 	@throws IOException if an error occurs retrieving the file.
	 */
	public File getBlob(String targetDirectory, IHRBlob.Description key, IHRConversation conversation, IHRRole role) throws IOException;

}
