package com.quatetro.openhr.impl;

import com.quatetro.datasource.TDataNode;
import com.quatetro.logging.LogFactory;
import com.quatetro.openhr.ClientFixManager;
import com.quatetro.openhr.DynamicTokenPoolFactory;
import com.quatetro.openhr.HRDatabase;
import com.quatetro.openhr.HRFeature;
import com.quatetro.openhr.HROperatingSystem;
import com.quatetro.openhr.HRProcess;
import com.quatetro.openhr.HRProtocolVersion;
import com.quatetro.openhr.HRServerRelease;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRDictionary;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRSessionUser;
import com.quatetro.openhr.IHRUser;
import com.quatetro.openhr.ITokenPool;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.OpenHRUtils;
import com.quatetro.openhr.SessionCacheManager;
import com.quatetro.openhr.UpdateMode;
import com.quatetro.openhr.beans.HRDataNode;
import com.quatetro.openhr.beans.HRDataSource;
import com.quatetro.openhr.beans.HRParameterDataSource;
import com.quatetro.openhr.beans.HRSelection;
import com.quatetro.openhr.beans.HRTechnicalExtractionSource;
import com.quatetro.openhr.blob.IBlobCache;
import com.quatetro.openhr.blob.IBlobProvider;
import com.quatetro.openhr.blob.IManagedCacheBlobProvider;
import com.quatetro.openhr.blob.IUndoableBlobUpdateManager;
import com.quatetro.openhr.configuration.ConfigurationKeys;
import com.quatetro.openhr.entity.CachedEntityManager;
import com.quatetro.openhr.entity.Entity;
import com.quatetro.openhr.entity.MapEntityCache;
import com.quatetro.openhr.exception.AuthenticationException;
import com.quatetro.openhr.exception.CheckProcessException;
import com.quatetro.openhr.exception.ClientVersionTooLowException;
import com.quatetro.openhr.exception.DispatcherNotReadyException;
import com.quatetro.openhr.exception.FeatureNotAvailableException;
import com.quatetro.openhr.exception.HRClientVersionTooLowException;
import com.quatetro.openhr.exception.HRResultSYSTEMERRORException;
import com.quatetro.openhr.exception.HRRuntimeException;
import com.quatetro.openhr.exception.MessageException;
import com.quatetro.openhr.exception.RequiredFixNotAvailableException;
import com.quatetro.openhr.exception.ServerFixNotAvailableException;
import com.quatetro.openhr.exception.SessionConnectionException;
import com.quatetro.openhr.exception.SessionRefreshException;
import com.quatetro.openhr.exception.UserConnectionException;
import com.quatetro.openhr.exception.VirtualSessionExpiredException;
import com.quatetro.openhr.msg.HRAnonymousMessage;
import com.quatetro.openhr.msg.HRMessage;
import com.quatetro.openhr.msg.HRMsgCheckVirtualSessions;
import com.quatetro.openhr.msg.HRMsgCloseInstance;
import com.quatetro.openhr.msg.HRMsgGetDispatcherState;
import com.quatetro.openhr.msg.HRMsgGetProcesses;
import com.quatetro.openhr.msg.HRMsgGetProtocolVersion;
import com.quatetro.openhr.msg.HRMsgGetSystemTopology;
import com.quatetro.openhr.msg.HRMsgGetVersions;
import com.quatetro.openhr.msg.HRMsgLogout;
import com.quatetro.openhr.msg.HRMsgOpenInstance;
import com.quatetro.openhr.msg.HRMsgRefreshInstance;
import com.quatetro.openhr.msg.HRResult;
import com.quatetro.openhr.msg.HRResultCheckVirtualSessions;
import com.quatetro.openhr.msg.HRResultGetDispatcherState;
import com.quatetro.openhr.msg.HRResultGetProcesses;
import com.quatetro.openhr.msg.HRResultGetProtocolVersion;
import com.quatetro.openhr.msg.HRResultGetSystemTopology;
import com.quatetro.openhr.msg.HRResultGetVersions;
import com.quatetro.openhr.msg.HRResultLogout;
import com.quatetro.openhr.msg.HRResultOpenInstance;
import com.quatetro.openhr.msg.HRResultRefreshInstance;
import com.quatetro.openhr.msg.MessageDescription;
import com.quatetro.openhr.security.NewPasswordCredential;
import com.quatetro.openhr.security.PasswordCredential;
import com.quatetro.openhr.security.Precision;
import com.quatetro.openhr.security.UserDescription;
import com.quatetro.openhr.socket.IMessageSender;
import com.quatetro.openhr.topology.ISystemTopology;
import com.quatetro.openhr.topology.impl.SystemTopology;
import com.quatetro.util.CollectionUtils;
import com.quatetro.util.ConfigurationUtils;
import com.quatetro.util.HRSystemProperty;
import com.quatetro.util.TDatatype;
import com.quatetro.util.TDateUtilities;
import com.quatetro.util.TFormatter;
import com.quatetro.util.TString;
import com.quatetro.util.TVariant;
import com.quatetro.wutil.WFile;
import com.quatetro.wutil.WThread;
import com.quatetro.wutil.xml.WXMLTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.collections.map.LRUMap;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.lang.StringUtils;
import org.xml.sax.InputSource;

/**
 * Internal implementation of an OpenHR session.<br>
 * A session must be {@link #connect() connected} before being used and {@link #disconnect() disconnected} when it is
 * no longer required. The configuration must be {@link HRSessionImpl#setConfiguration(Configuration) provided} to the
 * session before connecting it.<br>
 * Once connected, a session maintains an internal cache of the users that are connected through it.<br>
 * A work directory is required to store the session's files.
 */
public class HRSessionImpl extends AbstractSession {

	/**
	 * A scavenger in charge of removing users from cache if their virtual session is no longer valid on the
	 * dispatcher.<br>
	 * This scavenger extends WThread. It periodically performs the following steps:<br>
	 * <ol>
	 * <li>Retrieve the list of users from cache</li>
	 * <li>Send a message to the dispatcher to check whether their virtual sessions are still valid</li>
	 * <li>And finally, remove the users whose virtual session is invalid or expired from cache.</li>
	 * </ol>
	 */
	private final class UserScavenger extends WThread {

		private HRSessionImpl session;
		private long period;

		private UserScavenger(HRSessionImpl session, long period) {
			this.session = session;
			this.period = period;

			// Reuses the numeric suffix of the default thread name so that each scavenger gets a
			// distinct name.
			setName("UserScavenger-" + StringUtils.substringAfterLast(super.getName(), "-"));
			// Daemon, so a session left connected doesn't keep the JVM alive.
			setDaemon(true);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void runThread() {
			super.runThread();

			while (!isInterrupted()) {
				if (logger.isDebugEnabled()) {
					logger.debug("User scavenger is switching to sleep mode ...");
				}

				try {
					// Sleeps before the first check, so the first pass happens one full period
					// after the thread starts. An interrupt during sleep ends the loop; this is
					// how disconnect stops the thread.
					Thread.sleep(period);
				} catch (InterruptedException e) {
					if (logger.isDebugEnabled()) {
						logger.debug("User scavenger's sleep was interrupted");
					}

					break;
				}

				if (logger.isDebugEnabled()) {
					logger.debug("User scavenger is running ...");
				}

				// The whole check-and-remove pass holds the users lock, so no other thread sees or
				// changes the cache between sending the checks and unregistering users; dispatcher
				// round trips happen under this lock.
				synchronized (users) {
					if (!users.isEmpty()) {
						Map<String, HRResultCheckVirtualSessions.State> map =
								new LinkedHashMap<String, HRResultCheckVirtualSessions.State>(users.size());

						final List<String> ids = new ArrayList<String>(users.keySet());

						while (!ids.isEmpty()) {
							// Batches of at most 120 IDs per check message; e.g. 250 cached users
							// give three messages of 120, 120 and 10. Clearing the subList view
							// removes that batch from ids, so the loop ends once every ID has been
							// sent.
							final List<String> subList = ids.subList(0, Math.min(ids.size(), 120));

							HRMsgCheckVirtualSessions message = new HRMsgCheckVirtualSessions();
							message.addVirtualSessionIds(subList);

							HRResultCheckVirtualSessions result = (HRResultCheckVirtualSessions) session.sendMessage(message);
							map.putAll(result.getStates());

							subList.clear();
						}

						int count = 0;
						// Iterates over a copy of the keys because unregisterUser removes entries
						// from users while the loop runs; iterating users.keySet() directly would
						// fail on concurrent modification.
						final Set<String> keys = new TreeSet<String>(users.keySet());
						Iterator<String> iter = keys.iterator();

						while (iter.hasNext()) {
							String curVirtualSessionId = iter.next();
							HRResultCheckVirtualSessions.State state = map.get(curVirtualSessionId);

							// An ID missing from the dispatcher's answer gives a null state and
							// the user is kept; only INVALID and EXPIRED lead to removal.
							if (HRResultCheckVirtualSessions.State.INVALID.equals(state)
									|| HRResultCheckVirtualSessions.State.EXPIRED.equals(state)) {
								if (logger.isDebugEnabled()) {
									logger.debug("Virtual session <" + curVirtualSessionId
											+ "> isn't valid any more. Removing user from cache ...");
								}

								IHRUser user = users.get(curVirtualSessionId);
								unregisterUser(user);

								count++;
							}
						}

						if (logger.isDebugEnabled()) {
							if (count == 0) {
								logger.debug("No users were removed from cache");
							} else {
								logger.debug("Successfully removed " + Integer.toString(count) + " user(s) from cache");
							}
						}
					} else {
						if (logger.isDebugEnabled()) {
							logger.debug("No user to test");
						}
					}
				}
			}

			if (logger.isDebugEnabled()) {
				logger.debug("User scavenger thread stopped");
			}
		}
	}

	private static final String FILE_TOPOLOGY_CACHE = "topology.cache";

	private static final String FILE_TOPOLOGY_CRC = "topology.crc";

	/**
	 * The list of known dispatcher's protocol versions.<br>
	 * The connection fails if the dispatcher's protocol version isn't supported by one of these.
	 */
	private static final HRProtocolVersion[] KNOWN_PROTOCOL_VERSIONS = { new HRProtocolVersion(1, 1) };
	private static final String STAND_ALONE_SESSION_NAME = "Stand-alone session";
	private static final String CLUSTERED_SESSION_NAME = "Clustered session";
	private static final String DEFAULT_LOG_CONFIG_FILENAME = "ophrc_log.properties";
	private static final String DEFAULT_LOG_MESSAGE_FILENAME = "appli_messages.properties";

	/**
	 * The session's configuration.
	 */
	private Configuration configuration;

	/**
	 * The session's cache manager.
	 */
	private SessionCacheManager cacheManager;

