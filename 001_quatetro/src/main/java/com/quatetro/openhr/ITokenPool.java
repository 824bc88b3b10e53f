package com.quatetro.openhr;

/**
 * A token pool is responsible for supplying one and only one occurrence of a
 * given token to clients.
 * 
 * Implementations of the <code>getToken</code> method should block the calling
 * thread if there is no token available.
 * 
 */
public interface ITokenPool
{
    /**
     * @return the number of tokens managed by this pool
     */
    public int getCapacity();

    /**
     * @return the number of tokens that are currently available for allocation.
     */
    public int getAvailableTokenCount();

    /**
     * Blocking operation that allocates a token.
     * 
     * @return a token.
     */
    public int getToken();

    /**
     * Returns a token previously allocated by a call to <code>getToken</code>.
     * Well behaved clients should ensure allocated tokens are returned.
     * 
     * @param token the token to return
     */
    public void returnToken( int token );

}
