package com.quatetro.openhr.msg;

import com.quatetro.openhr.HRFeature;
import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;

/**
 * Message that sets attributes of a virtual session: a session ID and a one-character language
 * code. It sends no user attributes.
 */
public class HRMsgSetUserAttributes extends HRAnonymousMessage
{

    private static final long serialVersionUID = 3201350590851260388L;

    /** Le identifiant de session virtuel.
     */
    private String virtualSessionId;

    /** La langue courante.
     */
    private char language;

    /***************************************************************************
     * @return Le résultat associé au message.
     */
    protected HRResult doCreateResult()
    {
        return new HRResultSetUserAttributes();
    }

    /***************************************************************************
     * Sérialisation du message.
     * 
     * @throws MessageException
     *             En cas d'erreur lors de la sérialisation du message.
     * @throws IOException
     *             En cas d'erreur d'écriture.
     */
    protected void doWrite() throws MessageException, IOException
    {
        // The session must report the language-switch feature before anything is written.
        // Otherwise a MessageException is thrown and no header is added.
        if (!getSession().isFeatureAvailable(HRFeature.USER_LANGUAGE_SWITCH))
        {
            throw new MessageException(
                "Unable to send message since fix <"
                    + HRFeature.USER_LANGUAGE_SWITCH.getName() + "> is missing");
        }
        addHeaderWithInstance(MessageDescription.S_SET_USER_ATTRIBUTES
            .getCode());
        // Fixed-width fields in this order: the session ID padded to 64 characters, then the
        // language as exactly one character.
        addString(virtualSessionId, 64);
        // If setLanguage was never called, the char default is still written as the single
        // language character.
        addString(Character.toString(language), 1);
    }

    // ***********
    // Description
    // ***********
    /** Retourne une description du message.
     * @return Une description du message.
     */
    public String getDescription()
    {
        String desc = TString.addIndentLine(resume(), 0);
        desc = desc + TString.addIndentLine(
            "Virtual Session ID = " + virtualSessionId, 1);
        desc = desc + TString.addIndentLine("Language = "
            + quoteValue(language), 1);
        return desc;
    }

    public MessageDescription getMessageDescription()
    {
        return MessageDescription.S_SET_USER_ATTRIBUTES;
    }

    /***************************************************************************
     * Indique si le message doit prendre en compte ou non les attributs
     * associés par l'utilisateur lors de son identification.
     * 
     * @return Le code précisant cette information.
     */
    protected final boolean isAttributeEnabled()
    {
        // Final and false: this message never carries the attributes given by the user at sign-in.
        return false;
    }

    /**
     * @param virtualSessionId
     *            The virtualSessionId to set.
     */
    public void setVirtualSessionId(String virtualSessionId)
    {
        this.virtualSessionId = virtualSessionId;
    }

    /**
     * @param language
     *            The language to set.
     */
    public void setLanguage(char language)
    {
        this.language = language;
    }

    /**
     * @return Returns the language.
     */
    public char getLanguage()
    {
        return language;
    }

    /**
     * @return Returns the virtualSessionId.
     */
    public String getVirtualSessionId()
    {
        return virtualSessionId;
    }

}
