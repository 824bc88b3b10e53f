package com.quatetro.openhr.beans;

import com.quatetro.openhr.AccessMode;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.UpdateMode;
import com.quatetro.openhr.desc.ExternalDesc;
import com.quatetro.util.TException;
import com.quatetro.util.TString;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Parameters used by the data source for its own management.
 */
public class HRDataSourceParameters implements Serializable {

	private static final int DEFAULT_PACKET_SIZE = 99;
	private static final long serialVersionUID = 5627268914523979274L;
	
	/**
	 * Key to the activity attribute.
	 */
	public static final String ATTRIBUTE_ACTIVITY = "CO";
	
	/**
	 * Key to the dossier type attribute.
	 */
	public static final String ATTRIBUTE_DOSSIER_TYPE = "ST";
	
	/**
	 * Key to the contextual action attribute.
	 */
	public static final String ATTRIBUTE_CONTEXTUAL_ACTION_CODE = "CA";
	
	/**
	 * This class allows to sort data sections in the data load in the following order:
	 * <ol>
	 * <li>All other data sections in the alphabetic order</li>
	 * <li>System data section</li>
	 * </ol>
	 */
	private final static class DataSectionComparator implements Comparator<DataSection> {
		/**
		 * Places the "**" section after every other one, and orders the rest by plain
		 * String.compareTo. With "01", "**" and "00" the result is "00", "01", "**".
		 */
		public int compare(DataSection dataSection1, DataSection dataSection2) {
			if ("**".equals(dataSection1.getDataSectionName())) {
				if ("**".equals(dataSection2.getDataSectionName())) {
					return 0;
				} else {
					return 1;
				}
			} else {
				if ("**".equals(dataSection2.getDataSectionName())) {
					return -1;
				} else {
					return dataSection1.getDataSectionName().compareTo(dataSection2.getDataSectionName());
				}
			}
		}
	}

	private List<DataSection> dataSections = new ArrayList<DataSection>();
	private String dataStructureName;
	private String processName;
	private boolean ignoreSeriousWarnings;
	private UpdateMode updateMode = UpdateMode.NORMAL;
	private AccessMode accessMode = AccessMode.ONE_SHOT;
	/**
	 * -1 marks a packet size that was never set. Unlike DataSection.setPacketSize, this value is
	 * not checked against the range 1 to 99.
	 */
	private int packetSize = -1;
	
	/**
	 * Attributes associated with the request.
	 */
	private Map<String, String> attributes = new HashMap<String, String>();

	/**
	 * Default Constructor
	 */
	public HRDataSourceParameters() {
	}
	
	/**
	 * Constructor.
	 * 
	 * @param dataStructureName
	 * @param processName
	 * @param dataSections
	 * @param ignoreSeriousWarnings
	 * @param disableRecordReply
	 */
	public HRDataSourceParameters(String dataStructureName, String processName, Collection<DataSection> dataSections, boolean ignoreSeriousWarnings, boolean disableRecordReply) {
		// The setters are used instead of direct field writes, so the data sections are normalized
		// and the update mode is validated here too.
		setProcessName(processName);
		setDataStructureName(dataStructureName);
		setDataSections(new ArrayList<DataSection>(dataSections));
		setIgnoreSeriousWarnings(ignoreSeriousWarnings);
		// disableRecordReply is not stored on its own. It selects the update mode, NO_REPLY or
		// NORMAL, and overwrites any earlier mode.
		setDisableRecordReply(disableRecordReply);
	}

	/**
	 * Constructor
	 * 
	 * @param dataStructureName
	 * @param processName
	 * @param dataSections
	 * @param ignoreSeriousWarnings
	 * @param disableRecordReply
	 * @param accessMode
	 * @param packetSize
	 */
	public HRDataSourceParameters(String dataStructureName, String processName, Collection<DataSection> dataSections, boolean ignoreSeriousWarnings, boolean disableRecordReply, AccessMode accessMode, int packetSize) {
		this(dataStructureName, processName, dataSections, ignoreSeriousWarnings, disableRecordReply);
		// These are written directly, bypassing setAccessMode, so a null access mode is not
		// rejected on this path. No range check is applied to the packet size at this level.
		this.accessMode = accessMode;
		this.packetSize = packetSize;
	}

	/**
	 * Check parameters values and correct the data section list.
	 * 
	 * @throws TException
	 */
	public void checkParameters() throws TException {
		if (processName == null) {
			throw new TException("Missing process name in parameters");
		}
		
		if (dataStructureName == null) {
			throw new TException("Missing data structure name in parameters");
		}
		
		normalizeDataSections();

	}

