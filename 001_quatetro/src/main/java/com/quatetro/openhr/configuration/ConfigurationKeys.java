package com.quatetro.openhr.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class is to be used to read configuration keys.
 *
 */
public final class ConfigurationKeys {

	/**
	 * Built once in the static initializer and never reassigned; holds only the full dotted keys,
	 * not the bare property names or prefixes.
	 */
	private static final List<String> ALL_KEYS;
	
	/** The configuration key name for the encoding. */
	public static final String PROPERTY_ENCODING               = "encoding";
	
	/** The configuration key name for the password of the certificate file. */
	public static final String PROPERTY_CERTIFICATE_PASSWORD = "certificate_password";
	
	/** The configuration key name for the name of the certificate file relatively to the configuration directory. */
	public static final String PROPERTY_CERTIFICATE_FILENAME = "certificate_filename";
	
	/** The configuration key name for the certificate key algorithm. */
	public static final String PROPERTY_KEY_MANAGEMENT_ALGORITHM = "key_management_algorithm";
	
	/** The configuration key name for the password of the CA certificate file. */
	public static final String PROPERTY_CA_CERTIFICATE_PASSWORD ="ca_certificate_password";
	
	/** The configuration key name for the name of the CA certificate file relatively to the configuration directory. */
	public static final String PROPERTY_CA_CERTIFICATE_FILENAME = "ca_certificate_filename";
	
	/** The configuration key name for the CA certificate key algorithm. */
	public static final String PROPERTY_CA_KEY_MANAGEMENT_ALGORITHM = "ca_key_management_algorithm";
	
	/** The configuration key name for the server port. */
	public static final String PROPERTY_PORT                   = "port";
	
	/** The configuration key name for the timeout. */
	public static final String PROPERTY_TIMEOUT                = "timeout";
	
	/** The configuration key name for the block size. */
	public static final String PROPERTY_BLOCK_SIZE             = "block_size";
	
	/** The configuration key prefix of the parameters linked to the security. */
	public static final String PROPERTY_SECURITY 					     = "security";
	
	/** The configuration key name of the prefix of another sender configuration to be used by a sender. */
	public static final String PROPERTY_USE_CONFIGURATION_WITH_PREFIX = "use_configuration_with_prefix";
	
	/** The configuration key prefix of the class of the module sender. */
	public static final String PROPERTY_CLASS                  			= "class";
	
	/** The configuration key prefix of the parameters linked to the sending of <b>normal</b> messages to the server.*/
	public static final String PREFIX_NORMAL_MESSAGE_SENDER           = "normal_message_sender";
	
	/** The configuration key prefix of the parameters linked to the sending of <b>sensitive</b> messages to the server. */
	public static final String PREFIX_SENSITIVE_MESSAGE_SENDER        = "sensitive_message_sender";
	
	/** The configuration key prefix of the parameters linked to the sending of <b>privilegied</b> messages to the server. */
	public static final String PREFIX_PRIVILEGIED_MESSAGE_SENDER      = "privilegied_message_sender";
	
	/** The configuration key prefix of the debug parameters. */
	public static final String PREFIX_DEBUG                            = "debug";
	
	/** The configuration key name for the fixes to be enabled. */
	public static final String PROPERTY_ENABLED_FIXES                  = "enabled_fixes";

	/** The configuration key name for the fixes to be disabled. */
	public static final String PROPERTY_DISABLED_FIXES                 = "disabled_fixes";

	/** The configuration key name for the language. */
	public static final String PROPERTY_LANGUAGE                       = "language";
	
	/** The configuration key name for the retry interval in case of dispatcher unavailabliity. */
	public static final String PROPERTY_RETRY_INTERVAL_TO_WAIT_DISPATCHER = "retry_interval_to_wait_dispatcher";
	
	/** The configuration key name for the maximum number of retry. */
	public static final String PROPERTY_MAX_RETRY_TO_WAIT_DISPATCHER   = "max_retry_to_wait_dispatcher";
	
	/** The configuration key name for the name of the dictionary. */
	public static final String PROPERTY_DICTIONARY_NAME                = "dictionary_name";
	
	/** The configuration key name for the dictionary refresh packet size. */
	public static final String PROPERTY_DICTIONARY_REFRESH_PACKET_SIZE = "dictionary_refresh_packet_size";
	
	/** The configuration key name for the dictionary refresh on startup. */
	public static final String PROPERTY_DICTIONARY_REFRESH_ON_STARTUP  = "dictionary_refresh_on_startup";
	
	/** The configuration key name for the mass update limit. */
	public static final String PROPERTY_MASS_UPDATE_LIMIT              = "mass_update_limit";
	
