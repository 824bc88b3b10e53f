/*
 * Lists role templates and looks one up by ID by reading distinct ROLMOD and TIMEXP pairs from
 * table RM10 through a technical extraction source bound to the session given at construction.
 * Each row's publishing timestamp is read natively, or parsed from a string when the database type
 * is 5. The session then supplies the template object for that ID and timestamp. Both methods
 * activate the source before reading and deactivate it in a finally block, so the source is
 * released even when parsing or the session lookup throws.
 */
package com.quatetro.openhr.helper;

import com.quatetro.datasource.TDataNode;
import com.quatetro.logging.Log;
import com.quatetro.openhr.IHRRoleTemplate;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.beans.HRTechnicalExtractionSource;
import com.quatetro.util.TFormatter;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Role template provider.
 */

public class RoleTemplateProvider implements IRoleTemplateProvider
{
    /**
     * Logger.
     */

    private static final Log logger = OPHRCLogger.main;

    /**
     * Session.
     */

    private IHRSession session;

    /**
     * Constructor.
     *
     * @param pSession session
     */

    public RoleTemplateProvider(IHRSession pSession)
    {
        // Data validation

        Validate.isTrue(pSession != null, "The given session is null");

        // The session is kept for every later query; both lookups use it for the extraction
        // source, the database type and the role templates themselves.
        session = pSession;
    }

    /**
     * Lists the available role templates.
     *
     * @return role templates sorted by name
     */

    public List<IHRRoleTemplate> findAll()
    {
        List<IHRRoleTemplate> result = new ArrayList<IHRRoleTemplate>();

        if (logger.isDebugEnabled())
            logger.debug("Listing all role templates ...");

        HRTechnicalExtractionSource extractionSource = new HRTechnicalExtractionSource();

        extractionSource.setSession(session);
        // DISTINCT applies to the ID and timestamp pair, so one ID published with two timestamps
        // yields two rows and two list entries; ORDER BY ROLMOD gives the name order the method
        // promises.
        extractionSource.setSQLExtraction("SELECT DISTINCT ROLMOD, TIMEXP FROM RM10 ORDER BY ROLMOD");
        extractionSource.setActive(true);

        try
        {
            TDataNode node = extractionSource.getDataNode();

            // With no rows, first() is false and an empty list is returned, never null.
            if (node.first())
            {
                do
                {
                    String template = node.getStringByName("ROLMOD");
                    Date publishingTimestamp;

                    // On SQL Server databases (type 5) the timestamp column is read as a string and parsed

                    if (5 == session.getDatabase().getType())
                    {
                        try
                        {
                            publishingTimestamp = new Timestamp(TFormatter.getSqlTimestampFormat().parse(node.getStringByName("TIMEXP")).getTime());
                        }
                        catch (ParseException e)
                        {
                            // A parse failure aborts the whole listing, with no partial result;
                            // the finally block below still deactivates the source.
                            throw new RuntimeException("Parsing error when processing a timestamp column on a SQL Server database", e);
                        }
                    }
                    else
                    {
                        publishingTimestamp = node.getDatetimeByName("TIMEXP");
                    }

                    // Whatever the session returns for the pair is added in row order, so the list
                    // follows the query's ordering.
                    result.add(session.getRoleTemplate(template, publishingTimestamp));
                }
                while (node.next());
            }
        }
        finally
        {
            // The source is deactivated only while it is still active, so this cleanup runs once
            // on both the normal and the exception paths.
            if (extractionSource.isActive())
                extractionSource.setActive(false);
        }

        if (logger.isDebugEnabled())
            logger.debug("Listed " + Integer.toString(result.size()) + " role template(s)");

        return result;
    }

    /**
     * Gets a role template.
     *
     * @param template role template ID
     * @return role template (<code>null</code> if no role template matches the given ID)
     */

    public IHRRoleTemplate getRoleTemplate(String template)
    {
        // Data validation

        Validate.isTrue(!StringUtils.isBlank(template), "The given role template ID <" + template + "> is blank");

        // Stays null when no row matches, which is the documented not-found result.
        IHRRoleTemplate roleTemplate = null;

        if (logger.isDebugEnabled())
            logger.debug("Getting role template <" + template + "> ...");

        HRTechnicalExtractionSource extractionSource = new HRTechnicalExtractionSource();

        extractionSource.setSession(session);
        // Quotes are doubled so that the ID can't end the SQL literal
        extractionSource.setSQLExtraction("SELECT DISTINCT ROLMOD, TIMEXP FROM RM10 WHERE ROLMOD=<QB>" + StringUtils.replace(template, "'", "''") + "<QE>");
        extractionSource.setActive(true);

        try
        {
            TDataNode node = extractionSource.getDataNode();

            if (node.first())
            {
                // Rows are distinct ID and timestamp pairs, so two rows mean the same ID carries
                // two publishing timestamps; that case throws before any template is fetched, and
                // the finally block still releases the source.
                if (node.getRecordCount() > 1)
                    throw new IllegalStateException("Found too many templates (" + node.getRecordCount() + ") with ID <" + template + "> " + "(only one expected)");

                // Given the count check above, this loop body runs for a single row, and its
                // template becomes the result.
                do
                {
                    Date publishingTimestamp;

                    // On SQL Server databases (type 5) the timestamp column is read as a string and parsed

                    if (5 == session.getDatabase().getType())
                    {
                        try
                        {
                            publishingTimestamp = new Timestamp(TFormatter.getSqlTimestampFormat().parse(node.getStringByName("TIMEXP")).getTime());
                        }
                        catch (ParseException e)
                        {
                            throw new RuntimeException("Parsing error when processing a timestamp column on a SQL Server database", e);
                        }
                    }
                    else
                    {
                        publishingTimestamp = node.getDatetimeByName("TIMEXP");
                    }

                    // The session is asked for the template with the exact timestamp read from the
                    // row, so the result matches the version stored in RM10.
                    roleTemplate = session.getRoleTemplate(template, publishingTimestamp);
                }
                while (node.next());
            }
        }
        finally
        {
            if (extractionSource.isActive())
                extractionSource.setActive(false);
        }

        if (logger.isDebugEnabled())
            logger.debug("Retrieved role template <" + template + ">");

        return roleTemplate;
    }
}
