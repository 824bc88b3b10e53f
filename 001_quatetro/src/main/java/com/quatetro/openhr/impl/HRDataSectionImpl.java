/*
 * Models one data section of a data structure, built from a HRResultGetDataSections.DataSection
 * description. The constructor turns the one-letter type code and the historized flag into a
 * numeric type, derives the language and multiple flags, and wraps each described item in an
 * HRItemImpl. It then calls setRedefined, which links items into group and redefinition trees and
 * splits them into the main item list and the redefined list. Name lookups search the main list
 * first and the redefined list second. Keys are computed on first use and cached, and links are
 * added afterwards through addLink.
 */
package com.quatetro.openhr.impl;

import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRDataStructure;
import com.quatetro.openhr.IHRDictionary;
import com.quatetro.openhr.IHRDossierType;
import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.IHRLink;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.msg.HRResultGetDataSections;
import com.quatetro.util.TString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.commons.lang.Validate;

public class HRDataSectionImpl implements IHRDataSection, Serializable {

	private static final long serialVersionUID = 8117866870726367850L;

	/** Flag indiquant que la section doit être traduit */
	private static final short F_HANDLED_BY_LANGUAGE = 0x01;

	/** Flag indiquant si la section est multiple ou non */
	private static final short F_MULTIPLE = 0x02;

	/** Flag indiquant si la section est en lecture seule (déinit) */
	private static final short F_READ_ONLY = 0x04;

	/** Structure de données contenant cette section */
	private IHRDataStructure dataStructure;

	/** Nom de la section de données */
	protected String name;

	/** Libelle de la section de données */
	private String label;

	/** Date de dernière mise à jour du struct */
	private long lastUpdateTimestamp;

	/** Nom de la segment */
	private String segment;

	/**
	 * Type de la section
	 * 
	 * @see IHRDataSection
	 */
	short type;

	/** Flag */
	private short flags;

	/** Ordre de la section */
	private short order;

	/** Taille en bytes du page de lecture */
	private short readBufferLength;

	/** Taille en bytes du page de mise a jour */
	private short updateBufferLength;

	/** Champ de texte en linéraire */
	private String textItem;

	/**
	 * Liste des champs de la section de données.
	 */
	protected List<IHRItem> items;

	/**
	 * Liste les champs clefs de la section de données. Cette liste est la partie de la liste globale des champs
	 */
	protected transient List<IHRItem> keys;

	/** Liste des relations */
	private Map<String, IHRLink> links = new HashMap<String, IHRLink>();

	/**
	 * Liste des champs redefinis
	 */
	private List<IHRItem> redefinedItems;

	/**
	 * Liste de tous les champs (dont les champs virtuels).
	 * 
	 */
	private IHRItem[] designItems;

	/**
	 * Leaves items and redefinedItems null, so the null-guarded methods such as getItemCount and
	 * getRedefinedItemCount report zero until the fields are filled.
	 */
	public HRDataSectionImpl() {
	}

