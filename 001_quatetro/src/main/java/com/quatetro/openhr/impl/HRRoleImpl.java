package com.quatetro.openhr.impl;

import com.quatetro.io.HRReaderHelper;
import com.quatetro.openhr.IHRActivity;
import com.quatetro.openhr.IHRAlert;
import com.quatetro.openhr.IHRDataStructureAccessRights;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRRoleParameter;
import com.quatetro.openhr.IHRRolePopulation;
import com.quatetro.openhr.IHRRoleTemplate;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.IHRViewer;
import com.quatetro.openhr.RoleUtils;
import com.quatetro.openhr.msg.HRMsgGetRoleAttributes;
import com.quatetro.openhr.msg.HRResultGetRoleAttributes;
import com.quatetro.openhr.security.AccessLevel;
import com.quatetro.openhr.security.Precision;
import com.quatetro.util.HRSystemProperty;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Implements the interface {@link IHRRole} for OPENHR.
 * 
 * 
 */
public class HRRoleImpl implements IHRRole, Serializable {
    private static final long serialVersionUID = 8771137573032921192L;
    
    /**
     * Date format for optional publishing timestamp of a role.
     */
    private static final DateFormat ISO_TIMESTAMP_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");

    IHRRoleTemplate roleTemplate;
    IHRRoleParameter roleParameter;

    /**
     * Delegation status of this role, always present with the header zone.
     */
    private IHRRole.Delegation delegation;

    /**
     * Unique logical name of the owner of this role.
     */
    private String owner;
    private transient IHRSession session;
    private String virtualSessionId;

    /**
     * Sentinel value is -1.
     */
    private int pgp = -1;

    /**
     * Sentinel value is -1.
     */
    private int nudoss = -1;

    /**
     * Timestamp of the templates publication.
     */
    private Timestamp publishingTimestamp;
    private String template;
    private String parameter;

    /**
     * List of (IDs of) activities which are skipped for this specific role.
     */
    private Set<String> skippedActivities = null;

    /**
     * Map<String activityId, IHRActivity>
     */
    private Map<String, IHRActivity> realActivities = null;

    /**
     * Locale for this specific role.
     */
    private String localization = null;

    /**
     * Label for this specific role.
     */
    private String label = null;

    /**
     * Constructs a <code>HRRoleImpl</code>  object from its OpenHR role 
     * representation.
     * 
     * @param reader record representation of this role.
     * @throws IOException if the record doesn't contain a correct representation of an OpenHR role.
     */
    public HRRoleImpl(Reader reader) throws IOException {
        init(reader);
    }

    /**
     * Constructs a <code>HRRoleImpl</code>  object with the given virtual 
     * session identifier, session, and OpenHR role repesentation.
     * 
     * @param virtualSessionId
     * @param session
     * @param reader record representation of this role.
     * @throws IOException if the record doesn't contain a correct representation of an OpenHR role.
     */
    public HRRoleImpl(String virtualSessionId, IHRSession session, Reader reader) throws IOException {
        init(reader);
        bind(session, virtualSessionId);
    }

    /**
     * No-arg constructor.
     */
    public HRRoleImpl() {
        // no-op.
    }

    /**
     * Gets the parameter of the role.
     * 
     * @return parameter of the role.
     * 
     * @see #getRoleParameter()
     */
    public String getParameter() {
        return parameter;
    }

    /**
     * @see Object#toString()
     */
    public String toString() {
        return new ToStringBuilder(this)
            .append("template", getTemplate())
            .append("parameter", getParameter())
            .toString();
    }

