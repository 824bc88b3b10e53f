/*
 * Decodes the reply to an instance refresh request. doRead checks the reply code, then reads the
 * platform, the dictionary timestamp, a counted list of processes and the database settings from
 * the reply stream, in that fixed order. getDescription renders these values as indented text.
 * getOpenInstanceResult copies every decoded value into a new HRResultOpenInstance, so callers can
 * treat a refresh like an open-instance reply. The read methods take no position, so the order of
 * calls in doRead is the layout of the reply, and moving one call misreads every later field.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.HRDatabase;
import com.quatetro.openhr.HRProcess;
import com.quatetro.util.TFormatter;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class HRResultRefreshInstance extends HRResult {

    private static final long serialVersionUID = -5611029638200437140L;

    private long dictionaryTimestamp;

    // Process element
    private List<HRProcess> processes = new ArrayList<HRProcess>();

    // parametres
    private char databaseId;

    private String designServerVersion;

    private char databaseQuote;

    private char databaseDecimalSeparator;

    private String platform;

    public MessageDescription getMessageDescription() {
	return MessageDescription.R_REFRESH_INSTANCE;
    }

    public String getDescription() {
	StringBuffer buffer = new StringBuffer(1024).append(TString.addIndentLine(resume(), 0));

	buffer.append(TString.addIndentLine("Dictionary timestamp = " + TFormatter.getIsoTimestampFormat().format(new Date(dictionaryTimestamp)), 1));

	buffer.append(TString.addIndentLine("Platform = " + platform, 1));

	// Database element
	buffer.append(TString.addIndentLine("Database = " + HRDatabase.getTypeAsString(databaseId) + " (" + databaseId + ")", 1));
	buffer.append(TString.addIndentLine("Design server version = " + designServerVersion, 1));
	buffer.append(TString.addIndentLine("Database's quote = " + databaseQuote, 1));
	buffer.append(TString.addIndentLine("Database's decimal separator = " + databaseDecimalSeparator, 1));

	if (processes == null)
	    buffer.append(TString.addIndentLine("No process defined", 1));
	else {
	    buffer.append(TString.addIndentLine(TString.toString(processes.size()) + " processes", 1));
	    // Entries are numbered from 0, so three processes print as 0, 1 and 2.
	    int i = 0;
	    Iterator<HRProcess> it = processes.iterator();
	    while (it.hasNext()) {
		HRProcess process = it.next();
		buffer.append(TString.addIndentLine(TString.toString(i++) + ", "
			+ "Process = " + process.getDataStructure()
			+ ", Transaction = " + process.getTransaction()
			+ ", Executable = " + process.getExecutable()
			+ ", Name = " + process.getProcessName(), 2));
	    }
	}
	return buffer.toString();
    }

    protected void doRead(HRMessage message) throws IOException {

	checkCode(MessageDescription.R_REFRESH_INSTANCE.getCode());

	platform = getString(8);

	dictionaryTimestamp = getTSAsLong();

	// One group of four strings follows for each counted process. The HRProcess constructor takes
	// them in a different order (structure, name, transaction, executable) from the order in which
	// they arrive.
	int processCount = getUInt(4);
	for (int i = 0; i < processCount; i++) {
	    String dataStructure = getString(2);
	    String transactionCode = getString(8);
	    String executable = getString(8);
	    String processName = getString(5);

	    HRProcess process = new HRProcess(dataStructure, processName, transactionCode, executable);

	    processes.add(process);
	}

	// Database element
	databaseId = getChar();
	designServerVersion = getString(4);

	// The quote arrives as a five-character word. Any word other than APOST or QUOTE leaves
	// databaseQuote unchanged, which on a freshly built result is the char default.
	String cquote = getString(5);
	if (cquote.equals("APOST"))
	    databaseQuote = '\'';
	else if (cquote.equals("QUOTE"))
	    databaseQuote = '\"';

	databaseDecimalSeparator = getChar();
    }

    public HRResultOpenInstance getOpenInstanceResult() {
	HRResultOpenInstance openSession = new HRResultOpenInstance();
	openSession.setDatabaseDecimalSeparator(databaseDecimalSeparator);
	openSession.setDatabaseId(databaseId);
	openSession.setDatabaseQuote(databaseQuote);
	openSession.setDesignServerVersion(designServerVersion);
	openSession.setDictionaryTimestamp(dictionaryTimestamp);
	openSession.setPlatform(platform);
	openSession.setProcesses(processes);
	return openSession;
    }

    public char getDatabaseDecimalSeparator() {
	return databaseDecimalSeparator;
    }

    public char getDatabaseId() {
	return databaseId;
    }

    public char getDatabaseQuote() {
	return databaseQuote;
    }

    public String getDesignServerVersion() {
	return designServerVersion;
    }

    public long getDictionaryTimestamp() {
	return dictionaryTimestamp;
    }

    public String getPlatform() {
	return platform;
    }

    public List<HRProcess> getProcesses() {
	// Returns a copy, so callers may change the list without altering this result.
	return new ArrayList<HRProcess>(processes);
    }
}
