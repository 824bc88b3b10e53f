package com.quatetro.openhr.query;

import java.util.LinkedList;
import java.util.List;

/**
 * Classe de base des requtes.
 */
public abstract class HRQueryBase implements IHRQueryBase
{
	/**
	 * Liste des paramtres de la requte.
	 */
	protected List<HRQParameter> m_lstParameters = new LinkedList<HRQParameter>();


    /**
     * Subclasses fill m_lstParameters themselves in their constructors.
     */
    protected HRQueryBase()
    {
    }


	/**
	 * Retourne le nombre de paramtres de la requte.
     * @return Le nombre de paramtres de la requte.
	 */
    public int getParametersCount()
    {
		return m_lstParameters.size();
    }

	/**
	 * Retourne le paramtre d'indice i (le premier a l'indice 0).
     * @param i Indice du paramtre voulu (le premier a l'indice 0).
     * @return Le paramtre d'indice i.
	 */
    public HRQParameter getParameter( int i )
    {
        return m_lstParameters.get( i );
    }

	/**
	 * Retourne le paramtre possdant le NOMDONN spcifi.
	 *
	 * @param _sParameterName NOMDONN du paramtre voulu.
	 * @return Le paramtre demand, ou null s'il n'est pas dfini.
	 */
    public HRQParameter getParameterFromName( String _sParameterName )
    {
        // Linear search that returns the first match by exact, case-sensitive name. A null name
        // never matches and gives null.
        for( int i = 0; i < m_lstParameters.size(); i++ )
        {
            HRQParameter param = getParameter( i );

            if( param.getName().equals( _sParameterName ) )
                return param;
        }

        return null;
    }
}
