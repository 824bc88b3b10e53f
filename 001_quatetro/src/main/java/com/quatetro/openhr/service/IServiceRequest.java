/*
 * Marker type for procedure request payloads, which must be Serializable.
 */
package com.quatetro.openhr.service;

import java.io.Serializable;

public interface IServiceRequest extends Serializable {
}