	/**
	 * Constructeur
	 * 
	 * @param dataStructure IHRDataStructure donnéesStructure qui contient la section
	 * @param dataSectionInfo Informations sur la section
	 */
	HRDataSectionImpl(IHRDataStructure dataStructure, HRResultGetDataSections.DataSection dataSectionInfo) {
		// Validate.isTrue throws IllegalArgumentException with the given message, so a section is
		// never built without its structure or description.
		Validate.isTrue(dataStructure != null, "The given data structure is null");
		Validate.isTrue(dataSectionInfo != null, "The given data section description is null");
		this.dataStructure = dataStructure;
		name = dataSectionInfo.getDataSectionName();
		label = dataSectionInfo.getLabel();
		lastUpdateTimestamp = dataSectionInfo.getLastUpdateTimestamp();
		segment = dataSectionInfo.getSegment();
		// Maps the code to the numeric type tested by the is* methods: 'U' gives 0, or 1 when
		// historized; 'R' gives 2, or 3 when historized; 'V' gives 4, 'P' gives 5 and 'D' gives 6.
		// Any other code leaves type at its default 0, which reads as fixed unique; for example a
		// historized 'R' becomes 3, so isDatedRepetitive is true.
		if (dataSectionInfo.getType() == 'U') {
			type = dataSectionInfo.isHistorized() ? (short) 1 : (short) 0;
		} else if (dataSectionInfo.getType() == 'R') {
			type = dataSectionInfo.isHistorized() ? (short) 3 : (short) 2;
		} else if (dataSectionInfo.getType() == 'V') {
			type = (short) 4;
		} else if (dataSectionInfo.getType() == 'P') {
			type = (short) 5;
		} else if (dataSectionInfo.getType() == 'D') {
			type = (short) 6;
		}
		flags = 0;
		if (dataSectionInfo.isManagedByLanguage()) {
			flags |= F_HANDLED_BY_LANGUAGE;
		}
		// Types other than 0, 5 and 6 are multiple unless managed by language; a historized 'U'
		// (type 1) without language becomes multiple, while a plain 'U' (type 0) never does and
		// toString reports it as unique for its parent.
		if (type != 0 && type != 5 && type != 6) {
			if (!dataSectionInfo.isManagedByLanguage()) {
				flags |= F_MULTIPLE;
			}
		}
		order = dataSectionInfo.getOrder();
		readBufferLength = dataSectionInfo.getReadBufferLength();
		updateBufferLength = dataSectionInfo.getUpdateBufferLength();
		// Items keep the order of the description, which setRedefined relies on because it finds
		// each parent by walking back from the preceding item.
		List<IHRItem> list = new ArrayList<IHRItem>();
		Iterator<HRResultGetDataSections.Item> iter = dataSectionInfo.getItems().iterator();
		while (iter.hasNext()) {
			HRResultGetDataSections.Item curItem = iter.next();
			list.add(new HRItemImpl(this, curItem));
		}
		// Holds every item only for now; setRedefined replaces this field with the leaf items
		// alone.
		items = Collections.unmodifiableList(list);
		textItem = dataSectionInfo.getTextItem();
		// Must run last, once items is filled, because it reads the full list and then overwrites
		// items and redefinedItems.
		setRedefined();
	}

	/**
	 * @see com.quatetro.openhr.IHRDataSection#getDescription()
	 */
	@Override
	public void log() {
		OPHRCLogger.main.debug(getDescription());
	}

	@Override
	public String getDescription() {
		// Writes the header at indent 0 and each item at indent 1; only the main items are listed,
		// not the redefined ones.
		StringBuffer buffer = new StringBuffer(4096);
		buffer.append(TString.addIndentLine("Data section : "
				+ getNameAndLabel(), 0));
		Iterator<IHRItem> it = items.iterator();
		while (it.hasNext()) {
			IHRItem curItem = (IHRItem) it.next();
			buffer.append(TString.addIndentLine(curItem.getDescription(), 1));
		}
		return buffer.toString();
	}

	/**
	 * Retourne le HRDonnées contenu dans la section spécifiée. Retourne null si le champ n'existe pas ou n'est pas un dossier.
	 * 
	 * @param nomChamp String nom du champ contenant le dossier
	 * @return HRDonnees donnees contenu dans la section cristallisant un enregistrement d'un champ dossier
	 */
	@Override
	public IHRDataStructure getDirectoryDataStructure(String nomChamp) {
		// The first item whose name matches decides the result, and redefined items are not
		// searched; no match and a match without a directory both give null.
		Iterator<IHRItem> it = items.iterator();
		while (it.hasNext()) {
			IHRItem curItem = (IHRItem) it.next();
			if (curItem.getName().equals(nomChamp)) {
				IHRDossierType dossierType = curItem.getDirectory();
				if (dossierType != null) {
					return dossierType.getDataStructure();
				} else {
					return null;
				}
			}
		}
		return null;
	}

	@Override
	public IHRDataStructure getDataStructure() {
		return dataStructure;
	}

	@Override
	public IHRDictionary getDictionary() {
		return getDataStructure().getDictionary();
	}

	@Override
	public String getFullName() {
		// Joins the structure name and the section name with no separator, e.g. "ZY" and "00" give
		// "ZY00".
		return getDataStructure().getName() + getName();
	}

	@Override
	public short getReadBufferLength() {
		return readBufferLength;
	}

	@Override
	public IHRItem getItem(int indexChamp) {
		// The index refers to the main item list only; an index outside it makes List.get throw
		// IndexOutOfBoundsException.
		return items.get(indexChamp);
	}

