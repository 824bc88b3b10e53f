package com.quatetro.openhr.dossier.helper;

import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HROccur;
import com.quatetro.openhr.topology.IFtpLink;
import com.quatetro.wutil.WFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Class providing helper methods to deal with the ZO/3Q data structure. This
 * structure is used to manage export of selection query executions (output
 * files).
 * 
 */
public class ZO3Q extends MultipleOccurrenceWrapper
{
    /**
     * "Output type" item.
     */
    public final static String OUTPUT_TYPE_ITEM = "TYPOUT";

    /**
     * "Role parameter" item.
     */
    public final static String ROLE_PARAMETER_ITEM = "ROLVAL";

    /**
     * "Role template" item.
     */
    public final static String ROLE_TEMPLATE_ITEM = "ROLMOD";

    /**
     * "User ID" item.
     */
    public final static String USER_ID_ITEM = "USERID";

    /**
     * "Object code" item.
     */
    public final static String OBJECT_CODE_ITEM = "CDOBCT";

    /**
     * "Phase" item.
     */
    public final static String PHASE_ITEM = "CDPHAS";

    /**
     * "Label" item.
     */
    public final static String LABEL_ITEM = "LIETAT";

    /**
     * "Archive extra information" item.
     */
    public final static String ARCHIVE_EXTRA_INFO_ITEM = "CMPARC";

    /**
     * "Vocabulary" item.
     */
    public final static String VOCABULARY_ITEM = "CDVOCA";

    /**
     * "Language" item.
     */
    public final static String LANGUAGE_ITEM = "CDLANU";

    /**
     * "Output number" item.
     */
    public final static String OUTPUT_NUMBER_ITEM = "NUMOUT";

    /**
     * "Output format" item.
     */
    public final static String OUTPUT_FORMAT_ITEM = "CDFORS";

    /**
     * "Report rank" item.
     */
    public final static String REPORT_RANK_ITEM = "RGETAT";

    /**
     * "Exploitation diagram" item.
     */
    public final static String EXPLOITATION_DIAGRAM_ITEM = "IDDIAG";

    /**
     * "Report code" item.
     */
    public final static String REPORT_CODE_ITEM = "CDETAT";

    /**
     * "Storage URL" item.
     */
    public final static String STORAGE_URL_ITEM = "URLSTO";

    /**
     * "CSV" type cell value.
     */
    public final static String OUTPUT_TYPE_CSV = "CSV";

    /**
     * "PDF" type cell value.
     */
    public final static String OUTPUT_TYPE_PDF = "FO";

    /**
     * "HTML" type cell value.
     */
    public final static String OUTPUT_TYPE_HTML = "HTM";

    /**
     * "PDF Org Chart" type cell value.
     */
    public final static String OUTPUT_TYPE_ORG_CHART_PDF = "OFO";

    /**
     * "HTML Org Chart" type cell value.
     */
    public final static String OUTPUT_TYPE_ORG_CHART_HTML = "OHT";

    /**
     * Organizationnal chart type cell value.
     */
    public final static String OUTPUT_TYPE_ORG_CHART = "ORG";

    /**
     * "Fixed size records file format" type cell value.
     */
    public final static String OUTPUT_TYPE_FIXED_SIZE_RECORD_FILE = "REC";

    /**
     * "SYLK" type cell value.
     */
    public final static String OUTPUT_TYPE_SYLK = "SLK";

    /**
     * "PRH" output format cell value.
     */
    public final static String OUTPUT_FORMAT_PRH = "PRH";

    /**
     * "Text" output format cell value.
     */
    public final static String OUTPUT_FORMAT_TEXT = "TXT";

    /**
     * "XML Data" output format cell value.
     */
    public final static String OUTPUT_FORMAT_XML_DATA = "XMD";

    /**
     * "XML" output format cell value.
     */
    public final static String OUTPUT_FORMAT_XML = "XML";

    /**
     * "Zipped XML" output format cell value.
     */
    public final static String OUTPUT_FORMAT_ZIPPED_XML = "XMZ";

