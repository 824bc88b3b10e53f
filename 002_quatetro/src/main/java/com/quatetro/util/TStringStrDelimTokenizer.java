/*
 * Splits a string on a delimiter that is a whole string, not single characters, and gives the
 * tokens through Enumeration. It stays one token ahead: the constructor and every nextElement call
 * run computeNext, so hasMoreElements only checks whether a token is waiting.
 */
package com.quatetro.util;

import java.util.Enumeration;

public class TStringStrDelimTokenizer implements Enumeration {

    private String tokenized = null;
    private String next = null;
    private String delim = null;
    private int currentIndex = -1;

    public TStringStrDelimTokenizer(String stringToTokenize, String delimString) {
        super();

        currentIndex = 0;
        delim = delimString;

        tokenized = stringToTokenize;
        computeNext();
    }


    public boolean hasMoreElements() {
        return next != null;
    }

    public boolean hasMoreToken() {
        return hasMoreElements();
    }

    /**
     * Once the tokens run out, this returns null instead of throwing.
     */
    public Object nextElement() {
        Object o = next;

        computeNext();

        return o;
    }

    public String nextToken() {
        return (String) nextElement();
    }

    /**
     * Leading and inner delimiters make empty tokens, but a trailing one does not. With "--",
     * "a--b--" gives "a", "b", and "--a" gives "", "a".
     */
    private void computeNext() {

        if (currentIndex >= tokenized.length()) {
            next = null;
            return;
        }

        int idx = tokenized.indexOf(delim, currentIndex);

        if (idx == -1) {
            next = tokenized.substring(currentIndex);

            // Hack needed, to get a false on hasMoreElements
            currentIndex = tokenized.length();
        }
        else {
            next = tokenized.substring(currentIndex, idx);
            currentIndex = idx + delim.length();
        }
    }

    /**
     * With empty input, no token is produced and nothing is printed.
     */
    public static void main(String args[]) {

        int n = 0;
    		
    	TStringStrDelimTokenizer tk = new TStringStrDelimTokenizer("", "titi");
    	while (tk.hasMoreToken()) {
    		String s = tk.nextToken();
    		System.out.println(n++ + " => " + s);
    	}
    }
}
