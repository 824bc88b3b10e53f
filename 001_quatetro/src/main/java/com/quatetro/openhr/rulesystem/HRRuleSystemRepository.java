package com.quatetro.openhr.rulesystem;

import com.quatetro.logging.LogFactory;
import com.quatetro.openhr.HRApplication;
import com.quatetro.openhr.HRSessionFactory;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.IHRUser;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.dossier.HRDossier;
import com.quatetro.openhr.dossier.HRDossierCollection;
import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HRDossierCollectionParameters;
import com.quatetro.openhr.dossier.HRDossierFactory;
import com.quatetro.openhr.dossier.HRDossierListIterator;
import com.quatetro.openhr.dossier.HRKey;
import com.quatetro.openhr.dossier.IHRDossierFactory;
import com.quatetro.openhr.exception.AuthenticationException;
import com.quatetro.openhr.exception.HRException;
import com.quatetro.openhr.exception.HRRuntimeException;
import com.quatetro.openhr.exception.SessionBuildException;
import com.quatetro.openhr.exception.SessionConnectionException;
import com.quatetro.openhr.exception.UserConnectionException;
import com.quatetro.util.TException;
import com.quatetro.util.TString;

import java.io.File;
import java.util.Comparator;
import java.util.StringTokenizer;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * The HRRuleSystemRepository has a main role of creating containers (
 * HRDossierCollection) and loading dossiers into them for the programmer.
 */
public class HRRuleSystemRepository extends HRBaseRuleSystemRepository {

	// The unique instance of this class.
	private static HRRuleSystemRepository hrRuleSystemRepository = null;

	/**
	 * Private constructor.
	 */
	private HRRuleSystemRepository() {
	}

	/**
	 * Returns the unique repository.
	 * 
	 * @return HRRuleSystemRepository - a repository.
	 */
	public synchronized static HRRuleSystemRepository getInstance() {
		// Lazily creates the single instance; the method is synchronized so concurrent first calls
		// cannot build two repositories.
		if (hrRuleSystemRepository == null) {
			hrRuleSystemRepository = new HRRuleSystemRepository();
		}
		return hrRuleSystemRepository;
	}

	/**
	 * Returns a container where dossiers will go.
	 * 
	 * @param conversation
	 *            the conversation context.
	 * @param role
	 *            the role context.
	 * @param hrDossierCollectionParameters
	 *            some parameters for a better effiency.
	 * @param dossierFactory
	 *            a dossier factory used by the loading process.
	 */
	public HRDossierCollection getHRDossierCollection(IHRConversation conversation, IHRRole role,
			HRDossierCollectionParameters hrDossierCollectionParameters, IHRDossierFactory dossierFactory)
			throws TException, HRDossierCollectionException {
		// A new collection is built on every call, so each caller gets its own container bound to
		// the given conversation, role and factory.
		return new HRDossierCollection(hrDossierCollectionParameters, conversation, role,
				dossierFactory);
	}

	/**
	 * Loads dossiers in the given container and returns an iterator over them.
	 * 
	 * @param rSystemCode
	 *            a unique system code.
	 * @param directoryList
	 *            a list of directory code.
	 * @param hrDossierCollection
	 *            the container for the loaded dossiers.
	 */
	public HRDossierListIterator load(String rSystemCode, String[] directoryList,
			HRDossierCollection hrDossierCollection) throws HRDossierCollectionException {
		// The single rule system code is wrapped in a one-element array so all code-based
		// overloads share the selector path.
		HRDossierCodeSelector hrDossierCodeSelector = new HRDossierCodeSelector(new String[] { rSystemCode },
				directoryList, this, getDatabase());

		return load(hrDossierCodeSelector, hrDossierCollection);
	}

