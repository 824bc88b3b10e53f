package com.quatetro.openhr.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *<p>
 * The object of this class provides the keys used in <code>Session.config</code> as well as the prefixes
 * necessary to retrieve several configurations with the same prefix. It is a fully static class.
 *</p>
 * 
 *<p>
 * In addition it provides defaults for some keys and the list of all session keys.
 *</p>
 * 
 */
public final class ConfigurationKeys
{
	/**
	 * The list of keys used in the configuration.
	 */
	private static final List<String> ALL_KEYS;
	
	/**
	 * Encoding to use. 
	 */
	public static final String PROPERTY_ENCODING = "encoding";
	
	/**
	 * Password for the certificate.
	 */
	public static final String PROPERTY_CERTIFICATE_PASSWORD = "certificate_password";
	
	/**
	 * Location of certificate file.
	 */
	public static final String PROPERTY_CERTIFICATE_FILENAME = "certificate_filename";
	
	/**
	 * Used Key-Management algorithm.
	 */
	public static final String PROPERTY_KEY_MANAGEMENT_ALGORITHM = "key_management_algorithm";
	
	/**
	 * Password for the CA certificate.
	 */
	public static final String PROPERTY_CA_CERTIFICATE_PASSWORD = "ca_certificate_password";
	
	/**
	 * Location of CA certificate file.
	 */
	public static final String PROPERTY_CA_CERTIFICATE_FILENAME = "ca_certificate_filename";
	
	/**
	 * Key-Management algorithm for the CA certificate.
	 */
	public static final String PROPERTY_CA_KEY_MANAGEMENT_ALGORITHM = "ca_key_management_algorithm";
	
	/**
	 * Server port to use.
	 */
	public static final String PROPERTY_PORT = "port";
	
	/**
	 * Timeout for waiting feedback.
	 */
	public static final String PROPERTY_TIMEOUT = "timeout";
	
	/**
	 * Size of the connection block.
	 */
	public static final String PROPERTY_BLOCK_SIZE = "block_size";
	
	/**
	 * Used security setting.
	 */
	public static final String PROPERTY_SECURITY = "security";
	
	/**
	 * The prefix of the configuration to use.
	 */
	public static final String PROPERTY_USE_CONFIGURATION_WITH_PREFIX = "use_configuration_with_prefix";
	
	/**
	 * The protocol to use.
	 */
	public static final String PROPERTY_SECURITY_PROTOCOL = "security_protocol";
	
	/**
	 * Default for the security protocol to use.
	 */
	public static final String PROPERTY_DEFAULT_SECURITY_PROTOCOL = "TLSv1";
	
	/**
	 * The class to be used when instantiating the sender objects (currently, the SOAP client handle). Used for all kind of objects.
	 */
	public static final String PROPERTY_CLASS = "class";
	
	/**
	 * The prefix to be used when looking up the normal message sender (currently, the CORBA or SOAP client handle).
	 */
	public static final String PREFIX_NORMAL_MESSAGE_SENDER = "normal_message_sender";
	
	/**
	 * The prefix to be used when looking up the sensitive message sender (currently, the CORBA or SOAP Session Manager Facade handle).
	 */
	public static final String PREFIX_SENSITIVE_MESSAGE_SENDER = "sensitive_message_sender";
	
	/**
	 * The prefix to be used when looking up the privileged message sender (SOAP only).
	 */
	public static final String PREFIX_PRIVILEGIED_MESSAGE_SENDER = "privilegied_message_sender";
	
	/**
	 * The prefix to be used when looking up the debug settings.
	 */
	public static final String PREFIX_DEBUG = "debug";
	
	/**
	 * Fixes to enable prior to launching the service. 
	 */
	public static final String PROPERTY_ENABLED_FIXES = "enabled_fixes";
	
	/**
	 * Fixes to disable prior to launching the service. 
	 */
	public static final String PROPERTY_DISABLED_FIXES = "disabled_fixes";
	
	/**
	 * The default language. 
	 */
	public static final String PROPERTY_LANGUAGE = "language";
	
	/**
	 * Retry interval in seconds to wait dispatcher when putting process into waiting state. 
	 */
	public static final String PROPERTY_RETRY_INTERVAL_TO_WAIT_DISPATCHER = "retry_interval_to_wait_dispatcher";
	
	/**
	 * Maximum number of retries allowed to wait dispatcher when putting process into waiting state. 
	 */
	public static final String PROPERTY_MAX_RETRY_TO_WAIT_DISPATCHER = "max_retry_to_wait_dispatcher";
	
	/**
	 * Dictionary name 
	 */
	public static final String PROPERTY_DICTIONARY_NAME = "dictionary_name";
	
