package com.quatetro.openhr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A primary key.
 */
public abstract class PrimaryKey implements Serializable
{
    /**
     * Serialized form is tied to this id; subclasses declare their own.
     */
    private static final long serialVersionUID = 1L;

    /** An undefined primary key type */
    public static final int UNDEFINED = 0;

    /** A primray key type made up of one simple integer */
    public static final int INTEGER = 1;

    /** A primray key type made up of several objects */
    public static final int COMPOSITE = 2;

    /**
     * Returns the type of the primary key.
     * 
     * @return an integer among {@link #UNDEFINED}, {@link #INTEGER},
     *         {@link #COMPOSITE}
     */
    public abstract int getType();

    /**
     * Creates a list of primary keys from an int array. Every element of the
     * list will be an instance of {@link IntegerPrimaryKey}
     * 
     * @param nudosses An array of int
     * @return a List of PrimaryKey
     */
    public static List<IntegerPrimaryKey> convert( int[] nudosses )
    {
        // Null input gives null, not an empty list; an empty array gives an empty list.
        List<IntegerPrimaryKey> list = null;
        if ( nudosses != null )
        {
            list = new ArrayList<IntegerPrimaryKey>( nudosses.length );
            for ( int i = 0; i < nudosses.length; i++ )
            {
                list.add( new IntegerPrimaryKey( nudosses[i] ) );
            }
        }
        return list;
    }

    /**
     * Creates a list of primary keys from an object array. Every element of the
     * list will be an instance of {@link CompositePrimaryKey}
     * 
     * @param keys An array of arrays of objects
     * @return a List of PrimaryKey
     */
    public static List<CompositePrimaryKey> convert( Object[][] keys )
    {
        // Null input gives null. Each inner array becomes one composite key in its original order.
        List<CompositePrimaryKey> list = null;
        if ( keys != null )
        {
            list = new ArrayList<CompositePrimaryKey>( keys.length );
            for ( int i = 0; i < keys.length; i++ )
            {
                list.add( new CompositePrimaryKey( Arrays.asList( keys[i] ) ) );
            }
        }
        return list;
    }

    /**
     * Converts a list of integers or a list of arrays of objects into a list of
     * {@link PrimaryKey}.
     * 
     * @param keys list of <i>elements</i>
     * @return a list of {@link PrimaryKey}
     * @throws IllegalArgumentException if the elements contained into
     *             <i>keys</i> are neither Integer objects nor Object[] objects
     */
    public static <T> List<? extends PrimaryKey> convert( List<T> keys ) throws IllegalArgumentException
    {
        // Null gives null and an empty list gives an immutable empty list; callers must not add to
        // it.
        List<PrimaryKey> list = null;
        if ( keys != null )
        {
            if ( !keys.isEmpty() )
            {
                list = new ArrayList<PrimaryKey>( keys.size() );
                // Only the first element decides the branch. A later element of another type
                // throws ClassCastException when cast, and a null first element lands in the else
                // branch and throws NullPointerException on getClass.
                T actual = keys.get( 0 );
                if ( actual instanceof Integer )
                {
                    for ( T key : keys )
                    {
                        list.add( new IntegerPrimaryKey( ( (Integer) key ).intValue() ) );
                    }
                }
                else if ( actual instanceof Object[] )
                {
                    for ( T key : keys )
                    {
                        Object[] array = (Object[]) key;
                        list.add( new CompositePrimaryKey( Arrays.asList( array ) ) );
                    }
                }
                else
                // All things different from integer or object[] cannot be
                // primary key
                {
                    throw new IllegalArgumentException( "Element type not handled: <" + actual.getClass().getName() +
                                                        ">" );
                }
            }
            else
            {
                list = Collections.emptyList();
            }
        }
        return list;
    }

    /**
     * Null gives null. A null element throws NullPointerException when unboxed.
     */
    public static int[] convertToArrayOfIntegers( List<Integer> p )
    {
        int[] array = null;
        if ( p == null )
        {
            return array;
        }
        array = new int[p.size()];
        int index = 0;
        for ( Integer n : p )
        {
            array[index] = n.intValue();
            index++;
        }
        return array;
    }

    /**
     * Extracts from a list of primary keys an array of integers representing the
     * internal keys (or NUDOSS).
     * 
     * @param primaryKeys List of {@link IntegerPrimaryKey}
     * @return an array containing NUDOSS
     */
    public static int[] unconvert( List<IntegerPrimaryKey> primaryKeys ) throws IllegalArgumentException
    {
        // Null and empty input both give null, not an empty array, so callers must check for null.
        int[] result = null;
        if ( primaryKeys != null && !primaryKeys.isEmpty() )
        {
            // Only the first element is checked; a subclass or null first element fails here.
            checkElementType( primaryKeys, IntegerPrimaryKey.class );
            result = new int[primaryKeys.size()];
            int index = 0;
            for ( IntegerPrimaryKey val : primaryKeys )
            {
                result[index++] = val.getValue();
            }
        }
        return result;
    }

    /**
     * Checks if the first element of the collection has exactly the expected
     * class. None casting is done. The other elements are not checked
     * 
     * @param primaryKeys
     * @param expectedType
     * @throws IllegalArgumentException
     */
    public static void checkElementType( Collection primaryKeys, Class expectedType ) throws IllegalArgumentException
    {
        // Precondition: the collection is non-empty, otherwise next() throws
        // NoSuchElementException. A null first element throws NullPointerException.
        Object obj = primaryKeys.iterator().next();
        // Exact class match, so an instance of a subclass of the expected type is rejected.
        if ( !obj.getClass().equals( expectedType ) )
        {
            throw new IllegalArgumentException( "Invalid element type in list <" + obj.getClass().getName() +
                                                ">. Expected type is <" + expectedType.getName() + ">" );
        }
    }

    /**
     * Creates a list of Integer from an int array.
     * 
     * @param nudosses An array of int
     * @return a List of Integer
     */
    public static List<Integer> convertToListOfIntegers( int[] nudosses )
    {
        // Null gives null; an empty array gives an empty list.
        List<Integer> list = null;
        if ( nudosses != null )
        {
            list = new ArrayList<Integer>( nudosses.length );
            for ( int i = 0; i < nudosses.length; i++ )
            {
                list.add( Integer.valueOf( nudosses[i] ) );
            }
        }
        return list;
    }

    /**
     * Null gives null. A null element in the list throws NullPointerException.
     */
    public static List<Integer> convertToListOfIntegers( List<IntegerPrimaryKey> nudosses )
    {
        List<Integer> list = null;
        if ( nudosses != null )
        {
            list = new ArrayList<Integer>( nudosses.size() );
            for ( IntegerPrimaryKey key : nudosses )
            {
                list.add( Integer.valueOf( key.getValue() ) );
            }
        }
        return list;
    }

    /**
     * Returns a deep copy of the current {@link PrimaryKey} instance. The
     * returned object needs to be casted in order to obtained the desired type
     * 
     * @see Object#clone()
     */
    public abstract Object clone();

    /**
     * Returns a <b>comprehensible </b> representation of a {@link PrimaryKey}
     * object.
     * 
     * @return a human readable String
     */
    public abstract String asString();

}
