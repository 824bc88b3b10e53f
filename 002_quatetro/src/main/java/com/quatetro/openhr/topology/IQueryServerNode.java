/*
 * Node of a query server: host, admin and TCP ports, plus SMTP host, port and mail sender address.
 */
package com.quatetro.openhr.topology;

public interface IQueryServerNode extends INode
{

    public abstract String getHostName();

    public abstract int getAdminPort();

    public abstract int getTcpPort();

    public abstract String getSmtpHost();

    public abstract int getSmtpPort();

    public abstract String getMailSenderAddress();

}