	/**
	 * Normalize data section list:<ol>
	 * <li>Adds the "00" data section if it is not there</li>
	 * <li>Sorts data sections in the alphabetic order, the system data section last</li>
	 * </ol>
	 */
	private void normalizeDataSections() {

		// Adds the "00" data section when the list doesn't contain it
		DataSection curSystemDataSection = null;
		boolean found = false;
		// Only the name is compared, so a caller-supplied "00" section with items or filters is
		// kept as it is rather than replaced.
		for (int i = 0; i < dataSections.size(); i++) {
			curSystemDataSection = dataSections.get(i);
			if ("00".equals(curSystemDataSection.getDataSectionName())) {
				found = true;
				break;
			}
		}
		if (!found) {
			dataSections.add(new DataSection("00"));
		}
		// Sorting runs on every call, even when nothing was added, so the "**" section always ends
		// up last.
		Collections.sort(dataSections, new DataSectionComparator());
	}
	
	/**
	 * Dump description for this object.
	 * 
	 * @return A string containing description for this object.
	 */
	public String getDescription() {
		StringBuffer buffer = new StringBuffer(4096);
		
		buffer.append(TString.addLine(TString.
				format("Ignore serious warnings (errors with weight 3 or 4) while updating database: %1", String.valueOf(isIgnoreSeriousWarnings()))));
		buffer.append(TString.addLine(TString.
				format("Update mode: %1", String.valueOf(getUpdateMode().getName()))));
		
		if (!dataSections.isEmpty()) {
			buffer.append(TString.addLine("Data sections:"));
			DataSection curDataSection = null;
			for (int i = 0; i < dataSections.size(); i++) {
				curDataSection = dataSections.get(i);

				buffer.append(TString.addIndentLine(TString.
						format("Data section: %1", curDataSection.getDataSectionName()), 1));
				buffer.append(TString.addIndentLine(TString.
						format("Force modifications: %1", String.valueOf(curDataSection.isForceModification())), 2));

				if (curDataSection.getSqlFilter() != null) {
					buffer.append(TString.addIndentLine(TString.
							format("SQL filter: %1", curDataSection.getSqlFilter()), 2));
				}
				
				// The packet size is listed only when it differs from the default of 99.
				if (curDataSection.getPacketSize() != DEFAULT_PACKET_SIZE) {
					buffer.append(TString.addIndentLine(TString.
							format("Packet size: %1", Integer.toString(curDataSection.getPacketSize())), 2));
				}

				// The procedure is listed only when both its group and its code are set. They are
				// printed joined with no separator.
				if (curDataSection.getProcedureCode() != null && curDataSection.getProcedureGroup() != null) {
					buffer.append(TString.addIndentLine(TString.
							format("Procedure: %1", curDataSection.getProcedureGroup() + curDataSection.getProcedureCode()), 2));
				}
				
				buffer.append(TString.addIndentLine("Reverse order ? " + curDataSection.isReverseOrder(), 2));
				
				if (!curDataSection.getItemNames().isEmpty()) {
					buffer.append(TString.addIndentLine("Extraction limited to items:", 3));

					for (int j = 0; j < curDataSection.getItemNames().size(); j++) {
						buffer.append(TString.addIndentLine(TString.
								format("Item: %1", curDataSection.getItemNames().get(j)), 3));
					}
				}
			}
		}
		
		return buffer.toString();
	}
	
	/**
	 * Getter updateMode.
	 * 
	 * @return The update mode field.
	 */
	public UpdateMode getUpdateMode() {
		return updateMode;
	}
	
	/**
	 * Tells if the given update mode is supported by the current data source implementation.
	 * 
	 * @param mode The given update mode to be validated.
	 * @return <b>true</b> if the given update mode is supported, <b>false</b> otherwise.
	 */
	private boolean isValidUpdateMode(UpdateMode mode) {
		return UpdateMode.NO_REPLY.equals(mode)
			|| UpdateMode.NORMAL.equals(mode)
			|| UpdateMode.SIMULATION.equals(mode);
	}

	/**
	 * Setter updateMode
	 * 
	 * @param mode The update mode field.
	 */
	public void setUpdateMode(UpdateMode mode) {
		// A null mode fails this check, because every comparison above calls equals on a constant.
		Validate.isTrue(isValidUpdateMode(mode), "The given update mode <" + mode + "> isn't valid. "
			+ "Supported modes are [" + UpdateMode.NO_REPLY + "," + UpdateMode.NORMAL + "," + UpdateMode.SIMULATION + "]");
		this.updateMode = mode;
	}

