/*
 * An HRRuntimeException carrying the HRFeature concerned and an int status, both fixed at
 * construction in final fields; the getters are final, so subclasses cannot change what they
 * return.
 */
package com.quatetro.openhr.exception;

import com.quatetro.openhr.HRFeature;

/**
 * Thrown when a feature is not available, with the related status.
 *
 */
public class FeatureNotAvailableException extends HRRuntimeException
{
	private static final long serialVersionUID = 3286644198274898946L;
	private final int status;
	private final HRFeature feature;

	public FeatureNotAvailableException(HRFeature feature, int status, String message) {
		super(message);
		this.status = status;
		this.feature = feature;
	}

	public final int getStatus() {
		return status;
	}

	public final HRFeature getFeature() {
		return feature;
	}
}
