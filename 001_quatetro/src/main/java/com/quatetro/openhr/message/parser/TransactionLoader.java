package com.quatetro.openhr.message.parser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a trace file
 * (<code>&lt;transactions&gt;&lt;transaction&gt;&lt;request&gt;..&lt;/request&gt;&lt;response&gt;..&lt;/response&gt;&lt;/transaction&gt;..</code>)
 * into a list of transactions. The text of a request or response is kept as is, untrimmed, since
 * messages are fixed-width.
 */
class TransactionLoader extends DefaultHandler {

	private final List<Transaction> transactions = new ArrayList<Transaction>();
	private Transaction transaction;
	/**
	 * Collects the text of the current request or response; null outside those elements. The parser
	 * may hand the text over in several chunks.
	 */
	private StringBuilder text;

	@Override
	public void startElement(String uri, String localName, String qName,
		Attributes attributes) throws SAXException {
		// Matches on qName only, so element names must be unprefixed; uri and localName are
		// ignored.
		if ("transaction".equals(qName)) {
			transaction = new Transaction();
		} else if ("request".equals(qName) || "response".equals(qName)) {
			text = new StringBuilder();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text outside request and response, such as whitespace between elements, is dropped here.
		if (text != null) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
		throws SAXException {
		if ("transaction".equals(qName)) {
			transactions.add(transaction);
			// Cleared so that a request or response outside any transaction finds no leftover
			// transaction.
			transaction = null;
		} else if ("request".equals(qName)) {
			// Request and response must occur inside a transaction element; transaction is set
			// only when one starts.
			transaction.setRequest(text.toString());
			text = null;
		} else if ("response".equals(qName)) {
			transaction.setResponse(text.toString());
			text = null;
		}
	}

	/**
	 * Returns the transactions read, in file order.
	 */
	public Iterable<Transaction> getTransactions() {
		return transactions;
	}
}
