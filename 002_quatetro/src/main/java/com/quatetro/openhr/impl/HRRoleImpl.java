/*
 * Models a role read from and written back to a fixed-width text record: a fixed header (template
 * 20 chars, parameter 64, one delegation char, owner 25), then a 4-digit length and an optional
 * zone whose fields are read, in a set order, only while enough length remains. After bind()
 * attaches a session, the role template and parameter objects are resolved, and attributes missing
 * from the record are fetched on demand by loadRoleAttributes at a chosen precision. Most queries
 * are delegated to the role template. Activities are the template's activities minus those skipped
 * for this role, cached once computed. Identity rests on the canonical form of template plus
 * parameter.
 */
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
import com.quatetro.openhr.OPHRCLogger;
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

public class HRRoleImpl implements IHRRole, Serializable{

	/** Label of the server fix providing the customer attributes of a role. */
	public static final String FIX_LEVEL5 = "MODLVEL5";

	/**
	 * SimpleDateFormat is not thread-safe, so write() formats under a lock on this shared
	 * instance; the pattern yields 19 characters, the width counted for the timestamp in the
	 * optional zone.
	 */
	private static final DateFormat ISO_TIMESTAMP_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");

	private static final long serialVersionUID = 8771137573032921192L;

	/**
	 * Together with parameter this forms the canonical form used by equals and hashCode.
	 */
	private String template;
	
	/**
	 * Decoded from one character in init and written back as that character; isDelegable compares
	 * it with NON_DELEGABLE.
	 */
	private IHRRole.Delegation delegation;

	/** Optional. */
	private String parameter;

	/** Optional user owner. */
	private String owner;

	/**
	 * Resolved by bind() unless already present; almost every query delegates to it, so a role
	 * must be bound before use or those calls fail with a null reference.
	 */
	IHRRoleTemplate roleTemplate;

	/**
	 * Built in bind() from the resolved template and the raw parameter string.
	 */
	IHRRoleParameter roleParameter;
	
	/** Optional. */
	private Timestamp publishingTimestamp;

	/** Transient session to which this object is bound. Binding is required only for lazy loading. */
	private transient IHRSession session;

	/** @see #session */
	private String virtualSessionId;

	/** Null if not available Lazy loaded on request. */
	private String localization = null;

	/**
	 * @see #getLabel()
	 */
	private String label = null;
	
	/** Null if not available Lazy loaded on request. */
	private String customerId = null;

	/** Only valid with {@link #customerId}. */
	private boolean superUser = false; 
	
	/** Null if not available Lazy loaded on request. */
	private Set<String> skippedActivities = null;
	
	/**
	 * Null until computed; when the template has no programmatically skippable activity this is
	 * the template's own map, not a copy.
	 */
	private Map<String, IHRActivity> realActivities = null;
	
	/**
	 * -1 means not loaded: write() omits it and getNudoss() fetches it.
	 */
	private int nudoss = -1;
	
	private int pgp = -1;

	/**
	 * Leaves every field unset; such a role needs its fields filled in and bind() before most
	 * methods work.
	 */
	public HRRoleImpl(){
		
	}
	
	/**
	 * Parses the record but does not bind, so lazy getters and template queries need bind() first.
	 */
	public HRRoleImpl(Reader reader) throws IOException {
		super();
		init(reader);
	}

	/**
	 * Binding after parsing lets bind() resolve the template using the parsed template ID and
	 * publishing timestamp.
	 */
	public HRRoleImpl(String virtualSessionId, IHRSession session, Reader reader) throws IOException {
		super();
		init(reader);
		bind(session, virtualSessionId);
	}

	public String getParameter() {
		return parameter;
	}

	public String toString() {
		return new ToStringBuilder(this)
			.append("template", getTemplate())
			.append("parameter", getParameter())
			.toString();
	}
	
