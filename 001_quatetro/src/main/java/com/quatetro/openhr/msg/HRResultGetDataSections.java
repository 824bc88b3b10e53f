package com.quatetro.openhr.msg;

import com.quatetro.io.BlockReader;
import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.exception.DictionaryGenerationException;
import com.quatetro.util.TFormatter;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Réponse contenant une liste de définitions de segments de données, représentées par des objets
 * de type {@link DataSection} accessibles par la méthode {@link #getDataSections()}.
 * Chaque définition de segment de données est composée d'items représentés par des objets de type {@link Item}.
 */
public class HRResultGetDataSections extends HRResult {

	/**
	 * Définition d'un segment de données associé à une structure de données.
	 */
	public static class DataSection implements Serializable {
		@Override
		public String toString() {
			return "HRResultGetDataSections.DataSection[fullName=" + this.dataStructureName + this.dataSectionName + "]";
		}

		private static final long serialVersionUID = 4436032902269964657L;

		private String dataStructureName;

		private String dataSectionName;

		private String label;

		private long lastUpdateTimestamp;

		private long readTimestamp;

		private String segment;

		private char type;

		private boolean historized;

		private boolean managedByLanguage;

		private boolean duplicateAllowed;

		private short procedureType;

		private short order;

		private short readBufferLength;

		private short updateBufferLength;

		private String textItem;

		private LinkedList<Item> items = new LinkedList<Item>();

		public String getDataSectionName() {
			return this.dataSectionName;
		}

		public String getDataStructureName() {
			return this.dataStructureName;
		}

		public boolean isDuplicateAllowed() {
			return this.duplicateAllowed;
		}

		public long getLastUpdateTimestamp() {
			return this.lastUpdateTimestamp;
		}

		public boolean isHistorized() {
			return this.historized;
		}

		public boolean isManagedByLanguage() {
			return this.managedByLanguage;
		}

		public String getSegment() {
			return this.segment;
		}

		public char getType() {
			return this.type;
		}

		/**
		 * Libellé du segment de données.
		 */
		public String getLabel() {
			return this.label;
		}

		public short getOrder() {
			return this.order;
		}

		public short getProcedureType() {
			return this.procedureType;
		}

		public short getReadBufferLength() {
			return this.readBufferLength;
		}

		public String getTextItem() {
			return this.textItem;
		}

		public short getUpdateBufferLength() {
			return this.updateBufferLength;
		}

		/**
		 * @return Une copie de la liste des items de la DataSection.
		 */
		public List<Item> getItems() {
			return new ArrayList<Item>(this.items);
		}

		/**
		 * @return Timestamp de lecture de la réponse dans laquelle la DataSection a été reçue
		 */
		public long getReadTimestamp() {
			return this.readTimestamp;
		}
	}

	/**
	 * Contient les informations de base relatives à la définition d'un item OpenHR.
	 */
	public static class Item implements Serializable {
		@Override
		public String toString() {
			return "HRResultGetDataSections.Item[name=" + this.itemName + "]";
		}

		public static final char TYPE_READ_ONLY = 'N';

		public static final char TYPE_VIRTUAL = 'V';

		public static final char TYPE_REAL = 'R';

		public static final char ROLE_START_DATE = 'D';

		public static final char ROLE_EFFECTIVE_DATE = 'E';

		public static final char ROLE_END_DATE = 'F';

		public static final char ROLE_CURRENCY = 'C';

		public static final char ROLE_F_CURRENCY = '$';

		public static final char ROLE_BLOB = 'Z';

		public static final char ROLE_TENANT = 'Q';

		public static final char ROLE_NONE = ' ';// Pas de rôle

		private static final long serialVersionUID = -8790673298105636477L;

		private String itemName;

		private String label;

		private IHRItem.Type format;

		private short size;

		private short physicalPosition;

		private short itemLevel;

		private short decimalCount;

		private char type;

		private char role;

		private boolean nullValueAllowed;

		private boolean key;

		private boolean required;

		private boolean redefined;

		private String directory;

		public short getDecimalCount() {
			return this.decimalCount;
		}

		public String getDirectory() {
			return this.directory;
		}

		public IHRItem.Type getFormat() {
			return this.format;
		}

		/**
		 * Niveau de l'item.
		 */
		public short getItemLevel() {
			return this.itemLevel;
		}

		public String getItemName() {
			return this.itemName;
		}

		public boolean isKey() {
			return this.key;
		}

		public String getLabel() {
			return this.label;
		}

		public boolean isNullValueAllowed() {
			return this.nullValueAllowed;
		}

		public short getPhysicalPosition() {
			return this.physicalPosition;
		}

		public boolean isRedefined() {
			return this.redefined;
		}

		public boolean isRequired() {
			return this.required;
		}

		public char getRole() {
			return this.role;
		}

		public short getSize() {
			return this.size;
		}

		public char getType() {
			return this.type;
		}
	}

	/**
	 * Timestamp de lecture remonté dans la réponse.
	 * Ce timestamp est également reporté sur chaque DataSection lue, dans
	 * le champ <i>readTimestamp</i> de la classe {@link DataSection}.
	 */
	private long readTimestamp;

	private static final long serialVersionUID = 650133639086386446L;

	/**
	 * Stocke les instances de {@link DataSection} lues.
	 */
	private LinkedList<DataSection> dataSections = new LinkedList<DataSection>();

	/**
	 * Message blocks are kept so that, on a dictionary error, the blocks already read can be
	 * attached to the exception.
	 */
	public HRResultGetDataSections() {
		this.bStoreMessageBlocks = true;
	}

	@Override
	public MessageDescription getMessageDescription() {
		return MessageDescription.R_GET_DATASECTIONS;
	}

	/**
	 * Sortie textuelle des informations lues :
	 * - Liste des DataSection lues
	 * - et pour chacune d'entres elles les items lus associés.
	 */
	@Override
	public String getDescription() {
		StringBuffer buffer = new StringBuffer(4096);

		// Read Timestamp
		buffer.append(TString.addIndentLine("Read timestamp = "
				+ quoteValue(TFormatter.getIsoTimestampFormat().format(new Timestamp(this.readTimestamp))), 1));

		buffer.append(TString.addIndentLine(this.resume(), 0));
		// Nombre de DataSections
		buffer.append(TString.addIndentLine("Data section count = " + TString.toString(this.dataSections.size()), 1));
		// Traitement des DataSections
		int count = 0;
		Iterator<DataSection> it = this.dataSections.iterator();
		while (it.hasNext()) {
			DataSection curDataSection = it.next();
			// Identifiant de la DataSection
			buffer.append(TString.addIndentLine("Data Section #" + Integer.toString(++count) + ": " + curDataSection.dataStructureName

			+ curDataSection.dataSectionName + " (" + curDataSection.label + ")", 2));

			// Timestamp de dernière modification
			buffer.append(TString.addIndentLine("Last update timestamp = "
					+ quoteValue(TFormatter.getIsoTimestampFormat().format(new Timestamp(curDataSection.lastUpdateTimestamp))), 3));

			buffer.append(TString.addIndentLine("Segment = " + quoteValue(curDataSection.segment), 3));
			buffer.append(TString.addIndentLine("Type = " + quoteValue(curDataSection.type), 3));
			buffer.append(TString.addIndentLine("Historized ? " + curDataSection.historized, 3));
			buffer.append(TString.addIndentLine("Managed by language ? " + curDataSection.managedByLanguage, 3));
			buffer.append(TString.addIndentLine("Duplicate allowed ? " + curDataSection.duplicateAllowed, 3));
			buffer.append(TString.addIndentLine("Procedure type = " + quoteValue(Short.toString(curDataSection.procedureType)), 3));
			buffer.append(TString.addIndentLine("Order number = " + quoteValue(Short.toString(curDataSection.order)), 3));
			buffer.append(TString.addIndentLine("Text item = " + quoteValue(curDataSection.textItem), 3));

			// Traitement des items
			buffer.append(TString.addIndentLine(Integer.toString(curDataSection.items.size()) + " item(s)", 3));
			int i = 0;
			Iterator<Item> iter = curDataSection.items.iterator();
			while (iter.hasNext()) {
				Item curItem = iter.next();
				buffer.append(TString.addIndentLine("Item #" + Integer.toString(1 + i++) + ": Name = " + quoteValue(curItem.itemName) + " ("
						+ curItem.label + ")", 4));
				buffer.append(TString.addIndentLine("Level = " + quoteValue(Short.toString(curItem.itemLevel)), 5));
				buffer.append(TString.addIndentLine("Format = " + quoteValue(curItem.format.getLabel()), 5));
				buffer.append(TString.addIndentLine("Physical position = " + quoteValue(Short.toString(curItem.physicalPosition)), 5));
				buffer.append(TString.addIndentLine("Size = " + quoteValue(Short.toString(curItem.size))
						+ (curItem.decimalCount != 0 ? " (including " + Short.toString(curItem.decimalCount) + " decimal(s))" : ""), 5));
				String typeLabel = "";
				switch (curItem.type) {
				case Item.TYPE_READ_ONLY:
					typeLabel = "READ-ONLY";
					break;
				case Item.TYPE_REAL:
					typeLabel = "REAL";
					break;
				case Item.TYPE_VIRTUAL:
					typeLabel = "VIRTUAL";
					break;

				default:
					break;
				}
				String roleLabel = "";
				switch (curItem.role) {
				case Item.ROLE_START_DATE:
					roleLabel = "START DATE";
					break;
				case Item.ROLE_EFFECTIVE_DATE:
					roleLabel = "EFFECTIVE DATE";
					break;
				case Item.ROLE_END_DATE:
					roleLabel = "END DATE";
					break;
				case Item.ROLE_CURRENCY:
					roleLabel = "CURRENCY";
					break;
				case Item.ROLE_F_CURRENCY:
					roleLabel = "F CURRENCY";
					break;
				case Item.ROLE_BLOB:
					roleLabel = "BLOB";
					break;
				case Item.ROLE_NONE:
					roleLabel = "NONE";
					break;
				default:
					break;
				}
				buffer.append(TString.addIndentLine("Type = " + quoteValue(typeLabel) + " / Role = " + quoteValue(roleLabel), 5));
				buffer.append(TString.addIndentLine("Null value allowed ? " + curItem.nullValueAllowed + " / Key item ? " + curItem.key
						+ " / Required ? " + curItem.required, 5));
				buffer.append(TString.addIndentLine(
						"Associated directory = " + (StringUtils.isBlank(curItem.directory) ? "<None>" : quoteValue(curItem.directory)), 5));
			}
		}

		return buffer.toString();
	}

	/**
	 * {@inheritDoc}
	 * Initialise le {@link #readTimestamp}, puis appelle {@link #readDataSection()} à répétition.
	 */
	@Override
	protected void doRead(HRMessage message) throws IOException {
		// Entête
		checkCode(MessageDescription.R_GET_DATASECTIONS.getCode());
		// Lecture du timestamp de début, pour le renseigner sur la DataSection lue via readDataSection
		this.readTimestamp = getTSAsLong();

		int dataSectionCount = getUInt(4);// Nombre de DataSections
		try {
			// ------------------------------------
			// Traitement des DataSections lues
			// ------------------------------------
			int t = 0;
			while (t < dataSectionCount) {
				try {
					this.dataSections.add(readDataSection());
					t++;
				} catch (DictionaryGenerationException de) {
					// An item failure is tagged with the last fully read data section, which is
					// the one before the failing data section.
					if (de.elementType.equals("Item") && !this.dataSections.isEmpty()) {
						DataSection dataSection = this.dataSections.getLast();
						de.previousParentElementName = dataSection.dataStructureName + dataSection.dataSectionName;
					}
					// A data section failure records the previous data section and its structure
					// to locate where reading stopped.
					if (de.elementType.equals("Data Section") && !this.dataSections.isEmpty()) {
						DataSection dataSection = this.dataSections.getLast();
						de.previousElementName = dataSection.dataStructureName + dataSection.dataSectionName;
						de.previousParentElementName = dataSection.dataStructureName;
					}
					throw de;
				}
			}
		} catch (DictionaryGenerationException e) {

			// On failure, every data section and item read so far is listed in the exception
			// before it is logged and rethrown.
			StringBuffer buffer = new StringBuffer();
			TString.appendIndent(buffer, "Entities list : ", 0);
			TString.appendLine(buffer);

			Iterator<DataSection> iter = this.dataSections.iterator();
			while (iter.hasNext()) {
				DataSection curDataSection = iter.next();
				int j = 0;
				TString.appendIndent(buffer, "DataSection = ", 1).append(curDataSection.dataStructureName + curDataSection.dataSectionName);
				TString.appendLine(buffer);
				Iterator<Item> iterator = curDataSection.items.iterator();
				while (iterator.hasNext()) {
					Item curItem = iterator.next();
					TString.appendIndent(buffer, "Item = ", 2).append(curItem.itemName);
					TString.appendLine(buffer);
					j++;
				}
			}
			e.elementsReadList = buffer.toString();

			if (this.reader instanceof BlockReader) {
				e.readBlocks = ((BlockReader) this.reader).getReadBlocks();
			}
			OPHRCLogger.main.error("3090", new Object[] { e.getShortDescription() });
			throw e;
		}
	}

	/**
	 * Lit une définition de DataSection associée à ses items.
	 * @throws IOException
	 */
	private DataSection readDataSection() throws IOException {
		DataSection dc = new DataSection();
		boolean firstVirtual = true;
		short firstVirtualPos = 0;
		try {

			// Data structure name
			dc.dataStructureName = getString(2);
			// Data Section Name
			dc.dataSectionName = getString(2);
			// Label
			dc.label = getString(36);
			// Last Update Timestamp
			dc.lastUpdateTimestamp = getTSAsLong();

			dc.readTimestamp = this.readTimestamp;

			this.skip(24);
			// Segment
			dc.segment = getString(2);
			// Type
			dc.type = getChar();
			// Historized
			dc.historized = getChar() != '0';
			// Managed By Language
			dc.managedByLanguage = getBoolean();
			// Duplicate Allowed
			dc.duplicateAllowed = getBoolean();
			// Procedure Type
			dc.procedureType = (short) getUInt(1);
			// Order Number
			dc.order = (short) getUInt(2);
			// Text Item
			dc.textItem = getString(6);
			// Read Buffer Length
			dc.readBufferLength = (short) getUInt(4);
			// Update Buffer Length
			dc.updateBufferLength = (short) getUInt(4);
			this.skip(3);
			// Item count
			int itemCount = getUInt(3);

			// For language-managed sections the count includes the synthetic CDLANG item, which is
			// added first and is not present in the stream, so the read loop starts at 1.
			if (dc.managedByLanguage) {
				itemCount++;
			}

			// Si l'indicateur managedByLanguage est à true, un item CDLANG (0) y est associé
			// et s'ajoute donc à la liste des items de la DataSection
			if (dc.managedByLanguage) {
				dc.items.add(createLanguageItem());
			}

			// Items
			int nbRubTexte = 0;
			for (int i = (dc.managedByLanguage ? 1 : 0); i < itemCount; i++) {
				try {
					Item item = readItem(dc.dataStructureName, dc.dataSectionName);
					// TEXT items are consumed from the stream but logged and dropped, so the item
					// list can be shorter than itemCount.
					if (item.format == IHRItem.Type.TEXT) {
						nbRubTexte++;
						OPHRCLogger.main.error("3085", new String[] { item.itemName, dc.dataStructureName + dc.dataSectionName });
					} else {
						// Ajout de l'item à la liste courante des items de la DataSection
						dc.items.add(item);

						// On détermine la valeur physicalPosition pour les items virtuels de la dataSection :
						// le premier item virtuel commence à la fin de l'item précédent,
						// les suivants sont décalés de cette même position
						if (item.type == HRResultGetDataSections.Item.TYPE_VIRTUAL) {
							if (firstVirtual) {
								if (i - nbRubTexte == 0) {
									firstVirtualPos = 0;
								} else {
									// List indexes lag loop indexes by the number of TEXT items
									// dropped so far.
									Item prevItem = dc.items.get(i - nbRubTexte - 1);
									// The first virtual item starts where the previous item ends:
									// previous position 10 with size 5 gives 15.
									firstVirtualPos = (short) (prevItem.physicalPosition + prevItem.size);
								}

								item.physicalPosition = firstVirtualPos;
								firstVirtual = false;
							} else {
								// Later virtual items keep their read position shifted by the
								// first virtual start, so a read position of 4 becomes 19 when
								// that start is 15.
								item.physicalPosition += firstVirtualPos;
							}
						}
					}
				} catch (DictionaryGenerationException de) {
					if (!dc.items.isEmpty()) {
						Item item = dc.items.getLast();
						de.previousElementName = dc.dataStructureName + dc.dataSectionName + "." + item.itemName;
					}
					throw de;
				}
			}

			// On reconstruit dynamiquement l'item suffixé 'D' pour les items de format monétaire
			List<Item> newItems = new ArrayList<Item>();
			Iterator<Item> iter = dc.items.iterator();
			while (iter.hasNext()) {
				Item curItem = iter.next();
				newItems.add(curItem);
				if (curItem.format == IHRItem.Type.MONETARY_AMOUNT_WITH_CURRENCY) {
					newItems.add(createCurrencyItem(curItem));
				}
			}
			// Mise à jour de la liste des items en tenant compte de l'injection des items monetaires
			dc.items = new LinkedList<Item>(newItems);
		} catch (DictionaryGenerationException e) {
			throw e;
		} catch (RuntimeException e) {
			// Une erreur extérieure à la lecture des items s'est produite :
			// Levée de la dictionaryGenerationException avec le log associé
			OPHRCLogger.main.error("3089", e, new Object[] { "Data Section" });
			DictionaryGenerationException exception = new DictionaryGenerationException("Error while reading datasection", e);
			exception.elementType = "Data Section";
			exception.elementName = dc.dataStructureName + dc.dataSectionName;
			exception.parentElementName = dc.dataStructureName;
			throw exception;
		}
		return dc;
	}

	/**
	 * Lit une définition d'item dans le buffer.
	 * @return Retourne l'item lu.
	 * @throws DictionaryGenerationException
	 * @throws IOException
	 */
	private Item readItem(String dataStructure, String dataSection) throws IOException {
		Item item = new Item();
		try {
			// Nom itemVar
			item.itemName = getString(6);
			skip(18);
			// Libellé court
			item.label = getString(36);
			// Skipped lengths belong to the fixed item record layout; changing any width shifts
			// every field read after it.
			skip(56);
			// Format itemVar
			item.format = IHRItem.Type.byDesignServerType(getChar());
			// Taille itemVar
			item.size = (short) getUInt(4);
			// Nombre de décimales
			item.decimalCount = (short) getUInt(1);
			// Type Item
			item.type = getChar();
			// Rôle Item
			item.role = getChar();
			// Valeur nulle autorisée
			item.nullValueAllowed = getBoolean();
			// Clef ou pas
			item.key = getBoolean();
			// Adresse itemVar
			item.physicalPosition = (short) getUInt(4);
			skip(5);
			// Redefined ou pas
			item.redefined = getBoolean();
			// Niveau
			String tmpLevel = getString(1);
			// An empty level field yields level 0; a non-numeric level throws
			// NumberFormatException, which the RuntimeException handler below reports as an item
			// error.
			if (!TString.isEmpty(tmpLevel)) {
				item.itemLevel = Short.parseShort(tmpLevel);
			} else {
				item.itemLevel = 0;
			}
			skip(10);
			// Required
			item.required = getChar() == 'O';
			skip(7);
			skip(8);
			skip(8);
			skip(4);
			// Répertoire associé
			item.directory = getString(3);
			skip(7);
			skip(37);
			skip(26);
			skip(20);
			// Zone de longueur variable ignorée
			int varLength = getUInt(4);
			skip(varLength);
		} catch (RuntimeException e) {
			OPHRCLogger.main.error("3089", e, new Object[] { "Item" });
			DictionaryGenerationException exception = new DictionaryGenerationException("Error while reading Item", e);
			exception.elementName = dataStructure + dataSection + "." + item.itemName;
			exception.parentElementName = dataStructure + dataSection;
			exception.elementType = "Item";
			throw exception;
		}
		return item;
	}

	/**
	 * Fabrique l'item de 3 lettres qui présente la devise associée à un item de format monétaire lu.
	 */
	private Item createCurrencyItem(Item src) {
		Item item = new Item();
		item.itemName = src.itemName + "D";
		item.label = "Currency of " + src.label;
		item.format = IHRItem.Type.UPPER_CASE_CHAR; // Format forcé
		item.size = 3;
		item.decimalCount = 0;
		item.type = src.type;
		item.role = Item.ROLE_F_CURRENCY;
		item.nullValueAllowed = true;
		item.key = false;
		// Calcul de la position physique de la devise associée 
		item.physicalPosition = (short) (src.physicalPosition + src.size);
		item.required = false;
		item.directory = "";
		item.itemLevel = src.itemLevel;
		item.redefined = src.redefined;
		return item;
	}

	/**
	 * Fabrique l'item de langue 'CDLANG' ajouté en tête des DataSections gérées par langue.
	 */
	private Item createLanguageItem() {
		Item item = new Item();
		item.itemName = "CDLANG";
		item.label = "Language";
		item.format = IHRItem.Type.UPPER_CASE_CHAR; // Format forcé
		// CDLANG occupies one character at position 0 at the start of the record.
		item.size = 1;
		item.decimalCount = 0;
		item.type = Item.TYPE_REAL;
		item.role = Item.ROLE_NONE;
		item.nullValueAllowed = true;
		item.key = false;
		item.physicalPosition = 0;
		item.required = false;
		item.directory = "";
		return item;
	}

	/**
	 * @return Une copie de la liste des DataSections lues.
	 */
	public List<DataSection> getDataSections() {
		return new ArrayList<DataSection>(this.dataSections);
	}

	public Map<String, DataSection> getDataSectionMap() {
		Map<String, DataSection> result = new LinkedHashMap<String, DataSection>();
		Iterator<DataSection> iter = dataSections.iterator();
		while (iter.hasNext()) {
			DataSection curDataSection = iter.next();
			// Keys are structure and section joined by a dot; a duplicate key keeps the later
			// section in the original insertion position.
			String key = curDataSection.dataStructureName + "." + curDataSection.dataSectionName;
			result.put(key, curDataSection);
		}
		return result;
	}

	/**
	 * Methode qui permet de réappliquer la liste de DataSections déjà reçue
	 * @param dataSections
	 */
	public void setDataSections(Collection<DataSection> dataSections) {
		// Existing sections are always discarded; a null argument leaves the list empty.
		this.dataSections.clear();
		if (dataSections != null) {
			this.dataSections.addAll(dataSections);
		}
	}

	public long getReadTimestamp() {
		return this.readTimestamp;
	}
}
