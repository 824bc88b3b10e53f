/*
 * HTTP endpoint of a function, given as one connection URL.
 */
package com.quatetro.openhr.topology;

public interface IHttpConnector
{

    public abstract String getConnectionURL();

}