	/**
	 * Loads dossiers in the given container and returns an iterator over them.
	 * 
	 * @param rSystemCodeList
	 *            a list of unique system code.
	 * @param directoryCode
	 *            a directory code.
	 * @param hrDossierCollection
	 *            the container for the loaded dossiers.
	 */
	public HRDossierListIterator load(String[] rSystemCodeList, String directoryCode,
			HRDossierCollection hrDossierCollection) throws HRDossierCollectionException {
		// Here the directory code is the one wrapped, so the selector combines every given rule
		// system with that one directory.
		HRDossierCodeSelector hrDossierCodeSelector = new HRDossierCodeSelector(rSystemCodeList,
				new String[] { directoryCode }, this, getDatabase());

		return load(hrDossierCodeSelector, hrDossierCollection);
	}

	/**
	 * Loads dossiers in the given container and returns an iterator over them.
	 * 
	 * @param rSystemCode
	 *            a unique system code.
	 * @param directoryCode
	 *            a directory code.
	 * @param hrDossierCollection
	 *            the container for the loaded dossiers.
	 */
	public HRDossierListIterator load(String rSystemCode, String directoryCode,
			HRDossierCollection hrDossierCollection) throws HRDossierCollectionException {
		HRDossierCodeSelector hrDossierCodeSelector = new HRDossierCodeSelector(new String[] { rSystemCode },
				new String[] { directoryCode }, this, getDatabase());

		return load(hrDossierCodeSelector, hrDossierCollection);
	}

	/**
	 * Loads dossiers in the given container and returns an iterator over them.
	 * 
	 * @param sql
	 *            a sql expression.
	 * @param hrDossierCollection
	 *            the container for the loaded dossiers.
	 */
	public HRDossierListIterator load(String sql, HRDossierCollection hrDossierCollection)
			throws HRDossierCollectionException {
		OPHRCLogger.rulesystem.info("1410");
		// The SQL text is passed to the collection as is; this method neither checks nor rewrites
		// it.
		return hrDossierCollection.loadDossiers(sql);
	}

	/**
	 * Loads dossiers in the given container and returns an iterator over them.
	 * 
	 * @param sql
	 *            a sql expression.
	 * @param firstDossier
	 *            first dossier of matching request.
	 * @param maxDossier
	 *            maximum number of dossiers.
	 * @param hrDossierCollection
	 *            the container for the loaded dossiers.
	 */
	public HRDossierListIterator load(String sql, int firstDossier, int maxDossier,
			HRDossierCollection hrDossierCollection) throws HRDossierCollectionException {
		OPHRCLogger.rulesystem.info("1410");
		// Paging is left entirely to the collection; this method does not check firstDossier or
		// maxDossier.
		return hrDossierCollection.loadDossiers(sql, firstDossier, maxDossier);
	}

	/**
	 * Loads dossiers in the given container and returns an iterator over them.
	 * 
	 * @param hrDossierCodeSelector
	 *            a dossier selector.
	 * @param hrDossierCollection
	 *            the container for the loaded dossiers.
	 */
	public HRDossierListIterator load(HRDossierCodeSelector hrDossierCodeSelector,
			HRDossierCollection hrDossierCollection) throws HRDossierCollectionException {
		OPHRCLogger.rulesystem.info("1410");
		// Every code-based overload ends here, so a log or check added at this point covers all of
		// them.
		return hrDossierCollection.loadDossiers(hrDossierCodeSelector);
	}

	/**
	 * Comparator used to sort result.
	 */
	private static class HRDossierKeyComparator implements Comparator<HRDossier> {
		public int compare(HRDossier aHRDossier1, HRDossier aHRDossier2) {
			// Both keys are cast to HRKey, so a dossier whose key is another type makes sorting
			// throw ClassCastException.
			return ((HRKey) aHRDossier1.getDossierKey()).compareTo((HRKey) aHRDossier2.getDossierKey());
		}
	}

