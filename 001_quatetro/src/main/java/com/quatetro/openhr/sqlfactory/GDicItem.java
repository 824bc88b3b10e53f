package com.quatetro.openhr.sqlfactory;

import com.quatetro.openhr.HRDatabase;
import com.quatetro.openhr.IHRItem;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * 	Stokage générique des rubriques de case esclave (case esclave de transformation != des cases des dossiers).
 * 	Cette classe reprend principalement les informations sur les rubriques du Moteur de changement Open HR RT.
 * 
 */
public class GDicItem extends GDicObject implements Cloneable {

	// Variables membres
	/**
	 * Libellé secondaire de la rubrique.
	 */
	public String m_sAlias = "";
	/** Libellé secondaire pour les colonnes dans la base */
	public String m_sColumnLabel = "";
	/** Forme de l'item (se reporter aux constantes de Format) */
	public char m_cTyform;
	/** Rôle de l'item (' ', 'D', 'E', 'F' ou 'C') */
	public char m_cTyrole;
	/** True si l'item est un item de rattachement à la RT (l'item sert à ranger la version active) */
	public boolean m_bRuleSystemItem;
	/** "true" si l'item est un item "répertoire" */
	public boolean m_bDirectoryItem;	
	/** Longueur de l'item */
	public int m_iLength;
	/** Nombre de décimales */
	public int m_iDecimCount;

	// Items de monnaie
	/** Devise par défaut de l'item */
	public String m_sDefaultCurrency = "";
	/** Nom de l'item de devise associé s'il y en a un */
	public String m_sCurrencyColumn = "";
	/** Nom de l'item de décimales de montant associé s'il y en a un */
	public String m_sCurrDeciColumn = "";
	/** Année de référence */
	public String m_sReferenceYear = "";
	// Rôle RT
	/** Répertoire d'interprétation du contenu de l'item, préfixé par le nom de la structure RT
	 * (vide si l'item n'a pas de répertoire) */
	public String m_sRuleDirectory = "";
	// Contrôle sur contenu
	/**
	 * Forme de l'item de contrôle
	 * (==0 si pas de contrôle ou pas encore initialisé)
	 */
	public char m_cContForm;
	/** Longueur de l'item de contrôle */
	public int m_iContLength;
	/** nb décimales de la rubrique de contrôle */
	public int m_iContDecimCount;
	/** Liste des valeurs autorisées ou des masques */
	public String m_sContValues = "";
	// Caractéristiques SGBDR des items d'une structure TABLE
	/** Niveau dans la structure */
	public int m_iLevel;
	/** true si en redéfinition d'un autre item */
	public boolean m_bRedefinition;
	/** Ordre des items au sein d'un niveau d'une structure */
	public int m_iOrder;
	/** true si l'item est une clé */
	public boolean m_bIsKey;
	/** Nombre d'occurence (ou == 0 si pas un RC) */
	public int m_iOccurences;
	/** true si l'item est virtuel */
	public boolean m_bIsVirtual;
	/** true si l'item a un rôle technique de monnaie */
	public boolean m_bTechnicalCurrencyRole;
	
	// Propriétés SQL (calculées par calcExtrinsicProperties)
	/** true si on a significativement affecté les propriétés ci-dessous : */
	public boolean m_bWithExtrinsicProp = false;
	/** True si l'item correspond à une colonne de la table associée */
	public boolean m_bTrueColumn;	
	/** Liste des noms de colonnes à considérer, dans l'ordre, pour constituer le champ final	 */
	public Vector<String> m_lstSqlExprColumns = new Vector<String>();
	/** Position à considérer pour constituer le champ final (0 si pas de sous-chaîne) */
	public int m_iSqlSubstrFirst;
	/** true si l'item est un groupe */
	public boolean m_bIsGroup;
	/** true si l'item est dans une partie redéfinie */
	public boolean m_bInRedef;
	/** Nom de la partie support de la redéfinition dans laquelle l'item se trouve */
	public String m_sRedefinitionOf = "";

	// Pseudo-structure utilisée pour le calcul des propriétés affectant les items
	// Pile de pointageurs de rubriques et pseudo-rubriques agrégatrices, et champs associés
	// L'indice de rang dans le vecteur est fonction du niveau (en gérant la redéfinition, et l'absence d'items intermédiaires)
	private static class SqlEquivalent implements Cloneable {
		public GDicItem m_Rub = null;
		public LinkedList<GDicItem> m_lstColRubs = new LinkedList<GDicItem>();
		public int m_iLng = 0;
		public boolean m_bIncomplete = false;
		public int m_iDepRedef = 0;
		public String m_sKOReason = "";
		