	/**
	 * Size of the packet for refresh DDs. 
	 */
	public static final String PROPERTY_DICTIONARY_REFRESH_PACKET_SIZE = "dictionary_refresh_packet_size";
	
	/**
	 * Indicates if dictionary has to be refreshed on startup.
	 */
	public static final String PROPERTY_DICTIONARY_REFRESH_ON_STARTUP = "dictionary_refresh_on_startup";
	
	/**
	 * Size of the packet for Mass-updates.
	 */
	public static final String PROPERTY_MASS_UPDATE_LIMIT = "mass_update_limit";
	
	/**
	 * Tells whether to check is the current process main datastructure is part of the ones used by the DICO server or not when
	 * logging in (OPHRSession#login).
	 */
	public static final String PROPERTY_CHECK_PROCESS_MAIN_DATASTRUCTURE = "check_process_main_datastructure";
	
	/**
	 * Folder for cached dictionaries.
	 */
	public static final String PROPERTY_CACHE_DIRECTORY = "cache_directory";
	
	/**
	 * Folder in which work files (temporary or definitive) should be stored.
	 */
	public static final String PROPERTY_WORK_DIRECTORY = "work_directory";
	
	/**
	 * List of processes to take into account when maintaining user session datas.
	 */
	public static final String PROPERTY_PROCESS_LIST = "process_list";
	
	/**
	 * Application ID to identify the process to dispatcher
	 */
	public static final String PROPERTY_APPLICATION_ID = "application_id";
	
	/**
	 * The maximum number of cached users for which the user cache will hold datas (disabled if less or equal to zero).
	 */
	public static final String PROPERTY_USER_CACHE_MAX_SIZE = "user_cache_max_size";
	
	/**
	 * Whether or not to enable the asynchronous user cache scavenger.
	 */
	public static final String PROPERTY_USER_CACHE_SCAVENGER_ENABLED = "user_cache_scavenger_enabled";
	
	/**
	 * The period at which the user cache should run the asynchronous user cache scavenger (if enabled).
	 */
	public static final String PROPERTY_USER_CACHE_SCAVENGER_PERIOD = "user_cache_scavenger_period";
	
	/**
	 * The name of the OPEN/HR users manager to query for users.
	 */
	public static final String PROPERTY_SERVER = "server";
	
	/**
	 * The prefix to be used when looking up the OPEN/HR users manager used to retrieve roles and users.
	 */
	public static final String PREFIX_OPENHR_SERVER = "openhr_server";
	
	/**
	 * The hint to the login modules used to retrieve login configurations. This hint is intended to be used if the
	 * JAAS subsystem supports more than one login module entry for the same application.
	 */
	public static final String PROPERTY_LOGIN_MODULE_HINT = "login_module_hint";
	
	/**
	 * True to instruct HR-Access to preload the role template cache upon successful user session authentication.
	 * The default behaviour is to turn this option off.
	 */
	public static final String PROPERTY_PRELOAD_ROLE_TEMPLATE_CACHE = "preload_role_template_cache";
	
	/**
	 * True to tell to HR-Access to keep the unused entities when the application attempts to purge the
	 * unused entities.
	 * The default value is <code>false</code>, meaning that entities become eligible for purge as soon as
	 * they are not directly related to a datastructure.
	 */
	public static final String PROPERTY_DICTIONARY_KEEP_UNUSED_ENTITIES = "dictionary_keep_unused_entities";
	
	/**
	 * Set the default role precision level.
	 */
	public static final String PROPERTY_DEFAULT_ROLE_PRECISION = "default_role_precision";
	
	/**
	 * The time in seconds a role template should be kept in the role template cache.
	 */
	public static final String PROPERTY_CACHED_ROLE_TEMPLATE_LIFE_TIME = "cached_role_template_life_time";

	/**
	 * Should HR-Access create the work directory if needed.
	 */
	public static final String PROPERTY_CREATE_WORK_DIRECTORY_IF_NEEDED = "create_work_directory_if_needed";

	/**
	 * Preload system/organizational topology.
	 */
	public static final String PROPERTY_PRELOAD_SYSTEM_TOPOLOGY = "preload_system_topology";

	/** 
	 * The prefix used when looking up session configuration.
	 * 
	 * Each of the PROPERTY_XXX keys should be used to build the
	 * corresponding <code>configuration.getXXX(...)</code> key.
	 */
	public static final String PREFIX_SESSION = "session";
	
	/**
	 * Fixes to enable at OPH_R startup.
	 */
	public static final String DEBUG_ENABLED_FIXES = PREFIX_DEBUG + "." + PROPERTY_ENABLED_FIXES;
	
