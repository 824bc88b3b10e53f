/*
 * Loads a role template's XML description through the session's entity manager, parses it once,
 * and lazily builds cached, typed views of its sections: viewers, activities, alerts, labels,
 * populations, data-structure access rights and workflow codes. Bytes come from getData via
 * loadData and are parsed by loadDocument. Each section getter then walks down from the document
 * root, mostly through the mission element. Activities and access rights are built against the
 * populations map, so they call _getPopulations first. All caching getters synchronize on the
 * instance. The document, session and entity manager are transient, and setSession sets the last
 * two again.
 */
package com.quatetro.openhr.impl;

import com.quatetro.openhr.IHRActivity;
import com.quatetro.openhr.IHRAlert;
import com.quatetro.openhr.IHRDataStructureAccessRights;
import com.quatetro.openhr.IHRRolePopulation;
import com.quatetro.openhr.IHRRoleTemplate;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.IHRViewer;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.entity.Entity;
import com.quatetro.openhr.entity.IEntityManager;
import com.quatetro.util.HRSystemProperty;
import com.quatetro.wutil.xml.WXMLTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.Validate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public abstract class AbstractRoleTemplate
		implements IHRRoleTemplate, Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The XML document describing the role template. This field is lazily initialized.
	 */
	private transient Document document;
	/**
	 * The raw XML document. This field is lazily initialized.
	 */
	private byte[] data;
	/**
	 * The current session.
	 */
	private transient IHRSession session;
	/**
	 * The entity manager. (Not serializable).
	 */
	private transient IEntityManager entityManager;
	/**
	 * The ID of the role template
	 */
	private String id;
	/**
	 * The list of activities. This field is lazily initialized.
	 */
	private Map<String, IHRActivity> activities;
	/**
	 * The list of alerts. This field is lazily initialized.
	 */
	private Map<String, IHRAlert> alerts;
	/**
	 * The map of all the available labels for the role.
	 */
	private Map<Character, String> labels;
	/**
	 * The list of populations containing the role instances
	 */
	private Map<String, IHRRolePopulation> populations;
	/**
	 * The list of access rights
	 */
	private Map<String, IHRDataStructureAccessRights> dataStructureAccessRights;
	/**
	 * The list of right views when exploring the role compositions in population viewers.
	 */
	private List<IHRViewer> viewers;
	
	/**
	 * The list of workflow IDs 
	 */
	private Set<String> workflowCodes;

	/**
	 * Null session or id makes Validate throw IllegalArgumentException. The entity manager is only
	 * set when the session is an AbstractSession; otherwise it stays null and loadData cannot
	 * fetch anything.
	 */
	public AbstractRoleTemplate(IHRSession session, String id) {
		Validate.isTrue(session != null, "The given session is null");
		Validate.isTrue(id != null, "The given template id is null");
		this.session = session;
		this.id = id;
		if (session instanceof AbstractSession) {
			this.entityManager = ((AbstractSession) session).getRoleTemplateEntityManager();
		}
	}

	/**
	 * Leaves every field null. Of the members shown, only setSession fills session and
	 * entityManager afterwards, and nothing here sets id.
	 */
	public AbstractRoleTemplate() {
	}

	public final String getId() {
		return this.id;
	}
	
	/**
	 * The bytes are fetched once and kept. Because data is not transient, a deserialized instance
	 * already holds them and does not need the entity manager to parse again.
	 */
	protected synchronized byte[] getData() {
		if (this.data == null) {
			this.data = loadData();
		}
		return this.data;
	}
	
	/**
	 * Parses once and reuses the DOM for every section getter. When the save property is on, a
	 * copy is written to <workDirectory>/<id>.xml. A write failure is logged under code 3003 with
	 * the path and not rethrown, so the parsed document is still returned.
	 */
	protected synchronized Document _getDocument() {
		if (this.document == null) {
			this.document = loadDocument();
			if (this.document != null && HRSystemProperty.OPENHR_SAVE_ROLE_TEMPLATE_TO_DISK.isTrue()) {
				File file = null;
				try {
					file = new File(this.session.getWorkDirectory(), this.id + ".xml");
					WXMLTools.saveXMLDocument(this.document, file);
				}
				catch (IOException exc) {
					// file is always non-null here, because only saveXMLDocument can throw
					// IOException in the try block.
					OPHRCLogger.main.error("3003", exc, new Object[] {file.getAbsolutePath() });
				}
			}
		}
		return this.document;
	}
	
	/**
	 * Hands out a clone so callers can edit the DOM without changing the cached one that the
	 * section getters read. The checked clone exception is wrapped as unchecked.
	 */
	public Document getDocument() {
		try {
			return WXMLTools.cloneDocument(_getDocument());
		}
		catch (ParserConfigurationException exc) {
			throw new RuntimeException(
					"Unable to clone DOM document",
					exc);
		}
	}

	/**
	 * Looks up the entity keyed by type ROLE_TEMPLATE and this template's id. A missing entity is
	 * turned into a RuntimeException naming the id rather than returned as null. It is called from
	 * getData while the lock is already held, which is allowed because Java locks are reentrant.
	 */
	private synchronized byte[] loadData() {
		Entity entity = this.entityManager.getEntity(new Entity.ID(Entity.Type.ROLE_TEMPLATE, getId()));
		if (entity == null) {
			throw new RuntimeException("Unable to retrieve XML description for role template with ID <" + getId() + ">");
		}
		return entity.asBytes();
	}

	/**
	 * Parses the bytes from getData, so the first call may also trigger the entity load. Each of
	 * the three checked exceptions becomes a RuntimeException with its own message.
	 */
	private synchronized Document loadDocument() {
		try {
			final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			// External entities and DTDs are never resolved
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// With expansion off, entity references stay as reference nodes in the DOM instead of
			// being replaced by their text.
			documentBuilderFactory.setExpandEntityReferences(false);
			final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			return documentBuilder.parse(new ByteArrayInputStream(getData()));
		}
		catch (SAXException exc) {
			throw new RuntimeException(
					"Error when parsing XML role document", exc);
		}
		catch (IOException exc) {
			throw new RuntimeException(
					"I/O error when loading XML role document", exc);
		}
		catch (ParserConfigurationException exc) {
			throw new RuntimeException(
					"Configuration error when loading XML role document", exc);
		}
	}

	/**
	 * Unlike the other sections, population-viewers is optional: when it is absent, the result is
	 * an empty list instead of an exception. Otherwise there is one viewer per population-viewer
	 * child, in document order; for example, two children give a list of size 2. The list is
	 * wrapped as unmodifiable.
	 */
	protected synchronized List<IHRViewer> _getViewers() {
		if (this.viewers == null) {
			final Element populationViewersElement = WXMLTools.getUniqueChildElement(
					_getDocument().getDocumentElement(), "population-viewers");
			if (populationViewersElement != null) {
				final Element[] populationViewerElements = WXMLTools.getChildElements(populationViewersElement, "population-viewer");
				this.viewers = new ArrayList<>(populationViewerElements.length);
				for (int i = 0; i < populationViewerElements.length; i++) {
					final Element curPopulationViewerElement = populationViewerElements[i];
					final IHRViewer viewer = new HRViewerImpl(
							curPopulationViewerElement, 
							this.session.getDefaultLanguage());
					this.viewers.add(viewer);
				}
				this.viewers = Collections.unmodifiableList(this.viewers);
			}
			else {
				this.viewers = Collections.emptyList();
			}
		}
		return this.viewers;
	}

	/**
	 * Both mission and activities are required, and a missing one throws. Activities are keyed by
	 * their own id, so a repeated id keeps the last one. Populations are loaded first because each
	 * activity is built against them.
	 */
	protected synchronized Map<String, IHRActivity> _getActivities() {
		if (this.activities == null) {
			final Element missionElement = WXMLTools.getUniqueChildElement(_getDocument().getDocumentElement(), "mission");
			if (missionElement == null) {
				throw new RuntimeException("Unable to find unique element <mission>");
			}
			final Element activitiesElement = WXMLTools.getUniqueChildElement(missionElement, "activities");
			if (null == activitiesElement) {
				throw new RuntimeException("Unable to find unique element <activities>");
			}
			final Element[] activityElements = WXMLTools.getChildElements(activitiesElement, "activity");
			this.activities = new HashMap<>(activityElements.length);
			for (int i = 0; i < activityElements.length; i++) {
				final Element curActivityElement = activityElements[i];
				final IHRActivity activity = new HRActivityImpl(
						curActivityElement,
						session.getDefaultLanguage(),
						_getPopulations());
				this.activities.put(activity.getId(), activity);
			}
		}
		return this.activities;
	}
	
	/**
	 * _loadAllKindOfPopulations fills alerts and populations in one pass, so calling either getter
	 * first caches both.
	 */
	protected synchronized Map<String, IHRAlert> _getAlerts() {
		if (this.alerts == null) {
			_loadAllKindOfPopulations();
		}
		return this.alerts;
	}

	protected synchronized Map<Character, String> _getLabels() {
		if (this.labels == null) {
			final Element labelsElement = WXMLTools.getUniqueChildElement(_getDocument().getDocumentElement(), "labels");
			if (labelsElement == null) {
				throw new RuntimeException("Unable to find unique element <labels>");
			}
			final Element[] labelElements = WXMLTools.getChildElements(labelsElement, "label");
			this.labels = new HashMap<>(labelElements.length);
			for (int i = 0; i < labelElements.length; i++) {
				final Element curLabelElement = labelElements[i];
				// Only the first character of the language attribute is kept as the key, so
				// language="fr" is stored under 'f'. Two languages starting with the same letter
				// overwrite each other, and an empty or missing attribute makes charAt(0) throw.
				this.labels.put(
						Character.valueOf(curLabelElement.getAttribute("language").charAt(0)), 
						WXMLTools.getTextValue(curLabelElement));
			}
		}
		return this.labels;
	}

	protected synchronized Map<String, IHRRolePopulation> _getPopulations() {
		if (this.populations == null) {
			_loadAllKindOfPopulations();
		}
		return this.populations;
	}
	
	/**
	 * Splits the population elements of the mission into alerts and role populations.
	 */
	private void _loadAllKindOfPopulations() {
		final Element missionElement = WXMLTools.getUniqueChildElement(
				_getDocument().getDocumentElement(), "mission");
		if (missionElement == null) {
			throw new RuntimeException(
					"Unable to find unique element <mission>");
		}
		final Element populationsElement = WXMLTools.getUniqueChildElement(
				missionElement, "populations");
		if (null == populationsElement) {
			throw new RuntimeException(
					"Unable to find unique element <populations>");
		}
		this.populations = new LinkedHashMap<>();
		this.alerts = new LinkedHashMap<>();
		final Element[] populationElements = WXMLTools.getChildElements(populationsElement, "population");
		for (int i = 0; i < populationElements.length; i++) {
			final Element curPopulationElement = populationElements[i];
			// Only the exact string "true" marks an alert. Any other value, including a missing
			// attribute, makes the element a role population.
			if ("true".equals(curPopulationElement.getAttribute("alert"))) {
				final IHRAlert alert = new HRAlertImpl(
						curPopulationElement,
						this.session.getDefaultLanguage());
				this.alerts.put(alert.getId(), alert);
			}
			else {
				final IHRRolePopulation population = new HRRolePopulationImpl(
						curPopulationElement, 
						this.session.getDefaultLanguage());
				this.populations.put(population.getId(), population);
			}
		}
	}

	/**
	 * Requires mission and data-access-rights, and a missing one throws. Entries are keyed by the
	 * data structure each one names, so two entries for the same structure keep the last.
	 */
	protected synchronized Map<String, IHRDataStructureAccessRights> _getDataStructureAccessRights() {
		if (this.dataStructureAccessRights == null) {
			final Element missionElement = WXMLTools.getUniqueChildElement(_getDocument().getDocumentElement(), "mission");
			if (missionElement == null) {
				throw new RuntimeException("Unable to find unique element <mission>");
			}
			final Element dataAccessRightsElement = WXMLTools.getUniqueChildElement(missionElement, "data-access-rights");
			if (null == dataAccessRightsElement) {
				throw new RuntimeException("Unable to find unique element <data-access-rights>");
			}
			final Element[] dataStructureAccessRightsElements = WXMLTools.getChildElements(dataAccessRightsElement, "data-structure-access-rights");
			this.dataStructureAccessRights = new HashMap<>(dataStructureAccessRightsElements.length);
			for (int i = 0; i < dataStructureAccessRightsElements.length; i++) {
				final Element curDataStructureAccessRightsElement = dataStructureAccessRightsElements[i];
				final IHRDataStructureAccessRights accessRights = new HRDataStructureAccessRightsImpl(
						curDataStructureAccessRightsElement,
						_getPopulations());
				this.dataStructureAccessRights.put(accessRights.getDataStructure(), accessRights);
			}
		}
		return this.dataStructureAccessRights;
	}
	
	
	/**
	 * Returns a fresh copy so callers can change the set without touching the cache.
	 */
	public Set<String> getWorkflowCodes() {
		return new HashSet<>(_getWorkflowCodes());
	}
	
	/**
	 * Requires mission and workflow-list, and a missing one throws. Each workflow element
	 * contributes its id attribute, and repeated ids collapse into one entry of the set.
	 */
	protected synchronized Set<String> _getWorkflowCodes() {
		if (workflowCodes == null) {
			final Element missionElement = WXMLTools.getUniqueChildElement(_getDocument().getDocumentElement(), "mission");
			if (missionElement == null) {
				throw new RuntimeException("Unable to find unique element <mission>");
			}
			final Element workflowListElement = WXMLTools.getUniqueChildElement(missionElement, "workflow-list");
			if (null == workflowListElement) {
				throw new RuntimeException("Unable to find unique element <workflow-list>");
			}
			final Element[] workflowElements = WXMLTools.getChildElements(workflowListElement, "workflow");
			this.workflowCodes = new HashSet<>(workflowElements.length);
			for (int i = 0; i < workflowElements.length; i++) {
				final Element curWorkflowElement = workflowElements[i];
				String workflowCode = curWorkflowElement.getAttribute("id");
				this.workflowCodes.add(workflowCode);
			}
		}
		return this.workflowCodes;
	}

	protected IHRSession getSession() {
		return this.session;
	}

	/**
	 * Package-private way to supply the transient session and entity manager, for instance after
	 * deserialization. It does not clear any cached section, so data already loaded is kept.
	 */
	void setSession(IHRSession session) {
		this.session = session;
		if (session instanceof AbstractSession) {
			this.entityManager = ((AbstractSession) session).getRoleTemplateEntityManager();
		}
	}

}

/* EOF */
