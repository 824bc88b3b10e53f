/*
 * HRa space function, reached through an HTTP connector.
 */
package com.quatetro.openhr.topology;

public interface IHRaSpaceFunction extends IFunction
{

    public abstract IHttpConnector getHttpConnector();

}
