package com.quatetro.openhr;

import com.quatetro.util.TString;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * Description: Implements a currency definition. A currency is the entity which
 * is linked to all amount values. It defines the number of decimals for the
 * amount values.
 * </p>
 * 
 */
public class HRCurrency implements Serializable, Comparable<HRCurrency> {

	private static final long serialVersionUID = 10879177196357297L;

	private final String name;

	private final String label;

	private final int decimal;

	/**
	 * Constructs an HRCurrency instance. <br>
	 * <ul>
	 * <li>_name: the name of the currency.
	 * <li>_label: the label of the currency.
	 * <li>_decimal: the number of decimals allowed for all amount values linked
	 * to this currency.
	 * </ul>
	 */
	public HRCurrency(String _name, String _label, int _decimal) {
		name = _name;
		label = _label;
		decimal = _decimal;
	}

	/**
	 * Overrides the pre-defined toString() method.
	 */
	public String toString() {
		return TString.format("Currency %1 (%2)", getNameAndLabel(), TString
				.toString(decimal));
	}

	/**
	 * Returns the name of the currency.
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Returns the label of the currency.
	 */
	public final String getLabel() {
		return label;
	}

	/**
	 * Returns the typical name and label, in the format "name (label)".
	 */
	public final String getNameAndLabel() {
		return TString.nameAndLabel(name, label);
	}

	/**
	 * Returns the number of decimals allowed for all amount values linked to
	 * this currency.
	 */
	public final int getDecimal() {
		return decimal;
	}

	/**
	 * Defines the hash code of the object.
	 */
	public int hashCode() {
		// Combines name, label and decimal; a null name or label is skipped rather than mixed in
		// as zero.
		int hash = 21;
		if (this.name != null) {
			hash = hash * 31 + this.name.hashCode();
		}
		if (this.label != null) {
			hash = hash * 31 + this.label.hashCode();
		}
		hash = hash * 31 + this.decimal;
		return hash;
	}

	/**
	 * Allows the ordered sorting of currencies.
	 */
	public int compareTo(HRCurrency currency) {
		// Orders by name only and throws NullPointerException if either name is null.
		return this.name.compareTo(currency.name);
	}

	/**
	 * Super simple equals implementation.
	 */
	public boolean equals(Object obj) {
		// Equality uses name alone, while hashCode also uses label and decimal, so two equal
		// currencies with different labels or decimals can hash differently.
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (obj instanceof HRCurrency) {
			HRCurrency currency = (HRCurrency) obj;
			return StringUtils.equals(this.name, currency.name);
		}
		return false;
	}

}
