package com.quatetro.openhr.query.tp;

import com.quatetro.openhr.query.ITPQueryJobProgress;
import com.quatetro.openhr.query.QueryError;
import com.quatetro.openhr.query.TPReportResult;

import java.util.List;

/**
 * TPQueryWatchdog is used to watch a query job on the client side
 * (until the job reports it has finished). 
 *
 */
public class TPQueryWatchdog {
	
	 /**
	  * Time (in msec) between 2 job state pollings
	  */
	private static long sleepTimeMillis = 500;
	
	/**
	 * Watch a query job
	 * @param tpService the query service to poll
	 * @param jobId the query job identifier
	 * @param reportJobProgress listen query job progress informations
	 * @param errors the list (to be filled) of errors encountered during the query job   
	 * @return TPReportResult the query job result
	 */
	public TPReportResult watch( ITPQueryService tpService,
						String jobId , 
						ITPQueryJobProgress reportJobProgress,
						List<QueryError> errors) {
		// Polls every sleepTimeMillis with no timeout, so a job that never reports finished keeps
		// this loop running forever.
		try {
			QueryJobState currentState = null;
			TPReportResult res = null;
			List<QueryError> lstErr = null;
			do { 
	
				QueryJobState newState = tpService.getState(jobId);
				// A null state means no state is available yet. The loop waits and polls again
				// without touching currentState or notifying the listener.
				if (newState==null) {
					// No state available yet
					Thread.sleep(sleepTimeMillis);
					continue;
				}
				if (newState.isFinished())
				{
					// Job finished --> get results
					currentState = newState;
					res = tpService.getResult(jobId);
					lstErr = tpService.getErrors(jobId);
	
					// Server errors are appended to the caller's list, and a null list from the
					// server adds nothing.
					if ( lstErr != null )
						errors.addAll(lstErr);
					break;
				}
				// currentState only changes while a listener exists. A new step triggers onNewStep
				// followed by onStepProgress, while a change within the same step triggers only
				// onStepProgress.
				if (reportJobProgress != null) {
					if (currentState==null || 
						currentState.getStep()!=newState.getStep()) {
						reportJobProgress.onNewStep(newState.getStep());
						reportJobProgress.onStepProgress(newState.getPercentageDone());
					} else if (currentState.getPercentageDone()!=newState.getPercentageDone()) {
						reportJobProgress.onStepProgress(newState.getPercentageDone());
					}
					currentState = newState;
				}
		
				Thread.sleep(sleepTimeMillis);
			} while ( true );
			
			// The job is deleted only after a normal finish. An exception or interrupt during the
			// loop skips delete and is rethrown wrapped in a RuntimeException.
			tpService.delete(jobId);
			return res;
		} catch (Exception e) {
			throw new RuntimeException("Error while watching query job", e);
		}
	}

}
