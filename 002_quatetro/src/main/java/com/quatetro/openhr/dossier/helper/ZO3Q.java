package com.quatetro.openhr.dossier.helper;

import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HROccur;
import com.quatetro.openhr.topology.IFtpLink;
import com.quatetro.util.HRProtocolUtils;
import com.quatetro.wutil.WFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Helper class for the 3Q data section of the ZO data structure.
 * This section is multiple.
 */
public class ZO3Q extends MultipleOccurrenceWrapper
{
	// NAME OF THE FIELDS
	public static final String OUTPUT_TYPE_ITEM = "TYPOUT";
	public static final String ROLE_PARAMETER_ITEM = "ROLVAL";
	public static final String ROLE_TEMPLATE_ITEM = "ROLMOD";
	public static final String USER_ID_ITEM = "USERID";
	public static final String OBJECT_CODE_ITEM = "CDOBCT";
	public static final String PHASE_ITEM = "CDPHAS";
	public static final String LABEL_ITEM = "LIETAT";
	public static final String ARCHIVE_EXTRA_INFO_ITEM = "CMPARC";
	public static final String VOCABULARY_ITEM = "CDVOCA";
	public static final String LANGUAGE_ITEM = "CDLANU";
	public static final String OUTPUT_NUMBER_ITEM = "NUMOUT";
	public static final String OUTPUT_FORMAT_ITEM = "CDFORS";
	public static final String REPORT_RANK_ITEM = "RGETAT";
	public static final String EXPLOITATION_DIAGRAM_ITEM = "IDDIAG";
	public static final String REPORT_CODE_ITEM = "CDETAT";
	public static final String STORAGE_URL_ITEM = "URLSTO";

	// TYPES
	public static final String OUTPUT_TYPE_CSV = "CSV";
	public static final String OUTPUT_TYPE_PDF = "FO";
	public static final String OUTPUT_TYPE_HTML = "HTM";
	public static final String OUTPUT_TYPE_ORG_CHART_PDF = "OFO";
	public static final String OUTPUT_TYPE_ORG_CHART_HTML = "OHT";
	public static final String OUTPUT_TYPE_ORG_CHART = "ORG";
	public static final String OUTPUT_TYPE_FIXED_SIZE_RECORD_FILE = "REC";
	public static final String OUTPUT_TYPE_SYLK = "SLK";
	
	// FORMATS
	public static final String OUTPUT_FORMAT_PRH = "PRH";
	public static final String OUTPUT_FORMAT_TEXT = "TXT";
	public static final String OUTPUT_FORMAT_XML_DATA = "XMD";
	public static final String OUTPUT_FORMAT_XML = "XML";
	public static final String OUTPUT_FORMAT_ZIPPED_XML = "XMZ";
	
	/**
	 * Constructor
	 * 
	 * @param occur the encapsulated occurrence
	 */
	public ZO3Q(HROccur occur)
	{
		super(occur);
	}	

	/**
	 * Gives the name of the enclosing data section.
	 * 
	 * @return the data section name
	 */
	public String getDataSectionName()
	{
		return "3Q";
	}

	/**
	 * Gives the name of the data structure.
	 * 
	 * @return the data structure name
	 */	
	public String getDataStructureName()
	{
		return "ZO";
	}
	
	/**
	 * Gets the storage URL.
	 * 
	 * @return the storage URL
	 */
	public String getStorageURL()
	{
		return (String) occur.getValue(STORAGE_URL_ITEM);
	}

	/**
	 * Sets the storage URL.
	 * 
	 * @param storageURL the storage URL to store
	 * @throws HRDossierCollectionException if the storage URL cannot be set
	 */
	public void setStorageURL(String storageURL) throws HRDossierCollectionException
	{
		occur.setValue(STORAGE_URL_ITEM, storageURL);
	}

	/**
	 * Gets the report code.
	 * 
	 * @return the report code
	 */
	public String getReportCode()
	{
		return (String) occur.getValue(REPORT_CODE_ITEM);
	}

	/**
	 * Sets the report code.
	 * 
	 * @param reportCode the report code
	 * @throws HRDossierCollectionException if the report code cannot be set
	 */
	public void setReportCode(String reportCode) throws HRDossierCollectionException
	{
		occur.setValue(REPORT_CODE_ITEM, reportCode);
	}

