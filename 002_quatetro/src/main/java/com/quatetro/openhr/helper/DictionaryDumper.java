/*
 * Converts a data dictionary into one XML document written to a Writer. dump writes the XML
 * prologue and then the root element, whose children come in a fixed order: languages, currencies,
 * then data structures. Each data structure holds its data sections (each with its items), its
 * dossier types and its links, and every one of these elements carries a labels block keyed by
 * language character. Tags are built by direct writer.write calls, so each method must close every
 * element it opens, and the call order sets the nesting. main reads a Java-serialized Dictionary
 * from a file and writes its dump to a UTF-8 file.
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
 * Has no fields, so one instance can dump any number of dictionaries, one after another or on
 * different writers.
 */
public class DictionaryDumper {

    /**
    * @param dictionary Data dictionary
     * @param writer Writer receiving the XML dump
     * @throws IOException
    */
    
    public void dump(IHRDictionary dictionary, Writer writer) throws IOException {
        // Validate.isTrue throws IllegalArgumentException with this message when the check fails;
        // both checks run before anything is written, so a null argument leaves the writer
        // untouched.
        Validate.isTrue(dictionary != null, "The given dictionary is null");
        Validate.isTrue(writer != null, "The given writer is null");
        
        // Generate the xml prologue.
        if (writer instanceof OutputStreamWriter) {
            // Only an OutputStreamWriter exposes its charset. getEncoding returns Java's
            // historical name, such as "UTF8" for a writer opened with "UTF-8", so it goes through
            // EncodingMap before it is written into the encoding attribute.
            OutputStreamWriter outputStreamWriter = (OutputStreamWriter)writer;
            
            writer.write("<?xml version='1.0'");
            writer.write(" encoding='");
            writer.write(EncodingMap.getJava2IANAMapping(outputStreamWriter.getEncoding()));
            writer.write("'");
            writer.write("?>");
        } else {
            // Other writers give no charset, so the declaration has no encoding, and an XML parser
            // then detects UTF-8 or UTF-16 itself.
            writer.write("<?xml version='1.0'?>");            
        }
        
        // Generate the content of the dictionary.
        dumpDictionary(dictionary, writer);
    }
    
    /**
     * Writes the root element: attributes first, then languages, currencies and data structures,
     * in that order, before the closing tag.
     */
    private void dumpDictionary(IHRDictionary dictionary, Writer writer) throws IOException {
        writer.write("<dictionary");
        writer.write(" compilationTimestamp='");
        // The compilation timestamp is read as milliseconds since the epoch and rendered with
        // TFormatter's ISO timestamp format; the same conversion is used for every
        // lastUpdateTimestamp below.
        writer.write(TFormatter.getIsoTimestampFormat().format(new Date(dictionary.getCompilationTimestamp())));
        writer.write("'");
        writer.write(" processes='");
        // Joins the process names with commas. An empty collection gives an empty attribute, and
        // commons-lang writes a null element as an empty string, so a list of "A" and null gives
        // "A,".
        writer.write(StringUtils.join(dictionary.getProcesses().iterator(), ","));
        writer.write("'");
        writer.write(">");
        
        writer.write("<languages>");
        for (Character language : dictionary.getLanguages()) {
            writer.write("<language>");
            // Each language is a single character, turned into a one-character string so it can be
            // escaped.
            writer.write(StringEscapeUtils.escapeXml(Character.toString(language)));
            writer.write("</language>");            
        }
        writer.write("</languages>");
        dumpCurrencies(dictionary, writer);
        dumpDataStructures(dictionary, writer);
        writer.write("</dictionary>");
    }

