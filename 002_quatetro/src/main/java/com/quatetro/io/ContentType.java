package com.quatetro.io;

import java.util.LinkedList;
import java.util.List;

/**
 * Classe implementant les fonctions d'analyse de la chaine
 * Content-Type d'un entete http ou de tout autre document
 */
public class ContentType
{
	
	private static class BaseType
	{
		private String m_sPrimaryType;
		private String m_sSubType;
		
		/**
		 * Used only by the default ContentType, which fills the fields directly.
		 */
		private BaseType() {}
		
		/**
		 * Analyse le sous-element code en dur pour le type base (debut de ContentType)
		 * @param _sBaseType Le type de base sous forme primary/subtype
		 */
		private BaseType(String _sBaseType) throws ContentTypeFormatException
		{
			// TODO: Calculer une heuristique pour traiter le cas ou il n'y a pas d'argument mais juste les parametres du type charset=iso-xxxxx
			int i = _sBaseType.indexOf('/');
			if ( i == -1 )
			{
				throw (new ContentTypeFormatException("Bad type format"));
			}
			m_sPrimaryType = _sBaseType.substring(0,i).trim();
			m_sSubType = _sBaseType.substring(i+1).trim();
		}
		
		public String getPrimaryType()
		{
			return m_sPrimaryType;
		}
		
		public String getSubType()
		{
			return m_sSubType;
		}
		
		public String toString()
		{
			return (m_sPrimaryType+"/"+m_sSubType);
		}
		
	}
	
	/**
	 * Analyse le sous-element code en dur pour une liste de parametres
	 * representes par des chaines attribut-valeur, separees par des ;
	 * apres le base type
	 */
	public static class Parameter
	{
		private String m_sAttribute;
		private String m_sValue;
		private String m_sComment = null;
		
		private Parameter() {}
		
		/**
		 * Analyse le sous-element code en dur pour un parametre de la liste
		 *	Un parametre est represente par <attribut>=<valeur>
		 * @param _sParameter Le parametre sous forme attribute=value
		 */
		private Parameter(String _sParameter) throws ContentTypeFormatException
		{
			String sParameter = _sParameter.trim();
			int i = sParameter.indexOf('=');
			if ( i == -1 )
			{
				throw (new ContentTypeFormatException("Bad parameter format"));
			}
			m_sAttribute = sParameter.substring(0,i).trim();
			String sRight = sParameter.substring(i+1).trim();
			if ( sRight.length() == 0 )
			{
				throw (new ContentTypeFormatException("Bad parameter format"));
			}
			String sEnd = "";
			// Valeur entre guillemets
			if ( sRight.charAt(0) == '"' )
			{
			// TODO: Calculer une heuristique pour traiter le cas ou il n'y a pas de quotes alors qu'il y a un comment
			// et si la valeur etait carrement absente
			// On s'attend alors a valeur (comment)
				int iQuoteEnd = sRight.indexOf('"',1);
				if ( iQuoteEnd == -1 )
				{
					throw (new ContentTypeFormatException("Bad parameter format"));
				}
				m_sValue = sRight.substring(1,iQuoteEnd);
				sEnd = sRight.substring(iQuoteEnd+1).trim();
			}
			else
			{
				// An unquoted value ends at the first space; whatever follows must be a comment in
				// parentheses.
				int iComment = sRight.indexOf(' ');
				if ( iComment == -1 )
				{
					m_sValue = sRight;
				}
				else
				{
					m_sValue = sRight.substring(0,iComment);
					sEnd = sRight.substring(iComment).trim();
				}
			}
			// Recherche du commentaire eventuel
			if ( sEnd.equals("") == false )
			{
				// The trailing part must be wrapped in parentheses, e.g. "(note)" gives the
				// comment note.
				if ( sEnd.length() < 2 || (sEnd.charAt(0) != '(') || (sEnd.charAt(sEnd.length()-1) != ')') )
				{
					throw (new ContentTypeFormatException("Bad parameter format"));
				}
				m_sComment = sEnd.substring(1,sEnd.length()-1);
			}
		}
		
		public String getAttribute()
		{
			return m_sAttribute;
		}
		
		public String getValue()
		{
			return m_sValue;
		}
		
		public String getComment()
		{
			return m_sComment;
		}
		
		public String toString()
		{
			String s = m_sAttribute + "=" + m_sValue;
			if ( m_sComment != null )
			{
				s += " (" + m_sComment + ")";
			}
			return s;
		}
	}

	private BaseType m_BaseType;
	
	private LinkedList< Parameter > m_lstParameters =
		new LinkedList< Parameter >();
	
	public ContentType()
	{
		// Default content type is text/plain with charset us-ascii.
		m_BaseType = new BaseType();
		m_BaseType.m_sPrimaryType = "text";
		m_BaseType.m_sSubType = "plain";
		Parameter param = new Parameter();
		param.m_sAttribute = "charset";
		param.m_sValue = "us-ascii";
		m_lstParameters.add( param );
	}
	
	public ContentType(String _sContentType) throws ContentTypeFormatException
	{
		// Parameters are split on every ';', so a ';' inside a quoted value breaks parsing.
		int i = _sContentType.indexOf( ";" );
		// Il n'y a pas de parametres
		if ( i == -1 )
		{
			m_BaseType = new BaseType( _sContentType );
		}
		// Il y a des parametres
		else
		{
			m_BaseType = new BaseType( _sContentType.substring( 0 , i ) );
			String sParams = _sContentType.substring( i + 1 );
			while ( ( i = sParams.indexOf( ";" ) ) != -1 )
			{
				String sProp = sParams.substring( 0 , i );
				sParams = sParams.substring( i + 1 );
				m_lstParameters.add( new Parameter( sProp ) );
			}
			// The text after the last ';' is always parsed, so a trailing ';' yields an empty
			// parameter and throws.
			m_lstParameters.add( new Parameter( sParams ) );
		}
	}
	
	public String getBaseType()
	{
		return m_BaseType.toString();
	}
	
	public String getPrimaryType()
	{
		return m_BaseType.getPrimaryType();
	}
	
	public String getSubType()
	{
		return m_BaseType.getSubType();
	}
	
	public String getParameter(String _sName)
	{
		for ( int i = 0 ; i < m_lstParameters.size() ; i++ )
		{
			Parameter param = m_lstParameters.get(i);
			// Attribute names match case-insensitively and the first match wins if duplicated.
			if ( param.getAttribute().equalsIgnoreCase( _sName ) )
			{
				return param.getValue();
			}
		}
		return null;
	}
	
	public List< Parameter > getParametersList()
	{
		// Returns a shallow copy; the Parameter objects are shared.
		return (List< Parameter >)m_lstParameters.clone();
	}
	
	public String toString()
	{
		String s = m_BaseType.toString();
		for ( int i = 0 ; i < m_lstParameters.size() ; i++ )
		{
			Parameter param = m_lstParameters.get(i);
			s += "; " + param;
		}
		return s;
	}
}