    /**
     * Configuration of an FTP connection.
     */
    private final static class FTPConfiguration
    {
        /**
         * Chooses between the two transfer paths in retrieveFile: when true, path is read as a
         * directory on this machine and no FTP connection is opened.
         */
        private boolean local;

        /**
         * Host name passed to FTPClient.connect; read only when local is false.
         */
        private String hostName;

        /**
         * Port passed to FTPClient.connect together with hostName.
         */
        private int port;

        /**
         * Only "A" (active) and "P" (passive) change the client mode; any other value leaves the
         * FTPClient default untouched.
         */
        private String communicationMode;

        private String user;

        /**
         * Held as a plain string exactly as IFtpLink returned it, and passed to FTPClient.login.
         */
        private String password;

        /**
         * Remote working directory for FTP, or base directory for local reads; in local mode the
         * requested file must resolve inside it.
         */
        private String path;
    }

    /**
     * Constructor of the class.
     * 
     * @param occur occurrence wrapped by this object
     */
    public ZO3Q(HROccur occur)
    {
        // Every accessor reads and writes items on this wrapped occurrence, so all setters change
        // the dossier data directly.
        super(occur);
    }

    /**
     * Get the name of the data section managed by this object.
     * 
     * @return data section name
     */
    @Override
    public String getDataSectionName()
    {
        // Section and structure names together identify ZO/3Q; they must match the occurrence
        // handed to the constructor.
        return "3Q";
    }

    /**
     * Get the name of the data structure managed by this object.
     * 
     * @return data structure name
     */
    @Override
    public String getDataStructureName()
    {
        return "ZO";
    }

    /**
     * Get the storage URL of this output file.
     * 
     * @return storage URL
     */
    public String getStorageURL()
    {
        return (String) occur.getValue(STORAGE_URL_ITEM);
    }

    /**
     * Set the storage URL of this output file.
     * 
     * @param storageURL storage URL
     * @exception HRDossierCollectionException throwed by the 3Q data section
     */
    public void setStorageURL(String storageURL) throws HRDossierCollectionException
    {
        occur.setValue(STORAGE_URL_ITEM, storageURL);
    }

    /**
     * Get the report code.
     * 
     * @return report code
     */
    public String getReportCode()
    {
        return (String) occur.getValue(REPORT_CODE_ITEM);
    }

    /**
     * Set the report code.
     * 
     * @param reportCode report code
     * @exception HRDossierCollectionException throwed by the 3Q data section
     */
    public void setReportCode(String reportCode) throws HRDossierCollectionException
    {
        occur.setValue(REPORT_CODE_ITEM, reportCode);
    }

    /**
     * Get the exploitation diagram.
     * 
     * @return exploitation diagram
     */
    public String getExploitationDiagram()
    {
        return (String) occur.getValue(EXPLOITATION_DIAGRAM_ITEM);
    }

    /**
     * Set the exploitation diagram.
     * 
     * @param exploitationDiagram exploitation diagram
     * @exception HRDossierCollectionException throwed by the 3Q data section
     */
    public void setExploitationDiagram(String exploitationDiagram) throws HRDossierCollectionException
    {
        occur.setValue(EXPLOITATION_DIAGRAM_ITEM, exploitationDiagram);
    }

    /**
     * Get the report rank.
     * 
     * @return report rank
     */
    public int getReportRank()
    {
        // Throws NumberFormatException if the item is null, blank or not numeric; a value written
        // by setReportRank, such as "07", parses back to 7.
        return Integer.parseInt((String) occur.getValue(REPORT_RANK_ITEM));
    }

    /**
     * Set the report rank.
     * 
     * @param reportRank report rank
     * @exception HRDossierCollectionException throwed by the 3Q data section
     */
    public void setReportRank(int reportRank) throws HRDossierCollectionException
    {
        // Left-pads to at least two digits, so 7 is stored as "07" while 123 stays "123"; a
        // negative rank such as -1 becomes "-1" with no padding.
        occur.setValue(REPORT_RANK_ITEM, StringUtils.leftPad(Integer.toString(reportRank), 2, '0'));
    }

    /**
     * Get the output format.
     * 
     * @return output format
     */
    public String getOutputFormat()
    {
        return (String) occur.getValue(OUTPUT_FORMAT_ITEM);
    }