		public Object clone () {
			try {
				SqlEquivalent other = (SqlEquivalent) super.clone();
				// recopies non primitifs
				other.m_Rub = this.m_Rub;
				// A new list is built so that adding columns to the copy never changes the
				// original level. The items themselves are shared.
				other.m_lstColRubs = new LinkedList<GDicItem>();
				for (int iRub=0; iRub<this.m_lstColRubs.size(); iRub++)
					other.m_lstColRubs.add(this.m_lstColRubs.get(iRub));
				return other;
			}
			catch (CloneNotSupportedException cantHappen) {
				throw new InternalError();
			}	
		}	
	};
	
	// Traitements "calcul des propriétés" des RCs
	private static class SqlEquivMap extends HashMap<Integer, SqlEquivalent> {
		private static final long serialVersionUID = 615258439711716922L;

		SqlEquivalent getEquiv (Integer key) {
			// Entries are created on demand, so getEquiv never returns null. A missing level
			// yields an entry whose m_Rub is null.
			if (!containsKey(key))
				put (key, new SqlEquivalent());
			return get(key);
		}				
	};
	
	// Calcul (et enrichissement en conséquence de copies locales dans les items ci-dessus) des propriétés 
	// affectant chaque item selon le contenant associé à la structure
	public static void calcExtrinsicProperties (List<GDicItem> _lstRubs, char _cTyInfo) {		
		// Construction pile de traitement
		SqlEquivMap mapEquiv = new SqlEquivMap();
		
		int nivCur = 0;
		int nivOccurs = 0;
		int iDepRedef = 0;
		int iLngEquiv = 0;
		
		// Parcours des rubriques de la SD
		for( int i=0; i<_lstRubs.size() || nivCur>0; i++) {
			// The loop runs past the end of the list while a level is still open. A null NextRub
			// then acts as an end marker that flushes every pending level, so the last group gets
			// its columns too.
			GDicItem NextRub = i<_lstRubs.size() ? _lstRubs.get(i) : null;
			if( NextRub != null) {	
				// Every item of the list is reset here, so a second call rebuilds the SQL
				// properties from scratch instead of adding columns to the previous result.
				NextRub.m_bWithExtrinsicProp = true;
				NextRub.m_bTrueColumn = false;
				NextRub.m_lstSqlExprColumns.removeAllElements();
				NextRub.m_iSqlSubstrFirst = 0;
				NextRub.m_bIsGroup = false;
				NextRub.m_bInRedef = false;
				switch( _cTyInfo ) {
					case DataSectionType.INFO_UNIQUE :
					case DataSectionType.INFO_REPETITIVE :
					case DataSectionType.INFO_UTILISATEUR :
						if( NextRub.m_cTyform == Format.TEXTE  ||  NextRub.m_cTyform == Format.ALPHANUM_LONGUEUR_VARIABLE) {
							// Les items de formes "TEXTE/ALPHANUM_LONGUEUR_VARIABLE" ne peuvent pas figurer dans la table associée à la structure
							// On suppose qu'un tel item ne peut pas être un support de redéfinition
							if( !NextRub.m_bIsVirtual )
								NextRub.m_bTrueColumn = true;
							// Text and variable-length items leave the loop before any level
							// handling. They never enter the level stack, never close a level and
							// never count in a length or an offset.
							continue;
						}
						break;
					// Any other structure nature keeps only the reset above, so isSqlEnable()
					// returns false for all of its items.
					default :
						// autres natures de structure : pas de propriétés SQL
						continue;
				}
			}
			
			// when (null or niveau decrease) occurred and nivCur>0 then 
			//		fill nivCur with all pending items (if not in redef) 
			//		remove already consumed intermediates levels in the map
			//		update new nivCur...

			if( NextRub == null  ||  NextRub.m_iLevel <= nivCur ) {
				// The item held at the current level is the elementary item closing the level. Its
				// length is added to every enclosing level up to the first redefinition support.
				GDicItem RubElem = mapEquiv.getEquiv(nivCur).m_Rub;
				// Elementary RUB (or RC) to fill nivCur completely, applying redefinition constraint
				if( !RubElem.m_bInRedef  &&  !RubElem.m_bIsVirtual )
					RubElem.m_bTrueColumn = true;
				int iLngElem = RubElem.m_iLength;					
				// Columns of a usable form can be concatenated. Outside a redefinition only
				// alphanumeric and DBCS items keep the enclosing groups complete; inside a
				// redefinition any display form is accepted.
				boolean bUsefull = formatDisplay( RubElem.m_cTyform )
						&& ( RubElem.m_bInRedef  ||  RubElem.m_cTyform == Format.ALPHANUM_AVEC_MINUSCULES
							||  RubElem.m_cTyform == Format.ALPHANUM_SANS_MINUSCULES  ||  RubElem.m_cTyform == Format.DBCS );
				
				// Positionnner les E/S de l'item de façon conséquentes pour chaque niveau inclus (jusqu'à 1er support de redéf)
				for(int niv=nivCur; niv>0; niv-- ) {
					SqlEquivalent eq = mapEquiv.getEquiv(niv);
					// Niveau intermédiaire absent : rien à renseigner
					if( eq.m_Rub == null )
						continue;
					// Arrêt au premier support de redéfinition
					if( eq.m_Rub.m_bRedefinition )
						break;
					
					// pour tous niveaux, s'il exist un item virtuel (ou dans un RC)/inexploitable, invalider le niveau entier
					if( RubElem.m_bIsVirtual ) {
						// Only the first reason is kept. Later faults still mark the level
						// incomplete but keep the earlier message in m_sKOReason.
						if( !eq.m_bIncomplete )
							eq.m_sKOReason = "rub " + RubElem.m_sCode.substring(4) + " est virtuelle!";
						eq.m_bIncomplete = true;
					}
					// A non-zero nivOccurs means the item lies inside a repeated item, so its
					// enclosing levels cannot be expressed as one flat string.
					if( nivOccurs != 0  ) {
						if( !eq.m_bIncomplete )
							eq.m_sKOReason = "rub " + RubElem.m_sCode.substring(4) + " est occurs\u00e9e!";
						eq.m_bIncomplete = true;
					}
					if( !bUsefull ) {
						if( !eq.m_bIncomplete )
							eq.m_sKOReason = "rub " + RubElem.m_sCode.substring(4) + " (form. " + RubElem.m_cTyform + ") inutilisable";
						eq.m_bIncomplete = true;
						}
					
					if( !eq.m_bIncomplete ) {
						// pour les items hors redéfinition dans la SD ie non supports de redéf : simple remplissage/trt 1er de même niveau
						if( !RubElem.m_bInRedef  &&  !RubElem.m_bIsVirtual ) {
							eq.m_lstColRubs.add(RubElem);
							eq.m_iLng += iLngElem;								
						} else if( iDepRedef < 0 || eq.m_iDepRedef + iLngElem > iLngEquiv ) {
							if( !eq.m_bIncomplete )
								eq.m_sKOReason = "rub " + RubElem.m_sCode.substring(4) + " (dep " + Integer.toString(eq.m_iDepRedef)
								                                  + ", lg " + Integer.toString(iLngElem) + ") au de LngEquiv (" + Integer.toString(iLngEquiv) + ")";
							// Incohérence : un item dépassant le support de redéf
							eq.m_bIncomplete = true;
							iDepRedef = -1;	// incohérence
						} else {
							// Les suivants ou relayeurs (mais ceux-là ne sont pas des items réfléchis seuls)
							eq.m_iLng += iLngElem;								

							// Modification indice dep redéfinition (si 1er support de la partie à concerner) 
							if( niv == nivCur )	// ie 1er item traité de la liste
								iDepRedef += iLngElem;		
						} 
					}
				}
				
				// pour les items en redéfinition dans la SD ie partie redéfinie : mise en ordre et calcul décalage
				int nivNext = NextRub != null ? NextRub.m_iLevel-1 : 0;
				// Only the levels being closed are processed here, meaning those deeper than the
				// parent of the next item. The parent level stays open.
				for(int niv=nivCur; niv>nivNext; niv-- ) {
					SqlEquivalent eq = mapEquiv.getEquiv(niv);
					
					// Only alphanumeric and DBCS groups get a column list; other forms are never
					// built from substrings.
					if( !eq.m_bIncomplete  &&  eq.m_Rub != null  &&  (eq.m_Rub.m_cTyform == Format.ALPHANUM_AVEC_MINUSCULES  ||  
					    eq.m_Rub.m_cTyform == Format.ALPHANUM_SANS_MINUSCULES  ||  
					    eq.m_Rub.m_cTyform == Format.DBCS) ) {
						// parcourir les items consécutifs attendus depuis le lieu de redéfinition
						int iDep = 0;
						for( int iRub=0; iRub<eq.m_lstColRubs.size(); iRub++) {
							GDicItem RubCol = eq.m_lstColRubs.get(iRub);
							int iLngCol = RubCol.m_iLength;
							// For a redefining item, whole leading columns that lie before the
							// offset are skipped. Example: support columns B1, B2, B3 of 5 each,
							// and an item at offset 7 of length 6. B1 is skipped (offset 7 becomes
							// 2), then B2 and B3 are taken (iDep 5, then 10, reaching 2+6), giving
							// a start of 3.
							if( eq.m_Rub.m_bInRedef  &&  !eq.m_Rub.m_bRedefinition ) {
								if( iDep == 0  &&  iLngCol <= eq.m_iDepRedef ) {
									// non encore dans la 1ère cellule contenant la zone recherchée
									eq.m_iDepRedef -= iLngCol;
									continue;
								} else if ( iDep < eq.m_iDepRedef + eq.m_iLng ) {
									// dans une cellule contenant la zone recherchée
									iDep += iLngCol;
									// The first four characters of the code are dropped to get the
									// column name. A code shorter than four characters throws
									// StringIndexOutOfBoundsException, here and at every other
									// substring(4).
									eq.m_Rub.m_lstSqlExprColumns.addElement(RubCol.m_sCode.substring(4));
									continue;
								} else {
									// zone recherchée entièrement couverte
									break;
								}
							} else {
								// Hors redef, forcément à concaténer tous les items partiels
								// (ou concaténer tous les items partiels de la redéfinition)
								iDep += iLngCol;
								eq.m_Rub.m_lstSqlExprColumns.addElement(RubCol.m_sCode.substring(4));
							}
						}
						// An offset of zero and an exact length together mean plain concatenation.
						// In every other case the expression takes a substring starting at the
						// 1-based position m_iDepRedef + 1.
						if( eq.m_iDepRedef == 0  &&  iDep == eq.m_iLng )
							// Concaténation complète des items partiels : pas de sous-chaîne
							eq.m_Rub.m_iSqlSubstrFirst = 0;
						else
							// Renseigner dep à partir de la liste
							eq.m_Rub.m_iSqlSubstrFirst = eq.m_iDepRedef + 1;	
					}
					// Levels deeper than the next item will not be reopened, so they are dropped.
					// This keeps stale columns from leaking into a later sibling group.
					if( NextRub == null  ||  niv > NextRub.m_iLevel)
						mapEquiv.remove(niv);	// niveau déjà consommé; à oublier!
				}
				// positionnement du nouveau niveau à partir du prochain item
				nivCur = NextRub != null ? NextRub.m_iLevel : 0;
				// Leaving the level of the repeated item ends the repetition, so the levels that
				// follow are valid again.
				if( nivCur <= nivOccurs )
					nivOccurs = 0;
				if( NextRub != null ) {
					// The redefinition support starts at offset 0. It inherits the length
					// accumulated at its level, which is the length it must not exceed.
					if( NextRub.m_bRedefinition ) {
						// next est le support d'une redéfinition
						NextRub.m_bInRedef = true;
						// Initialisation indice de dep/longeur de la redéfinition
						iDepRedef = 0;
						iLngEquiv = mapEquiv.getEquiv(nivCur).m_iLng;
						GDicItem Prev = mapEquiv.getEquiv(nivCur).m_Rub;
						// Chained redefinitions all point to the original support's name, not to
						// the previous redefinition.
						if( Prev.m_bRedefinition )
							NextRub.m_sRedefinitionOf = Prev.m_sRedefinitionOf;
						else
							NextRub.m_sRedefinitionOf = Prev.m_sCode.substring(4);
					} else if( nivCur > 1  &&  mapEquiv.getEquiv(nivCur-1).m_Rub != null ) {
						NextRub.m_bInRedef = mapEquiv.getEquiv(nivCur-1).m_Rub.m_bInRedef;
					}				
					if( NextRub.m_bInRedef ) {
						// Inside a redefinition the level entry is kept and only its offset and
						// item change. A redefinition support also keeps the accumulated length it
						// inherited.
						mapEquiv.getEquiv(nivCur).m_Rub = NextRub;
						mapEquiv.getEquiv(nivCur).m_iDepRedef = iDepRedef;	// décalage courant dans la redéfinition
						if( !NextRub.m_bRedefinition )
							mapEquiv.getEquiv(nivCur).m_iLng = 0;
						if( NextRub.m_iOccurences > 1 )
							nivOccurs = nivCur;
					} else {
						// Outside a redefinition the entry is removed first, so getEquiv creates
						// an empty one without the previous sibling's columns.
						mapEquiv.remove(nivCur);
						mapEquiv.getEquiv(nivCur).m_Rub = NextRub;
					}											
				}
				continue;			
			} else if (nivCur != 0 ){
				// An item deeper than the current level means the current item has children, so it
				// is a group.
				mapEquiv.getEquiv(nivCur).m_Rub.m_bIsGroup = true;
				NextRub.m_bInRedef = mapEquiv.getEquiv(nivCur).m_Rub.m_bInRedef;
			} 
			nivCur = NextRub.m_iLevel;

			if( NextRub.m_bInRedef ) {
				// (in all cases creation of a new level - to memorize current level (and avoid having to manage time taking dupplication/removal of nodes)
				mapEquiv.put(nivCur, (SqlEquivalent)mapEquiv.getEquiv(nivCur-1).clone());	// duplication du niveau précédent (ses composants et ses indices internes)
				mapEquiv.getEquiv(nivCur).m_iLng = 0;
				mapEquiv.getEquiv(nivCur).m_bIncomplete = false;
				mapEquiv.getEquiv(nivCur).m_sKOReason = "";
			}		
			// getEquiv creates the entry if it is missing, so outside a redefinition a new level
			// starts empty.
			mapEquiv.getEquiv(nivCur).m_Rub = NextRub;		// avec la mémorisation du niveau/parent 
			
		}
	}
	/**
	 * Permet de cloner une rubrique.
	 */
	public Object clone () {
		try {
			// super.clone copies every field, including the reference to the column vector. Only
			// that vector is rebuilt below, so the copy and the original never share one list.
			GDicItem other = (GDicItem) super.clone();
	
			// Recopie directe des membres de GDicObject :
			other.m_sCode = m_sCode;
			other.m_sLabel = m_sLabel;	
			other.m_cLabelLang = m_cLabelLang;
			
			// Recopie directe des membres de GDicItem :
			other.m_sAlias = m_sAlias;
			other.m_sColumnLabel = m_sColumnLabel;
			other.m_cTyform  = m_cTyform;
			other.m_cTyrole  = m_cTyrole;
			other.m_bRuleSystemItem  = m_bRuleSystemItem;
			other.m_bDirectoryItem  = m_bDirectoryItem;
			other.m_iLength  = m_iLength;
			other.m_iDecimCount  = m_iDecimCount;
			other.m_sDefaultCurrency  = m_sDefaultCurrency;
			other.m_sCurrencyColumn  = m_sCurrencyColumn;
			other.m_sCurrDeciColumn  = m_sCurrDeciColumn;
			other.m_sReferenceYear  = m_sReferenceYear;
			other.m_bTechnicalCurrencyRole  = m_bTechnicalCurrencyRole;
			other.m_sRuleDirectory  = m_sRuleDirectory;
			other.m_cContForm = m_cContForm;
			other.m_iContLength  = m_iContLength;
			other.m_iContDecimCount  = m_iContDecimCount;
			other.m_sContValues = m_sContValues;
			other.m_iLevel = m_iLevel;
			other.m_bRedefinition = m_bRedefinition;
			other.m_iOrder = m_iOrder;
			other.m_bIsKey = m_bIsKey;
			other.m_iOccurences = m_iOccurences;
			other.m_bIsVirtual = m_bIsVirtual;
			other.m_bWithExtrinsicProp = m_bWithExtrinsicProp;
			other.m_bTrueColumn = m_bTrueColumn;
			// recopie d'une collection :
			other.m_lstSqlExprColumns = new Vector<String>();	
			for (int iCol = 0; iCol < m_lstSqlExprColumns.size(); iCol++) {
				other.m_lstSqlExprColumns.addElement(m_lstSqlExprColumns.elementAt(iCol));
			}
			other.m_iSqlSubstrFirst = m_iSqlSubstrFirst;
			other.m_bIsGroup = m_bIsGroup;
			other.m_bInRedef = m_bInRedef;
			other.m_sRedefinitionOf = m_sRedefinitionOf;
	
			return other;
		} catch (CloneNotSupportedException cantHappen) {
			throw new InternalError();
		}
	}