	/**
	 * The read order must match write() exactly, and each optional field is read only if the
	 * remaining length covers it. A shorter zone leaves later fields at their unloaded defaults:
	 * with length 37, the timestamp (19), nudoss (9) and pgp (9) are read, leaving 0, so
	 * localization stays null and is fetched lazily.
	 */
	private synchronized void init(Reader reader) throws IOException{
		HRReaderHelper helper = new HRReaderHelper(reader);

		template = StringUtils.trim(helper.readString(20));
		// Only trailing blanks are removed here, so any leading blanks stay part of the parameter
		// and its canonical form.
		parameter = TString.rtrim(helper.readString(64, false));
		
		delegation = IHRRole.Delegation.byValue(helper.readChar());
		owner = StringUtils.trim(helper.readString(25));
		
		int length = helper.readUnsignedInteger(4);

		if(length >= 19){
			publishingTimestamp = helper.readTimestamp();
			length -= 19;
		}
		
		if(length >= 9){
			nudoss = helper.readUnsignedInteger(9);			
			length -= 9;
		}

		if(length >= 9){
			pgp = helper.readUnsignedInteger(9);
			length -= 9;
		}
		
		if(length >= 2){
			localization = helper.readString(2);
			length -= 2;
		}
		
		// The set is created whenever the count field is present, even with a count of 0. A
		// non-null empty set marks skipped activities as known, so computeRealActivities won't
		// fetch them.
		int shuntedActivityCount = 0;
		if(length >= 4){
			shuntedActivityCount = helper.readUnsignedInteger(4);			
			length -= 4;

			skippedActivities = new TreeSet<String>();			
			// Each skipped activity ID occupies 8 characters, so the remaining length drops by 8
			// per entry.
			for (int i = 0; i < shuntedActivityCount; i++) {
				skippedActivities.add(helper.readString(8));				
				
				length -= 8;
			}
		}

		if(length >= 100){
			label = helper.readString(100);			
			length -= 100;
		}
		
		// MODLVEL5
		if(length >= 4){
			// The customer attributes take 4 characters: a 3-character customer ID followed by a
			// flag, where only 'Y' means super user.
			customerId = helper.readString(3);
			superUser = helper.readChar() == 'Y';

			length -= 4;
		}
		
		if(length > 0){
			// Characters beyond the known fields are consumed so the reader ends up positioned
			// after this record.
			helper.skip(length);
		}
	}


	/**
	 * Mirrors init: header fields padded to their fixed widths, then the optional fields that are
	 * set, in the same order. With timestamp, nudoss, pgp and localization set and nothing else,
	 * the prefix is 19+9+9+2 = 39, written as "0039".
	 */
	public synchronized void write(Writer writer)throws IOException{
		writer.write(StringUtils.rightPad(getTemplate(), 20, ' '));
		writer.write(StringUtils.rightPad(getParameter(), 64, ' '));
		writer.write(delegation.getValue());
		
		writer.write(StringUtils.rightPad(owner, 25, ' '));
		
		// The 4-digit prefix must equal the characters written below, since init uses it to decide
		// which fields exist.
		writer.write(StringUtils.leftPad(Integer.toString(getOptionalZoneLength()), 4, '0'));
		
		if(publishingTimestamp != null){
			String formattedTimestamp;
			synchronized(ISO_TIMESTAMP_DATE_FORMAT){
				formattedTimestamp = ISO_TIMESTAMP_DATE_FORMAT.format(publishingTimestamp);
			}
			writer.write(formattedTimestamp);
		}		

		if(nudoss != -1){
			writer.write(StringUtils.leftPad(Integer.toString(nudoss), 9, '0'));			
		}

		if(pgp != -1){
			writer.write(StringUtils.leftPad(Integer.toString(pgp), 9, '0'));			
		}
		
		if(localization != null){
			writer.write(StringUtils.rightPad(localization, 2, ' '));
		}
		
		if(skippedActivities != null){
			// The count is written as 4 zero-padded digits, then each ID padded to 8 characters,
			// matching the 4 + 8 per entry counted in getOptionalZoneLength.
			writer.write(StringUtils.leftPad(Integer.toString(skippedActivities.size()), 4, '0'));

			String curSkippedActivity;
			for(Iterator<String> iterator = skippedActivities.iterator();iterator.hasNext();){
				curSkippedActivity = iterator.next();
				
				writer.write(StringUtils.rightPad(curSkippedActivity, 8, ' '));
			}
		}
		
		if(label != null){
			writer.write(StringUtils.rightPad(label, 100, ' '));
		}
		
		if(customerId != null){
			writer.write(StringUtils.rightPad(customerId, 3, ' '));
			writer.write(superUser ? 'Y' : 'N');
		}
	}