    /**
     * Set the output format.
     * 
     * @param outputFormat output format
     * @exception HRDossierCollectionException throwed by the 3Q data section
     */
    public void setOutputFormat(String outputFormat) throws HRDossierCollectionException
    {
        occur.setValue(OUTPUT_FORMAT_ITEM, outputFormat);
    }

    /**
     * Get the output number.
     * 
     * @return output number
     */
    public int getOutputNumber()
    {
        // Throws NumberFormatException when the item is null, blank or non-numeric.
        return Integer.parseInt((String) occur.getValue(OUTPUT_NUMBER_ITEM));
    }

    /**
     * Set the output number.
     * 
     * @param outputNumber output number
     * @exception HRDossierCollectionException throwed by the 3Q data section
     */
    public void setOutputNumber(int outputNumber) throws HRDossierCollectionException
    {
        // Same two-digit padding as the report rank: 3 is stored as "03".
        occur.setValue(OUTPUT_NUMBER_ITEM, StringUtils.leftPad(Integer.toString(outputNumber), 2, '0'));
    }

    /**
     * Get the language.
     * 
     * @return language
     */
    public String getLanguage()
    {
        return (String) occur.getValue(LANGUAGE_ITEM);
    }

    /**
     * Set the language.
     * 
     * @param language language
     * @exception HRDossierCollectionException throwed by the 3Q data section
     */
    public void setLanguage(String language) throws HRDossierCollectionException
    {
        occur.setValue(LANGUAGE_ITEM, language);
    }

    /**
     * Get the vocabulary.
     * 
     * @return vocabulary
     */
    public String getVocabulary()
    {
        return (String) occur.getValue(VOCABULARY_ITEM);
    }

    /**
     * Set the vocabulary.
     * 
     * @param vocabulary vocabulary
     * @exception HRDossierCollectionException throwed by the 3Q data section
     */
    public void setVocabulary(String vocabulary) throws HRDossierCollectionException
    {
        occur.setValue(VOCABULARY_ITEM, vocabulary);
    }

    /**
     * Get the value of item <code>CMPARC</code>.
     * 
     * @return value of item <code>CMPARC</code>
     */
    public String getArchiveExtraInfo()
    {
        return (String) occur.getValue(ARCHIVE_EXTRA_INFO_ITEM);
    }

    /**
     * Set the value of item <code>CMPARC</code>.
     * 
     * @param archiveExtraInfo value of item <code>CMPARC</code>
     * @exception HRDossierCollectionException thrown by the 3Q data section
     */
    public void setArchiveExtraInfo(String archiveExtraInfo) throws HRDossierCollectionException
    {
        occur.setValue(ARCHIVE_EXTRA_INFO_ITEM, archiveExtraInfo);
    }

    /**
     * Get the "Label" item.
     * 
     * @return output report label
     */
    public String getLabel()
    {
        return (String) occur.getValue(LABEL_ITEM);
    }

    /**
     * Set the "Label" item.
     * 
     * @param label output report label
     * @exception HRDossierCollectionException thrown by the 3Q data section
     */
    public void setLabel(String label) throws HRDossierCollectionException
    {
        occur.setValue(LABEL_ITEM, label);
    }

    /**
     * Get the phase of the 3Q data section.
     * 
     * @return 3Q data section phase
     */
    public String getPhase()
    {
        return (String) occur.getValue(PHASE_ITEM);
    }

    /**
     * Set the phase of the 3Q data section.
     * 
     * @param phase 3Q data section phase
     * @exception HRDossierCollectionException thrown by the 3Q data section
     */
    public void setPhase(String phase) throws HRDossierCollectionException
    {
        occur.setValue(PHASE_ITEM, phase);
    }

    /**
     * Get the value of the "Object code" item.
     * 
     * @return value of the "Object code" item
     */
    public String getObjectCode()
    {
        return (String) occur.getValue(OBJECT_CODE_ITEM);
    }

    /**
     * Set the value of the "Object code" item.
     * 
     * @param objectCode value of the "Object code" item
     * @exception HRDossierCollectionException throwed by the 3Q data section
     */
    public void setObjectCode(String objectCode) throws HRDossierCollectionException
    {
        occur.setValue(OBJECT_CODE_ITEM, objectCode);
    }

