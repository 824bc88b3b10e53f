/*
 * Answers questions about stored BLOBs through a JDBC DataSource: whether one exists, its decoded
 * content as a file, its last update timestamp and its description. Each lookup maps the five
 * parts of an IHRBlob.Key (nudoss, data structure, data section, item, nulign) onto the NUDOSS,
 * CDSTDO, CDINFO, CDRUBR and NULIGN columns. Header data is read from $$BX10 and content chunks
 * from $$BX20. Every lookup opens its own connection, runs one prepared query and closes the
 * statement and the connection in a finally block, so nothing is held between calls. The work
 * directory and the DataSource are fixed at construction and shared by all calls, and a null key
 * makes each lookup return false or null without touching the database.
 */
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
 * BLOB management service using JDBC as access mechanism for the persistence 
 * layer.
 * 
 */
public class SimpleBlobService implements IBlobService {

    /*
     * Members
     */
    
    /**
     * Logger.
     * 
     */
    private static final Log logger = OPHRCLogger.blob;
    
    /**
     * Work directory to use for the decoded files and temporary files.
     * 
     */
    private File directory;

    /**
     * DataSource to use when connecting to the persistence layer.
     * 
     */
    private DataSource dataSource;
   
    /*
     * Constructor
     */
    
    /**
     * Constructor.
     * 
     * @param directory Work directory for decoded files and temporary files.
     * @param dataSource The DataSource to use.
     * 
     * @throws IllegalArgumentException Thrown if the directory is 
     * <code>null</code>, doesn't exist, is not a directory or the given 
     * datasource is <code>null</code>.
     * 
     */
    public SimpleBlobService(File directory, DataSource dataSource) {
        
        // The null check comes first because the later checks call methods on directory and would
        // fail with a NullPointerException before any message could be built.
        if (directory == null) {
            throw new IllegalArgumentException("The given directory is null");
        }
        if (!directory.exists()) {
            throw new IllegalArgumentException("The given directory <" + 
                    directory.getAbsolutePath() + "> doesn't exist");
        }
        // A path that exists but is a regular file passes the exists check and is rejected here,
        // since getBlob creates temporary files inside this directory.
        if (!directory.isDirectory()) {
            throw new IllegalArgumentException("The given path <" + 
                    directory.getAbsolutePath() + "> doesn't "
                    + "denote a directory");
        }
        if (dataSource == null) {
            throw new IllegalArgumentException("The given datasource is null");
        }
        
        // Both fields are assigned only after all checks pass, so an instance never holds a null
        // or invalid work directory or DataSource.
        this.directory = directory;
        this.dataSource = dataSource;
        
    }

    /*
     * IBlobService Implementation
     */
    
