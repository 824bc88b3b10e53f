/*
 * Static helpers for an OPEN HR Access application: a shared property table, a text dump of a
 * dictionary, and setup for logging and the time zone. getDictionaryDescription walks the
 * dictionary from data structures down to their dossier types, then their data sections, then each
 * section's key items, items and links. It writes one indented line per fact into a single buffer,
 * and the detail flag adds extra lines at each level. The logging methods hand their work to
 * LogFactory: setLoggingSystem picks the config class on the factory, configureLogs configures the
 * log config LogFactory returns, and getLogger wraps the application log in a cached HRLoggerImpl.
 * The property table and that cached logger are static, so every caller in the JVM shares them.
 */
package com.quatetro.openhr;

import com.quatetro.logging.Log;
import com.quatetro.logging.LogFactory;
import com.quatetro.logging.impl.CLConfig;
import com.quatetro.logging.impl.JdkConfig;
import com.quatetro.logging.impl.Log4JConfig;
import com.quatetro.logging.impl.StdConfig;
import com.quatetro.openhr.impl.HRLoggerImpl;
import com.quatetro.util.TDateUtilities;
import com.quatetro.util.TFormatter;
import com.quatetro.util.TString;
import com.quatetro.util.TStringBuffer;

import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Utility class with a subset of the helper methods for dealing with
 * OPEN HR Access applications.
 * 
 */
public final class HRApplication {

	/**
	 * One Properties instance for the whole JVM; Properties extends Hashtable, so each single get
	 * or set is synchronized, but a read followed by a write is not atomic.
	 */
	private final static Properties properties = new Properties();

	/**
	 * Returns the specified property.
	 */
	public static String getProperty(String key) {
		// Returns null when the key has never been set.
		return properties.getProperty(key);
	}