    /**
     * Initializes this role from its OpenHR repository representation.
     * 
     * @param reader
     * @throws IOException 
     */
    private synchronized void init(Reader reader) throws IOException {
        int shuntedActivityCount = 0;
        // 4a read the role identiifcation. 
        HRReaderHelper helper = new HRReaderHelper(reader);
        // Fixed-width record: 20-char template, 64-char parameter, 1 delegation char, 25-char
        // owner, a 4-digit optional-zone length, then the optional zone; write() must emit exactly
        // this layout in the same order.
        template = StringUtils.trim(helper.readString(20));
        // Only trailing blanks are stripped, so leading spaces stay part of the parameter and of
        // the canonical form used by equals and hashCode.
        parameter = TString.rtrim(helper.readString(64));

        // 4b delegation status of this role.
        delegation = IHRRole.Delegation.byValue(helper.readChar());

        // 4c read the role owner. 
        owner = StringUtils.trim(helper.readString(25));

        // 4d get the length of all optional information. 
        int length = helper.readUnsignedInteger(4);

        // 4e get the optional information.
    
        // 4e1 read the timestamp of the publication the role is based on.
        if (length >= 19) {
            publishingTimestamp = helper.readTimestamp();
            length -= 19;
        }

        // 4e2 read the NUDOSS (if any).
        if (length >= 9) {
            nudoss = helper.readUnsignedInteger(9);
            length -= 9;
        }
        // 4e3 read the PGP (if any).
        if (length >= 9) {
            pgp = helper.readUnsignedInteger(9);
            length -= 9;
        }

        // 4e4 read the localization (if any).
        if (length >= 2) {
            localization = helper.readString(2);
            length -= 2;
        }

        // 4e5 read list of IDs of the skipped activities (if any).
        if (length >= 4) {
            // Count prefix followed by that many 8-char IDs, e.g. count 3 takes 4 + 3*8 = 28
            // characters. The loop does not check the remaining length, so a count larger than the
            // zone reads past it.
            shuntedActivityCount = helper.readUnsignedInteger(4);
            length -= 4;
            // A TreeSet drops duplicate IDs and keeps them sorted, so write() may emit fewer
            // entries than were read.
            skippedActivities = new TreeSet<>();
            for (int i = 0; i < shuntedActivityCount; i++) {
                skippedActivities.add(helper.readString(8));
                length -= 8;
            }
        }

        // 4e6 read the label (if any).
        if (length >= 100) {
            label = helper.readString(100);
            length -= 100;
        }
    }

    /**
     * Writes this role in its OpenHR repository representation.
     * 
     * @param writer
     * @throws IOException 
     */
    public synchronized void write(Writer writer) throws IOException {
        // 4a write the role identification.
        writer.write(StringUtils.rightPad(getTemplate(), 20, ' '));
        // rightPad does not truncate, so a value longer than its width shifts every later field in
        // the record.
        writer.write(StringUtils.rightPad(getParameter(), 64, ' '));

        // 4b write the role delegation.
        writer.write(delegation.getValue());

        // 4c write the role owner.
        writer.write(StringUtils.rightPad(owner, 25, ' '));

        // 4d write the optional section length.
        writer.write(
            StringUtils.leftPad(
                Integer.toString(
                    getOptionalZoneLength()),
                4,
                '0'));

        // Sentinel checks here must match those in getOptionalZoneLength() exactly, block by
        // block.
        if ((publishingTimestamp) != null) {
            // SimpleDateFormat is not thread-safe; this shared static is used by all instances,
            // so each use holds the formatter's own lock.
            String formattedTimestamp;
            synchronized (ISO_TIMESTAMP_DATE_FORMAT) {
                formattedTimestamp = ISO_TIMESTAMP_DATE_FORMAT.format(publishingTimestamp);
            }
            writer.write(formattedTimestamp);
        }
        // A value of -1 means absent, so a NUDOSS of -1 cannot be written; a value over nine
        // digits would overflow its width.
        if (nudoss != -1) {
            writer.write(
                StringUtils.leftPad(
                    Integer.toString(
                        nudoss),
                    9,
                    '0'));
        }
        if (pgp != -1) {
            writer.write(
                StringUtils.leftPad(
                    Integer.toString(
                        pgp),
                    9,
                    '0'));
        }
        if (localization != null) {
            writer.write(StringUtils.rightPad(localization, 2, ' '));
        }
        if (skippedActivities != null) {
            writer.write(
                StringUtils.leftPad(
                    Integer.toString(
                        skippedActivities.size()),
                    4,
                    '0'));
            Iterator<String> it = skippedActivities.iterator();
            while (it.hasNext()) {
                String curSkippedActivity = it.next();
                writer.write(StringUtils.rightPad(curSkippedActivity, 8, ' '));
            }
        }
        if (label != null) {
            writer.write(StringUtils.rightPad(label, 100, ' '));
        }
    }

    /**
     * Gets the length of the optional section of this role.
     *  
     * @return the length of the optional section.
     */
    private int getOptionalZoneLength() {
        // Worked example: timestamp, NUDOSS, PGP, localization, two skipped IDs and a label give
        // 19+9+9+2+(4+16)+100 = 159, written as "0159".
        int length = 0;

        // 4a1 get the timestamp of the publishing of the data about the role's activities.
        if (publishingTimestamp != null) {
            length += 19;
        }

        // 4a2 get the NUDOSS (if any).
        if (nudoss != -1) {
            length += 9;
        }

        // 4a3 get the PGP (if any).
        if (pgp != -1) {
            length += 9;
        }

        // 4a4 get the localization (if any).
        if (localization != null) {
            length += 2;
        }

        // 4a5 get the list of the shunted activities (if any).
        if (skippedActivities != null) {
            length += 4;
            // Each skipped ID occupies 8 characters after the 4-character count.
            length += 8 * skippedActivities.size();
        }

        // 4a6 get the label (if any).
        if (label != null) {
            length += 100;
        }
        return length;
    }