	/** The configuration key name for checking the process main datastructure. */
	public static final String PROPERTY_CHECK_PROCESS_MAIN_DATASTRUCTURE = "check_process_main_datastructure";
	
	/** The configuration key name for the cache directory. */
	public static final String PROPERTY_CACHE_DIRECTORY                = "cache_directory";
	
	/** The configuration key name for the work directory. */
	public static final String PROPERTY_WORK_DIRECTORY                 = "work_directory";
	
	/** The configuration key name for the process list. */
	public static final String PROPERTY_PROCESS_LIST                   = "process_list";
	
	/** The configuration key name for the application id. */
	public static final String PROPERTY_APPLICATION_ID                 = "application_id";
	
	/** The configuration key name for the user cache max size. */
	public static final String PROPERTY_USER_CACHE_MAX_SIZE            = "user_cache_max_size";
	
	/** The configuration key name for enabling the user cache scavenger. */
	public static final String PROPERTY_USER_CACHE_SCAVENGER_ENABLED   = "user_cache_scavenger_enabled";
	
	/** The configuration key name for the period between two runs of the user cache scavenger. */
	public static final String PROPERTY_USER_CACHE_SCAVENGER_PERIOD    = "user_cache_scavenger_period";
	
	/** The configuration key name for the openhr server. */
	public static final String PROPERTY_SERVER                         = "server";
	
	/** The configuration key name prefix for the openhr server. */
	public static final String PREFIX_OPENHR_SERVER                     = "openhr_server";
	
	/** The configuration key name for the login module hint. */
	public static final String PROPERTY_LOGIN_MODULE_HINT              = "login_module_hint";

	/** The configuration key name for whether to preload the role template cache. */
	public static final String PROPERTY_PRELOAD_ROLE_TEMPLATE_CACHE    = "preload_role_template_cache";

	/** The configuration key name for whether to keep unused dictionary entities. */
	public static final String PROPERTY_DICTIONARY_KEEP_UNUSED_ENTITIES = "dictionary_keep_unused_entities";
	
	/** The configuration key name for the default role precision. */
	public static final String PROPERTY_DEFAULT_ROLE_PRECISION      	 = "default_role_precision";

	/** The configuration key name for the life time of cached role templates. */
	public static final String PROPERTY_CACHED_ROLE_TEMPLATE_LIFE_TIME      	 = "cached_role_template_life_time";
	
	/** The configuration key name for the create work directory if needed property. */
	public static final String PROPERTY_CREATE_WORK_DIRECTORY_IF_NEEDED = "create_work_directory_if_needed";

	/** The configuration key name for whether to preload the system topology. */
	public static final String PROPERTY_PRELOAD_SYSTEM_TOPOLOGY         = "preload_system_topology";
	
	/** The configuration key prefix for session related keys. */
	public static final String PREFIX_SESSION               = "session";
	
	/** The full enabled fixes configuration key */
	public static final String DEBUG_ENABLED_FIXES = PREFIX_DEBUG + "." + PROPERTY_ENABLED_FIXES;
	
	/** The full disabled fixes configuration key */
	public static final String DEBUG_DISABLED_FIXES = PREFIX_DEBUG + "." + PROPERTY_DISABLED_FIXES;
	
	/** The full language configuration key. */
	public static final String SESSION_LANGUAGE                    = PREFIX_SESSION + "." + PROPERTY_LANGUAGE;
	
	/** The full retry interval to wait dispatcher configuration key. */
	public static final String SESSION_RETRY_INTERVAL_TO_WAIT_DISPATCHER = PREFIX_SESSION + "." + PROPERTY_RETRY_INTERVAL_TO_WAIT_DISPATCHER;
	
	/** The default retry interval to wait dispatcher. */
	public static final int    DEFAULT_SESSION_RETRY_INTERVAL_TO_WAIT_DISPATCHER = 60;
	
	/** The full maximum retry to wait dispatcher configuration key. */
	public static final String SESSION_MAX_RETRY_TO_WAIT_DISPATCHER   = PREFIX_SESSION + "." + PROPERTY_MAX_RETRY_TO_WAIT_DISPATCHER;
	
	/** The default maximum retry to wait dispatcher. */
	public static final int    DEFAULT_SESSION_MAX_RETRY_TO_WAIT_DISPATCHER = 0;
	
	/** The full dictionary name configuration keu. */
	public static final String SESSION_DICTIONARY_NAME                = PREFIX_SESSION + "." + PROPERTY_DICTIONARY_NAME;
	
	/** The full dictionary refresh packet size configuration key. */
	public static final String SESSION_DICTIONARY_REFRESH_PACKET_SIZE = PREFIX_SESSION + "." + PROPERTY_DICTIONARY_REFRESH_PACKET_SIZE;
	
