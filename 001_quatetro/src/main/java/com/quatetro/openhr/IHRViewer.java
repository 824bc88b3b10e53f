package com.quatetro.openhr;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Used to represent a viewer.
 */
public interface IHRViewer
{
    /** The expected default viewer id. */
    public String DEFAULT_VIEWER_ID = "[default]";

    /**
     * @return the viewer id
     */
    public String getId();

    /** <code>true</code> if the viewer is an automatic one. */
    public boolean isDefaultViewer();

    /** The data structure. */
    public String getDataStructure();

    /**
     * @return the field list
     */
    public List<Field> getFields();

    /**
     * @return the field Map
     */
    public Map<String, Field> getFieldMap();

    /**
     * @return the field count
     */
    public int getFieldCount();

    /** The sql part of the query. "FROM ..." clause has been removed. */
    public String getNudossSql();

    /**
     * Represents description of a viewer field.
     */
    public interface Field
    {
        /** The expected field sql statement. */
        public String getSql();

        /** the expected field label in default language. */
        public String getLabel();

        /** the expected field label in specified language. */
        public String getLabel( char language );

        /** The field type. */
        public Type getType();

        /** The field decimal count. */
        public short getDecimalCount();

        /**
         * WIM reference (buffer name & field name)
         */
        public String getWimReference();

        /**
         * Design server type.
         */
        public IHRItem.Type getDesignServerType();

        /**
         * Design server field length.
         */
        public int getLength();

        /**
         * Value type of a viewer field. The constructor is private, so the seven constants are the
         * only instances.
         */
        public final static class Type extends org.apache.commons.lang.enums.Enum
        {
            /**
             * Serialized form is tied to this id; keep it so stored types still deserialize.
             */
            private static final long serialVersionUID = 7440914766631470453L;

            public final static String STRING_VALUE = "STRING";
            public final static String INTEGER_VALUE = "INTEGER";
            public final static String MINUTES_VALUE = "MINUTES";
            public final static String FLOAT_VALUE = "FLOAT";
            public final static String FINANCIAL_VALUE = "FINANCIAL";
            public final static String DATE_VALUE = "DATE";
            public final static String TIME_VALUE = "TIME";

            public static final Type STRING = new Type( "STRING", STRING_VALUE );
            public static final Type INTEGER = new Type( "INTEGER", INTEGER_VALUE );
            public static final Type MINUTES = new Type( "MINUTES", MINUTES_VALUE );
            public static final Type FLOAT = new Type( "FLOAT", FLOAT_VALUE );
            public static final Type FINANCIAL = new Type( "FINANCIAL", FINANCIAL_VALUE );
            public static final Type DATE = new Type( "DATE", DATE_VALUE );
            public static final Type TIME = new Type( "TIME", TIME_VALUE );

            private final String value;

            private Type( String name, String value )
            {
                super( name );
                this.value = value;
            }

            public final String getValue()
            {
                return value;
            }

            /**
             * Maps a code such as "DATE" to its constant. Matching is exact and case sensitive;
             * any other value, null included, throws IllegalArgumentException listing the known
             * constants.
             */
            public static Type byValue( String value )
            {
                if ( STRING_VALUE.equals( value ) )
                {
                    return STRING;
                }
                if ( INTEGER_VALUE.equals( value ) )
                {
                    return INTEGER;
                }
                if ( MINUTES_VALUE.equals( value ) )
                {
                    return MINUTES;
                }
                if ( FLOAT_VALUE.equals( value ) )
                {
                    return FLOAT;
                }
                if ( FINANCIAL_VALUE.equals( value ) )
                {
                    return FINANCIAL;
                }
                if ( DATE_VALUE.equals( value ) )
                {
                    return DATE;
                }
                if ( TIME_VALUE.equals( value ) )
                {
                    return TIME;
                }
                throw new IllegalArgumentException( "Invalid value <" + value + ">. Expected values are ("
                        + getEnumList() + ")" );
            }

            /**
             * Looks up by constant name; here names and codes are the same strings, so this and
             * byValue find the same constant for a known value.
             */
            public static Type getEnum( String name )
            {
                return (Type) getEnum( Type.class, name );
            }

            /**
             * Unchecked cast: the commons-lang Enum helpers return raw collections holding only
             * Type instances.
             */
            public static Map<String, Type> getEnumMap()
            {
                return (Map<String, Type>) getEnumMap( Type.class );
            }

            public static List<Type> getEnumList()
            {
                return (List<Type>) getEnumList( Type.class );
            }

            public static Iterator<Type> iterator()
            {
                return (Iterator<Type>) iterator( Type.class );
            }

        }
    }
}
