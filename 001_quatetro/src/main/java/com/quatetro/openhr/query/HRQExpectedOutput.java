package com.quatetro.openhr.query;

/**
 * Description d'un format attendu d'un rapport.
 * Objet retourn par {@link IHRReport#getOutput(int) IHRReport.getOutput()}
 */
public class HRQExpectedOutput 
{
    /**
     * Identifies the format inside its report; HRReportFromZO looks outputs up by this number.
     */
    private int     m_iID;
    private String  m_sType;
    private String  m_sLanguage;
    private String  m_sVocabulary;
    private boolean m_bActiveForBatch;

    /**
     * Constructeur.
     * @param _iID Numro du format.
     * @param _sType ORÉ du format de sortie.
     * @param _sLanguage Code langue du format.
     * @param _sVocabulary Vocabulaire du format.
     * @param _bActiveForBatch Indique si le format est acitf pour le date mode du rapport.
     */
    HRQExpectedOutput(
        int     _iID,
        String  _sType,
        String  _sLanguage,
        String  _sVocabulary,
        boolean _bActiveForBatch)
    {
        m_iID = _iID;
        m_sType = _sType;
        m_sLanguage = _sLanguage;
        m_sVocabulary = _sVocabulary;
        m_bActiveForBatch = _bActiveForBatch;
    }
    
    /**
     * Retourne le numéro de format.
     * @return Numro de format.
     */
    public int getID()
    {
        return m_iID;
    }
    
    /**
     * Retourne le type du format, c'est  dire le type ORÉ de conversion du document PSF du rapport.
     * @return Le type du format.
     */
    public String getType()
    {
        return m_sType;
    }

    /**
     * Retourne le code langue du format.
     * @return Le code langue du format.
     */
    public String getLanguage()
    {
        return m_sLanguage;
    }

    /**
     * Retourne le vocabulaire du format de rapport.
     * @return Le vocabulaire du format.
     */
    public String getVocabulary()
    {
        return m_sVocabulary;
    }

    /**
     * Indique le pattern de sortie est active pour le date mode du rapport.
     * @return true si le pattern est active pour le date mode du rapport, false sinon.
     */
    public boolean isActiveForBatch()
    {
        return m_bActiveForBatch;
    }

    /**
     * Spcifi si le pattern est actif pour le date mode du rapport.
     * @param _bActiveForBath true si le pattern est actif pour le date mode du rapport.
     */
    public void setActiveForBatch(boolean _bActiveForBath)
    {
        // This is the only mutable field; HRReportFromZO.submitBatch copies it back to the dossier
        // before submitting.
        m_bActiveForBatch = _bActiveForBath;
    }
    
    /**
     * Only type, language and vocabulary feed the hash, the same fields equals compares. The ID
     * and the batch flag are left out, so two outputs that differ only in those are equal.
     */
    public int hashCode()
    {
        int iCode = 11;
        
        if( m_sType != null )
            iCode = iCode * 29 + m_sType.hashCode();
        
        if( m_sLanguage != null )
            iCode = iCode * 29 + m_sLanguage.hashCode();
        
        if( m_sVocabulary != null )
            iCode = iCode * 29 + m_sVocabulary.hashCode();
        
        return iCode;
    }
    
    public boolean equals( Object obj )
    {
        if( obj instanceof HRQExpectedOutput )
        {
            HRQExpectedOutput o = (HRQExpectedOutput)obj;
            // Compares the same three fields as hashCode; the ID and the batch flag do not count.
            return o.getType().equals( m_sType ) &&
            o.getLanguage().equals( m_sLanguage ) &&
            o.getVocabulary().equals( m_sVocabulary );
        }
        
        return false;
    }

}
