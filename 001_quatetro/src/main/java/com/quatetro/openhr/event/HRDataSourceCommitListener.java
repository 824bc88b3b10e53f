package com.quatetro.openhr.event;

import java.util.EventListener;

/**
 * Listener for commit events sent by an HRDataNode
 * 
 */
public interface HRDataSourceCommitListener extends EventListener
{
	/**
	 * Called at when creating a dossier
	 * @param evt the event
	 */
	public void onCreateDossier(HRDataSourceCommitEvent evt);

	/**
	 * Called when deleting a dossier
	 * @param evt the event
	 */
	public void onDeleteDossier(HRDataSourceCommitEvent evt);

	/**
	 * Called when creating an occurence
	 * @param evt the event
	 */
	public void onCreateOccur(HRDataSourceCommitEvent evt);

	/**
	 * Called when deleting at occurence
	 * @param evt the event
	 */
	public void onDeleteOccur(HRDataSourceCommitEvent evt);

	/**
	 * Called when moving to another dossier
	 * @param evt the event
	 */
	public void onChangeDossierNudoss(HRDataSourceCommitEvent evt);

	/**
	 * Called when the line number of an occurence changes
	 * @param evt the event
	 */
	public void onChangeOccurNulign(HRDataSourceCommitEvent evt);

	/**
	 * Called when modifying a dossier
	 * @param evt the event
	 */
	public void onModifyDossier(HRDataSourceCommitEvent evt);

	/**
	 * Called when modifying an occurence
	 * @param evt the event
	 */
	public void onModifyOccur(HRDataSourceCommitEvent evt);
}
