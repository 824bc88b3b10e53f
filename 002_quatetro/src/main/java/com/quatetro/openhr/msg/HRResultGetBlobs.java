package com.quatetro.openhr.msg;

import com.quatetro.blob.BlobUtils;
import com.quatetro.openhr.blob.IHRBlob;
import com.quatetro.util.TString;
import com.quatetro.wutil.WFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.Validate;

/**
 * GET_BLOBS result.
 *
 */
public class HRResultGetBlobs extends HRResult {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 8926692841222429678L;


	/**
	 * Encoded BLOB file for the given BLOB keys.
	 */
	protected Map<IHRBlob.Key, File> blobFiles = new HashMap<IHRBlob.Key, File>();


	/**
	 * Storage type for the given BLOB keys.
	 */
	protected Map<IHRBlob.Key, IHRBlob.Storage> storages = new HashMap<IHRBlob.Key, IHRBlob.Storage>();
	
	
	/**
	 * Decoded BLOB file for the given BLOB keys.
	 */
	protected Map<IHRBlob.Key, File> blobDecodedFiles = new HashMap<IHRBlob.Key, File>();


	/**
	 * BLOB filename for the given BLOB keys.
	 */
	protected Map<IHRBlob.Key, String> blobFilenames = new HashMap<IHRBlob.Key, String>();


	/**
	 * Directory where BLOB are saved.
	 */
	protected File directory;
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.msg.HRResult#doRead(com.quatetro.openhr.msg.HRMessage)
	 */
	@Override
	protected void doRead(HRMessage request) throws IOException {

		// Read result code.

		checkCode(MessageDescription.R_DISPATCHER.getCode());

		// Read result content.
		
		// Directory where the BLOB data is saved during processing.
		
		directory = ((HRMsgGetBlobs)request).getDirectory();
		if (directory == null) {
			throw new RuntimeException("The given BLOB save directory is null");
		}
		if (directory.exists() == false) {
			throw new RuntimeException("The given BLOB save directory <" + directory.getAbsolutePath() + "> doesn't exist");
		}
		if (directory.isDirectory() == false) {
			throw new RuntimeException("The given path <" + directory.getAbsolutePath() + "> doesn't denote a directory");
		}
		
		// Read BLOB(s).
		
		int nBlobs = getUInt(2);
		
		for (int i = 0; i < nBlobs; i++) {
			
			int nudoss = getUInt(9);
			String dataStructure = getString(2);
			String dataSection = getString(2);
			String item = getString(6);
			int nulign = getUInt(6);
			IHRBlob.Storage ilanar = 
				IHRBlob.Storage.byValue(getString(2));

			
			String filenameOrURL = getVariableString(8);
			
			// The length is a count of characters read from the reader, not of bytes written. The
			// file holds them UTF-8 encoded, so its size may differ from this length.
			long blobDataLength = getUInt(8);

			// Zero-length BLOBs are consumed but not recorded. Their keys are absent from every
			// map, so getBlob() returns null for them.
			if (blobDataLength > 0) {
				
				// Create a temporary file for this BLOB.
				
				File curBlobFile = WFile.createTempFile("get-blobs-encoded-blob-", ".dat", directory);
				
				// Ensure the file will be deleted when the JVM exits.
				
				curBlobFile.deleteOnExit();
				
				// Create the output writer.
				
				FileOutputStream fos = null;
				BufferedOutputStream bos = null;
				OutputStreamWriter osw = null;

				try {
				
					// Create OutputStream and Writer used to write the data of this BLOB.
					
					fos = new FileOutputStream(curBlobFile);
					bos = new BufferedOutputStream(fos);
	                osw = new OutputStreamWriter(bos, "UTF-8");

					// The data is copied in chunks of at most 1024 characters, so a large BLOB is
					// never held in memory all at once.
					for (long readLength = blobDataLength; readLength > 0;) {
		                int byteCount = (int) Math.min(1024L, readLength);
		                osw.write(readerHelper.readChars(byteCount));
						readLength -= byteCount;
					}
					osw.close();
	                
				}
				
				finally {
					
					// Close Writer and OutputStream in any case.

					if (osw != null) {
						IOUtils.closeQuietly(osw);
					}
					if (bos != null) {
						IOUtils.closeQuietly(bos);
					}
					if (fos != null) {
						IOUtils.closeQuietly(fos);
					}
					
				}
				
				IHRBlob.Key curKey = new IHRBlob.Key(nudoss, dataStructure, dataSection, item, nulign);
				// A duplicate key overwrites the earlier entry, and the earlier temporary file is
				// left behind, still marked deleteOnExit.
				blobFiles.put(curKey, curBlobFile);
				storages.put(curKey, ilanar);
				blobFilenames.put(curKey, filenameOrURL);
							
			}  // Read blob data.
			
		}  // Read all blobs.
		
	}


