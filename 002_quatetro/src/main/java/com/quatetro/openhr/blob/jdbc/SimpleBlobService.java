package com.quatetro.openhr.blob.jdbc;

import com.quatetro.blob.BlobUtils;
import com.quatetro.logging.Log;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.blob.IHRBlob;
import com.quatetro.openhr.impl.BlobDescription;
import com.quatetro.util.TDatatype;
import com.quatetro.util.TException;
import com.quatetro.util.TFormatter;
import com.quatetro.wutil.WFile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import javax.sql.DataSource;

/**
 * <p>
 * Simple but robust JDBC based BLOB upload/download service.
 * </p>
 * 
 */
public class SimpleBlobService implements IBlobService
{
	/**
	 * Logger used by this device.
	 */
	private static final Log logger = OPHRCLogger.blob;
	
	/**
	 * The directory to use to store temporary files.
	 */
	private File directory;
	
	/**
	 * The datasource to use to retrieve JDBC connections.
	 */
	private DataSource dataSource;

	/**
	 * <p>
	 * Instantiates a service with the given parameters.
	 * </p>
	 * 
	 * @param directory The directory to use to store temporary files. The directory must exist and
	 *        be accessible.
	 * @param dataSource The JDBC datasource to use to retrieve the connection. The datasource must
	 *        not be <b><code>null</code></b>.
	 */
	public SimpleBlobService(final File directory, final DataSource dataSource) 
	{
		// Directory and datasource are checked once here, so every later method can use both
		// fields without a null test; a path that exists but is a plain file is rejected as well.
		if (null == directory) {
			throw new IllegalArgumentException("The given directory is null");
		} else if (! directory.exists()) {
			throw new IllegalArgumentException("The given directory <" + directory.getAbsolutePath() + 
				"> doesn't exist");
		} else if (! directory.isDirectory()) {
			throw new IllegalArgumentException("The given path <" + directory.getAbsolutePath() + 
				"> doesn't denote a directory");
		}
		
		if (null == dataSource) {
			throw new IllegalArgumentException("The given datasource is null");
		}
		
		this.directory = directory;
		this.dataSource = dataSource;
	}
	
	/**
	 * Binds the key's columns (NUDOSS, CDSTDO, CDINFO, CDRUBR, NULIGN) to the first five parameters
	 * of the given statement.
	 */
	private static void bindKey(final PreparedStatement statement, final IHRBlob.Key key) throws SQLException
	{
		// NUDOSS and NULIGN go through setObject so the driver picks the SQL type from whatever
		// object the key returns; the three codes are forced to strings, so a char code like 'A'
		// is bound as "A".
		statement.setObject(1, key.getNudoss());
		statement.setString(2, String.valueOf(key.getDataStructure()));
		statement.setString(3, String.valueOf(key.getDataSection()));
		statement.setString(4, String.valueOf(key.getItem()));
		statement.setObject(5, key.getNulign());
	}
	
	/** {@inheritDoc} */
	public boolean exists(final IHRBlob.Key key) throws BlobException 
	{
		// A null key never reaches the database: the method returns false without opening a
		// connection.
		boolean exists = false;
		
		if (null != key) {
			if (logger.isDebugEnabled()) {
				logger.debug("Testing whether BLOB <" + key.serialize() + "> exists ...");
			}
			
			Connection connection = null;
			PreparedStatement statement = null;
			try {
				connection = dataSource.getConnection();
				statement = connection.prepareStatement("SELECT COUNT(*) FROM $$BX10 WHERE " + 
					"NUDOSS=? AND " + 
					"CDSTDO=? AND " + 
					"CDINFO=? AND " + 
					"CDRUBR=? AND " + 
					"NULIGN=?");
				bindKey(statement, key);
				ResultSet resultSet = statement.executeQuery();
				
				if (resultSet.next()) {
					// Only a count of exactly 1 counts as present; a count of 0 or a duplicated
					// key giving 2 both report false.
					exists = (1 == resultSet.getInt(1));
				}
				
				if (logger.isDebugEnabled()) {
					if (exists) {
						logger.debug("BLOB <" + key.serialize() + "> exists");
					} else {
						logger.debug("BLOB <" + key.serialize() + "> doesn't exist");
					}
				}
			} catch (SQLException e) {
				throw new BlobException("SQL error when testing whether BLOB <" + key.serialize() + "> exists", e);
			} finally {
				// The statement is closed before the connection, and a failing close is swallowed
				// so it never hides the exception thrown from the try block.
				if (null != statement) {
					try {
						statement.close();
					} catch (SQLException e) {
						// Ignored ...
					}
				}
				
				if (null != connection) {
					try {
						connection.close();
					} catch (SQLException e) {
						// Ignored ...
					}
				}
			}
		}
		
		return exists;
	}

