package com.quatetro.openhr;

/**
 * Builds ITokenPool instances of a requested capacity.
 */
public interface ITokenPoolFactory
{

    /**
     * Creates a new token pool of the specified size.
     * 
     * @param size size of the pool.
     * @return a new token pool.
     */
    public ITokenPool createPool( int size );

}
