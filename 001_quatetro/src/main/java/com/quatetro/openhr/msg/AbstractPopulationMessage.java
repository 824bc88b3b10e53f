package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * This abstract class represents population request messages. Without a SQL
 * statement, a population ID is required and no activity may be given. With a
 * SQL statement, the population ID and the activity are exclusive.
 */
public abstract class AbstractPopulationMessage extends HRUserMessage {
	
	private static final long serialVersionUID = 1L;

	private String sqlStatement;
	private String dataStructure;
	private String populationId;
	private String activity;

	/**
	 * Ensures that the data passed to an instance of this class is consistent.
	 * 
	 * @throws MessageException if the population ID, activity and SQL statement
	 *         are inconsistent or the formatted SQL statement is too long
	 */
	protected void checkConsistency() throws MessageException {
		// Blank covers null, empty and whitespace-only, so a statement of spaces counts as no SQL
		// at all.
		if (StringUtils.isBlank(sqlStatement)) {
			if (StringUtils.isBlank(populationId)) {
				throw new MessageException("Since no SQL statement was provided, the attribute 'population ID' is mandatory");
			} else {
				// Without SQL the population is named by its ID alone, so an activity alongside it
				// is rejected.
				if (!StringUtils.isBlank(activity)) {
					throw new MessageException("Since no SQL statement was provided, the attribute 'activity ID' is forbidden");
				}
			}
		} else {
			// With SQL, either one of population ID and activity may be given or neither, but
			// never both.
			if (!StringUtils.isBlank(populationId) && !StringUtils.isBlank(activity)) {
				throw new MessageException("Population ID and activity ID attributes are exclusive when a SQL statement is provided");
			}
			// The limit applies to the formatted text, so a statement accepted by setSqlStatement
			// at 9999 chars can still fail here if formatting lengthens it.
			String sql = formatSQL(sqlStatement);
			if (sql.length() > 9999) {
				throw new MessageException(" The SQL statement is too long (" + Integer.toString(sql.length()) + " chars), max is 9999 chars");
			}
		}
	}

	/**
	 * Gets the activity for identifying the population. One of activity and
	 * populationId has to be null.
	 * 
	 * @return the activity
	 */
	public String getActivity() {
		return activity;
	}

	/**
	 * Sets the activity for identifying the population. One of activity and
	 * populationId has to be null.
	 * 
	 * @param activity the activity to set
	 * @throws IllegalArgumentException activity too long
	 */
	public void setActivity(String activity) throws IllegalArgumentException {
		// Null is accepted here and clears the activity; the emptiness rules are enforced later by
		// checkConsistency.
		if (activity != null) {
			// A 21-character activity throws IllegalArgumentException here, before the field is
			// changed.
			Validate.isTrue(activity.length() <= 20, 
					"The given activity ID is too long (" + Integer.toString(activity.length()) + " chars), max is 20 chars");
		}
		this.activity = activity;
	}

	/**
	 * Gets the populationId (20 chars).
	 * 
	 * @return the populationId
	 */
	public String getPopulationId() {
		return populationId;
	}

	/**
	 * Sets the populationId (20 chars).
	 * 
	 * @param populationId the populationId to set
	 * @throws IllegalArgumentException population ID too long (max 20 characters)
	 */
	public void setPopulationId(String populationId) throws IllegalArgumentException {
		if (populationId != null) {
			// Same 20-character limit as the activity; the old value is kept when validation
			// fails.
			Validate.isTrue(populationId.length() <= 20, 
					"The given population ID is too long (" + Integer.toString(populationId.length()) + " chars), max is 20 chars");
		}
		this.populationId = populationId;
	}

	/**
	 * Gets the dataStructure (2 chars).
	 * 
	 * @return the dataStructure
	 */
	public String getDataStructure() {
		return dataStructure;
	}

	/**
	 * Sets the dataStructure (2 chars).
	 * 
	 * @param dataStructure the dataStructure to set
	 * @throws IllegalArgumentException data structure too long (max 2 characters)
	 */
	public void setDataStructure(String dataStructure) throws IllegalArgumentException {
		if (dataStructure != null) {
			// Allows at most two characters; null and the empty string both pass.
			Validate.isTrue(dataStructure.length() <= 2, 
					"The given data structure is too long (" + Integer.toString(dataStructure.length()) + " chars, max is 2 chars)");
		}
		this.dataStructure = dataStructure;
	}

	/**
	 * Gets the sqlStatement (max 9999 chars).
	 * 
	 * @return the sqlStatement
	 */
	public String getSqlStatement() {
		return sqlStatement;
	}

	/**
	 * Sets the sqlStatement (max 9999 chars).
	 * 
	 * @param sqlStatement the sqlStatement to set
	 * @throws IllegalArgumentException SQL statement too long (max 9999 characters)
	 */
	public void setSqlStatement(String sqlStatement) throws IllegalArgumentException {
		if (sqlStatement != null) {
			// Checks the raw length only; the formatted length is checked again in
			// checkConsistency.
			Validate.isTrue(sqlStatement.length() <= 9999, 
					"The given SQL statement is too long (" + Integer.toString(sqlStatement.length()) + " chars, max is 9999 chars)");
		}
		this.sqlStatement = sqlStatement;
	}

}
