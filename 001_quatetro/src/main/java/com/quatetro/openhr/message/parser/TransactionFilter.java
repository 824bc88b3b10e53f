/*
 * Reads an XML file of saved request/response transactions, rewrites it keeping or dropping each
 * transaction by a two-character request code, and logs a summary. run parses the whole input with
 * a SAX TransactionLoader before opening the output. It then streams kept transactions through an
 * XmlWriter into a UTF-8 file while tallying every code in a bag. The input file, output file, id
 * set and command must be set before run, and main sets them from its arguments. The counters and
 * bag are reset on each run and read back through the getters.
 */
package com.quatetro.openhr.message.parser;

import com.quatetro.commons.xml.XmlWriter;
import com.quatetro.logging.Log;
import com.quatetro.logging.LogConfig;
import com.quatetro.logging.LogFactory;
import com.quatetro.openhr.HRApplication;
import com.quatetro.openhr.HRLoggingSystem;
import com.quatetro.openhr.msg.MessageDescriptionRepository;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.collections.Bag;
import org.apache.commons.collections.bag.HashBag;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.xml.sax.SAXException;

public class TransactionFilter {

    private final Log logger =LogFactory.getLog("transactions");

    private File inputFile;
    private File outputFile;

    /**
     * Tally of how many transactions carry each request code, filled for every transaction
     * whatever the command; the list command reports from it.
     */
    private Bag result;
    private int count;
    private int totalCount;
    /**
     * Sorted codes the command tests against; while it is empty, filter keeps everything and crop
     * drops everything.
     */
    private Set<String> filteredIds =new TreeSet<String>();
    /**
     * Stays null unless setCommand is called; with null every transaction is copied and nothing is
     * logged at the end.
     */
    private String command;
    
    /**
     * Constructeur.
     */
    public TransactionFilter() {
    }

    /**
     * Filtrage des transactions contenues dans le fichier d'entrée. Le fichier de sortie contiendra uniquement 
     * les transactions conservées selon la commande.
     */
    public void run() throws FilterException {

        // Chargement des messages
        TransactionLoader loader =new TransactionLoader();
        try {
            // Les entités externes ne sont pas résolues
            SAXParserFactory parserFactory =SAXParserFactory.newInstance();
            // With both features off, the parser does not load entities declared outside the input
            // document.
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactory.newSAXParser().parse(this.inputFile, loader);
        } catch (SAXException e) {
            throw new FilterException(e);
        } catch (IOException e) {
            throw new FilterException(e);
        } catch (ParserConfigurationException e) {
            throw new FilterException(e);
        }

        FileOutputStream fileOutputStream =null;
        BufferedOutputStream bufferedOutputStream =null;
        OutputStreamWriter writer =null;

        // Reset after parsing and before writing, so repeated runs do not accumulate; a parse
        // failure leaves the previous values in place.
        this.count =0;
        this.totalCount =0;
        this.result =new HashBag();

        try {
            // Flux de sortie
            fileOutputStream =new FileOutputStream(this.outputFile);
            bufferedOutputStream =new BufferedOutputStream(fileOutputStream);
            writer =new OutputStreamWriter(bufferedOutputStream, "UTF-8");
            // The declaration goes straight to the writer, ahead of anything XmlWriter emits.
            writer.write("<?xml version='1.0' encoding='UTF-8'?>");

            XmlWriter xmlWriter =new XmlWriter(writer);
            xmlWriter.start();
            xmlWriter.open("transactions");

            for (Transaction transaction : loader.getTransactions()) {

                // The code is the characters at offsets 187 and 188 of the raw request; a shorter
                // request yields a shorter code instead of an exception.
                String requestId =StringUtils.substring(transaction.getRequest(), 187, 189);                
                
                this.result.add(requestId);

                // filter drops codes in the set, crop drops codes not in it, and dropped ones
                // still count in totalCount. Example: with ids {A1} and codes A1, B2, filter
                // writes only B2 and crop writes only A1; both end with count 1 and totalCount 2.
                if (("filter".equals(this.command) && this.filteredIds.contains(requestId)) ||
                    ("crop".equals(this.command) && !this.filteredIds.contains(requestId))) {

                    this.totalCount++;
                    
                } else {

                    xmlWriter.open("transaction");
                    xmlWriter.open("request");

                    // Escaped text is written directly to the same writer between the tags
                    // XmlWriter opens and closes.
                    writer.write(StringEscapeUtils.escapeXml(transaction.getRequest()));
                    xmlWriter.close();
                    xmlWriter.open("response");

                    writer.write(StringEscapeUtils.escapeXml(transaction.getResponse()));
                    xmlWriter.close();
                    // This third close ends the transaction element.
                    xmlWriter.close();

                    this.count++;
                    this.totalCount++;

                }
            }

            xmlWriter.close();
            xmlWriter.stop();
        } catch (IOException e) {
            throw new FilterException(e.getMessage(), e);
        } finally {

            // Fermeture du flux de sortie
            if (writer != null) {
                // Closing the writer first pushes its pending bytes through the buffer into the
                // file.
                IOUtils.closeQuietly(writer);
            }
            if (bufferedOutputStream != null) {
                IOUtils.closeQuietly(bufferedOutputStream);
            }
            if (this.outputFile != null && fileOutputStream != null) {
                IOUtils.closeQuietly(fileOutputStream);
            }
        }

        /*
         * Affichage des informations
         */

        if ("filter".equals(this.command) || "crop".equals(this.command)) {
            if (logger.isInfoEnabled()) {
                // Removed count is totalCount minus count, for example 2 - 1 = 1 in the case
                // above.
                logger.info("Removed " +(this.totalCount-this.count) +" transaction(s)");
            }        
        } else if ("list".equals(this.command)) {
            if (logger.isInfoEnabled()) {
                // Copying the bag into a TreeSet logs each code once, in sorted order, with its
                // tally and its label from the message repository.
                for(Object id : new TreeSet(this.result)) {
                    logger.info("Found "
                        +this.result.getCount(id) 
                        +" request(s) <"
                        +MessageDescriptionRepository.getRepository().getMessageLabel((String) id) 
                        +"> (" 
                        +id
                        +")");
                }
            }
        }
    }

