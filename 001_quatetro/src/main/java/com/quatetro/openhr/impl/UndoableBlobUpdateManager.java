/*
 * Keeps a stack of IBlobUpdateManager snapshots to give undo and redo over blob update
 * transactions. history always holds a base manager first. startTransaction creates a working
 * manager from the blob updates of history's last entry. Delegated calls go to that working
 * manager until commit pushes it onto history and clears the redo list, or rollback discards it.
 * Outside a transaction, delegated calls go to history's last entry. undo moves the last history
 * entry onto undoneTransactions and redo moves it back, but the base entry is never undone.
 */
package com.quatetro.openhr.impl;

import com.quatetro.logging.Log;
import com.quatetro.openhr.HRPopulation;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IntegerPrimaryKey;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.blob.BlobUpdate;
import com.quatetro.openhr.blob.IBlobCache;
import com.quatetro.openhr.blob.IBlobUpdateManager;
import com.quatetro.openhr.blob.IBlobUpdateManagerFactory;
import com.quatetro.openhr.blob.IHRBlob;
import com.quatetro.openhr.blob.IUndoableBlobUpdateManager;
import com.quatetro.openhr.msg.HRMsgUpdateDossier;

import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * Wraps a <code>BlobUpdateManager</code> in order to support undo/redo actions. Each action (insertion, update or deletion) is an atomic game composed of a transaction.
 */
public class UndoableBlobUpdateManager implements IUndoableBlobUpdateManager {

	private static final Log logger = OPHRCLogger.blob;

	/**
	 * Working manager of the open transaction, or null when none is open; isTransactionStarted
	 * depends only on this.
	 */
	private IBlobUpdateManager updateManager;

	/**
	 * history holds committed states, with the last entry being the current one.
	 * undoneTransactions is the redo stack, with its last entry being the most recently undone.
	 */
	private LinkedList<IBlobUpdateManager> history = new LinkedList<IBlobUpdateManager>(),
										   undoneTransactions = new LinkedList<IBlobUpdateManager>();

	private IBlobCache cache;
	private IBlobUpdateManagerFactory factory;

	public UndoableBlobUpdateManager(IBlobUpdateManagerFactory blobUpdateManagerFactory, IBlobCache blobCache) {
		Validate.isTrue(blobUpdateManagerFactory != null, "The given factory is null");
		Validate.isTrue(blobCache != null, "The given BLOB cache is null");
		this.cache = blobCache;
		this.factory = blobUpdateManagerFactory;
		// The base entry ensures getUpdateManager always has a last element before any commit, and
		// it is why undo needs more than one entry.
		this.history.add(this.factory.newBlobUpdateManager(this.cache));
	}

	private synchronized boolean isTransactionStarted() {
		return this.updateManager != null;
	}

	public synchronized void commitTransaction() throws IllegalStateException {
		if (!isTransactionStarted()) {
			throw new IllegalStateException("There is no started transaction to commit");
		}
		this.history.add(this.updateManager);
		// A new commit drops the redo chain. Example: history [base,T1]; undo gives [base] with
		// undone [T1]; committing T2 gives [base,T2] and T1 is lost.
		this.undoneTransactions.clear();
		this.updateManager = null;
		if (logger.isDebugEnabled()) {
			// The logged number is the committed entry's index in history.
			logger.debug("Committed BLOB update transaction #" + (this.history.size() - 1));
		}
	}

	public void rollbackTransaction() throws IllegalStateException {
		if (!isTransactionStarted()) {
			throw new IllegalStateException("There is no started transaction to rollback");
		}
		// Only the working manager is dropped; history is untouched, so calls revert to its last
		// entry.
		this.updateManager = null;
		if (logger.isDebugEnabled()) {
			logger.debug("Rolled back BLOB update transaction #" + this.history.size());
		}
	}

	public synchronized void startTransaction() throws IllegalStateException {
		if (isTransactionStarted()) {
			throw new IllegalStateException("There is already a started transaction");
		}
		// No transaction is open here, so getUpdateManager() returns history's last entry, and the
		// new manager is built from its blob updates.
		this.updateManager = factory.newBlobUpdateManager(cache, getUpdateManager().getBlobUpdates());
		if (logger.isDebugEnabled()) {
			logger.debug("Started BLOB update transaction #" + this.history.size());
		}
	}

	public synchronized void resetHistory() {
		this.history.clear();
		this.undoneTransactions.clear();
		// A fresh base entry restores the invariant that history is never empty. An open
		// transaction is left in place.
		this.history.add(factory.newBlobUpdateManager(this.cache));
	}

	private IBlobUpdateManager getUpdateManager() {
		// Routes every delegated call: to the working manager during a transaction, otherwise to
		// the last committed state.
		return this.updateManager == null? this.history.getLast(): this.updateManager;
	}