	/**
	 * Permet d'affecter une rubrique.
	 */
	public void copy(GDicItem _item) {			
			// Recopie directe des membres de GDicObject :
			m_sCode = _item.m_sCode;
			m_sLabel = _item.m_sLabel;	
			m_cLabelLang = _item.m_cLabelLang;
			
			// Recopie directe des membres de GDicItem :
			m_sAlias = _item.m_sAlias;
			m_sColumnLabel = _item.m_sColumnLabel;
			m_cTyform  = _item.m_cTyform;
			m_cTyrole  = _item.m_cTyrole;
			m_bRuleSystemItem  = _item.m_bRuleSystemItem;
			m_bDirectoryItem = _item.m_bDirectoryItem;
			m_iLength  = _item.m_iLength;
			m_iDecimCount  = _item.m_iDecimCount;
			m_sDefaultCurrency  = _item.m_sDefaultCurrency;
			m_sCurrencyColumn  = _item.m_sCurrencyColumn;
			m_sCurrDeciColumn  = _item.m_sCurrDeciColumn;
			m_sReferenceYear  = _item.m_sReferenceYear;
			m_bTechnicalCurrencyRole  = _item.m_bTechnicalCurrencyRole;
			m_sRuleDirectory  = _item.m_sRuleDirectory;
			m_cContForm = _item.m_cContForm;
			m_iContLength  = _item.m_iContLength;
			m_iContDecimCount  = _item.m_iContDecimCount;
			m_sContValues = _item.m_sContValues;
			m_iLevel = _item.m_iLevel;
			m_bRedefinition = _item.m_bRedefinition;
			m_iOrder = _item.m_iOrder;
			m_bIsKey = _item.m_bIsKey;
			m_iOccurences = _item.m_iOccurences;
			m_bIsVirtual = _item.m_bIsVirtual;
			m_bWithExtrinsicProp = _item.m_bWithExtrinsicProp;
			m_bTrueColumn = _item.m_bTrueColumn;
			// recopie d'une collection :
			m_lstSqlExprColumns = new Vector<String>();	
			for (int iCol = 0; iCol < _item.m_lstSqlExprColumns.size(); iCol++) {
				m_lstSqlExprColumns.addElement(_item.m_lstSqlExprColumns.elementAt(iCol));
			}
			m_iSqlSubstrFirst = _item.m_iSqlSubstrFirst;
			m_bIsGroup = _item.m_bIsGroup;
			m_bInRedef= _item.m_bInRedef;
			m_sRedefinitionOf = _item.m_sRedefinitionOf;
	}

