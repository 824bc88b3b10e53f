package com.quatetro.openhr.query;

import com.quatetro.openhr.job.HRJobResultIdentifier;

import java.util.List;

/** 
 * Interface of report objects which can be submitted to an engine for execution.
 */

public interface IHRReport extends IHRQueryBase {
	/**
	 * Get the expected outputs count.
	 * @return the expected outputs count.
	 **/
	public int getOutputsCount();
    
	/**
	 * Get an expected output from a zero-based index.
	 * @param index the zero-based index of the expected output to get.
	 * @return the expected output.
	 * @throws <code>IndexOutOfBoundsException</code>
	 **/
	public HRQExpectedOutput getOutput(int index) throws IndexOutOfBoundsException;

	/**
	 * 
	 * Submit the report in batch mode.
	 *
	 * @param errors A list of QueryError objects to contain errors during SQL building.
	 * @return the result identifier of the report execution.
	 **/
	public HRJobResultIdentifier submitBatch(List<QueryError> errors);
	
	/**
	 * Submit the report in TP mode.
	 *
	 * @param output The output format and output destination.
	 * @param layout The layout to use.
	 * @param jobProgress If not null, a reference to an object implementing the ITPQueryJobProgress interface.
	 * @param errors A list of QueryError objects to contain errors during SQL building.
	 * @return the result of the report execution.
	 **/
	public TPReportResult submitTP(
			HRQExpectedOutput output,
			String layout,
			ITPQueryJobProgress jobProgress,
			List<QueryError> errors);
}
