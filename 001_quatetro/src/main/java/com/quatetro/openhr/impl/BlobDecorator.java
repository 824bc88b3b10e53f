package com.quatetro.openhr.impl;

import com.quatetro.openhr.blob.IHRBlob;

import org.apache.commons.lang.Validate;

/**
 * Base class for BLOBs wrapping another BLOB.
 */
public abstract class BlobDecorator
extends
	AbstractBlob
{

	// Mandatory object's definition members
	private IHRBlob	decorated;

	/**
	 * The wrapped BLOB is mandatory and fixed for the lifetime of the decorator.
	 */
	public BlobDecorator( final IHRBlob blob ) {
		Validate.isTrue( blob != null, "The given BLOB is null" );
		this.decorated = blob;
	}

	/**
	 * @return Returns the decorated.
	 */
	protected IHRBlob getDecorated() {
		return decorated;
	}

}