	/**
	 * Getter ignoreSeriousWarnings
	 * 
	 * @return The ignoreSeriousWarnings field.
	 */
	public boolean isIgnoreSeriousWarnings() {
		return ignoreSeriousWarnings;
	}

	/**
	 * Setter ignoreSeriousWarnings.
	 * 
	 * @param ignoreSeriousWarnings The value to set.
	 */
	public void setIgnoreSeriousWarnings(boolean ignoreSeriousWarnings) {
		this.ignoreSeriousWarnings = ignoreSeriousWarnings;
	}

	/**
	 * Setter dataStructureName.
	 * 
	 * @param dataStructureName The value to set.
	 */
	public void setDataStructureName(String dataStructureName) {
		this.dataStructureName = dataStructureName;
	}

	/**
	 * Getter dataStructureName.
	 * 
	 * @return The dataStructureName field.
	 */
	public String getDataStructureName() {
		return dataStructureName;
	}

	/**
	 * Setter processName.
	 * 
	 * @param processName The value to set.
	 */
	public void setProcessName(String processName) {
		this.processName = processName;
	}

	/**
	 * Getter processName.
	 * 
	 * @return The processName field.
	 */
	public String getProcessName() {
		return processName;
	}

	/**
	 * Setter dataSections.
	 * 
	 * @param dataSections The value to set.
	 */
	public void setDataSections(List<DataSection> dataSections) {
		// The internal list instance is kept and refilled, never replaced. A null argument leaves
		// it empty, and in that case "00" is not added until checkParameters runs.
		this.dataSections.clear();
		if (dataSections != null) {
			this.dataSections.addAll(dataSections);
			normalizeDataSections();
		}
	}

	/**
	 * Adds the given data section in the current list of definition. If the current data section was previously added, its redundant data will not be added.
	 * 
	 * @param dataSection The given data section to update the current list of data section.
	 */
	public void addDataSection(DataSection dataSection) {
		Validate.isTrue(dataSection != null, "The given data section is null");
		// Duplicate detection relies on List.contains, which uses equals. DataSection does not
		// override equals in this class, so two distinct sections with the same name both stay.
		if (!dataSections.contains(dataSection)) {
			dataSections.add(dataSection);
			normalizeDataSections();
		}
	}
	
	/**
	 * Adds the given data sections in the current list of definition. If a data section was previously added, its related data will not be added.
	 * 
	 * @param dataSections A collection of a data sections.
	 */
	public void addDataSections(Collection<DataSection> dataSections) {
		Validate.isTrue(dataSections != null, "The given collection is null");
		Iterator<DataSection> iter = dataSections.iterator();
		while (iter.hasNext()) {
			DataSection curDataSection = iter.next();
			if (!this.dataSections.contains(curDataSection)) {
				this.dataSections.add(curDataSection);
			}
		}
		// Normalization runs once after the whole collection has been merged, instead of once per
		// element.
		normalizeDataSections();
	}

	/**
	 * Getter dataSections.
	 * 
	 * @return The dataSections field (list).
	 */
	public List<DataSection> getDataSections() {
		// A copy is returned, so callers cannot bypass the "00" insertion and the ordering by
		// editing the list.
		return new ArrayList<DataSection>(dataSections);
	}

	/**
	 * Getter disableRecordReply.
	 * 
	 * @return The disableRecordReply field. This is a facility that return true if the {@link UpdateMode} is {@link UpdateMode#NO_REPLY} else false.
	 */
	public boolean isDisableRecordReply() {
		// Derived from the update mode. It is true only for NO_REPLY, so SIMULATION reports false.
		return UpdateMode.NO_REPLY.equals(updateMode);
	}

	/**
	 * Setter disableRecordReply.
	 * 
	 * @param disableRecordReply The value to set.
	 */
	public void setDisableRecordReply(boolean disableRecordReply) {
		// Passing false resets the mode to NORMAL, so a SIMULATION mode set earlier is lost.
		setUpdateMode(disableRecordReply ? UpdateMode.NO_REPLY : UpdateMode.NORMAL);
	}