	/**
	 * Sets the specified property.
	 */
	public static void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}

	/**
	 * Returns a textual form of an OPEN HR Access dictionary.
	 */
	public static String getDictionaryDescription(IHRDictionary dictionary,
			boolean detail) {

		// Everything is appended to this one buffer, so the text built before an exception is
		// still returned by the method.
		StringBuffer buffer = new StringBuffer();

		// Any exception thrown while reading the dictionary is logged and ends the walk, so the
		// caller gets a truncated description rather than an exception.
		try {
			int dataStructureCount = dictionary.getDataStructureCount();
			buffer.append("Dictionary : ").append(dictionary.getDescription())
					.append(", data structure count=").append(
							TString.toString(dataStructureCount));
			// Indent depth follows nesting: 1 for a data structure, 2 for its properties, 3 for
			// dossier types and data sections, 4 for section details, 5 for items and links, and 6
			// for their details.
			TString.appendLine(buffer);

			// Process each data structure in the dictionary.
			Iterator<IHRDataStructure> itera = dictionary.getDataStructures()
					.iterator();
			while (itera.hasNext()) {
				IHRDataStructure curDataStructure = itera.next();
				int dataSectionCount = curDataStructure.getDataSectionCount();
				TString
						.appendIndent(buffer, "Data structure ", 1)
						.append(curDataStructure.getNameAndLabel());
				TString.appendLine(buffer);

				if (detail) {
					// A missing rule system item or dossier type item prints as "<null>" instead
					// of failing.
					IHRItem ruleSystemItem = curDataStructure
							.getRuleSystemItem();
					TString
							.appendIndent(buffer, "Rule system item=", 2)
							.append(
									ruleSystemItem != null ? ruleSystemItem
											.getName() : "<null>");
					TString.appendLine(buffer);

					IHRItem dossierTypeItem = curDataStructure
							.getDossierTypeItem();
					TString
							.appendIndent(buffer, "Dossier type item=", 2)
							.append(
									dossierTypeItem != null ? dossierTypeItem
											.getName() : "<null>");
					TString.appendLine(buffer);

					TString
							.appendIndent(buffer, "Rule system data structure=",
									2).append(
											TString.toString(curDataStructure
													.getRuleSystemDataStructure()));
					TString.appendLine(buffer);

					String dataStructureType = "<Unknwown>";
					// A type code that matches none of the four cases keeps the placeholder text
					// set just above.
					switch (curDataStructure.getType()) {
					case IHRDataStructure.TYPE_MONO_TYPE:
						dataStructureType = "Monotype";
						break;
					case IHRDataStructure.TYPE_MULTI_TYPE:
						dataStructureType = "Multitype";
						break;
					case IHRDataStructure.TYPE_JOB_SUBMISSION:
						dataStructureType = "Job submission";
						break;
					case IHRDataStructure.TYPE_RULE_SYSTEM:
						dataStructureType = "Rulesystem";
						break;
					default:
						break;
					}
					TString
							.appendIndent(buffer, "Type=", 2)
							.append(dataStructureType);
					TString.appendLine(buffer);
				}

				// The dossier type block is written only for a structure that defines at least one
				// dossier type.
				if (curDataStructure.getDossierTypeCount() > 0) {
					int dossierTypeCount = curDataStructure
							.getDossierTypeCount();
					TString.appendIndent(buffer,
							"This data structure defines ", 2).append(
							TString.toString(dossierTypeCount)).append(
							" dossier type(s)");
					TString.appendLine(buffer);

					// For each dossier type.
					int j = 0;
					Iterator<IHRDossierType> iter = curDataStructure
							.getDossierTypes().iterator();
					// Dossier types are numbered from j starting at 0, while items and links below
					// use 1 + their counter, so the first dossier type prints as "#0" and the
					// first item as "#1".
					while (iter.hasNext()) {
						IHRDossierType curDossierType = iter.next();
						TString
								.appendIndent(buffer, "Dossier type #", 3)
								.append(TString.toString(j)).append("=").append(
										curDossierType.getNameAndLabel());
						TString.appendLine(buffer);
						if (detail) {
							TString
									.appendIndent(buffer, "Domain number=", 4)
									.append(
											TString
													.toString(curDossierType
															.getDomainNumber()));
							TString.appendLine(buffer);
							TString
									.appendIndent(buffer, "Code format=", 4)
									.append(
											TString
													.toString(curDossierType
															.getCodeFormat()));
							TString.appendLine(buffer);
							TString
									.appendIndent(buffer, "Code length=", 4)
									.append(
											TString
													.toString(curDossierType
															.getCodeLength()));
							TString.appendLine(buffer);
						}
						j++;
					}
				}

				TString
						.appendIndent(buffer, "Data section count=", 2)
						.append(TString.toString(dataSectionCount));
				TString.appendLine(buffer);

				// Process each data section in the data structure.
				Iterator<IHRDataSection> iter = curDataStructure
						.getDataSections().iterator();
				while (iter.hasNext()) {
					IHRDataSection curDataSection = iter.next();
					String dataSectionType = "<Unknown>";
					switch (curDataSection.getType()) {
					case IHRDataSection.TYPE_FIXED_UNIQUE:
						dataSectionType = "Fixed unique";
						break;
					case IHRDataSection.TYPE_DATED_UNIQUE:
						dataSectionType = "Dated unique";
						break;
					case IHRDataSection.TYPE_FIXED_REPETITIVE:
						dataSectionType = "Fixed repetitive";
						break;
					case IHRDataSection.TYPE_DATED_REPETITIVE:
						dataSectionType = "Dated repetitive";
						break;
					case IHRDataSection.TYPE_VIRTUAL:
						dataSectionType = "Virtual";
						break;
					case IHRDataSection.TYPE_PARAMETER:
						dataSectionType = "Parameter";
						break;
					case IHRDataSection.TYPE_MANAGEMENT_DOSSIER:
						dataSectionType = "Dossier";
						break;
					default:
						break;
					}

					String sFlags = "";
					// A Flags line is written only when at least one of these three conditions
					// holds, and it appears above the data section line it describes. A section
					// that is multiple, writable and not managed by language gets no Flags line.
					if (curDataSection.isManagedByLanguage()
							|| curDataSection.isReadOnly()
							|| !curDataSection.isMultiple()) {
						TStringBuffer flagsBuffer = new TStringBuffer();
						flagsBuffer.addSymbolic(curDataSection
								.isManagedByLanguage(), ", Managed by language");
						flagsBuffer.addSymbolic(
								!curDataSection.isMultiple(),
								", Unique for its parent");
						flagsBuffer.addSymbolic(curDataSection.isReadOnly(),
								", Read-only");
						TString.appendIndent(buffer, "Flags=", 3).append(
								flagsBuffer);
						TString.appendLine(buffer);
					}
					// The structure name and the section name and label are appended with no
					// separator between them.
					TString.appendIndent(buffer, "Data section ", 3).append(
							curDataStructure.getName()).append(
							curDataSection.getNameAndLabel()).append(
							" [segment=").append(
							curDataSection.getSegmentName()).append(
							"], type=").append(dataSectionType)
							.append(sFlags);
					TString.appendLine(buffer);
					if (detail) {
						TString
								.appendIndent(buffer, "Read buffer length=", 4)
								.append(
										TString
												.toString(curDataSection
														.getReadBufferLength()))
								.append(
										", write buffer length=")
								.append(
										TString
												.toString(curDataSection
														.getReadBufferLength()));
						TString.appendLine(buffer);
					}

					// Build the list of key items.
					String[] keyString = new String[curDataSection
							.getKeyCount()];
					int w = 0;
					Iterator<IHRItem> ite = curDataSection.getKeyItems()
							.iterator();
					while (ite.hasNext()) {
						IHRItem curKeyItem = ite.next();
						keyString[w] = curKeyItem.getName();
						w++;
					}
					TString.appendIndent(buffer, "Key items=", 4).append(
							TString.toString(keyString));
					TString.appendLine(buffer);

					TString
							.appendIndent(buffer, "Item count=", 4)
							.append(
									TString.toString(curDataSection
											.getItemCount()));
					TString.appendLine(buffer);
					// For each item in the data section.
					int index = 0;
					Iterator<IHRItem> it = curDataSection.getItemIterator();
					while (it.hasNext()) {
						IHRItem item = it.next();
						String sRole = "";
						// The role suffix is added only for items whose role is not ROLE_NONE, and
						// it is written with a leading comma so it follows the type bracket
						// directly.
						if (item.getRole() != IHRItem.ROLE_NONE) {
							sRole = TString.format(", %1", item
									.getRoleAsString());
						}

						// Items are numbered from 1 + index. Each line also repeats the structure
						// and section names in front of the item's name and label.
						TString
								.appendIndent(buffer, "Item #", 5)
								.append(TString.toString(1 + index)).append(
										" : ").append(
										curDataStructure.getName()).append(
										curDataSection.getName()).append(
										item.getNameAndLabel()).append("[")
								.append(item.getTypeDescription()).append("]")
								.append(sRole).append(" ").append(
										item.isVirtual() ? "virtual" : "");
						TString.appendLine(buffer);

						IHRDossierType directory = item.getDirectory();
						// The Directory line appears only for items that return a dossier type
						// from getDirectory.
						if (directory != null) {
							TString.appendIndent(buffer, "Directory=", 6)
									.append(directory.getNameAndLabel());
							TString.appendLine(buffer);
						}

						if (detail) {
							// Type of the item.
							TString.appendIndent(buffer, "Type=", 6).append(
									item.getTypeDescription());
							TString.appendLine(buffer);

							// Flags related to the item.
							short flags = item.getFlags();
							// The flag word is tested against the masks 1, 2, 4, 8, 16 and 64. For
							// example, a value of 18 is 16 + 2 and so carries the Calculated and
							// Required bits. A value of 0 writes no Flags line.
							if (flags != 0) {
								TStringBuffer flagsBuffer = new TStringBuffer();
								flagsBuffer.addSymbolic(flags,
										1, "System");
								flagsBuffer.addSymbolic(flags,
										16, "Calculated");
								flagsBuffer.addSymbolic(flags,
										2, "Required");
								flagsBuffer.addSymbolic(flags,
										4,
										"Uppercase");
								flagsBuffer.addSymbolic(flags,
										8, "Readonly");
								flagsBuffer.addSymbolic(flags,
										64,
										"Null allowed");
								TString.appendIndent(buffer, "Flags=", 6)
										.append(flagsBuffer);
								TString.appendLine(buffer);
							}

							// Physical position of the item.
							TString
									.appendIndent(buffer, "Physical position=",
											6).append(
											TString.toString(item
													.getPhysicalPosition()));
							TString.appendLine(buffer);
						}
						index++;
					}

					// Retrieve the long item when it exists.
					TString.appendIndent(buffer, "Text item=", 4).append(
							TString.toString(curDataSection.getTextItem()));
					TString.appendLine(buffer);

					TString
							.appendIndent(buffer, "Link count=", 4)
							.append(
									TString.toString(curDataSection
											.getLinkCount()));
					TString.appendLine(buffer);

					// Process each link for the data section.
					int k = 0;
					Iterator<IHRLink> it1 = curDataSection.getLinks()
							.iterator();
					while (it1.hasNext()) {
						IHRLink curLink = it1.next();
						TString.appendIndent(buffer, "Link #", 5).append(
								TString.toString(1 + k)).append(" : ").append(
								curLink.getNameAndLabel());
						TString.appendLine(buffer);

						if (detail) {
							// Source items of the link.
							List<IHRLink.Binding> bindings = curLink
									.getBindings();
							// Each source entry joins the source data section name and the source
							// item name with no separator, giving one string per binding.
							String[] srcString = new String[bindings.size()];
							int l = 0;
							Iterator<IHRLink.Binding> iterator = bindings
									.iterator();
							while (iterator.hasNext()) {
								IHRLink.Binding curBinding = iterator.next();
								srcString[l] = curBinding
										.getSourceDataSectionName()
										+ curBinding.getSourceItemName();
								l++;
							}
							TString.appendIndent(buffer, "Source items=", 6)
									.append(TString.toString(srcString));
							TString.appendLine(buffer);

							// Target of the link.
							if (curLink.getTargetDataStructure() != null) {
								TString
										.appendIndent(buffer,
												"Target data structure=", 6)
										.append(
												curLink.getTargetDataStructure()
														.getName());
								TString.appendLine(buffer);
							}
						}
						k++;
					}
				}
			}
		} catch (Exception e) {
			// All failures share the code "9999" and go to the main logger, not to the caller.
			OPHRCLogger.main.error("9999", e);
		}

		return buffer.toString();
	}

	/*
	 * Logging support.
	 */
	private static HRLoggerImpl currentAppLogger = null;

	/**
	 * Returns the HR logger for the current application.
	 */
	public final static IHRLogger getLogger() {
		// The application log is fetched again on every call, so a log that LogFactory swaps out
		// after configuration is picked up.
		Log log = LogFactory.getApplicationLogger();
		// The HRLoggerImpl wrapper is created once and then reused. It is repointed only when
		// LogFactory returns a different Log instance.
		if (currentAppLogger != null) {
			if (currentAppLogger.getLog() != log)
				currentAppLogger.setLog(log);
		} else {
			currentAppLogger = new HRLoggerImpl(log);
		}

		return currentAppLogger;
	}

	/**
	 * Specifies the filename of the application's logging configuration
	 * parameters.
	 */
	public final static void configureLogs(String filename) {
		// Configuration goes to whatever log config LogFactory currently returns, so the logging
		// system chosen earlier decides how the file is read.
		LogFactory.getLogConfig().configure(filename);
	}

	/**
	 * Specifies the URL of the application's logging configuration parameters.
	 */
	public final static void configureLogs(URL url) {
		LogFactory.getLogConfig().configure(url);
	}

	/**
	 * Defines the name of the file used for storing the application's log
	 * messages.
	 */
	public final static void setLogMsgFilename(String filename) {
		LogFactory.setAppLogMsgFilename(filename);
	}

	/**
	 * Specifies which logging system the application will use to write log
	 * messages.
	 */
	public final static void setLoggingSystem(HRLoggingSystem loggingSystem) {
		// The flag is set before the branch, so it stays set even when the given system matches
		// none of the four constants and the config class is left unchanged.
		LogFactory.initFlag = true;
		if (loggingSystem == HRLoggingSystem.STANDARD) {
			LogFactory.getFactory().setLogConfigClass(StdConfig.class);
		} else if (loggingSystem == HRLoggingSystem.LOG4J) {
			LogFactory.getFactory().setLogConfigClass(Log4JConfig.class);
		} else if (loggingSystem == HRLoggingSystem.COMMONS_LOGGING) {
			LogFactory.getFactory().setLogConfigClass(CLConfig.class);
		} else if (loggingSystem == HRLoggingSystem.JDK_LOGGING) {
			LogFactory.getFactory().setLogConfigClass(JdkConfig.class);
		}
	}

	/**
	 * Sets the timezone to use.
	 */
	public final static void setTimeZone(TimeZone _timezone) {
		// The same zone is given to both date utilities and the formatter, so date calculations
		// and formatted output use matching zones.
		TDateUtilities.setFixedTimeZone(_timezone);
		TFormatter.setTimeZone(_timezone);
	}

}
