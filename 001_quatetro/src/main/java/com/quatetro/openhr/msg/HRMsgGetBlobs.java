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
 * This message is responsible of getting blobs on the server thanks to the dedicated HR_DESIGN process. Both BLOBs stored in the database and BLOBs stored in an archive volume (given by URL) are managed.
 */
public class HRMsgGetBlobs extends HRUserMessage {

	private static final Log logger = OPHRCLogger.blob;
	
	/**
	 * The serial UID
	 */
	private static final long serialVersionUID = -1292167736285994509L;

	/**
	 * This class makes the link between the key/storage and URL of each BLOB to download.
	 */
	private static final class StorageKey implements Serializable {

		private static final long serialVersionUID = -5465166621463580183L;
		
		/**
		 * The BLOB key
		 */
		private final IHRBlob.Key key;
		
		/**
		 * The storage. It can't be null.
		 */
		private final IHRBlob.Storage storage;
		
		/**
		 * The URL toward the desired archive volume. It can be null when the storage type property is not set to <code>IHRBlob.Storage.ARCHIVE_VOLUME</code>.
		 */
		private final String url;

		/**
		 * Creates a new <code>StorageKey</code> with the given attributes.
		 * @param key the BLOB key. Can't be null.
		 * @param storage the BLOB storage. Can't be null.
		 * @param url the URL toward the desired archive volume. It can be null when the storage type is not set to <code>IHRBlob.Storage.ARCHIVE_VOLUME</code>.
		 */
		public StorageKey(IHRBlob.Key key, IHRBlob.Storage storage, String url) {
			
			Validate.isTrue(key != null, "The given BLOB key is null");
			Validate.isTrue(storage != null, "The given storage location is null");
			
			this.key = key;
			this.storage = storage;
			this.url = url;
		}
		
		/**
		 * addBlob relies on this equality through List.contains. Two entries are equal only when
		 * key, storage and URL all match.
		 */
		public boolean equals(Object obj) {
			if(obj == null) return false;
			if (obj == this) return true;
			
			if (obj instanceof StorageKey) {
				StorageKey storageKey = (StorageKey)obj;
				return (this.key == null ? storageKey.key == null : this.key.equals(storageKey.key))
						&& (this.storage == null ? storageKey.storage == null : this.storage.equals(storageKey.storage))
						&& StringUtils.equals(this.url, storageKey.url);
			}
			
			return false;
		}

	}
	
	/**
	 * Key/storage and URL for each BLOB to get
	 */
	protected List<StorageKey> storageKeys = new ArrayList<StorageKey>();
	
	/**
	 * The local directory where the BLOBs must be copied after downloading. If null, the sending user's BLOB directory is used.
	 */
	protected File directory;
	
	/**
	 * The HR DESIGN process used to read the BLOBs to get. This HR DESIGN process has to manage the same data structure than the BLOBs to be got; this is checked when the message is written.
	 */
	private String designProcess;
	
	@Override
	protected HRResult doCreateResult() {
		return new HRResultGetBlobs();
	}

	public String getExecutableCode() {
		return "*GETBLOB";
	}

	public String getDescription() {
		StringBuffer buffer = new StringBuffer(1024);
		buffer.append(TString.addIndentLine(this.resume() + " (GET_BLOBS)", 0));
		buffer.append(TString.addIndentLine(Integer.toString(this.storageKeys.size()) + " BLOB(s) to download", 1));

		// BLOBs are numbered from 1 in the description, following the list order.
		int count = 0;
		Iterator<StorageKey> iter = this.storageKeys.iterator();
		while (iter.hasNext()) {
			StorageKey curStorageKey = iter.next();
			buffer.append(TString.addIndentLine(
					"BLOB #" + Integer.toString(count+1) + ": Key = " + quoteValue(curStorageKey.key.serialize())
					+ " / Storage = " + quoteValue(curStorageKey.storage.getName())
					+ " / URL = " + quoteValue(curStorageKey.url)
					, 2));
			count++;
		}

		return buffer.toString();
	}

