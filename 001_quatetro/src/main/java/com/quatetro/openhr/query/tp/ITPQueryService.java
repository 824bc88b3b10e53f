package com.quatetro.openhr.query.tp;

import com.quatetro.openhr.query.QueryError;
import com.quatetro.openhr.query.TPReportResult;

import java.util.List;

/**
 * Job handles returned by the launch methods are passed to getState, getResult, getErrors and
 * delete; TPQueryWatchdog polls getState until the returned state reports finished, then reads
 * result and errors and calls delete.
 */
public interface ITPQueryService {

	/**
	 * This method will start a dossier report for the given nudoss
	 * @param reportParameters info on the report to run
	 * @return the name of the job, to be used by getState, getResult, getErrors  
	 */
	public String launchReport(TPReportParameters reportParameters );
	
	/**
	 * This method will start an ad hoc report
	 * @param populationParameters info on the ad hoc report to run
	 * @return the name of the job, to be used by getState, getResult, getErrors  
	 */
	public  String launchAdhocReport( TPAdhocReportParameters populationParameters);

	/**
	 * This method will start a dossier preview report
	 * @param previewParameters info on the preview to run
	 * @return the name of the job, to be used by getState, getResult, getErrors 
	 */
	public  String launchPreview( TPPreviewParameters previewParameters );
	
	/**
	 * Get the status of the report job
	 * @param jobHandle job name return by query start method
	 * @return QueryJobState 
	 */
	public  QueryJobState getState( String jobHandle );
	
	/**
	 * Get result of job
	 * @param jobHandle job name return by query start method
	 * @return a reference to TP report result 
	 */
	public  TPReportResult getResult( String jobHandle );

	/**
	 * Get errors of job
	 * @param jobHandle job name return by query start method
	 * @return a list a query errors
	 */
	public  List<QueryError> getErrors( String jobHandle );
	
	/**
	 * clear up after job is finished (result has been retrieved) 
	 * @param jobHandle job name return by query start method
	 */
	public  void delete(String jobHandle);

    /**
     * Generate sql according to given query document
     * @param populationParameters population parameters
     * @param errors errors are stored here
     * @return sql
     */
	public String generateSQL(TPPopulationParameters populationParameters, List<QueryError> errors);
	
	
	
	/**
	 * Generates SQL for layout preview 
	 * @param populationParameters population parameters
	 * @param errors possible errors are stored here
	 * @return preview SQL
	 */
	public String generatePreviewSQL(TPPreviewPopulationParameters populationParameters,List<QueryError> errors);

}
