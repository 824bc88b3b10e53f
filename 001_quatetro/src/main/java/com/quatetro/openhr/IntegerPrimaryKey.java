package com.quatetro.openhr;

import java.text.DecimalFormat;

/**
 * Primary key made of a single integer, the NUDOSS. Two keys are equal only when both are
 * IntegerPrimaryKey with the same value.
 */
public final class IntegerPrimaryKey extends PrimaryKey
{

    /** Help to display a comprehensible String. */
    private static final DecimalFormat INTEGER_DECIMAL_FORMAT = new DecimalFormat( "####################" );

    private static final long serialVersionUID = -1750416077636102523L;
    private int value;

    public IntegerPrimaryKey( int value )
    {
        this.value = value;
    }

    /**
     * @return the value
     */
    public int getValue()
    {
        return value;
    }

    /**
     * Final so equality stays symmetric with subclasses; a CompositePrimaryKey never equals an
     * IntegerPrimaryKey.
     */
    public final boolean equals( Object obj )
    {
        boolean equal = false;
        if ( obj instanceof IntegerPrimaryKey )
        {
            IntegerPrimaryKey key = (IntegerPrimaryKey) obj;
            equal = ( this.value == key.value );
        }
        return equal;
    }

    public int hashCode()
    {
        // The value itself is the hash, which is consistent with equals.
        return value;
    }

    public String toString()
    {
        return "IntegerPrimaryKey[value=" + value + "]";
    }

    /**
     * @return the integer type
     * @see PrimaryKey#getType()
     */
    public final int getType()
    {
        return PrimaryKey.INTEGER;
    }

    /**
     * Dont forget to cast the result!
     * 
     * @return a new IntegerPrimaryKey
     */
    public Object clone()
    {
        return new IntegerPrimaryKey( value );
    }

    /**
     * @return "NUDOSS = theNudoss"
     */
    public String asString()
    {
        // The pattern has no grouping or decimals, so 1234567 prints as "NUDOSS = 1234567" rather
        // than "1,234,567"; negative values keep their sign.
        return "NUDOSS = " + INTEGER_DECIMAL_FORMAT.format( this.value );
    }

}