    /**
     * Each structure writes its attributes, then its labels, then its data sections, dossier types
     * and links, in that order.
     */
    private void dumpDataStructures(IHRDictionary dictionary, Writer writer) throws IOException {    
        writer.write("<data-structures>");
        
        List<IHRDataStructure> dataStructures = dictionary.getDataStructures();
        // Sorting by name makes the output order independent of the order the dictionary returns;
        // sections, dossier types and links are sorted the same way below.
        Collections.sort(dataStructures, IHRDataStructure.COMPARATOR_BY_NAME);

        Iterator<IHRDataStructure> iter = dataStructures.iterator();
        while (iter.hasNext()) {
            IHRDataStructure dataStructure = iter.next();
            writer.write("<data-structure");
            writer.write(" name='");
            writer.write(StringEscapeUtils.escapeXml(dataStructure.getName()));
            writer.write("'");
            writer.write(" lastUpdateTimestamp='");
            writer.write(TFormatter.getIsoTimestampFormat().format(new Date(dataStructure.getLastUpdateTimestamp())));
            writer.write("'");
            writer.write(" ruleSystemDataStructure='");
            // A missing rule-system reference is written as an empty attribute rather than left
            // out, so every data-structure element has the same attributes.
            writer.write(dataStructure.getRuleSystemDataStructure()!=null?dataStructure.getRuleSystemDataStructure().getName():"");
            writer.write("'");
            writer.write(" ruleSystemItem='");
            writer.write(dataStructure.getRuleSystemItem()!=null?dataStructure.getRuleSystemItem().getName():"");
            writer.write("'");
            writer.write(" type='");
            // A type that matches none of the four constants writes nothing here, which leaves
            // type=''.
            switch(dataStructure.getType()) {
            case IHRDataStructure.TYPE_MONO_TYPE:
                writer.write("Mono type");
                break;
            case IHRDataStructure.TYPE_MULTI_TYPE:
                writer.write("Multi type");
                break;
            case IHRDataStructure.TYPE_JOB_SUBMISSION:
                writer.write("Job submission");
                break;
            case IHRDataStructure.TYPE_RULE_SYSTEM:
                writer.write("Rule system");
                break;
            }
            writer.write("'");
            writer.write(">");
            
            writer.write("<labels>");
            // Iterates the label map's keys and fetches each label by key. writer.write(language)
            // unboxes the Character to a char and calls Writer.write(int), so it writes the
            // character itself: 'E' comes out as E, not as 69.
            for (Character language : dataStructure.getLabels().keySet()) {
                String label = dataStructure.getLabel(language);
                writer.write("<label language='");
                writer.write(language);
                writer.write("'>");
                writer.write(StringEscapeUtils.escapeXml(label));
                writer.write("</label>");
            }
            writer.write("</labels>");
            
            dumpDataSections(writer, dataStructure);
            dumpDossierTypes(writer, dataStructure);
            dumpLinks(writer, dataStructure);
            
            writer.write("</data-structure>");
        }
        writer.write("</data-structures>");
    }

    /**
     * Writes each section's attributes, its labels and then its items, before the closing
     * data-section tag.
     */
    private void dumpDataSections(Writer writer, IHRDataStructure dataStructure) throws IOException {
        writer.write("<data-sections>");
        List<IHRDataSection> dataSections = dataStructure.getDataSections();
        Collections.sort(dataSections, IHRDataSection.COMPARATOR_BY_NAME);
        Iterator<IHRDataSection> iterator = dataSections.iterator();
        while (iterator.hasNext()) {
            IHRDataSection dataSection = iterator.next();
            writer.write("<data-section"); 
            writer.write(" name='");
            writer.write(StringEscapeUtils.escapeXml(dataSection.getName()));
            writer.write("'");
            writer.write(" fullName='");
            writer.write(StringEscapeUtils.escapeXml(dataSection.getFullName()));
            writer.write("'");
            writer.write(" lastUpdateTimestamp='");
            writer.write(TFormatter.getIsoTimestampFormat().format(new Date(dataSection.getLastUpdateTimestamp())));
            writer.write("'");
            writer.write(" order='");
            // Short values are written in decimal. Table and segment names go in as they are,
            // without escaping.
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

            writer.write("<labels>");
            for (Character language : dataSection.getLabels().keySet()) {
                String label = dataSection.getLabel(language);
                writer.write("<label language='");
                writer.write(language);
                writer.write("'>");
                writer.write(StringEscapeUtils.escapeXml(label));
                writer.write("</label>");
            }
            writer.write("</labels>");
            
            dumpItems(writer, dataSection);
            writer.write("</data-section>");
        }
        writer.write("</data-sections>");        
    }

    /**
     * The items and redefined items are copied into a new list, so the removals below change only
     * this local list and leave the section's own collections alone.
     */
    private void dumpItems(Writer writer, IHRDataSection dataSection) throws IOException {
        List<IHRItem> items = new ArrayList<IHRItem>();
        items.addAll(dataSection.getItems());
        items.addAll(dataSection.getRedefinedItems());
        // Group children are dumped inside their parent item
        Iterator<IHRItem> iter = items.iterator();
        while (iter.hasNext()) {
            IHRItem item = iter.next();
            // Items that have a group parent are dropped here because dumpItem writes them inside
            // their parent; keeping them would put each child in the output twice, once at top
            // level and once nested.
            if (item.getGroupParent() != null) {
                iter.remove();
            }
        }
        // Only top-level items are sorted. Nested children come out in the order getGroupChildren
        // returns them.
        Collections.sort(items, IHRItem.COMPARATOR_BY_LEVEL_AND_PHYSICAL_POSITION);
        
        writer.write("<items>");
        Iterator<IHRItem> iter2 = items.iterator();
        while (iter2.hasNext()) {
            IHRItem item = iter2.next();
            dumpItem(writer, item);
        }
        writer.write("</items>");
    }
    