	/**
	 * Gets the exploitation diagram.
	 * 
	 * @return the exploitation diagram
	 */
	public String getExploitationDiagram()
	{
		return (String) occur.getValue(EXPLOITATION_DIAGRAM_ITEM);
	}

	/**
	 * Sets the exploitation diagram.<br>
	 * If the exploitation diagram is not set, the exploitation diagram of the
	 * 00 data section will be used when downloading the output file.
	 * 
	 * @param exploitationDiagram the exploitation diagram
	 * @throws HRDossierCollectionException if the exploitation diagram cannot be set
	 */
	public void setExploitationDiagram(String exploitationDiagram) throws HRDossierCollectionException
	{
		occur.setValue(EXPLOITATION_DIAGRAM_ITEM, exploitationDiagram);
	}
	
	/**
	 * Gets the report rank.
	 * 
	 * @return the report rank
	 */
	public int getReportRank()
	{
		// Throws NumberFormatException when the stored rank is null or not a plain integer; no
		// default is applied.
		return Integer.parseInt((String) occur.getValue(REPORT_RANK_ITEM));
	}

	/**
	 * Sets the report rank, stored left-padded with zeros on two characters.
	 * 
	 * @param reportRank the report rank
	 * @throws HRDossierCollectionException if the report rank cannot be set
	 */
	public void setReportRank(int reportRank) throws HRDossierCollectionException
	{
		// The pad only lengthens short values: 7 is stored as "07", while 123 stays "123" and a
		// negative -5 gives "-5".
		occur.setValue(REPORT_RANK_ITEM, StringUtils.leftPad(Integer.toString(reportRank), 2, '0'));
		
	}

	/**
	 * Gets the output format.
	 * 
	 * @return the output format
	 */
	public String getOutputFormat()
	{
		return (String) occur.getValue(OUTPUT_FORMAT_ITEM);
	}

	/**
	 * Sets the output format.
	 * 
	 * @param outputFormat the output format
	 * @throws HRDossierCollectionException if the output format cannot be set
	 */
	public void setOutputFormat(String outputFormat) throws HRDossierCollectionException
	{
		occur.setValue(OUTPUT_FORMAT_ITEM, outputFormat);
		
	}

	/**
	 * Gets the output number.
	 * 
	 * @return the output number
	 */
	public int getOutputNumber()
	{
		// Same parsing rule as the report rank: a null or non-numeric stored value throws
		// NumberFormatException.
		return Integer.parseInt((String) occur.getValue(OUTPUT_NUMBER_ITEM));
	}

	/**
	 * Sets the output number, stored left-padded with zeros on two characters.
	 * 
	 * @param outputNumber the output number
	 * @throws HRDossierCollectionException if the output number cannot be set
	 */
	public void setOutputNumber(int outputNumber)  throws HRDossierCollectionException
	{
		// Example: 3 is stored as "03"; values of three digits or more are stored unpadded.
		occur.setValue(OUTPUT_NUMBER_ITEM, StringUtils.leftPad(Integer.toString(outputNumber), 2, '0'));
		
	}

	/**
	 * Gets the language.
	 * 
	 * @return the language
	 */	
	public String getLanguage()
	{
		return (String) occur.getValue(LANGUAGE_ITEM);
	}

	/**
	 * Sets the language.
	 * 
	 * @param language the language
	 * @throws HRDossierCollectionException if the language cannot be set
	 */
	public void setLanguage(String language) throws HRDossierCollectionException
	{
		occur.setValue(LANGUAGE_ITEM, language);
		
	}

	/**
	 * Gets the vocabulary.
	 * 
	 * @return the vocabulary
	 */	
	public String getVocabulary()
	{
		return (String) occur.getValue(VOCABULARY_ITEM);
	}

	/**
	 * Sets the vocabulary.
	 * 
	 * @param vocabulary the vocabulary
	 * @throws HRDossierCollectionException if the vocabulary cannot be set
	 */
	public void setVocabulary(String vocabulary) throws HRDossierCollectionException
	{
		occur.setValue(VOCABULARY_ITEM, vocabulary);
		
	}
	
