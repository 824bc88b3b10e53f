/*
 * Runs fixed-width dossier messages through ParseManager and checks the XML it writes. The
 * callback handler answers dictionary callbacks with reflective proxies rather than a real
 * dictionary. stub builds a proxy for a dictionary interface from a table that maps method names
 * to answers, map builds the lookup tables that keyed methods read, and parse wraps a message in a
 * reader and returns the XML written between start and stop. Each test parses a request before its
 * response on the same ParseManager instance; two of the tests discard the request's output.
 */
package com.quatetro.openhr.message.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatetro.commons.xml.XmlWriter;
import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRDataStructure;
import com.quatetro.openhr.IHRDictionary;
import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.message.parser.callback.ICallback;
import com.quatetro.openhr.message.parser.callback.ICallbackHandler;
import com.quatetro.openhr.message.parser.callback.impl.DictionaryCallback;
import com.quatetro.openhr.message.parser.callback.impl.UpdateCountCallback;

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

/**
 * Dossier messages: update-dossier request and response (3X/8X) split into items with the
 * dictionary that the caller's callback handler supplies (data structure ZY, data section 00 with
 * items MATCLE, the key, and NOMUSE), the dossiers that a resolve-dossier-number response (26/76)
 * gives for keys, and a duplicate-dossier response carrying user errors.
 */
public class DossierParsersTest {

    /**
     * Request messages start with this header, padded to 187 characters.
     */
    private static final String HEADER = StringUtils.rightPad("ZYTRANS ZYEXEC", 187);
    private static final String TS = "2024-01-15-10.30.00";
    /**
     * MATCLE padded to 12 and NOMUSE padded to 30 match the item sizes the handler gives them,
     * making a row of 42 characters.
     */
    private static final String VALUES = StringUtils.rightPad("E0001", 12) + StringUtils.rightPad("DUPONT", 30);

