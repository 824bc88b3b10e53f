/*
 * Serializes an OpenHR dictionary into a single XML document written straight to a Writer, with no
 * DOM in between. The public dump method writes the XML declaration and then descends: dictionary,
 * currencies, data structures, and inside each structure its data sections (with nested items),
 * dossier types and links. Every element is opened, filled by the next level's method and closed
 * by the same method that opened it, so the call order alone fixes the nesting. The main method is
 * a command-line front end that deserializes a dictionary file with Java serialization and dumps
 * it as UTF-8 XML to a second file.
 */
package com.quatetro.openhr.helper;

import com.quatetro.openhr.HRApplication;
import com.quatetro.openhr.HRCurrency;
import com.quatetro.openhr.HRLoggingSystem;
import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRDataStructure;
import com.quatetro.openhr.IHRDictionary;
import com.quatetro.openhr.IHRDossierType;
import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.IHRLink;
import com.quatetro.openhr.impl.Dictionary;
import com.quatetro.util.TFormatter;
import com.quatetro.wutil.xml.EncodingMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Dictionary dumper to an XML format.
 *
 */
public class DictionaryDumper {

	public DictionaryDumper() {
	}

	/**
	 * Dumps the given dictionary to an XML format using the given writer.
	 *
	 * @param dictionary The dictionary.
	 * @param writer The writer.
	 * @throws IOException if an error occurs.
	 */
	public void dump(IHRDictionary dictionary, Writer writer) throws IOException {
		// Both checks throw IllegalArgumentException before anything is written, so a bad argument
		// never leaves a half-written document behind.
		Validate.isTrue(dictionary != null, "The given dictionary is null");
		Validate.isTrue(writer != null, "The given writer is null");
		// Only an OutputStreamWriter exposes its charset, so only then can the declaration name an
		// encoding; any other Writer gets a declaration without one, and the reader must rely on
		// the XML default.
		if (writer instanceof OutputStreamWriter) {
			OutputStreamWriter outputStreamWriter = (OutputStreamWriter) writer;
			writer.write("<?xml version='1.0'");
			writer.write(" encoding='");
			// getEncoding returns Java's own charset name, which need not match the name XML
			// parsers expect; EncodingMap converts it before it goes into the declaration.
			writer.write(EncodingMap.getJava2IANAMapping(outputStreamWriter.getEncoding()));
			writer.write("'");
			writer.write("?>");
		} else {
			writer.write("<?xml version='1.0'?>");
		}
		dumpDictionary(dictionary, writer);
	}

	/**
	 * Dumps the dictionary itself using the given writer.
	 *
	 * @param dictionary The dictionary.
	 * @param writer The writer.
	 * @throws IOException if an error occurs.
	 */
	private void dumpDictionary(IHRDictionary dictionary, Writer writer) throws IOException {
		writer.write("<dictionary");
		writer.write(" compilationTimestamp='");
		// Timestamps are held as epoch milliseconds and go through a Date so the shared ISO
		// formatter can print them; every timestamp attribute in this class is written the same
		// way.
		writer.write(TFormatter.getIsoTimestampFormat().format(new Date(dictionary.getCompilationTimestamp())));
		writer.write("'");
		writer.write(" language='");
		writer.write(dictionary.getLanguage());
		writer.write("'");
		writer.write(" processes='");
		// Processes become a single comma-separated attribute; for example, processes A and B give
		// processes='A,B', and an empty collection gives an empty attribute.
		writer.write(StringUtils.join(dictionary.getProcesses().iterator(), ","));
		writer.write("'");
		writer.write(">");
		// Currencies are written before data structures, so this call order is the order of the
		// children of the dictionary element.
		dumpCurrencies(dictionary, writer);
		dumpDataStructures(dictionary, writer);
		writer.write("</dictionary>");
	}

