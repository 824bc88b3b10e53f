package com.quatetro.openhr.msg;

import com.quatetro.logging.Log;
import com.quatetro.openhr.HRProcess;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.blob.IHRBlob;
import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * BLOB download request. Such a message contains a set of keys related to binary objects to download. Each of
 * these keys holds three items of information:
 * <ul>
 * <li>the key itself, i.e. an {@link IHRBlob.Key} instance</li>
 * <li>the device where the binary is stored, modeled through the {@link IHRBlob.Storage} enumeration</li>
 * <li>the URL where the binary is stored on the device specified before, mandatory for volumes of type
 * {@link IHRBlob.Storage#ARCHIVE_VOLUME ARCHIVE_VOLUME} and {@link IHRBlob.Storage#EXTERNAL_VOLUME EXTERNAL_VOLUME}</li>
 * </ul>
 * All keys owned by this message must belong to the same data structure.
 * It is always possible to set the directory that will hold the downloaded binaries through the setDirectory()
 * method. If the directory isn't set explicitly by the caller, the <code>HRMsgGetBlobs</code> message will
 * use the sending user's BLOB directory to store the BLOBs.
 */
public class HRMsgGetBlobs extends HRUserMessage {
	/**
	 * All BLOB download tracing goes through the shared blob logger, so its level controls this
	 * message's debug output.
	 */
	private static final Log logger = OPHRCLogger.blob;
	private static final long serialVersionUID = -1292167736285994509L;

	/**
	 * The BLOB key, associated with the storage where the BLOB is located and possibly the URL of this BLOB on
	 * the device.
	 */
	private static final class StorageKey implements Serializable {
		private static final long serialVersionUID = -5465166621463580183L;
		private final IHRBlob.Key key;
		private final IHRBlob.Storage storage;
		private final String url;

		public StorageKey(IHRBlob.Key key, IHRBlob.Storage storage, String url) {
			// Key and storage are never null after construction, which lets getDescription and
			// doWrite dereference them without checks.
			Validate.isTrue(key != null, "The given BLOB key is null");
			Validate.isTrue(storage != null, "The given storage location is null");
			this.key = key;
			this.storage = storage;
			// The URL may be null; equals and hashCode treat null as a distinct value rather than
			// as an empty string.
			this.url = url;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null)
				return false;

			if (obj == this)
				return true;

			if (obj instanceof StorageKey) {
				StorageKey storageKey = (StorageKey) obj;
				// Null branches for key and storage cannot be taken given the constructor checks;
				// the URL comparison is the one that really has to tolerate null.
				return (this.key == null ? storageKey.key == null : this.key.equals(storageKey.key)) &&
						(this.storage == null ? storageKey.storage == null : this.storage.equals(storageKey.storage))
						&&
						StringUtils.equals(this.url, storageKey.url); // May be null
			}
			else
				return false;
		}

		@Override
		public int hashCode() {
			// Combines the same three fields that equals compares, so equal keys always hash
			// alike.
			int hash = 3;
			hash = 71 * hash + (this.key != null ? this.key.hashCode() : 0);
			hash = 71 * hash + (this.storage != null ? this.storage.hashCode() : 0);
			hash = 71 * hash + (this.url != null ? this.url.hashCode() : 0);
			return hash;
		}
	}

	/** The keys to process */
	protected List<StorageKey> storageKeys = new ArrayList<StorageKey>();

	/** The directory in which BLOBs are downloaded */
	protected File directory;

	/** The name of the process which is used to read the retrieved BLOBs */
	private String designProcess;

	@Override
	protected HRResult doCreateResult() {
		return new HRResultGetBlobs();
	}

	@Override
	public String getExecutableCode() {
		return "*GETBLOB";
	}

	@Override
	public String getDescription() {
		StringBuffer buffer = new StringBuffer(1024);
		// Header line, then the count, then one line per BLOB numbered from 1 in insertion order.
		buffer.append(TString.addIndentLine(resume() + " (GET_BLOBS)", 0));
		buffer.append(TString.addIndentLine(Integer.toString(storageKeys.size()) + " BLOB(s) to download", 1));
		
		int count = 0;
		for (Iterator<StorageKey> iter = this.storageKeys.iterator(); iter.hasNext();) {
			StorageKey curStorageKey = iter.next();
			buffer.append(TString.addIndentLine("BLOB #" + Integer.toString(count + 1) + 
					": Key = " + quoteValue(curStorageKey.key.serialize()) + 
					" / Storage = " + quoteValue(curStorageKey.storage.getName()) + 
					" / URL = " + quoteValue(curStorageKey.url), 2));
			count++;
		}
	
		return buffer.toString();
	}

	@Override
	protected void doWrite() throws MessageException, IOException {
		// The header must be written before the body fields; the dispatcher code selects the
		// service that reads them.
		this.addBlobServiceHeader(MessageDescription.S_DISPATCHER.getCode());

		// Define the target directory if none has been explicitly set
		if (this.directory == null) {
			if (logger.isDebugEnabled())
				logger.debug("No explicit BLOB directory defined. Using the sending user's BLOB directory to store the retrieved BLOBs");

			// The default directory is stored on the message, so getDirectory returns it after the
			// first write even though it was never set explicitly.
			this.directory = this.getConversation().getUser().getBlobDirectory();
		}

		if (logger.isDebugEnabled())
			logger.debug("Using directory <" + this.directory.getAbsolutePath() + "> to store the retrieved BLOBs");

		// Records which process we'll actually use to read the retrieved BLOBs
		final HRProcess aProcess = this.getSession().getProcessByName(this.getDesignProcess());
		if (aProcess == null)
			throw new MessageException("Unable to find the HR Design process <" + this.getDesignProcess() + 
					"> to handle this BLOB retrieval request");

		// Check we can read BLOBs for this data structure using the given design process
		final String structure = this.getDataStructure();
		// With no keys getDataStructure returns null, so this check rejects an empty request
		// unless the process structure is null as well.
		if (!aProcess.getDataStructure().equals(structure))
			throw new MessageException("The given HR Design process <" + this.designProcess + 
					"> can't read BLOBs with data structure <" + this.getDataStructure() + 
					"> since its own main data structure is <" + aProcess.getDataStructure());

		// Keys to process
		if (this.storageKeys.size() > 99)
			throw new MessageException("Too many BLOBs to download: " + Integer.toString(storageKeys.size()) + " (maximum allowed value is 99)");
		
		// Loop on keys and write them to the request
		this.addString(aProcess.getExecutable(), 8);
		// Each entry is nudoss(9), structure(2), section(2), item(6), nulign(6), storage(2) and
		// then a variable-length URL whose length takes 8 digits.
		this.addUInt(storageKeys.size(), 2);
		for (Iterator<StorageKey> iter = this.storageKeys.iterator(); iter.hasNext();) {
			StorageKey curStorageKey = iter.next();
			this.addUInt(curStorageKey.key.getNudoss(), 9);
			this.addString(curStorageKey.key.getDataStructure(), 2);
			this.addString(curStorageKey.key.getDataSection(), 2);
			this.addString(curStorageKey.key.getItem(), 6);
			this.addUInt(curStorageKey.key.getNulign(), 6);
			this.addString(curStorageKey.storage.getValue(), 2);
			this.addVariableString(curStorageKey.url, 8);
		}
	}

	/**
	 * Returns the data structure of the BLOBs stored in this message
	 */
	@Override
	public String getProcessCode() {
		return this.getDataStructure();
	}

	/**
	 * Retrieves the data structure related to the first BLOB stored in this message. All keys are bound to the
	 * same data structure, so there's no need to iterate over all the keys to retrieve this data structure !
	 * @return The data structure related to the keys to download, or null if the <code>HRMsgGetBlobs</code>
	 * message doesn't contain any key
	 */
	public String getDataStructure() {
		// Only the first key is read because addBlob rejects any key from a different data
		// structure.
		return (this.storageKeys != null && !this.storageKeys.isEmpty()) ? 
						this.storageKeys.iterator().next().key.getDataStructure() :
						null;
	}

	protected String getDispatcherServiceName() {
		return "*GETBLOB";
	}

	@Override
	public MessageDescription getMessageDescription() {
		return MessageDescription.S_DISPATCHER;
	}

	/**
	 * Adds a key to this BLOB download request. If such a key already exists in the request, it won't be added
	 * <strong>Important:</strong>the <code>HRMsgGetBlobs</code> class checks the data structure of the given
	 * key to ensure it matches the data structure of the already included keys. Thus, there is no need to check
	 * this compatibility on the client side.
	 * @param key The key to add
	 * @param storage The storage location
	 * @param url An optional URL pointing to the BLOB's location inside a device. It must be non-blank when the
	 * <code>storage</code> parameter is {@link IHRBlob.Storage#ARCHIVE_VOLUME ARCHIVE_VOLUME} or
	 * {@link IHRBlob.Storage#EXTERNAL_VOLUME EXTERNAL_VOLUME}
	 * @throws IllegalArgumentException If the given key is null, if the given storage is null, if a blank URL
	 * is given while the storage is {@link IHRBlob.Storage#ARCHIVE_VOLUME ARCHIVE_VOLUME} or
	 * {@link IHRBlob.Storage#EXTERNAL_VOLUME EXTERNAL_VOLUME}, or if the key's data structure doesn't match
	 * the data structure of the already included keys.
	 */
	public synchronized void addBlob(IHRBlob.Key key, IHRBlob.Storage storage, String url) {
		// The IllegalArgumentException is thrown before anything is added, so a rejected call
		// leaves the request unchanged.
		Validate.isTrue(key != null, "The given BLOB key is null");
		Validate.isTrue(storage != null, "The given storage is null");

		// In case of volume stored BLOB, check the URL isn't blank
		if (IHRBlob.Storage.ARCHIVE_VOLUME.equals(storage) || 
			IHRBlob.Storage.EXTERNAL_VOLUME.equals(storage))
			Validate.isTrue(!StringUtils.isBlank(url), "A BLOB whose storage property is set to " + 
																										 IHRBlob.Storage.ARCHIVE_VOLUME + " or " + 
																										 IHRBlob.Storage.EXTERNAL_VOLUME + 
																										 " must have a non-blank URL: <" + url + ">");

		// Check the key's data structure matches the current data structure
		if (!this.storageKeys.isEmpty()) {
			StorageKey aStorageKey = this.storageKeys.iterator().next();
			if (!StringUtils.equals(aStorageKey.key.getDataStructure(), key.getDataStructure()))
				throw new IllegalArgumentException("The data structure of the given BLOB key <" + key.serialize() + 
						"> doesn't match the data structure of the BLOBs to retrieve <" + aStorageKey.key.getDataStructure() + ">");
		}

		final StorageKey storageKey = new StorageKey(key, storage, url);
		// Duplicates are detected on key, storage and URL together, so the same key with another
		// URL is added a second time.
		if (!this.storageKeys.contains(storageKey))
			this.storageKeys.add(storageKey);
	}

	/**
	 * Returns the directory that will hold the retrieved BLOB files
	 * @return The directory that will hold the retrieved BLOB files, null if it hasn't been set explicitly
	 */
	public File getDirectory() {
		return this.directory;
	}

	/**
	 * Defines the directory which will contain the retrieved BLOBs
	 * @param directory The directory that will hold the retrieved BLOB files
	 */
	public void setDirectory(File directory) {
		this.directory = directory;
	}

	/**
	 * Returns the name of the HR Design process related to the BLOBs stored in this request
	 * @return The HR Design process related to the BLOBs stored in this request
	 */
	public String getDesignProcess() {
		return this.designProcess;
	}

	/**
	 * Defines which process will actually be used to read the retrieved BLOBs. Its main data structure must
	 * match the data structure of the BLOBs stored in this request
	 * @param designProcess The HR Design process that will be used to actually read the retrieved BLOBs
	 */
	public void setDesignProcess(String designProcess) {
		this.designProcess = designProcess;
	}

	@Override
	protected final boolean isAttributeEnabled() {
		return false;
	}
}
