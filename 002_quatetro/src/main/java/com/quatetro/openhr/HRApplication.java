/*
 * Holds static, application-wide state and helpers that every caller in the class loader shares.
 * These include a property store, a text dump of a dictionary for logging, a cached logger wrapper
 * that follows whichever application log the logging factory currently returns, selection and
 * configuration of the logging backend through LogFactory, and one time zone pushed into the date
 * and formatting utilities. Nothing here is per instance: the properties and the logger wrapper
 * are static fields, so a change made by one caller is seen by all others.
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

/** A central repository class for application-wide utility methods. */
public final class HRApplication {
	
	/**
	 * One Properties object backs both accessors below, with no defaults table. Because Properties
	 * is a Hashtable, each single get or set call is synchronized on it.
	 */
	private static final Properties properties = new Properties();
	
	/**
	 * Gets an application property. Wrapper for Properties#getProperty(String)
	 * @param key the key of the property
	 * @return the property; null if not found
	 */
	public static String getProperty(String key) {
		// Returns null for any key never passed to setProperty, since the store is created empty
		// and without defaults.
		return properties.getProperty(key);
	}
	
	/**
	 * Sets an application property. Wrapper for Properties#setProperty(String, String)
	 * @param key the key of the property to set
	 * @param value the value of the property to set
	 */
	public static void setProperty(String key, String value) {
		// Replaces any earlier value for the key. As with any Hashtable, a null key or value
		// throws NullPointerException.
		properties.setProperty(key, value);
	}

