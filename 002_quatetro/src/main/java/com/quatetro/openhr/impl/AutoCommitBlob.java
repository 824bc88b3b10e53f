package com.quatetro.openhr.impl;

import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.beans.HRDataNode;
import com.quatetro.openhr.blob.IHRBlob;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Implementation of IHRBlob with each update auto committed to data node.
 * 
 */
public class AutoCommitBlob extends AbstractBlob {
    
    /**
     * These ids select the branch taken in update(); each one must match one case there.
     */
    private static final int UPDATE_CONTENT_AS_FILE = 6;
    private static final int UPDATE_CONTENT_AS_STREAM = 5;
    private static final int UPDATE_FILENAME = 1;
    private static final int UPDATE_THEME = 0;
    private String itemName;
    private HRDataNode node;

    /**
     * Constructor
     * 
     * @param node related data node
     * @param itemName name of the BLOB item
     */
    public AutoCommitBlob(HRDataNode node, String itemName) {
        super();
        
        // check parameters
        Validate.isTrue(node != null, "The given data node is null");
        // All checks run before any field is set, so a failed check leaves no half-built object.
        Validate.isTrue(!StringUtils.isBlank(itemName), "The given item name <" + itemName + "> is blank");
        Validate.isTrue(node.getDataSection() != null, "Can't find the given node's related data section description (" + node.getName() + ")");
        Validate.isTrue(node.getDataSection().getItemByName(itemName) != null, "The given node's (" + node.getName() + ") has no item named <" + itemName + ">");
        // The named item must exist in the node's data section and have the BLOB role.
        Validate.isTrue(
            node.getDataSection().getItemByName(itemName).getRole() == IHRItem.ROLE_BLOB, 
            "The given node item <" + node.getName() + " " + itemName + "> doesn't have a BLOB role");

        this.node = node;
        this.itemName = itemName;
    }

    /**
     * @see com.quatetro.openhr.blob.IHRBlob#exists()
     */
    public boolean exists() {
        // Every read looks up the BLOB on the node again, so it reflects the node's current state,
        // not a copy held here.
        return safeGetBlob().exists();
     }
    
    /**
     * @see com.quatetro.openhr.blob.IHRBlob#getContent()
     */
    public InputStream getContent() throws IOException {
        return safeGetBlob().getContent();
       }

    /**
     * @see com.quatetro.openhr.blob.IHRBlob#getDescription()
     */
    public Description getDescription() {
        return safeGetBlob().getDescription();
     }

    /**
     * @see com.quatetro.openhr.blob.IHRBlob#getFilename()
     */
    public String getFilename() {
        return safeGetBlob().getFilename();
    }

    /**
     * @see com.quatetro.openhr.blob.IHRBlob#getKey()
     */
    public Key getKey() {
        return safeGetBlob().getKey();
    }

    /**
     * @see com.quatetro.openhr.blob.IHRBlob#getLastUpdateTimestamp()
     */
    public Timestamp getLastUpdateTimestamp() {
        return safeGetBlob().getLastUpdateTimestamp();
    }
    
    /**
     * @see com.quatetro.openhr.blob.IHRBlob#getStorage()
     */
    public Storage getStorage() {
        return safeGetBlob().getStorage();
    }

    /**
     * @see com.quatetro.openhr.blob.IHRBlob#getTheme()
     */
    public String getTheme() {
        return safeGetBlob().getTheme();
        }
    
    /**
     * @see com.quatetro.openhr.blob.IHRBlob#getURL()
     */
    public String getURL() {
        return safeGetBlob().getURL();
     }
    
    /**
     * @see com.quatetro.openhr.blob.IHRBlob#isContentAvailable()
     */
    public boolean isContentAvailable() {
        return safeGetBlob().isContentAvailable();
    }

    /**
     * Retrieves the underlying {@code IHRBlob} now supposed to exist 
     * in the related data node.<br>
     * Raises an exception if not found.
     * 
     * @return the underlying {@code IHRBlob}
     */
    private IHRBlob safeGetBlob() {
        IHRBlob blob = node.getBlob(itemName);
        // A missing BLOB is a runtime failure, never a null result.
        if (blob == null)
            throw new RuntimeException(
                    "Unable to find the BLOB with name <" + itemName + "> on data node <" + node.getName() + ">");
        else
        return blob;
    }

    /**
     * @see com.quatetro.openhr.blob.IHRBlob#setContent(java.io.File)
     */
    public void setContent(File file) throws IOException {
        update(UPDATE_CONTENT_AS_FILE, file);
    }

    /**
     * @see com.quatetro.openhr.blob.IHRBlob#setContent(java.io.InputStream)
     */
    public void setContent(InputStream content) throws IOException {
        update(UPDATE_CONTENT_AS_STREAM, content);
       }

    /**
     * @see com.quatetro.openhr.blob.IHRBlob#setFilename(java.lang.String)
     */
    public void setFilename(String filename) {
        // Filename and theme updates do not touch content, so the IOException declared by update()
        // is dropped here.
        try {
            update(UPDATE_FILENAME, filename);
        }
        catch (IOException ignored) {
        }
    }

    /**
     * @see com.quatetro.openhr.blob.IHRBlob#setTheme(java.lang.String)
     */
    public void setTheme(String theme) {
        try {
            update(UPDATE_THEME, theme);
        }
        catch (IOException ignored) {
        }
    }

    /**
     * @param updateId the ID of the update to apply
     * @param updateValue the value to apply
     * @throws IOException when not able to read or record the BLOB content
     */
    private void update(int updateId, Object updateValue) throws IOException {
        
        // Fails before editing, so the node is not put into edit mode for an item that has no
        // BLOB.
        if (!node.hasBlob(itemName)) {
            throw new RuntimeException(
                    "Unable to find the BLOB with name <" + itemName + "> on data node <" + node.getName() + ">");
        }
        
        // If the node refuses to enter edit mode, the update is skipped silently and no exception
        // is raised.
        if (node.edit()) {
            // The BLOB is fetched only after edit() succeeds, so the change is made inside the
            // node's edit.
            IHRBlob blob = safeGetBlob();
            try {
                switch (updateId) {
                    case UPDATE_CONTENT_AS_FILE:
                        blob.setContent((File) updateValue);
                        break;
                    case UPDATE_CONTENT_AS_STREAM:
                        blob.setContent((InputStream) updateValue);
                        break;
                    case UPDATE_FILENAME:
                        blob.setFilename((String) updateValue);
                        break;
                    case UPDATE_THEME:
                        blob.setTheme((String) updateValue);
                        break;
                    default:
                        throw new RuntimeException("Unexpected update ID <" + updateId + ">");
                }
            }
            catch (IOException e) {
                // The partial change is dropped with the edit, so no later post commits it.
                node.cancel();
                throw e;
            }
            // Each change is posted at once. A failed post raises an exception, and no later
            // commit step is left to do.
            if (!node.post())
                throw new RuntimeException("Unable to post changes on BLOB <" + itemName + "> on data node <" + node.getName() + ">");
        }
    }

    /**
     * @see com.quatetro.openhr.blob.IHRBlob#writeTo(java.io.File)
     */
    public int writeTo(File file) throws IOException {
        return safeGetBlob().writeTo(file);
    }

    /**
     * @see com.quatetro.openhr.blob.IHRBlob#writeTo(java.io.OutputStream)
     */
    public int writeTo(OutputStream stream) throws IOException {
        return safeGetBlob().writeTo(stream);
    }
}