	/**
	 * The name of the dictionary.<br>
	 * The platform name by default but can be overridden by configuration.
	 */
	private String dictionaryName;

	private ClientFixManager fixManager;

	/**
	 * A pool of tokens assigned to anonymous messages.
	 */
	private final ITokenPool tokenPool = new DynamicTokenPoolFactory().createPool(1296);

	/**
	 * The message sender for normal messages.<br>
	 * <code>null</code> if the session is not open.
	 */
	private IMessageSender normalMessageSender;

	/**
	 * The message sender for sensitive messages.<br>
	 * <code>null</code> if the session is not open.
	 */
	private IMessageSender sensitiveMessageSender;

	/**
	 * The message sender for privileged messages.<br>
	 * <code>null</code> if the session is not open.
	 */
	private IMessageSender privilegiedMessageSender;

	private String name;
	private char platformLanguage = ' ';
	private Set<String> processNames = new TreeSet<String>();
	private final AtomicReference<Future<ISystemTopology>> systemTopologyFuture =
			new AtomicReference<Future<ISystemTopology>>();
	private HROperatingSystem operatingSystem;
	private WThread userScavenger;
	private IManagedCacheBlobProvider managedCacheBlobProvider;

	/**
	 * Creates a new session.
	 */
	protected HRSessionImpl() {
		// Prohibit session creation except from some (authorized) entry points
	}

	/**
	 * Indicates whether a functionality is installed on the dispatcher.
	 * 
	 * @param feature
	 *            Functionality to be tested.
	 * @throws FeatureNotAvailableException
	 *             is thrown when the functionality is not available.
	 * @throws IOException
	 *             may occur when retrieving information about the available functionalities.
	 */
	public void checkFeature(HRFeature feature) throws FeatureNotAvailableException, IOException {
		assertSessionConnected();

		if (fixManager == null) {
			throw new FeatureNotAvailableException(feature, 2, "No fix manager");
		}

		fixManager.checkFeature(feature);
	}

	/**
	 * Checks if information requested by the selected process has access to the current role manager.
	 * 
	 * @param _process
	 *            The selected process
	 * @param _selection
	 *            The current selection with the selected process
	 * @param _writeableDataSections
	 *            An empty list to fill with datasections that are saisissables with the current role manager
	 * @return an array of
	 *         {@link HRDataSource} corresponding to information requested by the selected process and readable by the
	 *         current role manager
	 */
	private HRDataSource[] checkInformationRequest(
			final HRProcess _process, final HRSelection _selection, final List<String> _writeableDataSections)
					throws CheckProcessException {

		try {
			final String sDataStructure = _process.getDataStructure();

			// list of datasources to fill
			List<HRDataSource> lstDataSources = new LinkedList<HRDataSource>();

			// get process information
			HRMsgGetProcesses request = new HRMsgGetProcesses();
			request.addProcess(_process.getProcessName());

			HRResultGetProcesses result = (HRResultGetProcesses) sendMessage(request);

			// datasection list with read/write access to the current role manager
			List<HRResultGetProcesses.DataSection> dsect = result.getProcesses().get(0)
					.getDataSections();

			List<String> lstDataSections = new LinkedList<String>();
			List<String> lstParameterDataSections = new LinkedList<String>();

			Iterator<HRResultGetProcesses.DataSection> iter = dsect.iterator();

			while (iter.hasNext()) {
				HRResultGetProcesses.DataSection dataSection = iter.next();

				if (dataSection.getDataStructureName().equals(sDataStructure) && dataSection.isReadAllowed()) {
					IHRDataSection section = getDictionary().getDataStructureByName(sDataStructure)
							.getDataSectionByName(dataSection.getName());

					// sanity check
					if (section == null) {
						throw new CheckProcessException(
								_process.getProcessName(),
								"Error when checking information request with process <"
										+ _process.getProcessName()
										+ ">: data section "
										+ dataSection.getDataStructureName()
										+ dataSection.getName()
										+ " not found in OpenHR dictionary");
					}

					// ignore management dossiers
					if (section.isManagementDossier()) {
						continue;
					}

					// Virtual sections are never recorded as writable even when the role allows
					// writing, so forceUpdate leaves them alone.
					if (dataSection.isWriteAllowed() && !section.isVirtual()) {
						// the current role manager can write into this datasection;
						// add datasection to the list of writable sections
						if (!_writeableDataSections.contains(dataSection.getName())) {
							_writeableDataSections.add(dataSection.getName());
						}
					}

					if (section.isParameter()) {
						if (!dataSection.getName().equals("00")
								&& !lstParameterDataSections.contains(dataSection.getName())) {
							lstParameterDataSections.add(dataSection.getName());
						}
					} else {
						if (!dataSection.getName().equals("00")
								&& !lstDataSections.contains(dataSection.getName())) {
							lstDataSections.add(dataSection.getName());
						}
					}
				}
			}

			HRDataSource datasource = null;

			for (int i = 0; i < lstDataSections.size(); i++) {
				// Each data source holds at most 98 data sections plus section "00"; e.g. 200
				// sections give three sources holding 98, 98 and 4. Every new source starts with
				// "00", which is why "00" is left out of the lists below.
				if (i % 98 == 0) {
					// create a new datasource
					datasource = new HRDataSource(this.getSessionUser().getMainConversation(), this
							.getSessionUser().getRole());
					datasource.setProcessName(_process.getProcessName());
					datasource.setDataStructureName(sDataStructure);
					datasource.setSelection(_selection);
					datasource.addDataSectionNode("00");

					// add it in the list
					lstDataSources.add(datasource);
				}

				datasource.addDataSectionNode(lstDataSections.get(i));
			}

			HRParameterDataSource paramdatasource = null;

			for (int i = 0; i < lstParameterDataSections.size(); i++) {
				if (i % 98 == 0) {
					paramdatasource = new HRParameterDataSource(
							this.getSessionUser().getMainConversation(),
							this.getSessionUser().getRole());
					paramdatasource.setProcessName(_process.getProcessName());
					paramdatasource.setDataStructureName(sDataStructure);
					paramdatasource.addDataSectionNode("00");

					// add it in the list
					lstDataSources.add(paramdatasource);
				}

				paramdatasource.addDataSectionNode(lstParameterDataSections.get(i));
			}

			HRDataSource[] datasources = lstDataSources.toArray(new HRDataSource[lstDataSources.size()]);

			try {
				// activate datasources
				for (int i = 0; i < datasources.length; i++) {
					datasources[i].setActive(true);
				}

				// If activating any source fails, all of them are deactivated, including those
				// activated before the failure, and then the error is rethrown.
				return datasources;
			} catch (Exception e) {
				// deactivate datasources
				for (int i = 0; i < datasources.length; i++) {
					datasources[i].setActive(false);
				}

				throw e;
			}
		} catch (CheckProcessException e) {
			throw e;
		} catch (Exception e) {
			throw new CheckProcessException(_process.getProcessName(),
					"Error when checking information request with process <" + _process.getProcessName() + ">", e);
		}
	}

	public synchronized void checkProcess(String processName, int timeOut) throws CheckProcessException {

		// A timeout of -1 means there is no sender, so the finally block restores nothing. A
		// negative timeOut leaves the current sender timeout unchanged.
		int previousTimeout = normalMessageSender != null ? normalMessageSender.getTimeout() : -1;

		if (normalMessageSender != null && timeOut >= 0) {
			normalMessageSender.setTimeout(timeOut);
		}

		HRSelection selection = null;
		HRDataSource[] datasources = null;

		try {
			// Check process and get the corresponding HRProcess

			HRProcess process = getProcessByName(processName);

			if (process == null) {
				throw new CheckProcessException(processName, "Process <" + processName + "> not found");
			}

			// Create a test selection for this process

			selection = createSelection(process);

			// Check information request (<I> use) using the test selection

			List<String> lstSaisissables = new LinkedList<String>();
			// checkInformationRequest throws a CheckProcessException when a section is missing
			// from the dictionary.
			datasources = checkInformationRequest(process, selection, lstSaisissables);

			// Check update process (<U> use) using the test selection

			for (int i = 0; i < datasources.length; i++) {
				checkUpdate(process, datasources[i], lstSaisissables);
			}
		} finally {
			// Cleanup errors are swallowed so they can't hide an exception raised in the try
			// block.
			try {
				// restore timeout

				if (normalMessageSender != null && previousTimeout >= 0) {
					normalMessageSender.setTimeout(previousTimeout);
				}
				// deactivate selection
				if (selection != null) {
					selection.setActive(false);
				}
				// deactivate datasource
				if (datasources != null) {
					for (int i = 0; i < datasources.length; i++) {
						datasources[i].setActive(false);
					}
				}
			} catch (Exception e) {
				// do not throw exception from finally block
			}
		}
	}

	private HRSelection createSelection(HRProcess _process) throws CheckProcessException {

		try {
			String dataStructure = _process.getDataStructure();

			HRSelection selection = new HRSelection();

			selection.setConversation(getSessionUser().getMainConversation());
			selection.setRole(getSessionUser().getRole());
			selection.setProcessName(_process.getProcessName());
			selection.setDataStructureName(dataStructure);
			selection.setMaxDossiers(1);
			// The test selection keeps one dossier, the one with the lowest NUDOSS in the
			// structure's "00" table.
			selection.setSQLCondition("SELECT MIN(A.NUDOSS) FROM " + dataStructure + "00 A");
			selection.setActive(true);

			return selection;
		} catch (Exception e) {
			throw new CheckProcessException(_process.getProcessName(),
					"Error when checking selection with process <" + _process.getProcessName() + ">", e);
		}
	}

	private void checkUpdate(
			final HRProcess _process, final HRDataSource _datasource, final List<String> _lstSaisissables)
					throws CheckProcessException {

		try {
			// SIMULATION mode sends the commit below to the dispatcher for checking only; the
			// check is done through the update path.
			_datasource.setUpdateMode(UpdateMode.SIMULATION);

			{ // simulate an update where each saisissable column is field with a (non-null-nor-empty) default value
				// simulate update of the main dataset node
				HRDataNode main = (HRDataNode) _datasource.getDataNode();

				forceUpdate(main, _lstSaisissables);

				// simulate update of detail dataset nodes
				for (int i = 0; i < main.getChildCount(); i++) {
					HRDataNode node = (HRDataNode) main.getChild(i);

					forceUpdate(node, _lstSaisissables);
				}
			}

			// flush updates
			_datasource.commitChanges(true);
		} catch (Exception e) {
			throw new CheckProcessException(_process.getProcessName(),
					"Error when checking information update with process <" + _process.getProcessName() + ">", e);
		}
	}