	/** The full dictionary refresh on startup configuration key. */
	public static final String SESSION_DICTIONARY_REFRESH_ON_STARTUP  = PREFIX_SESSION + "." + PROPERTY_DICTIONARY_REFRESH_ON_STARTUP;
	
	/**
	 * The default dictionary refresh on startup value: the dictionary is not refreshed at startup
	 * unless the key is set.
	 */
	public static final boolean DEFAULT_SESSION_DICTIONARY_REFRESH_ON_STARTUP = false;
	
	/** The full check process main datastructure  configuration key. */
	public static final String SESSION_CHECK_PROCESS_MAIN_DATASTRUCTURE  = PREFIX_SESSION + "." + PROPERTY_CHECK_PROCESS_MAIN_DATASTRUCTURE;
	
	/**
	 * The default check process main datastructure value: the check is on unless the key turns it
	 * off.
	 */
	public static final boolean DEFAULT_SESSION_CHECK_PROCESS_MAIN_DATASTRUCTURE = true;
	
	/** The full cache directory configuration key. */
	public static final String SESSION_CACHE_DIRECTORY                = PREFIX_SESSION + "." + PROPERTY_CACHE_DIRECTORY;
	
	/** The full work directory configuration key. */
	public static final String SESSION_WORK_DIRECTORY                 = PREFIX_SESSION + "." + PROPERTY_WORK_DIRECTORY;
	
	/** The full process list configuration key. */
	public static final String SESSION_PROCESS_LIST                   = PREFIX_SESSION + "." + PROPERTY_PROCESS_LIST;
	
	/** The full application id configuration key. */
	public static final String SESSION_APPLICATION_ID                 = PREFIX_SESSION + "." + PROPERTY_APPLICATION_ID;
	
	/** The full user cache max size configuration key. */
	public static final String SESSION_USER_CACHE_MAX_SIZE		      = PREFIX_SESSION + "." + PROPERTY_USER_CACHE_MAX_SIZE;
	
	/** The default user cache max size. */
	public static final int    DEFAULT_SESSION_USER_CACHE_MAX_SIZE    = 500;
	
	/** The full user cache scavenger enabled configuration key. */
	public static final String SESSION_USER_CACHE_SCAVENGER_ENABLED   = PREFIX_SESSION + "." + PROPERTY_USER_CACHE_SCAVENGER_ENABLED;
	
	/** The default user cache scavenger enabled value. */
	public static final boolean DEFAULT_SESSION_USER_CACHE_SCAVENGER_ENABLED = true;
	
	/** The full user cache scavenger period configuration key. */
	public static final String SESSION_USER_CACHE_SCAVENGER_PERIOD    = PREFIX_SESSION + "." + PROPERTY_USER_CACHE_SCAVENGER_PERIOD;
	
	/** The default user cache scavenger period. */
	public static final long    DEFAULT_SESSION_USER_CACHE_SCAVENGER_PERIOD    = 1000*60*60; // One hour
	
	
	/** The full server configuration key. */
	public static final String OPENHR_SERVER_SERVER                   = PREFIX_OPENHR_SERVER + "." + PROPERTY_SERVER;
	
	/** The full block size configuration key. */
	public static final String OPENHR_SERVER_BLOCK_SIZE               = PREFIX_OPENHR_SERVER + "." + PROPERTY_BLOCK_SIZE;
	
	/** The default block size. */
	public static final int    DEFAULT_OPENHR_SERVER_BLOCK_SIZE       = 8000;
	
	/** The full encoding configuration key. */
	public static final String OPENHR_SERVER_ENCODING                 = PREFIX_OPENHR_SERVER + "." + PROPERTY_ENCODING;
	
	/** The default encoding. */
	public static final String DEFAULT_OPENHR_SERVER_ENCODING         = "UTF-8";
	
	/** The full timeout configuration key. */
	public static final String OPENHR_SERVER_TIMEOUT                  = PREFIX_OPENHR_SERVER + "." + PROPERTY_TIMEOUT;
	
	/** The default timeout. */
	public static final int    DEFAULT_OPENHR_SERVER_TIMEOUT          = 0;
	
	/** The full login module hint configuration key. */
	public static final String SESSION_LOGIN_MODULE_HINT              = PREFIX_SESSION + "." + PROPERTY_LOGIN_MODULE_HINT;
	
	/** The full preload role template cache configuration key. */
	public static final String SESSION_PRELOAD_ROLE_TEMPLATE_CACHE    = PREFIX_SESSION + "." + PROPERTY_PRELOAD_ROLE_TEMPLATE_CACHE;
	
