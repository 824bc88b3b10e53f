package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;

/***************************************************************************
 * Active / Desactive ou consulte l'état de la gestion des traces suivant
 * l'action commandée par l'utilisateur.
 */
public class HRMsgTrace extends AbstractDispatcherMessage
{
    private static final long serialVersionUID = 4013453431231549811L;

    /**
     * Les actions possibles.
     */
    public static enum Action
    {
        /**
         * Each action is sent as a single character. byId maps 'E', 'D' and 'S' back to the
         * constants and rejects any other character.
         */
        ENABLE('E'), DISABLE('D'), GET_STATE('S');
        private final char id;

        private Action(char id)
        {
            this.id = id;
        }

        public char getId()
        {
            return id;
        }

        public static Action byId(char id)
        {
            switch (id)
            {
            case 'E':
                return ENABLE;
            case 'D':
                return DISABLE;
            case 'S':
                return GET_STATE;
            default:
                throw new IllegalArgumentException("The given id <" + id
                    + "> isn't valid. Expected values are ["
                    + ENABLE.getId() + ","
                    + DISABLE.getId() + ","
                    + GET_STATE.getId() + "]");
            }
        }
    };

    /** L'action à efectuer lors de l'exécution.
     */
    private Action action;

    
    /**
     * Final: the dispatcher routes this message by the service name TRACE.
     */
    protected final String getDispatcherServiceName()
    {
        return "TRACE";
    }

    protected HRResult doCreateResult()
    {
        return new HRResultTrace();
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
        // The dispatcher header is written before the action check, so a missing action fails
        // after the header.
        addHeaderWithInstance(MessageDescription.S_DISPATCHER.getCode());
        // An action is required because its id is the only payload.
        if (action == null)
            throw new MessageException(
                "The action to perform hasn't been defined");
        addChar(action.getId());
    }

    /**
     * Le message ne prend jamais en compte les attributs.
     * 
     * @return false
     */
    protected final boolean isAttributeEnabled()
    {
        // Final: trace requests never carry user attributes.
        return false;
    }


    public String getDescription()
    {
        StringBuilder buffer = new StringBuilder(1024);
        buffer.append(TString.addIndentLine(resume(), 0));
        // Unlike doWrite, the description accepts a missing action and shows it as Undefined.
        buffer.append(TString.addIndentLine("Action = "
            + quoteValue(action == null?"Undefined":action.name()), 1));
        return buffer.toString();       
    }

    
    public String getExecutableCode()
    {
        return "*TRACE";
    }

    /**
     * @return the action
     */
    public Action getAction()
    {
        return action;
    }

    /**
     * @param action the action to set
     */
    public void setAction(Action action)
    {
        this.action = action;
    }
    
}