	/**
	 * Connects the session but doesn't automatically connect the session user.
	 * 
	 * @throws SessionConnectionException
	 *             is thrown when the configuration isn't valid, a message cannot be sent or an error occurs when the
	 *             dispatcher handles a message.
	 * @throws IllegalStateException
	 *             is thrown when the session is already connected.
	 */
	@Override
	public void connect() throws SessionConnectionException {
		if (isConnected()) {
			throw new IllegalStateException("The session is already connected");
		}

		// Validate configuration
		try {
			checkConfiguration();
		} catch (ConfigurationException e) {
			throw new SessionConnectionException("The session's configuration isn't valid", e);
		}

		setState(State.CONNECTING);

		if (logger.isInfoEnabled()) {
			logger.info("1112", new Object[] { ConfigurationUtils.toString(configuration) });
		}

		// Initialize log manager configuration if needed
		if (!LogFactory.initFlag) {
			// Set log configuration file if necessary
			File logConfigFile = new File(getWorkDirectory(), DEFAULT_LOG_CONFIG_FILENAME);
			if (logConfigFile.exists()) {
				// The default log configuration file exists: use it
				LogFactory.setDefaultConfigurationFile(logConfigFile.getAbsolutePath());
			}

			// Set log messages file if necessary
			File messagesFile = new File(getWorkDirectory(), DEFAULT_LOG_MESSAGE_FILENAME);
			if (messagesFile.exists()) {
				// The default log messages file exists: use it
				LogFactory.setDefaultAppLogMsgFilename(messagesFile.getAbsolutePath());
			}

			// Set log output directory if necessary
			if (LogFactory.getDefaultLogOutput() == null) {
				// LogOuput is not set: use the work directory
				LogFactory.setDefaultLogOutput(getWorkDirectory().getAbsolutePath());
			}
		}

		// Create the user cache
		users = Collections.synchronizedMap(new LRUMap(configuration.getInt("session.user_cache_max_size", ConfigurationKeys.DEFAULT_SESSION_USER_CACHE_MAX_SIZE)));

		/* Verify the presence of an application ID */

		String configuredApplicationId = configuration.getString("session.application_id");
		boolean standAloneSession = false;

		// A blank application ID makes this a stand-alone session, and the dispatcher generates
		// the ID.
		if (!StringUtils.isBlank(configuredApplicationId)) {
			if (logger.isInfoEnabled()) {
				logger.info("1020", new Object[] { configuredApplicationId });
			}

			name = CLUSTERED_SESSION_NAME;
		} else {
			if (logger.isInfoEnabled()) {
				logger.info("1021", new Object[0]);
			}

			name = STAND_ALONE_SESSION_NAME;

			standAloneSession = true;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Cache directory set to <" + getCacheDirectory() + ">");
		}

		// Create the cache manager
		cacheManager = new SessionCacheManager(getCacheDirectory().getAbsolutePath());

		if (logger.isDebugEnabled()) {
			logger.debug("BLOB directory set to <" + getBlobDirectory() + ">");
		}

		try {
			if (logger.isInfoEnabled()) {
				logger.info("1014", new Object[] { getWorkDirectory().getAbsolutePath() });
			}

			// Create and open the message senders

			this.normalMessageSender = loadMessageSender(configuration, "normal_message_sender");
			this.sensitiveMessageSender = loadMessageSender(configuration, "sensitive_message_sender");
			this.privilegiedMessageSender = loadMessageSender(configuration, "privilegied_message_sender");

			/* Wait for dispatcher to be ready */

			int iMaxRetries = configuration.getInt("session.max_retry_to_wait_dispatcher", ConfigurationKeys.DEFAULT_SESSION_MAX_RETRY_TO_WAIT_DISPATCHER);
			// Waiting defaults to no retries and a 60-second interval; an interval of zero or less
			// falls back to 60.
			int iRetryInterval = configuration.getInt("session.retry_interval_to_wait_dispatcher", ConfigurationKeys.DEFAULT_SESSION_RETRY_INTERVAL_TO_WAIT_DISPATCHER);

			if (iRetryInterval <= 0) {
				// Use default value
				iRetryInterval = ConfigurationKeys.DEFAULT_SESSION_RETRY_INTERVAL_TO_WAIT_DISPATCHER;
			}

			if (!waitDispatcher(iMaxRetries, iRetryInterval)) {
				logger.error("3106", new Object[0]);
				throw new DispatcherNotReadyException("The dispatcher is not ready");
			}

			// Check protocol version
			checkProtocol();

			/* Get server versions (used for feature management) */

			if (logger.isInfoEnabled()) {
				logger.info("1015", new Object[0]);
			}

			try {
				initServerVersions();
			} catch (ClientVersionTooLowException ce) {
				throw new HRClientVersionTooLowException(ce.getServerVersion(), ce.getCurrentClientVersion(),
						ce.getMinimumClientVersion());
			}

			if (logger.isInfoEnabled()) {
				logger.info("1016", new Object[] { serverRelease });
			}

			/* Initialize client fix and feature manager */

			if (logger.isInfoEnabled()) {
				logger.info("1017", new Object[0]);
			}

			fixManager = new ClientFixManager(this);

			// Retrieve and apply the list of fixes to enable

			if (configuration.containsKey("debug.enabled_fixes")) {
				List<String> enabledFixes = Arrays.asList(configuration.getStringArray("debug.enabled_fixes"));

				if (logger.isDebugEnabled()) {
					logger.debug("Enabling fixes: " + enabledFixes);
				}

				fixManager.setEnabledFixes(enabledFixes);
			}

			// Retrieve and apply the list of fixes to disable

			if (configuration.containsKey("debug.disabled_fixes")) {
				List<String> disabledFixes = Arrays.asList(configuration.getStringArray("debug.disabled_fixes"));

				if (logger.isDebugEnabled()) {
					logger.debug("Disabling fixes: " + disabledFixes);
				}

				fixManager.setDisabledFixes(disabledFixes);
			}

			try {
				fixManager.checkMandatoryFixes();
			} catch (RequiredFixNotAvailableException re) {
				logger.error("3099", new Object[] { re.getFixName() });
				throw new ServerFixNotAvailableException(re.getFixName());
			}

			fixManager.logFeatureStatus();

			// Names set through setProcessNames before connect take priority. An empty configured
			// list means no filtering, while a missing list leaves the current set unchanged.
			if (processNames.isEmpty()) {
				// Load processes only if the processes haven't yet been defined
				List<String> list = CollectionUtils.cast(configuration.getList("session.process_list"));

				list = (List) OpenHRUtils.removeBlankStrings(list);

				if (list != null) {
					if (list.isEmpty()) {
						// Disable process filtering
						processNames = new TreeSet<String>();
					} else {
						processNames = new TreeSet<String>(list);
					}
				}
			}

			String previousApplicationId = cacheManager.getPreviousApplicationId();
			String previousInstanceId = cacheManager.getPreviousInstanceId();

			if (!StringUtils.isBlank(previousInstanceId) && !StringUtils.isBlank(previousApplicationId)) {
				logger.info("1024", new Object[] { previousApplicationId, previousInstanceId });
			}

			String[] values = configuration.getStringArray("session.languages");

			for (String value : values) {
				// Only the first character of each language is kept, in upper case;
				// checkConfiguration has already required exactly one character.
				languages.add(Character.toUpperCase(value.charAt(0)));
			}

			HRMsgOpenInstance openInstanceMessage = new HRMsgOpenInstance();

			openInstanceMessage.setApplicationId(configuredApplicationId);
			openInstanceMessage.setDebug(false);
			openInstanceMessage.setLanguage(getDefaultLanguage());
			openInstanceMessage.setPreviousApplicationId(previousApplicationId);
			openInstanceMessage.setPreviousInstanceId(previousInstanceId);

			if (processNames != null) {
				openInstanceMessage.setProcesses(processNames);
			}

			// Open the session
			HRResultOpenInstance result = (HRResultOpenInstance) sendMessageConcrete(openInstanceMessage);

			// Save the session's identifier

			cacheManager.saveSessionIDFile(result.getApplicationId(), result.getInstanceId());

			initialize(result, false, false);

			if (logger.isInfoEnabled()) {
				logger.info("1022", new Object[0]);
			}

			if (StringUtils.isBlank(configuredApplicationId)) {
				if (logger.isDebugEnabled()) {
					logger.debug("Opened stand-alone session with (generated) application ID <"
							+ result.getApplicationId() + "> and instance ID <" + instanceId + ">");
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("Opened clustered session with (explicit) application ID <" + configuredApplicationId
							+ "> and instance ID <" + instanceId + ">");
				}
			}
		} catch (SessionConnectionException e) {
			// Don't wrap a SessionConnectionException
			disposeMessageSenders();
			setState(State.DISCONNECTED);
			throw e;
		} catch (Exception e) {
			// Wrap any other exception to facilitate debugging
			disposeMessageSenders();
			setState(State.DISCONNECTED);
			throw new SessionConnectionException("Error when connecting OpenHR session", e);
		}

		/* Set the configuration property <session.user_cache_scavenger_enabled> to true to enable this feature */

		if (configuration.getBoolean("session.user_cache_scavenger_enabled", true)) {
			long period = configuration.getLong("session.user_cache_scavenger_period", ConfigurationKeys.DEFAULT_SESSION_USER_CACHE_SCAVENGER_PERIOD);

			if (logger.isDebugEnabled()) {
				logger.debug("Starting user scavenger thread with period set to <" + Long.toString(period)
						+ "> ms ...");
			}

			userScavenger = new UserScavenger(this, period);
			userScavenger.start();

			if (logger.isDebugEnabled()) {
				logger.debug("User scavenger thread started");
			}
		}

		// Reload role template cache

		long lifeTime = 0;

		if (!StringUtils.isBlank(configuration.getString("session.cached_role_template_life_time"))) {
			lifeTime = configuration.getLong("session.cached_role_template_life_time");

			if (logger.isDebugEnabled()) {
				logger.debug("Setting cached role template's life time to " + Long.toString(lifeTime) + " second(s) ...");
			}

			if (logger.isDebugEnabled()) {
				logger.debug("Cached role template's life time set to " + Long.toString(lifeTime) + " second(s)");
			}
		}

		// The configured life time is in seconds; the cache expects milliseconds, e.g. 60 becomes
		// 60000. 0 is passed when the property is blank.
		reloadRoleTemplateCache(1000 * lifeTime);

		boolean preloadRoleTemplateCache = configuration.getBoolean("session.preload_role_template_cache", false);

		if (preloadRoleTemplateCache) {
			if (logger.isDebugEnabled()) {
				logger.debug("Preloading session's role template cache ...");
			}

			try {
				roleTemplateEntityManager.preload(Entity.Type.ROLE_TEMPLATE);
			} catch (Exception e) {
				logger.error("3007", e, new Object[0]);
			}

			saveRoleTemplateCache();
		}

		// State becomes CONNECTED only once a dictionary is loaded; otherwise the session stays
		// CONNECTING.
		if (dictionary != null) {
			if (standAloneSession) {
				// Stand-alone session
				logger.info("1110", new Object[] { applicationId, instanceId });
			} else {
				// Clustered session
				logger.info("1111", new Object[] { applicationId, instanceId });
			}

			setState(State.CONNECTED);
		}
	}

