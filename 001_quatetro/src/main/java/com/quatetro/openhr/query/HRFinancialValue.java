package com.quatetro.openhr.query;

import com.quatetro.openhr.HRCurrency;

/**
 * Association a valeur montaire et une devise.
 * <p>Les instances de HRFinancialValue sont imuables</p>
 */
public final class HRFinancialValue 
{
    /**
     * Fields are set only by the constructor; no setter exists, so a value never changes after
     * construction.
     */
    private double m_dValue;
    private HRCurrency m_currency;

    /**
     * Construction d'une valeur montaire.
     * 
     * @param dVal Valeur montaire.
     * @param currency Devise.
     */
    public HRFinancialValue(
		double dVal, 
		HRCurrency currency)
    {
        m_dValue = dVal;
        m_currency = currency;
    }

    /**
     * Retourne la valeur montaire.
     * @return La valeur montaire.
     */
    public final double getValue()
    {
        return m_dValue;
    }

    /**
     * Retourne la devise.
     * @return La devise.
     */
    public final HRCurrency getCurrency()
    {
        return m_currency;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public final String toString()
    {
        // The currency name is appended without a null check, so a value built with a null
        // currency throws here.
        return m_dValue + " " + m_currency.getName();
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        int hash = 17;
    
        // The cast drops the fraction, so 12.3 and 12.9 share a hash; equals still tells them
        // apart.
        hash = hash * 7 + (int)m_dValue;
    
        // A null currency adds nothing to the hash, so such values hash on the amount alone.
        if( m_currency != null )
            hash = hash * 7 + m_currency.hashCode();
    
        return hash;
    }

    /**
     * Egalit.
     * 
     * @param  obj  Objet avec lequel comparer.
     * @return true si les 2 objets sont gaux, false sinon.
     */
    public final boolean equals( Object obj )
    {
        boolean bEqual = false;

		if(obj instanceof HRFinancialValue)
		{
            HRFinancialValue f = (HRFinancialValue)obj;
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
            bEqual = (Double.compare(m_dValue, f.m_dValue) == 0) && 
                     m_currency.equals(f.m_currency);
		}
			
		return bEqual;
    }
}
