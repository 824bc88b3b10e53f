package com.quatetro.openhr.beans;

import com.quatetro.datasource.TDataNode;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.exception.HRException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Helper class for processing SQL SELECT statements against an OpenHR database.<p>
 *
 * @param <T>
 *           the type of results to return (depends on the nature of the data node extractor)
 *
 */
public class HRExtractionTemplate<T> {
	
	/**
	 * Logger of the template
	 */
	private static final com.quatetro.logging.Log logger = OPHRCLogger.template;

	/**
	 * The conversation to use
	 */
	private IHRConversation conversation;
	
	/**
	 * The role to use
	 */
	private IHRRole role;
	
	/**
	 * The HR session to use
	 */
	private IHRSession session;
	
	/**
	 * The maximum rows count allowed
	 */	
	private int maxRowCount = 99999;

	/**
	 * Creates a new extraction template.
	 * 
	 * @param conversation the conversation (cannot be <code>null</code>)
	 * @param role the role (cannot be <code>null</code>)
	 */
	public HRExtractionTemplate(final IHRConversation conversation, final IHRRole role) {
		// Exactly one of conversation or session is set; a non-null conversation selects the
		// HRExtractionSource path in every query method.
		Validate.isTrue(conversation != null, "The given conversation is null");
		Validate.isTrue(role != null, "The given role is null");
		this.conversation = conversation;
		this.role = role;
	}
	
	/**
	 * Creates a new extraction template.
	 * 
	 * @param session the HR session (cannot be <code>null</code>)
	 */
	public HRExtractionTemplate(final IHRSession session) {
		// With a session the conversation stays null, so queries use HRTechnicalExtractionSource.
		Validate.isTrue(session != null, "The given session is null");
		this.session = session;
	}

	/**
	 * Get the conversation.
	 * 
	 * @return the conversation (can be <code>null</code> if the HR session is used)
	 */
	public IHRConversation getConversation() {
		return conversation;
	}

	/**
	 * Get the role.
	 * 
	 * @return the role (can be <code>null</code> id the HR session is used)
	 */
	public IHRRole getRole() {
		return role;
	}

	/**
	 * Query given SQL to create.
	 * 
	 * @param statement the SQL statement to execute (cannot be null or empty)
	 * @param extractor a callback that will extract all rows of the node and process them into an object (cannot be null)
	 * @return an arbitrary result object defined by the callback, or <code>null</code> if none
	 * @throws HRException
	 */
	public T query(final String statement, final IDataNodeExtractor<T> extractor) throws HRException {
		// The blank check rejects null, empty and whitespace-only statements before any source is
		// created.
		Validate.isTrue(!StringUtils.isBlank(statement), "The given SQL statement <" + statement + "> is blank");
		Validate.isTrue(extractor != null, "The given extractor is null");
		
		if (logger.isDebugEnabled()) {
		    logger.debug("Executing SQL statement <" + statement + "> ...");
		}
		
		if (conversation != null) {
			HRExtractionSource extractionSource = new HRExtractionSource(conversation, role);
			// The limit must be set before the statement, since setting the statement connects and
			// loads the data at once.
			extractionSource.setMaxRowCount(maxRowCount);
			extractionSource.setSQLExtraction(statement);
			// Activating the source performs the extraction; all rows are in the node before the
			// extractor runs.
			extractionSource.setActive(true);
			try {
				final TDataNode node = extractionSource.getDataNode();
				final T result = extractor.extractData(node);
				
				if (logger.isDebugEnabled()) {
				    logger.debug("Execution succeeded");
				}
				
				return result;
			}
			finally {
				// The source is deactivated even when the extractor throws, releasing the loaded
				// data.
				if (extractionSource.isActive()) {
					extractionSource.setActive(false);
				}
			}
		}
		else {
			HRTechnicalExtractionSource extractionSource = new HRTechnicalExtractionSource(session);
			extractionSource.setMaxRowCount(maxRowCount);
			extractionSource.setSQLExtraction(statement);
			extractionSource.setActive(true);
			try {
				final TDataNode node = extractionSource.getDataNode();
				final T result = extractor.extractData(node);
				
				if (logger.isDebugEnabled()) {
				    logger.debug("Execution succeeded");
				}
				
				return result;
			}
			finally {
				if (extractionSource.isActive()) {
					extractionSource.setActive(false);
				}
			}
		}
	}
	
