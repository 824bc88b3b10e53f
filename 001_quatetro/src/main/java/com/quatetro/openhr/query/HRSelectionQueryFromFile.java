package com.quatetro.openhr.query;

import com.quatetro.openhr.IHRUser;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.query.tp.ITPQueryService;
import com.quatetro.openhr.query.tp.TPPreviewPopulationParameters;
import com.quatetro.openhr.query.tp.TPQueryServiceFactory;
import com.quatetro.wutil.xml.WXMLTools;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Builds a query from an XML stream. The first child of the root is the query itself, and the
 * optional second child holds the parameter definitions.
 */
public class HRSelectionQueryFromFile extends HRQueryBase implements IHRSelectionQuery
{
    private IHRUser m_user;

	/**
	 * Requte au format Drilldown.
	 */
	private Document m_queryDocument = null;

    private static Element getChildElement( NodeList lst, int index )
    {
        for( int i = 0; i < lst.getLength(); i++ )
        {
            if( lst.item( i ) instanceof Element && index-- == 0 )
                return (Element)lst.item( i );
        }
        return null;
    }

	/**
	 * Constructeur.
     * Construit un objet de requte gnrique à partir d'une requte donnée au format XML Drilldown.
     * @param stream Flux de donnes correspondant au fichier contenant les donnes de la requte.
     * @param user Utilisateur ayant le droit de lancer la requte.
     * @throws IOException Si le flux reçu ne peut tre lu.
     * @throws SAXException Si le flux n'est pas un flux XML valide ou au format Drilldown.
     * @throws ParseException
     * @throws ParserConfigurationException
	 */
    public HRSelectionQueryFromFile( InputStream stream, IHRUser user )
	    throws IOException, SAXException, ParseException, ParserConfigurationException
    {
        super();
        m_user = user;

        Document qryDoc = WXMLTools.loadXMLDocument(stream);

        NodeList lst = qryDoc.getDocumentElement().getChildNodes();

        // Only element children are taken, so whitespace or comment nodes between them are skipped.
        Element elmQry = getChildElement( lst, 0 );
        // The query element is imported into its own document so it can be passed on without the
        // prompts part.
        m_queryDocument = WXMLTools.createDocument();
        m_queryDocument.appendChild( m_queryDocument.importNode( elmQry, true ) );

        // Le second élément, s'il existe, porte les paramètres
        if( getChildElement( lst, 1 ) != null )
        {
            Element elmPrompts = getChildElement( lst, 1 );
        
            NodeList lstPrompts = elmPrompts.getChildNodes();
            for( int i = 0; i < lstPrompts.getLength(); i++ )
            {
                if( !(lstPrompts.item( i ) instanceof Element) )
                    continue;
                Element elmParam = (Element)lstPrompts.item( i );
                String sFormap = elmParam.getAttribute( "FORMAP" );
                // An empty or missing FORMAP attribute defaults to the string format 'A'.
                char cType = (sFormap.length() > 0) ? sFormap.charAt( 0 ) : 'A';
            
                HRQParameterValue valdef = new HRQParameterValue( cType );
                // The VALDEF attribute is parsed with the session currencies; a malformed default
                // makes the constructor throw ParseException.
                valdef.set( elmParam.getAttribute( "VALDEF" ), user.getSession().getDictionary().getCurrencies() );
            
                // A parameter is required or multi-valued only when TYPRES or TEMMUL is exactly
                // "1". The current value starts as null, so the parameter is sent with no value
                // until one is set.
                m_lstParameters.add( new HRQParameter( elmParam.getAttribute( "NAME" ),
                                                       cType,
                                                       elmParam.getAttribute( "TYPRES" ).equals( "1" ),
                                                       elmParam.getAttribute( "TEMMUL" ).equals( "1" ),
                                                       null,
        	                                           valdef
        	                                        ) );
            }
        }
    }

	/**
	 * Returns the SQL built by the query service, or null if any exception occurs; such exceptions
	 * are logged only and not added to errors.
	 */
	public String generateSQL( String dossierType, String queryEngineId, List<QueryError> errors )
    {
        try
        {
            TPQueryServiceFactory tpFactory = TPQueryServiceFactory.getInstance();
            ITPQueryService qs = tpFactory.getTPQueryService( m_user.getSession(), queryEngineId );
            
            TPPreviewPopulationParameters params = new TPPreviewPopulationParameters( m_user.getLanguage(),
																					m_queryDocument,
    																                HRQParameter.getParametersDocument( m_lstParameters ), 
                                                                                     dossierType );
    		return qs.generatePreviewSQL( params, errors );
        }
        catch( Exception e )
        {
            OPHRCLogger.main.error( "9999", e );
        }
        
        return null;
    }
}
