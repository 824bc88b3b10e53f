package com.quatetro.openhr.msg;

import com.quatetro.lang.InvalidLanguageException;
import com.quatetro.lang.Language;
import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;

/**
 * This message retrieves the currency list in the requested language.
 */
public class HRMsgGetCurrencies extends HRAnonymousMessage {

	/**
	 * The serial UID
	 */
	private static final long serialVersionUID = -8957551638588227874L;
	
	/**
	 * The language with which the list of currencies will be returned.
	 */
	private char language = Language.HRA_LANG_US_ENGLISH.getCode();

	public HRMsgGetCurrencies() {
		super();
	}

	protected HRResult doCreateResult() {
		return new HRResultGetCurrencies();
	}
	
	protected void doWrite() throws MessageException, IOException {
		this.addHeaderWithoutInstance(MessageDescription.S_GET_CURRENCIES.getCode());
		// The language goes out as one character. It is not checked here, and it defaults to the
		// US English code.
		this.addChar(language);
	}

	public String getProcessCode() {
		return "*I";
	}

	public MessageDescription getMessageDescription() {
		return MessageDescription.S_GET_CURRENCIES;
	}

	public String getDescription() {

		String languageLabel;
		try {
			// An unknown language character is shown as "Undefined" instead of throwing, so
			// building the description never fails on a bad language.
			languageLabel = Language.fromChar(this.language).getLabel();
		}
		catch (InvalidLanguageException e) {
			languageLabel = "Undefined";
		}
		
		return new StringBuffer(128)
			.append(TString.addIndentLine(this.resume(), 0))
			.append(TString.addIndentLine("Language = " + this.language + " (" + languageLabel + ")", 1))
			.toString();
	}
	
	/**
	 * Sets the language with which the currency list must be returned.
	 * @param language the language of the currency list.
	 */
	public void setLanguage(char language) {
		this.language = language;
	}
	
	/**
	 * Returns the language with which the currency list must be returned.
	 * @return the currency list language.
	 */
	public char getLanguage() {
		return this.language;
	}
	
	protected final boolean isAttributeEnabled() {
		return false;
	}
}