	/**
	 * Permet de suppprimer le contenu d'une rubrique du dictionnaire.
	 */
	public void deleteContents() {
		super.deleteContents();
		
		m_sAlias = "";
		m_sColumnLabel = "";		
		// After a reset the form is uppercase alphanumeric and m_cContForm is 0, which the field
		// documentation reads as "no control".
		m_cTyform  = Format.ALPHANUM_SANS_MINUSCULES;
		m_cTyrole  = ' ';
		m_bRuleSystemItem  = false;
		m_bDirectoryItem = false;
		m_iLength  = 0;
		m_iDecimCount  = 0;
		m_sDefaultCurrency  = "";
		m_sCurrencyColumn  = "";
		m_sCurrDeciColumn  = "";
		m_sReferenceYear  = "";
		m_sRuleDirectory  = "";
		m_bTechnicalCurrencyRole  = false;
		m_cContForm = 0; 
		m_iContLength  = 0;
		m_iContDecimCount  = 0;
		m_sContValues = "";
		m_iLevel = 0;
		m_bRedefinition = false;
		m_iOrder = 0;
		m_bIsKey = false;
		m_iOccurences = 0;
		m_bIsVirtual = false;
		m_bWithExtrinsicProp = false;
		m_bTrueColumn = false;
		m_lstSqlExprColumns.removeAllElements();
		m_iSqlSubstrFirst = 0;
		m_bIsGroup = false;
		m_bInRedef= false;
		m_sRedefinitionOf = "";
	}
	
