package com.quatetro.openhr.sqlfactory;

/**
 * 	Définition de constante caractérisant la nature des objets gérés dans le dictionnaire OpenHR RT.
 */
public interface GDicInterface {

	/**
	 * Constante.
	 * Cette constante permet de définir un objet de nature rubrique.
	 */
	public int GDicObjItem = 5;	
}