	/**
	 * Load the data source parameters from a file.
	 * 
	 * @param path
	 * @throws ParserConfigurationException
	 * @throws IOException
	 * @throws SAXException
	 * @throws TException
	 */
	public void loadParameters(String path) throws ParserConfigurationException, IOException, SAXException, TException {

		Validate.isTrue(!StringUtils.isBlank(path), "The given file path <" + path + "> is blank");
		// A new factory is built for each call, so these feature settings do not leak to other
		// parsers.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// External entities are not resolved while reading the parameter file
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		loadParameters(factory.newDocumentBuilder().parse(new File(path)));
	}

	/**
	 * Load the data source parameters from a DOM structure.
	 * 
	 * @param xmlParams XML DOM document storing parameters.
	 * @throws TException
	 */
	public void loadParameters(Document xmlParams) throws TException {

		loadParameters(xmlParams.getDocumentElement());
	}

	/**
	 * Load the data source parameters from a DOM document element structure.
	 * 
	 * @param element XML DOM document element storing parameters.
	 * @throws TException
	 */
	public void loadParameters(Element element) throws TException {

		OPHRCLogger.datasourceDesc.info ("1404");
		
		NodeList nl = element.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			// Top-level children are read with no current data section. Section-specific elements
			// are only expected beneath a DATA_SECTION element.
			updateFromParameters(n, null);
		}
		
