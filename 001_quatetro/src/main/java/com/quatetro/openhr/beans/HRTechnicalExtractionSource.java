/*
 * Pulls the rows of an SQL extraction into a navigation data source by sending extraction messages
 * through the session. Changing the SQL or the session disconnects and reconnects the source, and
 * the session's state events do the same. On connect, resetDatabase sets the columns from the
 * first reply, then adds the rows of each page.
 */
package com.quatetro.openhr.beans;

import com.quatetro.dbnav.TNavDataSource;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.event.SessionChangeEvent;
import com.quatetro.openhr.event.SessionChangeListener;
import com.quatetro.openhr.msg.HRMsgExtractTechnicalData;
import com.quatetro.openhr.msg.HRResultExtractTechnicalData;
import com.quatetro.util.TException;
import com.quatetro.util.TString;

public class HRTechnicalExtractionSource extends TNavDataSource implements SessionChangeListener{

	private static final int MAX_ROW_COUNT_LIMIT = 99999;
	private String sqlExtraction;
	private int maxRowCount = MAX_ROW_COUNT_LIMIT;
	private boolean maxRowCountEnabled = false;
	private IHRSession session;

	private boolean moreRowsAvailable;

	public HRTechnicalExtractionSource(){
		this(null);
	}

	public HRTechnicalExtractionSource(IHRSession session){
		this.session = session;
		setDataNode(new HRExtractionNode());
	}

	/**
	 * Connecting also needs a session that exists and reports itself connected.
	 */
	protected boolean canConnect(){
		return super.canConnect() && session != null && session.isConnected();
	}

	protected void doResetData(){
		try{
			getCursors().resetData();
		}catch(TException e){
			OPHRCLogger.main.error("9999", e);
		}
	}

	public int getMaxRowCount(){
		return maxRowCount;
	}

	public String getSQLExtraction(){
		return sqlExtraction;
	}

	protected void resetDatabase(boolean connect, boolean refreshOnly){
		if(connect){
			HRExtractionNode node = (HRExtractionNode) getDataNode();
			int firstRow = 0;
			int ctr = 0;
			HRResultExtractTechnicalData result = null;
			if(TString.isEmpty(sqlExtraction)){
				return;
			}
			// Pages through the result, moving firstRow forward by the rows received and going on
			// while a page comes back full; e.g. with 99999 rows per page, a full first reply asks
			// next from row 99999, and a reply of 500 rows ends the loop.
			do{
				HRMsgExtractTechnicalData msg = new HRMsgExtractTechnicalData();
				msg.setSqlStatement(sqlExtraction);
				msg.setFirstRow(firstRow);
				msg.setMaxRows(maxRowCount);
				result = (HRResultExtractTechnicalData) session.sendMessage(msg);
				// Only the first reply defines the columns and resets the base state and cursors,
				// before any rows are added.
				if(ctr == 0){
					node.addColumns(result);
					super.resetDatabase(connect, false);
					doResetData();
				}
				setData(result);
				moreRowsAvailable = result.isMoreRowsAvailable();
				// When a cap is set, only one page is loaded; moreRowsAvailable tells callers
				// whether the server had more.
				if(maxRowCountEnabled){
					return;
				}
				ctr++;
				firstRow += result.getRowCount();
			}while(result.getRowCount() == maxRowCount);
		}else{
			super.resetDatabase(connect, false);
		}
	}

	public boolean isMoreRowsAvailable(){
		return isConnected() && moreRowsAvailable;
	}

	protected void setData(HRResultExtractTechnicalData result){
		if(result == null){
			return;
		}
		HRExtractionNode node = (HRExtractionNode) getDataNode();
		long tsUpdate = System.currentTimeMillis();
		long effectiveDate = 0;
		try{
			int count = result.getRowCount();
			for(int i=0; i<count; i++){
				// Each row gets the same update timestamp and an effective date of zero, keyed by
				// its index within the page.
				node.getNavCursor().addAsObjects(i, tsUpdate, effectiveDate, result.getRow(i), true);
			}
		}catch(TException e){
		}
	}

	public void setMaxRowCount(int count){
		maxRowCount = count;
		// A count below 99999 turns on single-page mode, e.g. 100; 99999 or more means unlimited
		// paging.
		if(maxRowCount < MAX_ROW_COUNT_LIMIT){
			maxRowCountEnabled = true;
		}else{
			maxRowCountEnabled = false;
		}
	}

	public void setSQLExtraction(String sqlExtraction){
		disconnect();
		this.sqlExtraction = sqlExtraction;
		connect();
	}

	public void setSession(IHRSession session){
		if(this.session != session){
			disconnect();
			this.session = session;
			connect();
		}
	}

	public void sessionStateChanged(SessionChangeEvent evt){
		disconnect();
		connect();
	}

	public IHRSession getSession(){
		return session;
	}

}
