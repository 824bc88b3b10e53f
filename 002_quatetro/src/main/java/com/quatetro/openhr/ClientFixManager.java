package com.quatetro.openhr;

import com.quatetro.openhr.exception.FeatureNotAvailableException;
import com.quatetro.openhr.exception.HRRuntimeException;
import com.quatetro.openhr.exception.RequiredFixNotAvailableException;
import com.quatetro.openhr.internal.FixManager;
import com.quatetro.openhr.msg.HRMsgGetProgramFixes;
import com.quatetro.openhr.msg.HRMsgGetServerFixes;
import com.quatetro.openhr.msg.HRResultGetProgramFixes;
import com.quatetro.openhr.msg.HRResultGetServerFixes;
import com.quatetro.util.HRSystemProperty;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

/** Represents the OPENHR API side's fix manager. */
public final class ClientFixManager extends FixManager {
    
    /**
     * Only the features listed here are reported by logFeatureStatus, and in this order. A feature
     * left out can still be tested through isFeatureAvailable or checkFeature, but it never
     * appears in the log.
     */
    private static final HRFeature[] KNOWN_FEATURES = new HRFeature[] { 
        HRFeature.SERVICE_PACK_1_FOR_DESIGN_SERVER_70,
	    HRFeature.EVENT_MANAGEMENT,
	    HRFeature.INBOUND_OUTBOUND_CHANNELS, 
	    HRFeature.USER_LANGUAGE_SWITCH, 
	    HRFeature.ESP_STAGE_14,
	    HRFeature.DMS_2_1,
	    HRFeature.MULTISTEP_SIMULATION,
	    HRFeature.LDAP_FOR_CONTRACTORS,
	    HRFeature.EV10_EXTENDED,
	    HRFeature.EXTENDED_BLOB_MANAGEMENT,
	    HRFeature.JDBC_PROFILES,
	    HRFeature.RGAA,
	    HRFeature.EXTENDED_BLOB_MANAGEMENT,
	    HRFeature.JDBC_PROFILES,
	    HRFeature.ERROR_GROUPING,
	    HRFeature.TECHNICAL_PARTITIONING_OF_TABLES,
	    HRFeature.DARJEELING
    };
	
	/** The session. */
	private IHRSession session;
	/**
	 * Cache of program fix lists, keyed by program name. The map is also the lock used by
	 * getProgramFixes. Only non-null lists are stored, so a program the server returned nothing
	 * for is asked for again on every call.
	 */
	private Map<String,List<String>> programFixes = new HashMap<String, List<String>>();
    
	public ClientFixManager(IHRSession session) {
		// The release is read from the argument before the field is set, so session must be
		// non-null here.
		super(session.getServerRelease());
		this.session = session;
	}
	
	/**
	 * Returns the names of installed server fixes. Installed fixes means that theirs items, data structure elements... are present
	 * on server side.
	 */
	@Override
	protected Set<String> getInstalledServerFixNames() throws IOException {
		HRMsgGetServerFixes message = new HRMsgGetServerFixes();
		// The whole fix list is requested. Only fixes flagged as present are kept below.
		message.setWholeFixList(true);
		Map<String, HRResultGetServerFixes.Fix> fixes = ((HRResultGetServerFixes) session.sendMessage(message)).getFixes();
		// TreeSet returns the names in sorted order and keeps a name only once, even if several
		// entries carry it.
		Set<String> set = new TreeSet<String>();
		for (Iterator<HRResultGetServerFixes.Fix> it = fixes.values().iterator(); it.hasNext();) {
			HRResultGetServerFixes.Fix fix = it.next();
			if (fix.isPresent()){
				set.add(fix.getName());
			}
		}
		return set;
	}
	
	/**
	 * Tests the availability of a feature.
	 * @param feature the feature to be tested
	 * @return a boolean true only if the feature is available
	 * @throws IOException --
	 */
	public boolean isFeatureAvailable(HRFeature feature) throws IOException {
		// Statuses 1 to 3 all mean "not available". Any other value is treated as an internal
		// error and thrown.
		int status = getFeatureStatus(feature);
		switch (status) {
		   case HRFeature.STATUS_AVAILABLE: return true;
		   case HRFeature.STATUS_BAD_SERVER_RELEASE:
		   case HRFeature.STATUS_UNKNOWN:
		   case HRFeature.STATUS_FIX_NOT_INSTALLED: return false;
		   default: throw new HRRuntimeException("Unexpected fix status <" + status + ">");
		}
	}
	
