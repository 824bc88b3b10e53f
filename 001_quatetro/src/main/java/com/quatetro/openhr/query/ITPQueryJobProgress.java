package com.quatetro.openhr.query;

/** 
 * Interface for receiving query progress.
 */
public interface ITPQueryJobProgress  {
	/**
	 * call this method when a new step is started.
	 * @param step The current step index.
	 **/
	public void onNewStep(int step);

	/**
	 * Call this method to refresh the progress of a step. This is ignore for most step where no progress can be determined.
	 * @param step The step progress value (in %).
	 **/
	public void onStepProgress(int step);

}
