/*
 * TCP endpoint of a function, given by its port alone.
 */
package com.quatetro.openhr.topology;

public interface ITcpConnector
{

    public abstract int getTcpPort();

}
