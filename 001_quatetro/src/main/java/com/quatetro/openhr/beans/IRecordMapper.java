/*
 * Maps a TDataNode record and its row number to a value of type T, or fails with an HRException.
 */
package com.quatetro.openhr.beans;

import com.quatetro.datasource.TDataNode;
import com.quatetro.openhr.exception.HRException;

public interface IRecordMapper<T> {

    public T mapRecord(TDataNode resultSet, int rowNum) throws HRException;
}