	// Méthodes static
	/**
	 * Retourne si la forme d'item est utilisable pour un champ SQL 
	 */
	static public boolean formatDisplay( char _cTyform ) {
		boolean bUseful = false;
		switch( _cTyform ) {
			case Format.ALPHANUM_AVEC_MINUSCULES :
			case Format.ALPHANUM_SANS_MINUSCULES :
			case Format.NUMERIQUE_DISPLAY_NON_SIGNE :
			case Format.DDATE :
			case Format.HORODATAGE :
			case Format.ANNEE :
			case Format.MOIS :
			case Format.DBCS:
				// quasiment sur des chaines équivalentes dans un champ SQL 
				bUseful = true;
		}
		// Every form not listed returns false, including amounts, text and variable length.
		return bUseful;
	}

	/**
	 * Indique si l'item peut être exprimé en SQL (propriétés calculées par calcExtrinsicProperties)
	 */
	 public boolean isSqlEnable() {
		// The result is false until calcExtrinsicProperties has run on this item, whatever its
		// column flags say.
		return  m_bWithExtrinsicProp && ( m_bTrueColumn || m_lstSqlExprColumns.size() != 0 );
	 }
	
	// Méthodes
	// Permet de créer un item du dictionnaire à partir d'un SDItem de OpenHR RT.
	public static GDicItem createItem(IHRItem _hrItem) {
		 // Création de l'item du dictionnaire.
		 GDicItem item = new GDicItem();	
		 // The code is the structure name, the section name and the item name joined together.
		 // create() then trims it and resets every other field.
		 item.create(_hrItem.getDataStructure().getName() + _hrItem.getDataSection().getName() + 
			                 _hrItem.getName());
		 
		 // info générales de SDItem
		 item.m_sLabel = _hrItem.getLabel();
		 item.m_sColumnLabel = "" ;
		 item.m_sAlias = "";
		   
		 // Forme de la rubrique.
		 item.m_cTyform = _hrItem.getTypeAsObject().getDesignServerType();
		
		 // Rôle de la rubrique.
		 switch(_hrItem.getRole()) {
			// Roles 4 and 5 both map to 'C'. Any other role value leaves m_cTyrole unchanged from
			// the reset, which is a space.
			case IHRItem.ROLE_NONE : 
				item.m_cTyrole = ' '; break;
			case IHRItem.ROLE_START_DATE :
				item.m_cTyrole = 'D'; break;
			case IHRItem.ROLE_EFFECTIVE_DATE :
				item.m_cTyrole = 'E'; break;
			case IHRItem.ROLE_END_DATE :
				item.m_cTyrole = 'F'; break;
			case IHRItem.ROLE_CURRENCY :
			case IHRItem.ROLE_F_CURRENCY :
				item.m_cTyrole = 'C'; break;
		 }
		 
		 // flag "item de rattachement à la RT (rangement de la version active)"
		 item.m_bRuleSystemItem = ( _hrItem == _hrItem.getDataStructure().getRuleSystemItem() );
		 // flag "item répertoire"
		item.m_bDirectoryItem = ( _hrItem == _hrItem.getDataStructure().getDossierTypeItem() );

		 // Longueur de la rubrique.
		 item.m_iLength = _hrItem.getSize();
	
		 // Longueur de la partie décimale.
	     item.m_iDecimCount = _hrItem.getDecimal();
	     
	     //par défaut onne connait pas
	     item.m_sDefaultCurrency = "";

	     //Pour la forme MONTANT_FINANCIER, devise et décimales dans les colonnes suffixées D et X
	     if (item.m_cTyform == Format.MONTANT_FINANCIER) {
	       item.m_sCurrencyColumn = item.m_sCode.substring(4) + "D" ;
	       item.m_sCurrDeciColumn = item.m_sCode.substring(4) + "X" ;
	     }
	     //Pour la forme MONTANT_FINANCIER_SANS_DEVISE, L'item devise est un élément
	     //externe (item de rôle 4), décimales idem
	     if (item.m_cTyform == Format.MONTANT_FINANCIER_SANS_DEVISE){
	       // A section without a role 4 item throws here when the null result is dereferenced.
	       item.m_sCurrencyColumn = _hrItem.getDataSection().getItemByRole(IHRItem.ROLE_CURRENCY).getName() ;
	       item.m_sCurrDeciColumn = item.m_sCurrencyColumn + "X";
	     }
	     
	     //Pour le rôle 5, colonne de décimales dérivée du code sans son dernier caractère
	     if (_hrItem.getRole() == IHRItem.ROLE_F_CURRENCY)
	      item.m_sCurrDeciColumn = item.m_sCode.substring(4,item.m_sCode.length()-1) + "X" ;
	    
	    // Pour le rôle 4, colonne de décimales dérivée du code de l'item
	     if (_hrItem.getRole() == IHRItem.ROLE_CURRENCY)
	      item.m_sCurrDeciColumn = item.m_sCode.substring(4) + "X" ;
	    
	     item.m_sReferenceYear = "";
	     
		// répertoire de l'item, préfixé par le nom de la structure RT s'il y en a une
		if (_hrItem.getDirectory() !=null && !"".equals(_hrItem.getDirectory().getName()) ) {
			item.m_sRuleDirectory = "";
			if ( _hrItem.getDataStructure().getRuleSystemDataStructure() != null && 
					_hrItem.getDataStructure().getRuleSystemDataStructure().getName() != null) {
				item.m_sRuleDirectory = _hrItem.getDataStructure().getRuleSystemDataStructure().getName();	
			}
			item.m_sRuleDirectory = item.m_sRuleDirectory + _hrItem.getDirectory().getName(); 
		}
	    // Caractéristiques SGBDR des items d'une structure TABLE
	    // Niveau dans la structure
		item.m_iLevel = _hrItem.getLevel();
		// Levels of 0 or below are forced to 1. The level stack in calcExtrinsicProperties depends
		// on every item having a level of at least 1.
		if( item.m_iLevel <= 0 )
			item.m_iLevel = 1;
		// true si en redéfinition d'un autre item
		item.m_bRedefinition = _hrItem.isRedefinition();
		// Ordre des items au sein d'un niveau d'une structure
		item.m_iOrder = 0;
		// true si l'item est une clé
		item.m_bIsKey =  _hrItem.isKey();
		// true si l'item est virtuel
		item.m_bIsVirtual = _hrItem.isVirtual();

		return item;
	}
	
