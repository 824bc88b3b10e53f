/*
 * Marker type for procedure results, Serializable just like requests.
 */
package com.quatetro.openhr.service;

import java.io.Serializable;

public interface IServiceResponse extends Serializable {
}
