package com.quatetro.dbnav;

import com.quatetro.datasource.IBookmark;

/**
 * Specialized implementation of the IBookmark interface for the 
 * Browsable Database Navigation layer.
 * In the DBNAV layer, a bookmark is constituted by the
 * address of a record. The TNavDataNode class
 * uses internally this class.
 *
 */
public class TNavBookmark implements IBookmark {
	
	//Bookmarks properties
	private int recordAddr;
	
    /**
     * Package-private: bookmarks come from TNavDataNode.cursorCreateBookmark. A new bookmark has
     * recordAddr 0, which is the address cursorInsertRecord also uses when no bookmark is given.
     */
    TNavBookmark() {
    	
    }    

	/**
     * Get the bookmark record address.
     * 
     * @return the bookmarked record address.
     * 
     */
    public int getRecordAddr() {
    	return recordAddr;
    }

    /**
     * Set the bookmark record address.
     * 
     * @param recordAddr the record address to be set.
     * 
     */    
    public void setRecordAddr(int recordAddr) {
    	this.recordAddr = recordAddr;
    }
}
