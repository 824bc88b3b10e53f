package com.quatetro.openhr.dms;

import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.UpdateMode;
import com.quatetro.openhr.beans.HRDataSourceParameters.DataSection;
import com.quatetro.openhr.dossier.HRDossierCollection;
import com.quatetro.openhr.dossier.HRDossierCollectionParameters;

import java.util.Vector;

/**
 * Dossier collection preset for the "YQ" structure, producing HRDMSDossier instances through its
 * factory.
 */
public class HRDMSDossierCollection extends HRDossierCollection {

	/**
	 * Constructor for a DMS dossier collection.
	 * 
	 * @param process
	 *            name of the process with which the objects are created
	 * @param conversation
	 *            conversation object from which the objects will be created and
	 *            updated
	 * @param role
	 *            role used by the collection
	 */
	public HRDMSDossierCollection(String process, IHRConversation conversation, IHRRole role) {
		// The factory must create HRDMSDossier instances because the factory casts the collection
		// back to this type.
		super(getDMSParameters(process), conversation, role, new HRDMSDossierFactory());
	}

	/**
	 * Create a dossier collection parameter object suitable for a DMS
	 * collection.
	 * 
	 * @param process
	 *            process name
	 * @return dossier collection parameter object
	 */
	private static HRDossierCollectionParameters getDMSParameters(String process) {
		HRDossierCollectionParameters parameters = new HRDossierCollectionParameters();
		parameters.setDataStructureName("YQ");
		parameters.setProcessName(process);
		parameters.setType("normal");
		parameters.setDataSections(getDataSections(null));
		// Serious warnings are ignored so they do not block updates of these dossiers.
		parameters.setIgnoreSeriousWarnings(true);
		parameters.setUpdateMode(UpdateMode.NORMAL);
		return parameters;
	}

	/**
	 * Get the data sections definitions for a DMS collection.
	 * 
	 * @param _extraDataSections
	 *            additional data sections to append, may be null
	 * @return Vector of DataSection objects
	 */
	private static Vector<DataSection> getDataSections(Vector<DataSection> _extraDataSections) {
		Vector<DataSection> dataSections = new Vector<>();
		DataSection ds01 = new DataSection("01");
		ds01.addBlob("BLOBRS");
		dataSections.add(ds01);
		dataSections.add(new DataSection("09"));
		dataSections.add(new DataSection("0C"));
		dataSections.add(new DataSection("0K"));
		dataSections.add(new DataSection("0L"));
		dataSections.add(new DataSection("0X"));
		dataSections.add(new DataSection("0Y"));
		DataSection ds1A = new DataSection("1A");
		ds1A.addBlob("BLOBAT");
		dataSections.add(ds1A);
		dataSections.add(new DataSection("1C"));
		dataSections.add(new DataSection("1L"));
		dataSections.add(new DataSection("2C"));
		dataSections.add(new DataSection("2R"));
		// Extra sections are appended after the fixed list; the only caller passes null.
		if (_extraDataSections != null) {
			dataSections.addAll(_extraDataSections);
		}
		return dataSections;
	}
}
