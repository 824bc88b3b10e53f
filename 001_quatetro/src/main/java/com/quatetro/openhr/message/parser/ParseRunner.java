/*
 * Turns a list of recorded transactions, each a raw request and response string, into one UTF-8
 * XML document. run first loads the transactions with a SAX parse of the configured source into
 * TransactionLoader. It then parses each request and response with one ParseManager into separate
 * in-memory XmlWriters, and copies both into the output only when both succeed. One source and one
 * target must be set before run. count, errorCount and result are reset at the start of each run's
 * output phase and read afterwards through the getters.
 */
package com.quatetro.openhr.message.parser;

import com.quatetro.commons.xml.XmlWriter;
import com.quatetro.logging.Log;
import com.quatetro.logging.LogFactory;
import com.quatetro.openhr.message.parser.callback.CallbackException;
import com.quatetro.openhr.message.parser.callback.ICallback;
import com.quatetro.openhr.message.parser.callback.ICallbackHandler;
import com.quatetro.openhr.message.parser.callback.UnsupportedCallbackException;
import com.quatetro.openhr.msg.MessageDescriptionRepository;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.collections.Bag;
import org.apache.commons.collections.bag.HashBag;
import org.apache.commons.io.IOUtils;
import org.xml.sax.SAXException;

public class ParseRunner {
    /**
     * Parse failures and the end-of-run summary both go to the "transactions" log.
     */
    private final Log logger = LogFactory.getLog("transactions");
    private File inputFile;
    private InputStream inputStream;
    private File outputFile;
    private OutputStream outputStream;
    /**
     * The default handler ignores every callback, so run works without a call to
     * setCallbackHandler.
     */
    private ICallbackHandler callbackHandler = new NullCallbackHandler();
    /**
     * A bag keeps duplicates. Each successful transaction adds its request name and its response
     * name, so a name seen in three transactions has count 3.
     */
    private Bag result;
    /**
     * count is the number of transactions written. errorCount is the number where the request or
     * the response failed. After a normal return their sum is the number of loaded transactions.
     */
    private int count;
    private int errorCount;