    /**
     * @see IBlobService#exists(IHRBlob.Key)
     * 
     */
    public boolean exists(IHRBlob.Key key) throws BlobException {

        // Stays false when the key is null or no row is returned, so the caller gets false rather
        // than an exception in those cases.
        boolean exists = false;
        
        if (key != null) {
            
            if (logger.isDebugEnabled()) {
                logger.debug("Testing whether BLOB <" + key.serialize() 
                        + "> exists ...");
            }
            
            Connection conn = null;
            PreparedStatement stmt = null;
            try {
                
                conn = dataSource.getConnection();
                
                // Nudoss and nulign are written into the SQL text directly, while the three string
                // parts of the key are bound as parameters 1 to 3 in the order of the placeholders
                // below.
                stmt = conn.prepareStatement(
                        "SELECT COUNT(*) "
                        + "FROM $$BX10 "
                        + "WHERE NUDOSS=" + key.getNudoss() + " "
                        + "AND CDSTDO=? "
                        + "AND CDINFO=? "
                        + "AND CDRUBR=? "
                        + "AND NULIGN=" + key.getNulign());
                stmt.setString(1, key.getDataStructure());
                stmt.setString(2, key.getDataSection());
                stmt.setString(3, key.getItem());
                
                ResultSet rs = stmt.executeQuery();
                
                if (rs.next()) {
                    // Only a count of exactly 1 counts as existing: a count of 0 gives false, and
                    // so would a count of 2.
                    exists = 1 == rs.getInt(1);
                }

                if (logger.isDebugEnabled()) {
                    if (exists) {
                        logger.debug("BLOB <" + key.serialize() + "> " 
                                + "exists");
                    } else {
                        logger.debug("BLOB <" + key.serialize() + "> " 
                                + "doesn't exist");
                    }
                }

            } catch (SQLException e) {
                // The SQLException is wrapped in a BlobException carrying the serialized key,
                // which is the only checked exception the caller sees.
                throw new BlobException("SQL error when testing whether BLOB <" 
                        + key.serialize() + "> exists", e);
            } finally {
                // The statement is closed before the connection, and close errors are swallowed so
                // that they cannot replace a result already computed or an exception already
                // thrown.
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (SQLException e) { }
                }
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException e) { }
                }
            }
            
        }
        
        return exists;
        
    }
    
    /**
     * @see IBlobService#getBlob(IHRBlob.Key)
     * 
     */
    public File getBlob(IHRBlob.Key key) throws BlobException {
        
        // Remains null when the key is null or $$BX20 holds no chunk for it, so null means no
        // content.
        File blob = null;
        
        if (key != null) {
            
            if (logger.isDebugEnabled()) {
                logger.debug("Downloading BLOB <" + key.serialize() + "> ...");
            }
            
            Connection conn = null;
            PreparedStatement stmt = null;
            try {
                
                conn = dataSource.getConnection();
                
                // The ORDER BY NOLIGN puts the chunks in line order, which the concatenation below
                // depends on; without it the encoded text could be rebuilt out of order.
                stmt = conn.prepareStatement(
                        "SELECT ZOBANA, NOLIGN "
                        + "FROM $$BX20 "
                        + "WHERE NUDOSS=" + key.getNudoss() + " "
                        + "AND CDSTDO=? "
                        + "AND CDINFO=? "
                        + "AND CDRUBR=? "
                        + "AND NULIGN=" + key.getNulign() + " "
                        + "ORDER BY NOLIGN");
                stmt.setString(1, key.getDataStructure());
                stmt.setString(2, key.getDataSection());
                stmt.setString(3, key.getItem());
                ResultSet rs = stmt.executeQuery();
                
                // The first next() both tests for existence and moves to the first chunk, which is
                // why the loop below is a do-while that reads the current row before advancing.
                if (rs.next()) {
                    
                    if (logger.isDebugEnabled()) {
                        logger.debug("BLOB <" + key.serialize() + "> exist." 
                                + " Decoding BLOB ...");
                    }
                    
                    // The encoded text is staged in a temporary file in the work directory because
                    // BlobUtils.decodeContent works from one file to another.
                    File encoded = WFile.createTempFile("encoded-blob-", 
                            ".dat", directory);
                    FileWriter writableFile = new FileWriter(encoded);
                    BufferedWriter writer = new BufferedWriter(writableFile);
                    do {
                        // The chunks are concatenated without any line 
                        // separator
                        writer.write(rs.getString(1));
                    } while (rs.next());
                    // Closing the writer flushes the buffered text to disk; the decoder must not
                    // read the file before this, or it could see a truncated encoding.
                    writer.close();
                    writableFile.close();
                    
                    
                    // For example, chunks "AB" then "CD" are stored as "ABCD" in the encoded file,
                    // and the decoded result of that whole text goes into this second temporary
                    // file.
                    File decoded = WFile.createTempFile("blob-", 
                            ".dat", directory);
                    BlobUtils.decodeContent(encoded, decoded);
                    // The encoded file is no longer needed once decoded; the decoded file is not
                    // deleted here and stays in the work directory for the caller.
                    encoded.delete();

                    if (logger.isDebugEnabled()) {
                        logger.debug("BLOB <" + key.serialize() + "> " 
                                + "decoded to <" 
                                + decoded.getAbsolutePath() + ">");
                    }
                    
                    blob = decoded;
                    
                } else if (logger.isDebugEnabled()) {
                    logger.debug("BLOB <" + key.serialize() + "> doesn't "
                            + "exist");
                }
                
            } catch (SQLException e) {
                // SQL errors and I/O errors from the temporary files or the decoding are both
                // turned into a BlobException, with distinct messages.
                throw new BlobException("SQL error when loading BLOB <" 
                        + key.serialize() + ">", e);
            } catch (IOException e) {
                throw new BlobException("I/O error when loading BLOB <" 
                        + key.serialize() + ">", e);
            } finally {
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (SQLException e) { }
                }
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException e) { }
                }
            }

        }
        
        return blob;
        
    }

    /**
     * @see IBlobService#getLastUpdateTimestamp(IHRBlob.Key)
     * 
     */
    public Timestamp getLastUpdateTimestamp(IHRBlob.Key key) 
    throws BlobException {
        
        // Null is returned for a null key or when no $$BX10 row matches.
        Timestamp result = null;
        
        if (key != null) {

            if (logger.isDebugEnabled()) {
                logger.debug("Reading last update timestamp for BLOB <" 
                        + key.serialize() + "> ...");
            }
            
            Connection conn = null;
            PreparedStatement stmt = null;
            try {
                
                conn = dataSource.getConnection();
                
                stmt = conn.prepareStatement(
                        "SELECT TIMODI "
                        + "FROM $$BX10 "
                        + "WHERE NUDOSS=" + key.getNudoss() + " "
                        + "AND CDSTDO=? "
                        + "AND CDINFO=? "
                        + "AND CDRUBR=? "
                        + "AND NULIGN=" + key.getNulign());
                stmt.setString(1, key.getDataStructure());
                stmt.setString(2, key.getDataSection());
                stmt.setString(3, key.getItem());
                // The query selects only TIMODI, so the value is read by index 1 below.
                ResultSet rs = stmt.executeQuery();
                
                // Determine TIMODI's type: when it is stored as CHAR rather 
                // than TIMESTAMP, the value must be parsed to obtain a 
                // Timestamp object.
                ResultSetMetaData meta = rs.getMetaData();
                // The column type is taken from the result set metadata, which is available before
                // next() is called, so this works even when no row matches.
                int timodiType = -1;
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    if ("TIMODI".equals(meta.getColumnName(i))) {
                        timodiType = meta.getColumnType(i);
                        break;
                    }
                }
                // When no column named exactly TIMODI is found the type stays -1, and a
                // RuntimeException, not a BlobException, is thrown.
                if (timodiType == -1) {
                    throw new RuntimeException("Unable to retrieve TIMODI " 
                            + "column's type. Column can't be read.");
                }

                if (rs.next()) {
                    
                    // TIMESTAMP and DATE columns are read directly as a Timestamp.
                    if (Types.TIMESTAMP == timodiType 
                    || Types.DATE == timodiType) {

                        result = rs.getTimestamp(1);
                        
                    } else if (Types.CHAR == timodiType) {
                        
                        // A CHAR column is read as text and converted by TDatatype.fromStringEx,
                        // whose result is cast to Timestamp; a TException from this conversion
                        // ends up as a BlobException.
                        result = (Timestamp)TDatatype.fromStringEx(
                                (short)16, rs.getString(1));
                        
                    } else {
                        // Try it with 'getTimestamp'
                        result = rs.getTimestamp(1);
                    }
                    
                    // The result is formatted with the ISO timestamp format only when debug
                    // logging is on.
                    if (logger.isDebugEnabled()) {
                        logger.debug("BLOB <" + key.serialize() + ">'s last " 
                                + "update timestamp is <" 
                                + TFormatter.getIsoTimestampFormat().format(
                                        result) + ">");
                    }
                    
                } else if (logger.isDebugEnabled()) {
                    logger.debug("BLOB <" + key.serialize() + "> doesn't "
                            + "exist");
                }
                
            } catch (SQLException e) {
                throw new BlobException("SQL error when retrieving last " 
                        + "update timestamp for BLOB <" 
                        + key.serialize() + ">", e);
            } catch (TException e) {
                // TException can come only from the CHAR branch, so this message refers to the
                // parsing of the timestamp.
                throw new BlobException("Error when parsing last " 
                        + "update timestamp for BLOB <" 
                        + key.serialize() + ">", e);
            } finally {
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (SQLException e) { }
                }
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException e) { }
                }
            }

        }
        
        return result;
        
    }

    /**
     * @see IBlobService#getDescription(IHRBlob.Key)
     */
    public IHRBlob.Description getDescription(IHRBlob.Key key) 
    throws BlobException {
        
        // Null is returned for a null key or when no $$BX10 row matches; otherwise a new
        // BlobDescription built from that row.
        BlobDescription description = null;
        
        if (key != null) {

            if (logger.isDebugEnabled()) {
                logger.debug("Reading description for BLOB <" 
                        + key.serialize() + "> ...");
            }
            
            Connection conn = null;
            PreparedStatement stmt = null;
            try {
                
                conn = dataSource.getConnection();
                
                // SELECT * is used because the description needs several columns, which are then
                // read by name rather than by position.
                stmt = conn.prepareStatement(
                        "SELECT * "
                        + "FROM $$BX10 "
                        + "WHERE NUDOSS=" + key.getNudoss() + " "
                        + "AND CDSTDO=? "
                        + "AND CDINFO=? "
                        + "AND CDRUBR=? "
                        + "AND NULIGN=" + key.getNulign());
                stmt.setString(1, key.getDataStructure());
                stmt.setString(2, key.getDataSection());
                stmt.setString(3, key.getItem());
                ResultSet rs = stmt.executeQuery();
                
                // Determine TIMODI's type: when it is stored as CHAR rather 
                // than TIMESTAMP, the value must be parsed to obtain a 
                // Timestamp object.
                ResultSetMetaData meta = rs.getMetaData();
                // Same type detection as in getLastUpdateTimestamp, so the two methods read TIMODI
                // the same way; a change to one should be matched in the other.
                int timodiType = -1;
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    if ("TIMODI".equals(meta.getColumnName(i))) {
                        timodiType = meta.getColumnType(i);
                        break;
                    }
                }
                if (timodiType == -1) {
                    throw new RuntimeException("Unable to retrieve TIMODI " 
                            + "column's type. Column can't be read.");
                }

                if (rs.next()) {
                    
                    // The description keeps the key it was looked up with and is filled from the
                    // first matching row only.
                    description = new BlobDescription(key);
                    description.setFilename(rs.getString("NOMFIC"));
                    // The TYBLOB text is converted into an IHRBlob.Storage value through byValue.
                    description.setStorage(IHRBlob.Storage.byValue(
                            rs.getString("TYBLOB")));
                    description.setTheme(rs.getString("THEMEB"));
                    
                    // The TIMODI branches match getLastUpdateTimestamp but read the column by
                    // name, since its position in SELECT * is not fixed.
                    if (Types.TIMESTAMP == timodiType 
                    || Types.DATE == timodiType) {

                        description.setLastUpdateTimestamp(
                                rs.getTimestamp("TIMODI"));
                        
                    } else if (Types.CHAR == timodiType) {
                        
                        description.setLastUpdateTimestamp((Timestamp)
                                TDatatype.fromStringEx((short)16, 
                                        rs.getString("TIMODI")));
                        
                    } else {
                        // Try it with 'getTimestamp'
                        description.setLastUpdateTimestamp(
                                rs.getTimestamp("TIMODI"));
                    }
                    
                    if (logger.isDebugEnabled()) {
                        logger.debug("BLOB <" + key.serialize() + ">'s " 
                                + "description successfully retrieved");
                    }
                    
                } else if (logger.isDebugEnabled()) {
                    logger.debug("BLOB <" + key.serialize() + "> doesn't "
                            + "exist");
                }
                
            } catch (SQLException e) {
                throw new BlobException("SQL error when retrieving description "
                        + "for BLOB <" 
                        + key.serialize() + ">", e);
            } catch (TException e) {
                throw new BlobException("Error when parsing last " 
                        + "update timestamp for BLOB <" 
                        + key.serialize() + ">", e);
            } finally {
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (SQLException e) { }
                }
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException e) { }
                }
            }

        }
        
        return description;
        
    }
    
    /**
     * @see IBlobService#getWorkDirectory()
     * 
     */
    public File getWorkDirectory() {

        // Returns the same directory given to the constructor, where getBlob leaves its decoded
        // files.
        return directory;
        
    }

}
