/*
 * Holds the ophrc module's loggers as interface constants, created once when the interface is
 * initialised. There is one main logger under the module id alone, plus one sub-logger for each id
 * constant. Each sub-logger comes from LogFactory using the module id together with that id. Any
 * code that implements or refers to this interface shares these same Log instances.
 */
package com.quatetro.openhr;

import com.quatetro.logging.Log;
import com.quatetro.logging.LogFactory;

/**
 * Loggers of the ophrc module.
 */
public interface OPHRCLogger
{
    /**
     * Every getLog call below passes the module id first, so changing it renames all of these
     * loggers together.
     */
    static final String MODULEID = "ophrc";
    static final String PGENID = "pGen";
    static final String MSGDESCID = "msgDesc";
    static final String DATASOURCEDESCID = "datasourceDesc";
    static final String CONNECTIONID = "connection";
    static final String SOCKETDESCID = "socketDesc";
    static final String COMDESCID = "comDesc";
    static final String DOSSIERID = "dossier";
    static final String RULESYSTEMID = "rulesystem";
    static final String SSLID = "ssl";
    static final String BLOB_ID = "blob";
    static final String DICTIONARY_ID = "dictionary";
    /**
     * A new logger needs both an id constant here and a matching getLog field below.
     */
    static final String TEMPLATE_ID = "template";

    /** logger */
    static final Log main = LogFactory.getLog( MODULEID );

    /** logger */
    static final Log pGen = LogFactory.getLog( MODULEID, PGENID );

    /** logger */
    static final Log msgDesc = LogFactory.getLog( MODULEID, MSGDESCID );

    /** logger */
    static final Log datasourceDesc = LogFactory.getLog( MODULEID, DATASOURCEDESCID );

    /** logger */
    static final Log connection = LogFactory.getLog( MODULEID, CONNECTIONID );

    /** logger */
    static final Log socketDesc = LogFactory.getLog( MODULEID, SOCKETDESCID );

    /** logger */
    static final Log comDesc = LogFactory.getLog( MODULEID, COMDESCID );

    /** logger */
    static final Log dossier = LogFactory.getLog( MODULEID, DOSSIERID );

    /** logger */
    static final Log rulesystem = LogFactory.getLog( MODULEID, RULESYSTEMID );

    /** logger */
    static final Log ssl = LogFactory.getLog( MODULEID, SSLID );

    /** logger */
    static final Log blob = LogFactory.getLog( MODULEID, BLOB_ID );

    /** logger */
    static final Log dictionary = LogFactory.getLog( MODULEID, DICTIONARY_ID );

    /** logger */
    static final Log template = LogFactory.getLog( MODULEID, TEMPLATE_ID );

}
