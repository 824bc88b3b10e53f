/*
 * Runs the tokenizer's main with no arguments and checks that an empty string gives no token,
 * while "a::b::::c::" split on "::" gives a, b, an empty token for the adjacent delimiters, and c,
 * with nothing after the trailing delimiter.
 */
package com.quatetro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The TStringStrDelimTokenizer program, and the split on a whole delimiter string.
 */
public class TStringStrDelimTokenizerTest {

    @Test
    public void programRunsAndDelimiterStringSplits() {
        TStringStrDelimTokenizer.main(new String[0]);
        assertFalse(new TStringStrDelimTokenizer("", "titi").hasMoreToken());

        List<String> tokens = new ArrayList<String>();
        TStringStrDelimTokenizer tokenizer = new TStringStrDelimTokenizer("a::b::::c::", "::");
        while (tokenizer.hasMoreToken()) {
            tokens.add(tokenizer.nextToken());
        }
        assertEquals("[a, b, , c]", tokens.toString());
    }
}