	/**
	 * Gets the extra information about the archive.
	 * 
	 * @return the extra information
	 */
	public String getArchiveExtraInfo()
	{
		return (String) occur.getValue(ARCHIVE_EXTRA_INFO_ITEM);
	}

	/**
	 * Sets the extra information about the archive.
	 * 
	 * @param archiveExtraInfo the archive extra information
	 * @throws HRDossierCollectionException if the extra information cannot be set
	 */
	public void setArchiveExtraInfo(String archiveExtraInfo) throws HRDossierCollectionException
	{
		occur.setValue(ARCHIVE_EXTRA_INFO_ITEM, archiveExtraInfo);
		
	}	
	
	/**
	 * Gets the report order label.
	 * 
	 * @return the label
	 */
	public String getLabel()
	{
		return (String) occur.getValue(LABEL_ITEM);
	}

	/**
	 * Sets the label.
	 * Use this method to label the report order.
	 * 
	 * @param label the label
	 * @throws HRDossierCollectionException if the label cannot be set
	 */
	public void setLabel(String label) throws HRDossierCollectionException
	{
		occur.setValue(LABEL_ITEM, label);
		
	}

	/**
	 * Gets the phase.
	 * 
	 * @return the phase
	 */
	public String getPhase()
	{
		return (String) occur.getValue(PHASE_ITEM);
	}

	/**
	 * Sets the phase.
	 * 
	 * @param phase the phase
	 * @throws HRDossierCollectionException if the phase cannot be set
	 */
	public void setPhase(String phase) throws HRDossierCollectionException
	{
		occur.setValue(PHASE_ITEM, phase);
		
	}

	/**
	 * Gets the object code.
	 * 
	 * @return the object code
	 */	
	public String getObjectCode()
	{
		return (String) occur.getValue(OBJECT_CODE_ITEM);
	}

	/**
	 * Sets the object code.
	 * 
	 * @param objectCode the object code
	 * @throws HRDossierCollectionException if the object code cannot be set
	 */
	public void setObjectCode(String objectCode) throws HRDossierCollectionException
	{
		occur.setValue(OBJECT_CODE_ITEM, objectCode);
		
	}	

	/**
	 * Gets the user id.
	 * 
	 * @return the user id
	 */	
	public String getUserId()
	{
		return (String) occur.getValue(USER_ID_ITEM);
	}

	/**
	 * Sets the user id.
	 * 
	 * @param userId the user id
	 * @throws HRDossierCollectionException if the user id cannot be set
	 */
	public void setUserId(String userId) throws HRDossierCollectionException
	{
		occur.setValue(USER_ID_ITEM, userId);
		
	}

	/**
	 * Gets the role template.
	 * 
	 * @return the role template
	 */	
	public String getRoleTemplate()
	{
		return (String) occur.getValue(ROLE_TEMPLATE_ITEM);
	}

	/**
	 * Sets the role template.
	 * 
	 * @param roleTemplate the role template
	 * @throws HRDossierCollectionException if the role template cannot be set
	 */
	public void setRoleTemplate(String roleTemplate) throws HRDossierCollectionException
	{
		occur.setValue(ROLE_TEMPLATE_ITEM, roleTemplate);
		
	}

	/**
	 * Gets the role parameter.
	 * 
	 * @return the role parameter
	 */	
	public String getRoleParameter()
	{
		return (String) occur.getValue(ROLE_PARAMETER_ITEM);
	}
	
	/**
	 * Sets the role parameter.
	 * 
	 * @param roleParameter the role parameter
	 * @throws HRDossierCollectionException if the role parameter cannot be set
	 */
	public void setRoleParameter(String roleParameter) throws HRDossierCollectionException
	{
		occur.setValue(ROLE_PARAMETER_ITEM, roleParameter);
		
	}

	/**
	 * Gets the output type.
	 * 
	 * @return the output type
	 */
	public String getOutputType()
	{
		return (String) occur.getValue(OUTPUT_TYPE_ITEM);
	}

	/**
	 * Sets the output type.
	 * 
	 * @param outputType the output type
	 * @throws HRDossierCollectionException if the output type cannot be set
	 */
	public void setOutputType(String outputType) throws HRDossierCollectionException
	{
		occur.setValue(OUTPUT_TYPE_ITEM, outputType);
	}
	
