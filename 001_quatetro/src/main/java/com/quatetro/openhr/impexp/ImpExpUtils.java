package com.quatetro.openhr.impexp;

import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRDataStructure;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRUser;
import com.quatetro.openhr.UpdateMode;
import com.quatetro.openhr.beans.HRDataSource;
import com.quatetro.util.TStringBuffer;

import java.io.File;
import java.util.Iterator;

/** Import / export utilities. */
public class ImpExpUtils {

	public static String getFileName(IHRUser user, String directoryPath, String dataStructureName) {

		// The user parameter is ignored, so every user gets the same path. For example, directory
		// "/tmp" and structure "ZY" give "/tmp" + separator + "exp_ZY.txt".
		return directoryPath + File.separator + "exp_" + dataStructureName + ".txt";
	}

	/**
	 * Returns the list of data section names separated by a semi colon from the
	 * data structure.
	 * 
	 * @param ds
	 *            the data structure
	 * @return the list of data section names separated by a semi colon from the
	 *         data structure
	 */
	private static String getDCNames(IHRDataStructure ds) {
		TStringBuffer buffer = new TStringBuffer();
		int i = 0;
		Iterator<IHRDataSection> iter = ds.getDataSections().iterator();
		while (iter.hasNext()) {
			IHRDataSection curDataSection = iter.next();

			// A separator goes only before the second and later names, so there is no trailing
			// ';'. Sections A, B, C give "A;B;C", and a structure with no sections gives "".
			if (i > 0) {
				buffer.append(';');
			}

			buffer.append(curDataSection.getName());

			i++;
		}

		return buffer.toString();
	}

	public static HRDataSource createDataSource(IHRConversation conversation, IHRRole role, IHRDataStructure dataStructure) {

		try {
			HRDataSource source = new HRDataSource();

			source.setConversation(conversation);
			source.setRole(role);
			source.setDataStructureName(dataStructure.getName());
			source.setNodeNames(ImpExpUtils.getDCNames(dataStructure));
			// The source is built in NO_REPLY update mode and is returned already active.
			source.setUpdateMode(UpdateMode.NO_REPLY);
			source.setActive(true);

			return source;
		}
		catch (Exception e) {
			// Any checked failure during setup is wrapped unchecked, so callers do not declare it.
			throw new RuntimeException(e);
		}
	}
}