    public void run() throws ParseException {
        // Retrieve the list of transactions
        TransactionLoader transactionLoader = new TransactionLoader();

        try {
            // External entities are never resolved
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setFeature(
                "http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature(
                "http://xml.org/sax/features/external-parameter-entities", false);

            // When both are set, inputStream takes precedence over inputFile.
            if (inputStream != null) {
                factory.newSAXParser()
                    .parse(inputStream, transactionLoader);
            } else if (inputFile != null) {
                factory.newSAXParser()
                    .parse(inputFile, transactionLoader);
            } else {
                throw new ParseException("There is no source defined");
            }
        } catch (SAXException exception) {
            throw new ParseException(exception);
        } catch (IOException exception) {
            throw new ParseException(exception);
        } catch (ParserConfigurationException exception) {
            throw new ParseException(exception);
        }

        // Parse the transactions
        ParseManager manager = new ParseManager();

        FileOutputStream fout = null;
        BufferedOutputStream bout = null;
        OutputStreamWriter writer = null;

        // Reset before the target is opened so that a second run does not add to the previous
        // totals.
        count = 0;
        errorCount = 0;
        result = new HashBag();

        try {
            // When both are set, outputStream takes precedence. fout is only created on the file
            // path, which is why the finally block closes it only in that case.
            if (outputStream != null) {
                bout = new BufferedOutputStream(outputStream);
            } else if (outputFile != null) {
                fout = new FileOutputStream(outputFile);
                bout = new BufferedOutputStream(fout);
            } else {
                throw new ParseException("There is no target defined");
            }

            writer = new OutputStreamWriter(bout, "UTF-8");
            // The declaration goes straight to the writer before the XmlWriter starts, and it
            // names the same UTF-8 encoding as the writer.
            writer.write("<?xml version='1.0' encoding='UTF-8'?>");

            XmlWriter xw = new XmlWriter(writer);
            xw.start();
            xw.open("transactions");

            for (Transaction transaction : transactionLoader.getTransactions()) {
                // Each side is buffered on its own, so a message that fails halfway leaves no
                // partial XML in the output.
                StringWriter requestBuffer = new StringWriter(8192);

                XmlWriter requestWriter = new XmlWriter(requestBuffer);
                requestWriter.start();
                requestWriter.setIndentOffset(3);

                StringWriter responseBuffer = new StringWriter(8192);

                XmlWriter responseWriter = new XmlWriter(responseBuffer);
                responseWriter.start();
                responseWriter.setIndentOffset(3);

                // Both flags start as failed and are cleared only after parse and stop complete
                // without an exception.
                boolean requestFailed = true;
                boolean responseFailed = true;
                String requestName = null;
                BufferedReader reader = null;

                try {
                    reader = new BufferedReader(new StringReader(
                                transaction.getRequest()));
                    // true marks the request side and false the response side. The returned name
                    // is later used as a key into MessageDescriptionRepository.
                    requestName = manager.parse(reader, requestWriter, true, callbackHandler);
                    requestWriter.stop();
                    requestFailed = false;
                } catch (Exception exception) {
                    logger.error("Error when parsing transaction", exception);
                    logger.error("Transaction: " + requestBuffer.toString());
                } finally {
                    if (reader != null) {
                        IOUtils.closeQuietly(reader);
                    }
                }

                String responseName = null;

                try {
                    // reader is reassigned for the response; the finally block below closes
                    // whichever reader is current.
                    reader = new BufferedReader(new StringReader(
                                transaction.getResponse()));
                    responseName = manager.parse(reader, responseWriter, false, callbackHandler);
                    responseWriter.stop();
                    responseFailed = false;
                } catch (Exception exception) {
                    logger.error("Error when parsing transaction", exception);
                    logger.error("Transaction: " + responseBuffer.toString());
                } finally {
                    if (reader != null) {
                        IOUtils.closeQuietly(reader);
                    }
                }

                // Both sides must succeed. A transaction with a good request but a bad response
                // adds nothing to result and writes nothing.
                if (!requestFailed && !responseFailed) {
                    result.add(requestName);
                    result.add(responseName);

                    xw.open("transaction");
                    xw.open("request");
                    // The buffered XML is copied raw to the same writer that xw writes to, so it
                    // lands between the request tags that xw opens and closes.
                    IOUtils.copy(new StringReader(requestBuffer.toString()), writer);
                    xw.close();
                    xw.open("response");
                    IOUtils.copy(new StringReader(responseBuffer.toString()), writer);
                    xw.close();
                    xw.close();

                    count++;
                } else {
                    errorCount++;
                }
            }

            xw.close();
            xw.stop();
        } catch (IOException e) {
            throw new ParseException(e.getMessage(), e);
        } finally {
            // Closing the writer also closes the buffered stream beneath it, including a
            // caller-supplied outputStream.
            if (writer != null) {
                IOUtils.closeQuietly(writer);
            }

            if (bout != null) {
                IOUtils.closeQuietly(bout);
            }

            if ((outputFile != null) && (fout != null)) {
                IOUtils.closeQuietly(fout);
            }
        }

        if (logger.isInfoEnabled()) {
            logger.info("Processed " + count + " transaction(s) ("
                + errorCount + " error(s))");
        }

        // uniqueSet yields each name once and getCount gives how often it occurred. For example,
        // the bag {A, A, B} logs two lines, A x2 and B x1, each shown by its repository label.
        for (Object value : result.uniqueSet()) {
            if (logger.isInfoEnabled()) {
                logger.info("Message <" +
                    MessageDescriptionRepository.getRepository()
                                                .getDescription((String) value)
                                                .getLabel() + ">: x" +
                    result.getCount(value));
            }
        }
    }

    public File getInputFile() {
        return inputFile;
    }

    public void setInputFile(File inputFile) {
        this.inputFile = inputFile;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }

    public ICallbackHandler getCallbackHandler() {
        return callbackHandler;
    }

    public void setCallbackHandler(ICallbackHandler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    public Bag getResult() {
        // Returns a new bag built from result, so changes the caller makes do not reach the
        // internal one.
        return new HashBag(result);
    }

    public int getCount() {
        return count;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    /**
     * Accepts any callbacks and does nothing with them. It is used when no handler has been set.
     */
    private static final class NullCallbackHandler
        implements ICallbackHandler {
        public void handle(ICallback[] callbacks)
            throws UnsupportedCallbackException, CallbackException {
        }
    }
}