	/**
	 * Downloads the output file to an output stream.<br>
	 * The exploitation diagram of this occurrence is used to find the file transfer link,
	 * or the one of the 00 data section if it is blank.
	 * 
	 * @param outputStream the stream where the output file will be downloaded
	 * @return true if the download succeeded, false otherwise
	 * @throws Exception if an error occurs
	 */
	public boolean downloadOutputFile(OutputStream outputStream) throws Exception
	{
		// The occurrence's own diagram wins; the 00 section's diagram is read only when this one
		// is null, empty or whitespace.
		String exploitationDiagram = (String) occur.getValue(EXPLOITATION_DIAGRAM_ITEM);
		if (StringUtils.isBlank(exploitationDiagram))
		{
			// Assumes the dossier has a 00 data section with an occurrence; if not, this chain
			// fails with an exception rather than returning false.
			exploitationDiagram = (String) occur.getDataSection().getDossier().getDataSectionByName("00").getOccur().getValue(EXPLOITATION_DIAGRAM_ITEM);
		}

		// A storage URL from which no archive path can be derived ends the download with false
		// before any session or link lookup is made.
		String filepath = HRProtocolUtils.getArchivePath((String) occur.getValue(STORAGE_URL_ITEM));
		if (filepath == null)
		{
			return false;
		}
		else
		{
			// The configuration is resolved only after the path check, so an unusable storage URL
			// never touches the system topology.
			return retrieveFile(getConfiguration(exploitationDiagram), filepath, outputStream);
		}
	}
	
	/*
	 * Gets the configuration for the file transfer, function of exploitation diagram.
	 */
	private FTPConfiguration getConfiguration(String exploitationDiagram) throws Exception
	{
		// The session is reached through the whole ownership chain occurrence, section, dossier,
		// collection, conversation, user; each link must be present.
		IHRSession session = occur.getDataSection().getDossier().getDossierCollection().getConversation().getUser().getSession();
		return getConfiguration(exploitationDiagram, session);
	}	

	/*
	 * Gets the FTP configuration for the file transfer, function of exploitation diagram.
	 */
	private FTPConfiguration getConfiguration(String exploitationDiagram, IHRSession session) throws Exception
	{
		// The link used is the archive-volume-to-client link of the query exploitation named by
		// the diagram.
		IFtpLink link = session.getSystemTopology().getEnvironment().getQueryExploitation(exploitationDiagram).getArchiveVolumeToClientLink();
		
		// getting the configuration
		FTPConfiguration configuration = new FTPConfiguration();
		// Every link setting is copied, but the local flag alone decides whether FTP or a plain
		// file copy is used.
		configuration.communicationMode = link.getCommunicationMode();
		configuration.hostName = link.getHostName();
		configuration.local = link.isLocal();
		configuration.password = link.getPassword();
		configuration.path = link.getPath();
		configuration.port = link.getPort();
		configuration.user = link.getUser();
		
		return configuration;
	}
	
	/*
	 * Retrieves a file to the client, copies it to an output stream.
	 */
	private boolean retrieveFile(FTPConfiguration ftpConfiguration, String fileName, OutputStream outputStream)
	{
		// Remote branch: downloads over FTP from the configured host and directory.
		if (ftpConfiguration.local == false)
		{
			// Only IOException is turned into false; other runtime exceptions propagate to the
			// caller.
			try
			{
				// creating the client
				FTPClient client = new FTPClient();

				// connecting
				client.connect(ftpConfiguration.hostName, ftpConfiguration.port);

				// mode
				if ("A".equals(ftpConfiguration.communicationMode))
				{
					// "A" selects active mode and "P" passive mode; any other value leaves the
					// client's default mode unchanged.
					client.enterLocalActiveMode();
				}
				else if ("P".equals(ftpConfiguration.communicationMode))
				{
					client.enterLocalPassiveMode();
				}

				// login
				if (client.login(ftpConfiguration.user, ftpConfiguration.password) == false)
				{
					// On a failed login, or on a failed directory change below, false is returned
					// without calling disconnect, so the connection is left open.
					return false;
				}

				// binary
				client.setFileType(FTP.BINARY_FILE_TYPE);

				// changing directory
				if (client.changeWorkingDirectory(ftpConfiguration.path) == false)
				{
					// The file name is resolved relative to the configured path, so the directory
					// must be entered first.
					return false;
				}

				// downloading the file
				boolean retrieved = client.retrieveFile(fileName, outputStream);	

				// disconnecting
				client.disconnect();
				// Bytes may already have been written to the stream even when retrieval reports
				// false.
				return retrieved;
			}
			catch (IOException ioe)
			{
				return false;
			}
		}
		else
		{
			try
			{
				// Local branch: the archive path is resolved under the configured directory on
				// this machine.
				File fileToCopy = new File(ftpConfiguration.path, fileName);
				if (fileToCopy.exists() == false)
				{					
					return false;
				}
				else
				{
					// If the copy throws, the input stream is not closed, and false is returned
					// through the catch.
					FileInputStream fis = new FileInputStream(fileToCopy);
					WFile.copyStreamToStream(fis, outputStream);
					fis.close();
					return true;
				}
			}
			catch (IOException ioe)
			{
				return false;
			}
		}
	}	
	
