package com.quatetro.openhr.query;

import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.wutil.xml.WXMLTools;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * Description & valeur actuelle d'un paramtre d'un rapport.
 * Objet retourn par {@link IHRQueryBase#getParameter(int) IHRQueryBase.getParameter()}
 */
public class HRQParameter
{
	/**
	 * Code de format pour une chane (chaine de caractres).
	 * Utilis par {@link #getFormat()}.
	 */
    public static final char FORMAT_STRING         = 'A';
	/**
	 * Code de format pour un numrique.
	 * Utilis par {@link #getFormat()}.
	 */
    public static final char FORMAT_NUMBER         = 'N';
	/**
	 * Code de format pour une date.
	 * Utilis par {@link #getFormat()}.
	 */
    public static final char FORMAT_DATE           = 'D';
	/**
	 * Code de format pour une priode.
	 * Utilis par {@link #getFormat()}.
	 */
    public static final char FORMAT_DURATION       = 'R';
	/**
	 * Code de format pour un montant financier.
	 * Utilis par {@link #getFormat()}.
	 */
    public static final char FORMAT_FINANCIAL      = 'M';

    /**
     * Dates are written as year-month-day, e.g. 2024-03-05, the same layout HRQParameterValue
     * parses back.
     */
    private static final SimpleDateFormat g_formatDate = new SimpleDateFormat("yyyy-MM-dd");

	private String m_sName;
    private char m_cFormat;
    private boolean m_bRequired;
	private boolean m_bAllowMultipleValues;
    /**
     * Both values are kept private and only cloned out or in, so callers cannot change the list
     * held here.
     */
    private HRQParameterValue m_CurrentValue;
    private HRQParameterValue m_DefaultValue;
    
    HRQParameter(
		String _sName,
        char   _cFormat,
		boolean _bRequired,
        boolean _bAllowMultipleValues,
        HRQParameterValue _CurrentValue,
        HRQParameterValue _DefaultValue )
    {
        m_sName = _sName;
        m_cFormat = _cFormat;
        m_bRequired = _bRequired;
        m_bAllowMultipleValues = _bAllowMultipleValues;
        m_CurrentValue = _CurrentValue;
        m_DefaultValue = _DefaultValue;
    }

	/**
	 * Retourne le NOMDONN du paramtre.
     * @return Le NOMDONN du paramtre.
	 */
    public String getName()
    {
        return m_sName;
    }

	/**
	 * Retourne le format du paramtre.
     * @return Le format du paramtre.
	 */
    public char getFormat()
    {
        return m_cFormat;
    }

	/**
	 * Retourne l'indicateur de caractre obligatoire du paramtre.
     * @return true si le paramtre est obligatoire, sinon false.
	 */
    public boolean isRequired()
    {
        return m_bRequired;
    }

	/**
	 * Retourne l'indicateur de paramtre multivaleur.
     * @return true si le paramtre accepte plusieurs valeurs.
	 */
    public boolean allowMultipleValues()
    {
        return m_bAllowMultipleValues;
    }

	/**
	 * Retourne la valeur actuelle du paramtre.
     * @return La valeur du paramtre, ou null si la valeur n'est pas spcifie.
	 */
    public HRQParameterValue getValue()
    {
        if( m_CurrentValue == null )
            return null;
        
        // Returns a copy: changes to the result do not reach the parameter until setValue is
        // called.
        return (HRQParameterValue)m_CurrentValue.clone();
    }

    /**
     * Modifie la valeur actuelle du paramtre.
     * @param _value Nouvelle valeur du paramtre.
     * @throws HRQParameterFormatException Si la nouvelle valeur est dans un format diffrent du paramtre.
     */
    public void setValue( HRQParameterValue _value ) throws HRQParameterFormatException
    {
        // The value's format must match the parameter's format character exactly; a mismatch
        // throws and leaves the current value unchanged.
        if( _value.getFormat() != m_cFormat )
            throw new HRQParameterFormatException( "The value and the parameter must have the same format" );

        // Stores a copy, so later changes to the caller's object are not seen here.
        m_CurrentValue = (HRQParameterValue)_value.clone();
    }
    
	/**
	 * Retourne la valeur par dfaut du paramtre, c'est--dire la valeur prise par dfaut avant toute spcification par l'utilisateur.
     * @return La valeur par dfaut du paramtre.
	 */
    public HRQParameterValue getDefaultValue()
    {
        if( m_DefaultValue == null )
            return null;
        
        return (HRQParameterValue)m_DefaultValue.clone();
    }
    
    /**
     * Builds an ONGETPROMPTVALUE document with one HRQPROMPT element per parameter, holding one
     * HRVALUE child per value. Any exception is logged and null is returned instead.
     */
    static Document getParametersDocument( List<HRQParameter> _parameters )
    {
        try
        {
	        String  sXMLPrompt = "<?xml version='1.0'?> <ONGETPROMPTVALUE></ONGETPROMPTVALUE>";
	    	StringReader srPrompt = new StringReader( sXMLPrompt );
	    	InputSource  sourcePrompt = new InputSource( srPrompt );

	    	Document doc = WXMLTools.loadXMLDocument( sourcePrompt );
	    	Element xmlPrompt = doc.getDocumentElement();
            
            for( int iPar = 0; iPar < _parameters.size(); iPar++ )
            {
                HRQParameter param = _parameters.get( iPar );

		        Element elmHRQPROMPT = doc.createElement( "HRQPROMPT" );
			    elmHRQPROMPT.setAttribute( "NAME", param.getName() );

				// getValue returns null when no value is set; such a parameter is sent with no
				// value, as an empty one is.
				HRQParameterValue value = param.getValue();
				
                for( int i = 0; value != null && i < value.getValuesCount(); i++ )
                {
                    String sVal = null;
                    
            		switch ( value.getFormat() )
                    {
                        case FORMAT_STRING:
                            sVal = value.getStringValue( i );
                            break;
            				
                        case FORMAT_NUMBER:
                            sVal = Double.toString( value.getNumericValue( i ) );
                            break;
                        
                        case FORMAT_DATE:
                            sVal = g_formatDate.format( value.getDateValue( i ) );
                            break;
            				
                        case FORMAT_DURATION:
                            sVal = Integer.toString( value.getDurationValue( i ) );
                            break;
                            
                        // Amount, currency name and decimal are joined with no separator, the same
                        // layout as HRQParameterValue.format, e.g. 12.5 + EUR + 2 gives
                        // "12.5EUR2".
                        case FORMAT_FINANCIAL:
                            HRFinancialValue financial = value.getFinancialValue( i );
                            sVal = String.valueOf( financial.getValue() );
                            sVal += financial.getCurrency().getName();
                            sVal += financial.getCurrency().getDecimal();
            				
                            break;
                    }   
                    Element elmHRVal = doc.createElement( "HRVALUE" );
                    // Inserting before null appends, so values keep their list order.
                    elmHRQPROMPT.insertBefore( elmHRVal, null );
                    Text txt = doc.createTextNode( sVal );
                    elmHRVal.insertBefore( txt, null );
                }
                xmlPrompt.appendChild( elmHRQPROMPT );
            }
            
            return doc;
        }
        catch( Exception e )
        {
            OPHRCLogger.main.error( "9999", e );
        }
        
        return null;
    }
}