	private void reloadRoleTemplateCache(long lifeTime) {
		File cacheFile = new File(getWorkDirectory(), "role-templates.cache");

		if (logger.isDebugEnabled()) {
			logger.debug("Reloading role template cache from file <" + cacheFile.getAbsolutePath() + "> ...");
		}

		MapEntityCache entityCache = new MapEntityCache(this, cacheFile);
		entityCache.setCheckEntityValidity(true);
		entityCache.setLifeTime(lifeTime);

		roleTemplateEntityManager = new CachedEntityManager(this, entityCache);
	}

	private void saveRoleTemplateCache() {
		File cacheFile = new File(getWorkDirectory(), "role-templates.cache");

		try {
			roleTemplateEntityManager.flushCache();
		} catch (Exception e) {
			logger.error("3005", e, new Object[] { cacheFile.getAbsolutePath() });
		}
	}

	/**
	 * Validates the session's configuration defined using {@link #setConfiguration(Configuration)} according to known
	 * rules (languages, work directory and application ID). The work directory is created if it doesn't exist and
	 * the configuration allows it.
	 * 
	 * @throws ConfigurationException
	 *             is thrown when the configuration isn't defined or a rule of the configuration isn't respected.
	 */
	protected void checkConfiguration() throws ConfigurationException {
		if (configuration == null) {
			throw new ConfigurationException("The configuration hasn't yet been defined");
		}

		/* Languages */

		boolean languageDefined = !StringUtils.isBlank(configuration.getString("session.language"));
		boolean severalLanguagesDefined = !StringUtils.isBlank(configuration.getString("session.languages"));

		if (languageDefined) {
			if (!severalLanguagesDefined) {
				// Copy the default language to the list of default languages

				logger.warn("2021", new Object[0]);
				// A single session.language is moved to session.languages, which changes the
				// configuration object the caller passed in.
				configuration.setProperty("session.languages", configuration.getProperty("session.language"));

				// Delete the <session.language> property
				configuration.clearProperty("session.language");
			} else {
				// The default language won't be used since both properties are defined

				logger.warn("2013", new Object[0]);
			}
		} else if (!severalLanguagesDefined) {
			// A configuration with no language isn't valid

			throw new ConfigurationException(
					"The session languages haven't been defined. Please set property <session.languages>");
		}

		// Check the given languages

		String[] values = configuration.getStringArray("session.languages");

		if (values.length == 0) {
			throw new ConfigurationException(
					"The session languages haven't been defined. Please set property <session.languages>");
		}

		for (String value : values) {
			if (value.length() != 1) {
				throw new ConfigurationException("The defined session languages contains an invalid language <"
						+ value + ">. A language must be a 1 character value");
			}
		}

		/* Working directory */

		String workDirectoryPath = configuration.getString("session.work_directory");

		if (StringUtils.isBlank(workDirectoryPath)) {
			throw new ConfigurationException(
					"The work directory (property <session.work_directory>) hasn't been defined");
		} else {
			File workDirectory = new File(workDirectoryPath);

			if (!workDirectory.exists()) {
				if (logger.isDebugEnabled()) {
					logger.debug("Work directory <" + workDirectory.getAbsolutePath() + "> doesn't exist");
				}

				boolean createWorkDirectoryIfNeeded = configuration.getBoolean(
						"session.create_work_directory_if_needed", false);

				if (logger.isDebugEnabled()) {
					logger.debug("Property <session.create_work_directory_if_needed> is set to <"
							+ createWorkDirectoryIfNeeded + ">");
				}

				if (!createWorkDirectoryIfNeeded) {
					throw new ConfigurationException("The given work directory <" + workDirectory.getAbsolutePath()
							+ "> doesn't exist");
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("Creating work directory <" + workDirectory.getAbsolutePath() + "> ...");
					}

					if (!workDirectory.mkdirs()) {
						throw new ConfigurationException("Unable to create work directory <"
								+ workDirectory.getAbsolutePath() + ">");
					} else {
						if (logger.isInfoEnabled()) {
							logger.info("1004", new Object[] { workDirectory.getAbsolutePath() });
						}
					}
				}
			}

			if (!workDirectory.isDirectory()) {
				throw new ConfigurationException("The given work directory <" + workDirectory.getAbsolutePath()
						+ "> isn't a directory");
			}
		}

		String applicationId = configuration.getString("session.application_id");

		if (!StringUtils.isBlank(applicationId)) {
			// A non-blank application ID must be 1 to 12 alphanumeric characters. A leading '*' is
			// reserved because the dispatcher's IDs starting with '*' mark stand-alone sessions.
			if (applicationId.length() > 12) {
				throw new ConfigurationException("The session's application ID (property <session.application_id>) "
						+ "must be between 1 and 12 characters. Invalid value is <" + applicationId + ">");
			}

			if (applicationId.startsWith("*")) {
				throw new ConfigurationException("The session's application ID (property <session.application_id>) "
						+ "can't start with a star (reserved character). Invalid value is <" + applicationId + ">");
			}

			if (!StringUtils.isAlphanumeric(applicationId)) {
				throw new ConfigurationException("The session's application ID (property <session.application_id>) "
						+ "must be alphanumeric. Invalid value is <" + applicationId + ">");
			}
		}
	}

	/**
	 * Retrieves all OpenHR users that are cached by the session.
	 * 
	 * @return An ArrayList containing all OpenHR users cached by the session. If no user is cached, a list of size 0 is
	 *         returned.
	 */
	public List<IHRUser> getUsers() {
		return new ArrayList<IHRUser>(users.values());
	}

	/**
	 * Retrieves the OpenHR users cached by the session with the given user ID.<br>
	 * Note that the returned list may be empty.
	 * 
	 * @return A List containing the cached OpenHR users with the given user ID.
	 */
	public List<IHRUser> getUsers(final String userId) {
		final List<IHRUser> list = new ArrayList<IHRUser>(8);

		// A blank userId always gives an empty list.
		if (!StringUtils.isBlank(userId)) {
			synchronized (this.users) {
				final Iterator<IHRUser> it = this.users.values().iterator();

				while (it.hasNext()) {
					final IHRUser curUser = it.next();

					if (userId.equals(curUser.getUserId())) {
						list.add(curUser);
					}
				}
			}
		}

		return list;
	}

	private String getHint() {
		return getHint(null);
	}

	/**
	 * A null hint falls back to the configured session.login_module_hint; any other value, even an
	 * empty one, is used as given.
	 */
	private String getHint(String hint) {
		if (hint == null) {
			return configuration.getString("session.login_module_hint");
		}

		return hint;
	}

	/**
	 * Connects an OpenHR user through this session.
	 * 
	 * @param loginId
	 *            Id of the user to connect
	 * @param password
	 *            Password for the user to connect
	 * @return The connected user
	 */
	public IHRUser connectUser(String loginId, String password) throws UserConnectionException,
			AuthenticationException {
		assertSessionConnected();

		return connectUser(loginId, password, null);
	}

	public IHRUser connectUser(String loginId, String password, String newPassword) throws UserConnectionException,
			AuthenticationException {
		assertSessionConnected();

		UserDescription userDescription = new UserDescription();
		userDescription.setLoginId(loginId);
		userDescription.addCredential(new PasswordCredential(password));

		if (!StringUtils.isBlank(newPassword)) {
			// Indicate this is a password modification
			userDescription.addCredential(new NewPasswordCredential(newPassword));
		}

		return connectUser(userDescription);
	}

	public IHRUser connectUser(UserDescription userDescription) throws UserConnectionException,
			AuthenticationException {
		assertSessionConnected();

		return connectUser(userDescription, getHint());
	}

	public IHRUser connectUser(UserDescription userDescription, String loginModuleHint) throws UserConnectionException,
			AuthenticationException {
		return connectUser(userDescription, getHint(loginModuleHint), null);
	}

	public IHRUser connectUser(UserDescription userDescription, String loginModuleHint, Precision precision)
			throws UserConnectionException, AuthenticationException, IllegalStateException {
		return connectUser(userDescription, loginModuleHint, precision, ' ');
	}

	public IHRUser connectUser(UserDescription userDescription, String loginModuleHint, Precision precision,
			char language) throws UserConnectionException, AuthenticationException, IllegalStateException {
		assertSessionConnected();

		HRUserImpl user = new HRUserImpl();

		user.setUserDescription(userDescription);
		user.setLoginModuleHint(getHint(loginModuleHint));
		user.setLoginLanguage(language);
		user.setSession(this);

		// Precision
		final Precision currentPrecision;

		if (precision != null) {
			currentPrecision = precision;
		} else {
			// An explicit precision wins over the configured default.
			currentPrecision = getDefaultRolePrecision();
		}

		user.setPrecision(currentPrecision);

		user.addUserChangeListener(this);

		user.connect();

		return user;
	}

	private Precision getDefaultRolePrecision() {
		Precision precision;

		if (configuration.containsKey("session.default_role_precision")) {
			final String precisionValue = configuration.getString("session.default_role_precision");

			if (!StringUtils.isBlank(precisionValue)) {
				// "max", in any case, selects MAX_LEVEL. A number is mapped through
				// Precision.byValue. A value that is not a number, or is out of range, falls back
				// to LEVEL_ONE with a warning.
				if ("max".equalsIgnoreCase(precisionValue)) {
					precision = Precision.MAX_LEVEL;
				} else {
					try {
						final int intValue = Integer.parseInt(precisionValue);
						precision = Precision.byValue(intValue);
					} catch (NumberFormatException e) {
						logger.warn("2018", new Object[] { "session.default_role_precision" });
						precision = Precision.LEVEL_ONE;
					} catch (IllegalArgumentException e) {
						logger.warn("2019", new Object[] { "session.default_role_precision" });
						precision = Precision.LEVEL_ONE;
					}
				}
			} else {
				// Use default value
				precision = Precision.LEVEL_ONE;
			}
		} else {
			// Use default value
			precision = Precision.LEVEL_ONE;
		}

		return precision;
	}