	/**
	 * The order matters: the service header goes first, then the checks, then the body. A failed
	 * check throws before the process executable or any BLOB field is added.
	 */
	protected void doWrite() throws MessageException, IOException {
		
		// Add the BLOB service header
		this.addBlobServiceHeader(MessageDescription.S_DISPATCHER.getCode());
		
		// Retrieve the directory to save the BLOBs
		if (this.directory == null) {
			if (logger.isDebugEnabled()) logger.debug("No explicit BLOB directory defined. Using the sending user's BLOB directory to store the retrieved BLOBs");
			// The fallback is stored in the field. After the first write, getDirectory() returns
			// the user's BLOB directory instead of null.
			this.directory = this.getConversation().getUser().getBlobDirectory();
		}
		if (logger.isDebugEnabled()) logger.debug("Using directory <" + this.directory.getAbsolutePath() + "> to store the retrieved BLOBs");
		
		// Find the HR DESIGN process handling this BLOB retrieval request
		HRProcess aProcess = this.getSession().getProcessByName(this.getDesignProcess());
		if (aProcess == null)
			throw new MessageException("Unable to find the HR Design process <" + this.getDesignProcess() + "> to handle this BLOB retrieval request");
		
		// The process is compared with the data structure of the first added BLOB. addBlob keeps
		// every added BLOB on that same data structure.
		if (!aProcess.getDataStructure().equals(getDataStructure())) {
			throw new MessageException("The given HR Design process <" + this.designProcess + "> can't read BLOBs with data structure <" +
					getDataStructure() + "> since its own main data structure is <" + aProcess.getDataStructure());
		}
		
		// The BLOB count is written on 2 characters below, so 99 is the largest count the field
		// can hold.
		if (this.storageKeys.size() > 99)
			throw new MessageException("Too many BLOBs to download: " + Integer.toString(this.storageKeys.size()) + " (maximum allowed value is 99)");
		
		// Add the HR DESIGN process executable
		this.addString(aProcess.getExecutable(), 8);

		// Add the BLOB count and the BLOB related data
		this.addUInt(this.storageKeys.size(), 2);
		Iterator<StorageKey> iter = this.storageKeys.iterator();
		while (iter.hasNext()) {
			StorageKey curStorageKey = iter.next();
			// Each BLOB is written as fixed-width fields, 9 + 2 + 2 + 6 + 6 + 2 = 27 characters,
			// followed by the variable URL. The field order and widths must stay in step with the
			// reader of *GETBLOB.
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
	 * This is null until a BLOB has been added.
	 */
	public String getProcessCode() {
		return this.getDataStructure();
	}
	
	public String getDataStructure() {
		
		// Retrieve the data structure given within the BLOB key. Please note that the BLOBs data structure are equals, as per the addBlob method contract
		return this.storageKeys != null && !this.storageKeys.isEmpty() ? this.storageKeys.iterator().next().key.getDataStructure() : null;
	}

	protected String getDispatcherServiceName() {
		return "*GETBLOB";
	}

	@Override
	public MessageDescription getMessageDescription() {
		return MessageDescription.S_DISPATCHER;
	}

	@Override
	protected final boolean isAttributeEnabled() {
		return false;
	}
	
	/**
	 * Adds a BLOB to the list of BLOBs to download. Please note that the BLOBs data structure must match the data structure of the HR DESIGN process given to this message. Adding a BLOB already in the list has no effect.
	 * @param key the BLOB key. Can't be null.
	 * @param storage the storage related information. Can't be null.
	 * @param url the URL of the archive volume from which the BLOB must be found. It must be a non-blank string when the BLOB <code>Storage</code> property is set to <code>ARCHIVE_VOLUME</code>.
	 */
	public synchronized void addBlob(IHRBlob.Key key, IHRBlob.Storage storage, String url) {
		
		Validate.isTrue(key != null, "The given BLOB key is null");
		Validate.isTrue(storage != null, "The given storage location is null");
		// A URL is required only for archive volume storage. Other storages accept a null or blank
		// URL.
		if (IHRBlob.Storage.ARCHIVE_VOLUME.equals(storage)) Validate.isTrue(!StringUtils.isBlank(url),
				"A BLOB whose storage property is set to <" + IHRBlob.Storage.ARCHIVE_VOLUME
				+ "> must have a non-blank URL: <" + url + ">");
		
		// Check the consistency of the data structure. It must not vary from one added BLOB to another.
		if (!this.storageKeys.isEmpty()) {
			
			// The first added BLOB sets the data structure that every later BLOB must use.
			StorageKey aStorageKey = this.storageKeys.iterator().next();
			if (!StringUtils.equals(aStorageKey.key.getDataStructure(), key.getDataStructure())) {
				throw new IllegalArgumentException("The data structure of the given BLOB key <" + key.serialize() +
						"> doesn't match the data structure of the BLOBs to retrieve <" + aStorageKey.key.getDataStructure() + ">");
			}
		}
		
		// Guarantees the addition uniqueness
		StorageKey storageKey = new StorageKey(key, storage, url);
		// The search is linear. The same key with a different storage or URL counts as a separate
		// BLOB and is added again.
		if (!this.storageKeys.contains(storageKey))
			this.storageKeys.add(storageKey);
	}

	/**
	 * Returns the directory to save the retrieved BLOBs
	 * @return the directory to save the retrieved BLOBs. Can return null.
	 */
	public File getDirectory() {
		return this.directory;
	}

	/**
	 * Sets the directory to save the retrieved BLOBs. It can be null in which case the sending user's BLOB directory will be used to save the retrieved BLOBs.
	 * @param directory the directory to save the retrieved BLOBs. It can be null.
	 */
	public void setDirectory(File directory) {
		this.directory = directory;
	}

	/**
	 * @return Returns the designProcess.
	 */
	public String getDesignProcess() {
		return this.designProcess;
	}
	/**
	 * @param designProcess The designProcess to set.
	 */
	public void setDesignProcess(String designProcess) {
		this.designProcess = designProcess;
	}
}