	// 0 = available, 1 = bad server release, 2 = unknown, 3 = fix not installed
	private int getFeatureStatus(HRFeature feature) throws IOException {
        // A null feature, or one with no fix name, is reported as unknown (2). isFeatureAvailable
        // then returns false instead of throwing.
        if (feature == null) {
            return HRFeature.STATUS_UNKNOWN;
        }
        String fixName = feature.getFixName();
        if (fixName == null) {
            return HRFeature.STATUS_UNKNOWN;
        }
        // Maps the fix status to the numeric codes passed to FeatureNotAvailableException in
        // checkFeature. Any unlisted status also becomes unknown (2).
        switch (getFixStatus(fixName)) {
            case AVAILABLE: return HRFeature.STATUS_AVAILABLE;
            case BAD_SERVER_RELEASE: return HRFeature.STATUS_BAD_SERVER_RELEASE;
            case UNKNOWN: return HRFeature.STATUS_UNKNOWN;
            case NOT_INSTALLED: return HRFeature.STATUS_FIX_NOT_INSTALLED;
           default: return HRFeature.STATUS_UNKNOWN;
        }
	}
	
	/**
	 * Tests the availability of a feature and throws an exception if it is not available.<BR>
	 * This method is convenient for API code.
	 * @param feature the feature to be tested
	 * @throws FeatureNotAvailableException if the feature is not available
	 * @throws IOException --
	 */
	public void checkFeature(HRFeature feature) throws FeatureNotAvailableException, IOException {
		// A null feature passes silently. Status 0 matches no case, so an available feature
		// returns without throwing.
		if (feature != null) {
			// The description is fetched before the status so that the status 1 message can quote
			// the required server release.
			FixDescription fix = getServerFixDescription(feature.getFixName());
			switch (getFeatureStatus(feature)) {
				case HRFeature.STATUS_BAD_SERVER_RELEASE:
					throw new FeatureNotAvailableException(feature, HRFeature.STATUS_BAD_SERVER_RELEASE,
						"Feature <" + feature.getDescription() + "> needs a server release higher or equals to " 
						+     fix.getServerAvailability() + " (current server release is " + session.getServerRelease() + ")");
				case HRFeature.STATUS_UNKNOWN:       
					throw new FeatureNotAvailableException(feature, HRFeature.STATUS_UNKNOWN,
						"Feature <" + feature.getDescription() + "> is unknown");
				case HRFeature.STATUS_FIX_NOT_INSTALLED:
					throw new FeatureNotAvailableException(feature, HRFeature.STATUS_FIX_NOT_INSTALLED,
						"Feature <" + feature.getDescription() + "> needs the server fix <" + feature.getFixName() + "> to be installed");
			}
		}
	}
	
	/**
	 * Logs details of the feature set. <BR>
	 * It is for information only.
	 */
	public void logFeatureStatus() {
	    OPHRCLogger.connection.info("1018", new Object[0]);
        for (int i = 0; i < KNOWN_FEATURES.length; i++) {
            HRFeature feature = KNOWN_FEATURES[i];
            boolean available;
            try {
                available = isFeatureAvailable(feature);
            } catch (IOException e) {
                throw new HRRuntimeException("I/O error when testing feature's availability", e);
            }
            if (available) {
	             OPHRCLogger.connection.info("1089", new Object[] {feature.getDescription() + " (" + feature.getFixName() + ")"}); 
            } else {
	              OPHRCLogger.connection.info("1090", new Object[] {feature.getDescription() + " (" + feature.getFixName() + ")"}); 
            }
        }
	}
    
    /**
     * Returns the list of program fix names installed on the server. The list is read from server and <b>not from the server fix list</b>. <br> 
     * The list content tells in particular the <b>presence of program elements</b>.
     * @param _sProgramName the name of the program whose fixes are to be retrieved
     * @return the list of names of the program fixes; null if the server returned no result.
     */