	/**
	 * Gets the content type of the output, deduced from the extension in the storage URL.
	 * The parameter is not used for this implementation.
	 * 
	 * @param index the index (not used here)
	 * @return the content type of the output
	 */
	public String getOutputContentType(int index)
	{
		String contentType;
		// Only the extension of the storage URL counts, case-insensitively, e.g. "REPORT.PDF"
		// gives "pdf"; index is ignored.
		String sExt = WFile.getFileExt(new File(this.getStorageURL())).toLowerCase();
		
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
			// Text-like outputs are labelled ISO-8859-1; the html, xml and fallback types carry no
			// charset.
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
			// Any unknown or missing extension falls back to plain text.
			contentType = "text/plain";			
		}
		return contentType;
	}	
	
	/**
	 * Gets the value of an attribute of the dispatching characteristic.
	 * 
	 * @param index the characteristic index, between 0 and 9
	 * @return the value of the attribute of the dispatching characteristic
	 * @throws IndexOutOfBoundsException if the index is not comprised between 0 and 9
	 */
	public String getDispatchingValue(int index) throws IndexOutOfBoundsException
	{
		// Indexes 0 to 9 give the item names "VADSP0" to "VADSP9"; others are rejected before any
		// lookup.
		if (index < 0 || index > 9)
		{
			throw new IndexOutOfBoundsException("Dispatching level must be between 0 and 9");
		}
		return (String) occur.getValue("VADSP" + index);
	}

	/**
	 * Sets the value of an attribute of the dispatching characteristic.
	 * 
	 * @param index the characteristic index, between 0 and 9
	 * @param value the value of the attribute of the dispatching characteristic
	 * @throws IndexOutOfBoundsException if the index is not comprised between 0 and 9
	 * @throws HRDossierCollectionException if the dispatching value cannot be set
	 */
	public void setDispatchingValue(int index, String value) throws IndexOutOfBoundsException, HRDossierCollectionException
	{
		if (index < 0 || index > 9)
		{
			throw new IndexOutOfBoundsException("Dispatching level must be between 0 and 9");
		}
		// Same range rule as the getter, so only the ten VADSP items can be written.
		occur.setValue("VADSP" + index, value);
	}
	
	/**
	 * Gets the descriptive label of one of the characteristics.
	 * 
	 * @param index the characteristic index, between 0 and 9
	 * @return the label of the characteristic
	 * @throws IndexOutOfBoundsException if the index is not comprised between 0 and 9
	 */
	public String getDispatchingLabel(int index) throws IndexOutOfBoundsException
	{
		if (index < 0 || index > 9)
		{
			throw new IndexOutOfBoundsException("Dispatching level must be between 0 and 9");
		}		
		// Labels use the parallel item names "LIDSP0" to "LIDSP9"; no setter exists for them.
		return (String) occur.getValue("LIDSP" + index);
	}	

	/*
	 * Holds the FTP configuration of the archive volume to the client.
	 */
	private static final class FTPConfiguration
	{
		/**
		 * Filled only by getConfiguration, one instance per download.
		 */
		private boolean local;
		private String hostName;
		private int port;
		private String communicationMode;
		private String user;
		private String password;
		private String path;
	}	
}
