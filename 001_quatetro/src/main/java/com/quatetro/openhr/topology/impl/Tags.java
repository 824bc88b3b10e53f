/*
 * Holds the XML element names that the topology classes look up and check against. Both the class
 * and its constants are package-private, so only this package uses them.
 */
package com.quatetro.openhr.topology.impl;

class Tags {

	/**
	 * SystemTopology requires exactly one element with this name and reads its password attribute.
	 */
	static final String TAG_PASSWORD_CONFIGURATION = "PASSWORDCONF";

	/**
	 * SystemTopology scans every element with this name for the one with IsReal="1".
	 */
	static final String TAG_ENVIRONMENT = "HRENVIRONMENT";

	/**
	 * QueryServerFunction returns these as its node and function element names, and
	 * QueryServerNode rejects any other tag.
	 */
	static final String TAG_NODE_QUERY = "NODEQRY";
	static final String TAG_FUNCTION_QUERY = "FCTQRY";
	static final String TAG_QUERY_EXPLOITATION = "HRDEQ";
	static final String TAG_QUERY_EXPLOITATION_FTP_LINK = "HRDEQLINKFTP";

	static final String TAG_NODE_OPENHR_SERVER = "NODEOPH";
	static final String TAG_FUNCTION_OPENHR_SERVER = "FCTOPH";
	static final String TAG_JDBC_CONNECTOR = "HRCONNECTIONJDBC";
	static final String TAG_HTTP_CONNECTOR = "HRCONNECTIONHTTP";
	/**
	 * TcpConnector requires its element to carry exactly this name.
	 */
	static final String TAG_TCP_CONNECTOR = "HRCONNECTIONTCP";

	static final String TAG_FUNCTION_HRDESIGN_SERVER = "FCTHRD";

	static final String TAG_NODE_HRA_SPACE = "NODEHRASPACE";
	static final String TAG_FUNCTION_HRA_SPACE = "FCTHRASPACE";

	static final String TAG_FUNCTION_ARCHIVE_VOLUME = "FCTSTO";

	static final String TAG_NODE_ONLINE_QUERY_SERVER = "NODEQTP";
	static final String TAG_FUNCTION_ONLINE_QUERY_SERVER = "FCTQTP";
	/**
	 * QueryServerFunction requires a child with this name and reads the FTP link settings from it.
	 */
	static final String TAG_FTP_CONNECTOR = "HRCONNECTIONFTP";

	static final String TAG_GLOBAL_PARAMETERS_HRDESIGN_SERVER = "GLOBALHRD";
	static final String TAG_GLOBAL_PARAMETERS_HRA_SPACE = "GLOBALHRASPACE";
	static final String TAG_GLOBAL_PARAMETERS_QUERY = "GLOBALQRY";
	static final String TAG_GLOBAL_PARAMETERS_OPENHR_SERVER = "GLOBALOPH";
	static final String TAG_GLOBAL_PARAMETERS_ARCHIVE_VOLUME = "GLOBALSTO";
	static final String TAG_GLOBAL_PARAMETERS_ONLINE_QUERY_SERVER = "GLOBALQTP";
}
