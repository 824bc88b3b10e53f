package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.openhr.userpers.UserPersistentElement;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/***************************************************************************
 * Initialise un ou plusieurs éléments de données persistantes associés à
 * l'utilisateur (type, nom, attributs et contenu).
 */

@AttributeEnabled
public class HRMsgSetUserPersistentData extends HRUserMessage
{
    private static final long serialVersionUID = 6443805020655216125L;

    /** Les éléments spécifiques à l'utilisateur.
     */
    private List<UserPersistentElement> elements;

    /***************************************************************************
     * @return Le code associé au process qui doit traiter le message.
     */
    public String getProcessCode()
    {
        // The process code is fixed, so setProcessName always throws below.
        return "*T";
    }

    // ******************************
    // Initialisation des propriétés.
    // ******************************

    /** Initialise les éléments propres à l'utilisateur.
     * @param eles Les éléments propres à l'utilisateur.
     */
    public void setElements(List<UserPersistentElement> eles)
    {
        // The caller's list is copied, so later changes to it do not reach the message. A null
        // argument fails in the LinkedList constructor.
        elements = new LinkedList<>(eles);
    }

    
    // *****************************
    // Création du résultat associé.
    // *****************************
    /***************************************************************************
     * @return Le résultat associé au message.
     */
    protected HRResult doCreateResult()
    {
        return new HRResultSetUserPersistentData();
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
        // The header is written before the list check, so an empty list fails only after it.
        addHeaderWithRole(MessageDescription.S_SET_USER_PERSISTENT_DATA
            .getCode());
        // At least one element is required. Both a null list and an empty list are refused.
        if (elements == null || elements.isEmpty())
            throw new MessageException("The element list is empty");
        else
        {
            // The layout is the element count in 5 digits, then per element: type (8), name (254),
            // one blank, attribute count (5), key/value pairs (50/254), and content with an
            // 8-digit length prefix.
            addUInt(elements.size(), 5);
            for (Iterator iter = elements.iterator(); iter.hasNext();)
            {
                UserPersistentElement element = (UserPersistentElement) iter
                    .next();
                addString(element.getType(), 8);
                addString(element.getName(), 254);
                addString(" "); // Une valeur a vide dans le flux de donnees.
                Map attributes = element.getAttributeMap();
                addUInt(attributes.size(), 5);
                Set entries = attributes.entrySet();
                // Pairs are written in the map's own iteration order. Keys and values are cast to
                // String, so other types fail here.
                for (Iterator attIter = entries.iterator(); attIter.hasNext();)
                {
                    java.util.Map.Entry entry = (java.util.Map.Entry) attIter
                        .next();
                    addString((String) entry.getKey(), 50);
                    addString((String) entry.getValue(), 254);
                }
                // Content has a variable length, so its size prefix is written rather than a
                // padded field.
                addVariableString(element.getContent(), 8);
            }

        }
    }

    // ***********
    // Description
    // ***********
    /** Retourne une description du message.
     * @return Une description du message.
     */
    public String getDescription()
    {
        StringBuilder buffer = new StringBuilder(512);
        buffer.append(TString.addIndentLine(resume(), 0)).append(
            TString.addIndentLine("Element count = "
                + Integer.toString(elements == null ? 0 : elements.size()), 1));
        if (elements != null && !elements.isEmpty())
        {
            int index = 0;
            for (Iterator iter = elements.iterator(); iter.hasNext();)
            {
                UserPersistentElement element = (UserPersistentElement) iter
                    .next();
                buffer.append(TString.addIndentLine("Element #"
                    + TString.toString(index++), 1));
                buffer.append(TString.addIndentLine("Type = "
                    + quoteValue(element.getType()), 2));
                buffer.append(TString.addIndentLine("Name = "
                    + quoteValue(element.getName()), 2));
                Map attributes = element.getAttributeMap();
                buffer.append(TString.addIndentLine(attributes.size()
                    + " attribute(s)", 2));
                Set entries = attributes.entrySet();
                for (Iterator attIter = entries.iterator(); attIter.hasNext();)
                {
                    java.util.Map.Entry entry = (java.util.Map.Entry) attIter
                        .next();
                    buffer.append(TString.addIndentLine("<"
                        + (String) entry.getKey() + ","
                        + (String) entry.getValue() + ">", 3));
                }
                buffer.append(TString.addIndentLine("Content = "
                    + quoteValue(element.getContent()), 2));
            }
        }
        return buffer.toString();
    }

    public MessageDescription getMessageDescription()
    {
        return MessageDescription.S_SET_USER_PERSISTENT_DATA;
    }

    /** Processus invariant.
     * @param processName Le nom du processus de traitement du message.
     * @throws UnsupportedOperationException Dans tous les cas.
     */
    public final void setProcessName(String processName)
    {
        // Always throws. The process is fixed by getProcessCode and cannot be overridden.
        throw new UnsupportedOperationException(
            "Can't specify a process name for message <"
                + getMessageDescription().getLabel()
                + "> since message is handled by process *SBOR");
    }

    /**
     * @return True dans tous les cas (le message prend en compte les attributs.
     */
    protected final boolean isAttributeEnabled()
    {
        // Final and true: user attributes are always sent with this message.
        return true;
    }

}