    /**
     * @see com.quatetro.openhr.IHRRole#getCanonicalForm()
     */
    public String getCanonicalForm() {
        return RoleUtils.formatCanonicalForm(template, parameter);
    }

    /**
     * @see Object#hashCode()
     */
    public int hashCode() {
        // Consistent with equals(): both depend only on template and parameter, not on owner,
        // delegation or optional fields.
        return getCanonicalForm().hashCode();
    }

    /**
     * @see Object#equals(Object)
     */
    public boolean equals(Object obj) {
        boolean equal = false;

        if (this == obj) {
            equal = true;
        } else {
            if (obj instanceof HRRoleImpl) {
                HRRoleImpl role = (HRRoleImpl) obj;
                equal = role.getCanonicalForm().equals(getCanonicalForm());
            }
        }
        return equal;
    }

    /**
     * @see IHRRole#getAccessLevel(String, String)
     */
    public AccessLevel getAccessLevel(String dataStructure, String dataSection) {
        return getRoleTemplate().getAccessLevel(dataStructure, dataSection);
    }

    /**
     * Gets the unique identifier of this role's template.
     * 
     * @return the unique identifier of this role's template.
     */
    public String getTemplate() {
        return template;
    }

    /**
     * @see com.quatetro.openhr.IHRRole#getTemplateLabel()
     */
    public String getTemplateLabel() {
        return getRoleTemplate().getLabel();
    }

    /**
     * @see com.quatetro.openhr.IHRRole#getTemplateLabel(char)
     */
    public String getTemplateLabel(char language) {
        return getRoleTemplate().getLabel(language);
    }

    /**
     * Gets the unique (logical) name of the owner of this role.
     * 
     * @return the unique name of the owner.
     */
    public String getOwner() {
        return owner;
    }

    /**
     * @see IHRRole#getNudoss()
     */
    public synchronized int getNudoss() {
        // -1 marks "not yet known"; the first call fetches LEVEL_TWO attributes from the server,
        // which also overwrites PGP and localization.
        if (nudoss == -1) {
            loadRoleAttributes(Precision.LEVEL_TWO);
        }
        return nudoss;
    }

    /**
     * @see IHRRole#getPgp()
     */
    public synchronized int getPgp() {
        if (pgp == -1) {
            loadRoleAttributes(Precision.LEVEL_TWO);
        }
        return pgp;
    }

    /**
     * @see com.quatetro.openhr.IHRRole#getRoleTemplate()
     */
    public synchronized IHRRoleTemplate getRoleTemplate() {
        return roleTemplate;
    }

    /**
     * @see IHRRole#getLabel()
     */
    public synchronized String getLabel() {
        // A null label triggers a LEVEL_FOUR fetch; by isAtLeast this also refreshes skipped
        // activities, NUDOSS, PGP and localization.
        if (label == null) {
            loadRoleAttributes(Precision.LEVEL_FOUR);
        }
        return label;
    }

    /**
     * Resets the label of this role to NULL to force the reloading from the
     * server.
     */
    synchronized void resetLabel() {
        // Clearing the label makes the next getLabel() go to the server again.
        if (label != null) {
            label = null;
        }
    }

    /**
     * @see com.quatetro.openhr.IHRRole#getRoleParameter()
     */
    public IHRRoleParameter getRoleParameter() {
        return roleParameter;
    }

    /**
     * Binds an OpenHR session.
     * 
     * @param session a session to bind.
     * @param virtualSessionId an identifier of a virtual session.
     */
    void bind(IHRSession session, String virtualSessionId) {
        // Requires a live session; the session is transient, so a deserialized role must be
        // rebound before any lazy server load.
        Validate.isTrue(session != null, "The given session is null"); 
        Validate.isTrue(virtualSessionId != null, "The given virtual session ID is null"); 
        
        this.session = session;
        this.virtualSessionId = virtualSessionId;

        // An already-set template only gets the new session; otherwise the template and parameter
        // objects are looked up from the identification read in init().
        if (roleTemplate != null) {
            if (roleTemplate instanceof HRRoleTemplateImpl) {
                ((HRRoleTemplateImpl) roleTemplate).setSession(session);
            } else {
                throw new RuntimeException("Unable to bind OpenHR session to role template, "
                    + "the implementator of IHRRoleTemplate isn't supported"); 
            }
        } else {
            Validate.isTrue(!StringUtils.isBlank(template), "The given template ID is blank"); 
            Validate.isTrue(parameter != null, "The given role parameter is null"); 
            
            if (roleTemplate == null) {
                // The publishing timestamp read from the record, possibly null, selects which
                // published version of the template is fetched.
                roleTemplate = session.getRoleTemplate(template, publishingTimestamp);
            }
            if (roleParameter == null) {
                roleParameter = new HRRoleParameterImpl(roleTemplate, parameter);
            }
        }
    }

