/*
 * Holds binary content for a blob key in a temporary file, with metadata kept in a BlobDescription
 * that the getters and setters delegate to. setContent copies a stream into a fresh temp file,
 * getContent opens a new stream on it (or an empty stream before any content), and finalize
 * removes the file once the blob is collected.
 */
package com.quatetro.openhr.impl;

import com.quatetro.openhr.blob.IHRBlob;
import com.quatetro.wutil.WFile;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.Validate;

/**
 * Specific implementation of a binary large object.
 * 
 */
public class UnmanagedBlob extends AbstractBlob {
    
    /** The description. */
    private BlobDescription description;
    
    /** The blob data. */
    private File content;
    
    /**
     * Create the BLOB.
     *
     * @param key the BLOB key.
     */
    public UnmanagedBlob(IHRBlob.Key key) {
        super();
        // A null key fails here with an IllegalArgumentException, before any description is built.
        Validate.isTrue(key != null, "The given BLOB key is null");
        this.description = new BlobDescription(key);
    }

    /**
     * {@inheritDoc}
     */
    public boolean exists() {
        // Reports false in every case, whether or not content has been set.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public synchronized InputStream getContent() throws IOException {
        if (this.content == null) {
            // Before any setContent call, callers get an empty stream rather than null, so reading
            // yields zero bytes at once.
            return new ByteArrayInputStream(new byte[0]);
        }
        // Each call opens its own stream on the temp file; the subclass closes it when it is
        // garbage-collected, for callers that never close it.
        return new FileInputStream(this.content) {
            protected void finalize() throws Throwable {
                super.finalize();
                try {
                    close();
                } catch (Exception exception) {
                    // Ignore.
                }
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    public IHRBlob.Description getDescription() {
        return this.description;
    }

    /**
     * {@inheritDoc}
     */
    public String getFilename() {
        return this.description.getFilename();
    }

    /**
     * {@inheritDoc}
     */
    public IHRBlob.Key getKey() {
        return this.description.getKey();
    }

    /**
     * {@inheritDoc}
     */
    public Timestamp getLastUpdateTimestamp() {
        // Returns a new Timestamp built from the millisecond time, so changing it leaves the
        // description untouched; a null description timestamp makes this throw
        // NullPointerException.
        return new Timestamp(this.description.getLastUpdateTimestamp().getTime());
    }

    /**
     * {@inheritDoc}
     */
    public IHRBlob.Storage getStorage() {
        return this.description.getStorage();
    }

    /**
     * {@inheritDoc}
     */
    public String getTheme() {
        return this.description.getTheme();
    }

    /**
     * {@inheritDoc}
     */
    public String getURL() {
        return this.description.getURL();
    }

    /**
     * {@inheritDoc}
     */
    public synchronized boolean isContentAvailable() {
        return (this.content != null);
    }

    /**
     * {@inheritDoc}
     */
    public void setContent(InputStream content) throws IOException {
        // Deleting the previous file first means a blob owns at most one temp file at a time.
        if (this.content != null) {
            this.content.delete();
            this.content = null;
        }
        if (this.content == null) {
            this.content = WFile.createTempFile("unmanaged-blob-", ".dat");
            // The file is removed at JVM exit even if finalize never runs.
            this.content.deleteOnExit();
        }
        
        FileOutputStream output = null;
        BufferedOutputStream bufferedOutput = null;
        try {
            output = new FileOutputStream(this.content);
            bufferedOutput = new BufferedOutputStream(output);
            // The source stream is read to its end but left open, so closing it stays with the
            // caller. If the copy throws, the field already points at the new, partly written
            // file, so isContentAvailable still reports true.
            IOUtils.copy(content, bufferedOutput);
            bufferedOutput.flush();
        } finally {
            // Closing the buffered wrapper also closes the file stream beneath it; closeQuietly
            // swallows errors from both closes.
            if (bufferedOutput != null) {
                IOUtils.closeQuietly(bufferedOutput);
            }
            if (output != null) {
                IOUtils.closeQuietly(output);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setFilename(String fileName) {
        this.description.setFilename(fileName);
    }

    /**
     * {@inheritDoc}
     */
    public void setTheme(String theme) {
        this.description.setTheme(theme);
    }

    /**
     * {@inheritDoc}
     */
    public void updateNulign(int newNulign) {
        this.description.updateNulign(newNulign);
    }

    /**
     * {@inheritDoc}
     */
    protected void finalize() throws Throwable {
        super.finalize();
        // Removes the temp file when the blob is collected.
        if (this.content != null) {
            this.content.delete();
        }
    }
}
