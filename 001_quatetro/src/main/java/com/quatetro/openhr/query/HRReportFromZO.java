package com.quatetro.openhr.query;

import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.IHRUser;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.dossier.HRDataSect;
import com.quatetro.openhr.dossier.HROccur;
import com.quatetro.openhr.dossier.helper.ZO3P;
import com.quatetro.openhr.dossier.helper.ZO5Q;
import com.quatetro.openhr.job.HRJobResultIdentifier;
import com.quatetro.openhr.job.query.HRReportDossier;
import com.quatetro.openhr.query.tp.ITPQueryService;
import com.quatetro.openhr.query.tp.TPQueryServiceFactory;
import com.quatetro.openhr.query.tp.TPQueryWatchdog;
import com.quatetro.openhr.query.tp.TPReportParameters;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;

public class HRReportFromZO extends HRQueryBase implements IHRReport
{
	/**
	 * Dossier de rapport correspondant au rapport.
	 */
	private HRReportDossier m_dossier;

	/**
	 * Liste des formats attendus.
	 */
    private List<HRQExpectedOutput> m_lstOutputs = new LinkedList<HRQExpectedOutput>();

    /**
     * Copies the dossier's parameters and outputs into local objects. Callers then edit these
     * copies, and submitBatch writes them back.
     */
    public HRReportFromZO( HRReportDossier dossier )
    {
        super();

        if( dossier == null )
            throw new IllegalArgumentException( "The given dossier is null" );

        m_dossier = dossier;

        // Synchronisation sur les parmtres
        for( int i = 0; i < m_dossier.getQueryParameterCount(); i++ )
        {
            ZO5Q curParameter = m_dossier.getQueryParameter( i );
            m_lstParameters.add( new HRQParameter( curParameter.getName(),
                    curParameter.getType(),
                    curParameter.isMandatory(),
                    curParameter.isMultipleValueAllowed(),
                    curParameter.getParameterValue(),
                    curParameter.getParameterDefaultValue() ) );
        }

        // Synchronisation sur les formats attendus
        for( int i = 0; i < m_dossier.getOutputCount(); i++ )
        {
            ZO3P curOutput = m_dossier.getOutput( i );
            m_lstOutputs.add( new HRQExpectedOutput( curOutput.getOutputNumber(),
                    curOutput.getOutputType(),
                    curOutput.getLanguage(),
                    curOutput.getVocabulary(),
                    curOutput.isActivated() ) );
        }
    }

	/**
	 * Soumet la requête en date mode (traitement batch).
     * @param errors Renseigné avec les erreurs de requetes rencontrees.
     * @return L'identifiant du résultat du job, ou null en cas d'erreur.
	 */
    public HRJobResultIdentifier submitBatch( List<QueryError> errors )
    {
        try
        {
            // Synchronise les paramtres
            for( int i = 0; i < m_dossier.getQueryParameterCount(); i++ )
            {
                ZO5Q curParameter = m_dossier.getQueryParameter( i );
                // Values are matched by name. A dossier parameter with no local counterpart throws
                // here, and the error is reported through errors.
                curParameter.setParameterValue( getParameterFromName(curParameter.getName()).getValue() );
            }

            // Synchronise les formats attendus
            for( int i = 0; i < m_dossier.getOutputCount(); i++ )
            {
                ZO3P curOutput = m_dossier.getOutput( i );
                // getOutputIndex returns -1 for an unknown number; the list access then throws and
                // the failure is reported below.
                curOutput.setActivated( m_lstOutputs.get( getOutputIndex( curOutput.getOutputNumber() ) ).isActiveForBatch() );
            }

            // Both write-backs must run before submit, or the dossier is submitted with its old
            // values and flags.
            m_dossier.submit();
            return m_dossier.getLastSubmissionResultIdentifier();
        }
        catch( Exception e )
        {
            OPHRCLogger.main.error( "9999", e );

            // The full stack trace becomes the error text, so the caller gets the same detail that
            // is logged.
            StringWriter writer = new StringWriter();
            e.printStackTrace( new PrintWriter( writer ) );
            errors.add( new QueryError( QueryError.TYPE_UNEXPECTED, writer.toString(), QueryError.LEVEL_ERROR ) );
            return null;
        }
    }

	/**
	 * Soumet la requête en mode TP.
	 *
     * @param output Format attendu (un des formats retourne par {@link #getOutput(int) }.
     * @param queryEngineId Nom systme du moteur de requte ORE ayant en charge la requte.
     * @param listener Ecouteur d'vnements recu par la tache de suivi d'avancement.
     * @param errors Renseigns avec les erreurs de requetes rencontrees.
     * @return le rsultat du rapport, ou null en cas d'erreur.
	 */
    public TPReportResult submitTP( HRQExpectedOutput output,
 		                            String            queryEngineId,
 		                            ITPQueryJobProgress listener,
 		                            List<QueryError>  errors )
    {
        try
        {
            // XML des paramtres
            Document promptsDocument = HRQParameter.getParametersDocument( m_lstParameters );

            // Stays null if no dossier output has the requested ID, and null is then passed on as
            // the line number.
            String sNulign = null;
            for( int i = 0; i < m_dossier.getOutputCount(); i++ )
            {
                if( output.getID() == m_dossier.getOutput( i ).getOutputNumber() )
                {
                    // Rcupration du num ligne.
                    HRDataSect section = m_dossier.getDataSectionByName( "3P" );
                    // Assumes occurrence i of section "3P" belongs to output i of the dossier.
                    HROccur occur = section.getOccur( i );

                    sNulign = Integer.toString( occur.getNulign() );
                    break;
                }
            }

            // Paramtres de la requête
            IHRUser user = m_dossier.getDossierCollection().getConversation().getUser();
            IHRRole role = m_dossier.getDossierCollection().getRole();
            IHRSession session = user.getSession();

            TPQueryServiceFactory tpFactory = TPQueryServiceFactory.getInstance();
            ITPQueryService tpService = tpFactory.getTPQueryService( session, queryEngineId );

            TPReportParameters parameters = new TPReportParameters( user,
                                                                    role,
                                                                    Integer.toString( m_dossier.getNudoss() ),
                                                                    promptsDocument,
                                                                    sNulign );

            String jobId = tpService.launchReport( parameters );

            TPQueryWatchdog wathdog = new TPQueryWatchdog();
            // Waits on the launched job through the watchdog and returns its result; errors
            // reported by the job are added to errors.
            return wathdog.watch( tpService, jobId, listener, errors );
        }
        catch( Exception e )
        {
            OPHRCLogger.main.error( "9999", e );

            StringWriter sw = new StringWriter();
            PrintWriter  pw = new PrintWriter( sw );
            e.printStackTrace( pw );
            errors.add( new QueryError( QueryError.TYPE_UNEXPECTED, sw.toString(), QueryError.LEVEL_ERROR ) );
            return null;
        }
    }

	/**
	 * Retourne le nombre de formats attendu pour le rapport.
     * @return Le nombre de formats attendu.
	 */
    public int getOutputsCount()
    {
		return m_lstOutputs.size();
    }

	/**
	 * Retourne le format attendu d'indice i (le premier a l'indice 0).
     * @param i Indice du format attendu demandé.
     * @return Le format attendu.
	 */
    public HRQExpectedOutput getOutput( int i )
    {
        return m_lstOutputs.get( i );
    }

    private int getOutputIndex( int id )
    {
        for( int i = 0; i < m_lstOutputs.size(); i++ )
        {
            HRQExpectedOutput output = m_lstOutputs.get( i );
            if( output.getID() == id )
                return i;
        }

        return -1;
    }
}