	/**
	 * Command line entry point: connects a user and logs the dossiers selected
	 * by the given rule systems and directories.
	 */
	public static void main(String[] args) {
		String paramFilePath = null;
		String iniDirPath = null;
		String hrUser = null;
		String hrPassword = null;
		String rsList = null;
		String dirList = null;
		String sql = null;
		String roleCanonicalForm = null;

		// Usage is printed on every run, even when the arguments are valid.
		System.err
				.println("usage: jre com.quatetro.openhr.rulesystem.HRRuleSystemRepository -xc:\\app\\params.xml -ic:\\app\\configuration -uHRUSER -pSECRET -rFRG;FRP -dDRA -oMANAGER(ORG_UNIT_1)");

		System.err.println();
		System.err
				.println("  -i       Path to directory of configuration files: openhr.properties, ophrc_log.properties. Required.");
		System.err.println("  -u       HR Access user. Required.");
		System.err.println("  -p       HR Access password. Required.");
		System.err.println("  -o       Canonical form of the user's role to use. Required.");
		System.err.println("  -r       Rule system list, separated by semi column. optional.");
		System.err.println("  -d       Directory list, separated by semi column. optional.");
		System.err.println("  -s       Population select order. optional.");

		if (args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				String arg = args[i];
				// Arguments not starting with "-" are skipped silently; only an unknown "-" option
				// stops the program.
				if (arg.startsWith("-")) {
					if (arg.startsWith("-x")) {
						// The value follows the two-letter prefix with no space, e.g. "-uHRUSER"
						// gives "HRUSER".
						paramFilePath = arg.substring(2);
					} else if (arg.startsWith("-i")) {
						iniDirPath = arg.substring(2);
						// Logging is configured as soon as -i is seen, so options parsed before it
						// run with the earlier log settings.
						LogFactory.getLogConfig().configure(
							iniDirPath + System.getProperty("file.separator") + "ophrc_log.properties");
					} else if (arg.startsWith("-u")) {
						hrUser = arg.substring(2);
					} else if (arg.startsWith("-p")) {
						hrPassword = arg.substring(2);
					} else if (arg.startsWith("-r")) {
						rsList = arg.substring(2);
					} else if (arg.startsWith("-d")) {
						dirList = arg.substring(2);
					} else if (arg.startsWith("-s")) {
						sql = arg.substring(2);
					} else if (arg.startsWith("-o")) {
						roleCanonicalForm = arg.substring(2);
					} else {
						System.err.println("Command line error.");
						System.exit(1);
					}
				}
			}
		} else {
			System.err.println("Command line error. Missing arguments");
			System.exit(1);
		}
		if (TString.isEmpty(paramFilePath)) {
			System.err.println("Command line error. Missing parameters file path");
			System.exit(1);
		}
		if (TString.isEmpty(iniDirPath)) {
			System.err.println("Command line error. Missing parameters configuration directory path");
			System.exit(1);
		}
		if (TString.isEmpty(hrUser)) {
			System.err.println("Command line error. Missing user name");
			System.exit(1);
		}
		if (TString.isEmpty(hrPassword)) {
			System.err.println("Command line error. Missing password");
			System.exit(1);
		}
		if (TString.isEmpty(roleCanonicalForm)) {
			System.err.println("Command line error. Missing role canonical form");
			System.exit(1);
		}

		Configuration configuration;
		try {
			// openhr.properties must be inside the -i directory; a read failure ends the run with
			// an unchecked exception.
			configuration = new PropertiesConfiguration(new File(iniDirPath, "openhr.properties"));
		} catch (ConfigurationException e) {
			throw new HRRuntimeException("Unable to read configuration", e);
		}
		// IHRSession creation
		// ////////////////////////////////////////////////////////////////////
		IHRSession mySession = null;

		try {
			mySession = HRSessionFactory.getFactory().createSession(configuration);
		} catch (SessionBuildException exc) {
			HRApplication.getLogger().fatal("Unable to connect session", exc);
			System.exit(1);
		} catch (SessionConnectionException e) {
			HRApplication.getLogger().fatal("Unable to connect session", e);
			System.exit(1);
		}
		// A session can be built without error yet still not be connected, so this is checked
		// separately.
		if (!mySession.isConnected()) {
			HRApplication.getLogger().fatal("Unable to connect session");
			System.exit(1);
		}

		// connecting a user
		// ///////////////////////////////////////////////////////////////////

		IHRUser hrUserObj = null;