	/**
	 * Retourne une expression SQL correspondante à l'item en se basant 
	 * sur une expression de table de type <code>SUBSTR(&lt;sAlias&gt;.&lt;item_name&gt;, &lt;position&gt;, &lt;longueur&gt;)</code>
	 * Attention, une exception peut-être lancée si l'item n'est pas associé à une colonne.
	 * @param sAlias Chaine de caractère remplaçant l'expression des colones de type  <code>&lt;table_name&gt;.&lt;column_name&gt;</code>
	 * par <code>&lt;sAlias&gt;.&lt;column_name&gt;</code>
	 * @param database la base, dont le type détermine la syntaxe de l'expression
	 * @return Une chaine de caractères correspondante à l'expression SQL de l'item.
	 * @exception UnsupportedOperationException l'item n'est pas associé à une colonne 
	 * @exception IllegalArgumentException si les arguments ne sont pas renseignés
	 */
	public String getSqlExpression (String sAlias, HRDatabase database) {
		Validate.isTrue (!StringUtils.isBlank(sAlias), "The given table alias <" + sAlias + "> is blank");
		Validate.isTrue (database != null, "The given database is null");
		return doGetSqlExpression (sAlias, database);
	}
	
	/**
	 * Retourne une expression SQL correspondante à l'item
	 * sur une expression de table de type <code>SUBSTR(&lt;item_name&gt;, &lt;position&gt;, &lt;longueur&gt;)</code>
	 * @param database la base, dont le type détermine la syntaxe de l'expression
	 * @return Une chaine de caractères correspondante à l'expression SQL de l'item.
	 * @exception UnsupportedOperationException l'item n'est pas associé à une colonne 
	 * @exception IllegalArgumentException si la base n'est pas renseignée
	 */
	public String getSqlExpression (HRDatabase database) {
		Validate.isTrue (database != null, "The given database is null");
		return doGetSqlExpression (null, database);
	}
	