	/**
	 * Each condition must stay in step with write(). With every field set and 2 skipped
	 * activities: 19+9+9+2+4+16+100+4 = 163.
	 */
	private int getOptionalZoneLength(){
		int result = 0;
		
		if(publishingTimestamp != null){
			result += 19;
		}

		if(nudoss != -1){			
			result += 9;
		}

		if(pgp != -1){
			result += 9;
		}

		if(localization != null){
			result += 2;
		}
	
		if(skippedActivities != null){
			result += 4;
			result += 8 * skippedActivities.size();
		}
		
		if(label != null){
			result += 100;
		}
		
		if(customerId != null){
			result += 4;
		}

		return result;
	}
	
	public String getCanonicalForm(){
		return RoleUtils.formatCanonicalForm(template, parameter);
	}
	
	public int hashCode(){
		// Hashes the same canonical form that equals compares, keeping the two consistent.
		return getCanonicalForm().hashCode();
	}

	/**
	 * Only another HRRoleImpl can be equal, and only template and parameter matter; owner,
	 * delegation and loaded attributes are ignored.
	 */
	public boolean equals(Object obj) {
		boolean result = false;
		
		if(this == obj){
			result = true;
		}else if(obj instanceof HRRoleImpl){
			HRRoleImpl role = (HRRoleImpl)obj;
			
			result = role.getCanonicalForm().equals(this.getCanonicalForm());
		}
		
		return result;
	}
	
	public AccessLevel getAccessLevel(String dataStructure, String dataSection) {
		return getRoleTemplate().getAccessLevel(dataStructure, dataSection);
	}

	public String getTemplate() {
		return template;
	}

	/** 
	 * NOT LAZY Make sure you load full role
	 */
	public String getTemplateLabel() {
		return getRoleTemplate().getLabel();
	}

	/**
	 * NOT LAZY Make sure you load full role
	 */
	public String getTemplateLabel(char language) {
		return getRoleTemplate().getLabel(language);
	}

	public String getOwner() {
		return owner;
	}

	/** Lazy loaded on request. */
	public synchronized int getNudoss(){
		// A level-two load also refreshes pgp and localization from the same reply.
		if(nudoss == -1){
			loadRoleAttributes(Precision.LEVEL_TWO);			
		}
		return nudoss;
	}
	
	/** Lazy loaded on request. */
	public synchronized int getPgp(){
		if(pgp == -1){
			loadRoleAttributes(Precision.LEVEL_TWO);			
		}
		return pgp;
	}

	public synchronized IHRRoleTemplate getRoleTemplate() {
		return roleTemplate;
	}
	
	/** Lazy loaded on request. */
	public synchronized String getLabel() {
		// Fetching at level four sets the label and also every lower field group that
		// loadRoleAttributes refreshes for that precision.
		if(label == null){
			loadRoleAttributes(Precision.LEVEL_FOUR);			
		}
		return label;
	}
	/**
	 * We must synchronized because of lazy loading.
	 * @see IHRRole#getLabel()
	 */
	synchronized void resetLabel(){
		if(label != null){
			label = null;
		}
	}

	public IHRRoleParameter getRoleParameter() {
		return roleParameter;
	}

	/**
	 * Both arguments are mandatory. If a template object is already held, only its session is
	 * replaced; otherwise template and parameter are resolved. Any template implementation other
	 * than HRRoleTemplateImpl is rejected.
	 */
	void bind(IHRSession session, String virtualSessionId){
		Validate.isTrue(session != null, "The given session is null");
		Validate.isTrue(virtualSessionId != null, "The given virtual session ID is null");

		this.session = session;
		this.virtualSessionId = virtualSessionId;
		
		// Full role was loaded.
		if(roleTemplate != null){
			// For lazy loading the underlying implementation must be updated to 
			// perform a callback to the session.
			if(roleTemplate instanceof HRRoleTemplateImpl){
				((HRRoleTemplateImpl)roleTemplate).setSession(session);
			}else{
				throw new RuntimeException("Unable to bind OpenHR session to role template, the implementator of " + IHRRoleTemplate.class.getSimpleName() + " isn't supported");
			}
		}else{
			Validate.isTrue(!StringUtils.isBlank(template), "The given template ID is blank");
			Validate.isTrue(parameter != null, "The given role parameter is null");

			if(roleTemplate == null){
				// The template is looked up by ID and by the publishing timestamp parsed from the
				// record.
				roleTemplate = session.getRoleTemplate(template, publishingTimestamp);
			}
			
			if(roleParameter == null){
				roleParameter = new HRRoleParameterImpl(roleTemplate, parameter);
			}
		}
	}

