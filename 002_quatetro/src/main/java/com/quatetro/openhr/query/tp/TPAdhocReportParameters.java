/*
 * Holds the inputs for an ad hoc report run. A user, a role and a DOM description document are
 * fixed at construction. The query name and description, base web-service URL, user language,
 * requested language character, timestamp and maximum dossier count can be changed through
 * setters. Nothing here validates or derives a value: each getter returns what the constructor or
 * setter last stored, and fields never set keep the Java defaults of null, 0 or the zero char.
 */
package com.quatetro.openhr.query.tp;

import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRUser;

import org.w3c.dom.Document;

public class TPAdhocReportParameters
{
	/**
	 * The constructor does not set this field, so it reads 0 until setMaxDossiersUserPreference is
	 * called.
	 */
	private int maxDossiersUserPreference;
	public int getMaxDossiersUserPreference()
	{
		return maxDossiersUserPreference;
	}
	public void setMaxDossiersUserPreference(int maxDossiersUserPreference)
	{
		this.maxDossiersUserPreference = maxDossiersUserPreference;
	}
	private IHRUser user;
	private IHRRole role;
	private Document adhocDescriptionDocument;
	
	public TPAdhocReportParameters(IHRUser user, IHRRole role, Document adhocDescriptionDocument)
	{
		this.user = user;
		this.role = role;
		this.adhocDescriptionDocument = adhocDescriptionDocument;
	}
	
	public IHRUser getUser()
	{
		return user;
	}
	public IHRRole getRole()
	{
		return role;
	}
	public Document getAdhocDescriptionDocument()
	{
		return adhocDescriptionDocument;
	}
	
	private String queryName;
	private String queryDescription;
	private String baseWsUrl;
	private String userLanguage;
	/**
	 * This char is stored apart from the String userLanguage, and neither setter updates the
	 * other.
	 */
	private char requestedLanguage;
	private long timestamp;
	
	public String getQueryName()
	{
		return queryName;
	}
	public void setQueryName(String queryName)
	{
		this.queryName = queryName;
	}
	public String getQueryDescription()
	{
		return queryDescription;
	}
	public void setQueryDescription(String queryDescription)
	{
		this.queryDescription = queryDescription;
	}
	public String getUserLanguage()
	{
		return userLanguage;
	}
	public void setUserLanguage(String userLanguage)
	{
		this.userLanguage = userLanguage;
	}
	public char getRequestedLanguage()
	{
		return requestedLanguage;
	}
	public void setRequestedLanguage(char requestedLanguage)
	{
		this.requestedLanguage = requestedLanguage;
	}
	
	public String getBaseWsUrl()
	{
		return baseWsUrl;
	}
	public void setBaseWsUrl(String baseWsUrl)
	{
		this.baseWsUrl = baseWsUrl;
	}
	public long getTimestamp()
	{
		return timestamp;
	}
	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}
}
