/*
 * Read-only lookups of stored BLOBs by key: whether one exists, its content as a local File, its
 * last update time and its description; failures surface as BlobException.
 */
package com.quatetro.openhr.blob.jdbc;

import com.quatetro.openhr.blob.IHRBlob;

import java.io.File;
import java.sql.Timestamp;

/**
 * Read-only access to the BLOBs stored in the design database.
 */
public interface IBlobService
{
	public abstract boolean exists(IHRBlob.Key key) throws BlobException;

	public abstract File getBlob(IHRBlob.Key key) throws BlobException;

	public abstract Timestamp getLastUpdateTimestamp(IHRBlob.Key key) throws BlobException;

	public abstract IHRBlob.Description getDescription(IHRBlob.Key key) throws BlobException;

	public abstract File getWorkDirectory();
}