	/**
	 * Disconnects the session from the server.
	 * 
	 * @throws IllegalStateException
	 *             is thrown if the session is not connected.
	 */
	public void disconnect() {
		assertSessionConnected();

		setState(State.DISCONNECTING);

		if (logger.isInfoEnabled()) {
			logger.info("1001", new Object[0]);
		}

		// Save the role template cache

		saveRoleTemplateCache();

		// Clear the role template cache

		if (roleTemplates != null && !roleTemplates.isEmpty()) {
			roleTemplates.clear();
		}

		// Disconnect the session user

		if (sessionUser != null && sessionUser.isConnected()) {
			((HRSessionUserImpl) sessionUser).disconnect();
		}

		if (logger.isInfoEnabled()) {
			logger.info("1005", new Object[0]);
		}

		// Close the session
		HRResult result = null;

		try {
			result = sendMessage(new HRMsgCloseInstance());
		} catch (HRRuntimeException e) {
			// Already logged by sendMessage; go on releasing the session's resources
		}

		// The session ID file is removed only when the close message got an answer, so a failed
		// close leaves it for the next connect.
		if (result != null) {
			// Delete the session id file if we successfully closed the session
			cacheManager.deleteSessionIDFile();
		}

		// Reset session attributes
		dictionary = null;

		disposeMessageSenders();

		database = null;
		operatingSystem = null;
		databaseTablePrefix = null;
		platformLanguage = ' ';
		platformName = null;

		/* Try to delete the session's BLOB directory */

		File blobDirectory = getBlobDirectory();

		if (blobDirectory != null) {
			try {
				if (blobDirectory.exists()) {
					WFile.deleteDirectory(blobDirectory, true);
				}
			} catch (IOException e) {
				OPHRCLogger.main.error("9999", e, new Object[0]);
			}
		}

		/* Stop user scavenger thread */

		if (userScavenger != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Stopping user scavenger thread ...");
			}

			// The scavenger is stopped after the message senders are closed; if it wakes in
			// between, its checks fail instead of reaching the dispatcher.
			userScavenger.interrupt();

			try {
				userScavenger.join();
				userScavenger = null;
			} catch (Exception e) {
				// Not interesting
			}

			if (logger.isDebugEnabled()) {
				logger.debug("User scavenger thread successfully stopped");
			}
		}

		setState(State.DISCONNECTED);

