/*
 * Holds an unchangeable snapshot of an HTTP request's client address, host, URL, parameters,
 * headers and cookies as a Credential. The constructor and every map getter copy the maps, so
 * neither the caller's maps nor the returned ones can change the stored state. equals and hashCode
 * both cover all six values.
 */
package com.quatetro.openhr.security;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public final class HttpCredential implements Credential
{
	private static final long serialVersionUID = 1L;

	private final String remoteAddr;
	private final String remoteHost;
	private final String requestUrl;
	private final Map<String, String> parameters;
	private final Map<String, String> headers;
	private final Map<String, String> cookies;

	public HttpCredential(String remoteAddr, String remoteHost, String requestUrl, Map<String, String> parameters,
			Map<String, String> headers, Map<String, String> cookies)
	{
		this.remoteAddr = remoteAddr;
		this.remoteHost = remoteHost;
		this.requestUrl = requestUrl;
		// Copying with new HashMap throws NullPointerException on a null map, so all three maps
		// must be non-null, while the string fields may be null.
		this.parameters = new HashMap<String, String>(parameters);
		this.headers = new HashMap<String, String>(headers);
		this.cookies = new HashMap<String, String>(cookies);
	}

	public String getRemoteAddr()
	{
		return remoteAddr;
	}

	public String getRemoteHost()
	{
		return remoteHost;
	}

	public String getRequestUrl()
	{
		return requestUrl;
	}

	public Map<String, String> getParameters()
	{
		// Returns a fresh copy on each call; changes made to it are not seen by this credential.
		return new HashMap<String, String>(parameters);
	}

	public Map<String, String> getHeaders()
	{
		return new HashMap<String, String>(headers);
	}

	public Map<String, String> getCookies()
	{
		return new HashMap<String, String>(cookies);
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof HttpCredential))
			return false;
		HttpCredential credential = (HttpCredential) o;
		// StringUtils.equals treats two nulls as equal, so credentials with a missing address,
		// host or URL can still match.
		return ((StringUtils.equals(remoteAddr, credential.remoteAddr)) && (StringUtils.equals(remoteHost, credential.remoteHost))
				&& (StringUtils.equals(requestUrl, credential.requestUrl))
				&& (ObjectUtils.equals(parameters, credential.parameters))
				&& (ObjectUtils.equals(headers, credential.headers)) && (ObjectUtils.equals(cookies, credential.cookies)));
	}

	@Override
	public int hashCode()
	{
		// Starts at 7 and folds each field in with factor 31, in the same order as equals, so
		// equal credentials give equal hashes; ObjectUtils.hashCode maps null to 0.
		int hash = 7;
		hash = 31 * hash + ObjectUtils.hashCode(remoteAddr);
		hash = 31 * hash + ObjectUtils.hashCode(remoteHost);
		hash = 31 * hash + ObjectUtils.hashCode(requestUrl);
		hash = 31 * hash + ObjectUtils.hashCode(parameters);
		hash = 31 * hash + ObjectUtils.hashCode(headers);
		hash = 31 * hash + ObjectUtils.hashCode(cookies);
		return hash;
	}
}
