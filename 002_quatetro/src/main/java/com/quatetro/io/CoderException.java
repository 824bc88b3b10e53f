package com.quatetro.io;

/**
 * Classe représentant une exception liée aux problème de codage de l'information
 * 
 */
public class CoderException extends Exception
{
	private static final long serialVersionUID = -4152151352781213296L;

/**
	 * Constructeur de la classe.
	 *
	 */
	public CoderException()
	{
		super();
	}

	/**
	 * Constructeur de la classe.
	 *
	 */
	public CoderException(String s)
	{
		super(s);
	}
}