		// Validation runs after the whole document is read, so PROCESS and DATA_STRUCTURE may
		// appear in any order among the children.
		checkParameters();
	}

	/**
	 *Read xml
	 */
	private void updateFromParameters(Node node, DataSection dataSection) {
		int type = node.getNodeType();
		
		switch (type){
		case Node.ELEMENT_NODE:
			Element elem = (Element) node;
			
			// Only the next call is guarded by this test. Every following name test runs
			// independently for each element, so one element matches at most one branch by its
			// name.
			if (elem.getNodeName().equals("UPDATE_OPTIONS"))
				updateFromUpdateOptions(node);
				if (elem.getNodeName().equals("LOAD_OPTIONS")) {
					// getAttribute returns an empty string for a missing attribute, so a missing
					// value falls to ONE_SHOT. The value is compared case-insensitively, so
					// "DELAYED" also selects DELAYED.
					String am = elem.getAttribute("ACCESS_MODE").toLowerCase();
					if (!TString.isEmpty(am) && am.equals(ACCESS_DELAYED))
						setAccessMode(AccessMode.DELAYED);
					else setAccessMode(AccessMode.ONE_SHOT);
					
					
					String ps = elem.getAttribute("PACKET_SIZE");
					// A non-numeric value is only logged at debug level and the previous packet
					// size is kept. Any integer, including zero or a negative number, is accepted.
					if (!TString.isEmpty(ps)) {
						try {
							setPacketSize(Integer.parseInt(ps));
						}
						catch (NumberFormatException e) {
							OPHRCLogger.main.debug("Not able to get the packet size from parameters");
						}
					}
				}
				
				if (elem.getNodeName().equals("ATTRIBUTES")) {
					NodeList children = elem.getChildNodes();
					if (children != null) {
						int len = children.getLength();
						Node n = null;
						for (int i = 0; i < len; i++) {
							n = children.item(i);
							updateFromParameters(n, null);
						}
					}
				}
					
				
				if (elem.getNodeName().equals("ATTRIBUTE")) {
					String attName = elem.getAttribute("NAME").trim();
					String attValue = null;
					// An element without children leaves the value null, and the entry is then
					// skipped by the emptiness test below. Values are trimmed, so whitespace-only
					// text is also dropped.
					if (elem.hasChildNodes()) {
						attValue = getTextContents(elem).trim();
					}
					if (!TString.isEmpty(attName) && !TString.isEmpty(attValue)) {
						attributes.put(attName, attValue);
					}
				}
			
				if (elem.getNodeName().equals("PROCESS"))
					setProcessName(elem.getAttribute("NAME").trim());

				if (elem.getNodeName().equals("DATA_STRUCTURE"))
					setDataStructureName(elem.getAttribute("NAME").trim());
				
				// A DATA_SECTION element is registered before its children are read. The section's
				// children (ITEM, FILTER, EXTERNAL, BLOB) are then applied to this same instance,
				// passed down as the second argument.
				if (elem.getNodeName().equals("DATA_SECTION")) {
					DataSection dcNew = new DataSection();
					
					dcNew.setDataSectionName(elem.getAttribute("NAME").trim());
					
					// Only an explicit "false", in any case, turns the flag off. Any other value
					// keeps the default, true.
					if ("false".equalsIgnoreCase(elem.getAttribute("FORCE_MODIFICATION"))) {
						dcNew.setForceModification(false);
					}
					
					String procedureGroup = elem.getAttribute("PROCEDURE_GROUP");
					if (!StringUtils.isBlank(procedureGroup)) {
						dcNew.setProcedureGroup(procedureGroup);
					}
					String procedureCode = elem.getAttribute("PROCEDURE_CODE");
					if (!StringUtils.isBlank(procedureCode)) {
						dcNew.setProcedureCode(procedureCode);
					}

					// The section is stored without normalizing. checkParameters adds "00" and sorts
					// once the whole document is read. The children below go to dcNew.
					dataSections.add(dcNew);
					

					// Parcourt les enfants de l'élément courant
					NodeList children = elem.getChildNodes();
					if (children != null) {
						int len = children.getLength();
						Node n = null;
						for (int i = 0; i < len; i++) {
							n = children.item(i);
							updateFromParameters(n, dcNew);
						}
					}
						
				}
				
				if (elem.getNodeName().equals("ITEM"))
					dataSection.addItemName(elem.getAttribute("NAME").trim());

				if (elem.getNodeName().equals("FILTER"))
					if(elem.hasChildNodes()) 
						dataSection.setSqlFilter(getTextContents(elem).trim());

				if (elem.getNodeName().equals("EXTERNAL")) {
					NamedNodeMap exts = elem.getAttributes();
					
					// An empty NAME, LINK_NAME or TARGET_DS is turned into null. SOURCE_IT,
					// TARGET_DC and TARGET_IT keep an empty string as is.
					Node nameN = exts.getNamedItem("NAME");
					String name = null;
					if (nameN != null) {
						name = nameN.getNodeValue();
						if (TString.isEmpty(name)) name = null;
					}
					
					Node sourceItN = exts.getNamedItem("SOURCE_IT");
					String sourceIt = null;
					if (sourceItN != null) {
						sourceIt = sourceItN.getNodeValue();
					}
					
					Node targetDcN = exts.getNamedItem("TARGET_DC");
					String targetDc = null;
					if (targetDcN != null) {
						targetDc = targetDcN.getNodeValue();
					}

					Node targetItN = exts.getNamedItem("TARGET_IT");
					String targetIt = null;
					if (targetItN != null) {
						targetIt = targetItN.getNodeValue();
					}

					Node linkN = exts.getNamedItem("LINK_NAME");
					String link = null;
					if (linkN != null) {
						link = linkN.getNodeValue();
						if (TString.isEmpty(link)) link = null;
					}
					
					Node targetDsN = exts.getNamedItem("TARGET_DS");
					String targetDs = null;
					if (targetDsN != null) {
						targetDs = targetDsN.getNodeValue();
						if (TString.isEmpty(targetDs)) targetDs = null;
					}
					
					
					dataSection.addExternal(new ExternalDesc(name, sourceIt, targetDc, targetIt, link, targetDs));
				}
				
				if (elem.getNodeName().equals("BLOB")) {
					NamedNodeMap exts = elem.getAttributes();
					
					Node nameN = exts.getNamedItem("NAME");
					String name = null;
					if (nameN != null) {
						name = nameN.getNodeValue();
						if (TString.isEmpty(name)) name = null;
					}
					
					Node eagerN = exts.getNamedItem("EAGER");
					boolean eager = false;
					if (eagerN != null) {
						// Only the exact string "1" marks a blob as eager. "true" or "yes" give
						// lazy loading.
						eager = "1".equals(eagerN.getNodeValue());
					}

					dataSection.addBlob(name, eager);
				}
				
		} // switch
	}

	protected void updateFromUpdateOptions(Node node) {
		Element elem = (Element) node;
		// A missing attribute reads as an empty string, so it counts as false. The comparison
		// ignores case.
		setIgnoreSeriousWarnings(elem.getAttribute("IGNORE_SERIOUS_WARNINGS").toLowerCase().equals("true"));
		setDisableRecordReply(elem.getAttribute("DISABLE_RECORD_REPLY").toLowerCase().equals("true"));
	}

	/**
	 *
	 * Sub classes for data parameters
	 * 
	 */
	public static class DataSection implements Serializable {

		private static final long serialVersionUID = -3513414990046418132L;
		private String dataSectionName;
		private boolean forceModification = true;
		private String sqlFilter;
		private boolean reverseOrder = false;
		private List<String> itemNames = new ArrayList<String>();
		private List<ExternalDesc> externals = new ArrayList<ExternalDesc>();
		private Map<String, Boolean> blobs = new HashMap<String, Boolean>();
		private String procedureGroup;
		private String procedureCode;
		private int packetSize = DEFAULT_PACKET_SIZE;


		public DataSection() {
		}

		/**
		 * Copy constructor
		 * 
		 * @param dataSection The given data section to duplicate.
		 */
		public DataSection(DataSection dataSection) {
			// Externals are copied one by one through the ExternalDesc copy constructor, while
			// items and blobs get new containers holding the same strings.
			Validate.isTrue(dataSection != null, "The given data section is null");
			this.blobs = new HashMap<String, Boolean>(dataSection.blobs);
			this.dataSectionName = dataSection.dataSectionName;
			Iterator<ExternalDesc> iterator = dataSection.externals.iterator();
			while (iterator.hasNext()) {
				ExternalDesc external = iterator.next();
				this.externals.add(new ExternalDesc(external));
			}
			this.forceModification = dataSection.forceModification;
			this.itemNames = new ArrayList<String>(dataSection.itemNames);
			this.procedureCode = dataSection.procedureCode;
			this.procedureGroup = dataSection.procedureGroup;
			this.reverseOrder = dataSection.reverseOrder;
			this.sqlFilter = dataSection.sqlFilter;
			this.packetSize = dataSection.packetSize;
		}
		
		/**
		 * Tests if the current data section is the system data section
		 * 
		 * @return <b>true</b> if the current data section is the system data section, <b>false</b> otherwise.
		 */
		private boolean isSystemDataSection() {
			return "**".equals(dataSectionName);
		}

		/**
		 * Add a blob into the current data section.<br>
		 * NB: blobs aren't added in the system data section. 
		 * 
		 * @param itemName Name to be added.
		 */
		public void addBlob(String itemName) {
			// Same as addBlob(itemName, false). The check is repeated there.
			if (isSystemDataSection()) { return; }

			addBlob(itemName, false);
		}

		/**
		 * Add a blob into the current data section.<br>
		 * NB: blobs aren't added in the system data section. 
		 * 
		 * @param itemName Name of this item blob.
		 * @param eagerLoading A boolean that concenrs the item loading.
		 */
		public void addBlob(String itemName, boolean eagerLoading) {
			if (isSystemDataSection()) { return; }

			// Blank names are ignored. Re-adding a name overwrites its earlier eager flag.
			if (!StringUtils.isBlank(itemName)) {
				blobs.put(itemName, new Boolean(eagerLoading));
			}
		}
		
		/**
		 * Add a blob collection into the current data section.<br>
		 * NB: blobs aren't added in the system data section. 
		 * 
		 * @param blobs Map containing the given blobs.
		 */
		public void addBlobs(final Map<String, Boolean> blobs) {
			if (isSystemDataSection()) { return; }

			if (blobs != null) {
				// Unlike addBlob, these entries are not checked for blank names.
				this.blobs.putAll(blobs);
			}
		}
		
		/**
		 * Getter blobNames
		 * 
		 * @return A set containing the blob name fo the current data section.
		 */
		public Set<String> getBlobItems() {
			// Returned in sorted order, as a copy.
			return new TreeSet<String>(blobs.keySet());
		}
		
		
		/**
		 * Tells if the blob with the given name should be eagerly loaded.
		 * 
		 * @param itemName The name of an item in the current data section.
		 * @return <b>true</b> if it's an eager blob, <b>false</b> otherwise.
		 */
		public boolean isEagerBlob(final String itemName){
			// An unknown or null name counts as not eager.
			if (itemName != null) {
				Boolean eager = blobs.get(itemName);
				if (eager != null) {
					return eager.booleanValue();
				}
			}
			return false;
		}
		
		/**
		 * Setter blobNames.
		 * 
		 * @param blobs The given list of blobs to be added in the current data section.
		 */
		public void setBlobs(Map<String, Boolean> blobs) {
			if (isSystemDataSection()) { return; }

			this.blobs.clear();
			if (blobs != null) {
				this.blobs.putAll(blobs);
			}
		}

		/**
		 * Blank names are rejected. This is also how "00" is created during normalization.
		 */
		public DataSection(String dataSectionName) {
			Validate.isTrue(!StringUtils.isBlank(dataSectionName), "The given data section name <" + dataSectionName + "> is blank");
			this.dataSectionName = dataSectionName;
		}

		public String getDataSectionName() {
			return dataSectionName;
		}

		/**
		 * Setter forceModification.
		 * 
		 * @param forceModification The value to set.
		 */
		public void setForceModification(boolean forceModification) {
			if (isSystemDataSection()) { return; }

			this.forceModification = forceModification;
		}

		/**
		 * Getter forceModification.
		 * 
		 * @return The forceModification field.
		 */
		public boolean isForceModification() {
			return forceModification;
		}

		public String getSqlFilter() {
			return sqlFilter;
		}

		public List<String> getItemNames() {
			return new ArrayList<String>(itemNames);
		}

		public List<ExternalDesc> getExternals() {
			return new ArrayList<ExternalDesc>(externals);
		}

		/**
		 * Setter dataSectionName
		 * 
		 * @param dataSectionName
		 *            dataSectionName to set.
		 */
		public void setDataSectionName(String dataSectionName) {
			// Renaming a section already in a parameter list does not re-sort that list. The order
			// is restored at the next normalization.
			Validate.isTrue(!StringUtils.isBlank(dataSectionName), "The given data section name <" + dataSectionName + "> is blank");
			this.dataSectionName = dataSectionName;
		}

		/**
		 * Setter sqlFilter.
		 * 
		 * @param sqlFilter sqlFilter to set.
		 */
		public void setSqlFilter(String sqlFilter) {
			if (isSystemDataSection()) { return; }

			this.sqlFilter = sqlFilter;
		}

		/**
		 * Setter itemNames.
		 * 
		 * @param itemNames itemNames to set.
		 */
		public void setItemNames(Collection<String> itemNames) {
			if (isSystemDataSection()) { return; }

			this.itemNames.clear();
			if (itemNames != null) {
				this.itemNames.addAll(itemNames);
			}
		}

		public void setExternals(Collection<ExternalDesc> externals) {
			if (isSystemDataSection()) { return; }

			this.externals.clear();
			if (externals != null) {
				this.externals.addAll(externals);
			}
		}
		
		/**
		 * Adds an external.
		 * 
		 * @param descriptor
		 */
		public void addExternal(ExternalDesc descriptor) {
			if (isSystemDataSection()) { return; }

			if (descriptor != null) {
				this.externals.add(descriptor);
			}
		}
		
		public void addExternals(Collection<ExternalDesc> externals) {
			if (isSystemDataSection()) { return; }

			if (externals != null) {
				this.externals.addAll(externals);
			}
		}

		public void addItemName(String itemName) {
			if (isSystemDataSection()) { return; }

			if (itemName != null) {
				this.itemNames.add(itemName);
			}
		}
		
		public void addItemNames(Collection<String> itemNames) {
			if (isSystemDataSection()) {
				return;
			}
			if (itemNames != null) {
				this.itemNames.addAll(itemNames);
			}
		}
		

		/**
		 * Getter procedureCode
		 * 
		 * @return The procedureCode field. Null if no procedure is associated with the data section.
		 */
		public String getProcedureCode() {
			return procedureCode;
		}

		/**
		 * Setter procedureCode
		 * 
		 * @param procedureCode
		 *            procedureCode to set.
		 */
		public void setProcedureCode(String procedureCode) {
			if (isSystemDataSection()) { return; }

			this.procedureCode = procedureCode;
		}

		/**
		 * Getter procedureGroup
		 * 
		 * @return The procedureGroup field. Null if no procedure is associated with the data section.
		 */
		public String getProcedureGroup() {
			return procedureGroup;
		}

		/**
		 * Setter procedureGroup
		 * 
		 * @param procedureGroup
		 *            procedureGroup to set.
		 */
		public void setProcedureGroup(String procedureGroup) {
			if (isSystemDataSection()) { return; }

			this.procedureGroup = procedureGroup;
		}
		
		public boolean isReverseOrder() {
			return reverseOrder;
		}
		
		public void setReverseOrder(boolean reverseOrder) {
			if (isSystemDataSection()) { return; }
			this.reverseOrder = reverseOrder;
		}
		
		
		public String toString() {
			return new StringBuffer(128).
				append("DataSection@").
				append(Integer.toHexString(hashCode())).
				append("[name=").
				append(dataSectionName).
				append("]").
				toString();
		}

		/**
		 * Setter for the procedure to be applied after finishing update<br>
		 * Each procedure is described by its code and group.
		 * NB: no procedure in the system data section.
		 * 
		 * @param procedureGroup The given process group.
		 * @param procedureCode The given process code.
		 */
		public void setProcedure(final String procedureGroup, final String procedureCode) {
			if (isSystemDataSection()) { return; }

			this.procedureGroup = procedureGroup;
			this.procedureCode = procedureCode;
		}
	
		/**
		 * Getter for packetSize field.
		 * 
		 * @return The packetSize field belonging to this data section.
		 */
		public int getPacketSize() {
			return packetSize;
		}
		
		/**
		 * Setter for packetSize.
		 * 
		 * @param packetSize The value to be set. Its value must be in range [1-99].
		 */
		public void setPacketSize(final int packetSize) {
			// Both ends are inclusive. 1 and 99 pass, 0 and 100 are rejected.
			Validate.isTrue(1 <= packetSize && packetSize <= 99,  "The given packet size <" + packetSize + "> isn't valid. Value must be in range [1-99]");
			this.packetSize = packetSize;
		}
	}
	
	public AccessMode getAccessMode() {
		return accessMode;
	}
	

	public int getPacketSize() {
		return packetSize;
	}

	
	public void setAccessMode(AccessMode accessMode) {
		Validate.isTrue(accessMode != null, "The given access mode is null");
		this.accessMode = accessMode;
	}

	public void setPacketSize(int packetSize) {
		this.packetSize = packetSize;
	}

	
	private static String getTextContents(Node node) {
		StringBuffer contents = new StringBuffer();
		// Normalizing merges adjacent text nodes first. Text and CDATA children are concatenated
		// in document order, and nested elements are ignored.
		node.normalize();
		NodeList childNodes = node.getChildNodes();
		
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node n = childNodes.item(i);
			
			if (n.getNodeType() == Node.CDATA_SECTION_NODE) {
				contents.append(((CDATASection)n).getData());
			}
			
			if (n.getNodeType() == Node.TEXT_NODE) {
				contents.append(n.getNodeValue());
			}
		}
		
		return contents.toString();
	}

	/**
	 * Getter for the given attribute name.
	 * 
	 * @param name The name of the attribute.
	 * @return The value of the attribute.
	 */
	public String getAttribute(String name) {
		Validate.isTrue(!StringUtils.isBlank(name), "The given attribute name <" + name + "> is blank");
		// Returns null for an absent name. Blank names are rejected rather than looked up.
		return attributes.get(name);
	}
	
	/**
	 * Setter for the given attribute name for an attribute with a given value. 
	 * 
	 * @param name The name of the attribute to be set.
	 * @param value The given value of the attribute. Instead of a <b>null</b> value, an empty string value is preferred. The value <b>null</b> would make no sense
	 * with att the attribute maps.
	 */
	public void setAttribute(String name, String value) {
		Validate.isTrue(!StringUtils.isBlank(name), "The given attribute name <" + name + "> is blank");
		// Unlike the XML reader, this does not drop empty values.
		attributes.put(name, value);
	}
	
	/**
	 * Getter for attributes.
	 * 
	 * @return A map containing pairs or key-value attributes.
	 */
	public Map<String, String> getAttributes() {
		// A copy is returned, so changes to it do not reach the stored attributes.
		return new HashMap<String, String>(attributes);
	}
	
	/**
	 * Setter for attributes.
	 * 
	 * @param attributes The given map to be copied in order to set the attribute map il the current bean.
	 * 
	 */
	public void setAttributes(Map<String, String> attributes) {
		Validate.isTrue(attributes != null, "The given map is null");
		// The map is copied, so later changes to the caller's map do not show here.
		this.attributes = new HashMap<String, String>(attributes);
	}

	public void setActivity(String activity) {
		setAttribute(ATTRIBUTE_ACTIVITY, activity);
	}

	public void setDossierType(String type) {
		setAttribute(ATTRIBUTE_DOSSIER_TYPE, type);
	}

	public void setContextualActionCode(String code) {
		setAttribute(ATTRIBUTE_CONTEXTUAL_ACTION_CODE, code);
	}

	public String getActivity() {
		return getAttribute(ATTRIBUTE_ACTIVITY);
	}

	public String getDossierType() {
		return getAttribute(ATTRIBUTE_DOSSIER_TYPE);
	}

	public String getContextualActionCode() {
		return getAttribute(ATTRIBUTE_CONTEXTUAL_ACTION_CODE);
	}

	private static final String ACCESS_DELAYED = "delayed";

}