	/**
	 * Query given SQL to create.
	 * 
	 * @param statement the SQL statement to execute (cannot be null or empty)
	 * @param handler a callback that will process n record of the node (cannot be null)
	 * @throws HRException
	 */
	public void query(final String statement, final IRecordCallbackHandler handler) throws HRException {
		Validate.isTrue(!StringUtils.isBlank(statement), "The given SQL statement <" + statement + "> is blank");
		Validate.isTrue(handler != null, "The given handler is null");
		
		if (logger.isDebugEnabled()) {
		    logger.debug("Executing SQL statement <" + statement + "> ...");
		}
		
		if (conversation != null) {
			HRExtractionSource extractionSource = new HRExtractionSource(conversation, role);
			extractionSource.setMaxRowCount(maxRowCount);
			extractionSource.setSQLExtraction(statement);
			extractionSource.setActive(true);
			try {
				final TDataNode node = extractionSource.getDataNode();
				
				// An empty result skips the loop, so the handler is never called.
				if (node.first()) {
					do {
						final int index = node.getCurrentRecord();
						
						handler.processRecord(node);
						
						// Check that the handler doesn't modify the node
						if (node.getCurrentRecord() != index) {
							throw new IllegalStateException("The node's current index was modified by the handler");
						}
					} while (node.next());
				}
				
				if (logger.isDebugEnabled()) {
				    logger.debug("Execution succeeded");
				}
			}
			finally {
				if (extractionSource.isActive()) {
					extractionSource.setActive(false);
				}
			}
		}
		else {
			HRTechnicalExtractionSource extractionSource = new HRTechnicalExtractionSource(session);
			extractionSource.setMaxRowCount(maxRowCount);
			extractionSource.setSQLExtraction(statement);
			extractionSource.setActive(true);
			try {
				final TDataNode node = extractionSource.getDataNode();
				
				if (node.first()) {
					do {
						final int index = node.getCurrentRecord();
						
						handler.processRecord(node);
						
						// Check that the handler doesn't modify the node
						if (node.getCurrentRecord() != index) {
							throw new IllegalStateException("The node's current index was modified by the handler");
						}
					} while (node.next());
				}
				
				if (logger.isDebugEnabled()) {
				    logger.debug("Execution succeeded");
				}
			}
			finally {
				if (extractionSource.isActive()) {
					extractionSource.setActive(false);
				}
			}
		}
	}
	
	/**
	 * Query given SQL, mapping each row to a Java object via the given mapper.
	 * 
	 * @param statement the SQL statement to execute (cannot be null or empty)
	 * @param mapper a callback that will map one object per row (cannot be null)
	 * @return the result list, containing mapped objects
	 * @throws HRException
	 */
	public List<T> query(final String statement, final IRecordMapper<T> mapper) throws HRException {
		Validate.isTrue(!StringUtils.isBlank(statement), "The given SQL statement <" + statement + "> is blank");
		Validate.isTrue(mapper != null, "The given mapper is null");
		
		if (logger.isDebugEnabled()) {
		    logger.debug("Executing SQL statement <" + statement + "> ...");
		}
		
		if (conversation != null) {
			HRExtractionSource extractionSource = new HRExtractionSource(conversation, role);
			extractionSource.setMaxRowCount(maxRowCount);
			extractionSource.setSQLExtraction(statement);
			extractionSource.setActive(true);
			List<T> results = null;
			try {
				final TDataNode node = extractionSource.getDataNode();
				
				// The record count sizes the list, so one mapped object is expected per row.
				results = new ArrayList<T>(node.getRecordCount());
				
				if (node.first()) {
					do {
						final int index = node.getCurrentRecord();
						// The mapper gets both the node and the row index; it must not move the
						// cursor.
						final T result = mapper.mapRecord(node, index);
						
						// Check that the mapped doesn't modify the node
						if (node.getCurrentRecord() != index) {
							throw new IllegalStateException("The node's current index was modified by the mapped");
						}
						
						results.add(result);
					} while (node.next());
				}
			}
			finally {
				if (extractionSource.isActive()) {
					extractionSource.setActive(false);
				}
			}
			
			if (logger.isDebugEnabled()) {
			    logger.debug("Execution succeeded");
			}
			
			// results stays null only if getDataNode or getRecordCount threw, and then the
			// exception propagates first; in practice an empty list is returned from the
			// ArrayList.
			if (results == null) {
				return Collections.emptyList();
			}
			return results;
		}
		else {
			HRTechnicalExtractionSource extractionSource = new HRTechnicalExtractionSource(session);
			extractionSource.setMaxRowCount(maxRowCount);
			extractionSource.setSQLExtraction(statement);
			extractionSource.setActive(true);
			List<T> results = null;
			try {
				final TDataNode node = extractionSource.getDataNode();
				
				results = new ArrayList<T>(node.getRecordCount());
				
				if (node.first()) {
					do {
						final int index = node.getCurrentRecord();
						final T result = mapper.mapRecord(node, index);
						
						// Check that the mapped doesn't modify the node
						if (node.getCurrentRecord() != index) {
							throw new IllegalStateException("The node's current index was modified by the mapped");
						}
						
						results.add(result);
					} while (node.next());
				}
			}
			finally {
				if (extractionSource.isActive()) {
					extractionSource.setActive(false);
				}
			}
			
			if (logger.isDebugEnabled()) {
			    logger.debug("Execution succeeded");
			}
			
			if (results == null) {
				return Collections.emptyList();
			}
			return results;
		}
	}

	/**
	 * Get the maximum rows count used by the template.
	 * 
	 * @return the maxRowCount the maximum rows count
	 */
	public int getMaxRowCount() {
		return maxRowCount;
	}

	/**
	 * Set the maximum row count.<p>
	 * Once you have set this property, the method limits the number of row to extract.
	 * 
	 * @param maxRowCount the maximum row count to set
	 */
	public void setMaxRowCount(int maxRowCount) {
		// No bounds check; values below 99999 make the sources fetch a single batch only.
		this.maxRowCount = maxRowCount;
	}

	/**
	 * Get the HR session used by this template.
	 * 
	 * @return the HR session (can be <code>null</code> if a conversation is used)
	 */
	public IHRSession getSession() {
		return session;
	}

}
