package com.quatetro.openhr;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Manage all token pools.
 */
public class TokenPoolManager
{
    /**
     * The default size of token pool.
     */
    private static final int DEFAULT_TOKEN_POOL_SIZE = 1296;
    
    /**
     * Key is the virtual session ID, value is token pool.
     */
    private Map<String, ITokenPool> tokenPools = new HashMap<String, ITokenPool> ();

    /**
     * Never null after construction, so createPool can be called without a check.
     */
    private final ITokenPoolFactory factory;

    /**
     * Constructs a default manager of token pools.
     * @param factory   The factory needed for creating new token pools. Cannot be null.
     */
    public TokenPoolManager (ITokenPoolFactory factory)
    {
        Validate.isTrue (factory != null, "The given factory is null");
        this.factory = factory;
    }
    
    /**
     * Retrieve the corresponding token pool for the specified virtual session.
     * @param virtualSessionId The unique ID of the virtual session. Cannot be blank.
     * @return The pool to use. If no pool already exists in the internal pool,
     * it registers a new one.
     */
    public synchronized ITokenPool getTokenPool (String virtualSessionId)
    {
        Validate.isTrue (!StringUtils.isBlank (virtualSessionId), "The given virtual session ID <" + virtualSessionId + "> is blank");
        // Lookup and insertion run under the same lock, so concurrent callers for one ID always
        // get the same pool.
        ITokenPool tokenPool = tokenPools.get (virtualSessionId);
        if (tokenPool == null)
        {
            // Every new pool gets the same fixed size; pools are never removed from the map.
            tokenPool = this.factory.createPool (DEFAULT_TOKEN_POOL_SIZE);
            tokenPools.put (virtualSessionId, tokenPool);       
        }
        return tokenPool;
    }
}
