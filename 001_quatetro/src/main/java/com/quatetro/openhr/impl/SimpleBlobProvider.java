/*
 * Fetches blob contents from the HR server into one fixed local directory by sending HRMsgGetBlobs
 * requests over a conversation under a role. getBlobs splits the descriptions into batches of at
 * most 99, sends one request per batch, and merges the returned files into a map keyed by blob
 * key; getBlob does the same for a single description. Every key must be final. When a result has
 * no file for a key, a warning with code "2009" is logged and the key maps to null.
 */
package com.quatetro.openhr.impl;

import com.quatetro.logging.Log;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.blob.IBlobProvider;
import com.quatetro.openhr.blob.IHRBlob;
import com.quatetro.openhr.msg.HRMsgGetBlobs;
import com.quatetro.openhr.msg.HRResultGetBlobs;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Simple BLOB provider storing all BLOBs in a given directory.
 */
public class SimpleBlobProvider implements IBlobProvider {

	private static final Log logger = OPHRCLogger.blob;

	/**
	 * Validated in the constructor to exist and be a directory; it is set on every request as the
	 * place where files are written.
	 */
	private File directory;

	/**
	 *
	 * @param directory directory where to store retrieved BLOBs.
	 */
	public SimpleBlobProvider(File directory) {
		Validate.isTrue(directory != null, "The given file is null");
		Validate.isTrue(directory.exists(), "The given directory <" + directory.getAbsolutePath() + "> doesn't exist");
		Validate.isTrue(directory.isDirectory(), "The given path <" + directory.getAbsolutePath() + "> doesn't denote a directory");
		this.directory = directory;
	}

	/**
	 * Requires a non-blank process and non-null descriptions, conversation and role. An empty
	 * collection sends no request and returns an empty map.
	 */
	public Map<IHRBlob.Key, File> getBlobs(String process, Collection<IHRBlob.Description> descriptions, IHRConversation conversation, IHRRole role) throws IOException {
		Validate.isTrue(!StringUtils.isBlank(process), "The given process name <" + process + "> is blank");
		Validate.isTrue(descriptions != null, "The given collection is null");
		Validate.isTrue(conversation != null, "The given conversation is null");
		Validate.isTrue(role != null, "The given role is null");
		Map<IHRBlob.Key, File> map = new HashMap<IHRBlob.Key, File>();
		// Counts descriptions not yet added to a request; the outer loop stops at 0. For example,
		// 250 descriptions give batches of 99, 99 and 52, so three requests are sent.
		int remainder = descriptions.size();
		// Shared across batches so that each request picks up where the previous one stopped
		Iterator<IHRBlob.Description> iter = descriptions.iterator();
		while (remainder > 0) {
			HRMsgGetBlobs request = new HRMsgGetBlobs();
			request.setDirectory(this.directory);
			request.setDesignProcess(process);
			int count = 0;
			while ( iter.hasNext() ) {
				IHRBlob.Description curDescription = iter.next();
				// A non-final key throws IllegalArgumentException at that point, after any earlier
				// batches have already been sent.
				Validate.isTrue(curDescription.getKey().isFinal(), "The given BLOB key <" + curDescription.getKey().serialize() + "> doesn't denote a final key");
				request.addBlob(curDescription.getKey(), curDescription.getStorage(), curDescription.getURL());
				--remainder;
				// Caps each request at 99 blobs; count restarts at 0 for every batch.
				if ( ++count == 99 ) {
					break;
				}
			}
			HRResultGetBlobs result = (HRResultGetBlobs) conversation.send(request, role);
			List<IHRBlob.Key> keys = result.getBlobKeys();
			for ( Iterator<IHRBlob.Key> iter1 = keys.iterator(); iter1.hasNext(); ) {
				IHRBlob.Key curKey = iter1.next();
				File curFile = result.getBlob(curKey);
				if (curFile == null) {
					// Linear search over all descriptions, used only to log the URL and storage of
					// the first description matching the missing key.
					for ( Iterator<IHRBlob.Description> iter2 = descriptions.iterator(); iter2.hasNext(); ) {
						IHRBlob.Description curDescription = iter2.next();
						if (curDescription.getKey().equals(curKey)) {
							logger.warn("2009", new Object[]{curDescription.getKey().serialize(), curDescription.getURL(), curDescription.getStorage()});
							break;
						}
					}
				}
				// Null files are stored too, so callers see the key mapped to null rather than
				// absent.
				map.put(curKey, curFile);
			}
		}
		return map;
	}

	/**
	 * Same preconditions as getBlobs, plus the single key must be final; sends exactly one
	 * request.
	 */
	public File getBlob(String process, IHRBlob.Description description, IHRConversation conversation, IHRRole role) throws IOException {
		Validate.isTrue(!StringUtils.isBlank(process), "The given process name <" + process + "> is blank");
		Validate.isTrue(description != null, "The given BLOB description is null");
		Validate.isTrue(conversation != null, "The given conversation is null");
		Validate.isTrue(role != null, "The given role is null");
		Validate.isTrue(description.getKey().isFinal(), "The given BLOB key <" + description.getKey().serialize() + "> doesn't denote a final key");
		HRMsgGetBlobs request = new HRMsgGetBlobs();
		request.setDirectory(this.directory);
		request.addBlob(description.getKey(), description.getStorage(), description.getURL());
		request.setDesignProcess(process);
		HRResultGetBlobs result = (HRResultGetBlobs) conversation.send(request, role);
		File file = result.getBlob(description.getKey());
		// A missing file is logged and null is returned instead of throwing.
		if (file == null) {
			logger.warn("2009", new Object[]{description.getKey().serialize(), description.getURL(), description.getStorage()});
		}
		return file;
	}
}
