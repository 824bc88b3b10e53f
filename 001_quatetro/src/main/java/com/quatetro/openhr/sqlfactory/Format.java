package com.quatetro.openhr.sqlfactory;

/**
 * Cette classe permet de caractériser les différentes formes
 * d'items, connus pour l'application
 */
class Format {
    /**
     * Constante.
     * Cette constante permet de caractériser un champ de la forme :
     * - alphanumérique ;
     * - saisissable avec des majuscules et des minuscules.
     */
    public final static char ALPHANUM_AVEC_MINUSCULES = 'Y';

    /**
     * Constante.
     * Cette constante permet de caractériser un champ de la forme :
     * - alphanumérique ;
     * - saisissable avec des majuscules seulement.
     */
    public final static char ALPHANUM_SANS_MINUSCULES = 'X';

    /**
     * Constante.
     * Cette constante permet de caractériser un champ de la forme :
     * - alphanumérique de longueur variable.
     */
    public final static char ALPHANUM_LONGUEUR_VARIABLE = 'V';

    /**
     * Constante.
     * Cette constante permet de caractériser un champ de la forme :
     * - montant financier, représenté par :
     * - un montant ;
     * - une devise ;
     * - une information complémentaire (décimales).
     */
    public final static char MONTANT_FINANCIER = 'F';

    /**
     * Constante.
     * Cette constante permet de caractériser un champ de la forme :
     * - date/heure.
     */
    public final static char DDATE = 'Q';

    /**
     * Constante.
     * Cette constante permet de caractériser un champ de la forme :
     * - horodatage.
     */
    public final static char HORODATAGE = 'H';

    /**
     * Constante.
     * Cette constante permet de caractériser un champ de la forme :
     * - texte ;
     * - saisissable avec des majuscules et des minuscules.
     */
    public final static char TEXTE = 'T';

    /**
     * Constante.
     * Cette constante permet de caractériser un champ de la forme :
     * - numérique display non signé
     * - avec possibilité de décimales.
     */
    public final static char NUMERIQUE_DISPLAY_NON_SIGNE = '9';

    /**
     * Constante.
     * Cette constante permet de caractériser un champ de la forme :
     * - année.
     */
    public final static char ANNEE = 'A';

    /**
     * Constante.
     * Cette constante permet de caractériser un champ de la forme :
     * - mois.
     */
    public final static char MOIS = 'M';

    /**
     * Constante.
     * Cette constante permet de caractériser un champ de la forme :
     * - montant financier sans devise (la devise est portée par un autre item) ;
     * correspondant donc à une partie du cas général de la constante MONTANT_FINANCIER
     */
    public final static char MONTANT_FINANCIER_SANS_DEVISE = 'G';

    /**
     * Constante.
     * Cette constante permet de caractériser un champ de la forme :
     * - DBCS, longueur en caractères
     */
    public final static char DBCS = 'B';
}
