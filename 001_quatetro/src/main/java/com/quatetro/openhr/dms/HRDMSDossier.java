/*
 * Gives typed access to one dossier's data sections by wrapping section occurrences in YQ wrapper
 * objects. The single-occurrence sections "00", "01", "09" and "0X" are wrapped on first use and
 * cached in fields. For "01", "09" and "0X", an empty occurrence is created first if the section
 * has none. The multi-occurrence sections "0C", "0K", "0L", "1A" and "2R" get add, get-by-index,
 * count and remove methods. Each of these looks the section up again and wraps the occurrence it
 * gets. Attachments are the exception: wrappers made by addAttachment are kept, so getAttachment
 * can return the same object with its file and path.
 */
package com.quatetro.openhr.dms;

import com.quatetro.openhr.dossier.HRDataSect;
import com.quatetro.openhr.dossier.HRDossier;
import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HROccur;
import com.quatetro.openhr.dossier.HROccurListIterator;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class HRDMSDossier extends HRDossier {
	/**
	 * Each cached wrapper is built on the first call that needs it and then returned as is on
	 * later calls.
	 */
	private YQ00 yq00;
	private YQ01 yq01;
	private YQ09 yq09;
	private YQ0X yq0x;
	/**
	 * Holds the attachments added through addAttachment on this instance, so getAttachment can
	 * return them with their file and path fields.
	 */
	private List<YQ1A> yq1aOccurs = new ArrayList<>();
	/**
	 * Plain value kept on this object; no method here writes it into a data section.
	 */
	private String gpName;

	public HRDMSDossier(HRDMSDossierCollection dossierCollection) {
		super(dossierCollection);
	}

	public YQ00 getIdentifier() {
		if (yq00 == null) {
			// Unlike the other single-occurrence getters, this one creates no occurrence when
			// section "00" is empty.
			yq00 = new YQ00(getDataSectionByName("00").getOccur());
		}
		return yq00;
	}

	public YQ01 getTitles() throws HRDossierCollectionException {
		if (yq01 == null) {
			HRDataSect yq01DS = getDataSectionByName("01");
			// Creating the occurrence when it is missing means that reading the titles of a new
			// dossier adds an empty "01" occurrence to it.
			if (!yq01DS.hasOccurs()) {
				yq01DS.createOccur();
			}
			yq01 = new YQ01(yq01DS.getOccur());
		}
		return yq01;
	}

	public String getStatus() throws HRDossierCollectionException {
		// getStatus and setStatus run the same lazy set-up of yq09, so either may be called first;
		// the status lives in that occurrence's STDMSD item.
		if (yq09 == null) {
			HRDataSect yq09DS = getDataSectionByName("09");
			if (!yq09DS.hasOccurs()) {
				yq09DS.createOccur();
			}
			yq09 = new YQ09(yq09DS.getOccur());
		}
		return yq09.getStatus();
	}

	public void setStatus(String status) throws HRDossierCollectionException {
		if (yq09 == null) {
			HRDataSect yq09DS = getDataSectionByName("09");
			if (!yq09DS.hasOccurs()) {
				yq09DS.createOccur();
			}
			yq09 = new YQ09(yq09DS.getOccur());
		}
		yq09.setStatus(status);
	}

	public YQ0C addContext() throws HRDossierCollectionException {
		// Each call appends a new occurrence to "0C"; the wrapper is not kept, so getContext on
		// the same index later returns a different wrapper over the same occurrence.
		return new YQ0C(getDataSectionByName("0C").createOccur());
	}

	public YQ0C addContext(String context) throws HRDossierCollectionException {
		YQ0C yq0c = addContext();
		yq0c.setContext(context);
		return yq0c;
	}

	public YQ0C getContext(int index) throws HRDossierCollectionException {
		// The index goes straight to the section, so its valid range is the one given by
		// getContextCount.
		return new YQ0C(getDataSectionByName("0C").getOccur(index));
	}

	public int getContextCount() throws HRDossierCollectionException {
		return getDataSectionByName("0C").getOccurCount();
	}

	public void removeContexts() {
		getDataSectionByName("0C").deleteOccurs();
	}

	public YQ0K addKeyword() throws HRDossierCollectionException {
		return new YQ0K(getDataSectionByName("0K").createOccur());
	}

	public YQ0K addKeyword(String identifier, String value) throws HRDossierCollectionException {
		YQ0K yq0k = addKeyword();
		yq0k.setIdentifier(identifier);
		yq0k.setValue(value);
		return yq0k;
	}

	public YQ0K addKeyword(String value) throws HRDossierCollectionException {
		// The identifier stays null, so getKeyword(null) finds this keyword, because
		// StringUtils.equals treats two nulls as equal.
		return addKeyword(null, value);
	}

	public YQ0K getKeyword(int index) throws HRDossierCollectionException {
		return new YQ0K(getDataSectionByName("0K").getOccur(index));
	}

	public List<YQ0K> getKeyword(String identifier) throws HRDossierCollectionException {
		// Scans all "0K" occurrences in section order. For example, identifiers "A", "B", "A"
		// searched with "A" give two wrappers, and no match gives an empty list.
		HROccurListIterator iter = getDataSectionByName("0K").getOccurs();
		List<YQ0K> result = new ArrayList<YQ0K>();
		while (iter.hasNext()) {
			HROccur occur = iter.next();
			if (StringUtils.equals(occur.getString("IDKW00"), identifier)) {
				result.add(new YQ0K(occur));
			}
		}
		return result;
	}

	public int getKeywordCount() throws HRDossierCollectionException {
		return getDataSectionByName("0K").getOccurCount();
	}

	public void removeKeywords() {
		getDataSectionByName("0K").deleteOccurs();
	}

	public YQ0L addLocalization() throws HRDossierCollectionException {
		return new YQ0L(getDataSectionByName("0L").createOccur());
	}

	public YQ0L addLocalization(String localization) throws HRDossierCollectionException {
		YQ0L yq0l = addLocalization();
		yq0l.setLocalization(localization);
		return yq0l;
	}

	public YQ0L getLocalization(int index) throws HRDossierCollectionException {
		return new YQ0L(getDataSectionByName("0L").getOccur(index));
	}

	public int getLocalizationCount() throws HRDossierCollectionException {
		return getDataSectionByName("0L").getOccurCount();
	}

	public void removeLocalizations() {
		getDataSectionByName("0L").deleteOccurs();
	}

	public YQ0X getDates() throws HRDossierCollectionException {
		if (yq0x == null) {
			HRDataSect yq0xDS = getDataSectionByName("0X");
			if (!yq0xDS.hasOccurs()) {
				yq0xDS.createOccur();
			}
			yq0x = new YQ0X(yq0xDS.getOccur());
		}
		return yq0x;
	}

	public YQ1A addAttachment() throws HRDossierCollectionException {
		YQ1A newOcc = new YQ1A(getDataSectionByName("1A").createOccur());
		// The wrapper is recorded so that getAttachment can later return this same object, keeping
		// the file and path set on it.
		yq1aOccurs.add(newOcc);
		return newOcc;
	}

	/**
	 * Indexes the section, like getAttachmentCount; an attachment added on this instance comes back
	 * as the wrapper recorded by addAttachment, one loaded from the server in a new wrapper.
	 */
	public YQ1A getAttachment(int index) throws HRDossierCollectionException {
		HROccur occur = getDataSectionByName("1A").getOccur(index);
		for (YQ1A yq1a : yq1aOccurs) {
			// Reference comparison matches the wrapper built over this exact occurrence object
			// rather than one with equal content.
			if (yq1a.getOccur() == occur) {
				return yq1a;
			}
		}
		return new YQ1A(occur);
	}

	/**
	 * Counts the section occurrences.
	 */
	public int getAttachmentCount() throws HRDossierCollectionException {
		return getDataSectionByName("1A").getOccurCount();
	}

	/**
	 * Empties the section and the local attachment list.
	 */
	public void removeAttachments() throws HRDossierCollectionException {
		getDataSectionByName("1A").deleteOccurs();
		// Clearing the list as well stops getAttachment from returning wrappers whose occurrences
		// were deleted.
		yq1aOccurs.clear();

	}

	public YQ2R addRecipient() throws HRDossierCollectionException {
		return new YQ2R(getDataSectionByName("2R").createOccur());
	}

	public YQ2R getRecipient(int index) throws HRDossierCollectionException {
		return new YQ2R(getDataSectionByName("2R").getOccur(index));
	}

	public int getRecipientCount() throws HRDossierCollectionException {
		return getDataSectionByName("2R").getOccurCount();
	}

	public void removeRecipients() throws HRDossierCollectionException {
		getDataSectionByName("2R").deleteOccurs();
	}

	public String getGpName() {
		return gpName;
	}

	public void setGpName(String gpName) {
		this.gpName = gpName;
	}

}