	/**
	 * Dumps data structures using the given writer.
	 *
	 * @param dictionary The dictionary.
	 * @param writer The writer.
	 * @throws IOException if an error occurs.
	 */
	private void dumpDataStructures(IHRDictionary dictionary, Writer writer) throws IOException {
		writer.write("<data-structures>");
		List<IHRDataStructure> dataStructures = dictionary.getDataStructures();
		// The list is sorted by name before output so two dumps of the same dictionary list the
		// structures in the same order and can be compared line by line. The sort works in place
		// on the list the dictionary returns.
		Collections.sort(dataStructures, IHRDataStructure.COMPARATOR_BY_NAME);
		for (Iterator<IHRDataStructure> iter = dataStructures.iterator(); iter.hasNext(); ) {
			IHRDataStructure dataStructure = iter.next();
			writer.write("<data-structure");
			writer.write(" name='");
			writer.write(StringEscapeUtils.escapeXml(dataStructure.getName()));
			writer.write("'");
			writer.write(" label='");
			writer.write(StringEscapeUtils.escapeXml(dataStructure.getLabel()));
			writer.write("'");
			writer.write(" lastUpdateTimestamp='");
			writer.write(TFormatter.getIsoTimestampFormat().format(new Date(dataStructure.getLastUpdateTimestamp())));
			writer.write("'");
			writer.write(" ruleSystemDataStructure='");
			// A structure without a rule-system structure or item gets an empty attribute rather
			// than none, so every data-structure element carries the same set of attributes.
			writer.write(dataStructure.getRuleSystemDataStructure() != null ? dataStructure.getRuleSystemDataStructure().getName() : "");
			writer.write("'");
			writer.write(" ruleSystemItem='");
			writer.write(dataStructure.getRuleSystemItem() != null ? dataStructure.getRuleSystemItem().getName() : "");
			writer.write("'");
			writer.write(" type='");
			// The numeric type is written as text: 0, 1, 2 and 3 each map to a fixed phrase. Any
			// other value matches no case, so the attribute is written empty.
			switch (dataStructure.getType()) {
				case 0: {
					writer.write("Mono type");
					break;
				}
				case 1: {
					writer.write("Multi type");
					break;
				}
				case 3: {
					writer.write("Rule system");
					break;
				}
				case 2: {
					writer.write("Job submission");
					break;
				}
			}
			writer.write("'");
			writer.write(">");
			// Sections, dossier types and links are nested in this order inside each
			// data-structure element.
			dumpDataSections(writer, dataStructure);
			dumpDossierTypes(writer, dataStructure);
			dumpLinks(writer, dataStructure);
			writer.write("</data-structure>");
		}
		writer.write("</data-structures>");
	}

	/**
	 * Dumps data sections using the given writer.
	 *
	 * @param writer The writer.
	 * @param dataStructure The data structure.
	 * @throws IOException if an error occurs.
	 */
	private void dumpDataSections(Writer writer, IHRDataStructure dataStructure) throws IOException {
		writer.write("<data-sections>");
		List<IHRDataSection> dataSections = dataStructure.getDataSections();
		Collections.sort(dataSections, IHRDataSection.COMPARATOR_BY_NAME);
		for (Iterator<IHRDataSection> iterator = dataSections.iterator(); iterator.hasNext(); ) {
			IHRDataSection dataSection = iterator.next();
			writer.write("<data-section");
			writer.write(" name='");
			writer.write(StringEscapeUtils.escapeXml(dataSection.getName()));
			writer.write("'");
			writer.write(" fullName='");
			writer.write(StringEscapeUtils.escapeXml(dataSection.getFullName()));
			writer.write("'");
			writer.write(" label='");
			writer.write(StringEscapeUtils.escapeXml(dataSection.getLabel()));
			writer.write("'");
			writer.write(" lastUpdateTimestamp='");
			writer.write(TFormatter.getIsoTimestampFormat().format(new Date(dataSection.getLastUpdateTimestamp())));
			writer.write("'");
			writer.write(" order='");
			// Order, type and both buffer lengths are shorts and are written as plain decimal
			// numbers.
			writer.write(Short.toString(dataSection.getOrder()));
			writer.write("'");
			writer.write(" table='");
			writer.write(dataSection.getTableName());
			writer.write("'");
			writer.write(" segment='");
			writer.write(dataSection.getSegmentName());
			writer.write("'");
			writer.write(" type='");
			writer.write(Short.toString(dataSection.getType()));
			writer.write("'");
			writer.write(" readBufferLength='");
			writer.write(Short.toString(dataSection.getReadBufferLength()));
			writer.write("'");
			writer.write(" updateBufferLength='");
			writer.write(Short.toString(dataSection.getUpdateBufferLength()));
			writer.write("'");
			writer.write(">");
			dumpItems(writer, dataSection);
			writer.write("</data-section>");
		}
		writer.write("</data-sections>");
	}

