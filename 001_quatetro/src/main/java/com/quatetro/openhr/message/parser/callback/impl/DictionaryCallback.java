/*
 * Mutable holder through which a callback handler supplies an IHRDictionary; the dictionary stays
 * null until setDictionary is called.
 */
package com.quatetro.openhr.message.parser.callback.impl;

import com.quatetro.openhr.IHRDictionary;
import com.quatetro.openhr.message.parser.callback.ICallback;

public class DictionaryCallback implements ICallback {
	
	private IHRDictionary dictionary;

	public IHRDictionary getDictionary() {
		return dictionary;
	}

	public void setDictionary(IHRDictionary dictionary) {
		this.dictionary = dictionary;
	}

}