	public synchronized void undo() {
		if (!isUndoAvailable()) {
			throw new IllegalStateException("Can't undo BLOB update transaction since the history is empty");
		}
		IBlobUpdateManager undoneTransaction = this.history.removeLast();
		this.undoneTransactions.add(undoneTransaction);
		if (logger.isDebugEnabled()) {
			logger.debug("Undid BLOB update transaction #" + this.history.size());
		}
	}

	public synchronized boolean isUndoAvailable() {
		// More than one entry is needed, so the base can never be undone.
		return this.history.size() > 1;
	}

	public synchronized void undoAll() {
		// Stops once only the base remains. Example: [base,T1,T2] becomes undone [T2,T1], so the
		// next redo restores T1 first.
		while (this.history.size() > 1) {
			undo();
		}
	}

	public synchronized boolean isRedoAvailable() {
		return !this.undoneTransactions.isEmpty();
	}
	public synchronized void redoAll() {
		while (!this.undoneTransactions.isEmpty()) {
			redo();
		}
	}
	
	public synchronized void redo() {
		if (!isRedoAvailable()) {
			throw new IllegalStateException("Can't redo BLOB update transaction since there is no undone transaction");
		}
		// Takes the most recently undone entry, so redo reverses undo in order.
		IBlobUpdateManager transaction = this.undoneTransactions.removeLast();
		this.history.add(transaction);
		if (logger.isDebugEnabled()) {
			logger.debug("Redid BLOB update transaction #" + (this.history.size() - 1));
		}
	}

	//<editor-fold defaultstate="collapsed" desc="IBlobUpdateManager Methods">
	public void checkConsistency() {
		// Every IBlobUpdateManager method below forwards to getUpdateManager(), so the same call
		// hits either the open transaction or the current committed state.
		getUpdateManager().checkConsistency();
	}

	public IHRBlob getBlob(IHRBlob.Key blobKey) {
		return getUpdateManager().getBlob(blobKey);
	}

	public List<BlobUpdate> getBlobUpdates(int nudoss, String dataStructure, String dataSection, int nulign) {
		return getUpdateManager().getBlobUpdates(nudoss, dataStructure, dataSection, nulign);
	}

	public IHRConversation getConversation() {
		return getUpdateManager().getConversation();
	}

	public IHRRole getRole() {
		return getUpdateManager().getRole();
	}

	public void handleRowCreation(int prevNudoss, int newNudoss, String dataStructure, String dataSection, int prevNulign, int newNulign, Timestamp lastUpdateTimestamp) {
		getUpdateManager().handleRowCreation(prevNudoss, newNudoss, dataStructure, dataSection, prevNulign, newNulign, lastUpdateTimestamp);
	}

	public void handleRowDeletion(int nudoss, String dataStructure, String dataSection, int nulign) {
		getUpdateManager().handleRowDeletion(nudoss, dataStructure, dataSection, nulign);
	}

	public void handleRowUpdate(int nudoss, String dataStructure, String dataSection, int nulign, Timestamp lastUpdateTimestamp) {
		getUpdateManager().handleRowUpdate(nudoss, dataStructure, dataSection, nulign, lastUpdateTimestamp);
	}

	public boolean hasBlobUpdates(int nudoss, String dataStructure, String dataSection, int nulign) {
		return getUpdateManager().hasBlobUpdates(nudoss, dataStructure, dataSection, nulign);
	}

	public void processBlobUpdates(int nudoss, String dataStructure, String dataSection, int nulign, HRMsgUpdateDossier.Row row) {
		getUpdateManager().processBlobUpdates(nudoss, dataStructure, dataSection, nulign, row);
	}

	public void refreshBlobs(HRPopulation<IntegerPrimaryKey> population) {
		getUpdateManager().refreshBlobs(population);
	}

	public void registerBlob(IHRBlob.Description description, boolean eagerLoading) {
		getUpdateManager().registerBlob(description, eagerLoading);
	}

	public boolean registerBlobCreation(IHRBlob blob) {
		return getUpdateManager().registerBlobCreation(blob);
	}

	public boolean registerBlobDeletion(IHRBlob blob) {
		return getUpdateManager().registerBlobDeletion(blob);
	}

	public boolean registerBlobUpdate(IHRBlob blob) {
		return getUpdateManager().registerBlobUpdate(blob);
	}

	public void registerRowDeletion(int nudoss, String dataStructure, String dataSection, int nulign) {
		getUpdateManager().registerRowDeletion(nudoss, dataStructure, dataSection, nulign);
	}

	public void reloadBlobs() {
		getUpdateManager().reloadBlobs();
	}

	public void setConversation(IHRConversation conversation) {
		getUpdateManager().setConversation(conversation);
	}

	public void setRole(IHRRole role) {
		getUpdateManager().setRole(role);
	}

	public Map<IHRBlob.Key, BlobUpdate> getBlobUpdates() {
		return getUpdateManager().getBlobUpdates();
	}
	//</editor-fold>

}
