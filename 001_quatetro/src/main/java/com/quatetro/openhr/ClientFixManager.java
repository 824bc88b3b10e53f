/*
 * Decides on the client side whether server fixes and program fixes are present, by sending
 * messages through the session. It supplies the base FixManager with the installed server fix
 * names, then turns the base fix status into the numeric feature codes that isFeatureAvailable and
 * checkFeature use. hasProgramFix resolves program fixes from release numbers, included fixes and
 * dependencies, and it caches each program's fix list for later calls.
 */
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

public final class ClientFixManager extends FixManager {


    /**
     * The features reported by logFeatureStatus, in this order.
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
      HRFeature.EXTENDED_BLOB_MANAGEMENT
    };


    private IHRSession session;

    /**
     * Cache of program name to applied fix names. It is read and filled only under a lock on this
     * map.
     */
    @SuppressWarnings("unchecked")
	private Map<String, List<String>>	    programFixes	    = new HashMap<String, List<String>>();



    public ClientFixManager(IHRSession _sess) {
      super(_sess.getServerRelease());
      this.session = _sess;
    }

    @SuppressWarnings("unchecked")
	@Override
	protected Set<String> getInstalledServerFixNames() throws IOException {
      HRMsgGetServerFixes msg = new HRMsgGetServerFixes();
      msg.setWholeFixList(true);
      HRResultGetServerFixes result = (HRResultGetServerFixes) session.sendMessage(msg);
      Map<String, HRResultGetServerFixes.Fix> allFixesMap = result.getFixes();
      Set<String> installedNames = new TreeSet<String>();
      Iterator<HRResultGetServerFixes.Fix> fixIt = allFixesMap.values().iterator();
      while (fixIt.hasNext()) {
        HRResultGetServerFixes.Fix ifix = fixIt.next();
        if (ifix.isPresent()) {
          installedNames.add(ifix.getName());
        }
      }
      return installedNames;
    }

    public boolean isFeatureAvailable(HRFeature _cfg) throws IOException {
      // Status 0 is the only available case; codes 1, 2 and 3 all give false.
      int feature = getFeatureStatus(_cfg);
      switch (feature) {
        case 0:
          return true;
        case 2:
        case 3:
        case 1:
          return false;
        default:
          throw new HRRuntimeException("Unexpected fix status <" + feature + ">");
      }
    }

    // 0 = available, 1 = bad server release, 2 = unknown, 3 = not installed
    private int getFeatureStatus(HRFeature _cfg) throws IOException {
      // Starts as 2, so a null feature or a null fix name is reported as unknown without calling
      // getFixStatus. A status outside the four cases also keeps 2.
      int result = 2;
      if (_cfg != null) {
        String name = _cfg.getFixName();
        if (name != null) {
          switch (getFixStatus(name)) {
            case AVAILABLE:
              result = 0;
              break;
            case NOT_INSTALLED:
              result = 3;
              break;
            case UNKNOWN:
              result = 2;
              break;
            case BAD_SERVER_RELEASE:
              result = 1;
              break;
          }
        }
      }
      return result;
    }

    public void checkFeature(HRFeature feature) throws FeatureNotAvailableException, IOException {
    	if (feature != null) {
	    	// The server fix description is read before the switch because the code 1 message
	    	// quotes its availability release. A null feature, or status 0, returns without
	    	// throwing.
	    	FixManager.FixDescription serverFix = getServerFixDescription(feature.getFixName());
		    switch (getFeatureStatus(feature)) {
		      case 3:
		        throw new FeatureNotAvailableException(feature, 3, "Feature <" + feature.getDescription() + "> needs the server fix <" + feature.getFixName() + "> to be installed");
		      case 1:
		        throw new FeatureNotAvailableException(feature, 1, "Feature <" + feature.getDescription() + "> needs a server release higher or equals to " + serverFix.getServerAvailability()  + " (current server release is " + session.getServerRelease() + ")");
		      case 2:
		        throw new FeatureNotAvailableException(feature, 2, "Feature <" + feature.getDescription() + "> is unknown");
		    }
    	}
    }

