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
 * Result of a BLOB retrieval request.
 */
public class HRResultGetBlobs extends HRResult {
    private static final long serialVersionUID = 8926692841222429678L;

    /**
     * Map containing BLOB key to temporary encoded BLOB file.
     */
    protected Map<IHRBlob.Key, File> blobFiles = new HashMap<IHRBlob.Key, File>();

    /**
     * Map containing BLOB key to BLOB associated storage.
     */
    protected Map<IHRBlob.Key, IHRBlob.Storage> storages = new HashMap<IHRBlob.Key, IHRBlob.Storage>();

    /**
     * Map containing BLOB key to temporary decoded BLOB file.
     */
    protected Map<IHRBlob.Key, File> blobDecodedFiles = new HashMap<IHRBlob.Key, File>();

    /**
     * Save directory.
     */
    protected File directory;

    @Override
    protected void doRead(final HRMessage message) throws IOException {
        checkCode(MessageDescription.R_DISPATCHER.getCode());

        // The save directory comes from the request message, which must be an HRMsgGetBlobs, or
        // the cast throws. The directory is checked before any stream data is read.
        directory = ((HRMsgGetBlobs) message).getDirectory();
        if (directory == null) {
            throw new RuntimeException("The given BLOB save directory is null");
        }

        if (!directory.exists()) {
            throw new RuntimeException("The given BLOB save directory <" + directory.getAbsolutePath() + "> doesn't exist");
        }

        if (!directory.isDirectory()) {
            throw new RuntimeException("The given path <" + directory.getAbsolutePath() + "> doesn't denote a directory");
        }

        //Retrieve the number of blobs
        int blobCount = getUInt(2);

        //Read blob by blob
        for (int i = 0; i < blobCount; i++) {
            //Read the binary stream
            final int nudoss = getUInt(9);
            // Every field is read in order, even for BLOBs with no data, so that the next BLOB's
            // header stays aligned. The variable string below is consumed and discarded for the
            // same reason.
            final String dataStructure = getString(2);
            final String dataSection = getString(2);
            final String item = getString(6);
            final int nulign = getUInt(6);
            final IHRBlob.Storage storage = IHRBlob.Storage.byValue(getString(2));
            getVariableString(8);

            //Read raw content if there is any
            long blobDataLength = getUInt(8);

            // A BLOB with length 0 creates no file and gets no map entry, so it is absent from
            // getBlobKeys and getBlob returns null for it.
            if (blobDataLength > 0) {
                File curBlobFile = WFile.createTempFile("get-blobs-encoded-blob-", ".dat", directory);
                // The file is kept until JVM exit unless getBlob decodes it and deletes it
                // earlier.
                curBlobFile.deleteOnExit();

                FileOutputStream fileOutputStream = null;
                BufferedOutputStream bufferedOutputStream = null;
                OutputStreamWriter outputStreamWriter = null;

                try {
                    fileOutputStream = new FileOutputStream(curBlobFile);
                    bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                    outputStreamWriter = new OutputStreamWriter(bufferedOutputStream, "UTF-8");

                    long remaining = blobDataLength;
                    while (remaining > 0) {
                        //Compute the number of chars to read
                        final int length = (int) Math.min(1024, remaining);

                        outputStreamWriter.write(readerHelper.readChars(length));

                        //Decrement remaining
                        remaining -= length;
                    }

                    outputStreamWriter.close();
                }
                finally {
                    // Closed from the outermost wrapper inward, so the writer flushes its buffered
                    // chars before the file stream closes. Errors while closing here are ignored.
                    IOUtils.closeQuietly(outputStreamWriter);
                    IOUtils.closeQuietly(bufferedOutputStream);
                    IOUtils.closeQuietly(fileOutputStream);
                }

                //Add blob entry to the file map
                IHRBlob.Key key = new IHRBlob.Key(nudoss, dataStructure, dataSection, item, nulign);
                // A duplicate key replaces the earlier file in the map, and the earlier temporary
                // file stays on disk.
                blobFiles.put(key, curBlobFile);
                storages.put(key, storage);
            }
        }
    }

    @Override
    public String getDescription() {
        StringBuffer buffer = new StringBuffer(1024);
        buffer.append(TString.addIndentLine(resume() + " (GET_BLOBS)", 0));
        buffer.append(TString.addIndentLine(Integer.toString(blobFiles.size()) + " BLOB(s)", 1));
        int count = 0;
        Iterator<IHRBlob.Key> iter = blobFiles.keySet().iterator();
        while (iter.hasNext()) {
            IHRBlob.Key curKey = iter.next();
            File file = blobFiles.get(curKey);
            // The length shown is the encoded file's size in bytes. Keys already decoded by
            // getBlob are no longer listed.
            buffer.append(TString.addIndentLine("BLOB #" + Integer.toString(count + 1) + ": Key = " + quoteValue(curKey.serialize()) + " / Length = " + file.length() + " byte(s)", 2));
            count++;
        }
        return buffer.toString();
    }

    /**
     * Returns the 8 letters dispatcher service name: <code>*GETBLOB</code>
     *
     * @return Returns the dispatcher service name.
     */
    protected String getDispatcherServiceName() {
        return "*GETBLOB";
    }

    /**
     * Returns <code>MessageDescription.R_DISPATCHER</code>
     */
    public MessageDescription getMessageDescription() {
        return MessageDescription.R_DISPATCHER;
    }

    /**
     * Returns the decoded {@link File} corresponding to the given key.
     *
     * @param key BLOB key.
     * @return Returns the BLOB file. Can return <code>null</code>
     * @throws IOException If there is an error while decoding the BLOB data.
     */
    public synchronized File getBlob(IHRBlob.Key key) throws IOException {
        // Synchronized because it moves an entry from blobFiles to blobDecodedFiles; two
        // concurrent calls could otherwise decode the same file twice.
        Validate.isTrue(key != null, "The given BLOB key is null");

        IHRBlob.Storage storage = storages.get(key);
        if (storage == null) {
            return null;
        }

        // Only database and archive-volume storage is accepted; any other known storage throws
        // instead of returning null.
        if (!IHRBlob.Storage.DATABASE.equals(storage) && !IHRBlob.Storage.ARCHIVE_VOLUME.equals(storage)) {
            throw new IllegalArgumentException("The given BLOB key <" + key.serialize() + "> has an invalid associated storage type <" + storage + ">");
        }

        if (blobFiles.containsKey(key)) {
            File decodedFile = WFile.createTempFile("get-blobs-decoded-blob-", ".dat", directory);

            File encodedFile = blobFiles.get(key);

            BlobUtils.decodeContent(encodedFile, decodedFile);

            // After decoding, the encoded copy is deleted and its key leaves blobFiles. Later
            // calls return the cached decoded file without decoding again.
            encodedFile.delete();

            blobDecodedFiles.put(key, decodedFile);
            blobFiles.remove(key);
        }

        return blobDecodedFiles.get(key);
    }

    /**
     * Returns a non null list containing BLOB keys.
     * <p/>
     * The list is a copy of BLOB keys map key set.
     *
     * @return Returns a non null list containing BLOB keys.
     */
    public List<IHRBlob.Key> getBlobKeys() {
        return new ArrayList<IHRBlob.Key>(storages.keySet());
    }

    /**
     * Returns the number of BLOBs contained in this message.
     *
     * @return Returns the number of BLOBs contained in this message.
     */
    public int getBlobCount() {
        return storages.size();
    }
}
