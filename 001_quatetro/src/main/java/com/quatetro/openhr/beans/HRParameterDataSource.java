package com.quatetro.openhr.beans;

import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;

/**
 * AIX-Parameters data source 
 */
public class HRParameterDataSource extends HRDataSource {

	/**
	 * Build an empty AIX-Parameters data source at runtime
	 */
	public HRParameterDataSource() {
		this(null, null);
	}

	/**
	 * Build an AIX-Parameters data source with the specified connection <P>
	 * 
	 * @param conversation The conversation
	 * @param role The role used for connection
	 * @see IHRConversation
	 * @see IHRRole
	 */
	public HRParameterDataSource(IHRConversation conversation, IHRRole role) {
		super(conversation, role);
	}

	/**
	 * Activate the data source
	 * @param active <code>true</code> to activate, <code>false</code> to deactivate 
	 */
	public void setActive(boolean active) {
		// A new selection is built on every activation, so changes to conversation, role, process
		// or activity take effect on the next activation.
		if (active) {
			// For active state automatically create and activate a selection on the Parameter data structure
			HRSelection sel = new HRSelection();
			
			// The fixed population holds the single dossier number 0.
			int nudossArray[] = {0};
			sel.setFixedPopulation(getDataStructureName(), nudossArray);
			sel.setConversation(getConversation());
			sel.setRole(getRole());
			sel.setProcessName(getProcessName());
			
			String activity = getActivity();
			if (activity != null) {
				sel.setActivity(activity);
			}
			
			String td = getDossierType();
			if (td != null) {
				sel.setDossierType(td);
			}
			String ca = getContextualActionCode();
			if (ca != null){
				sel.setContextualActionCode(ca);
			}
			
			// The selection is attached before it is activated, and both before the data source
			// itself is activated below.
			setSelection(sel);
			sel.setActive(true);
		} else {
			HRSelection sel = getSelection();
			if (sel != null) {
				sel.setActive(active);
			}
		}
		
		super.setActive(active);
	}
}
