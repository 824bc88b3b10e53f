package com.quatetro.openhr.sqlfactory;

/**
 * Constantes caractérisant la nature de la structure :
 * U=Structure Unique
 * R=Structure Répétitive
 * D=Structure Définitoire.
 */
public class DataSectionType {
    /**
     * Constante.
     * Cette constante permet de caractériser une structure :
     * - unique.
     */
    public final static char INFO_UNIQUE = 'U';

    /**
     * Constante.
     * Cette constante permet de caractériser une structure :
     * - répétitive.
     */
    public final static char INFO_REPETITIVE = 'R';

    /**
     * Constante.
     * Cette constante permet de caractériser une structure :
     * - définitoire, utilisateur
     */
    public final static char INFO_UTILISATEUR = 'D';

}