	@Override
	public IHRItem getItemByName(String nomChamp) {
		// The main list is searched before the redefined list, so when a name occurs in both, the
		// main item is returned.
		int indexChamp = getItemIndexByName(nomChamp);
		if (indexChamp >= 0) {
			return items.get(indexChamp);
		} else {
			// On verifie si ce n'est pas un champ redefini qui correspond
			indexChamp = getRedefinedItemIndexByName(nomChamp);
			if (indexChamp >= 0) {
				return (IHRItem) redefinedItems.get(indexChamp);
			} else {
				return null;
			}
		}
	}

	@Override
	public IHRItem getItemByRole(short role) {
		// Returns the first main item with the role; redefined items are not searched.
		int indexChamp = getItemIndexByRole(role);
		if (indexChamp >= 0) {
			return items.get(indexChamp);
		} else {
			return null;
		}
	}

	@Override
	public int getItemCount() {
		return items != null ? items.size() : 0;
	}

	/**
	 * Linear scan returning the index of the first match, or -1; null entries are skipped.
	 */
	private int getItemIndexByName(String nomChamp) {
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				IHRItem curItem = (IHRItem) items.get(i);
				if (curItem != null && curItem.getName().equals(nomChamp)) {
					return i;
				}
			}
		}
		return -1;
	}

	private int getItemIndexByRole(short role) {
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				IHRItem curItem = (IHRItem) items.get(i);
				if (curItem != null && curItem.getRole() == role) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public List<IHRItem> getItems() {
		return items;
	}

	@Override
	public List<IHRItem> getAllItems() {
		if (designItems != null) {
			// designItems is the snapshot taken before the split, so this fixed-size list holds
			// every item, groups and redefinitions included, in description order.
			return Arrays.asList(designItems);
		} else {
			return Collections.emptyList();
		}
	}

	@Override
	public List<IHRItem> getItems(int level) {
		// Filters the main list only; the capacity is sized for the case where every item matches.
		List<IHRItem> list = new ArrayList<IHRItem>(getItemCount());
		Iterator<IHRItem> iter = items.iterator();
		while (iter.hasNext()) {
			IHRItem curItem = iter.next();
			if (curItem.getLevel() == level) {
				list.add(curItem);
			}
		}
		return list;
	}

	@Override
	public Iterator<IHRItem> getItemIterator() {
		return items.iterator();
	}

	@Override
	public int getKeyCount() {
		return getKeyList().size();
	}

	@Override
	public IHRItem[] getKeys() {
		// getKeys and getKeyItems hand out copies of the cached list, while getKeyIterator
		// iterates the cached list itself.
		return (IHRItem[]) getKeyList().toArray(new IHRItem[0]);
	}

	@Override
	public List<IHRItem> getKeyItems() {
		return new ArrayList<IHRItem>(getKeyList());
	}

	/**
	 * Synchronized so that concurrent first calls build the list only once. Because keys is
	 * transient it is null after deserialization and is rebuilt here from items, in item order.
	 */
	private synchronized List<IHRItem> getKeyList() {
		if (keys == null) {
			keys = new ArrayList<IHRItem>();
			Iterator<IHRItem> iter = items.iterator();
			while (iter.hasNext()) {
				IHRItem curItem = iter.next();
				if (curItem.isKey()) {
					keys.add(curItem);
				}
			}
		}
		return keys;
	}

	@Override
	public Iterator<IHRItem> getKeyIterator() {
		return getKeyList().iterator();
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public IHRLink getLinkByName(String nomLien) {
		// Links are keyed by name, so this returns the last link added under that name, or null.
		return (IHRLink) links.get(nomLien);
	}

	@Override
	public int getLinkCount() {
		return links != null ? links.size() : 0;
	}

	@Override
	public List<IHRLink> getLinks() {
		// Both link getters return copies, so callers cannot change the section's map through
		// them.
		return new ArrayList<IHRLink>(links.values());
	}

	@Override
	public Map<String, IHRLink> getLinkMap() {
		return new HashMap<String, IHRLink>(links);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getNameAndLabel() {
		return TString.nameAndLabel(name, label);
	}

	@Override
	public short getOrder() {
		return order;
	}

	@Override
	public int getRedefinedItemCount() {
		return redefinedItems != null ? redefinedItems.size() : 0;
	}

	private int getRedefinedItemIndexByName(String nomChamp) {
		if (redefinedItems != null) {
			Iterator<IHRItem> iter = redefinedItems.iterator();
			while (iter.hasNext()) {
				IHRItem curItem = (IHRItem) iter.next();
				if (curItem.getName().equals(nomChamp)) {
					// indexOf finds the first element equal to the match, which is its own
					// position when the item occurs only once.
					return redefinedItems.indexOf(curItem);
				}
			}
		}
		return -1;
	}

	@Override
	public List<IHRItem> getRedefinedItems() {
		if (redefinedItems != null) {
			return redefinedItems;
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * @see com.quatetro.openhr.IHRDataSection#getSegmentName()
	 */
	@Override
	public String getSegmentName() {
		return segment;
	}

	@Override
	public String getTableName() {
		// Uses the segment name rather than the section name, so two sections sharing a segment
		// give the same table name.
		return dataStructure.getName() + segment;
	}

	@Override
	public String getTextItem() {
		return textItem;
	}

	@Override
	public long getLastUpdateTimestamp() {
		return lastUpdateTimestamp;
	}

	/**
	 * @see com.quatetro.openhr.IHRDataSection#getType()
	 */
	@Override
	public short getType() {
		return type;
	}

	@Override
	public short getUpdateBufferLength() {
		return updateBufferLength;
	}

	@Override
	public int getVirtualItemCount() {
		// Counts virtual items in the main list only; getWritableItemCount subtracts this from
		// getItemCount.
		int virtualCount = 0;
		if (items != null) {
			Iterator<IHRItem> it = items.iterator();
			while (it.hasNext()) {
				IHRItem curItem = (IHRItem) it.next();
				if (curItem.isVirtual()) {
					virtualCount++;
				}
			}
		}
		return virtualCount;
	}

	@Override
	public int getWritableItemCount() {
		if (items != null) {
			return (getItemCount() - getVirtualItemCount());
		} else {
			return 0;
		}
	}

	@Override
	public boolean is00() {
		// Comparing from the literal stays false rather than throwing when name is null.
		return "00".equals(name);
	}

	@Override
	public boolean isDatedRepetitive() {
		return type == 3;
	}

	@Override
	public boolean isDatedUnique() {
		return type == 1;
	}

	@Override
	public boolean isManagementDossier() {
		return type == 6;
	}

	@Override
	public boolean isFixedRepetitive() {
		return type == 2;
	}

	@Override
	public boolean isFixedUnique() {
		return type == 0;
	}

	@Override
	public boolean isManagedByLanguage() {
		return (flags & F_HANDLED_BY_LANGUAGE) != 0;
	}

	@Override
	public boolean isMultiple() {
		return (flags & F_MULTIPLE) != 0;
	}

	@Override
	public boolean isParameter() {
		return type == 5;
	}

	@Override
	public boolean isReadOnly() {
		return (flags & F_READ_ONLY) != 0;
	}

	@Override
	public boolean isVirtual() {
		return type == 4;
	}

	public void setDataStructure(HRDataStructureImpl dataStructure) {
		this.dataStructure = dataStructure;
	}

	/**
	 * Calcul les groupes repetes et redefinis et met en place la notion de groupParent, redefinedParent, array,... Cette methode est appelee une seule fois apres le chargement des items.
	 */
	private void setRedefined() {
		// Snapshot of all items taken before the split below; getAllItems serves it.
		designItems = items.toArray(new IHRItem[0]);
		// The cast holds because the constructor creates every item as an HRItemImpl; this local
		// array shadows the field, which is reached through this.items.
		HRItemImpl items[] = (HRItemImpl[]) this.items.toArray(new HRItemImpl[0]);
		Vector<HRItemImpl> itemVector = new Vector<HRItemImpl>();
		Vector<HRItemImpl> redefinedVector = new Vector<HRItemImpl>();
		HRItemImpl parent;
		// On met le groupParent
		for (int i = 0; i < items.length; i++) {
			if (items[i].getLevel() > 1) {
				parent = (HRItemImpl) items[i - 1];
				while (parent.getLevel() != items[i].getLevel() - 1) {
					parent = (HRItemImpl) parent.getGroupParent();
				}
				items[i].groupParent = parent;
				// Membership in a redefinition passes down the whole group, so every descendant of
				// a redefining item is marked isInRedefined.
				if (parent.redefinedFlag || parent.isInRedefined) {
					items[i].isInRedefined = true;
				}
				parent.groupChildrenVector.addElement(items[i]);
			}
			// A redefining item walks back to the earlier item at its own level, the one it
			// redefines. If that item itself redefines another, the target's redefinedParent is
			// used instead, so chains collapse onto the first redefined item.
			if (items[i].redefinedFlag) {
				parent = (HRItemImpl) items[i - 1];
				while (parent.getLevel() != items[i].getLevel()) {
					parent = (HRItemImpl) parent.getGroupParent();
				}
				if (parent.redefinedParent != null) {
					parent = parent.redefinedParent;
				}
				parent.redefinedChildrenVector.addElement(items[i]);
				items[i].redefinedParent = parent;
			}
		}
		// Second pass: leaf items that neither redefine nor sit inside a redefinition form the
		// main list, and the rest go to the redefined list. A group A with children B and C puts A
		// in the redefined list and B and C in the main list.
		for (int i = 0; i < items.length; i++) {
			if (items[i].groupChildrenVector.size() == 0 && !items[i].redefinedFlag && !items[i].isInRedefined) {
				itemVector.addElement(items[i]);
			} else {
				redefinedVector.addElement(items[i]);
			}
		}
		// Runs only after every parent and child link above is set, main items first, then
		// redefined ones.
		for (int i = 0; i < itemVector.size(); i++) {
			itemVector.elementAt(i).setRedefinedArray();
		}
		for (int i = 0; i < redefinedVector.size(); i++) {
			redefinedVector.elementAt(i).setRedefinedArray();
		}
		// From here on, getItems, item counts and name lookups see only the main leaf items.
		this.items = Collections.unmodifiableList(new ArrayList<IHRItem>(itemVector));
		redefinedItems = Collections.unmodifiableList(new ArrayList<IHRItem>(redefinedVector));
	}

	@Override
	public String toString() {
		StringBuffer s = new StringBuffer(128);
		s.append(TString.nameAndLabel(name, label));
		// A type outside 0 to 6 adds no label.
		switch (type) {
		case 0:
			s.append(", Fixed unique");
			break;
		case 1:
			s.append(", Dated unique");
			break;
		case 2:
			s.append(", Fixed repetitive");
			break;
		case 3:
			s.append(", Dated repetitive");
			break;
		case 4:
			s.append(", Virtual");
			break;
		case 5:
			s.append(", Parameter");
			break;
		case 6:
			s.append(", Dossier");
			break;
		}
		if (isManagedByLanguage()) {
			s.append(", Managed by language");
		}
		if (!isMultiple()) {
			s.append(", Unique for its parent");
		}
		return s.toString();
	}

	@Override
	public boolean hasTechnicalItems() {
		// True for types 0 to 3 and for any type outside 0 to 6.
		return !isVirtual() && !isManagementDossier() && !isParameter();
	}

	@Override
	public boolean hasItemWithRole(short role) {
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				IHRItem curItem = (IHRItem) items.get(i);
				if (curItem != null && curItem.getRole() == role) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Ajoute une relation à la section (ignore les relations nulles).
	 */
	void addLink(IHRLink link) {
		// A null link is ignored, and a link whose name is already present replaces the earlier
		// one.
		if (link != null) {
			links.put(link.getName(), link);
		}
	}

	@Override
	public List<IHRItem> getElementaryItems() {
		List<IHRItem> list = new ArrayList<IHRItem>();
		Iterator<IHRItem> iter = getItemIterator();
		while (iter.hasNext()) {
			IHRItem curItem = iter.next();
			// Iterates the main list and drops redefining, computed, system and group items.
			if (curItem.getRedefinedParent() != null || curItem.isComputed() || curItem.isSystem() || curItem.isGroup()) {
				continue;
			}
			list.add(curItem);
		}
		return list;
	}

	@Override
	public Set<String> getItemsWithBlobRole() {
		// TreeSet returns the names sorted and merges duplicates.
		Set<String> result = new TreeSet<String>();
		Iterator<IHRItem> iter = items.iterator();
		while (iter.hasNext()) {
			IHRItem curItem = (IHRItem) iter.next();
			if (curItem.hasBlobRole()) {
				result.add(curItem.getName());
			}
		}
		return result;
	}

	@Override
	public boolean isReal() {
		// True only for types 0 to 3.
		return isDatedRepetitive() || isDatedUnique() || isFixedRepetitive() || isFixedUnique();
	}

	@Override
	public boolean hasItem(String nomChamp) {
		// Goes through getItemByName, so names found only in the redefined list also count.
		return getItemByName(nomChamp) != null;
	}
}
