/*
 * Loads fix declarations from the fixes.xml classpath resource once, at construction, into a
 * server list (scope Global) and a program list (scope Monitor), and decides whether a server fix
 * is available on the connected server. A subclass supplies the installed fix names and whether
 * they are cached. Configuration sets of enabled and disabled fix names override both the
 * installed names and the computed status. getFixStatus walks configuration, release comparisons,
 * an included fix, the installed set and required fixes, recursing into the last two;
 * checkMandatoryFixes runs it for every SYN fix. With caching on, set the enabled and disabled
 * fixes before the first getInstalledServerFixes call, since the cached set is built only once.
 */
package com.quatetro.openhr.internal;

import com.quatetro.openhr.HRServerRelease;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.exception.HRRuntimeException;
import com.quatetro.openhr.exception.RequiredFixNotAvailableException;
import com.quatetro.wutil.xml.WXMLTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class used to manage the server fixes.
 */
public abstract class FixManager {

    /**
     * Nature value that checkMandatoryFixes requires to be installed.
     */
    private static final String NATURE_SYNCHRONIZATION_KIT = "SYN";

    /**
     * Release of the connected server, compared against each fix's integration and availability
     * releases in getFixStatus.
     */
    private HRServerRelease serverRelease;

    /**
     * One FIX element of fixes.xml: its name, the server releases that bound it, its nature, the
     * names of fixes it requires and at most one fix whose availability makes it available too.
     */
    protected class FixDescription {

        private String name;
        private HRServerRelease serverAvailability = HRServerRelease.UNDEFINED;
        private HRServerRelease serverIntegration = HRServerRelease.UNDEFINED;
        private String clientAvailability;
        private String nature;
        private String[] dependencies;
        private String includedFix;

        private FixDescription(String name, String serverAvailability,
                String serverIntegration, String clientAvailability, String nature,
                String[] dependencies, String includedFix) {
            this.name = name;
            // A blank or absent release attribute leaves the release UNDEFINED, which getFixStatus
            // treats as no bound.
            if (!StringUtils.isBlank(serverAvailability)) {
                this.serverAvailability = new HRServerRelease(serverAvailability);
            }
            if (!StringUtils.isBlank(serverIntegration)) {
                this.serverIntegration = new HRServerRelease(serverIntegration);
            }
            this.nature = nature;
            this.dependencies = dependencies;
            this.includedFix = includedFix;
            this.clientAvailability = clientAvailability;
        }

        public String getName() {
            return name;
        }

        public HRServerRelease getServerAvailability() {
            return serverAvailability;
        }

        public HRServerRelease getServerIntegration() {
            return serverIntegration;
        }

        public String getClientAvailability() {
            return clientAvailability;
        }

        public String getNature() {
            return nature;
        }

        public String[] getDependencies() {
            return dependencies;
        }

        public String getIncludeFix() {
            return includedFix;
        }

    }

    /**
     * Constants describing the status of a server fix.
     */
    protected enum Status {
        /**
         * UNKNOWN comes only from a name not declared as a server fix; BAD_SERVER_RELEASE means
         * the fix needs a later server than the connected one.
         */
        AVAILABLE, BAD_SERVER_RELEASE, UNKNOWN, NOT_INSTALLED;
    }

    private List<FixDescription> declaredServerFixes = new ArrayList<FixDescription>();
    private List<FixDescription> declaredProgramFixes = new ArrayList<FixDescription>();
    private Set<String> enabledFixes = new TreeSet<String>();
    private Set<String> disabledFixes = new TreeSet<String>();
    /**
     * Null until the first getInstalledServerFixes call with caching on, then reused for the life
     * of the manager; setting enabled or disabled fixes later does not refresh it.
     */
    private Set<String> installedServerFixes;