	/** The default preload role template cache value. */
	public static final boolean DEFAULT_SESSION_PRELOAD_ROLE_TEMPLATE_CACHE = false;
	
	/** The full dictionary keep unused entities configuration key. */
	public static final String SESSION_DICTIONARY_KEEP_UNUSED_ENTITIES = PREFIX_SESSION + "." + PROPERTY_DICTIONARY_KEEP_UNUSED_ENTITIES;
	
	/** The default dictionary keep unused entities value. */
	public static final boolean DEFAULT_SESSION_DICTIONARY_KEEP_UNUSED_ENTITIES = false;
	
	/** The full default role precision configuration key. */
	public static final String SESSION_DEFAULT_ROLE_PRECISION = PREFIX_SESSION + "." + PROPERTY_DEFAULT_ROLE_PRECISION;

	/** The full default role template life time configuration key. */
	public static final String SESSION_CACHED_ROLE_TEMPLATE_LIFE_TIME = PREFIX_SESSION + "." + PROPERTY_CACHED_ROLE_TEMPLATE_LIFE_TIME;

	/** The full create work directory if needed configuration key. */
	public static final String SESSION_CREATE_WORK_DIRECTORY_IF_NEEDED = PREFIX_SESSION + "." + PROPERTY_CREATE_WORK_DIRECTORY_IF_NEEDED;
	
	/** The default value of the create work directory if needed property. */
	public static final boolean DEFAULT_SESSION_CREATE_WORK_DIRECTORY_IF_NEEDED = false;

	/** The full preload system topology configuration key. */
	public static final String SESSION_PRELOAD_SYSTEM_TOPOLOGY = PREFIX_SESSION + "." + PROPERTY_PRELOAD_SYSTEM_TOPOLOGY;

	/** The default value of the preload system topology property. */
	public static final boolean DEFAULT_SESSION_PRELOAD_SYSTEM_TOPOLOGY = false;

	static {
		// Creates the list of all keys.

		List<String> keys = new ArrayList<String>();

		// Only keys added here are returned by getAllKeys(); a new full key constant must also be
		// added to this list or callers iterating all keys will not see it.
		keys.add(DEBUG_ENABLED_FIXES);
		keys.add(DEBUG_DISABLED_FIXES);
		keys.add(SESSION_LANGUAGE);
		keys.add(SESSION_RETRY_INTERVAL_TO_WAIT_DISPATCHER);
		keys.add(SESSION_MAX_RETRY_TO_WAIT_DISPATCHER);
		keys.add(SESSION_DICTIONARY_NAME);
		keys.add(SESSION_DICTIONARY_REFRESH_PACKET_SIZE);
		keys.add(SESSION_DICTIONARY_REFRESH_ON_STARTUP);
		keys.add(SESSION_CHECK_PROCESS_MAIN_DATASTRUCTURE);
		keys.add(SESSION_CACHE_DIRECTORY);
		keys.add(SESSION_WORK_DIRECTORY);
		keys.add(SESSION_PROCESS_LIST);
		keys.add(SESSION_APPLICATION_ID);
		keys.add(SESSION_USER_CACHE_MAX_SIZE);
		keys.add(SESSION_USER_CACHE_SCAVENGER_ENABLED);
		keys.add(SESSION_USER_CACHE_SCAVENGER_PERIOD);
		// The server keys use the openhr_server prefix, so they read as openhr_server.server,
		// openhr_server.block_size and so on, not session.*.
		keys.add(OPENHR_SERVER_SERVER);
		keys.add(OPENHR_SERVER_BLOCK_SIZE);
		keys.add(OPENHR_SERVER_ENCODING);
		keys.add(OPENHR_SERVER_TIMEOUT);
		keys.add(SESSION_LOGIN_MODULE_HINT);
		keys.add(SESSION_PRELOAD_ROLE_TEMPLATE_CACHE);
		keys.add(SESSION_DICTIONARY_KEEP_UNUSED_ENTITIES);
		keys.add(SESSION_DEFAULT_ROLE_PRECISION);
		keys.add(SESSION_CACHED_ROLE_TEMPLATE_LIFE_TIME);
		keys.add(SESSION_CREATE_WORK_DIRECTORY_IF_NEEDED);
		keys.add(SESSION_PRELOAD_SYSTEM_TOPOLOGY);
		
		// Wrapped as unmodifiable so callers of getAllKeys() cannot add or remove keys from the
		// shared list; any attempt throws UnsupportedOperationException.
		ALL_KEYS = Collections.unmodifiableList(keys);
	}

	/** Returns the list of all keys. */
	public static List<String> getAllKeys() {
		// Returns the same shared unmodifiable list on every call, in the order the keys were
		// added above.
		return ALL_KEYS;
	}

}