    public void logFeatureStatus() {
      OPHRCLogger.connection.info("1018");
      for (int i = 0; i < KNOWN_FEATURES.length; i++) {
        HRFeature feature = KNOWN_FEATURES[i];
        boolean available = false;
        try {
          available = isFeatureAvailable(feature);
        } catch(IOException ioe) {
          // An I/O failure stops the loop, so the features after it are not logged.
          throw new HRRuntimeException("I/O error when testing feature's availability", ioe);
        }

        if (available)
          OPHRCLogger.connection.info("1089", new Object[] {feature.getFixName() + " (" + feature.getDescription() + ")"});
        else
          OPHRCLogger.connection.info("1090", new Object[] {feature.getFixName() + " (" + feature.getDescription() + ")"});
      }
    }

    private List<String> getProgramFixes(String _sProgramName) {
      List<String> applied = null;
      synchronized(programFixes) {
        applied = programFixes.get(_sProgramName);
        // A null load result is not cached, so the next call asks the server again.
        if (applied == null) {
          applied = loadProgramFixes(_sProgramName);
          if (applied != null) {
            programFixes.put(_sProgramName, applied);
          }
        }
      }
      return applied;
    }

    private List<String> loadProgramFixes(String _sProgramName) {
      List<String> lProgramFixes = null;
      HRMsgGetProgramFixes msgGetProgramFix = new HRMsgGetProgramFixes();
      msgGetProgramFix.addProgramName(_sProgramName);
      // A null result is logged with the program name, and null is returned.
      HRResultGetProgramFixes resGetProgramFixes = (HRResultGetProgramFixes) session.sendMessage(msgGetProgramFix);
      if (resGetProgramFixes != null) {
        lProgramFixes = resGetProgramFixes.getProgramFixes(_sProgramName);
      } else {
        OPHRCLogger.main.info("1008", new Object[] { _sProgramName } );
      }
      return lProgramFixes;
    }

    /**
     * Rules are checked in this order. With no description the fix is absent. If a defined
     * integration release is at or below the current server release, the fix is present. If a
     * defined availability release is above the current release, the fix is absent. If an included
     * fix is present, so is this one. Otherwise the fix must be in the program's loaded list, and
     * every dependency must pass these same checks.
     */
    public boolean hasProgramFix(String programName, String fixName) {
    	FixDescription fixDesc = getProgramFixDescription(fixName);
      if (fixDesc == null) {
        return false;
      }
      if (!fixDesc.getServerIntegration().equals(HRServerRelease.UNDEFINED) && session.getServerRelease().compareTo(fixDesc.getServerIntegration()) >= 0) {
        return true;
      }
      if (!fixDesc.getServerAvailability().equals(HRServerRelease.UNDEFINED) && fixDesc.getServerAvailability().compareTo(session.getServerRelease()) > 0) {
        return false;
      }
      String includeFixName = fixDesc.getIncludeFix();
      if (!StringUtils.isBlank(includeFixName)) {
        if (hasProgramFix(programName, includeFixName)) {
          return true;
        }
      }
      // If the program's fix list could not be loaded the fix is reported as absent.
      List<String> loadedFixes = getProgramFixes(programName);
      if (loadedFixes == null || !loadedFixes.contains(fixDesc.getName())) {
        return false;
      }
      String dependencies[] = fixDesc.getDependencies();
      for (int i = 0; i < dependencies.length; i++) {
        if (!hasProgramFix(programName, dependencies[i])) {
          return false;
        }
      }
      return true;
    }

    public void checkMandatoryFixes() throws RequiredFixNotAvailableException, IOException {
      // When this system property is true, the mandatory-fix check in the base class is skipped
      // entirely.
      if (HRSystemProperty.OPENHR_DISABLE_CLIENT_PREREQUISITE_CHECK.isTrue()) {
        return;
      }
      super.checkMandatoryFixes();
    }

	@Override
	protected boolean cacheEnabled() {
		return true;
	}
}