	/** {@link #computeRealActivities()} */
	public synchronized Map<String, IHRActivity> getActivities() {		
		// The map returned is a copy, because the cached map can be the template's own.
		if(realActivities == null){
			computeRealActivities();
		}
		
		// We'd better return a copy of the Map to avoid code modifying the Map !
		return new HashMap<String, IHRActivity>(realActivities);
	}

	/* Template activities minus the activities skipped at role level. */
	private synchronized void computeRealActivities(){
		// Runs at most once per role. A template without programmatically skippable activities is
		// shared as is, with no server call. Otherwise the skipped IDs are fetched if still
		// unknown, and removed from a copy of the template map.
		if(realActivities == null){
			if (roleTemplate.hasProgrammaticallySkippableActivity()) {
				// Be aware that if skippedActivities != null && skippedActivities.isEmpty() 
				// then don't load skipped activities.
				if (skippedActivities == null) {
					loadRoleAttributes(Precision.LEVEL_THREE);
				}

				// We must clone the collection to be sure we don't modify/remove activities
				// from the role template activities !
				realActivities = new HashMap<String, IHRActivity>(roleTemplate.getActivities());

				for (Iterator<String> iterator = skippedActivities.iterator(); iterator.hasNext();) {
					realActivities.remove(iterator.next());
				}
			} else {
				realActivities = roleTemplate.getActivities();
			}
		}
	}

	
	/**
	 * Needs a bound session. It sends the template, parameter and virtual session ID, then
	 * overwrites each field group whose precision check passes, replacing any values parsed from
	 * the record.
	 */
	private void loadRoleAttributes(Precision precision){
		HRMsgGetRoleAttributes message = new HRMsgGetRoleAttributes();
		message.setPrecision(precision);
		message.setRoleParameter(parameter);
		message.setRoleTemplate(template);
		message.setVirtualSessionId(virtualSessionId);

		HRResultGetRoleAttributes result = (HRResultGetRoleAttributes)session.sendMessage(message);
		
		if(precision.isAtLeast(Precision.LEVEL_FIVE)){
			customerId = result.getCustomerId();
			superUser = result.isSuperUser();			
		}
		
		if(precision.isAtLeast(Precision.LEVEL_FOUR)){
			label = result.getLabel();			
		}
		
		if(precision.isAtLeast(Precision.LEVEL_THREE)){
			// The reply's list is copied into a sorted set, which also drops duplicate IDs.
			skippedActivities = new TreeSet<String>(result.getSkippedActivites());			
		}
		
		if(precision.isAtLeast(Precision.LEVEL_TWO)){
			nudoss = result.getNudoss();
			pgp = result.getPgp();
			localization = result.getLocalization();			
		}
	}
	
	public synchronized IHRActivity getActivity(String activityId) {
		// Before the full set is computed, unknown or non-skippable activities are answered
		// straight from the template. Only a skippable one forces computeRealActivities.
		if(realActivities == null){
			IHRActivity anActivity = roleTemplate.getActivity(activityId);
			
			if (anActivity == null) {
				// Unknown activity in template side, stop processing.
				return null;
			} else if(anActivity.isProgrammaticallySkippable()) {				
				computeRealActivities();
			}else{
				// Activity isn't skippable so it can be returned as found.
				return anActivity;
			}
		}
		
		// It's usually roleTemplate.getActivity(activityId), but some activities have been hidden at role level.
		if (realActivities.containsKey(activityId)) {
			return realActivities.get(activityId);
		} else {
			return null;
		}
	}

	public synchronized int getActivityCount() {
		// Return full activity set.
		if(realActivities == null){				
			// Without skippable activities the template's count is already the role's count, so
			// nothing is computed.
			if(! roleTemplate.hasProgrammaticallySkippableActivity()) {
				return roleTemplate.getActivityCount();
			}				
			
			computeRealActivities();
		}
		
		return realActivities.size();
	}