    /**
     * Get the "User ID" item.
     * 
     * @return "User ID" item
     */
    public String getUserId()
    {
        return (String) occur.getValue(USER_ID_ITEM);
    }

    /**
     * Set the "User ID" item.
     * 
     * @param userId "User ID" item
     * @exception HRDossierCollectionException throwed by the 3Q data section
     */
    public void setUserId(String userId) throws HRDossierCollectionException
    {
        occur.setValue(USER_ID_ITEM, userId);
    }

    /**
     * Get the "Role template" item.
     * 
     * @return role template
     */
    public String getRoleTemplate()
    {
        return (String) occur.getValue(ROLE_TEMPLATE_ITEM);
    }

    /**
     * Set the "Role template" item.
     * 
     * @param roleTemplate role template
     * @exception HRDossierCollectionException throwed by the 3Q data section
     */
    public void setRoleTemplate(String roleTemplate) throws HRDossierCollectionException
    {
        occur.setValue(ROLE_TEMPLATE_ITEM, roleTemplate);
    }

    /**
     * Get the "Role parameter" item.
     * 
     * @return role parameter
     */
    public String getRoleParameter()
    {
        return (String) occur.getValue(ROLE_PARAMETER_ITEM);
    }

    /**
     * Set the "Role parameter" item.
     * 
     * @param roleParameter role parameter
     * @exception HRDossierCollectionException throwed by the 3Q data section
     */
    public void setRoleParameter(String roleParameter) throws HRDossierCollectionException
    {
        occur.setValue(ROLE_PARAMETER_ITEM, roleParameter);
    }

    /**
     * Get the "Output type" item.
     * 
     * @return output type
     */
    public String getOutputType()
    {
        return (String) occur.getValue(OUTPUT_TYPE_ITEM);
    }

    /**
     * Set the "Output type" item.
     * 
     * @param outputType output type
     * @exception HRDossierCollectionException throwed by the 3Q data section
     */
    public void setOutputType(String outputType) throws HRDossierCollectionException
    {
        occur.setValue(OUTPUT_TYPE_ITEM, outputType);
    }

    /**
     * Download the file from the location indicated in item URLSTO and write it
     * to an output stream.
     * 
     * @param outputStream output stream to write the submitted file to
     * @return true if successfull, false otherwise.
     * @throws Exception
     */
    public boolean downloadOutputFile(OutputStream outputStream) throws Exception
    {
        // first try to use the exploitation diagram linked to this 3Q occurrence
        // if found in item IDDIAG, otherwise, use the one provided in item
        // IDDIAG of the 00 data section
        String exploitationDiagram = (String) occur.getValue(ZO3Q.EXPLOITATION_DIAGRAM_ITEM);
        // Falls back to the diagram on the 00 data section only when this occurrence's IDDIAG is
        // null, empty or whitespace.
        if (StringUtils.isBlank(exploitationDiagram))
        {
            // Assumes the dossier holds a 00 data section with an occurrence; otherwise this chain
            // can throw before any transfer begins.
            HROccur abOccur = occur.getDataSection().getDossier().getDataSectionByName("00").getOccur();
            exploitationDiagram = (String) abOccur.getValue(ZO3Q.EXPLOITATION_DIAGRAM_ITEM);
        }

        // retrieve FTP configuration
        FTPConfiguration ftpConfiguration = getConfiguration(exploitationDiagram);

        // copy the target file to the output stream
        return retrieveFile(ftpConfiguration, (String) occur.getValue(ZO3Q.STORAGE_URL_ITEM), outputStream);
    }

    /**
     * Get the FTP configuration for the archives of the current user.
     * 
     * @param exploitationDiagram optional exploitation diagram
     * @return FTP configuration
     * @throws Exception
     */
    private FTPConfiguration getConfiguration(String exploitationDiagram) throws Exception
    {
        // The session is reached through the dossier, its collection, the conversation and the
        // user, so this wrapper must already be attached to a live dossier collection.
        IHRSession session = occur.getDataSection().getDossier().getDossierCollection().getConversation().getUser()
                        .getSession();
        return getConfiguration(exploitationDiagram, session);
    }

