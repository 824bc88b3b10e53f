package com.quatetro.openhr.topology.impl;

/**
 * Tag names used for system topology parsing.
 */
class Tags {
    /**
     * DOM element tag name that contains the password settings.
     */
    static final String TAG_PASSWORD_CONFIGURATION = "PASSWORDCONF";
    /**
     * Environment DOM element tag name.
     */
    static final String TAG_ENVIRONMENT = "HRENVIRONMENT";

    /**
     * HRA node tag name.
     */
    static final String TAG_NODE_QUERY = "NODEQRY";
    /**
     * HRA function tag name.
     */
    static final String TAG_FUNCTION_QUERY = "FCTQRY";
    /**
     * HRA exploitation artifact tag name.
     */
    static final String TAG_QUERY_EXPLOITATION = "HRDEQ";
    /**
     * HRA exploitation artifact with FTP contents transfer link tag name.
     */
    static final String TAG_QUERY_EXPLOITATION_FTP_LINK = "HRDEQLINKFTP";

    /**
     * HRA node tag name.
     */
    static final String TAG_NODE_OPENHR_SERVER = "NODEOPH";
    /**
     * HRA function tag name.
     */
    static final String TAG_FUNCTION_OPENHR_SERVER = "FCTOPH";

    /**
     * HRA connector to JDBC server tag name.
     */
    static final String TAG_JDBC_CONNECTOR = "HRCONNECTIONJDBC";
    /**
     * HRA connector to OpenHR HTTP server tag name.
     */
    static final String TAG_HTTP_CONNECTOR = "HRCONNECTIONHTTP";
    /**
     * HRA connector over TCP/IP tag name.
     */
    static final String TAG_TCP_CONNECTOR = "HRCONNECTIONTCP";

    /**
     * HRA function tag name.
     */
    static final String TAG_FUNCTION_HRDESIGN_SERVER = "FCTHRD";

    /**
     * HRA node tag name.
     */
    static final String TAG_NODE_HRA_SPACE = "NODEHRASPACE";
    /**
     * HRA function tag name.
     */
    static final String TAG_FUNCTION_HRA_SPACE = "FCTHRASPACE";

    /**
     * HRA function tag name.
     */
    static final String TAG_FUNCTION_ARCHIVE_VOLUME = "FCTSTO";

    /**
     * HRA node tag name.
     */
    static final String TAG_NODE_ONLINE_QUERY_SERVER = "NODEQTP";
    /**
     * HRA function tag name.
     */
    static final String TAG_FUNCTION_ONLINE_QUERY_SERVER = "FCTQTP";

    /**
     * HRA connector over FTP tag name.
     */
    static final String TAG_FTP_CONNECTOR = "HRCONNECTIONFTP";

    /**
     * HRA global parameters for HRD tag name.
     */
    static final String TAG_GLOBAL_PARAMETERS_HRDESIGN_SERVER = "GLOBALHRD";
    /**
     * HRA global parameters for HRASPACE server tag name.
     */
    static final String TAG_GLOBAL_PARAMETERS_HRA_SPACE = "GLOBALHRASPACE";
    /**
     * HRA global parameters for QRY tag name.
     */
    static final String TAG_GLOBAL_PARAMETERS_QUERY = "GLOBALQRY";
    /**
     * HRA global parameters for OpenHR server tag name.
     */
    static final String TAG_GLOBAL_PARAMETERS_OPENHR_SERVER = "GLOBALOPH";
    /**
     * HRA global parameters for archive storage server tag name.
     */
    static final String TAG_GLOBAL_PARAMETERS_ARCHIVE_VOLUME = "GLOBALSTO";
    /**
     * HRA global parameters for online query server tag name.
     */
    static final String TAG_GLOBAL_PARAMETERS_ONLINE_QUERY_SERVER = "GLOBALQTP";

    /**
     * Tag name of the JDBC profile element.
     */
    static final String TAG_JDBC_PROFILE = "HRJDBCPROFIL";

}