    /** A dictionary object answering the given methods by name. */
    private static <T> T stub(Class<T> type, final Object... answers) {
        // Answers are given as name and value pairs; an odd count fails with
        // ArrayIndexOutOfBoundsException.
        final Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < answers.length; i += 2) {
            map.put((String) answers[i], answers[i + 1]);
        }
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        Object answer = map.get(method.getName());
                        // A Map answer is looked up by the first argument, so
                        // getDataSectionByName("00") gives the section stored under "00". A Map
                        // therefore cannot be returned as a plain value, and unknown method names
                        // answer null.
                        return (answer instanceof Map) ? ((Map<?, ?>) answer).get(args[0]) : answer;
                    }
                }));
    }

    private static IHRItem item(String name, int size) {
        // The (short) casts box the values as Short, since a proxy answer must be the boxed form
        // of the method's return type.
        return stub(IHRItem.class, "getName", name, "getType", (short) 1, "getSize", (short) size,
                "getDecimal", (short) 0, "getRole", (short) 0, "isComputed", false, "isSystem", false);
    }

    /**
     * Each handle call builds new items, a new section and a new structure. Within one call,
     * getItemIterator returns the same iterator object every time, so it can be walked only once
     * per handle call.
     */
    private final ICallbackHandler handler = new ICallbackHandler() {
        public void handle(ICallback[] callbacks) {
            IHRItem matcle = item("MATCLE", 12);
            IHRItem nomuse = item("NOMUSE", 30);
            IHRDataSection section = stub(IHRDataSection.class,
                    "getItemIterator", Arrays.asList(matcle, nomuse).iterator(),
                    "getWritableItemCount", 2,
                    "getItem", map(0, matcle, 1, nomuse), "getKeyItems", Arrays.asList(matcle));
            IHRDataStructure structure = stub(IHRDataStructure.class,
                    "getDataSectionByName", map("00", section),
                    "getKeyItems", Arrays.asList(matcle));
            // Only dictionary and update-count callbacks are answered; any other callback is left
            // as it came.
            for (ICallback callback : callbacks) {
                if (callback instanceof DictionaryCallback) {
                    ((DictionaryCallback) callback).setDictionary(stub(IHRDictionary.class,
                            "getDataStructureByName", map("ZY", structure), "getDataSectionByName", map("ZY", section)));
                } else if (callback instanceof UpdateCountCallback) {
                    // 2-digit row counts for this process
                    ((UpdateCountCallback) callback).setExtended(false);
                }
            }
        }
    };

    /**
     * Builds a table from key and value pairs, in the same way as stub reads its answers.
     */
    private static Map<Object, Object> map(Object... entries) {
        Map<Object, Object> map = new HashMap<Object, Object>();
        for (int i = 0; i < entries.length; i += 2) {
            map.put(entries[i], entries[i + 1]);
        }
        return map;
    }

    /**
     * The request flag tells the manager whether to parse the message as a request or as a
     * response. The writer is started before parsing and stopped after it, and the whole XML text
     * is returned.
     */
    private String parse(ParseManager manager, String message, boolean request) throws Exception {
        StringWriter output = new StringWriter();
        XmlWriter writer = new XmlWriter(output);
        writer.start();
        manager.parse(new BufferedReader(new StringReader(message)), writer, request, handler);
        writer.stop();
        return output.toString();
    }

    @Test
    public void requestAndResponseValuesAreSplitByDictionaryItems() throws Exception {
        ParseManager manager = new ParseManager();
        // Dossier given by its key item, one section with one modified row (2-digit row count)
        String request = parse(manager, HEADER + "3X00ZY 11000    0000000000I0001" + "E0001       "
                + "0100" + TS + "01" + "00000A5" + "00" + "0042" + VALUES + "00", true);
        // The key value keeps its padding to the 12-character item size inside the MATCLE element.
        assertTrue(request, request.contains("<keys>\n") && request.contains("<MATCLE>E0001       </MATCLE>"));
        assertTrue(request, request.contains("<NOMUSE>DUPONT"));

        String response = parse(manager, "8X" + TS + "ZY0001" + "00000012C00000012C001" + "0100" + "01"
                + "5" + "00" + "00000A00000A" + TS + "0042" + VALUES + "00", false);
        assertTrue(response, response.contains("<MATCLE>E0001       </MATCLE>"));
        assertTrue(response, response.contains("<NOMUSE>DUPONT"));
    }

    @Test
    public void resolvedDossierIdStandsBesideItsKeys() throws Exception {
        ParseManager manager = new ParseManager();
        // The request is parsed for its effect on the manager; its XML is not checked.
        parse(manager, HEADER + "2600ZY0001" + "E0001       ", true);
        String response = parse(manager, "76" + TS + "0001" + "E0001       " + "000000042", false);
        // The dossier id must come after the closing keys element, not inside it.
        assertTrue(response, response.contains("</keys>\n") && response.indexOf("</keys>") < response.indexOf("<id>000000042</id>"));
    }

    @Test
    public void responseEndsWithUserErrors() throws Exception {
        ParseManager manager = new ParseManager();
        // As in the other tests, the request goes to the same manager before the response.
        parse(manager, HEADER + "4A000" + "E0001       E0002       ", true);
        String error = "00000012C00000012CZY00MATCLE00000Y1" + "00" + "  " + "UZYZYCTRLERR001";
        // Two errors: the first with error zones and a variable label, the second with a label
        // whose length stands in place of the zones
        String response = parse(manager, "9A00000000Y" + "97" + "02"
                + error + "   " + "05E0001" + "00000000" + "032Registration number already used" + "00"
                + error + "007Invalid" + "00", false);
        // Exactly two error elements are expected: one with its zone and long label, one with the
        // short label.
        assertEquals(2, StringUtils.countMatches(response, "<error>"));
        assertTrue(response, response.contains("<errorZone1>E0001</errorZone1>"));
        assertTrue(response, response.contains("<errorLabel>Registration number already used</errorLabel>"));
        assertTrue(response, response.contains("<errorLabel>Invalid</errorLabel>"));
    }
}