    protected FixManager(HRServerRelease serverRelease) {
        this.serverRelease = serverRelease;

        // Initialize the list of server fixes
        final InputStream inputStream = getClass().getResourceAsStream("/fixes.xml");
        // Without the resource, the constructor returns with both lists empty: every server fix is
        // then UNKNOWN and checkMandatoryFixes passes.
        if (inputStream == null) {
            OPHRCLogger.main.error("Unable to find file fixes.xml");
            return;
        }
        try {
            final Document document = WXMLTools.loadXMLDocument(inputStream);
            final Element root = (Element) document.getDocumentElement();
            // Only the first FIXES element is read; the FIX and LINK lookups below match
            // descendants at any depth.
            final Element fixesElement = (Element) root.getElementsByTagName("FIXES").item(0);
            final NodeList fixNodes = fixesElement.getElementsByTagName("FIX");
            for (int i = 0; i < fixNodes.getLength(); i++) {
                // A fix is skipped only when fixEnable is "no" in any case; an absent attribute
                // reads as the empty string and keeps it. Likewise an absent clientDisponibility
                // is the empty string, which splits into no parts, so compareReleases returns 0 -
                // 3 = -3 and the fix is kept.
                final Element curFixElement = (Element) fixNodes.item(i);
                // Only consider enabled fixes.
                if (!"no".equalsIgnoreCase(curFixElement
                        .getAttribute("fixEnable"))) {
                    // An HR-ACCESS client only know fixes of the same or a
                    // previous release.
                    final String clientAvailability = curFixElement
                        .getAttribute("clientDisponibility");
                    // The comparison is on release numbers part by part, so "7.2.000" sorts
                    // before "7.17.040" and is kept.
                    if (clientAvailability == null
                            || compareReleases(clientAvailability, "7.17.040") <= 0) {
                        // Init server dependencies and included fix
                        final LinkedList<String> dependencies = new LinkedList<String>();
                        String includedFix = null;
                        final NodeList linkNodes = curFixElement
                            .getElementsByTagName("LINK");
                        // A LINK with a non-blank required attribute adds a dependency and its
                        // include attribute is then ignored; otherwise a non-blank include sets
                        // the included fix, the last such LINK winning.
                        for (int j = 0; j < linkNodes.getLength(); j++) {
                            final Element curLinkElement = (Element) linkNodes
                                .item(j);
                            final String dependency = curLinkElement
                                .getAttribute("required");
                            if (!StringUtils.isBlank(dependency)) {
                                dependencies.add(dependency);
                            } else {
                                final String include = curLinkElement
                                    .getAttribute("include");
                                if (!StringUtils.isBlank(include)) {
                                    includedFix = include;
                                }
                            }
                        }
                        // Create the FixDefinition
                        final FixDescription fix = new FixDescription(
                                curFixElement.getAttribute("name"),
                                curFixElement.getAttribute("serverAvailability"),
                                curFixElement.getAttribute("serverIntegration"),
                                clientAvailability,
                                curFixElement.getAttribute("nature"),
                                dependencies.toArray(new String[0]), includedFix);
                        // A scopeType other than Global or Monitor drops the fix from both lists.
                        final String scope = curFixElement.getAttribute("scopeType");
                        if ("Global".equals(scope)) {
                            declaredServerFixes.add(fix);
                        } else if ("Monitor".equals(scope)) {
                            declaredProgramFixes.add(fix);
                        }
                    }
                }
            }
        } catch (Exception exception) {
            // Any parse failure, including a document with no FIXES element (item(0) is then
            // null), ends construction with HRRuntimeException.
            OPHRCLogger.main.error("9999", exception);
            throw new HRRuntimeException("Error when loading the fix definitions", exception);
        }
    }

    private static int compareReleases(String left, String right) {
        // Splits on dots and compares part by part, numerically when both parts parse as longs and
        // as strings otherwise; if one release is a prefix of the other, the shorter sorts first.
        // For example "7.17.040a" against "7.17.040": the third parts fail to parse,
        // "040a".compareTo("040") is 1, so the result is positive.
        final String[] leftParts = StringUtils.split(left, '.');
        final String[] rightParts = StringUtils.split(right, '.');
        for (int i = 0; i < Math.min(leftParts.length, rightParts.length); i++) {
            int result;
            try {
                result = Long.valueOf(leftParts[i]).compareTo(Long.valueOf(rightParts[i]));
            } catch (NumberFormatException exception) {
                result = leftParts[i].compareTo(rightParts[i]);
            }
            if (result != 0) {
                return result;
            }
        }
        return leftParts.length - rightParts.length;
    }