	/** {@inheritDoc} */
	public File getBlob(final IHRBlob.Key key) throws BlobException 
	{
		File file = null;
		
		if (null != key) {
			if (logger.isDebugEnabled()) {
				logger.debug("Downloading BLOB <" + key.serialize() + "> ...");
			}
			
			Connection connection = null;
			PreparedStatement statement = null;
			try {
				connection = dataSource.getConnection();
				// ORDER BY NOLIGN keeps the chunks in line order; without it the concatenated
				// encoded text could come back shuffled and fail to decode.
				statement = connection.prepareStatement("SELECT ZOBANA, NOLIGN FROM $$BX20 WHERE " + 
					"NUDOSS=? AND " + 
					"CDSTDO=? AND " + 
					"CDINFO=? AND " + 
					"CDRUBR=? AND " + 
					"NULIGN=? " + 
					"ORDER BY NOLIGN");
				bindKey(statement, key);
				
				ResultSet resultSet = statement.executeQuery();
				// One next() call both tests existence and positions on the first chunk, which is
				// why the loop below is a do/while and not a while.
				if (resultSet.next()) {
					if (logger.isDebugEnabled()) {
						logger.debug("BLOB <" + key.serialize() + "> exist. Decoding BLOB ...");
					}
					
					// The encoded text is staged in a temp file inside the work directory, so a
					// large BLOB is never held in memory as one string.
					File encodedFile = WFile.createTempFile("encoded-blob-", ".dat", directory);
					FileWriter fileWriter = new FileWriter(encodedFile);
					BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
					do {
						// Append the chunk's encoded content.
						bufferedWriter.write(resultSet.getString(1));
						
					} while (resultSet.next());
					// The buffered writer is closed before decoding, because decodeContent reads
					// the file and would otherwise miss unflushed chunks.
					bufferedWriter.close();
					fileWriter.close();
					
					// The decoded file is left in the work directory and handed to the caller, who
					// then owns it and must delete it; only the encoded staging file is removed
					// here.
					File blobFile = WFile.createTempFile("blob-", ".dat", directory);
					BlobUtils.decodeContent(encodedFile, blobFile);
					encodedFile.delete();
					
					if (logger.isDebugEnabled()) {
						logger.debug("BLOB <" + key.serialize() + "> decoded to <" + blobFile.getAbsolutePath() + ">");
					}
					
					file = blobFile;
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("BLOB <" + key.serialize() + "> doesn't exist");
					}
				}
			} catch (SQLException e) {
				throw new BlobException("SQL error when loading BLOB <" + key.serialize() + ">", e);
			} catch (IOException e) {
				throw new BlobException("I/O error when loading BLOB <" + key.serialize() + ">", e);
			} finally {
				if (null != statement) {
					try {
						statement.close();
					} catch (SQLException e) {
						// Ignored ...
					}
				}
				
				if (null != connection) {
					try {
						connection.close();
					} catch (SQLException e) {
						// Ignored ...
					}
				}
			}
		}
		
