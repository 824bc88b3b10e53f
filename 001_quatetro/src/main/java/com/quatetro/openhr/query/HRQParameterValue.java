package com.quatetro.openhr.query;

import com.quatetro.openhr.HRCurrency;
import com.quatetro.util.TString;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Valeur d'un paramtre d'un rapport (chane de caractres, montant, ...)
 * Un paramtre a le template 0_N, c'est--dire qu'il peut accepter 0, 1 ou plusieurs valeurs.
 * Pour un paramtre n'accptant pas le multiple, seule la methode
 * suivante est  utiliser pour attribuer la valeur :
 * <ul>
 * <li>{@link #setStringValue(String) setStringValue(valeur)}
 * <li>{@link #setNumericValue(double) setNumericValue(valeur)}
 * <li>{@link #setDateValue(Date) setDateValue(valeur)}
 * <li>{@link #setDurationValue(int) setDurationValue(valeur)}
 * <li>{@link #setFinancialValue(HRFinancialValue) setFinancialValue(valeur)}
 * </ul>
 * <p>Les methodes de la forme setXXXValue suppose que la valeur est, ou est mise  0, 1 fois.</p>
 */
public class HRQParameterValue implements Cloneable
{    
    /**
     * Same year-month-day layout as HRQParameter, so format and set round-trip dates.
     */
    private static final SimpleDateFormat g_formatDate = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Up to 15 fraction digits and no grouping, so large numbers are not written with separators
     * that set could not parse.
     */
    private static final DecimalFormat g_decimalFormat = new DecimalFormat("##################.###############", new DecimalFormatSymbols(Locale.US));
    
    private final char m_cFormat;
    /**
     * Holds boxed values whose type depends on m_cFormat: String, Date, HRFinancialValue, Double
     * or Integer. The typed getters cast to that type.
     */
    private List m_lstValues = new LinkedList();
    
    /**
     * Constructeur.
     * @param _cFormat Format du paramtre.
     */
     public HRQParameterValue( char _cFormat )
    {
        m_cFormat = _cFormat;
    }


     /**
      * Parses one token from the formatted string; the token must not contain ';'. Parse failures
      * throw ParseException or NumberFormatException.
      */
     private void add( String _sFormatedValue, Map _currencyTable ) throws ParseException
    {
        String sSingleVal = replaceSpecial( _sFormatedValue );
        
        switch( m_cFormat )
        {
	        case HRQParameter.FORMAT_STRING:
    	        m_lstValues.add( sSingleVal );
        	    break;
            
	        case HRQParameter.FORMAT_DATE:
    	        m_lstValues.add( g_formatDate.parse( sSingleVal ) );
        	    break;
            
	        case HRQParameter.FORMAT_FINANCIAL:
				// The last four characters are taken as a three-character currency name followed
				// by a one-character decimal, e.g. "12.5EUR2" gives amount "12.5" and currency
				// "EUR". The decimal character is dropped.
				String sValue = sSingleVal.substring(0, sSingleVal.length() - 4 );
    	        String sCurrency = sSingleVal.substring( sSingleVal.length() - 4, sSingleVal.length() - 1 );
        	    // A currency name missing from the table yields a null currency, which format and
        	    // toString later dereference.
        	    HRCurrency currency = (HRCurrency)_currencyTable.get( sCurrency );
            	m_lstValues.add( new HRFinancialValue(Double.parseDouble(sValue), currency) );
	            break;
            
	        case HRQParameter.FORMAT_NUMBER:
    	        m_lstValues.add( new Double( sSingleVal ) );
        	    break;
            
	        case HRQParameter.FORMAT_DURATION:
    	        m_lstValues.add( new Integer( sSingleVal ) );
        	    break;
        }        
    }
    
	/**
	 * Ajoute une valeur porteuse d'une date..
     * @param value Valeur  ajouter.
     * @throws HRQParameterFormatException Si la valeur n'est pas du même format que le paramètre.
	 */
    public void addDateValue( Date value ) throws HRQParameterFormatException
    {
        if( m_cFormat != HRQParameter.FORMAT_DATE )
            throw new HRQParameterFormatException( "Not a date" );
        
        m_lstValues.add( value );
    }
    
	/**
	 * Ajoute une valeur porteuse d'une durée.
     * @param value Valeur  ajouter.
     * @throws HRQParameterFormatException Si la valeur n'est pas du même format que le paramtre.
	 */
    public void addDurationValue( int value ) throws HRQParameterFormatException
    {
        if( m_cFormat != HRQParameter.FORMAT_DURATION )
            throw new HRQParameterFormatException( "Not a duration" );
        
        m_lstValues.add( new Integer( value ) );
    }
    
	/**
	 * Ajoute une valeur porteuse d'un montant financier.
     * @param value Valeur  ajouter.
     * @throws HRQParameterFormatException Si la valeur n'est pas du même format que le paramètre.
     */
    public void addFinancialValue( HRFinancialValue value ) throws HRQParameterFormatException
    {
        if( m_cFormat != HRQParameter.FORMAT_FINANCIAL )
            throw new HRQParameterFormatException( "Not a financial" );
        
        m_lstValues.add( value );
    }

	/**
	 * Ajoute une valeur porteuse d'un nombre.
     * @param value Valeur  ajouter.
     * @throws HRQParameterFormatException Si la valeur n'est pas du même format que le paramètre.
	 */
    public void addNumericValue( double value ) throws HRQParameterFormatException
    {
        if( m_cFormat != HRQParameter.FORMAT_NUMBER )
            throw new HRQParameterFormatException( "Not a number" );
        
        m_lstValues.add( new Double( value ) );
    }

	/**
	 * Ajoute une valeur porteuse d'une chane de caractres.
	 * @param value Valeur  ajouter.
	 * @throws HRQParameterFormatException Si la valeur n'est pas du même format que le paramètre.
 	 */
    public void addStringValue( String value ) throws HRQParameterFormatException
    {
        if( m_cFormat != HRQParameter.FORMAT_STRING )
            throw new HRQParameterFormatException( "Not a string" );
        
        m_lstValues.add( value );
    }
    
    /**
     * Efface toutes les valeurs apportes au paramtre.
     */
    public void clear()
    {
        m_lstValues.clear();
    }

    /**
     * Clone ce paramtre.
     */
    public Object clone()
    {
        HRQParameterValue value = new HRQParameterValue( m_cFormat );
        
        // The copy gets an ArrayList, so adding to or clearing the clone leaves this list
        // untouched.
        value.m_lstValues = new ArrayList( m_lstValues );

        return value;
    }
    
    /**
     * Convertit les valeurs du paramtre en une chane format, utilisable avec la methode
     * {@link #set(String, Map) set()}.
	 * @return Les valeurs formates.
     */
    public String format()
    {
   	    // Each value is followed by ';', so two strings "a" and "b" give "a;b;". An empty list
   	    // gives "".
   	    String result = "";
	        
		for( int i = 0; i < m_lstValues.size(); i++ )
		{
            switch( m_cFormat )
            {
                case HRQParameter.FORMAT_STRING:
                    String value = (String)m_lstValues.get( i );
                    // '$' is escaped before ';' so that the '$' in "$(SEMICOLON)" is not escaped a
                    // second time. replaceSpecial undoes the two steps in reverse order.
                    value = TString.replace( value, "$", "$(DOLLAR)" );
                    value = TString.replace( value, ";", "$(SEMICOLON)" );
                    if( value.length() == 0 )
                        value = "$(BLANK)";
                    result += value;
                    break;
                
                case HRQParameter.FORMAT_DATE:
                    Date timestamp = (Date)m_lstValues.get( i );
                    result += g_formatDate.format( timestamp );
                    break;
                
                case HRQParameter.FORMAT_FINANCIAL:
                    HRFinancialValue financial = (HRFinancialValue)m_lstValues.get( i );
                    result += financial.getValue();
                    result += financial.getCurrency().getName();
                    result += financial.getCurrency().getDecimal();
                    break;
                
                case HRQParameter.FORMAT_NUMBER:
                    result += g_decimalFormat.format( getNumericValue( i ) );
                    break;

                case HRQParameter.FORMAT_DURATION:
                    // Durations are written through the decimal format, so 30 gives "30", which
                    // Integer parsing in add accepts.
                    result += g_decimalFormat.format( getDurationValue( i ) );
                    break;
            }	        
		    result += ";";
		}
		return result;
    }
    
	/**
	 * Retourne la première valeur porteuse d'une date.
     * @return La première valeur porteuse d'une date.
	 */
     public Date getDateValue()
    {
        return getDateValue( 0 );
    }
    
	/**
	 * Retourne la valeur à l'index spécifié en paramètre (la première valeur à 0).
     * @param index Index de la valeur voulue.
     * @return La valeur porteuse d'une date, à l'index spécifié.
	 */
    public Date getDateValue( int index )
    {
        return (Date)m_lstValues.get( index );
    }

	/**
	 * Retourne la première valeur porteuse d'une durée.
     * @return La première valeur porteuse d'une durée.
	 */
    public int getDurationValue()
    {
        return getDurationValue( 0 );
    }
    
	/**
	 * Retourne la valeur à l'index spécifié en paramètre (la première valeur à 0).
     * @param index Index de la valeur voulue.
     * @return La valeur porteuse d'une durée, à l'index spécifié.
	 */
    public int getDurationValue( int index )
    {
        return ((Integer)m_lstValues.get( index )).intValue();
    }

    /**
     * Retourne la première valeur porteuse d'un montant financier.
     * @return La première valeur porteuse d'un montant financier.
     */
    public HRFinancialValue getFinancialValue()
    {
        return getFinancialValue( 0 );
    }
    
	/**
	 * Retourne la valeur à l'index spécifié en paramètre (la première valeur à 0).
     * @param index Index de la valeur voulue.
     * @return La valeur porteuse d'un montant financier, à l'index spécifié.
	 */
    public HRFinancialValue getFinancialValue( int index )
    {
        return (HRFinancialValue)m_lstValues.get( index );
    }

	/**
	 * Retourne la première valeur porteuse d'un nombre.
     * @return La première valeur porteuse d'un nombre.
	 */
    public double getNumericValue()
    {
        return getNumericValue( 0 );
    }

	/**
	 * Retourne la valeur à l'index spécifié en paramètre (la première valeur à 0).
     * @param index Index de la valeur voulue.
     * @return La valeur porteuse d'un nombre, à l'index spécifié.
	 */
    public double getNumericValue( int index )
    {
        return ((Double)m_lstValues.get( index )).doubleValue();
    }

	/**
	 * Retourne la première valeur porteuse d'une chane de caractres.
     * @return La première valeur porteuse d'une chane de caractres.
	 */
    public String getStringValue()
    {
        return getStringValue( 0 );
    }

	/**
	 * Retourne la valeur à l'index spécifié en paramètre (la première valeur à 0).
     * @param index Index de la valeur voulue.
     * @return La valeur porteuse d'une chane de caractres, à l'index spécifié.
	 */
    public String getStringValue( int index )
    {
        return (String)m_lstValues.get( index );
    }

	/**
	 * Retourne le format du paramètre.
     * @return Le format du paramètre.
	 */
    public char getFormat()
    {
        return m_cFormat;
    }
    
    /**
	 * Retourne le nombre de valeurs portes par le paramtre.
     * @return Le nombre de valeurs portes par le paramtre.
	 */
    public int getValuesCount()
    {
        return m_lstValues.size();
    }
    
	/**
	 * Indique si le paramtre est vide.
     * @return true si le paramtre est vide, sinon false.
	 */
    public boolean isEmpty()
    {
        return ( m_lstValues.size() == 0 );
    }
    
    /**
     * Reverses the escaping done by format. "$(SEMICOLON)" is replaced before "$(DOLLAR)", so an
     * escaped literal "$(DOLLAR)(SEMICOLON)" comes back as "$(SEMICOLON)" and is not turned into
     * ';'.
     */
    private String replaceSpecial( String string )
    {
        // The whole token "$(BLANK)" stands for an empty string value.
        if( "$(BLANK)".equals(string) )
			return "";
        
        String s = TString.replace( string, "$(SEMICOLON)", ";" );
        s = TString.replace( s, "$(DOLLAR)", "$" );
        
        return s;
    }
    
	/**
	 * Mets  jour les valeurs du paramètre à l'aide d'un jeu de valeurs format.
     * @param _sFormatedValue Les valeurs formates.
     * @param _currencyTable Table de conversion entre les codes devise et les objets
     * {@link HRCurrency HRCurrency} correspondant.
	 */
    public void set( String _sFormatedValue, Map _currencyTable ) throws ParseException
    {
        // Existing values are cleared before parsing. A parse failure part way through leaves only
        // the values read up to that point.
        clear();
        
        // Only trailing blanks are trimmed; blanks inside a token are kept.
        String sVal = TString.rtrim( _sFormatedValue );
		while( sVal.length() > 0 )
		{
            String sSingleVal;
            int iIdx = sVal.indexOf( ';' );
            
            if( iIdx >= 0 )
            {
			    sSingleVal = sVal.substring( 0, iIdx );
                sVal = sVal.substring( iIdx + 1 );
            }
            else
            {
				sSingleVal = sVal;
                sVal = "";
            }
			
			// Empty segments are skipped, so "a;;b;" gives two values, "a" and "b".
			if( !sSingleVal.equals( "" ) )
				add( sSingleVal, _currencyTable );
		}
    }

    /**
     * Supprime toutes les valeurs prsentes et leur substitue une nouvelles champ.
     * La valeur sera porteuse d'une date.
     * @param value Valeur.
     * @throws HRQParameterFormatException : Si la valeur n'est pas d'un type date.
     */
     public void setDateValue( Date value ) throws HRQParameterFormatException
    {
        // Clears first; if the format does not match, the exception leaves the list empty.
        clear();
        addDateValue( value );
    }

    /**
     * Supprime toutes les valeurs prsentes et leur substitue une nouvelles champ.
     * La valeur sera porteuse d'une durée.
     * @param value Valeur.
     * @throws HRQParameterFormatException : Si la valeur n'est pas d'un type durée.
     */
    public void setDurationValue( int value ) throws HRQParameterFormatException
    {
        clear();
        addDurationValue( value );
    }

    /**
     * Supprime toutes les valeurs prsentes et leur substitue une nouvelles champ.
     * La valeur sera porteuse d'un montant financier.
     * @param value Valeur.
     * @throws HRQParameterFormatException : Si la valeur n'est pas d'un type montant financier.
     */
    public void setFinancialValue( HRFinancialValue value ) throws HRQParameterFormatException
    {
        clear();
        addFinancialValue( value );
    }

    /**
     * Supprime toutes les valeurs prsentes et leur substitue une nouvelles champ.
     * La valeur sera porteuse d'un nombre.
     * @param value Valeur.
     * @throws HRQParameterFormatException : Si la valeur n'est pas d'un type nombre.
     */
    public void setNumericValue( double value ) throws HRQParameterFormatException
    {
        clear();
        addNumericValue( value );
    }

    /**
     * Supprime toutes les valeurs prsentes et leur substitue une nouvelles champ.
     * La valeur sera porteuse d'une chane de caractres.
     * @param value Valeur.
     * @throws HRQParameterFormatException : Si la valeur n'est pas d'un type chane de caractres.
     */
    public void setStringValue( String value ) throws HRQParameterFormatException
    {
        clear();
        addStringValue( value );
    }
    
    /**
     * Retourne le jeu des valeurs du paramtre, au format chane de caractres.
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        // No values gives an empty string, one value is quoted as 'x', and several are listed as
        // ('x', 'y').
        if( m_lstValues.size() == 0 )
            return "";
        else if( m_lstValues.size() == 1 )
            return "'" + m_lstValues.get( 0 ).toString() + "'";
        else
        {
            String s = "(";
            
            for( int i = 0; i < m_lstValues.size(); i++ )
            {
                if( i != 0 )
                    s += ", ";
                
                s += "'" + m_lstValues.get( i ).toString() + "'";
            }
            
            s += ")";
            return s;
        }

    }
};
