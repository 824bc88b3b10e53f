/*
 * Read-only link settings, set once by the package-private constructor and exposed through the
 * IFtpLink getters. Only the connection mode is interpreted, and only to decide isLocal; every
 * other value is returned as given.
 */
package com.quatetro.openhr.topology.impl;

import com.quatetro.openhr.topology.IFtpLink;

/**
 * File transfer link. The connection mode "L" means the files are reached through a local path;
 * any other mode means FTP.
 */
public class FtpLink implements IFtpLink
{

    FtpLink(String hostName, int port, String connectionMode, String communicationMode,
        String path, String user, String password)
    {
        this.hostName = hostName;
        this.port = port;
        this.connectionMode = connectionMode;
        this.communicationMode = communicationMode;
        this.path = path;
        this.user = user;
        this.password = password;
    }

    public String getHostName()
    {
        return hostName;
    }

    public int getPort()
    {
        return port;
    }

    /**
     * Case-sensitive match: "l" or a null mode counts as FTP, not local.
     */
    public boolean isLocal()
    {
        return "L".equals(connectionMode);
    }

    /**
     * Returned as given; the "A"/"P" values are not checked here.
     */
    public String getCommunicationMode()
    {
        return communicationMode;
    }

    public String getPath()
    {
        return path;
    }

    public String getUser()
    {
        return user;
    }

    public String getPassword()
    {
        return password;
    }

    private String hostName;

    private int port;

    /**
     * Kept apart from the communication mode and read only by isLocal.
     */
    private String connectionMode;

    private String communicationMode;

    private String path;

    private String user;

    private String password;

}