	/**
	 * Traitements communs des opérations de getSqlExpression.
	 * Attention, une exception peut-être lancée au cas où l'item n'est pas associé à une colonne.
	 * @param sAlias Chaine de caractère remplaçant l'expression des colones de type  <code>&lt;table_name&gt;.&lt;column_name&gt;</code>
	 * par <code>&lt;sAlias&gt;.&lt;column_name&gt;</code>. Peut être nulle ou vide.
	 * @param database la base, dont le type détermine la syntaxe de l'expression
	 * @return Une chaine de caractères correspondante à l'expression SQL de l'item.
	 * @exception UnsupportedOperationException si l'item n'est pas associé à une colonne.
	 */
	private String doGetSqlExpression (String sAlias, HRDatabase database) {
		if (! isSqlEnable())
			throw new UnsupportedOperationException ("Can't generate SQL expression because item <" + m_sCode + "> isn't associated to a column");
		// A real column needs no expression, only the column name, prefixed by the alias when one
		// is given.
		if (m_bTrueColumn) {
			if (!StringUtils.isBlank(sAlias))
				return sAlias + '.' + m_sCode.substring (4); // no expression needed here	
			else			
				return m_sCode.substring (4); // no expression needed here
		} else {
			String sThisSql = " ", sConcat = " || ";
			switch (database.getType()) {
				// The default case falls through into the Oracle case on purpose: CONCAT joins the
				// columns, and SUBSTR is used as for Oracle.
				default : // concaténation par CONCAT, puis SUBSTR comme le type 1
					sConcat = " CONCAT ";
				case HRDatabase.DB_ORACLE :
					if (m_iSqlSubstrFirst != 0)
						sThisSql = " SUBSTR (";
					break;
				// Informix uses bracket indexing, as in COL[start,length]. Parentheses are needed
				// only when several columns are concatenated.
				case HRDatabase.DB_INFORMIX :
					// syntaxe par indices [début,longueur]
					if (m_iSqlSubstrFirst != 0  &&  m_lstSqlExprColumns.size() > 1) 
						sThisSql = " (";
					break;		
				case HRDatabase.DB_SQLSERVER :
				case HRDatabase.DB_SYBASE :
					if (m_iSqlSubstrFirst != 0)
						sThisSql = " SUBSTRING (";
					sConcat = " + ";
					break;
			}

			String sSep = " ";
			for (int i=0; i < m_lstSqlExprColumns.size(); i++) {	
				// Concaténation ou substr d'éléments à autant de colonnes unitaires etc...
				String sColumn = m_lstSqlExprColumns.elementAt( i );
				sThisSql += sSep;
				sSep = sConcat;
				if (!StringUtils.isBlank(sAlias)) {
					sThisSql += sAlias;
					sThisSql += ".";
				}
				sThisSql += sColumn;
			}
			if ( m_iSqlSubstrFirst != 0 ) {
				String sTail;
				if (database.getType() == HRDatabase.DB_INFORMIX) {
					if (m_lstSqlExprColumns.size() > 1)
						sThisSql += ")";
					sTail = "[" + Integer.toString(m_iSqlSubstrFirst) + "," + Integer.toString(m_iLength) + "]"; 
				} else {
					// Example with alias a, columns B2 and B3, start 3, length 6 and Oracle: "
					// SUBSTR (  a.B2 || a.B3 , 3 , 6)".
					sTail = " , " + Integer.toString(m_iSqlSubstrFirst) + " , " + Integer.toString(m_iLength) + ")"; 
				}
				sThisSql += sTail;
			}
		
			return sThisSql;
		}
	}	
}