	/**
	 * Fixes to disable at OPH_R startup.
	 */
	public static final String DEBUG_DISABLED_FIXES = PREFIX_DEBUG + "." + PROPERTY_DISABLED_FIXES;
	
	/**
	 * The session default language.
	 */
	public static final String SESSION_LANGUAGE = PREFIX_SESSION + '.' + PROPERTY_LANGUAGE;
	
	/**
	 * The suite of session languages. Must be a string of comma separated language value (i.e. <code>FR,EN</code>). The default
	 * value is an empty list (the HR-Access engine will double check allowed languages on successful login only).
	 */
	public static final String SESSION_LANGUAGES = PREFIX_SESSION + ".languages";
	
	/**
	 * Retry interval in seconds to wait dispatcher when putting process into waiting state. 
	 */
	public static final String SESSION_RETRY_INTERVAL_TO_WAIT_DISPATCHER = PREFIX_SESSION + '.' + PROPERTY_RETRY_INTERVAL_TO_WAIT_DISPATCHER;
	
	/** 
	 * The default retry interval to wait dispatcher for 60 seconds. 
	 */
	public static final int DEFAULT_SESSION_RETRY_INTERVAL_TO_WAIT_DISPATCHER = 60;
	
	/**
	 * Maximum number of retries allowed to wait dispatcher when putting process into waiting state. 
	 */
	public static final String SESSION_MAX_RETRY_TO_WAIT_DISPATCHER = PREFIX_SESSION + '.' + PROPERTY_MAX_RETRY_TO_WAIT_DISPATCHER;
	
	/** 
	 * The default value of max retry value to wait dispatcher. 
	 */
	public static final int DEFAULT_SESSION_MAX_RETRY_TO_WAIT_DISPATCHER = 0;
	
	/**
	 * Dictionary name 
	 */
	public static final String SESSION_DICTIONARY_NAME = PREFIX_SESSION + '.' + PROPERTY_DICTIONARY_NAME;
	
	/**
	 * Size of the packet for refresh DDs.
	 */
	public static final String SESSION_DICTIONARY_REFRESH_PACKET_SIZE = PREFIX_SESSION + '.' + PROPERTY_DICTIONARY_REFRESH_PACKET_SIZE;
	
	/**
	 * Indicates if dictionary has to be refreshed on startup.
	 */
	public static final String SESSION_DICTIONARY_REFRESH_ON_STARTUP = PREFIX_SESSION + '.' + PROPERTY_DICTIONARY_REFRESH_ON_STARTUP;
	
	/** 
	 * The default value to determine wether or not to refresh the dictionary on startup. 
	 */
	public static final boolean DEFAULT_SESSION_DICTIONARY_REFRESH_ON_STARTUP = false;
	
	/**
	 * Tells whether to check is the current process main datastructure is part of the ones used by the DICO server or not when
	 * logging in (OPHRSession#login).
	 */
	public static final String SESSION_CHECK_PROCESS_MAIN_DATASTRUCTURE = PREFIX_SESSION + '.' + PROPERTY_CHECK_PROCESS_MAIN_DATASTRUCTURE;
	
	/** 
	 * The default value to determine wheter or not to check the current process' main datastructure on login. 
	 */
	public static final boolean DEFAULT_SESSION_CHECK_PROCESS_MAIN_DATASTRUCTURE = true;
	
	/**
	 * Folder for cached dictionaries.
	 */
	public static final String SESSION_CACHE_DIRECTORY = PREFIX_SESSION + '.' + PROPERTY_CACHE_DIRECTORY;
	
	/**
	 * Folder in which work files (temporary or definitive) should be stored.
	 */
	public static final String SESSION_WORK_DIRECTORY = PREFIX_SESSION + '.' + PROPERTY_WORK_DIRECTORY;
	
	/**
	 * List of processes to take into account when maintaining user session datas.
	 */
	public static final String SESSION_PROCESS_LIST = PREFIX_SESSION + '.' + PROPERTY_PROCESS_LIST;
	
	/**
	 * Application ID to identify the process to dispatcher
	 */
	public static final String SESSION_APPLICATION_ID = PREFIX_SESSION + '.' + PROPERTY_APPLICATION_ID;
	
	/**
	 * The maximum number of cached users for which the user cache will hold datas (disabled if less or equal to zero).
	 */
	public static final String SESSION_USER_CACHE_MAX_SIZE = PREFIX_SESSION + '.' + PROPERTY_USER_CACHE_MAX_SIZE;
	
	/**
	 * The default number of cached users for which the user cache will hold datas.
	 */
	public static final int DEFAULT_SESSION_USER_CACHE_MAX_SIZE = 500;
	
