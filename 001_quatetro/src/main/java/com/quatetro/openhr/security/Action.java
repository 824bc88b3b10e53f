package com.quatetro.openhr.security;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Enum representing an action allowed on a dossier.
 */
public final class Action extends org.apache.commons.lang.enums.Enum
{

    private static final long serialVersionUID = 5711681860773966680L;

	/**
     * Read action
     */
    public final static Action READ = new Action("READ");
    
    /**
     * Update action
     */
    public final static Action UPDATE = new Action("UPDATE");
    
    /**
     * Create action
     */
    public final static Action CREATE = new Action("CREATE");
    
    /**
     * Delete action
     */
    public final static Action DELETE = new Action("DELETE");

    /**
     * Private enum constructor.
     */
    private Action(String name)
    {
        // Creating the instance registers the name with the commons-lang Enum, so getEnum and
        // getEnumList can find it.
        super(name);
    }
    

    /**
     * Returns an human readable string representation of this enum.
     */
    public final String toString()
    {
        return "Action[" + this.getName() + "]";
    }

    
    // ------------------------------------------------------------------------
    // ENUMS METHODS (for reflection)
    // ------------------------------------------------------------------------
    
    /**
     * Returns the named enum.
     * @param name The name of the enum to retrieve.
     */
    public static Action getEnum(final String name)
    {
        // Looks the action up by its registered name, e.g. "READ".
        return (Action)getEnum(Action.class, name);
    }

    /**
     * Returns the enums map.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Action> getEnumMap()
    {
        return getEnumMap(Action.class);
    }

    /**
     * Returns the enums list.
     */
    @SuppressWarnings("unchecked")
    public static List<Action> getEnumList()
    {
        return getEnumList(Action.class);
    }

    /**
     * Returns an iterator over the enums list.
     */
    @SuppressWarnings("unchecked")
    public static Iterator<Action> iterator()
    {
        return iterator(Action.class);
    }
    
}
