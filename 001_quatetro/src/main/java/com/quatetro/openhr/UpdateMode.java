package com.quatetro.openhr;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Constant values for the modes that the server will process the update.
 */
public final class UpdateMode extends org.apache.commons.lang.enums.Enum
{

    /**
     * Kept fixed so serialized instances stay compatible; commons-lang Enum resolves deserialized
     * entries by name.
     */
    private static final long serialVersionUID = -6559543280400026464L;
    /**
     * Value of {@link UpdateMode#NORMAL}.
     */
    public static final char NORMAL_VALUE = ' ';
    /**
     * Value of {@link UpdateMode#NO_REPLY}.
     */
    public static final char NO_REPLY_VALUE = 'B';
    /**
     * Value of {@link UpdateMode#BATCH_MASS_UPDATE}.
     */
    public static final char BATCH_MASS_UPDATE_VALUE = 'R';
    /**
     * Value of {@link UpdateMode#SIMULATION}.
     */
    public static final char SIMULATION_VALUE = 'S';
    /**
     * Value of {@link UpdateMode#PENDING}.
     */
    public static final char PENDING_VALUE = 'Q';
    /**
     * Update mode to be used during the conventional update operation.
     */
    public static final UpdateMode NORMAL = new UpdateMode ("NORMAL", NORMAL_VALUE);
    /**
     * In this mode, the server does not respond with any messages or replies. This mode can be used when a user doesn't need the
     * response from the server.
     */
    public static final UpdateMode NO_REPLY = new UpdateMode ("NO_REPLY", NO_REPLY_VALUE);
    /**
     * Mass update mode must be used for mass updating data.
     */
    public static final UpdateMode BATCH_MASS_UPDATE = new UpdateMode ("BATCH_MASS_UPDATE", BATCH_MASS_UPDATE_VALUE);
    /**
     * This mode is designed to perform simulation of updates without effect on the server data. Like {@link #NORMAL}, it gets
     * an update response.
     */
    public static final UpdateMode SIMULATION = new UpdateMode ("SIMULATION", SIMULATION_VALUE);
    /**
     * Used to indicate that this update is not committed immediately to the server.
     */
    public static final UpdateMode PENDING = new UpdateMode ("PENDING", PENDING_VALUE);

    /**
     * The corresponding character value that the server uses.
     */
    private final char value;

    /**
     * Constructor of the Enum.
     * 
     * @param name
     *            The name of the entry to create.
     * @param value
     *            The corresponding character value to assign.
     */
    private UpdateMode (final String name, final char value)
    {
        // The commons-lang Enum constructor registers the entry by name, which getEnum,
        // getEnumMap, getEnumList and iterator rely on.
        super (name);
        this.value = value;
    }

    /**
     * Retrieve the Enum using its char value.
     * 
     * @param value
     *            The char value that the server knows about.
     * @return The Enum that is matching the specified code.
     * @exception IllegalArgumentException
     *                if the specified value is not matching any enum value.
     */
    public static UpdateMode byValue (final char value)
    {
        // The case labels need the char constants to be compile-time constants; adding a mode
        // needs a new case here, or byValue rejects it.
        switch (value)
        {
            case NORMAL_VALUE:
                return NORMAL;
            case NO_REPLY_VALUE:
                return NO_REPLY;
            case BATCH_MASS_UPDATE_VALUE:
                return BATCH_MASS_UPDATE;
            case SIMULATION_VALUE:
                return SIMULATION;
            case PENDING_VALUE:
                return PENDING;
            // Any character the server sends that is not one of the five codes is rejected rather
            // than mapped to a default.
            default:
                throw new IllegalArgumentException ("Unhandled value <" + value + ">");
        }
    }

    /**
     * Retrieve the corresponding reference entry by the name.
     * 
     * @param name
     *            The name of an existing entry.
     * @return The corresponding reference.
     */
    public static UpdateMode getEnum (final String name)
    {
        // Returns null for an unknown name instead of throwing, unlike byValue.
        return (UpdateMode) getEnum (UpdateMode.class, name);
    }

    /**
     * Retrieve the entries of this enum.
     * 
     * @return A map of all registered entries.
     */
    @SuppressWarnings ("unchecked")
    public static Map<String, UpdateMode> getEnumMap ()
    {
        return getEnumMap (UpdateMode.class);
    }

    /**
     * Retrieve a list of all registered entries.
     * 
     * @return The list of entries.
     */
    @SuppressWarnings ("unchecked")
    public static List<UpdateMode> getEnumList ()
    {
        return getEnumList (UpdateMode.class);
    }

    /**
     * Retrieve the entries of this enum by an iterator.
     * 
     * @return The iterator to navigate through all the entries.
     */
    @SuppressWarnings ("unchecked")
    public static Iterator<UpdateMode> iterator ()
    {
        return iterator (UpdateMode.class);
    }

    /**
     * Retrieve the value that represents the type.
     * 
     * @return a readable code for the type.
     */
    public final char getValue ()
    {

        return this.value;
    }

    /**
     * Return true if this mode will get a real update response, otherwise false.
     * <p>
     * 
     * @return true if this mode will get a real update response; otherwise false.
     */
    public boolean isUpdateResponseAvailable ()
    {
        // Only NORMAL and SIMULATION get a real update response; NO_REPLY, BATCH_MASS_UPDATE and
        // PENDING return false.
        return this.equals(NORMAL) || this.equals (SIMULATION);
    }
}