	/**
	 * Whether or not to enable the asynchronous user cache scavenger.
	 */
	public static final String SESSION_USER_CACHE_SCAVENGER_ENABLED = PREFIX_SESSION + '.' + PROPERTY_USER_CACHE_SCAVENGER_ENABLED;
	
	/**
	 * Whether to enable the asynchronous user cache scavenger by default.
	 */
	public static final boolean DEFAULT_SESSION_USER_CACHE_SCAVENGER_ENABLED = true;
	
	/**
	 * The period at which the user cache should run the asynchronous user cache scavenger (if enabled).
	 */
	public static final String SESSION_USER_CACHE_SCAVENGER_PERIOD = PREFIX_SESSION + '.' + PROPERTY_USER_CACHE_SCAVENGER_PERIOD;
	
	/**
	 * The default period at which the user cache should run the asynchronous user cache scavenger. By default, the
	 * scavenger is executed every hours.
	 */
	public static final long DEFAULT_SESSION_USER_CACHE_SCAVENGER_PERIOD = 60 * 60 * 1000L;	
	
	/** 
	 * The key of the openhr server to use, that is, the key defining which 'openhr_server.XXX' exists for this session. 
	 */
	public static final String OPENHR_SERVER_SERVER = PREFIX_OPENHR_SERVER + '.' + PROPERTY_SERVER;
	
	/**
	 * Size of the block.
	 */
	public static final String OPENHR_SERVER_BLOCK_SIZE = PREFIX_OPENHR_SERVER + '.' + PROPERTY_BLOCK_SIZE;

	/**
	 * Default block size.
	 */
	public static final int DEFAULT_OPENHR_SERVER_BLOCK_SIZE = 8000;

	/**
	 * The OPHR server encoding.
	 */
	public static final String OPENHR_SERVER_ENCODING = PREFIX_OPENHR_SERVER + '.' + PROPERTY_ENCODING;
	
	/**
	 * The default encoding to use.
	 */
	public static final String DEFAULT_OPENHR_SERVER_ENCODING = "UTF-8";

	/**
	 * Timeout for waiting for an answer.
	 */
	public static final String OPENHR_SERVER_TIMEOUT = PREFIX_OPENHR_SERVER + '.' + PROPERTY_TIMEOUT;
	
	/**
	 *Default timeout. 
	 */
	public static final int DEFAULT_OPENHR_SERVER_TIMEOUT = 0;

	/**
	 * The hint to the login modules used to retrieve login configurations. This hint is intended to be used if the
	 * JAAS subsystem supports more than one login module entry for the same application.
	 */
	public static final String SESSION_LOGIN_MODULE_HINT = PREFIX_SESSION + '.' + PROPERTY_LOGIN_MODULE_HINT;
	
	/**
	 * True to instruct HR-Access to preload the role template cache upon successful user session authentication.
	 * The default behaviour is to turn this option off.
	 */
	public static final String SESSION_PRELOAD_ROLE_TEMPLATE_CACHE = PREFIX_SESSION + '.' + PROPERTY_PRELOAD_ROLE_TEMPLATE_CACHE;

	/**
	 * The default behaviour for preloading the role template cache. By default, the server won't do any
	 * pre-load of the role template cache and let it load on-demand.
	 */
	public static final boolean DEFAULT_SESSION_PRELOAD_ROLE_TEMPLATE_CACHE = false;
	
	/**
	 * True to tell to HR-Access to keep the unused entities when the application attempts to purge the
	 * unused entities.
	 * The default value is <code>false</code>, meaning that entities become eligible for purge as soon as
	 * they are not directly related to a datastructure.
	 */
	public static final String SESSION_DICTIONARY_KEEP_UNUSED_ENTITIES = PREFIX_SESSION + '.' + PROPERTY_DICTIONARY_KEEP_UNUSED_ENTITIES;
	
	/**
	 * The default value for the option {@link #SESSION_DICTIONARY_KEEP_UNUSED_ENTITIES}: entities
	 * are by default purged if they are not attached into any datastructure.
	 */
	public static final boolean DEFAULT_SESSION_DICTIONARY_KEEP_UNUSED_ENTITIES = false;
	
	/**
	 * Set the default role precision level.
	 */
	public static final String SESSION_DEFAULT_ROLE_PRECISION = PREFIX_SESSION + '.' + PROPERTY_DEFAULT_ROLE_PRECISION;
	
	/**
	 * The time in seconds a role template should be kept in the role template cache.
	 */
	public static final String SESSION_CACHED_ROLE_TEMPLATE_LIFE_TIME = PREFIX_SESSION + '.' + PROPERTY_CACHED_ROLE_TEMPLATE_LIFE_TIME;
	
