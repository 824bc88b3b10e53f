package com.quatetro.openhr.beans;

import com.quatetro.datasource.TDataNode;
import com.quatetro.openhr.exception.HRException;

/**
 * Extracts a value of type T from all the rows of one data node; an HRException thrown here
 * propagates to the caller.
 */
public interface IDataNodeExtractor<T> {

    /**
     * Returns one value of type T for the whole node, however many rows it holds.
     */
    public T extractData(TDataNode node) throws HRException;
}
