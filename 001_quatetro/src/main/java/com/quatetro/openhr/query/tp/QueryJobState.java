/*
 * Progress snapshot of a query job, returned by ITPQueryService.getState; TPQueryWatchdog polls
 * it, reports changes of step or percentage, and stops polling once isFinished is true.
 */
package com.quatetro.openhr.query.tp;

import java.io.Serializable;

public class QueryJobState implements Serializable
{

  private static final long serialVersionUID =  575104914732368068L;  

	private int m_Step;
	private int m_iPercentageDone;
	private boolean m_bFinished;
	
	public QueryJobState( int _step, int _iPercentDone )
	{
		m_Step = _step;
		m_iPercentageDone = _iPercentDone;
		m_bFinished = false;
	}
	/**
	 * The no-argument form is the finished state: step 0, 100 percent done.
	 */
	public QueryJobState(  )
	{
		m_Step = 0;
		m_iPercentageDone = 100;
		m_bFinished = true;
	}
	public boolean isFinished()
	{
		return m_bFinished;
	}
	public int getStep()
	{
		return m_Step;	
	}
	public int getPercentageDone()
	{
		return m_iPercentageDone;
	}

}
