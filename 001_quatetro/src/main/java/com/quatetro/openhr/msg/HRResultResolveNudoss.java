/*
 * Decodes the reply to a request that resolves primary keys into dossier numbers. doRead needs the
 * originating HRMsgResolveNudoss. It takes the data structure name from that request, finds the
 * key items in the dictionary, and reads one value per key item plus a dossier number for each
 * returned dossier. When the request held more keys than the reply returned dossiers, doRead then
 * matches each requested key against the returned ones and records the unmatched keys as failed
 * dossiers.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.CompositePrimaryKey;
import com.quatetro.openhr.IHRDataStructure;
import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.exception.ResultException;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HRResultResolveNudoss extends HRResult {

    private static final long serialVersionUID = 7084960388963374123L;

    private long timestamp;

    /**
     * Pairs a dossier number with its key values, which are ordered like the data structure's key
     * items. The array is kept as given and returned as is by getKeys.
     */
    public static final class Dossier implements Serializable {

	private static final long serialVersionUID = -6558743124519344356L;

	private int nudoss;

	private Object[] keys;

	public Dossier(int nudoss, Object[] keys) {
	    this.nudoss = nudoss;
	    this.keys = keys;
	}

	public int getNudoss() {
	    return nudoss;
	}

	public Object[] getKeys() {
	    return keys;
	}

	public int getKeyCount() {
	    return keys.length;
	}

    }

    private List<Dossier> dossiers = new ArrayList<Dossier>(64);

    private List<Dossier> failedDossiers = new ArrayList<Dossier>(16);

    protected void doRead(HRMessage message) throws IOException {
	// The cast throws ClassCastException unless the request passed in was a resolve request.
	HRMsgResolveNudoss request = (HRMsgResolveNudoss) message;

	// Header must be verified first.
	checkCode(MessageDescription.R_RESOLVE_NUDOSS.getCode());

	// Get timestamp
	timestamp = getTSAsLong();

	// Get keys items
	IHRDataStructure dataStructure = getDictionary().getDataStructureByName(request.getDataStructureName());
	// An unknown name is logged and stops decoding with a ResultException before any dossier is
	// read.
	if (dataStructure == null) {
	    OPHRCLogger.main.error("3025", new Object[]{request.getDataStructureName()});
	    throw new ResultException(TString.format("Unknown data structure name '%1'", request.getDataStructureName()));
	}
	IHRItem[] items = dataStructure.getKeyItems().toArray(new IHRItem[0]);

	// Get dossiers and their keys, if any.
	int dossierCount = getUInt(4);
	for (int i = 0; i < dossierCount; i++) {

	    // For each dossier the key values come first, in key item order, and the dossier number
	    // follows them.
	    Object[] values = new Object[items.length];
	    for (int j = 0; j < items.length; j++)
		values[j] = getValue(items[j]);
	    int nudoss = getSInt(9);

	    // Construct a dossier container.
	    dossiers.add(new Dossier(nudoss, values));
	}

	// security action for getting failed resolve nudoss primary keys by comparing with message primary key content
	int sizeMsg = request.getPrimaryKeyCount();
	int sizeResult = getDossierCount();

	// Matching runs only when keys are missing. With 5 requested keys and 5 returned dossiers,
	// failedDossiers stays empty. With 5 requested and 3 returned, every requested key is checked
	// against all 3.
	if (sizeMsg - sizeResult > 0) {
	    for (int i = 0; i < sizeMsg; i++) {
		CompositePrimaryKey primaryKey = request.getPrimaryKey(i);
		boolean found = false;
		for (int j = 0; j < sizeResult; j++) {
		    // looking for the dossier associated with primary key
		    Dossier doss = getDossier(j);
		    Object[] resultKey = doss.keys;
		    // Each result key array has exactly items.length entries, so this length test also
		    // keeps k inside items.
		    if (primaryKey.getValueCount() == resultKey.length) {
			// we check if all keys of primary key result are identical to all keys of current primary
			// key of message
			boolean equality = true;
			for (int k = 0; equality && k < primaryKey.getValueCount(); k++) {
			    Object mKey = primaryKey.getValue(k);
			    Object rKey = resultKey[k];
			    IHRItem keyItem = items[k];
			    // For string items, a null requested value counts as an empty string and so
			    // matches an empty returned string. For other items, two nulls match, and a null
			    // against a non-null does not.
			    if (keyItem.isString()) {
				if (mKey == null)
				    mKey = new String();
				if (!mKey.equals(rKey)) {
				    equality = false;
				}
			    }
			    else {
				if (mKey != null && rKey != null) {
				    if (!mKey.equals(rKey)) {
					equality = false;
				    }
				}
				else if ((mKey == null && rKey != null) || (mKey != null && rKey == null)) {
				    equality = false;
				}
			    }
			}
			if (equality) {
			    found = true;
			}
		    }
		}
		if (!found) {
		    // An unmatched key gets dossier number 0 and carries the request's own values.
		    failedDossiers.add(new Dossier(0, primaryKey.getValues().toArray()));
		}
	    }
	}
    }

    public String getDescription() {
	StringBuffer buffer = new StringBuffer(1024).append(TString.addIndentLine(resume(), 0));
	for (int i = 0; i < getDossierCount(); i++) {
	    Dossier dossier = getDossier(i);
	    buffer.append(TString.addIndentLine("Dossier[" + TString.toString(i) + "], " + "Keys = "
		    + TString.toString(dossier.keys) + ", " + "Nudoss = " + TString.toString(dossier.nudoss), 1));
	}
	return buffer.toString();
    }

    public Dossier getDossier(int index) {
	return dossiers.get(index);
    }

    public int getDossierCount() {
	return dossiers != null ? dossiers.size() : 0;
    }

    @Override
    public MessageDescription getMessageDescription() {
	return MessageDescription.R_RESOLVE_NUDOSS;
    }

    public String toString() {
	return TString.format("GETNUD, dossier count = %1", TString.toString(getDossierCount()));
    }

    public void setTimestamp(long timestamp) {
	this.timestamp = timestamp;
    }

    public long getTimestamp() {
	return timestamp;
    }

    public List<Dossier> getDossiers() {
	// Returns the internal list, so changes made by a caller alter this result.
	return dossiers;
    }

    public int getFailedDossierCount() {
	return failedDossiers.size();
    }

    public List<Dossier> getFailedDossiers() {
	return failedDossiers;
    }

    public Dossier getFailedDossier(int index) {
	return failedDossiers.get(index);
    }

}