    /**
     * @see com.quatetro.openhr.IHRRole#getActivities()
     */
    public synchronized Map<String, IHRActivity> getActivities() {
        Map<String, IHRActivity> ret = null;

        if (realActivities == null) {
            computeRealActivities();
        }
        // A copy is returned so callers cannot alter the cached activity map.
        ret = new HashMap<>(realActivities);
        return ret;
    }

    /**
     * Computes the real activities of this role. That is, the activities minus 
     * the programmatically skipped activities.
     */
    private synchronized void computeRealActivities() {
        if (realActivities == null) {
            if (roleTemplate.hasProgrammaticallySkippableActivity()) {
                // Skipped IDs are fetched only if the record did not already carry them.
                if (skippedActivities == null) {
                    loadRoleAttributes(Precision.LEVEL_THREE);
                }
                // Copied before removing skipped IDs so the template's own activity map is left
                // untouched.
                realActivities = new HashMap<>(roleTemplate.getActivities());
                Iterator<String> it = skippedActivities.iterator();
                while (it.hasNext()) {
                    realActivities.remove(it.next());
                }
            } else {
                // Without skippable activities, the template's map is shared directly rather than
                // copied.
                realActivities = roleTemplate.getActivities();
            }
        }
    }

    /**
     * Load the remaining role attributes.
     */
    private void loadRoleAttributes(Precision precision) {
        HRMsgGetRoleAttributes message = new HRMsgGetRoleAttributes();
        message.setPrecision(precision);
        message.setRoleParameter(parameter);
        message.setRoleTemplate(template);
        message.setVirtualSessionId(virtualSessionId);
        // Requires bind() to have run, since session is null otherwise; the cast assumes the
        // session answers with this result type.
        HRResultGetRoleAttributes result = (HRResultGetRoleAttributes) session.sendMessage(message);

        // Higher precision levels include lower ones, so each request also overwrites every field
        // at the lower levels.
        if (precision.isAtLeast(Precision.LEVEL_FOUR)) {
            label = result.getLabel();
        }
        if (precision.isAtLeast(Precision.LEVEL_THREE)) {
            skippedActivities = new TreeSet<>(result.getSkippedActivites());
        }
        if (precision.isAtLeast(Precision.LEVEL_TWO)) {
            nudoss = result.getNudoss();
            pgp = result.getPgp();
            localization = result.getLocalization();
        }
    }

    /**
     * @see com.quatetro.openhr.IHRRole#getActivity(String)
     */
    public synchronized IHRActivity getActivity(String activityId) {
        IHRActivity ret = null;

        if (realActivities == null) {
            // Shortcut: an activity that cannot be skipped needs no server round trip to find the
            // role's skipped IDs.
            IHRActivity anActivity = roleTemplate.getActivity(activityId);
            if (anActivity == null) {
                return null;
            }
            if (!anActivity.isProgrammaticallySkippable()) {
                return anActivity;
            }
            computeRealActivities();
        }
        if (realActivities.containsKey(activityId)) {
            ret = realActivities.get(activityId);
        }
        return ret;
    }

    /**
     * @see com.quatetro.openhr.IHRRole#getActivityCount()
     */
    public synchronized int getActivityCount() {
        int ret = 0;
        if (realActivities == null) {
            // Same shortcut: without skippable activities the template count is exact.
            if (!roleTemplate.hasProgrammaticallySkippableActivity()) {
                return roleTemplate.getActivityCount();
            }
            computeRealActivities();
        }
        ret = realActivities.size();
        return ret;
    }

    /**
     * @see com.quatetro.openhr.IHRRole#hasActivity()
     */
    public boolean hasActivity() {
        return getActivityCount() > 0;
    }

    /**
     * @see com.quatetro.openhr.IHRRole#hasActivity(String)
     */
    public boolean hasActivity(String activityId) {
        return getActivity(activityId) != null;
    }

    /**
     * @see com.quatetro.openhr.IHRRole#isDelegable()
     */
    public boolean isDelegable() {
        return getRoleTemplate().isDelegable()
            && !IHRRole.Delegation.NON_DELEGABLE.equals(getDelegation());
    }