		return file;
	}

	/** {@inheritDoc} */
	public Timestamp getLastUpdateTimestamp(final IHRBlob.Key key) throws BlobException 
	{
		// Stays null for a null key or a missing row, so callers cannot tell those two cases
		// apart.
		Timestamp lastUpdateTimestamp = null;
		
		if (null != key) {
			if (logger.isDebugEnabled()) {
				logger.debug("Reading last update timestamp for BLOB <" + key.serialize() + "> ...");
			}
			
			Connection connection = null;
			PreparedStatement statement = null;
			try {
				connection = dataSource.getConnection();
				statement = connection.prepareStatement("SELECT TIMODI FROM $$BX10 WHERE " + 
					"NUDOSS=? AND " + 
					"CDSTDO=? AND " + 
					"CDINFO=? AND " + 
					"CDRUBR=? AND " + 
					"NULIGN=?");
				bindKey(statement, key);
				ResultSet resultSet = statement.executeQuery();
				
				// Scan the query's metadata to retrieve the type of the only returned column (TIMODI).
				ResultSetMetaData metaData = resultSet.getMetaData();				
				// -1 marks "TIMODI not found"; the metadata is scanned before next() so the
				// extraction method can be chosen even when no row is returned.
				int type = -1;
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					if ("TIMODI".equals(metaData.getColumnName(i))) {
						type = metaData.getColumnType(i);
						break;
					}
				}
				// A missing TIMODI column ends the read with an unchecked exception that is not
				// wrapped in BlobException.
				if (-1 == type) {
					// The TIMODI column was not found. Abort the read.
					throw new RuntimeException("Unable to retrieve TIMODI column's type. Column can't be read.");
				}
				
				// The CHAR branch parses the text through TDatatype as a timestamp and casts
				// the result to Timestamp; a parse failure surfaces as TException and is wrapped
				// below.
				if (resultSet.next()) {
					// Examine the TIMODI column's type to determine what method of the ResultSet to
					// use to extract the data.
					if (Types.TIMESTAMP == type || Types.DATE == type) {
						
						// A DATE column is read the same way as a TIMESTAMP column.
						lastUpdateTimestamp = resultSet.getTimestamp(1);
						
					} else if (Types.CHAR == type) {
						
						// Some drivers expose the timestamp as a CHAR column, so the returned
						// String must be parsed.
						lastUpdateTimestamp = (Timestamp) TDatatype.fromStringEx(TDatatype.TIMESTAMP, 
							resultSet.getString(1));
						
					} else {
						// Assume any other types can be extracted as timestamps to ease handling
						// of drivers that do not follow the JDBC standard.
						lastUpdateTimestamp = resultSet.getTimestamp(1);
					}
					
					// When debug logging is on, the ISO formatter is given the timestamp read
					// above, which may be null if the column was null.
					if (logger.isDebugEnabled()) {
						logger.debug("BLOB <" + key.serialize() + ">'s last update timestamp is <" + 
							TFormatter.getIsoTimestampFormat().format(lastUpdateTimestamp) + ">");
					}
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("BLOB <" + key.serialize() + "> doesn't exist");
					}
				}
			} catch (SQLException e) {
				throw new BlobException("SQL error when retrieving last update timestamp for BLOB <" + key.serialize() + ">", e);
			} catch (TException e) {
				throw new BlobException("Error when parsing last update timestamp for BLOB <" + key.serialize() + ">", e);
			} finally {
				if (null != statement) {
					try {
						statement.close();
					} catch (SQLException e) {
						// Ignored ...
					}
				}
				
				if (null != connection) {
					try {
						connection.close();
					} catch (SQLException e) {
						// Ignored ...
					}
				}
			}
		}
		
		return lastUpdateTimestamp;
	}

	/** {@inheritDoc} */
	public IHRBlob.Description getDescription(final IHRBlob.Key key) throws BlobException 
	{
		BlobDescription description = null;
		
		if (null != key) {
			if (logger.isDebugEnabled()) {
				logger.debug("Reading description for BLOB <" + key.serialize() + "> ...");
			}
			
			Connection connection = null;
			PreparedStatement statement = null;
			try {
				connection = dataSource.getConnection();
				// SELECT * is used so that NOMFIC, TYBLOB and THEMEB can be read by name along
				// with TIMODI, whose type is resolved the same way as in getLastUpdateTimestamp.
				statement = connection.prepareStatement("SELECT * FROM $$BX10 WHERE " + 
					"NUDOSS=? AND " + 
					"CDSTDO=? AND " + 
					"CDINFO=? AND " + 
					"CDRUBR=? AND " + 
					"NULIGN=?");
				bindKey(statement, key);
				ResultSet resultSet = statement.executeQuery();
				
				// Scan the query's metadata to retrieve the type of the TIMODI column.
				ResultSetMetaData metaData = resultSet.getMetaData();				
				// This type lookup matches the one in getLastUpdateTimestamp; a change to one
				// should be made in both.
				int type = -1;
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					if ("TIMODI".equals(metaData.getColumnName(i))) {
						type = metaData.getColumnType(i);
						break;
					}
				}
				if (-1 == type) {
					// The TIMODI column was not found. Abort the read.
					throw new RuntimeException("Unable to retrieve TIMODI column's type. Column can't be read.");
				}
				
				// A description is built only when the row exists; otherwise null is returned,
				// just as for a null key.
				if (resultSet.next()) {
					description = new BlobDescription(key);
					description.setFilename(resultSet.getString("NOMFIC"));
					// TYBLOB's raw string is mapped to a Storage value through byValue.
					description.setStorage(IHRBlob.Storage.byValue(resultSet.getString("TYBLOB")));
					description.setTheme(resultSet.getString("THEMEB"));
					
					if (Types.TIMESTAMP == type || Types.DATE == type) {
						
						// A DATE column is read the same way as a TIMESTAMP column.
						description.setLastUpdateTimestamp(resultSet.getTimestamp("TIMODI"));
						
					} else if (Types.CHAR == type) {
						
						// Some drivers expose the timestamp as a CHAR column, so the returned
						// String must be parsed.
						description.setLastUpdateTimestamp((Timestamp) TDatatype.fromStringEx(TDatatype.TIMESTAMP, 
							resultSet.getString("TIMODI")));
						
					} else {
						// Assume any other types can be extracted as timestamps to ease handling
						// of drivers that do not follow the JDBC standard.
							description.setLastUpdateTimestamp(resultSet.getTimestamp("TIMODI"));
					}
					
					if (logger.isDebugEnabled()) {
						logger.debug("BLOB <" + key.serialize() + ">'s description successfully retrieved");
					}
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("BLOB <" + key.serialize() + "> doesn't exist");
					}
				}
			} catch (SQLException e) {
				throw new BlobException("SQL error when retrieving description for BLOB <" + key.serialize() + ">", e);
			} catch (TException e) {
				throw new BlobException("Error when parsing last update timestamp for BLOB <" + key.serialize() + ">", e);
			} finally {
				if (null != statement) {
					try {
						statement.close();
					} catch (SQLException e) {
						// Ignored ...
					}
				}
				
				if (null != connection) {
					try {
						connection.close();
					} catch (SQLException e) {
						// Ignored ...
					}
				}
			}
		}
		
		return description;
	}

	/** {@inheritDoc} */
	public File getWorkDirectory() 
	{
		// Returns the same directory given to the constructor, which is where getBlob writes its
		// temp files.
		return directory;
	}
}