    @SuppressWarnings("unchecked")
	public List<String> getProgramFixes(String _sProgramName) {
    	// Lookup, load and store happen under one lock, so a second caller for the same program
    	// finds the cached list. While one server round trip is in progress, every other caller
    	// waits, whatever program it asks for.
    	synchronized (programFixes) {
	    	List<String> fixes = programFixes.get(_sProgramName);
	    	if (fixes == null) {
	    		fixes = loadProgramFixes(_sProgramName);
	    		if (fixes != null) {
	    			programFixes.put(_sProgramName, fixes);
	    		}
	    	}
    		return fixes;
    	}
    }
    
    private List<String> loadProgramFixes(String programName) {
    	    HRMsgGetProgramFixes message = new HRMsgGetProgramFixes();
    	    message.addProgramName(programName);	
    	    HRResultGetProgramFixes result = (HRResultGetProgramFixes)session.sendMessage(message);
    	    if (result != null) {
    	    	return result.getProgramFixes(programName);
    	    }
    	    else {
			     OPHRCLogger.main.info("1008", new Object[] {programName});	
    		     return null;
    	    }
    }
    
	/**
	 * Tests if a program fix is present. Tests also for identical fixes in the same program or dependancies between fixes (program fixes tree)
	 * @param programName the name of the program where the fix is tested
	 * @param fixName the name of the pgrogram fix to be tested
	 * @return true if the given fix name exists; false if the program is not registered, the fix is unknown or if the fix is not installed
	 */
	public boolean hasProgramFix(String programName, String fixName) {
	   // The checks run in a fixed order. A reached integration release accepts first, a future
	   // availability release rejects next, then an included fix can accept, and only after that
	   // are the server list and the dependencies consulted.
	   FixDescription fix = getProgramFixDescription(fixName);
	   if (fix == null) {
	      return false;
	   }
  	   // Example: a fix integrated in release R counts as present on any session at release R or
  	   // later, without asking the server.
  	   if (!fix.getServerIntegration().equals(HRServerRelease.UNDEFINED) && session.getServerRelease().compareTo(fix.getServerIntegration()) >= 0) {
 		   return true;
	   }		
	   // If the fix is available only from a release above the current one, the answer is false
	   // even if the server list names the fix.
	   if (!fix.getServerAvailability().equals(HRServerRelease.UNDEFINED) && fix.getServerAvailability().compareTo(session.getServerRelease()) > 0)	{
		   return false;
	   }
  	   String includeFix = fix.getIncludeFix();
 	   if (!StringUtils.isBlank(includeFix)) {
    	  // Each link of the include chain is resolved by the same rules, recursively.
    	  if (hasProgramFix(programName, includeFix)) {
  		      return true;
		  }
	   }
	   List<String> programFixList = getProgramFixes(programName);
	   // A null list (the server returned no result) is treated the same as a list that lacks the
	   // fix.
	   if (programFixList == null || !programFixList.contains(fix.getName())) {
		  return false;
	   }    	
       String[] dependencies = fix.getDependencies();
       // Every dependency must itself pass hasProgramFix. An empty dependency array accepts.
       for (int i = 0; i < dependencies.length; i++) {
           if (!hasProgramFix(programName, dependencies[i])) {
    	      return false;
		   }
	   }
       return true;
   	}
    
	/**
	 * Tests the presence of all mandatory fixes (installed for the current server release , not the fixes installed from the beginning of times) 
	 * @throws RequiredFixNotAvailableException if one or more mandatory fixes are missing
	 * @throws IOException -- 
	 */
    @Override
    public void checkMandatoryFixes() throws RequiredFixNotAvailableException, IOException {
		// When this system property is true, the mandatory fix check is skipped entirely.
		if (HRSystemProperty.OPENHR_DISABLE_CLIENT_PREREQUISITE_CHECK.isTrue()) { 
			return;
		}
    	super.checkMandatoryFixes();
    }

	/**
	 * The client side always reports caching as enabled to FixManager.
	 */
	@Override
	protected boolean cacheEnabled() {
		return true;
	}
    
}