	/**
	 * Dumps data section items using the given writer.
	 *
	 * @param writer The writer.
	 * @param dataSection The data section.
	 * @throws IOException if an error occurs.
	 */
	private void dumpItems(Writer writer, IHRDataSection dataSection) throws IOException {
		// Items and redefined items are merged into a new list so that removing entries below
		// never touches the data section's own lists.
		List<IHRItem> items = new ArrayList<IHRItem>();
		items.addAll(dataSection.getItems());
		items.addAll(dataSection.getRedefinedItems());
		for (Iterator<IHRItem> iter = items.iterator(); iter.hasNext(); ) {
			IHRItem item = iter.next();
			// Items that belong to a group are dropped here because dumpItem writes them
			// recursively inside their parent's element; left in, they would appear twice, once at
			// the top level and once nested.
			if (item.getGroupParent() != null) {
				iter.remove();
			}
		}
		// Sorting by level, then physical position, puts the remaining top-level items in record
		// layout order.
		Collections.sort(items, IHRItem.COMPARATOR_BY_LEVEL_AND_PHYSICAL_POSITION);
		writer.write("<items>");
		for (Iterator<IHRItem> iter = items.iterator(); iter.hasNext(); ) {
			IHRItem item = iter.next();
			dumpItem(writer, item);
		}
		writer.write("</items>");
	}

	/**
	 * Dumps the given item using the given writer.
	 *
	 * @param writer The writer.
	 * @param item The item.
	 * @throws IOException if an error occurs.
	 */
	private void dumpItem(Writer writer, IHRItem item) throws IOException {
		writer.write("<item");
		writer.write(" name='");
		writer.write(item.getName());
		writer.write("'");
		// The redefines attribute is written only for items that redefine another item, so its
		// absence means no redefinition.
		if (item.getRedefinedItem() != null) {
			writer.write(" redefines='");
			writer.write(item.getRedefinedItem().getName());
			writer.write("'");
		}
		writer.write(" fullName='");
		writer.write(item.getFullName());
		writer.write("'");
		writer.write(" type='");
		writer.write(StringEscapeUtils.escapeXml(item.getTypeDescription()));
		writer.write("'");
		writer.write(" label='");
		writer.write(StringEscapeUtils.escapeXml(item.getLabel()));
		writer.write("'");
		writer.write(" level='");
		writer.write(Short.toString(item.getLevel()));
		writer.write("'");
		writer.write(" physicalPosition='");
		writer.write(Short.toString(item.getPhysicalPosition()));
		writer.write("'");
		// decimalCount is written only for numeric types; for other types the attribute is left
		// out rather than written as zero.
		if (item.getTypeAsObject().isNumber()) {
			writer.write(" decimalCount='");
			writer.write(Short.toString(item.getDecimal()));
			writer.write("'");
		}
		writer.write(" size='");
		writer.write(Short.toString(item.getSize()));
		writer.write("'");
		// Role 0 is treated as no role, and the attribute is then omitted.
		if (item.getRole() != 0) {
			writer.write(" role='");
			writer.write(StringEscapeUtils.escapeXml(item.getRoleAsString()));
			writer.write("'");
		}
		if (item.getDirectory() != null) {
			writer.write(" directory='");
			// The directory reference is the rule-system data structure's name followed directly
			// by the directory name, with no separator; for example, names RS and DIR give
			// directory='RSDIR'. The item's data structure must have a rule-system structure
			// whenever the item has a directory.
			writer.write(item.getDataStructure().getRuleSystemDataStructure().getName() + item.getDirectory().getName());
			writer.write("'");
		}
		writer.write(">");
		// Group children are written inside this item's element before it is closed, recursing to
		// any depth, which gives the grouped items their nesting in the XML.
		IHRItem[] children = item.getGroupChildren();
		if (children != null && children.length > 0) {
			for (int i = 0; i < children.length; i++) {
				IHRItem child = children[i];
				dumpItem(writer, child);
			}
		}
		writer.write("</item>");
	}