	/**
	 * Standard method returning a description of a dictionary, for logging and troubleshooting.
	 * @param dictionary the dictionary to produce the description of
	 * @param detail true if the description must include all details
	 * @return the description of the dictionary
	 */
	public static String getDictionaryDescription(IHRDictionary dictionary, boolean detail) {
        // The buffer collects the whole description. When the catch below swallows an exception,
        // the text gathered up to that point is what gets returned.
        StringBuffer buffer = new StringBuffer();
        // Everything runs inside one try, so any exception ends the dump early instead of reaching
        // the caller. That includes a NullPointerException from a null dictionary or a failing
        // accessor.
        try {
            int dataStructureCount = dictionary.getDataStructureCount();
            buffer.append("Dictionary : ").append(dictionary.getDescription());
            buffer.append(", data structure count=").append(TString.toString(dataStructureCount));
            TString.appendLine(buffer);
            // Indent depth shows nesting: 1 for a data structure, 2 for its properties, 3 for
            // dossier types and data sections, 4 for section details, 5 for items and links, and 6
            // for their details.
            for (Iterator<IHRDataStructure> itera = dictionary.getDataStructures().iterator(); itera.hasNext();) {
            	IHRDataStructure curDataStructure = (IHRDataStructure) itera.next();
                int dataSectionCount = curDataStructure.getDataSectionCount();
                TString.appendIndent(buffer, "Data structure ", 1).append(curDataStructure.getNameAndDefaultLabel());
                TString.appendLine(buffer);
                if (detail) {
                    IHRItem ruleSystemItem = curDataStructure.getRuleSystemItem();
                    TString.appendIndent(buffer, "Rule system item=", 2).append(ruleSystemItem != null ? ruleSystemItem.getName() : "<null>");
                    TString.appendLine(buffer);
                    IHRItem dossierTypeItem = curDataStructure.getDossierTypeItem();
                    TString.appendIndent(buffer, "Dossier type item=", 2).append(dossierTypeItem != null ? dossierTypeItem.getName() : "<null>");
                    TString.appendLine(buffer);
                    TString.appendIndent(buffer, "Rule system data structure=", 2).append(TString.toString(curDataStructure.getRuleSystemDataStructure()));
                    TString.appendLine(buffer);
                    // Type codes 0 to 3 are mapped to names, and any other code keeps this
                    // placeholder text.
                    String dataStructureType = "<Unknwown>";
                    switch (curDataStructure.getType()) {
                    case 0:
                        dataStructureType = "Monotype";
                        break;
                    case 1:
                        dataStructureType = "Multitype";
                        break;
                    case 2:
                        dataStructureType = "Job submission";
                        break;
                    case 3:
                        dataStructureType = "Rulesystem";
                        break;
                    }
                    TString.appendIndent(buffer, "Type=", 2).append(dataStructureType);
                    TString.appendLine(buffer);
                }
                // The dossier type block is written only when the structure declares at least one.
                // Here j starts at 0, so the first entry prints as "Dossier type #0", while items
                // and links below are numbered from 1.
                if (curDataStructure.getDossierTypeCount() > 0) {
                    int dossierTypeCount = curDataStructure.getDossierTypeCount();
                    TString.appendIndent(buffer, "This data structure defines ", 2).append(TString.toString(dossierTypeCount)).append(" dossier type(s)");
                    TString.appendLine(buffer);
                    int j = 0;
                    for (Iterator<IHRDossierType> iter = curDataStructure.getDossierTypes().iterator(); iter.hasNext();) {
	                    IHRDossierType curDossierType = (IHRDossierType) iter.next();
                        TString.appendIndent(buffer, "Dossier type #", 3).append(TString.toString(j)).append("=").append(curDossierType.getNameAndDefaultLabel());
                        TString.appendLine(buffer);
                        if (detail) {
                        	TString.appendIndent(buffer, "Domain number=", 4).append(TString.toString(curDossierType.getDomainNumber()));
                            TString.appendLine(buffer);
                            TString.appendIndent(buffer, "Code format=", 4).append(TString.toString(curDossierType.getCodeFormat()));
                            TString.appendLine(buffer);
                            TString.appendIndent(buffer, "Code length=", 4).append(TString.toString(curDossierType.getCodeLength()));
                            TString.appendLine(buffer);
                        }
                        j++;
                    }

                }
                TString.appendIndent(buffer, "Data section count=", 2).append(TString.toString(dataSectionCount));
                TString.appendLine(buffer);
                for (Iterator<IHRDataSection> iter = curDataStructure.getDataSections().iterator(); iter.hasNext();) {
	                IHRDataSection curDataSection = (IHRDataSection) iter.next();
                    // Section type codes 0 to 6 are mapped to names, and any other code keeps the
                    // placeholder. For example, a section whose getType returns 3 is reported as
                    // "Dated repetitive".
                    String dataSectionType = "<Unknown>";
                    switch (curDataSection.getType()) {
                    case 0:
                        dataSectionType = "Fixed unique";
                        break;
                    case 1:
                        dataSectionType = "Dated unique";
                        break;
                    case 2:
                        dataSectionType = "Fixed repetitive";
                        break;
                    case 3:
                        dataSectionType = "Dated repetitive";
                        break;
                    case 4:
                        dataSectionType = "Virtual";
                        break;
                    case 5:
                        dataSectionType = "Parameter";
                        break;
                    case 6: 
                    	dataSectionType = "Dossier";
                    	break;
                    }
                    String sFlags = ""; 
                    // The flags line is written only when at least one of the three conditions
                    // holds. A section that is multiple, writable and not language-managed gets no
                    // flags line at all. The line comes before the section line it describes.
                    if (curDataSection.isManagedByLanguage() || curDataSection.isReadOnly() || !curDataSection.isMultiple()) {
                        TStringBuffer flagsBuffer = new TStringBuffer();
                        flagsBuffer.addSymbolic(curDataSection.isManagedByLanguage(), ", Managed by language");
                        flagsBuffer.addSymbolic(!curDataSection.isMultiple(), ", Unique for its parent");
                        flagsBuffer.addSymbolic(curDataSection.isReadOnly(), ", Read-only");
                        TString.appendIndent(buffer, "Flags=", 3).append(flagsBuffer);
                        TString.appendLine(buffer);
                    }
                    // The structure name and the section name are appended with no separator
                    // between them. The same joining is used for item lines further down.
                    TString.appendIndent(buffer, "Data section ", 3).append(curDataStructure.getName())
	                    .append(curDataSection.getNameAndDefaultLabel())
	                    .append(" [segment=").append(curDataSection.getSegmentName()).append("], type=")
	                    .append(dataSectionType).append(sFlags);
                    TString.appendLine(buffer);
                    if (detail) {
                        TString.appendIndent(buffer, "Read buffer length=", 4).append(TString.toString(curDataSection.getReadBufferLength()))
                        	.append(", write buffer length=").append(TString.toString(curDataSection.getReadBufferLength()));
                        TString.appendLine(buffer);
                    }
                    // The array is sized from getKeyCount and filled from getKeyItems in iteration
                    // order. If the iterator yields more items than that count, the store throws
                    // and the outer catch ends the description at this point.
                    String[] keyString = new String[curDataSection.getKeyCount()];
                    int w = 0;
                    for (Iterator<IHRItem> ite = curDataSection.getKeyItems().iterator(); ite.hasNext();) {
	                    IHRItem curKeyItem = (IHRItem) ite.next();
                        keyString[w] = curKeyItem.getName();
                        w++;
                    }
                    TString.appendIndent(buffer, "Key items=", 4).append(TString.toString(keyString));
                    TString.appendLine(buffer);
                    TString.appendIndent(buffer, "Item count=", 4).append(TString.toString(curDataSection.getItemCount()));
                    TString.appendLine(buffer);
                    int index = 0;
                    for (Iterator<IHRItem> it = curDataSection.getItemIterator(); it.hasNext();) {
                        IHRItem item = (IHRItem) it.next();
                        String sRole = "";
                        // Role text is added only for a nonzero role, placed after a comma. Items
                        // whose role is 0 show nothing in that position.
                        if (item.getRole() != 0) {
                        	sRole = TString.format(", %1", item.getRoleAsString());
                        }
                        // Items are numbered from 1 through index + 1. The virtual marker goes at
                        // the end of the line, after a space.
                        TString.appendIndent(buffer, "Item #", 5).append(TString.toString(1 + index)).append(" : ")
                        	.append(curDataStructure.getName()) 
	                        .append(curDataSection.getName()).append(item.getNameAndLabel()) 
	                        .append("[").append(item.getTypeDescription()).append("]")
	                        .append(sRole).append(" ").append(item.isVirtual() ? "virtual" : "");
                        TString.appendLine(buffer);
                        // A Directory line is written only for items that reference a dossier
                        // type, and it appears regardless of the detail flag.
                        IHRDossierType directory = item.getDirectory();
                        if (directory != null) {
                        	TString.appendIndent(buffer, "Directory=", 6).append(directory.getNameAndDefaultLabel());
                        	TString.appendLine(buffer);
                        }
                        if (detail) {
                            TString.appendIndent(buffer, "Type=", 6).append(item.getTypeDescription());
                            TString.appendLine(buffer);
                            short flags = item.getFlags();
					    	// When no flag bits are set, the flags line is skipped entirely.
					    	if (flags != 0) {	
			                    TStringBuffer flagsBuffer = new TStringBuffer();
					    		// Each call pairs a bit mask with a label, checked in the order 1,
					    		// 16, 2, 4, 8, 64. For example, flags 18 (16 + 2) would list
					    		// Calculated before Required.
					    		flagsBuffer.addSymbolic(flags, 1, "System");
							    flagsBuffer.addSymbolic(flags, 16, "Calculated");
							    flagsBuffer.addSymbolic(flags, 2, "Required");
							    flagsBuffer.addSymbolic(flags, 4, "Uppercase");
							    flagsBuffer.addSymbolic(flags, 8, "Readonly");
							    flagsBuffer.addSymbolic(flags, 64, "Null allowed");
						    	TString.appendIndent(buffer, "Flags=", 6).append(flagsBuffer);
				    	        TString.appendLine(buffer);
					    	}
                        	TString.appendIndent(buffer, "Physical position=", 6).append(TString.toString(item.getPhysicalPosition()));
                        	TString.appendLine(buffer);
                        }
                        index++;
                    }
                    TString.appendIndent(buffer, "Text item=", 4).append(TString.toString(curDataSection.getTextItem()));
                    TString.appendLine(buffer);
                    TString.appendIndent(buffer, "Link count=", 4).append(TString.toString(curDataSection.getLinkCount()));
                    TString.appendLine(buffer);
                    int k = 0;
                    // Links are numbered from 1 using k + 1, matching the item numbering above.
                    for (Iterator<IHRLink> it1 = curDataSection.getLinks().iterator(); it1.hasNext();) {
	                    IHRLink curLink = (IHRLink) it1.next();
                        TString.appendIndent(buffer, "Link #", 5).append(TString.toString(1 + k)).append(" : ").append(curLink.getNameAndLabel());
                        TString.appendLine(buffer);
                        if (detail) {
                            List<IHRLink.Binding> bindings = curLink.getBindings();
                            String[] srcString = new String[bindings.size()];
                            int l = 0;
                            // Each source entry joins the binding's section name and item name
                            // with no separator. The array holds exactly one entry per binding.
                            for (Iterator<IHRLink.Binding> iterator = bindings.iterator(); iterator.hasNext();) {
	                            IHRLink.Binding curBinding = (IHRLink.Binding) iterator.next();
	                            srcString[l] = curBinding.getSourceDataSectionName() + curBinding.getSourceItemName();
                                l++;
                            }
                            TString.appendIndent(buffer, "Source items=", 6).append(TString.toString(srcString));
                            TString.appendLine(buffer);
                            // The target data structure line is written only when the link has a
                            // target, which avoids dereferencing null.
                            if (curLink.getTargetDataStructure() != null) {
                                TString.appendIndent(buffer, "Target data structure=", 6).append(curLink.getTargetDataStructure().getName());
                                TString.appendLine(buffer);
                            }
                        }
                        k++;
                    }

                }

            }

        } catch (Exception e) {
	         // The failure is logged with its stack trace under message "9999". The method then
	         // falls through and returns the partial buffer.
	         OPHRCLogger.main.error("9999", e, new Object[0]);
        }
        return buffer.toString();
	}
    
