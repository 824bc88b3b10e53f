/*
 * Contract of one function of an environment: its name, its IFunction.Type, whether it is the
 * default of its type, whether it is clusterable, and its nodes. Type is a closed set of
 * constants, each with a display name and a short code.
 */
package com.quatetro.openhr.topology;

import java.util.List;

/**
 * Function of an environment (design server, query server, HRa space...).
 */
public interface IFunction
{

    /**
     * Function type; its value is the key of the function's global parameters.
     */
    public static final class Type extends org.apache.commons.lang.enums.Enum
    {
        private static final long serialVersionUID = 1L;

        public static final Type HR_DESIGN_SERVER = new Type("HR DESIGN SERVER", "HRD");
        public static final Type HRA_SPACE = new Type("HRA SPACE", "HRA");
        public static final Type QUERY_SERVER = new Type("QUERY SERVER", "QRY");
        public static final Type ARCHIVE_VOLUME = new Type("ARCHIVE VOLUME", "STO");
        public static final Type OPENHR_SERVER = new Type("OPENHR SERVER", "OPS");
        public static final Type ONLINE_QUERY_SERVER = new Type("ONLINE QUERY SERVER", "QTP");

        /**
         * Short code such as "HRD", kept apart from the Enum name passed to super.
         */
        private final String value;

        /**
         * Private, so the six constants above are the only Type instances.
         */
        private Type(String name, String value)
        {
            super(name);
            this.value = value;
        }

        public final String getValue()
        {
            return value;
        }
    }

    public abstract String getName();

    public abstract Type getType();

    public abstract boolean isDefaultFunction();

    public abstract boolean isClusterable();

    public abstract List<INode> getNodes();

}