	/**
	 * Dumps the dossier types using the given writer.
	 *
	 * @param writer The writer.
	 * @param dataStructure The data structure.
	 * @throws IOException if an error occurs.
	 */
	private void dumpDossierTypes(Writer writer, IHRDataStructure dataStructure) throws IOException {
		List<IHRDossierType> dossierTypes = dataStructure.getDossierTypes();
		// Sorted by name for the same stable output order as the data structures.
		Collections.sort(dossierTypes, IHRDossierType.COMPARATOR_BY_NAME);
		writer.write("<dossier-types>");
		for (Iterator<IHRDossierType> iterator = dossierTypes.iterator(); iterator.hasNext(); ) {
			IHRDossierType dossierType = iterator.next();
			writer.write("<dossier-type");
			writer.write(" name='");
			writer.write(dossierType.getName());
			writer.write("'");
			writer.write(" label='");
			writer.write(StringEscapeUtils.escapeXml(dossierType.getLabel()));
			writer.write("'");
			writer.write(" domain='");
			writer.write(dossierType.getDomainNumber());
			writer.write("'");
			writer.write(" codeFormat='");
			writer.write(Short.toString(dossierType.getCodeFormat()));
			writer.write("'");
			writer.write(" codeLength='");
			writer.write(Short.toString(dossierType.getCodeLength()));
			writer.write("'");
			writer.write(" lastUpdateTimestamp='");
			writer.write(TFormatter.getIsoTimestampFormat().format(new Date(dossierType.getLastUpdateTimestamp())));
			writer.write("'");
			writer.write(">");
			writer.write("<data-sections>");
			// A dossier type lists only the names of its data sections as empty elements, because
			// the full section definitions are already written under the data structure.
			for (Iterator<String> iter = dossierType.getDataSectionNames().iterator(); iter.hasNext(); ) {
				String dataSectionName = iter.next();
				writer.write("<data-section name='");
				writer.write(dataSectionName);
				writer.write("' />");
			}
			writer.write("</data-sections>");
			writer.write("</dossier-type>");
		}
		writer.write("</dossier-types>");
	}

	/**
	 * Dumps data structure links using the given writer.
	 *
	 * @param writer The writer.
	 * @param dataStructure The data structure.
	 * @throws IOException if an error occurs.
	 */
	private void dumpLinks(Writer writer, IHRDataStructure dataStructure) throws IOException {
		writer.write("<links>");
		List<IHRLink> links = dataStructure.getLinks();
		// Links are also sorted by name before output.
		Collections.sort(links, IHRLink.COMPARATOR_BY_NAME);
		for (Iterator<IHRLink> iterator = links.iterator(); iterator.hasNext(); ) {
			IHRLink link = iterator.next();
			writer.write("<link");
			writer.write(" name='");
			writer.write(link.getName());
			writer.write("'");
			writer.write(" label='");
			writer.write(StringEscapeUtils.escapeXml(link.getLabel()));
			writer.write("'");
			writer.write(" lastUpdateTimestamp='");
			writer.write(TFormatter.getIsoTimestampFormat().format(new Date(link.getLastUpdateTimestamp())));
			writer.write("'");
			writer.write(" sourceDataStructure='");
			writer.write(link.getSourceDataStructureName());
			writer.write("'");
			writer.write(" targetDataStructure='");
			writer.write(link.getTargetDataStructureName());
			writer.write("'");
			// targetDirectory is written only when the link names one; a null, empty or
			// whitespace-only name leaves the attribute out.
			if (!StringUtils.isBlank(link.getTargetDirectoryName())) {
				writer.write(" targetDirectory='");
				writer.write(link.getTargetDirectoryName());
				writer.write("'");
			}
			writer.write(">");

			// Dump bindings
			for (Iterator<IHRLink.Binding> iterator2 = link.getBindings().iterator(); iterator2.hasNext(); ) {
				IHRLink.Binding binding = iterator2.next();
				writer.write("<binding");
				writer.write(" sourceDataSection='");
				writer.write(binding.getSourceDataSectionName());
				writer.write("'");
				writer.write(" sourceItem='");
				writer.write(binding.getSourceItemName());
				writer.write("'");
				writer.write(" targetDataSection='");
				writer.write(binding.getTargetDataSectionName());
				writer.write("'");
				writer.write(" targetItem='");
				writer.write(binding.getTargetItemName());
				writer.write("'");
				writer.write(" value='");
				writer.write(StringEscapeUtils.escapeXml(binding.getValue()));
				writer.write("'");
				writer.write(" decimalCount='");
				writer.write(Integer.toString(binding.getValueDecimalCount()));
				writer.write("'");
				writer.write(" valueLength='");
				writer.write(Integer.toString(binding.getValueLength()));
				writer.write("'");
				writer.write(" />");
			}

			writer.write("</link>");
		}
		writer.write("</links>");
	}