	/**
	 * One wrapper shared by all callers. It is created on the first getLogger call and afterwards
	 * only rebound to a new Log, never replaced.
	 */
	private static HRLoggerImpl currentAppLogger = null;
	/**
	 * Gets the current logger instance for the application (static logger).  
     * The logger may be configured outside of the CL (outside of OPENHR). In that case the logger is reinitialized
     * transparently. 
	 * @return the current logger
	 */
	public static final IHRLogger getLogger() {
		// The factory is asked again on every call, so a log that was reconfigured outside this
		// class is picked up the next time getLogger runs.
		Log log = LogFactory.getApplicationLogger();
		if (currentAppLogger != null) {
			// This is a reference comparison. When the factory now returns a different Log, the
			// existing wrapper is repointed rather than recreated, so IHRLogger references handed
			// out earlier also switch to the new log.
			if (currentAppLogger.getLog() != log) {
				currentAppLogger.setLog(log);
			}
		}
		else {			
			currentAppLogger = new HRLoggerImpl(log);
		}
		return currentAppLogger;
	}
	
	/**
	 * Configures the application static logger by loading a configuration file.
	 * @param filename the file name of the logger configuration file
	 */
	public final static void configureLogs(String filename) {
		// The file is handed to whatever configuration object LogFactory currently supplies. Which
		// backend reads it therefore depends on the configuration class chosen through
		// setLoggingSystem or the factory's own default.
		LogFactory.getLogConfig().configure(filename);
	}