    /**
     * Get the FTP configuration for the archives of the current user.
     * 
     * @param exploitationDiagram exploitation diagram
     * @param session current session
     * @return FTP configuration
     * @throws Exception
     */
    private FTPConfiguration getConfiguration(String exploitationDiagram, IHRSession session) throws Exception
    {
        // The exploitation diagram selects the query exploitation, and its
        // archive-volume-to-client link supplies every connection setting below.
        IFtpLink link = session.getSystemTopology().getEnvironment().getQueryExploitation(exploitationDiagram)
                        .getArchiveVolumeToClientLink();

        // Copies the link's settings into a private holder so that retrieveFile depends only on
        // these seven fields.
        FTPConfiguration configuration = new FTPConfiguration();
        configuration.communicationMode = link.getCommunicationMode();
        configuration.hostName = link.getHostName();
        configuration.local = link.isLocal();
        configuration.password = link.getPassword();
        configuration.path = link.getPath();
        configuration.port = link.getPort();
        configuration.user = link.getUser();

        return configuration;
    }

    /**
     * Retrieve a file stored on the current exploitation diagram and write it
     * to an output stream.
     * 
     * @param ftpConfiguration FTP configuration to the exploitation diagram
     * @param fileName file name
     * @param outputStream output stream to write the submitted file to
     * @return true if successfull, false otherwise.
     */
    @SuppressWarnings("deprecation")
    private boolean retrieveFile(FTPConfiguration ftpConfiguration, String fileName, OutputStream outputStream)
    {
        // Every failure path in this method returns false rather than throwing; callers cannot
        // tell a login failure from a missing file or an I/O error.
        if (!ftpConfiguration.local)
        {
            try
            {
                FTPClient client = new FTPClient();
                // Connecting happens before the mode is chosen; FTPClient applies the active or
                // passive setting to the data connections it opens later.
                client.connect(ftpConfiguration.hostName, ftpConfiguration.port);
                if ("A".equals(ftpConfiguration.communicationMode))
                {
                    client.enterLocalActiveMode();
                }
                else if ("P".equals(ftpConfiguration.communicationMode))
                {
                    client.enterLocalPassiveMode();
                }
                // A rejected login disconnects before returning so the control connection is not
                // left open.
                if (!client.login(ftpConfiguration.user, ftpConfiguration.password))
                {
                    client.disconnect();
                    return false;
                }
                // Binary mode stops line-ending conversion, so PDF and ZIP outputs arrive
                // byte-for-byte.
                client.setFileType(FTP.BINARY_FILE_TYPE);
                // The file name is resolved relative to the configured path, so a failed directory
                // change has to end the transfer here.
                if (!client.changeWorkingDirectory(ftpConfiguration.path))
                {
                    client.disconnect();
                    return false;
                }
                // The client disconnects after the transfer whatever its result; the result from
                // retrieveFile is what this method returns.
                boolean retrieved = client.retrieveFile(fileName, outputStream);
                client.disconnect();
                return retrieved;
            }
            catch (IOException e)
            {
                // An IOException after connect returns without calling disconnect, so the client
                // is dropped without closing the connection.
                return false;
            }
        }
        else
        {
            try
            {
                // The file name from URLSTO is resolved against the configured local path.
                File fileToCopy = new File(ftpConfiguration.path, fileName);
                // Canonical paths resolve ".." segments and symbolic links, so a name such as
                // "../x" is rejected when it points outside the base folder.
                if (!isInsideFolder(new File(ftpConfiguration.path, "."), fileToCopy))
                {
                    return false;
                }
                // A missing file is reported as a false result, the same as any other failure.
                if (!fileToCopy.exists())
                {
                    return false;
                }
                FileInputStream fis = new FileInputStream(fileToCopy);
                // If the copy throws, the close on the next line is skipped and the input stream
                // stays open until it is garbage-collected.
                WFile.copyStreamToStream(fis, outputStream);
                fis.close();
                return true;
            }
            catch (IOException e)
            {
                return false;
            }
        }

    }

