/*
 * Checks the trace tools against the sample trace resource. ParseRunner turns a trace into an XML
 * document of requests and responses and counts what it parsed and what failed. TransactionFilter
 * writes a copy of a trace that drops or keeps transactions by id, or lists them. ParseManager
 * reports on the standard streams which messages have a parser. The filter tests feed the filter's
 * output file back through ParseRunner, so the counts asserted there rest on ParseRunner's own
 * counting.
 */
package com.quatetro.openhr.message.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.collections.Bag;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * The trace tools on the sample trace: eight transactions, one of which has an unknown code (ZZ).
 */
public class TraceToolsTest {

    /**
     * Gives each test a fresh directory for the filter's output files and deletes it after the
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The resource is looked up relative to this class's package, so sample-trace.xml must sit in
     * the same package on the test class path; going through a URI turns escaped characters such
     * as %20 back into a usable file path.
     */
    private File sample() throws Exception {
        return new File(getClass().getResource("sample-trace.xml").toURI());
    }

    /**
     * Runs ParseRunner synchronously. Input file and output stream must be set before run, and the
     * runner is returned so callers can read its counts and result afterwards.
     */
    private ParseRunner parse(File input, ByteArrayOutputStream output) throws Exception {
        ParseRunner runner = new ParseRunner();
        runner.setInputFile(input);
        runner.setOutputStream(output);
        runner.run();
        return runner;
    }

    @Test
    public void parseRunnerWritesOneRequestAndResponsePerParsedTransaction() throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ParseRunner runner = parse(sample(), output);

        // Seven parsed plus one error account for all eight sample transactions.
        assertEquals(7, runner.getCount());
        assertEquals(1, runner.getErrorCount());
        // Parsing the bytes back also checks that the runner wrote a well-formed document.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(output.toByteArray()));
        // One request and one response element per parsed transaction; the failed transaction adds
        // neither.
        assertEquals(7, document.getElementsByTagName("request").getLength());
        assertEquals(7, document.getElementsByTagName("response").getLength());
        // The third population id is the one of the 6U response with return code 01
        assertEquals("POP0000000000000001",
                document.getElementsByTagName("populationId").item(2).getTextContent());
    }

    @Test
    public void transactionFilterKeepsDropsAndListsById() throws Exception {
        File filtered = folder.newFile("filtered.xml");
        // Command-line form: input path, output path, comma-separated ids, then the command;
        // "filter" writes the trace without the listed ids.
        TransactionFilter.main(new String[] { sample().getPath(), filtered.getPath(), "R2,3X", "filter" });
        ParseRunner runner = parse(filtered, new ByteArrayOutputStream());
        // Five of the seven parsable transactions remain, so R2 and 3X together made up two; the
        // ZZ transaction is kept and still counts as the one error.
        assertEquals(5, runner.getCount());
        assertEquals(1, runner.getErrorCount());
        assertEquals(0, runner.getResult().getCount("R2") + runner.getResult().getCount("3X"));

        File cropped = folder.newFile("cropped.xml");
        // "crop" keeps only the listed ids. Two transactions come back, one of them 3X, so with
        // the sum of two above the other is R2.
        TransactionFilter.main(new String[] { sample().getPath(), cropped.getPath(), "R2,3X", "crop" });
        runner = parse(cropped, new ByteArrayOutputStream());
        assertEquals(2, runner.getCount());
        assertEquals(1, runner.getResult().getCount("3X"));

        // The bean form runs in-process, so the result bag can be read afterwards. With "list",
        // the R2 id does not narrow what is counted.
        TransactionFilter filter = new TransactionFilter();
        filter.setInputFile(sample());
        filter.setOutputFile(folder.newFile("listed.xml"));
        filter.setFilteredIds(Arrays.asList("R2"));
        filter.setCommand("list");
        filter.run();
        Bag result = filter.getResult();
        // All eight transactions land in the bag, one of them under "<>", and getCount reports the
        // same eight.
        assertEquals(8, result.size());
        assertEquals(1, result.getCount("<>"));
        assertEquals(8, filter.getCount());
    }

    @Test
    public void parseManagerFindsEveryRegisteredParser() throws Exception {
        // Keeps the real streams so the finally block can restore them even if ParseManager
        // throws; otherwise later output would go into these buffers.
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream found = new ByteArrayOutputStream();
        ByteArrayOutputStream missing = new ByteArrayOutputStream();
        try {
            // Autoflush makes each println reach the buffer before the buffers are read.
            System.setOut(new PrintStream(found, true));
            System.setErr(new PrintStream(missing, true));
            ParseManager.main(new String[0]);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        assertTrue(found.toString().contains("Found parser for request <S_UPDATE_DOSSIER>"));
        assertTrue(found.toString().contains("Found parser for response <R_OPEN_INSTANCE>"));
        // Only messages that ParseManager doesn't register are reported, such as the users list
        assertTrue(missing.toString().contains("<S_GET_USERS>"));
        assertTrue(!missing.toString().contains("<S_DUPLICATE_DOSSIER>"));
    }
}