	/**
	 * Configures the application static logger by loading a configuration file.
	 * @param url the URL of the logger configuration file
	 */
	public final static void configureLogs(URL url) {
		// This works the same as the filename overload, but the configuration is located by URL.
		LogFactory.getLogConfig().configure(url);
	}

	/**
	 * Sets the properties file holding the logger message definitions of the application.
	 * @param filename the file name of the propreties file including logger message definitions. 
	 */
	public final static void setLogMsgFilename(String filename) {
		// Only the location of the message definitions file is passed on. The logger wrappers look
		// up message codes such as "1018" or "9999" through it.
		LogFactory.setAppLogMsgFilename(filename);
	}
	
	/**
	 * Static method for setting the logging system to be used. 
	 * @param loggingSystem  the logging system that must be set; null sets no configuration class
	 */
	public static final void setLoggingSystem(HRLoggingSystem loggingSystem) {
		// The flag is set before the branch, so it ends up true even for null or an unmatched
		// value. In those cases no configuration class is assigned.
		LogFactory.initFlag = true;
	    // Enum constants are compared by identity. Each matching constant selects exactly one
	    // configuration class on the shared factory.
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
	 * To fix the application side time zone. The application side time zone mainly includes ancillary time managing classes:<br>
	 * TDateUtilities, TFormatter.
	 * @param _timezone the timezone to set
	 */
	public final static void setTimeZone(TimeZone _timezone) {
		// The same zone goes to both utilities so that date arithmetic and formatting agree.
		// HRDateUtils.getTimeZone reads it back from TFormatter and uses the JVM default only when
		// TFormatter reports null.
		TDateUtilities.setFixedTimeZone(_timezone);
		TFormatter.setTimeZone(_timezone);
	}
	
}
