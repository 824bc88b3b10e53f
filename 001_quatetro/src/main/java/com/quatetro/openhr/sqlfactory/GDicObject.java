package com.quatetro.openhr.sqlfactory;

/**
 * Objet du dictionnaire.
 * Une classe implémemtant cette superclasse permet de gérer les caractéristiques d'un objet dans le dictionnaire.
 * Les sous-classes se chargent de créer les objets élémentaires du dictionnaire.
 */
abstract class GDicObject {
	
	// Variables membres GDicObject
	/**
	 *  Code de l'objet
	 */
	public String m_sCode = "";
	/**
	 * Libellé principal de l'élément
	 */
	public String m_sLabel = "";
	/**
	 * Langue du libellé des objets.
	 * A ne pas confondre avec les messages.
	 */
	public char m_cLabelLang = '\0';

	// Constructeur(s)
	/**
	 * Constructeur par défaut.
	 */
	public GDicObject() {		
	}
	
	// Permet d'initialiser l'objet à partir de son code.
	public void create(String _sCode) {
		// Définition du code et suppression du contenu.
		m_sCode = _sCode;	
		// Trimming matters because calcExtrinsicProperties and createItem cut the code at fixed
		// positions with substring(4).
		m_sCode = m_sCode.trim();
		// This call is dispatched to the subclass override, so create() also resets every field
		// that a subclass adds.
		deleteContents();
	}
	
	// Permet de supprimer le contenu d'un objet.
	public void deleteContents() {
		m_sLabel = "";
		m_cLabelLang = '\0';
	}	
}
