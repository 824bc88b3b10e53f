package com.quatetro.openhr.impl;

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
 * An <code>AutoCommitBlob</code> is a wrapper around a BLOB property that happen inside
 * a DataNode, and that is committed as soon as one of its properties is changed (i.e. theme,
 * filename and content).
 * 
 * <p>In order to be a valid BLOB, the related DataNode must be an instance of HRDataNode. 
 */
public class AutoCommitBlob extends AbstractBlob {

    // The AutoCommitBlob update cases
    private static final int UPDATE_THEME          =  0;
    /**
     * These values are only labels that pick a case in update; only their distinctness matters.
     */
    private static final int UPDATE_FILENAME       =  1;
    private static final int UPDATE_CONTENT_AS_STREAM    =  5;
    private static final int UPDATE_CONTENT_AS_FILE      =  6;
    
    /** Data node holding the BLOB */
    private HRDataNode node;
    
    /** BLOB's item name */
    private String itemName;
    
    /**
     * Instantiate a new <code>AutoCommitBlob</code> (wrapped BLOB) using its data node
     * and its item name.
     *
     * @param node   The data node on which the BLOB is located
     * @param itemName   The name of the item on which the BLOB is located
     * @throws IllegalArgumentException   The given <code>node</code> or <code>itemName</code> doesn't lead to an
     *         existing BLOB, or the <code>node</code> and / or <code>itemName</code> are null
     */
    public AutoCommitBlob(HRDataNode node, String itemName) {
    
        // Parameters's asserts
        Validate.isTrue(node != null,                "The given data node is null");
        // The checks run in order, so each later check can rely on the earlier ones having passed
        // (for example, node is not null).
        Validate.isTrue(!StringUtils.isBlank(itemName),  "The given item name <" + itemName + "> is blank");
        Validate.isTrue(node.getDataSection() != null, "Can't find the given node's related data section description (" + node.getName() + ")");
        Validate.isTrue(node.getDataSection().getItemByName(itemName) != null, "The given node's (" + node.getName() + ") has no item named <" + itemName + ">");
        // Role 7 is the BLOB item role
        Validate.isTrue(node.getDataSection().getItemByName(itemName).getRole() == 7, "The given node item <" + node.getName() + " " + itemName + "> doesn't have a BLOB role");
        
        // Attributes
        this.node = node;
        // Only the node and item name are kept. The BLOB itself is looked up again on every
        // access, so the wrapper always reflects the node's current record.
        this.itemName = itemName;
        
    }
    
    public boolean exists() {
        return safeGetBlob().exists();
    }
    
    public InputStream getContent() throws IOException {
        return safeGetBlob().getContent();
    }
    
    public Description getDescription() {
        return safeGetBlob().getDescription();
    }
    
    public String getFilename() {
        return safeGetBlob().getFilename();
    }
    
    public Key getKey() {
        return safeGetBlob().getKey();
    }

    public Timestamp getLastUpdateTimestamp() {
        return safeGetBlob().getLastUpdateTimestamp();
    }
    
    public Storage getStorage() {
        return safeGetBlob().getStorage();
    }
    
    public String getTheme() {
        return safeGetBlob().getTheme();
    }
   
    public String getURL() {
        return safeGetBlob().getURL();
    }
    
    public boolean isContentAvailable() {
        return safeGetBlob().isContentAvailable();
    }
      
    /**
     * Resolves the BLOB on the current record; a missing BLOB throws instead of returning null.
     */
    private IHRBlob safeGetBlob() {
        
        IHRBlob blob = node.getBlob(itemName);
                
        if (blob != null) {
            return blob;
        }
        else {
            throw new RuntimeException("Unable to find the BLOB with name <" + itemName + "> on data node <" + node.getName() + ">");
        }
        
    }
    
    public void setContent(File file) throws IOException {
        update(UPDATE_CONTENT_AS_FILE, file);
    }
    
    public void setContent(InputStream stream) throws IOException {
        update(UPDATE_CONTENT_AS_STREAM, stream);
    }
            
    /**
     * Filename and theme updates cannot raise the IOException that content updates can, so it is
     * swallowed here to keep the setter unchecked.
     */
    public void setFilename(String fileName) {
        try {
            update(UPDATE_FILENAME, fileName);
        }
        catch (IOException exception) {
            // Ignore
        }
    }
    
    public void setTheme(String theme) {
        try {
            update(UPDATE_THEME, theme);
        }
        catch (IOException exception) {
            // Ignore
        }
    }
    
    /**
     * Update the BLOB corresponding to the BLOB's item name, with the given value. 
     * 
     * @param id   The value ID (theme, filename, content)
     * @param value   The new value
     * @throws IOException   Error when updating the BLOB's content
     */
    private void update(int id, Object value) throws IOException {

        // Make sure the BLOB exists on the data node
        if (node.hasBlob(itemName)) {
            // When the node refuses to enter edit mode, nothing is changed and no error is raised.
            if (node.edit()) {
                IHRBlob blob = safeGetBlob();
                
                // Update the property
                try {
                    switch (id) {
                        case UPDATE_THEME:               blob.setTheme((String)value);            break;
                        case UPDATE_FILENAME:            blob.setFilename((String)value);         break;
                        case UPDATE_CONTENT_AS_STREAM:   blob.setContent((InputStream)value);     break;
                        case UPDATE_CONTENT_AS_FILE:     blob.setContent((File)value);            break;
                        default: throw new RuntimeException("Unexpected update ID <" + id + ">");
                    }
                }
                catch (IOException exception) {
                    // The partial change is dropped with the edit, so no later post commits it
                    node.cancel();
                    throw exception;
                }
                
                // Post the edition
                if (!node.post()) {
                    throw new RuntimeException("Unable to post changes on BLOB <" + itemName + "> on data node <" + node.getName() + ">");
                }
                
            }
        }
        else {
            throw new RuntimeException("Unable to find the BLOB with name <" + itemName + "> on data node <" + node.getName() + ">");
        }
        
    }    
    
    public int writeTo(File file) throws IOException {
        return safeGetBlob().writeTo(file);
    }
    
    public int writeTo(OutputStream stream) throws IOException {
        return safeGetBlob().writeTo(stream);
    }
    
}
