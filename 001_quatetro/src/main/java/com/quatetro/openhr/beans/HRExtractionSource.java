package com.quatetro.openhr.beans;

import com.quatetro.dbnav.TNavDataSource;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.event.UserChangeEvent;
import com.quatetro.openhr.event.UserChangeListener;
import com.quatetro.openhr.msg.HRMsgExtractData;
import com.quatetro.openhr.msg.HRResultExtractData;
import com.quatetro.util.TException;
import com.quatetro.util.TString;

/**
 * HR SELECT SQL command data source (compatible with the <code>TNavDataSource</code> component) <P>
 * i.e. data are in read only mode
 * @see TNavDataSource
 * @see HRExtractionNode
 */
public class HRExtractionSource extends TNavDataSource implements UserChangeListener {
	
	/**
	 * The maximum row count
	 */
	private static final int MAX_ROW_COUNT_LIMIT = 99999;
	
	/**
	 * The role for the connection
	 */
	private IHRRole role;
	
	/**
	 * The SQLExtraction command
	 */	
	private String sqlExtraction;
	
	/**
	 * The maximum row count allowed
	 */	
	private int maxRowCount = MAX_ROW_COUNT_LIMIT;
	
	/**
	 * The conversation
	 */	
	private IHRConversation conversation; 
	
	/**
	 * Has the user specified that he wanted to limit the row count
	 */
	private boolean maxRowCountEnabled = false;

	/**
	 * Build a HR extraction source <P>
	 */
	public HRExtractionSource() {
		this(null, null);
	}
	
	/**
	 * Build a HR extraction source with the specified connection <P>
	 * 
	 * @param conversation The conversation
	 * @param role The role used for connection
	 * @see IHRConversation
	 * @see IHRRole
	 */
	public HRExtractionSource(IHRConversation conversation, IHRRole role) {
		this.conversation = conversation;
		this.role = role;
		setDataNode(new HRExtractionNode());
	}
	
	/**
	 * @see TNavDataSource#canConnect
	 */
	protected boolean canConnect() {
		// Connecting needs an open conversation; a null conversation makes the source unable to
		// connect instead of failing later in send.
		return super.canConnect() && (conversation != null) && !(conversation.isClosed());
	}
	
	/**
	 * Reset the data of the cursors
	 */
	protected void doResetData() {
		try {
			getCursors().resetData();
		} catch (TException e) {
			// A reset failure is only logged, so the data loading continues on the current
			// cursors.
			OPHRCLogger.main.error("9999", e, new Object[] {});
		}
	}

	/**
	 * Get the maximum rows count <P>
	 * 
	 * @return The rows count
	 */
	public int getMaxRowCount() {
		return maxRowCount;
	}
	
	/**
	 * Get the SQL SELECT statement <P>
	 * 
	 * @return The command
	 */
	public String getSQLExtraction() {
		return sqlExtraction;
	}

	/**
	 * Reset the datasource on the HR connection
	 * @param connect Connect mode on/off
	 * @param refreshOnly Get only refresh data (if supported)
	 */	
	protected void resetDatabase(boolean connect, boolean refreshOnly) {
		if (connect) {
			HRExtractionNode node = (HRExtractionNode) getDataNode();
			
			int firstRow = 0;
			int ctr = 0;
			HRResultExtractData result = null;
			
			// A null or empty statement leaves the node with its previous columns and data.
			if (TString.isEmpty(sqlExtraction)) {
				// Nothing to execute
				return;
			}
			
			do {
				// 
				// Build the Extraction command
				// 
				HRMsgExtractData message = new HRMsgExtractData();
				message.setSqlStatement(sqlExtraction);
				message.setFirstRow(firstRow);
				message.setMaxRows(maxRowCount);
				result = (HRResultExtractData) conversation.send(message, role);
				// Columns and cursors are set up once, from the first batch only; later batches
				// only append rows.
				if (ctr == 0) {
					node.addColumns(result);
					// refreshOnly is ignored and false is always passed on.
					super.resetDatabase(connect, false);
					doResetData();
				}
				
				setData(result);
				
				// If the user limited the rows count
				if (maxRowCountEnabled) {
					// We do nothing else!
					break;
				}
				// Fetch the next batch while full batches are returned
				ctr++;
				// The next request starts after the rows already received, for example 0, then
				// 99999, then 199998.
				firstRow += result.getRowCount();
			} while (result.getRowCount() == maxRowCount);
			
		} else {
			super.resetDatabase(connect, false);
		}
	}
	
	/**
	 * Set data from the given result <P>
	 * 
	 * @param result The result containing rows to insert
	 */
	protected void setData(HRResultExtractData result) {
		if (result != null) {
			HRExtractionNode node = (HRExtractionNode) getDataNode();
			
			long timestamp = System.currentTimeMillis();
			long effectiveDate = 0L;
			try {
				int rowCount = result.getRowCount();
				for (int i = 0; i < rowCount; i++) {
					// Each batch appends its rows, whose ids count from 0 within the batch, with the
					// same timestamp and a zero effective date.
					node.getNavCursor().addAsObjects(i, timestamp, effectiveDate, result.getRow(i), true);
				}
			} catch(TException e) {}
		}
	}	

	/**
	 * Set the maximum row count <P>
	 * Once you have set this property, AIX-Access limit the number of row to extract
	 * 
	 * @param maxRowCount The maximum row count
	 */
	public void setMaxRowCount(int maxRowCount) {
		this.maxRowCount = maxRowCount;
		// Values below 99999 turn on single-batch mode; 99999 or more turns on batch paging with
		// that batch size.
		if (maxRowCount < MAX_ROW_COUNT_LIMIT) {
			maxRowCountEnabled = true;
		} else {
			maxRowCountEnabled = false;
		}
	}
	
	/**
	 * Set the SQL SELECT statement <P>
	 * 
	 * @param sqlExtraction The command
	 */
	public void setSQLExtraction(String sqlExtraction) {
		// Disconnecting before the change and reconnecting after makes the new statement run
		// immediately when the source is active.
		disconnect();
		this.sqlExtraction = sqlExtraction;
		connect();
	}

	/**
	 * Set the conversation and reconnect if it changed
	 * 
	 * @param conversation The new conversation
	 */
	public void setConversation(IHRConversation conversation) {
		// Identity comparison, so an equal but different conversation object still triggers a
		// reconnect.
		if (this.conversation != conversation) {
			disconnect();
			this.conversation = conversation;
			connect();
		}
	}

	/**
	 * @see com.quatetro.openhr.event.UserChangeListener#userStateChanged
	 */
	public void userStateChanged(UserChangeEvent event) {
		// Any user state change reloads the data from scratch.
		disconnect();
		connect();
	}

	/**
	 * @see com.quatetro.openhr.event.UserChangeListener#userLanguageChanged
	 */
	public void userLanguageChanged(UserChangeEvent event) {
	}

	/**
	 * Return the session's role
	 * 
	 * @return The role
	 */
	public final IHRRole getRole() {
		return role;
	}

	/**
	 * Set the role for the session
	 * 
	 * @param role The new role
	 */
	public void setRole(IHRRole role) {
		if (this.role != role) {
			disconnect();
			this.role = role;
			connect();
		}
	}

	public IHRConversation getConversation() {
		return conversation;
	}

}
