/*
 * Holds one report's raw bytes and their content type as returned by a query engine, and is
 * serializable so it can cross an RMI call.
 */
package com.quatetro.openhr.query;

import java.io.Serializable;

/** 
 * TPReportResult contains report data returned by query engines.
 */
public class TPReportResult implements Serializable {

	private static final long serialVersionUID = -2492204511752090975L;
	
	private byte[] m_content;
	private String m_sContentType;
	
	public TPReportResult(byte[] content,String contentType) {
		m_content = content;
		m_sContentType = contentType;
	}
	
	/**
	 * Returns the array reference passed to the constructor, not a copy.
	 */
	public byte[] getBytes() {
		return m_content;
	}
	
	public String getContentType() {
		return m_sContentType;
	}
}
