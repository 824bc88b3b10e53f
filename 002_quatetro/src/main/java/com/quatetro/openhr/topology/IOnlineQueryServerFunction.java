/*
 * Online query server function, reached through its HTTP connector.
 */
package com.quatetro.openhr.topology;

public interface IOnlineQueryServerFunction extends IFunction
{

    public abstract IHttpConnector getHttpConnector();

}