	/**
	 * Dumps currencies using the given writer.
	 *
	 * @param dictionary The dictionary.
	 * @param writer The writer.
	 * @throws IOException if an error occurs.
	 */
	private void dumpCurrencies(IHRDictionary dictionary, Writer writer) throws IOException {
		writer.write("<currencies>");
		// Currencies follow the iteration order of the map the dictionary returns; unlike the
		// other collections they are not sorted.
		for (Iterator<HRCurrency> iter = dictionary.getCurrencies().values().iterator(); iter.hasNext(); ) {
			HRCurrency currency = iter.next();
			writer.write("<currency");
			writer.write(" decimalCount='");
			writer.write(Integer.toString(currency.getDecimal()));
			writer.write("'");
			writer.write(" label='");
			writer.write(StringEscapeUtils.escapeXml(currency.getLabel()));
			writer.write("'");
			writer.write(" name='");
			writer.write(StringEscapeUtils.escapeXml(currency.getName()));
			writer.write("'");
			writer.write(" />");
		}
		writer.write("</currencies>");
	}

	/**
	 * Usage modes: with no arguments, prompts for the input and output paths on standard input.
	 * With exactly two arguments, takes them as input and output paths. Any other count prints the
	 * syntax and exits with status 1.
	 */
	public static void main(String[] args) throws IOException, ClassNotFoundException {

		String inputFilename = null;
		String outputFilename = null;

		if (args.length == 0) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
			System.out.println("DictionaryDumper v1.0 - Acme Tooling");
			System.out.println("Input file ? ");
			inputFilename = reader.readLine();
			System.out.println("Output file ? ");
			outputFilename = reader.readLine();
		} else if (args.length == 2) {
			inputFilename = args[0];
			outputFilename = args[1];
		} else {
			System.err.println("Missing parameters");
			System.out.println("DictionaryDumper v1.0 - Acme Tooling");
			System.out.println("Syntax: DictionaryDumper <dictionary-file> <xml-dump-file>");
			System.out.println("Examples: DictionaryDumper C:\\dictionary.dic C:\\dictionary.xml");
			System.exit(1);
		}

		// The logging system is chosen before any dictionary class is used, since this process
		// runs outside a host application.
		HRApplication.setLoggingSystem(HRLoggingSystem.STANDARD);

		File inputFile = new File(inputFilename);
		// Existence and the is-a-file check are separate so the message can tell a missing path
		// from a directory; both end the process with status 1.
		if (!inputFile.exists()) {
			System.err.println("The given file doesn't exist <" + inputFile.getAbsolutePath() + ">");
			System.exit(1);
		}

		if (!inputFile.isFile()) {
			System.err.println("The given file isn't a file <" + inputFile.getAbsolutePath() + ">");
			System.exit(1);
		}

		System.out.println("DictionaryDumper v1.0 - Acme Tooling");
		System.out.println("Decoding file <" + inputFile.getAbsolutePath() + "> ...");

		FileInputStream fileInputStream = null;
		BufferedInputStream bufferedInputStream = null;
		ObjectInputStream objectInputStream = null;

		File outputFile = null;

		FileOutputStream fileOutputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		OutputStreamWriter writer = null;

		try {
			fileInputStream = new FileInputStream(inputFile);
			bufferedInputStream = new BufferedInputStream(fileInputStream);
			// The input must be a Java-serialized Dictionary object; a file holding another class
			// fails the cast with ClassCastException.
			objectInputStream = new ObjectInputStream(bufferedInputStream);
			Dictionary dictionary = (Dictionary) objectInputStream.readObject();

			// The output file is opened only after the dictionary has been read, so a failure
			// during deserialization never creates or truncates the output file.
			outputFile = new File(outputFilename);
			fileOutputStream = new FileOutputStream(outputFile);
			bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			// UTF-8 is fixed here, and since this is an OutputStreamWriter, dump writes that
			// encoding into the XML declaration.
			writer = new OutputStreamWriter(bufferedOutputStream, "UTF-8");

			DictionaryDumper dumper = new DictionaryDumper();
			dumper.dump(dictionary, writer);
		} finally {
			// The writer is closed first so its buffered characters are flushed through the
			// buffered stream to the file; the wrapped streams are then closed from outer to
			// inner.
			if (writer != null) {
				writer.close();
			}
			if (bufferedOutputStream != null) {
				bufferedOutputStream.close();
			}
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
			if (objectInputStream != null) {
				objectInputStream.close();
			}
			if (bufferedInputStream != null) {
				bufferedInputStream.close();
			}
			if (fileInputStream != null) {
				fileInputStream.close();
			}
		}

		// Reached only when the dump succeeded, so outputFile is set by this point.
		System.out.println("Decoded file <" + inputFile.getAbsolutePath() + "> to <" + outputFile.getAbsolutePath() + ">");
	}
}