    /**
     * Determine if a file is located inside a folder.
     * 
     * @param folder base folder
     * @param file file to check
     * @return true if the file is located inside the folder
     * @throws IOException if a canonical path cannot be computed
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException
    {
        // The separator is appended so that a sibling folder sharing a prefix does not match, for
        // example "/data/out2/f" against the base "/data/out".
        String folderPath = folder.getCanonicalPath();
        if (!folderPath.endsWith(File.separator))
        {
            folderPath = folderPath + File.separator;
        }
        // The folder itself never matches, because its canonical path has no trailing separator;
        // only entries below it pass.
        return file.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * Compute the MIME type for a specific output.
     * 
     * @param index zero-based index of the requested output
     * @return MIME type
     */
    public String getOutputContentType(int index)
    {
        String contentType;
        // The MIME type comes from the URLSTO extension, compared in lower case; the index
        // parameter is not used. A null storage URL makes the File constructor throw
        // NullPointerException.
        String sExt = WFile.getFileExt(new File(getStorageURL())).toLowerCase();
        if (sExt.equals("pdf"))
        {
            contentType = "application/pdf";
        }
        else if (sExt.equals("html"))
        {
            contentType = "text/html";
        }
        else if (sExt.equals("xml"))
        {
            contentType = "text/xml";
        }
        else if (sExt.equals("zip"))
        {
            contentType = "application/zip";
        }
        else if (sExt.equals("txt"))
        {
            // The text, CSV and SYLK outputs all declare ISO-8859-1, so a client decodes them with
            // that charset rather than its own default.
            contentType = "text/plain; charset=ISO-8859-1";
        }
        else if (sExt.equals("csv"))
        {
            contentType = "text/csv; charset=ISO-8859-1";
        }
        else if (sExt.equals("slk"))
        {
            contentType = "text/sylk; charset=ISO-8859-1";
        }
        else
        {
            // Any unknown extension, including none at all, falls back to plain text with no
            // charset.
            contentType = "text/plain";
        }
        return contentType;
    }

    /**
     * Get a dispatching value. Only numbers between 0 and 9 are allowed for
     * level.
     * 
     * @param index level of the dispatching value
     * @return corresponding dispatching value
     * @exception IndexOutOfBoundsException if the level is not between 0 and 9
     */
    public String getDispatchingValue(int index) throws IndexOutOfBoundsException
    {
        // The level is appended as a single digit, giving item names "VADSP0" through "VADSP9";
        // any other index is rejected before an item name is built.
        if (index >= 0 && index <= 9)
        {
            return (String) occur.getValue("VADSP" + index);
        }
        else
        {
            throw new IndexOutOfBoundsException("Dispatching level must be between 0 and 9");
        }
    }

    /**
     * Set a dispatching value. Only numbers between 0 and 9 are allowed for
     * level.
     * 
     * @param index level of the dispatching value
     * @param value dispatching value
     * @exception IndexOutOfBoundsException if the level is not between 0 and 9
     * @exception HRDossierCollectionException thrown by the 3Q data section
     */
    public void setDispatchingValue(int index, String value) throws IndexOutOfBoundsException,
                    HRDossierCollectionException
    {
        // The same 0 to 9 range as the getter, so no item outside VADSP0 to VADSP9 can be written.
        if (index >= 0 && index <= 9)
        {
            occur.setValue("VADSP" + index, value);
        }
        else
        {
            throw new IndexOutOfBoundsException("Dispatching level must be between 0 and 9");
        }
    }

    /**
     * Get a dispatching label. Only numbers between 0 and 9 are allowed for
     * level.
     * 
     * @param index level of the dispatching label
     * @return corresponding dispatching label
     * @exception IndexOutOfBoundsException if the level is not between 0 and 9
     */
    public String getDispatchingLabel(int index) throws IndexOutOfBoundsException
    {
        if (index >= 0 && index <= 9)
        {
            // Labels are read from items "LIDSP0" to "LIDSP9"; this class has no matching setter.
            return (String) occur.getValue("LIDSP" + index);
        }
        else
        {
            throw new IndexOutOfBoundsException("Dispatching level must be between 0 and 9");
        }
    }
}
