/*
 * Declares read access to a role population: its id, labels per language, data structure, size and
 * whether it can be extracted. The nested Size type is a commons-lang named enum with five fixed
 * instances, each pairing a name with a short code. getEnum, getEnumMap, getEnumList and iterator
 * work from the names, and byValue works from the short codes.
 */
package com.quatetro.openhr;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Specifies current behaviors of a role population.
 * 
 */
public interface IHRRolePopulation
{

    /** The expected role population id. */
    public String getId();

    /** The label in the default language. */
    public String getLabel();

    /** The label in the specified language. */
    public String getLabel( char language );

    /** The data structure */
    public String getDataStructure();

    /** Size handled by the population. */
    public Size getSize();

    /** <code>true</code> if the population is extractable. */
    public boolean isExtractable();

    /**
     * Used to specify population size.
     */
    public final static class Size extends org.apache.commons.lang.enums.Enum
    {
        private static final long serialVersionUID = -4733342543592336634L;

        /**
         * byValue compares against these codes, so each must stay equal to the second argument of
         * its matching Size constant below.
         */
        public static final String DOSSIER_VALUE = "D";
        public static final String EXTRA_SMALL_VALUE = "XS";
        public static final String SMALL_VALUE = "S";
        public static final String LARGE_VALUE = "L";
        public static final String EXTRA_LARGE_VALUE = "XL";

        /**
         * Each construction registers the instance under its name with the commons-lang Enum base
         * class, which is what getEnum, getEnumMap, getEnumList and iterator later read.
         */
        public static final Size DOSSIER = new Size( "DOSSIER", "D" );
        public static final Size EXTRA_SMALL = new Size( "EXTRA_SMALL", "XS" );
        public static final Size SMALL = new Size( "SMALL", "S" );
        public static final Size LARGE = new Size( "LARGE", "L" );
        public static final Size EXTRA_LARGE = new Size( "EXTRA_LARGE", "XL" );

        private final String value;

        private Size( String name, String value )
        {
            super( name );
            this.value = value;
        }

        public final String getValue()
        {
            return value;
        }

        /**
         * Checks the codes in a fixed sequence and returns the first match, so "XS" returns
         * EXTRA_SMALL. A null or unknown code, or a different case such as "xs", throws
         * IllegalArgumentException, and the message lists the accepted codes.
         */
        public static Size byValue( String value )
        {
            if ( DOSSIER_VALUE.equals( value ) )
            {
                return DOSSIER;
            }
            if ( EXTRA_SMALL_VALUE.equals( value ) )
            {
                return EXTRA_SMALL;
            }
            if ( SMALL_VALUE.equals( value ) )
            {
                return SMALL;
            }
            if ( LARGE_VALUE.equals( value ) )
            {
                return LARGE;
            }
            if ( EXTRA_LARGE_VALUE.equals( value ) )
            {
                return EXTRA_LARGE;
            }
            throw new IllegalArgumentException( "Invalid value <" + value + ">. Expected values are ("
                    + DOSSIER_VALUE + "," + EXTRA_SMALL_VALUE + "," + SMALL_VALUE + "," + LARGE_VALUE + ","
                    + EXTRA_LARGE_VALUE + ")" );
        }

        /**
         * Looks up by name, such as "LARGE", not by code, such as "L". For an unknown name,
         * commons-lang returns null instead of throwing.
         */
        public static Size getEnum( String name )
        {
            return (Size) getEnum( Size.class, name );
        }

        public static Map<String, Size> getEnumMap()
        {
            return getEnumMap( Size.class );
        }

        public static List<Size> getEnumList()
        {
            return getEnumList( Size.class );
        }

        public static Iterator<Size> iterator()
        {
            return iterator( Size.class );
        }

    }

}