	public boolean hasActivity() {
		return getActivityCount() > 0;
	}

	public boolean hasActivity(String activityId) {
		return getActivity(activityId) != null;
	}
	
	public boolean isDelegable() {
		// A role is delegable only when its template is delegable and the role's own delegation
		// mode is not NON_DELEGABLE.
		return getRoleTemplate().isDelegable() && ! IHRRole.Delegation.NON_DELEGABLE.equals(getDelegation());
	}

	public Category getCategory() {
		return getRoleTemplate().getCategory();
	}

	public IHRAlert getAlert(String alertId) {
		return getRoleTemplate().getAlert(alertId);
	}

	public int getAlertCount() {
		return getRoleTemplate().getAlertCount();
	}

	public Map<String, IHRAlert> getAlerts() {
		return getRoleTemplate().getAlerts();
	}

	public IHRDataStructureAccessRights getDataStructureAccessRights(String dataStructure) {
		return getRoleTemplate().getDataStructureAccessRights(dataStructure);
	}

	public int getMaximumSelectableDossierCount() {
		return getRoleTemplate().getMaximumSelectableDossierCount();
	}

	public IHRRolePopulation getPopulation(String populationId) {
		return getRoleTemplate().getPopulation(populationId);
	}

	public int getPopulationCount() {
		return getRoleTemplate().getPopulationCount();
	}

	public Map<String, IHRRolePopulation> getPopulations() {
		return getRoleTemplate().getPopulations();
	}

	public int getPopulationThresholdForLoading() {
		return getRoleTemplate().getPopulationThresholdForLoading();
	}

	public Timestamp getPublishingTimestamp() {
		// Reports the template's timestamp. The field parsed from the record is used only for
		// template lookup and for write().
		return getRoleTemplate().getPublishingTimestamp();
	}

	public boolean hasAlert() {
		return getRoleTemplate().hasAlert();
	}

	public boolean hasAlert(String alertId) {
		return getRoleTemplate().hasAlert(alertId);
	}

	public boolean hasPopulation() {
		return getRoleTemplate().hasPopulation();
	}

	public boolean hasPopulation(String populationId) {
		return getRoleTemplate().hasPopulation(populationId);
	}

	public IHRViewer getDefaultViewer(String dataStructure) {
		return getRoleTemplate().getDefaultViewer(dataStructure);
	}

	public IHRViewer getViewer(String dataStructure, String viewerId) {
		return getRoleTemplate().getViewer(dataStructure, viewerId);
	}

	public int getViewerCount(String dataStructure) {
		return getRoleTemplate().getViewerCount(dataStructure);
	}

	public Map<String, IHRViewer> getViewerMap(String dataStructure) {
		return getRoleTemplate().getViewerMap(dataStructure);
	}

	public List<IHRViewer> getViewers(String dataStructure) {
		return getRoleTemplate().getViewers(dataStructure);
	}

	public synchronized String getLocalization(){
		if(localization == null){
			loadRoleAttributes(Precision.LEVEL_TWO);
		}
		
		// Fall back to the default localization.
		if(StringUtils.isBlank(localization)){
			localization = HRSystemProperty.OPENHR_DEFAULT_ROLE_LOCALIZATION.getValue();
		}

		return localization;
	}

	public Delegation getDelegation() {
		return delegation;
	}

	/**
	 * Lazy loaded on request, empty if the server fix isn't installed.
	 */
	public String getCustomerId() {
		// When the server lacks the required fix, a warning is logged and an empty string is
		// cached, so the check and warning happen once and superUser keeps its current value.
		if(customerId == null){
			if(! session.isServerFixInstalled(FIX_LEVEL5)){
				OPHRCLogger.connection.warn("3107");
				customerId = "";
			}else{
				loadRoleAttributes(Precision.LEVEL_FIVE);
			}
		}		
		return customerId;
	}

	
	/**
	 * @return true if the user is a superuser.
	 */
	public boolean isSuperUser() {
		// Loads the customer attributes if needed.
		getCustomerId();

		// The flag is meaningful only once the customer attributes are loaded, which the preceding
		// call ensures when the fix is available.
		return superUser;
	}
	
	
}