    /**
     * Recursive: an item's group children are written as nested item elements after its labels, so
     * the depth of the XML follows the depth of the grouping.
     */
    private void dumpItem(Writer writer, IHRItem item) throws IOException {        
        writer.write("<item");
        writer.write(" name='");
        writer.write(item.getName());
        writer.write("'");
        // The redefines attribute appears only on an item that redefines another one, and holds
        // that item's name.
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
        writer.write(" level='");
        writer.write(Short.toString(item.getLevel()));
        writer.write("'");
        writer.write(" physicalPosition='");
        writer.write(Short.toString(item.getPhysicalPosition()));
        writer.write("'");
        // decimalCount is written only when the item's type reports itself as a number.
        if (item.getTypeAsObject().isNumber()) {
            writer.write(" decimalCount='");
            writer.write(Short.toString(item.getDecimal()));
            writer.write("'");
        }
        writer.write(" size='");
        writer.write(Short.toString(item.getSize()));
        writer.write("'");
        // The role attribute is left out for ROLE_NONE.
        if (item.getRole() != IHRItem.ROLE_NONE) {
            writer.write(" role='");
            writer.write(StringEscapeUtils.escapeXml(item.getRoleAsString()));
            writer.write("'");
        }
        if (item.getDirectory() != null) {
            writer.write(" directory='");
            // Joins the rule-system data structure name and the directory name with no separator,
            // so "A" and "B" give "AB". This needs the owning data structure to have a rule-system
            // data structure whenever a directory is set; otherwise the call chain throws
            // NullPointerException.
            writer.write(
                item.getDataStructure().getRuleSystemDataStructure().getName()
                + item.getDirectory().getName());
            writer.write("'");
        }
        writer.write(">");
        
        writer.write("<labels>");
        for (Character language : item.getLabels().keySet()) {
            String label = item.getLabel(language);
            writer.write("<label language='");
            writer.write(language);
            writer.write("'>");
            writer.write(StringEscapeUtils.escapeXml(label));
            writer.write("</label>");
        }
        writer.write("</labels>");
        
        IHRItem[] children = item.getGroupChildren();
        // A null or empty array gives an item with no nested items.
        if (children != null && children.length > 0) {
            for (int i = 0; i < children.length; i++) {
                IHRItem child = children[i];
                dumpItem(writer, child);                
            }
        }
        
        writer.write("</item>");
    }

