/*
 * Query server function: host, RMI and query service ports, TCP connector and file transfer link.
 */
package com.quatetro.openhr.topology;

public interface IQueryServerFunction extends IFunction
{

    public abstract String getHostName();

    public abstract int getRmiPort();

    public abstract ITcpConnector getTcpConnector();

    public abstract int getTPQueryServicePort();

    public abstract IFtpLink getFtpLink();

}