    /**
     * @see IHRRoleTemplate#getCategory()
     */
    public IHRRole.Category getCategory() {
        return getRoleTemplate().getCategory();
    }

    /**
     * @see IHRRoleTemplate#getAlert(java.lang.String)
     */
    public IHRAlert getAlert(String alertId) {
        return getRoleTemplate().getAlert(alertId);
    }

    /**
     * @see IHRRoleTemplate#getAlertCount()
     */
    public int getAlertCount() {
        return getRoleTemplate().getAlertCount();
    }

    /**
     * @see IHRRoleTemplate#getAlerts()
     */
    public Map<String, IHRAlert> getAlerts() {
        return getRoleTemplate().getAlerts();
    }

    /**
     * @see IHRRoleTemplate#getDataStructureAccessRights(java.lang.String)
     */
    public IHRDataStructureAccessRights getDataStructureAccessRights(String dataStructure) {
        return getRoleTemplate().getDataStructureAccessRights(dataStructure);
    }

    /**
     * @see IHRRoleTemplate#getMaximumSelectableDossierCount()
     */
    public int getMaximumSelectableDossierCount() {
        return getRoleTemplate().getMaximumSelectableDossierCount();
    }

    /**
     * @see IHRRoleTemplate#getPopulation(java.lang.String)
     */
    public IHRRolePopulation getPopulation(String populationId) {
        return getRoleTemplate().getPopulation(populationId);
    }

    /**
     * @see IHRRoleTemplate#getPopulationCount()
     */
    public int getPopulationCount() {
        return getRoleTemplate().getPopulationCount();
    }

    /**
     * @see IHRRoleTemplate#getPopulations()
     */
    public Map<String, IHRRolePopulation> getPopulations() {
        return getRoleTemplate().getPopulations();
    }

    /**
     * @see IHRRoleTemplate#getPopulationThresholdForLoading()
     */
    public int getPopulationThresholdForLoading() {
        return getRoleTemplate().getPopulationThresholdForLoading();
    }

    /**
     * @see IHRRoleTemplate#getPublishingTimestamp()
     */
    public Timestamp getPublishingTimestamp() {
        return getRoleTemplate().getPublishingTimestamp();
    }

    /**
     * @see IHRRoleTemplate#hasAlert()
     */
    public boolean hasAlert() {
        return getRoleTemplate().hasAlert();
    }

    /**
     * @see IHRRoleTemplate#hasAlert(java.lang.String)
     */
    public boolean hasAlert(String alertId) {
        return getRoleTemplate().hasAlert(alertId);
    }

    /**
     * @see IHRRoleTemplate#hasPopulation()
     */
    public boolean hasPopulation() {
        return getRoleTemplate().hasPopulation();
    }

    /**
     * @see IHRRoleTemplate#hasPopulation(java.lang.String)
     */
    public boolean hasPopulation(String populationId) {
        return getRoleTemplate().hasPopulation(populationId);
    }

    /**
     * @see IHRRoleTemplate#getDefaultViewer(String)
     */
    public IHRViewer getDefaultViewer(String dataStructure) {
        return getRoleTemplate().getDefaultViewer(dataStructure);
    }

    /**
     * @see IHRRoleTemplate#getViewer(String, String)
     */
    public IHRViewer getViewer(String dataStructure, String viewerId) {
        return getRoleTemplate().getViewer(dataStructure, viewerId);
    }

    /**
     * @see IHRRoleTemplate#getViewerCount(String)
     */
    public int getViewerCount(String dataStructure) {
        return getRoleTemplate().getViewerCount(dataStructure);
    }

    /**
     * @see IHRRoleTemplate#getViewerMap(String)
     */
    public Map<String, IHRViewer> getViewerMap(String dataStructure) {
        return getRoleTemplate().getViewerMap(dataStructure);
    }

    /**
     * @see IHRRoleTemplate#getViewers(String)
     */
    public List<IHRViewer> getViewers(String dataStructure) {
        return getRoleTemplate().getViewers(dataStructure);
    }

    /**
     * @see IHRRole#getLocalization()
     */
    public synchronized String getLocalization() {
        if (localization == null) {
            loadRoleAttributes(Precision.LEVEL_TWO);
        }
        // A blank server value is replaced by the system default and cached, so the default is
        // fixed for this instance.
        if (StringUtils.isBlank(localization)) {
            localization = HRSystemProperty.OPENHR_DEFAULT_ROLE_LOCALIZATION.getValue();
        }
        return localization;
    }

    /**
     * @see com.quatetro.openhr.IHRRole#getDelegation()
     */
    public IHRRole.Delegation getDelegation() {
        return delegation;
    }
}
