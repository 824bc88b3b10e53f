package com.quatetro.openhr.topology;

/**
 * File transfer link: over FTP, or a local path when {@link #isLocal()}.
 */
public interface IFtpLink
{

    public abstract String getHostName();

    public abstract int getPort();

    public abstract boolean isLocal();

    /**
     * @return "A" for active mode, "P" for passive mode
     */
    public abstract String getCommunicationMode();

    public abstract String getPath();

    public abstract String getUser();

    public abstract String getPassword();

}