		if (logger.isInfoEnabled()) {
			logger.info("1006", new Object[0]);
		}
	}

	/**
	 * Disconnects an OpenHR user from the server using his or her virtual session identifier.<br>
	 * If the user is cached by the session, it is disconnected directly; otherwise a logout message is sent for the
	 * virtual session.
	 * 
	 * @param virtualSessionId
	 *            The virtual session identifier of the user to disconnect
	 * @return <code>true</code> or <code>false</code> depending on whether the OpenHR user was actually disconnected
	 *         from the dispatcher
	 * @see IHRUser
	 */
	public boolean disconnectUser(String virtualSessionId) throws UserConnectionException {
		assertSessionConnected();

		IHRUser user = getUser(virtualSessionId);

		if (user != null) {
			user.disconnect();

			return true;
		}

		OPHRCLogger.main.info("1007", new Object[] { virtualSessionId });

		HRMsgLogout message = new HRMsgLogout();
		message.setVirtualSessionId(virtualSessionId);

		HRResultLogout result = (HRResultLogout) sendMessage(message);

		return result.isLogoutOk();
	}

	private void disposeMessageSenders() {
		if (normalMessageSender != null) {
			normalMessageSender.close();
			normalMessageSender = null;
		}

		if (sensitiveMessageSender != null) {
			sensitiveMessageSender.close();
			sensitiveMessageSender = null;
		}

		if (privilegiedMessageSender != null) {
			privilegiedMessageSender.close();
			privilegiedMessageSender = null;
		}
	}

	/**
	 * Sends a message to the dispatcher and waits for its response. Messages which don't require a user are given a
	 * token taken from the session's token pool, which is returned once the message has been sent.<br>
	 * The message sender is chosen according to the nature of the message.
	 * 
	 * @param message
	 *            The message to send to the dispatcher; cannot be null.
	 * @return The result object of the message just sent.
	 * @throws IllegalStateException
	 *             is thrown if the session isn't operable
	 */
	private HRResult sendMessageConcrete(HRMessage message) throws IOException, MessageException {

		// Checks the state, not the connected flag, so connect() can send its start-up messages
		// while the session is still CONNECTING.
		if (!getState().isOperable()) {
			throw new IllegalStateException("The session isn't connected");
		}

		if (message == null) {
			throw new IllegalArgumentException("The given message is null");
		}

		MessageDescription description = message.getMessageDescription();

		int token = 0;
		String threadId = null;

		if (description.isUserRequired()) {
			if (message.getUser() == null) {
				throw new MessageException("The message <" + description.getLabel() + "> requires a user to be sent");
			}

			if (message.getConversation() == null) {
				throw new MessageException("The message <" + description.getLabel()
						+ "> requires a conversation to be sent");
			}

			if (description.isRoleRequired()) {
				// Regular users sending role-bound messages must give a role and must not reuse
				// the session user's role; the session user itself is exempt from both rules.
				if (!(message.getUser() instanceof HRSessionUserImpl)) {
					if (message.getRole() == null) {
						throw new MessageException("The message <" + description.getLabel()
								+ "> requires a role to be sent");
					}

					if (sessionUser != null && message.getRole().equals(sessionUser.getRole())) {
						throw new MessageException("Can't send the message <" + description.getLabel()
								+ "> with a regular user and the session user's role");
					}
				}
			}
		} else {
			// Anonymous message: we have to assign a token
			token = tokenPool.getToken();
			// The token becomes a two-character base-36 thread ID, left-padded with '0'; e.g.
			// token 5 gives "05" and token 1295 gives "ZZ".
			threadId = StringUtils.leftPad(Integer.toString(token, 36).toUpperCase(), 2, '0');
			message.setThreadId(threadId);

			if (logger.isDebugEnabled()) {
				logger.debug("Sending anonymous message with token <" + threadId + "> ...");
			}
		}

		try {
			// Set the session object reference to the message
			message.setSession(this);

			// If the message requires fixes to be sent, check them now

			Set<String> mandatoryFixes = message.getMandatoryFixes();

			// Messages that need program fixes must name a process, and every fix must be
			// installed for that process's executable before anything is sent.
			if (!mandatoryFixes.isEmpty()) {
				HRProcess process = message.getProcess();

				if (process == null) {
					throw new MessageException("The message <" + message.getMessageDescription().getLabel()
							+ "> has no defined process but needs some program fixes to be sent");
				}

				Iterator<String> iter = mandatoryFixes.iterator();

				while (iter.hasNext()) {
					String curFixName = iter.next();

					if (!fixManager.hasProgramFix(process.getExecutable(), curFixName)) {
						throw new MessageException("Can't send message <"
								+ message.getMessageDescription().getLabel() + "> for the mandatory program fix <"
								+ curFixName + "> is missing for program <" + message.getProcessName() + ">");
					}
				}
			}

			// Select a message sender according to the nature of the message

			IMessageSender sender;
			HRMessage.Nature nature = message.getNature();

			if (HRMessage.Nature.NORMAL.equals(nature)) {
				sender = this.normalMessageSender;
			} else if (HRMessage.Nature.SENSITIVE.equals(nature)) {
				sender = this.sensitiveMessageSender;
			} else if (HRMessage.Nature.PRIVILEGIED.equals(nature)) {
				sender = this.privilegiedMessageSender;
			} else {
				throw new MessageException("Unable to find a suitable message sender to send message <"
						+ message.getMessageDescription().getLabel() + ">. Check the message's type");
			}

			// Send the message by delegating the writing to the message sender

			long start = System.nanoTime();

			HRResult result = sender.sendMessage(message);

			// Converts nanoseconds to milliseconds for the debug log only.
			long duration = (System.nanoTime() - start) / 1000000;

			if (logger.isDebugEnabled()) {
				logger.debug("Handled request " + message.getMessageDescription().getLabel() + " in " + duration
						+ " ms");
			}

			return result;
		} finally {
			// Return the allocated token to the pool

			if (threadId != null) {
				tokenPool.returnToken(token);

				if (logger.isDebugEnabled()) {
					logger.debug("Released token <" + threadId + ">");
				}
			}
		}
	}

	/**
	 * Logs a message if the session is still connected when it is finalized.
	 */
	@Override
	protected void finalize() throws Throwable {
		// Check if the session is connected

		if (isConnected()) {
			OPHRCLogger.main.info("1064", new Object[0]);
		}

		super.finalize();
	}

	/**
	 * Simulates an update of a {@link HRDataNode data node} whose data section is writable.<br>
	 * If the data node has a record, its first field is set to its own value; otherwise, a new record is added whose
	 * first field is set to a default value according to its datatype. The changes are then posted.
	 * 
	 * @param _dataNode
	 *            The data node that is subject to the update simulation
	 * @param _writeableDataSections
	 *            The names of the writable data sections
	 */
	private void forceUpdate(HRDataNode _dataNode, List<String> _writeableDataSections) {
		// Only nodes whose data section is writable are touched; the others are left unchanged.
		if (!_writeableDataSections.contains(_dataNode.getDataSectionName())) {
			return;
		}

		// An existing record is "updated" with its own value, so the simulated write keeps the
		// data as it is.
		if (_dataNode.first()) {
			// The data node has a record: update its first field with its current value
			_dataNode.edit();
			_dataNode.setValue(0, _dataNode.getValue(0));
		} else {
			// Otherwise, add a record

			// Create a default value according to the first field's type

			short datatype = _dataNode.getColumn(0).getDatatype();
			TVariant val = new TVariant(datatype);

			// Datatypes that have no case here keep the value built by the TVariant constructor.
			switch (datatype) {
				case TDatatype.CHAR:
					val.setChar(' ');
					break;
				case TDatatype.BYTE:
				case TDatatype.SHORT:
				case TDatatype.INTEGER:
				case TDatatype.LONG:
				case TDatatype.FLOAT:
				case TDatatype.DOUBLE:
				case TDatatype.MONETARY_AMOUNT:
					val.setInteger(0);
					break;
				case TDatatype.BIGINTEGER:
					val.setBigInteger(new BigInteger("0"));
					break;
				case TDatatype.BIGDECIMAL:
					val.setBigDecimal(new BigDecimal("0"));
					break;
				case TDatatype.BOOLEAN:
					val.setBoolean(false);
					break;
				case TDatatype.STRING:
					val.setString(" ");
					break;
				case TDatatype.DATE:
					val.setDate(0L);
					break;
				case TDatatype.TIME:
					val.setTime(0L);
					break;
				case TDatatype.DATETIME:
					val.setDatetime(0L);
					break;
				case TDatatype.DURATION:
					val.setDuration(0);
					break;
				case TDatatype.YEAR:
					val.setYear(new Date(0L));
					break;
				case TDatatype.MONTH:
					val.setMonth(new Date(0L));
					break;
			}

			_dataNode.add();
			_dataNode.setValue(0, val);
		}

		// Post the changes
		_dataNode.post();
	}

	/**
	 * Retrieves the BLOB directory that is used to store BLOB related to this session.<br>
	 * The BLOB directory is a sub-directory called "blobs" of the cache directory if it is defined, of the work
	 * directory otherwise.<br>
	 * If the BLOB directory doesn't exist, it is created.
	 * 
	 * @return The BLOB directory that is used by this session; null if the configuration hasn't been set.
	 */
	public File getBlobDirectory() {
		File directory = null;

		if (configuration != null) {
			String cacheDirectory = configuration.getString("session.cache_directory");

			if (cacheDirectory != null) {
				directory = new File(cacheDirectory, "blobs");
			} else {
				directory = new File(getWorkDirectory(), "blobs");
			}
		}

		// Create the blob directory if it doesn't exist yet
		if (directory != null && !directory.exists()) {
			// This getter also creates the directory as a side effect, even when it is only called
			// for logging.
			directory.mkdirs();
		}

		return directory;
	}

	/**
	 * Retrieves the cache directory that is used to maintain cache files over multiple sessions.<br>
	 * The work directory of the session is used if the cache directory isn't defined.
	 * 
	 * @return The cache directory that is used by this session; null if the configuration hasn't been set.
	 * @see #getWorkDirectory()
	 */
	public File getCacheDirectory() {
		if (configuration != null) {
			String cacheDirectory = configuration.getString("session.cache_directory");

			// A cache_directory key that is present but blank is not null, so it gives a relative
			// File instead of falling back to the work directory.
			return cacheDirectory == null ? getWorkDirectory() : new File(cacheDirectory);
		}

		return null;
	}

	public String getDictionaryName() {
		return this.dictionaryName;
	}

	/**
	 * Retrieves the name of the session.
	 * 
	 * @return A name for the session; null if the session is disconnected.
	 * @see #STAND_ALONE_SESSION_NAME
	 * @see #CLUSTERED_SESSION_NAME
	 */
	public String getName() {
		// The name is reported only while connected.
		return isConnected() ? name : null;
	}

	/**
	 * Retrieves the platform language of the connected platform, read from table PP10.
	 * 
	 * @return The language of the platform, or ' ' if the session isn't operable or the language is unknown.
	 */
	public synchronized char getPlatformLanguage() {
		if (!getState().isOperable()) {
			return ' ';
		}

		// A blank value means "not read yet", so a platform without a one-character language sends
		// the query again on every call.
		if (this.platformLanguage == ' ') {
			HRTechnicalExtractionSource extractionSource = null;

			try {
				extractionSource = new HRTechnicalExtractionSource(this);

				String query = "SELECT A.CDLANG FROM PP10 A WHERE A.CDPCOM=<QB>1<QE>";

				extractionSource.setSQLExtraction(query);
				extractionSource.setActive(true);

				if (extractionSource.getDataNode().getRecordCount() > 0) {
					String aLanguage = extractionSource.getDataNode().getValueAsString(0);

					// Values that are null or longer than one character are ignored, and the
					// cached value stays blank.
					if (aLanguage != null && aLanguage.length() == 1) {
						this.platformLanguage = aLanguage.charAt(0);
					}
				}
			} finally {
				if (extractionSource != null) {
					try {
						extractionSource.setActive(false);
					} catch (RuntimeException e) {
					}
				}
			}
		}

		return this.platformLanguage;
	}

	public Set<String> getProcessNames() {
		return this.processNames;
	}

	/**
	 * Retrieves the work directory that is used by this session to store its files.
	 * 
	 * @return The work directory that is used by this session; null if the configuration hasn't been set.
	 */
	public File getWorkDirectory() {
		if (configuration != null) {
			return new File(configuration.getString("session.work_directory"));
		}

		return null;
	}

	/**
	 * Retrieves whether the session is a clustered session, <i>i.e.</i> a connected session whose application ID
	 * doesn't start with a star.
	 * 
	 * @return true if the session is a clustered session; false otherwise.
	 */
	public boolean isClustered() {
		// The result depends on the application ID the dispatcher returned, not on the configured
		// one.
		return isConnected() && !StringUtils.isBlank(this.applicationId)
				&& !this.applicationId.startsWith("*");
	}

	/**
	 * Indicates whether a functionality is installed on the dispatcher.
	 * 
	 * @param feature
	 *            Functionality to be tested.
	 * @return true if the feature is installed; false otherwise.
	 * @throws IOException
	 *             can occur when retrieving information about available functionalities.
	 * @see HRFeature
	 */
	public boolean isFeatureAvailable(HRFeature feature) throws IOException {
		assertSessionConnected();

		return this.fixManager != null && this.fixManager.isFeatureAvailable(feature);
	}

	/**
	 * Indicates whether a feature is available for the program.<br>
	 * This methods makes a difference between a server feature available and a server feature available for a specific
	 * program.
	 * 
	 * @param program
	 *            Name of the program whose features are to be tested.
	 * @param feature
	 *            Feature to be tested.
	 * @return <code>true</code> if the feature is available for the program; <code>false</code> otherwise.
	 * @throws IOException
	 *             can occur when retrieving information about available functionalities.
	 * @see #isFeatureAvailable(HRFeature)
	 */
	public boolean isFeatureAvailable(final String program, final HRFeature feature) throws IOException,
			IllegalStateException {
		assertSessionConnected();

		return this.fixManager != null && this.fixManager.hasProgramFix(program, feature.getFixName());
	}

	/**
	 * Indicates whether a server fix is installed on the server.
	 * 
	 * @param fixName
	 *            Name of the fix to be tested.
	 * @return <code>true</code> is the fix is installed; <code>false</code> if not.
	 * @see ClientFixManager
	 */
	public boolean isServerFixInstalled(String fixName) {
		assertSessionConnected();

		if (this.fixManager == null) {
			// may happen if a method is invoked when the session is disconnected
			return false;
		}

		Set<String> fixes;

		try {
			fixes = this.fixManager.getInstalledServerFixes();
		} catch (IOException e) {
			throw new HRRuntimeException("I/O error when testing whether feature <" + fixName + "> is installed", e);
		}

		return fixes != null && fixes.contains(fixName);
	}

	/**
	 * Indicates whether the specified fix is installed on the server for the specified program.
	 * 
	 * @param program
	 *            Program name.
	 * @param fixName
	 *            Name of the fix to be tested.
	 * @return <code>true</code> if the fix is installed for the specified program; <code>false</code> otherwise.
	 * @see ClientFixManager
	 */
	public boolean isServerFixInstalled(String program, String fixName) {
		assertSessionConnected();

		if (this.fixManager == null) {
			// may happen if a method is invoked when the session is disconnected
			return false;
		}

		List<String> programFixes = this.fixManager.getProgramFixes(program);

		return programFixes != null && programFixes.contains(fixName);
	}

	/**
	 * Retrieves whether the session is a stand-alone session, <i>i.e.</i> a connected session whose application ID
	 * starts with a star.
	 * 
	 * @return true if the session is a stand-alone session; false otherwise.
	 */
	public boolean isStandAlone() {
		return isConnected() && !StringUtils.isBlank(this.applicationId)
				&& this.applicationId.startsWith("*");
	}

	private IMessageSender loadMessageSender(final Configuration configuration, final String prefix)
			throws InstantiationException, IllegalAccessException, ClassNotFoundException, ConfigurationException {

		String className = null;

		// Exactly one of <prefix>.security and <prefix>.class must be set; security maps to a
		// built-in sender class, while class names one directly.
		final boolean securityConfigured = configuration.containsKey(prefix + "." + "security");
		final boolean classNameConfigured = configuration.containsKey(prefix + "." + "class");

		if (securityConfigured) {
			if (classNameConfigured) {
				throw new ConfigurationException("The properties <" + prefix + "." + "security" + "> and <" + prefix
						+ "." + "class" + "> are both specified but they are mutually exclusive");
			}

			final String securityName = configuration.getString(prefix + "." + "security");
			final IMessageSender.Security security = IMessageSender.Security.byName(securityName);

			if (security == null) {
				throw new ConfigurationException("The property <" + prefix + "." + "security"
						+ "> has an invalid value <" + securityName + ">. Valid values are "
						+ IMessageSender.Security.getEnumMap().keySet());
			}

			className = security.getSenderClassName();
		} else if (classNameConfigured) {
			// Get the message sender's class name *without* applying default configuration value

			className = configuration.getString(prefix + "." + "class");

			if (StringUtils.isBlank(className)) {
				throw new ConfigurationException("The property <" + prefix + "." + "class" + "> has a blank value");
			}
		} else {
			// None of <security> and <class> are specified: issue an error

			throw new ConfigurationException("The property <" + prefix + "." + "security"
					+ "> is missing. Expected values are " + IMessageSender.Security.getEnumMap().keySet());
		}

		if (logger.isInfoEnabled()) {
			logger.info("1011", new Object[] { className });
		}

		// Loaded through this class's class loader; the sender must have a public no-argument
		// constructor.
		Class<?> cls = getClass().getClassLoader().loadClass(className);
		IMessageSender messageSender = (IMessageSender) cls.newInstance();

		if (messageSender != null) {
			// The property <prefix.use_configuration_with_prefix>, when not blank, gives the prefix
			// of the configuration properties the message sender is configured with

			final String prefixOverride = prefix + "." + "use_configuration_with_prefix";
			String prefixValue;

			// A non-blank use_configuration_with_prefix makes the sender read its settings under
			// another prefix, so several senders can share one block of settings.
			if (!StringUtils.isBlank(configuration.getString(prefixOverride))) {
				prefixValue = configuration.getString(prefixOverride);
			} else {
				prefixValue = prefix;
			}

			messageSender.configure(configuration, prefixValue);
		}

		return messageSender;
	}

	/**
	 * Initializes the session from the result of the session opening: identifiers, processes, database information,
	 * platform name and dictionary.
	 * 
	 * @param result
	 *            The result of the session opening
	 * @param refreshingSession
	 *            true if this method is called on session refresh; false otherwise.
	 * @param forceRefreshDictionary
	 *            whether the dictionary refresh is forced when refreshing the session
	 * @throws MessageException
	 */

	private void initialize(HRResultOpenInstance result, boolean refreshingSession, boolean forceRefreshDictionary)
			throws MessageException {

		applicationId = result.getApplicationId();
		instanceId = result.getInstanceId();

		processes.clear();

		for (HRProcess process : result.getProcesses()) {
			processes.put(process.getProcessName(), process);
		}

		// Maps the dispatcher's one-character database code to a numeric databaseId; any unknown
		// code gives 0.
		switch (result.getDatabaseId()) { // retrieve database identifier
		case '*':
			databaseId = HRDatabase.DB_PARADOX;
			break;
		case '2':
			databaseId = HRDatabase.DB_DB2;
			break;
		case '6':
			databaseId = HRDatabase.DB_DB2_6000;
			break;
		case 'E':
			databaseId = HRDatabase.DB_SYBASE;
			break;
		case 'F':
			databaseId = HRDatabase.DB_INFORMIX;
			break;
		case 'O':
			databaseId = HRDatabase.DB_ORACLE;
			break;
		case 'R':
			databaseId = HRDatabase.DB_SQLSERVER;
			break;
		default:
			databaseId = HRDatabase.DB_UNKNOWN;
		}

		databaseQuote = result.getDatabaseQuote();
		databaseDecimalSeparator = result.getDatabaseDecimalSeparator();

		platformName = result.getPlatform();

		final boolean preload = configuration.getBoolean("session.preload_system_topology", false);

		if (preload) {
			loadSystemTopologyAsync();
		}

		if (StringUtils.isBlank(configuration.getString("session.dictionary_name"))) {
			dictionaryName = platformName;
		} else {
			dictionaryName = configuration.getString("session.dictionary_name");
		}

		String dictionaryFilename = dictionaryName + ".dic";

		// Load dictionary from cache only if it has not yet been loaded
		if (!refreshingSession) {
			if (logger.isInfoEnabled()) {
				logger.info("1202", new Object[] { new File(cacheManager.getCacheDirectory(), dictionaryFilename)
						.getAbsolutePath() });
			}

			// Retrieve the cached dictionary

			Dictionary localDictionary = (Dictionary) cacheManager.loadObject(dictionaryFilename);

			if (localDictionary != null) {
				dictionary = localDictionary;
				dictionary.setLanguages(getLanguages());
				((Dictionary) dictionary).setSession(this);
			} else {
				logger.warn("2000", new Object[] { dictionaryFilename });
				// When there is no cached file, a new dictionary is built; refresh below will then
				// fill it.
				dictionary = newDictionary();
			}

			// Set the refresh packet size from property <session.dictionary_refresh_packet_size>
			// (250 by default)

			int refreshPacketSize = configuration.getInt("session.dictionary_refresh_packet_size", IHRDictionary.DEFAULT_REFRESH_PACKET_SIZE);
			dictionary.setRefreshPacketSize(refreshPacketSize);

			// Set whether the dictionary keeps its unused entities

			boolean keepUnusedEntities = configuration.getBoolean("session.dictionary_keep_unused_entities", false);

			dictionary.setKeepUnusedEntities(keepUnusedEntities);
		}

		// Always runs, on connect and on refresh, so a change made by setProcessNames reaches the
		// dictionary on the next refresh.
		dictionary.setProcesses(processNames);
		dictionary.setCompilationTimestamp(result.getDictionaryTimestamp());

		boolean forceDictionaryRefresh;

		if (!refreshingSession) {
			boolean refreshDictionaryOnStartUp = configuration.getBoolean("session.dictionary_refresh_on_startup",
					false);
			forceDictionaryRefresh = refreshDictionaryOnStartUp;
		} else {
			forceDictionaryRefresh = forceRefreshDictionary;
		}

		// Refresh the dictionary
		if (dictionary.refresh(forceDictionaryRefresh)) {
			// Save dictionary in cache only if it has been modified

			if (!cacheManager.save(dictionaryFilename, dictionary)) {
				OPHRCLogger.main.error("3002", new Object[] { dictionaryFilename });
			} else {
				OPHRCLogger.main.info("1200", new Object[] { dictionaryFilename });
			}
		} else {
			OPHRCLogger.main.info("1201", new Object[0]);
		}
	}

	private final void checkProtocol() throws MessageException, IOException, SessionConnectionException {
		if (logger.isDebugEnabled()) {
			logger.debug("Checking dispatcher protocol version...");

			StringBuilder builder = new StringBuilder("Supported versions are:");

			for (HRProtocolVersion version : KNOWN_PROTOCOL_VERSIONS) {
				builder.append("\n" + version);
			}

			logger.debug(builder);
		}

		HRResultGetProtocolVersion result = (HRResultGetProtocolVersion) sendMessageConcrete(new HRMsgGetProtocolVersion());

		this.dispatcherProtocolVersion = result.getProtocolVersion();

		if (logger.isInfoEnabled()) {
			logger.info("1113", new Object[] { this.dispatcherProtocolVersion });
			logger.info("1114", new Object[] { result.getDispatcherVersion() });
		}

		// The connection is refused unless the dispatcher's protocol is supported by one of
		// KNOWN_PROTOCOL_VERSIONS.
		if (!HRProtocolVersion.isSupported(this.dispatcherProtocolVersion, KNOWN_PROTOCOL_VERSIONS)) {
			throw new SessionConnectionException("Incompatible dispatcher protocol version <"
					+ this.dispatcherProtocolVersion + ">");
		}
	}

	private final void initServerVersions() throws ClientVersionTooLowException, MessageException, IOException {
		// Send the message corresponding to the response
		HRResultGetVersions result = (HRResultGetVersions) sendMessageConcrete(new HRMsgGetVersions());

		if (result != null) {
			this.serverRelease = new HRServerRelease(result.getCurrentServerVersion());
		} else {
			this.serverRelease = HRServerRelease.UNDEFINED;
		}
	}

	/**
	 * Refreshes the session with the dispatcher without forcing the dictionary refresh.
	 * 
	 * @throws IllegalStateException
	 *             is thrown if the session is not connected.
	 */
	public void refresh() throws SessionRefreshException {
		assertSessionConnected();
		refresh(false);
	}

	public void refresh(boolean forceRefreshDictionary) throws SessionRefreshException {
		assertSessionConnected();

		try {
			HRMsgRefreshInstance message = new HRMsgRefreshInstance();

			if (processNames != null) {
				message.setProcesses(processNames);
			}

			HRResultRefreshInstance result = (HRResultRefreshInstance) sendMessageConcrete(message);

			HRResultOpenInstance result2 = result.getOpenInstanceResult();

			// The refresh result takes the current IDs so that initialize keeps the existing
			// application and instance IDs.
			result2.setApplicationId(getApplicationId());
			result2.setInstanceId(getInstanceId());

			initialize(result2, true, forceRefreshDictionary);
		} catch (MessageException e) {
			throw new SessionRefreshException("Error when refreshing session", e);
		} catch (IOException e) {
			throw new SessionRefreshException("Error when refreshing session", e);
		}
	}

	/**
	 * Indicates whether a virtual session identifier corresponds to a valid virtual session.
	 * 
	 * @param virtualSessionId
	 *            The virtual session ID
	 * @return <code>true</code> if the virtual session is valid; <code>false</code> otherwise.
	 * @throws VirtualSessionExpiredException
	 *             is thrown if the virtual session has expired.
	 */
	public boolean isValidVirtualSessionId(String virtualSessionId) {
		HRMsgCheckVirtualSessions message = new HRMsgCheckVirtualSessions();
		message.addVirtualSessionId(virtualSessionId);

		HRResultCheckVirtualSessions result = (HRResultCheckVirtualSessions) sendMessage(message);

		HRResultCheckVirtualSessions.State state = result.getState(virtualSessionId);

		// Expired sessions throw an exception. Invalid or unknown ones return false.
		if (HRResultCheckVirtualSessions.State.VALID.equals(state)) {
			return true;
		} else if (HRResultCheckVirtualSessions.State.EXPIRED.equals(state)) {
			throw new VirtualSessionExpiredException(virtualSessionId);
		}

		return false;
	}

	/**
	 * Retrieves the user attached to an existing virtual session. If the user isn't cached by the session, a new
	 * {@link IHRUser} is created for the given virtual session.
	 * 
	 * @param virtualSessionId
	 *            The virtual session identifier of the valid virtual session.
	 * @return An {@link IHRUser} object attached to the specified virtual session ID.
	 */
	public IHRUser retrieveUser(String virtualSessionId) {
		assertSessionConnected();

		// The session user's reserved virtual session ID is rejected here; use getSessionUser()
		// instead.
		if (IHRSessionUser.VIRTUAL_SESSION_ID.equals(virtualSessionId)) {
			throw new IllegalArgumentException("The given virtual session ID denotes a session user's virtual "
					+ "session. Use method getSessionUser() instead to retrieve the session's user");
		}

		IHRUser user = getUser(virtualSessionId);

		if (user == null) {
			// The user is built from the virtual session ID alone and is not put in the cache.
			user = new HRUserImpl(this, virtualSessionId, this.getDefaultRolePrecision());
		}

		return user;
	}

	/**
	 * Sends an anonymous message using the session.
	 * 
	 * @param message
	 *            The message to be sent
	 * @throws IllegalStateException
	 *             is thrown if the session isn't operable
	 * @return The message result received from the server
	 * @see #sendMessage(HRMessage)
	 */
	public HRResult sendMessage(HRAnonymousMessage message) throws IllegalStateException {
		return sendMessage((HRMessage) message);
	}

	/**
	 * Sends a message to the dispatcher.<br>
	 * System errors returned by the dispatcher are logged and rethrown; I/O errors are logged and wrapped into a
	 * {@link HRRuntimeException}.
	 * 
	 * @param message
	 *            The message to send to the dispatcher; cannot be null.
	 * @return The result of the message sent.
	 * @throws HRResultSYSTEMERRORException
	 *             occurs if the dispatcher returns a system error.
	 * @throws IllegalStateException
	 *             is thrown if the session isn't operable
	 * @throws HRRuntimeException
	 *             is thrown if an I/O error occurs when sending the message.
	 */
	@Override
	public HRResult sendMessage(HRMessage message) {
		// Verify whether the session is really connected

		if (!getState().isOperable()) {
			// Throws before any message is handed on, so callers outside connect() cannot use a
			// session that isn't operable.
			throw new IllegalStateException("The session isn't connected");
		}

		try {
			return sendMessageConcrete(message);
		} catch (HRResultSYSTEMERRORException e) {
			if (e.isFatalError()) { // fatal
				OPHRCLogger.main.fatal("9001", new Object[] { message.toString(),
						e.getResult().getOneLineDescription() });
			} else {
				OPHRCLogger.main.error("3010", new Object[] { message.toString(),
						e.getResult().getOneLineDescription() });
			}

			// Rethrows the same exception after logging, with its stack trace reset to this point.
			throw (HRResultSYSTEMERRORException) e.fillInStackTrace();
		} catch (IOException e) {
			// This means a connection-level Exception has occurred. Log it with an ERROR severity

			OPHRCLogger.main.error("3011", e, new Object[0]);

			throw new HRRuntimeException("An I/O error occurred when sending a message", e);
		}
	}

	/**
	 * Waits for the dispatcher to be ready, asking its state and sleeping <code>retryInterval</code> seconds between
	 * attempts.<br>
	 * Note that if <code>maxRetries</code> is negative, the client waits forever for the dispatcher.
	 * 
	 * @param maxRetries
	 *            the maximal number of times to retry to wait for the dispatcher.
	 * @param retryInterval
	 *            the interval, in seconds, between two attempts.
	 * @throws MessageException
	 *             if an error occurs when sending the message.
	 * @return true if the dispatcher is ready; <code>false</code> if it never got ready after the allowed retries.
	 */
	private final boolean waitDispatcher(final int maxRetries, final int retryInterval) throws MessageException,
			IOException {

		int iTry = 0;

		while (true) {
			HRResultGetDispatcherState result = (HRResultGetDispatcherState) sendMessageConcrete(new HRMsgGetDispatcherState());

			if (result == null) {
				// A null answer is not treated as "not ready" and does not count as a retry; it
				// ends the wait with an exception.
				throw new RuntimeException("Unable to get OpenHR server's state");
			}

			if (result.isDispatcherReady()) {
				if (logger.isDebugEnabled()) {
					logger.debug("The dispatcher is ready");
				}

				break;
			}

			if (logger.isDebugEnabled()) {
				logger.debug("The dispatcher isn't ready yet");
			}

			// A negative maxRetries means wait forever. With maxRetries 0 the state is checked
			// once and the method fails at once; with maxRetries 3 the state is asked up to 4
			// times, with 3 sleeps in between.
			if (maxRetries < 0) {
				if (logger.isDebugEnabled()) {
					logger.debug("Retrying in " + retryInterval + " sec");
				}
			} else {
				if (iTry >= maxRetries) {
					if (logger.isDebugEnabled()) {
						logger.debug("No more try available, dispatcher isn't ready");
					}

					return false;
				}

				if (logger.isDebugEnabled()) {
					logger.debug("Retrying in " + retryInterval + " sec (" + (maxRetries - iTry) + " tr"
							+ ((maxRetries - iTry) > 1 ? "ies" : "y") + " remaining)");
				}
			}

			// An interrupt doesn't stop the wait; the retry count still goes up.
			try {
				// The interval is in seconds; multiplying by a long literal keeps large values
				// from overflowing int.
				Thread.sleep(retryInterval * 1000L);
			} catch (InterruptedException e) {
				// Ignore InterruptedException
			}

			iTry++;
		}

		return true;
	}

	public Configuration getConfiguration() {
		// The configuration is hidden until the session is connected, even though setConfiguration
		// has stored it.
		return isConnected() ? configuration : null;
	}

	public void setConfiguration(final Configuration configuration) {
		this.configuration = configuration;
	}

	public void setProcessNames(final Set<String> processNames) {
		this.processNames = processNames;
	}

	public synchronized HROperatingSystem getOperatingSystem() {
		if (!isConnected()) {
			return null;
		}

		if (this.operatingSystem == null) {
			// Set before the query so that a failed or empty extraction still caches the
			// blank-value operating system and is not tried again.
			this.operatingSystem = HROperatingSystem.fromChar(' ');
			HRTechnicalExtractionSource extraction = new HRTechnicalExtractionSource(this);

			extraction
					.setSQLExtraction("SELECT CDSYST FROM PL10 A, PP10 B WHERE A.CDPLLO=B.CDPLLO AND B.CDPCOM=<QB>1<QE>");
			extraction.setActive(true);

			try {
				TDataNode datanode = extraction.getDataNode();

				if (datanode.getRecordCount() > 0) {
					// Only the first character of the first row's CDSYST is used.
					this.operatingSystem = HROperatingSystem.fromChar(datanode.getValueAsString(0).charAt(0));
				}
			} finally {
				if (extraction.isActive()) {
					extraction.setActive(false);
				}
			}
		}

		return this.operatingSystem;
	}

	/**
	 * Creates an object that allows undoable updates of BLOB for a process.
	 * 
	 * @param process
	 *            Name of the process on which modifications are to be applied.
	 * @param conversation
	 *            The conversation giving access to the affected records.
	 * @param role
	 *            The role of the user who edits the records.
	 * @return A new BLOB update manager, backed by a BLOB cache using the session's BLOB provider.
	 */
	public IUndoableBlobUpdateManager newBlobUpdateManager(String process, IHRConversation conversation, IHRRole role) {
		IBlobCache cache = new BlobCache(process, getBlobProvider(), conversation, role);

		return new UndoableBlobUpdateManager(new BlobUpdateManagerFactory(), cache);
	}

	/**
	 * Retrieves the session's BLOB provider.<br>
	 * The returned instance is the session's {@link #getManagedCacheBlobProvider() managed cache BLOB provider}.
	 */
	public synchronized IBlobProvider getBlobProvider() {
		return getManagedCacheBlobProvider();
	}

	public synchronized IManagedCacheBlobProvider getManagedCacheBlobProvider() {
		if (this.managedCacheBlobProvider == null) {
			this.managedCacheBlobProvider = new CachedBlobProvider(getBlobDirectory());
		}

		return this.managedCacheBlobProvider;
	}

	private void loadSystemTopologyAsync() {
		// Checking and then setting the reference is not atomic, so two threads calling at the
		// same time can each start a load.
		if (this.systemTopologyFuture.get() == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("System topology hasn't been loaded. Asynchronously loading it ...");
			}

			ExecutorService executorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
				/**
				 * {@inheritDoc}
				 */
				@Override
				public Thread newThread(final Runnable runnable) {
					final Thread thread = new Thread(runnable);
					// Thread name is "SystemTopologyLoader" followed by the number taken from the
					// default thread name.
					thread.setName("SystemTopologyLoader" + StringUtils.substringAfterLast(thread.getName(), "-"));

					return thread;
				}
			});

			if (logger.isDebugEnabled()) {
				logger.debug("Submitting load task ...");
			}

			Future<ISystemTopology> future = executorService.submit(new Callable<ISystemTopology>() {
				public ISystemTopology call() throws Exception {
					final String topologyFileName = HRSystemProperty.OPENHR_SYSTEM_TOPOLOGY_DESCRIPTION_FILE.getValue();
					ISystemTopology systemTopology = null;

					// The description file named by the system property always wins over the
					// dispatcher's topology and the cached copy.
					if (!StringUtils.isBlank(topologyFileName)) {
						if (logger.isDebugEnabled()) {
							logger.debug("Using system topology description from file <" + topologyFileName + ">");
						}

						systemTopology = new SystemTopology(WXMLTools.loadXMLDocument(new File(topologyFileName)),
								isFeatureInstalled(HRFeature.JDBC_PROFILES));
					} else {
						HRResultGetSystemTopology result = (HRResultGetSystemTopology) sendMessage(new HRMsgGetSystemTopology());

						if (result == null) {
							throw new RuntimeException("Unable to retrieve response message");
						}

						final String xml = result.getEncodedTopology();

						if (HRSystemProperty.OPENHR_CACHE_SYSTEM_TOPOLOGY_DESCRIPTION.isTrue()) {
							final String newCRC = Long.toString(TString.getCRC32(xml));
							final File crcFile = new File(getWorkDirectory(), FILE_TOPOLOGY_CRC);
							final File cacheFile = new File(getWorkDirectory(), FILE_TOPOLOGY_CACHE);

							String oldCRC = "";

							// The cached serialized topology is used only when both files exist
							// and the stored CRC32 matches the CRC32 of the freshly received XML.
							if (crcFile.exists() && cacheFile.exists()) {
								oldCRC = WFile.readString(crcFile);

								if (oldCRC.equals(newCRC)) {
									if (OPHRCLogger.main.isDebugEnabled()) {
										OPHRCLogger.main.debug("Loading cached system topology ...");
									}

									systemTopology = new SystemTopology(WXMLTools.loadXMLDocument(new InputSource(
											new FileInputStream(cacheFile))), isFeatureInstalled(HRFeature.JDBC_PROFILES));
								} else if (OPHRCLogger.main.isDebugEnabled()) {
									OPHRCLogger.main.debug("Cached system topology description is out-of-date");
								}
							}
						}

						boolean loaded = false;

						if (systemTopology == null) {
							systemTopology = new SystemTopology(result.getSystemTopologyDescription(),
									isFeatureInstalled(HRFeature.JDBC_PROFILES));
							loaded = true;
						}

						// Files are written only when the topology was built from the dispatcher
						// response and not taken from the cache.
						if (HRSystemProperty.OPENHR_CACHE_SYSTEM_TOPOLOGY_DESCRIPTION.isTrue() && loaded) {
							final File fileCRC = new File(getWorkDirectory(), FILE_TOPOLOGY_CRC);
							final File fileSite = new File(getWorkDirectory(), FILE_TOPOLOGY_CACHE);

							WFile.writeString(fileCRC, Long.toString(TString.getCRC32(xml)));
							WFile.writeBytes(fileSite, result.getSerializedTopology());
						}
					}

					final int minYearInt = systemTopology.getEnvironment().getInputFormat().getAcceptedMinYear();
					final int maxYearInt = systemTopology.getEnvironment().getInputFormat().getAcceptedMaxYear();

					// The allowed date range runs from 1 January of the minimum year at 00:00:00
					// to 31 December of the maximum year at 23:59:59. It is set in the global
					// TFormatter, so it applies to everything in the JVM.
					lowestAllowedDate = TDateUtilities.DateStruct.createDate(minYearInt, 1, 1, 0, 0, 0);
					highestAllowedDate = TDateUtilities.DateStruct.createDate(maxYearInt, 12, 31, 23, 59, 59);

					TFormatter.setMinimalDate(lowestAllowedDate);
					TFormatter.setMaximalDate(highestAllowedDate);

					if (logger.isDebugEnabled()) {
						logger.debug("System topology has been successfully loaded");
					}

					return systemTopology;
				}
			});

			this.systemTopologyFuture.set(future);

			// shutdown() lets the task already submitted finish, then the single worker thread
			// ends.
			executorService.shutdown();
		}
	}

	public ISystemTopology getSystemTopology() throws Exception {
		if (!getState().isOperable()) {
			return null;
		}

		if (this.systemTopologyFuture.get() == null) {
			loadSystemTopologyAsync();
		}

		// Blocks until the load has finished; any error from the load task comes back here wrapped
		// in an ExecutionException.
		return this.systemTopologyFuture.get().get();
	}

	public void refreshTopology() {
		assertSessionConnected();
		// Only clears the reference to the finished load; the next getSystemTopology call starts a
		// new one.
		this.systemTopologyFuture.set(null);
	}
}
