/*
 * Contract for a key giving its parts as objects or string, and emptiness.
 */
package com.quatetro.openhr.dossier;

public interface IHRKey {
	 public Object[] getKeys();
	 public String getKeysAsString();
	 public boolean isEmpty();
}
