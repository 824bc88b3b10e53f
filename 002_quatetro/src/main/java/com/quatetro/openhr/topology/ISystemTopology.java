package com.quatetro.openhr.topology;

/**
 * System topology: the target environment and the topology's password settings.
 */
public interface ISystemTopology
{

    public abstract IEnvironment getEnvironment();

    public abstract boolean isPasswordProtected();

    /**
     * Checks a candidate password against the topology's password settings.
     */
    public abstract boolean isValidPassword(String password);

}