    public File getInputFile() {
        return this.inputFile;
    }

    public void setInputFile(File inputFile) {
        this.inputFile = inputFile;
    }

    public File getOutputFile() {
        return this.outputFile;
    }

    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }

    public Bag getResult() {
        // Returns a copy, so callers cannot alter the internal tallies.
        return new HashBag(this.result);
    }

    public int getCount() {
        return this.count;
    }

    public int getTotalCount() {
        return this.totalCount;
    }
    
    /**
     * Expects input file, output file and comma-separated codes, plus an optional command; with
     * only three arguments the command stays null and every transaction is copied.
     */
    public static void main(String[] args) throws FilterException {

        HRApplication.setLoggingSystem(HRLoggingSystem.STANDARD);
        Properties properties =new Properties();
        properties.setProperty("level", Integer.toString(LogConfig.INFO));        
        LogFactory.getLogConfig().configure(properties);
        
        TransactionFilter filter =new TransactionFilter();
        filter.setInputFile(new File(args[0]));
        filter.setOutputFile(new File(args[1]));
        filter.setFilteredIds(Arrays.asList(StringUtils.split(args[2], ',')));
        if (args.length >= 4) {
            filter.setCommand(args[3]);
        }
        filter.run();

    }

    public void setCommand(String command) {
        // Any other value, null included, makes Validate.isTrue throw IllegalArgumentException.
        Validate.isTrue("crop".equals(command) || "filter".equals(command) || "list".equals(command), "The given command <" +command +"> isn't valid");
        this.command =command;
    }

    public Collection<String> getFilteredIds() {
        return this.filteredIds;
    }

    public void setFilteredIds(Collection<String> filteredIds) {
        // Copied into a sorted set, so duplicate codes collapse and later changes to the caller's
        // collection have no effect.
        this.filteredIds =new TreeSet<String>(filteredIds);
    }

    public String getCommand() {
        return this.command;
    }

}
