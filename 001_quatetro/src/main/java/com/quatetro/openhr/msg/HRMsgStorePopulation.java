package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/***************************************************************************
 * Création / mise a jour d'une population, à partir d'une liste de dossiers
 * et/ou d'une condition SQL.
 */
@AttributeEnabled
public class HRMsgStorePopulation extends HRUserMessage
{
    private static final long serialVersionUID = 1696423476543696150L;

    protected Action action;

    protected String dataStructureName;

    protected String dossierType;

    protected String label;

    /**
     * Call type of the population request. Its int value is written as a single digit, 0 for
     * CREATE and 1 for UPDATE.
     */
    public static final class Action extends org.apache.commons.lang.enums.Enum
    {
        private static final long serialVersionUID = -8120452520012538936L;

        public static final int CREATE_LEVEL = 0;

        public static final int UPDATE_LEVEL = 1;

        public static final Action CREATE = new Action("CREATE", CREATE_LEVEL);

        public static final Action UPDATE = new Action("UPDATE", UPDATE_LEVEL);

        /**
         * The int value of the enum.
         */
        private final int value;

        /**
         * Creates a Action.
         * 
         * @param name
         *            the name of the action
         * @param value
         *            the int value of the action
         */
        private Action(String name, int value)
        {
            super(name);
            this.value = value;
        }

        public final int getValue()
        {
            return value;
        }

        /** Retourne le Action associé à la valeur spécifiée.
         * @param value Valeur du Action.
         * @return La Action associée ou lève une
         * <code>IllegalArgumentException</code>.
         */
        public static Action byValue(int value)
        {
            // Inverse of getValue. Any value other than 0 or 1 throws IllegalArgumentException.
            switch (value)
            {
            case CREATE_LEVEL:
                return CREATE;
            case UPDATE_LEVEL:
                return UPDATE;
            default:
                throw new IllegalArgumentException("Invalid action value <"
                    + value + ">. Valid values are (" + Action.CREATE_LEVEL
                    + "," + Action.UPDATE_LEVEL + ")");

            }
        }

        /**
         * From a String to an Enum.
         * 
         * @param levelName
         */
        public static Action getEnum(String levelName)
        {
            return (Action) getEnum(Action.class, levelName);
        }

        /**
         * @return the string->Enum mapping
         */
        public static Map<String, Action> getEnumMap()
        {
            return getEnumMap(Action.class);
        }

        /**
         * @return the list of Enums
         */
        public static List<Action> getEnumList()
        {
            return getEnumList(Action.class);
        }

        /**
         * Enumerate.
         * 
         * @return an iterator over the Action in ascending order
         */
        public static Iterator<Action> iterator()
        {
            return iterator(Action.class);
        }
    }

    /**
     * Starts empty with room for 64 entries. getDossiers returns this same list, so callers can
     * change it directly.
     */
    protected List<Integer> dossiers = new ArrayList<>(64);

    protected String populationId;

    /** La condition pour extraire les dossiers correspondant à une requête.
     */
    protected String sqlCondition;

    protected HRResult doCreateResult()
    {
        return new HRResultStorePopulation();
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
        // Field order and widths are fixed: action (1), population ID (19), data structure (2),
        // dossier type (3), label (36).
        addHeaderWithRole(MessageDescription.S_STORE_POPULATION.getCode());
        // An action must be set before writing. A null action fails here with a
        // NullPointerException.
        addUInt(action.getValue(), 1);
        addString(populationId, 19);
        addString(dataStructureName, 2);
        addString(dossierType, 3);
        addString(label, 36);

        // A null dossier list is written as a count of 0, the same as an empty list.
        if (dossiers != null)
        {
            // The dossier count takes 6 digits, and each dossier number takes 9.
            addUInt(dossiers.size(), 6);
            for (Iterator iter = dossiers.iterator(); iter.hasNext();)
            {
                Integer integer = (Integer) iter.next();
                addUInt(integer, 9);
            }
        }
        else
            addUInt(0, 6);
        // A null condition is sent as an empty variable string with a 4-digit length prefix, so
        // the field is always present.
        if (sqlCondition != null)
            addVariableString(sqlCondition, 4);
        else
            addVariableString("", 4);
    }