    /**
     * Each dossier type writes its attributes, its labels, and the names of the data sections it
     * uses.
     */
    private void dumpDossierTypes(Writer writer, IHRDataStructure dataStructure) throws IOException {
        List<IHRDossierType> dossierTypes = dataStructure.getDossierTypes();
        Collections.sort(dossierTypes, IHRDossierType.COMPARATOR_BY_NAME);
        writer.write("<dossier-types>");
        
        Iterator<IHRDossierType> iterator = dossierTypes.iterator();
        while (iterator.hasNext()) {
            IHRDossierType dossierType = iterator.next();
            writer.write("<dossier-type");
            writer.write(" name='");
            writer.write(dossierType.getName());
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

            writer.write("<labels>");
            for (Character language : dossierType.getLabels().keySet()) {
                String label = dossierType.getLabel(language);
                writer.write("<label language='");
                writer.write(language);
                writer.write("'>");
                writer.write(StringEscapeUtils.escapeXml(label));
                writer.write("</label>");
            }
            writer.write("</labels>");
            
            writer.write("<data-sections>");
            // Sections are written here only by name, as self-closing elements. Their full content
            // appears once, under the structure's own data-sections element.
            Iterator<String> iter = dossierType.getDataSectionNames().iterator();
            while (iter.hasNext()) {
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
     * Each link writes its attributes, its labels, and then one self-closing binding element per
     * binding, with no wrapper element around them.
     */
    private void dumpLinks(Writer writer, IHRDataStructure dataStructure) throws IOException {
        writer.write("<links>");
        List<IHRLink> links = dataStructure.getLinks();
        Collections.sort(links, IHRLink.COMPARATOR_BY_NAME);
        Iterator<IHRLink> iterator = links.iterator();
        while (iterator.hasNext()) {
            IHRLink link = iterator.next();
            writer.write("<link");
            writer.write(" name='");
            writer.write(link.getName());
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
            // StringUtils.isBlank is true for null, empty and whitespace-only strings, so the
            // targetDirectory attribute appears only when the name has some visible character.
            if (!StringUtils.isBlank(link.getTargetDirectoryName())) {
                writer.write(" targetDirectory='");
                writer.write(link.getTargetDirectoryName());
                writer.write("'");
            }
            writer.write(">");
            
            writer.write("<labels>");
            for (Character language : link.getLabels().keySet()) {
                String label = link.getLabel(language);
                writer.write("<label language='");
                writer.write(language);
                writer.write("'>");
                writer.write(StringEscapeUtils.escapeXml(label));
                writer.write("</label>");
            }
            writer.write("</labels>");
            
            
            // Bindings are written in the order the link returns them, not sorted.
            Iterator<IHRLink.Binding> iterator2 = link.getBindings().iterator();
            while (iterator2.hasNext()) {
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
                // The decimal count and value length are written as decimal integers.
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
     * Currencies come from the map's values in the map's own iteration order. Unlike the other
     * lists they are not sorted, so their output order depends on the map implementation.
     */
    private void dumpCurrencies(IHRDictionary dictionary, Writer writer) throws IOException {
        writer.write("<currencies>");
        Iterator<HRCurrency> iter = dictionary.getCurrencies().values().iterator();
        while (iter.hasNext()) {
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
    * @param args input dictionary file and output XML file
    * @throws IOException
    * @throws ClassNotFoundException
    */
    
    public static void main(String[] args) throws IOException, ClassNotFoundException {

        String inputFilename = null;
        String outputFilename = null;
        
        // With no arguments the paths are asked for on standard input; exactly two arguments are
        // taken as the input and output paths; any other count prints the usage and exits with
        // status 1.
        if (args.length == 0) {
            BufferedReader reader = new BufferedReader(
                new InputStreamReader(System.in));

            System.out.println("DictionaryDumper v1.0 - Sample Vendor");
            System.out.println("Input file ? ");
            inputFilename = reader.readLine();

            System.out.println("Output file ? ");
            outputFilename = reader.readLine();
        } else if (args.length==2) {
            inputFilename = args[0];
            outputFilename = args[1];
        } else {
            System.err.println("Missing parameters");
            System.out.println("DictionaryDumper v1.0 - Sample Vendor");
            System.out.println(
                "Syntax: DictionaryDumper <dictionary-file> <xml-dump-file>");
            System.out.println(
                "Examples: DictionaryDumper C:\\dictionary.dic C:\\dictionary.xml");
            System.exit(1);
        }
        
        HRApplication.setLoggingSystem(HRLoggingSystem.STANDARD);

        File inputFile = new File(inputFilename);
        // A path that exists but names a directory passes this check and is caught by the isFile
        // check that follows.
        if (!inputFile.exists()) {
            System.err.println("The given file doesn't exist <" + inputFile.getAbsolutePath() + ">");
            System.exit(1);
        }
        if (!inputFile.isFile()) {
            System.err.println("The given file isn't a file <" + inputFile.getAbsolutePath() + ">");
            System.exit(1);
        }

        System.out.println("DictionaryDumper v1.0 - Sample Vendor");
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
            objectInputStream = new ObjectInputStream(bufferedInputStream);
            
            // readObject rebuilds the whole serialized object graph. If the top-level object is
            // not a Dictionary the cast throws ClassCastException, and an unknown class in the
            // stream raises ClassNotFoundException, which main declares and passes on.
            Dictionary dictionary = (Dictionary)objectInputStream.readObject();

            outputFile = new File(outputFilename);
            
            fileOutputStream = new FileOutputStream(outputFile);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            // Because this is an OutputStreamWriter, dump can read its charset and write
            // encoding='UTF-8'-style declaration from it.
            writer = new OutputStreamWriter(bufferedOutputStream, "UTF-8");
            
            DictionaryDumper dumper = new DictionaryDumper();
            dumper.dump(dictionary, writer);
            
        } finally {
            // The writer is closed first so that its encoder and buffer push their remaining bytes
            // through the buffered stream into the file before the file stream itself is closed.
            if (writer != null) writer.close();
            if (bufferedOutputStream != null) bufferedOutputStream.close();
            if (fileOutputStream != null) fileOutputStream.close();
            
            if (objectInputStream != null) objectInputStream.close();
            if (bufferedInputStream != null) bufferedInputStream.close();
            if (fileInputStream != null) fileInputStream.close();
        }
        
        // Reached only when the try block finished without an exception, so outputFile has been
        // assigned by this point.
        System.out.println("Decoded file <" + inputFile.getAbsolutePath() + "> to <" + outputFile.getAbsolutePath() + ">");
    }
}