	/* (non-Javadoc)
	 * @see com.quatetro.openhr.msg.HRBaseMessage#getDescription()
	 */
	public String getDescription() {

        StringBuffer buffer = new StringBuffer(1024);

        buffer.append(TString.addIndentLine(resume() + " (GET_BLOBS)", 0));
        // Only still-encoded BLOBs are counted. Once getBlob() has decoded one, it leaves
        // blobFiles and drops out of this count.
        buffer.append(TString.addIndentLine(Integer.toString(blobFiles.size()) + " BLOB(s)", 1));
        
        int blobCount = 0;
        
        Iterator<IHRBlob.Key> iter = blobFiles.keySet().iterator();
        while (iter.hasNext()) {

            IHRBlob.Key curKey = iter.next();
            File file = blobFiles.get(curKey);
            buffer
			.append(
				TString.addIndentLine(
					"BLOB #" + Integer.toString(blobCount + 1) + ": " +
					"Key = " + quoteValue(curKey.serialize()) + " / " +
                    "Length = " + file.length() + " byte(s)", 2
				)
			);
            
            blobCount++;
            
        }

        return buffer.toString();
        
	}


	/* (non-Javadoc)
	 * @see com.quatetro.openhr.msg.HRMessage#getDispatcherServiceName()
	 */
	protected String getDispatcherServiceName() {
		return "*GETBLOB";
	}

	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.msg.HRBaseMessage#getMessageDescription()
	 */
	public MessageDescription getMessageDescription() {
		return MessageDescription.R_DISPATCHER;
	}
	

	/**
	 * Gets the BLOB file associated to the given BLOB key.
	 * 
	 * @param key BLOB key.
	 * @return Decoded BLOB file or <code>null</code> if no BLOB has been downloaded with the given key.
	 * @throws IOException 
	 */
	public synchronized File getBlob(IHRBlob.Key key) throws IOException {
		
		Validate.isTrue(key != null, "The given BLOB key is null");

		IHRBlob.Storage ilanar = storages.get(key);
		if (ilanar == null) {
			return null;
		}
		else if (
			IHRBlob.Storage.DATABASE.equals(ilanar) == false && 
			IHRBlob.Storage.ARCHIVE_VOLUME.equals(ilanar) == false &&
			IHRBlob.Storage.EXTERNAL_VOLUME.equals(ilanar) == false) {
			
			throw new IllegalArgumentException(
				"The given BLOB key <" + key.serialize() + "> has an invalid associated storage type <" + ilanar + ">");
			
		}
		
		// Decoding happens lazily on the first call only. The key then moves from blobFiles to
		// blobDecodedFiles, so a later call returns the cached decoded file. synchronized keeps
		// two callers from decoding the same key twice.
		if (blobFiles.containsKey(key) == true) {
			
			// We need to decode this BLOB.
							
			File decodedFile = WFile.createTempFile("get-blobs-decoded-blob-", ".dat", directory);
			File encodedFile = blobFiles.get(key);
	
			BlobUtils.decodeContent(encodedFile, decodedFile);
			
			// Delete the encoded BLOB.
			
			encodedFile.delete();
			
			// Modify the data for this BLOB.
			
			blobDecodedFiles.put(key, decodedFile);
			blobFiles.remove(key);
			
		}
			
		return blobDecodedFiles.get(key);
		
	}
	
	
	/**
	 * Gets the list of BLOB keys for this get-blobs result.
	 * 
	 * @return BLOB keys (an empty list is returned if no BLOBs 
	 * have been downloaded by this get-blobs result).
	 */
	public List<IHRBlob.Key> getBlobKeys() {
		// This lists every downloaded key, whether decoded yet or not.
		return new ArrayList<IHRBlob.Key>(storages.keySet());
	}


	/**
	 * Gets the BLOB filename or URL associated to the given BLOB key.
	 * 
	 * @param key BLOB key.
	 * @return BLOB filename or URL or <code>null</code> if no BLOB has
	 * been downloaded with the given key.
	 */
	public String getBlobFilename(IHRBlob.Key key) {
		Validate.isTrue(key != null, "The given BLOB key is null");
		return blobFilenames.get(key);
	}
	
	
	/**
	 * Gets the count of BLOB downloaded.
	 */
	public int getBlobCount() {
		return storages.size();
	}


}