	/**
	 * Should HR-Access create the work directory if needed.
	 */
	public static final String SESSION_CREATE_WORK_DIRECTORY_IF_NEEDED = PREFIX_SESSION + '.' + PROPERTY_CREATE_WORK_DIRECTORY_IF_NEEDED;
	
	/**
	 * The default behaviour of HR-Access if the work directory doesn't exist: don't do anything.
	 */
	public static final boolean DEFAULT_SESSION_CREATE_WORK_DIRECTORY_IF_NEEDED = false;

	/**
	 * Enable/disable pre-load of system topology upon successful authentication.
	 */
	public static final String SESSION_PRELOAD_SYSTEM_TOPOLOGY = PREFIX_SESSION + '.' + PROPERTY_PRELOAD_SYSTEM_TOPOLOGY;
	
	/**
	 * The default value for {@link #SESSION_PRELOAD_SYSTEM_TOPOLOGY}: don't preload the system topology.
	 */
	public static final boolean DEFAULT_SESSION_PRELOAD_SYSTEM_TOPOLOGY = false;

	/** Builds the list of all keys. */
	static {
		// The list is filled in a temporary list and wrapped only at the end, so ALL_KEYS is never
		// seen half built and callers cannot change it.
		final List<String> tmp = new ArrayList<String>();
		
		// Only the composed "prefix.property" keys are registered here, not the bare PROPERTY_ or
		// PREFIX_ names; a new composed key must also be added to this list or getAllKeys will not
		// report it.
		tmp.add(DEBUG_ENABLED_FIXES);
		tmp.add(DEBUG_DISABLED_FIXES);
		// SESSION_LANGUAGES has no PROPERTY_ counterpart; it is built straight from the session
		// prefix, so a rename must happen in its own constant.
		tmp.add(SESSION_LANGUAGE);
		tmp.add(SESSION_LANGUAGES);
		tmp.add(SESSION_RETRY_INTERVAL_TO_WAIT_DISPATCHER);
		tmp.add(SESSION_MAX_RETRY_TO_WAIT_DISPATCHER);
		tmp.add(SESSION_DICTIONARY_NAME);
		tmp.add(SESSION_DICTIONARY_REFRESH_PACKET_SIZE);
		tmp.add(SESSION_DICTIONARY_REFRESH_ON_STARTUP);
		tmp.add(SESSION_CHECK_PROCESS_MAIN_DATASTRUCTURE);
		tmp.add(SESSION_CACHE_DIRECTORY);
		tmp.add(SESSION_WORK_DIRECTORY);
		tmp.add(SESSION_PROCESS_LIST);
		tmp.add(SESSION_APPLICATION_ID);
		tmp.add(SESSION_USER_CACHE_MAX_SIZE);
		tmp.add(SESSION_USER_CACHE_SCAVENGER_ENABLED);
		tmp.add(SESSION_USER_CACHE_SCAVENGER_PERIOD);
		// The openhr_server keys use the same "prefix.property" scheme with a different prefix,
		// so, for example, OPENHR_SERVER_BLOCK_SIZE is "openhr_server.block_size".
		tmp.add(OPENHR_SERVER_SERVER);
		tmp.add(OPENHR_SERVER_BLOCK_SIZE);
		tmp.add(OPENHR_SERVER_ENCODING);
		tmp.add(OPENHR_SERVER_TIMEOUT);
		tmp.add(SESSION_LOGIN_MODULE_HINT);
		tmp.add(SESSION_PRELOAD_ROLE_TEMPLATE_CACHE);
		tmp.add(SESSION_DICTIONARY_KEEP_UNUSED_ENTITIES);
		tmp.add(SESSION_DEFAULT_ROLE_PRECISION);
		tmp.add(SESSION_CACHED_ROLE_TEMPLATE_LIFE_TIME);
		tmp.add(SESSION_CREATE_WORK_DIRECTORY_IF_NEEDED);
		tmp.add(SESSION_PRELOAD_SYSTEM_TOPOLOGY);
		
		// getAllKeys returns this one shared read-only list, so every caller sees the same order,
		// which is the order of the add calls above.
		ALL_KEYS = Collections.unmodifiableList(tmp);
	}
	
	/**
	 * Return all the keys for this configuration.
	 * @return the list of keys.
	 */
	public static List<String> getAllKeys() 
	{
		// The same unmodifiable instance is returned every time; trying to add to it or remove
		// from it throws UnsupportedOperationException.
		return ALL_KEYS;
	}
}
