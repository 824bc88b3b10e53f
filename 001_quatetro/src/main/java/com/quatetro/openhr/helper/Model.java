package com.quatetro.openhr.helper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * <code>Model</code> is the static internal representation of a parameter of an OPEN HR model.
 *
 */
public class Model implements Serializable, Comparable<Model> {

	private static final long serialVersionUID = -62806598014063850L;

	private final int domain;

	private final String name;

	private Map<String, String> shortLabels = new HashMap<String, String>();

	private Map<String, String> longLabels = new HashMap<String, String>();

	private transient String cachedToString;

	/**
	 * -1 means not computed; if a real hash equals -1 it is recomputed each call, still giving the
	 * same value.
	 */
	private transient int cachedHashCode = -1;

	Model(int domain, String name) {
		// Zero or negative domains throw IllegalArgumentException; name may be null.
		Validate.isTrue(domain > 0, "The given domain <" + domain + "> must be positive");
    	this.domain = domain;
    	this.name = name;
    }
	
	public int getDomain() {
		return domain;
	}
	
	public String getName() {
		return name;
	}

	/**
	 * Compares two <code>Model</code> objects for equality which are equal when
	 * they have the same domain and name.
	 * @param obj the reference object with which to compare
	 * @return <code>true</code> if this object is the same as the <code>obj</code> argument,
	 * <code>false</code> otherwise
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (obj == this) return true;
		if (obj instanceof Model) {
			Model entry = (Model) obj;
			// Labels are ignored, matching hashCode, which uses only domain and name.
			return domain == entry.domain && StringUtils.equals(name, entry.name);
		} else {
			return false;
		}
	}

	@Override
	public synchronized int hashCode() {
		if (cachedHashCode == -1) {
			int hash = 17;
			hash = hash * 53 + domain;
			if (name != null) hash = hash * 53 + name.hashCode();
			cachedHashCode = hash;
		}
		return cachedHashCode;
	}

	@Override
	public synchronized String toString() {
		if (cachedToString == null) {
			cachedToString = "Model[domain=" + domain + ", name=" + name + "]";
		}
		return cachedToString;
	}

	public int compareTo(Model entry) {
		if (domain != entry.domain) {
			// Subtraction is safe because both domains are positive, so it cannot overflow.
			return domain - entry.domain;
		} else if (! StringUtils.equals(name, entry.name)) {
			// A null name sorts before any non-null name.
			if (name == null) return -1;
			if (entry.name == null) return 1;
			return name.compareTo(entry.name);
		} else {
			return 0;
		}
	}

	void addLabels(String language, String shortLabel, String longLabel) {
		this.shortLabels.put(language, shortLabel);
		this.longLabels.put(language, longLabel);
	}
	
	public String getShortLabel(String language) {
    	return shortLabels.get(language);
    }

    public String getLongLabel(String language) {
        return longLabels.get(language);
    }

	/**
	 * Transient fields come back as defaults; the hash sentinel must be reset because a default 0
	 * would be taken as a computed value.
	 */
	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		cachedHashCode = -1;
	}
	
	/**
	 * Gets a map containing long label for each language.
	 * @return a map of <code>String</code> to <code>String</code>, empty map if no labels are defined
	 */
	public Map<String, String> getLongLabels() {
		// Read-only view; later addLabels calls show through it.
		return Collections.unmodifiableMap(longLabels);
	}
	
	/**
	 * Gets a map containing short label for each language.
	 * @return a map of <code>String</code> to <code>String</code>, empty map if no labels are defined
	 */
	public Map<String, String> getShortLabels() {
		return Collections.unmodifiableMap(shortLabels);
	}

}
