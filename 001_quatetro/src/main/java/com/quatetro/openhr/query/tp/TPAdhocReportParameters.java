/*
 * Holds the user, role and ad hoc description document passed to
 * ITPQueryService.launchAdhocReport, plus a maximum dossier count that is set apart from the
 * constructor.
 */
package com.quatetro.openhr.query.tp;

import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRUser;

import org.w3c.dom.Document;

public class TPAdhocReportParameters {
	private IHRUser user;
	private IHRRole role;
	private Document adhocDescriptionDocument;
	/**
	 * The constructor does not set this, so it stays 0 until setMaxDossiersUserPreference is
	 * called.
	 */
	private int maxDossiersUserPreference;
	
	public int getMaxDossiersUserPreference() {
		return maxDossiersUserPreference;
	}
	public void setMaxDossiersUserPreference(int value) {
		this.maxDossiersUserPreference = value;
	}
	
	public TPAdhocReportParameters(IHRUser user,IHRRole role,Document adhocDescriptionDocument) {
		this.user = user;
		this.role = role;
		this.adhocDescriptionDocument = adhocDescriptionDocument; 
	}
	public IHRUser getUser() {return user;}
	public IHRRole getRole() {return role;}
	public Document getAdhocDescriptionDocument() {return adhocDescriptionDocument;}
}
