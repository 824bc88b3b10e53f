/*
 * Values map that only passes short 2 to HRValuesMap's constructor.
 */
package com.quatetro.openhr.dossier;

public class HRTVariantValuesMap extends HRValuesMap{
	private static final long serialVersionUID = -5783430179783585881L;

	public HRTVariantValuesMap(){
        super((short) 2);
	}
}
