package com.quatetro.openhr.topology;

/**
 * Gives access to the system topology of the HR environment.
 */
public interface ISystemTopologyProvider
{

    public abstract ISystemTopology getSystemTopology() throws Exception;

    /**
     * Declares no checked exception, unlike getSystemTopology.
     */
    public abstract void refreshTopology();

}
