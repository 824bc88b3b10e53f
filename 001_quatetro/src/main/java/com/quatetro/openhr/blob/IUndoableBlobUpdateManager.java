package com.quatetro.openhr.blob;

/**
 * An interface for a BlobUpdateManager that can handle undo and redo functionality
 * plus transactions.
 */
public interface IUndoableBlobUpdateManager extends IBlobUpdateManager {

	/**
	 * Starts a new transaction.
	 * 
	 * @throws IllegalStateException If a transaction is already pending, or if another error
	 * occurs with the transactional environment.
	 */
	public void startTransaction() throws IllegalStateException;

	
	/**
	 * Commits a currently pending transaction.
	 * 
	 * @throws IllegalStateException If no transaction is pending, or if another error occurs
	 * with the transactional environment.
	 */
	public void commitTransaction() throws IllegalStateException;
	

	/**
	 * Roll back a currently pending transaction.
	 * 
	 * @throws IllegalStateException If no transaction is pending, or if another error occurs
	 * with the transactional environment.
	 */
	public void rollbackTransaction() throws IllegalStateException;
	

	/**
	 * Reset to an empty state the history of the modifications used for Undo/redo
	 */
	public void resetHistory();
	
	
	/**
	 * Undo the most recent change of the history.
	 * 
	 * @see #isUndoAvailable()
	 */
	public void undo();
	
	
	/**
	 * Check if the Undo is available.
	 * @return <code>true</code> if Undo is available ; <code>false</code> otherwise.
	 */
	public boolean isUndoAvailable();
	
	
	/**
	 * Undo all the changes in the history.
	 *
	 */
	public void undoAll();
	
	
	/**
	 * <p>Redo the most recent modification that has been undone.
	 * 
	 * @see #isRedoAvailable()
	 */	
	public void redo();
	
	
	/**
	 * Check if the Redo is available.
	 * @return <code>true</code> if Redo is available ; <code>false</code> otherwise.
	 */
	public boolean isRedoAvailable();
		
	
	/**
	 * <p>Redo all the modifications that have been undone.
	 */
	public void redoAll();
	
	
}