		try {
			hrUserObj = mySession.connectUser(hrUser, hrPassword);
			// A user who is not connected is only logged here; execution goes on to the role
			// lookup.
			if (!hrUserObj.isConnected()) {
				HRApplication.getLogger().fatal("Unable to connect user");
			}
		} catch (UserConnectionException exc) {
			HRApplication.getLogger().fatal("Unable to connect user", exc);
			System.exit(1);
		} catch (AuthenticationException exc) {
			HRApplication.getLogger().fatal("Unable to connect user", exc);
			System.exit(1);
		}

		// The role must be one of the connected user's roles; null is handled just below.
		IHRRole role = hrUserObj.getRole(roleCanonicalForm);

		if (role == null) {
			HRApplication.getLogger().fatal(
				"The role with given canonical form <" + roleCanonicalForm
						+ "> isn't one of the user's roles");
			System.exit(1);
		}

		HRDossierCollectionParameters hrDossierCollectionParameters = new HRDossierCollectionParameters();
		// The structure, process and data sections of the dossier collection come from the -x file
		try {
			hrDossierCollectionParameters.loadParameters(paramFilePath);
		} catch (Exception exc) {
			HRApplication.getLogger().fatal("Unable to read the parameters file <" + paramFilePath + ">", exc);
			System.exit(1);
		}

		// Getting the rule system repository
		// ////////////////////////////////////////////////////////////
		HRRuleSystemRepository hrRuleSystemRepository = getInstance();

		// Initializing Rule systems list
		// //////////////////////////////////////////////////////
		StringTokenizer st = new StringTokenizer(rsList != null ? rsList : "", ";");
		// countTokens is read before any nextElement call, so the array exactly fits the tokens
		// still to be read.
		String[] completeRSList = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreElements()) {
			completeRSList[i] = (String) st.nextElement();
			i++;
		}
		st = new StringTokenizer(dirList != null ? dirList : "", ";");
		String[] completeDirList = new String[st.countTokens()];
		i = 0;
		while (st.hasMoreElements()) {
			completeDirList[i] = (String) st.nextElement();
			i++;
		}

		// Initializing the repository with rule systems
		// ////////////////////////////////////////////
		hrRuleSystemRepository.initRepository(completeRSList, hrUserObj.getMainConversation(), role);

		// Creating a dossier collection
		// //////////////////////////////////////////////////////
		try {
			HRDossierCollection dossColl = hrRuleSystemRepository.getHRDossierCollection(
				hrUserObj.getMainConversation(), role, hrDossierCollectionParameters, new HRDossierFactory(
					HRDossierFactory.TYPE_DOSSIER_CODE));

			// Loading dossiers
			// ///////////////////////////////////////////////////
			HRDossierCodeSelector hrDossierCodeSelector = new HRDossierCodeSelector(completeRSList,
					completeDirList, hrRuleSystemRepository, mySession.getDatabase());

			// Dossiers are chosen by the -s select order when it is given, otherwise by the code
			// selector.
			HRDossierListIterator dossierItr = !TString.isEmpty(sql) ? hrRuleSystemRepository.load(sql, dossColl)
					: hrRuleSystemRepository.load(hrDossierCodeSelector, dossColl);

			// Sorting by dossier key gives the logged descriptions a stable order.
			dossierItr.sort(new HRDossierKeyComparator());
			while (dossierItr.hasNext()) {
				HRApplication.getLogger().debug(dossierItr.nextDossier().getDescription());
			}

		} catch (HRException exc) {
			HRApplication.getLogger().debug(exc.getMessage());
			HRApplication.getLogger().error("9999", exc);
		} catch (TException exc) {
			HRApplication.getLogger().debug(exc.getMessage());
			HRApplication.getLogger().error("9999", exc);
		}

		// Disconnecting user / session
		// ///////////////////////////////////////////////////
		try {
			// A failed user disconnect is ignored, so the session disconnect below still runs.
			hrUserObj.disconnect();
		} catch (UserConnectionException exc) {
		}
		mySession.disconnect();
	}
}