    protected abstract boolean cacheEnabled();

    public final synchronized Set<String> getInstalledServerFixes() throws IOException {
        // With caching off, each call asks the subclass again and returns a newly tweaked set.
        if (cacheEnabled()) {
            if (installedServerFixes == null) {
                installedServerFixes = tweakFixes(getInstalledServerFixNames());
            }
            // The cached set itself is returned, so a caller that changes it changes what later
            // calls see.
            return installedServerFixes;
        } else {
            return tweakFixes(getInstalledServerFixNames());
        }
    }

    /**
     * Removes the fixes disabled by configuration from the given set and adds
     * the declared server fixes enabled by configuration.
     * 
     * @param fixNames the names of the installed server fixes.
     * 
     * @return the given set, updated.
     */
    private Set<String> tweakFixes(Set<String> fixNames) {
        // The set is edited in place, so it must support removal and addition; a null set fails
        // with IllegalArgumentException.
        Validate.isTrue(fixNames != null, "The given set is null");
        // Remove the fixes declared as disabled.
        for (final Iterator<String> iterator = fixNames.iterator(); iterator
            .hasNext();) {
            final String fixName = iterator.next();
            if (isFixDisabled(fixName)) {
                iterator.remove();
            }
        }
        // Add the fixes declared as enabled
        final Iterator<FixDescription> iter = declaredServerFixes.iterator();
        while (iter.hasNext()) {
            final FixDescription description = iter.next();
            if (isFixEnabled(description.getName())) {
                fixNames.add(description.getName());
            }
        }
        return fixNames;
    }

    protected abstract Set<String> getInstalledServerFixNames() throws IOException;


    /**
     * Linear search of the Global fixes in file order, returning the first with that name; a null
     * name throws NullPointerException.
     */
    protected FixDescription getServerFixDescription(String fixName) {
        final Iterator<FixDescription> iter = declaredServerFixes.iterator();
        while (iter.hasNext()) {
            final FixDescription curDescription = iter.next();
            if (fixName.equals(curDescription.getName())) {
                return curDescription;
            }
        }
        return null;
    }

    /**
     * Return true if a given server fix is available.
     * 
     * @param fixName the fix name.
     * 
     * @return true if the fix is available.
     */
    private boolean isServerFixAvailable(final String fixName) throws IOException {
        return getFixStatus(fixName) == Status.AVAILABLE;
    }

    /**
     * Return a constant describing the status of a given server fix.
     * 
     * @param fixName the fix name.
     * 
     * @return a constant describing the status of a given server fix.
     */
    protected Status getFixStatus(final String fixName) throws IOException {
        final FixDescription fix = getServerFixDescription(fixName);
        if (fix == null) {
            return Status.UNKNOWN;
        }
        return getFixStatus(fix);
    }

