/*
 * Callback contract for handling one TDataNode record, which may fail with an HRException.
 */
package com.quatetro.openhr.beans;

import com.quatetro.datasource.TDataNode;
import com.quatetro.openhr.exception.HRException;

public interface IRecordCallbackHandler {

    public void processRecord(TDataNode node) throws HRException;
}