    // ***********
    // Description
    // ***********
    /** Retourne une description du message.
     * @return Une description du message.
     */
    public String getDescription()
    {
        StringBuffer buffer = new StringBuffer(512);
        buffer.append(TString.addIndentLine(resume(), 0));
        // The description requires an action. Without one it throws instead of describing the
        // message.
        if (action != null)
        {
            buffer.append(TString.addIndentLine("Call type = "
                + quoteValue(action.getName()), 1));

            buffer.append(TString.addIndentLine("ID = "
                + quoteValue(populationId), 1));

            buffer.append(TString.addIndentLine("Label = "
                + quoteValue(label), 1));

            buffer.append(TString.addIndentLine("Data structure = "
                + quoteValue(dataStructureName), 1));

            buffer.append(TString.addIndentLine("Dossier type = "
                + quoteValue(dossierType), 1));
            buffer.append(TString.addIndentLine("SQL statement = "
                + quoteValue(sqlCondition), 1));

            if (getDossierCount() == 0)
                buffer.append(TString.addIndentLine("No specified dossier", 1));
            else
            {
                buffer.append(TString.addIndentLine("Dossiers count = "
                    + TString.toString(getDossierCount()), 1));
                int index = 0;

                for (Iterator iter = dossiers.iterator(); iter.hasNext();)
                {
                    Integer integer = (Integer) iter.next();
                    buffer.append(TString.addIndentLine("Dossier #"
                        + TString.toString(index++) + " = "
                        + TString.toString(integer.intValue()), 2));

                }
            }
            return buffer.toString();
        }
        else
            throw new IllegalArgumentException("Unexpected call type <"
                + action + ">");

    }

    public void setAction(Action action)
    {
        this.action = action;
    }

    public void setDataStructureName(String dataStructureName)
    {
        this.dataStructureName = dataStructureName;
    }

    public void setDossierType(String dossierType)
    {
        this.dossierType = dossierType;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setDossiers(Collection<Integer> dossiers)
    {
        // Copies the collection as given, so duplicates are kept here, unlike with addDossier. A
        // null collection fails in the ArrayList constructor.
        this.dossiers = new ArrayList<>(dossiers);

    }

    /**
     * Duplicates are skipped. The contains check scans the whole list, so each add costs time in
     * proportion to the list size.
     */
    public HRMsgStorePopulation addDossier(int nudoss)
    {
        Integer integer = new Integer(nudoss);
        if (!dossiers.contains(integer))
            dossiers.add(integer);
        return this;
    }

    public HRMsgStorePopulation addDossiers(int[] nudosses)
    {
        // A null array is ignored and the message is returned unchanged.
        if (nudosses != null)
            for (int i = 0; i < nudosses.length; i++)
                addDossier(nudosses[i]);
        return this;

    }

    public HRMsgStorePopulation addDossiers(Collection<Integer> cnudosses)
    {
        // A null collection is ignored. Numbers already in the list are not added again.
        if (cnudosses != null)
            for (Iterator iter = cnudosses.iterator(); iter.hasNext();)
            {
                Integer curInteger = (Integer) iter.next();
                if (!dossiers.contains(curInteger))
                    dossiers.add(curInteger);
            }
        return this;
    }

    public Action getAction()
    {
        return action;
    }

    public String getDossierType()
    {
        return dossierType;
    }

    public String getDataStructureName()
    {
        return dataStructureName;
    }

    public int getDossier(int index)
    {
        // An index outside 0 to count-1 throws IndexOutOfBoundsException. The list is also cast to
        // int, so a null entry would fail here.
        return dossiers.get(index).intValue();
    }

    public int getDossierCount()
    {
        // Null-safe: a list replaced by null counts as 0.
        return dossiers != null ? dossiers.size() : 0;
    }

    public List<Integer> getDossiers()
    {
        return dossiers;
    }

    public String getLabel()
    {
        return label;
    }

    /**
     * @return Le gestionnaire de traitement.
     */
    public String getProcessCode()
    {
        return "*T";
    }

    public MessageDescription getMessageDescription()
    {
        return MessageDescription.S_STORE_POPULATION;
    }

    /** Processus invariant.
     * @param processName Le nom du processus de traitement du message.
     * @throws UnsupportedOperationException Dans tous les cas.
     */
    public final void setProcessName(String processName)
    {
        // Always throws. The process code is fixed at "*T".
        throw new UnsupportedOperationException(
            "Can't specify a process name for message <"
                + getMessageDescription().getLabel()
                + "> since message is handled by process *SBOR");
    }

    /***************************************************************************
     * @return L'identifiant de la population.
     */
    public String getPopulationId()
    {
        return populationId;
    }

    /** Initialise l'identifiant de la population.
     * @param popId L'identifiant de la population.
     */
    public void setPopulationId(String popId)
    {
        populationId = popId;
    }

    /** Initialise la condition SQL des dossiers qui doivent être renvoyés
     * par la population.
     * @param condition La condition SQL.
     */
    public void setSQLCondition(String condition)
    {
        sqlCondition = condition;
    }

    /**
     * @return La condition SQL des dossiers qui doivent être renvoyés par la
     *         population.
     */
    public String getSQLCondition()
    {
        return sqlCondition;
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