    private Status getFixStatus(final FixDescription fix) throws IOException {
        // Check fix enabling and disabling by configuration
        if (isFixEnabled(fix.getName())) {
            if (OPHRCLogger.main.isDebugEnabled()) {
                OPHRCLogger.main.debug("Fix <" + fix.getName()
                    + "> has been enabled by configuration");
            }
            return Status.AVAILABLE;
        }
        if (isFixDisabled(fix.getName())) {
            if (OPHRCLogger.main.isDebugEnabled()) {
                OPHRCLogger.main.debug("Fix <" + fix.getName()
                    + "> has been disabled by configuration");
            }
            return Status.NOT_INSTALLED;
        }
        // A fix can be available on the server even if it is not
        // installed in the current database.
        if (!fix.getServerIntegration().equals(
                HRServerRelease.UNDEFINED)
                && serverRelease.compareTo(fix.getServerIntegration()) >= 0) {
            // A server at or after the integration release has the fix built in, so it is
            // available whatever the installed set holds.
            return Status.AVAILABLE;
        }
        if (!fix.getServerAvailability().equals(
                HRServerRelease.UNDEFINED)
                && fix.getServerAvailability().compareTo(serverRelease) > 0) {
            // Reached only when the integration check did not apply: a fix first available on a
            // release later than the server's cannot be installed there.
            return Status.BAD_SERVER_RELEASE;
        }
        // Check included and required fixes
        final String includeFix = fix.getIncludeFix();
        // An available included fix makes this one available without checking the installed set or
        // dependencies; this recurses through getFixStatus for the included name.
        if (!StringUtils.isBlank(includeFix)
                && isServerFixAvailable(includeFix)) {
            return Status.AVAILABLE;
        }
        // May trigger the first, cached load of installed names from the subclass.
        if (!getInstalledServerFixes().contains(fix.getName())) {
            return Status.NOT_INSTALLED;
        }
        final String[] dependencies = fix.getDependencies();
        // Every required fix must itself be AVAILABLE; a required name that is not declared yields
        // UNKNOWN and so makes this fix NOT_INSTALLED.
        for (int i = 0; i < dependencies.length; i++) {
            if (!isServerFixAvailable(dependencies[i])) {
                return Status.NOT_INSTALLED;
            }
        }
        return Status.AVAILABLE;
    }

    private boolean isFixEnabled(String fixName) {
        return enabledFixes.contains(fixName);
    }

    private boolean isFixDisabled(String fixName) {
        return disabledFixes.contains(fixName);
    }

    /**
     * Checks that no fix of nature "SYN" (mandatory for synchronization)
     * is reported as not installed. An exception is thrown in case of failure.
     * 
     * @throws RequiredFixNotAvailableException
     */
    public void checkMandatoryFixes() throws RequiredFixNotAvailableException, IOException {
        // Checks Global fixes in file order and stops at the first SYN fix found NOT_INSTALLED; a
        // SYN fix with BAD_SERVER_RELEASE or AVAILABLE does not throw.
        final Iterator<FixDescription> iter = declaredServerFixes.iterator();
        while (iter.hasNext()) {
            final FixDescription curDescription = iter.next();
            if (NATURE_SYNCHRONIZATION_KIT.equals(curDescription.getNature())) {
                if (Status.NOT_INSTALLED.equals(getFixStatus(curDescription))) {
                    throw new RequiredFixNotAvailableException(curDescription.getName());
                }
            }
        }
    }

    /**
     * Return the description of a declared program fix.
     * 
     * @param fixName the fix name.
     * 
     * @return the description of the fix, null if not declared.
     */
    protected FixDescription getProgramFixDescription(String fixName) {
        // Same first-match search as getServerFixDescription, over the Monitor fixes.
        final Iterator<FixDescription> iter = declaredProgramFixes.iterator();
        while (iter.hasNext()) {
            final FixDescription curDescription = iter.next();
            if (fixName.equals(curDescription.getName())) {
                return curDescription;
            }
        }
        return null;
    }

    public Set<String> getEnabledFixes() {
        // Returns a copy, so callers cannot alter the configuration through it.
        return new TreeSet<String>(enabledFixes);
    }

    public void setEnabledFixes(Collection<String> enabledFixes) {
        Validate.isTrue(enabledFixes != null, "The given collection is null");
        // Replaces the whole set with a sorted copy, collapsing duplicates; a null element throws
        // NullPointerException from TreeSet. The cached installed set, if already built, keeps the
        // old configuration.
        this.enabledFixes = new TreeSet<String>(enabledFixes);
    }

    public Set<String> getDisabledFixes() {
        return new TreeSet<String>(disabledFixes);
    }

    public void setDisabledFixes(Collection<String> disabledFixes) {
        Validate.isTrue(disabledFixes != null, "The given collection is null");
        // Same replacement rule as setEnabledFixes, with the same effect on an already cached
        // installed set.
        this.disabledFixes = new TreeSet<String>(disabledFixes);
    }

}
