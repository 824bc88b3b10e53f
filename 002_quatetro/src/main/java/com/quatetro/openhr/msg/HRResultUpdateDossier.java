package com.quatetro.openhr.msg;

import com.quatetro.io.BlockReader;
import com.quatetro.io.HRReaderHelper;
import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRDataStructure;
import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.exception.DataDictionaryException;
import com.quatetro.openhr.exception.ResultException;
import com.quatetro.util.TDateUtilities;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**************************************************************************************************************/
/**
 * Liste des mises à jour appliquées par une transaction
 */
public class HRResultUpdateDossier extends HRResultUserError
{

private static final long serialVersionUID = -4551977962234574361L;

/**************************************************************************************************************/
/**
 * No action on the row
 */
public static final short ROW_NOACTION = 0;

/**************************************************************************************************************/
/**
 * Insert the row
 */
public static final short ROW_INSERT = 1;

/**************************************************************************************************************/
/**
 * Delete the row
 */
public static final short ROW_DELETE = 2;

/**************************************************************************************************************/
/**
 * Update the row
 */
public static final short ROW_MODIFY = 3;

/**************************************************************************************************************/
/**
 * The start date of the record was modified.
 */
public static final short ROW_KEY_MODIFY = 4;

/**************************************************************************************************************/
/**
 * The row has been deleted through an implicit deletion.
 */
public static final short ROW_IGNORED_IMPLICIT_DELETE = 5;

/**************************************************************************************************************/
/**
 * Timestamp de modification du dossier
 */
public long timestamp;

/**************************************************************************************************************/
/**
 * Nom de la structure de données modifiée.
 */
public String dataStructureName;

/**************************************************************************************************************/
/**
 * Liste des mises à jour de dossiers
 */
public DossierUpdate[] dossierUpdates;

/**************************************************************************************************************/
/**
 * Classe permettant de stocker une mise à jour sur une ligne
 */
public static class RowUpdate implements Serializable
{

private static final long serialVersionUID = -220508054451361025L;

/**
 * Code de la mise à jour
 */
private short code;

/**
 * Effective date of the action
 */
private long effectiveDate;

/**************************************************************************************************************/
/**
 * Ancien numéro de ligne
 */
private int nulign;

/**************************************************************************************************************/
/**
 * Nouvelle numéro de ligne
 */
private int newNulign;

/**************************************************************************************************************/
/**
 * Valeurs
 */
private Object[] values;

/**************************************************************************************************************/
/**
 * Zone libre
 */
private String freeZone;

/**************************************************************************************************************/
/**
 * Informations relatives aux images modifiés
 */
private Map<String, Boolean> blobs = new HashMap<String, Boolean>();

/**************************************************************************************************************/
/**
 * Constructeur
 */
public RowUpdate()
{
	// Set a default effective date
	effectiveDate = TDateUtilities.getHRDLowValueAsTimestamp().getTime();
}

/**************************************************************************************************************/
/**
 * Retourne la liste des rubriques ayant des BLOBs
 */
public Set<String> getBlobItems() 
{
	// This returns a sorted copy, so callers cannot change the row's blob map through it and get
	// names in alphabetical order.
	return new TreeSet<String>(this.blobs.keySet());
}

/**************************************************************************************************************/
/**
 * Retourne le nombre de BLOBs
 */
public int getBlobCount() 
{
	return this.blobs != null ? this.blobs.size() : 0; 
}

/**************************************************************************************************************/
/**
 * Indique si pour la rubrique fournie en paramètre, une image a été modifié
 */
public boolean blobUpdated(String itemName) 
{
	Boolean result = this.blobs.get(itemName);
	// Items with no blob entry report false, the same as a failed blob update.
	return (result != null ? result.booleanValue() : false);
}

/**************************************************************************************************************/
/**
 * Set le code
 */
public void setCode(short code)
{
	this.code=code;
}

/**************************************************************************************************************/
/**
 * Retourne le code 
 */
public short getCode()
{
	return this.code;
}

/**************************************************************************************************************/
/**
 * Return the effective date of the action
 */
public long getEffectiveDate()
{
	return this.effectiveDate;
}

/**************************************************************************************************************/
/**
 * Retourne la free zone
 */
public String getFreeZone()
{
	return this.freeZone;
}

/**************************************************************************************************************/
/**
 * Get the new line number
 */
public int getNewNulign()
{
	return this.newNulign;
}

/**************************************************************************************************************/
/**
 * Get the line number
 */
public int getNulign()
{
	return this.nulign;
}

/**************************************************************************************************************/
/**
 * Get the values
 */
public Object[] getValues()
{
	return this.values;
}

/**************************************************************************************************************/
}

/**************************************************************************************************************/
/**
 * Classe permettant de stocker une mise à jour sur une rubrique
 */
public static class DataSectionUpdate implements Serializable
{

private static final long serialVersionUID = 8609371835651872351L;

/**************************************************************************************************************/
/**
 * Nom de la rubrique
 */
private String dataSectionName;

/**************************************************************************************************************/
/**
 * Mises à jour de lignes
 */
private RowUpdate[] rowUpdates;

/**************************************************************************************************************/
/**
 * Retourne le nom de la rubrique
 */
public String getDataSectionName()
{
	return this.dataSectionName;
}

/**************************************************************************************************************/
/**
 * Retourne le nombre de lignes de données
 */
public int getRowUpdateCount()
{
	return this.rowUpdates != null ? this.rowUpdates.length : 0;
}

/**************************************************************************************************************/
/**
 * Retourne la liste des mises à jour de lignes
 */
public List<RowUpdate> getRowUpdates()
{
	if (this.rowUpdates != null)
	{
		// This is a fixed-size view backed by the internal array. Setting an element writes
		// through, while add or remove throw.
		return Arrays.asList(this.rowUpdates);
	}
	return Collections.emptyList();
}

/**************************************************************************************************************/
}

/**************************************************************************************************************/
/**
 * Classe permettant de stocker une mise à jour sur un dossier
 */
public static class DossierUpdate implements Serializable
{

private static final long serialVersionUID = 4138728838147592393L;

/**************************************************************************************************************/
/**
 * Ancien nudoss
 */
private int nudoss;

/**************************************************************************************************************/
/**
 * New nudoss
 */
private int newNudoss;

/**************************************************************************************************************/
/**
 * Company code
 */
private String companyCode;

/**************************************************************************************************************/
/**
 * Mises à jour de rubriques
 */
private DataSectionUpdate[] dataSectionUpdates;

/**************************************************************************************************************/
/**
 * Timestamp de la dernière mise à jour effectuée sur le dossier
 */
private long lastUpdateTimestamp;

/**************************************************************************************************************/
/**
 * Constructeur
 */
public DossierUpdate()
{
}

/**************************************************************************************************************/
/**
 * Get the company code (replaced by getRuleSystem())
 */
@Deprecated
public String getCompanyCode()
{
	return this.companyCode;
}

/**************************************************************************************************************/
/**
 * Get the rule system. En fait retourne le company code.
 */
public String getRuleSystem()
{
	// This returns the same field as the deprecated getCompanyCode.
	return this.companyCode;
}

/**************************************************************************************************************/
/**
 * Retourne l'ancien nudoss
 */
public int getNudoss()
{
	return this.nudoss;
}

/**************************************************************************************************************/
/**
 * Retourne le nouveau nudoss
 */
public int getNewNudoss()
{
	return this.newNudoss;
}

/**************************************************************************************************************/
/**
 * Retourne le timestamp de la derniere mise à jour effectuée sur le dossier
 */
public long getLastUpdateTimestamp()
{
	return this.lastUpdateTimestamp;
}

/**************************************************************************************************************/
/**
 * Retourne le nombre de mises à jour de rubriques
 */
public int getDataSectionUpdateCount()
{
	return this.dataSectionUpdates != null ? this.dataSectionUpdates.length : 0;
}

/**************************************************************************************************************/
/**
 * Retourne la liste des mises à jour de rubriques
 */
public List<DataSectionUpdate> getDataSectionUpdates()
{
	if (this.dataSectionUpdates != null)
	{
		return Arrays.asList(this.dataSectionUpdates);
	}
	return Collections.emptyList();
}

/**************************************************************************************************************/
}

/**************************************************************************************************************/
/**
 * Constructeur
 */
public HRResultUpdateDossier()
{
	super();
	// Received blocks are kept, so on a decode error the outer handler can attach the block ids
	// read so far when the reader is a BlockReader.
	this.bStoreMessageBlocks = true;
}

/**************************************************************************************************************/
/**
 * Retourne une description courte du résultat
 */
public String resume()
{
	// This throws a NullPointerException if called before doRead has filled dossierUpdates, unlike
	// getDescription which checks for null.
	return super.resume() + " on " + this.dataStructureName + ", " + Integer.toString(this.dossierUpdates.length) + " dossier(s) successfully updated, " + Integer.toString(this.errors.length) + " error(s)";
}

/**************************************************************************************************************/
/**
 * Lecture du message.
 */
protected void doRead(HRMessage message) throws IOException
{
	checkCode(MessageDescription.R_UPDATE_DOSSIER.getCode());
	// The message timestamp is read before the structure name. Every DossierUpdate reuses it as
	// its lastUpdateTimestamp.
	this.timestamp = getTSAsLong();
	// These "current" variables are kept outside the loops so the catch blocks can report which
	// dossier, section or row was being read when parsing failed.
	DossierUpdate curDossierUpdate = null;			// Dossier update en cours de d'analyse (pour pouvoir donner les fenêtres de debuging)
	DataSectionUpdate curDataSectionUpdate = null;	// Rubrique en cours de traitement.(pour pouvoir donner les fenêtres de debuging)
	RowUpdate curRowUpdate = null;					// Action en cours de traitement
	// This is reset to null for every section before the lookup. Otherwise a section missing from
	// the dictionary would reuse the previous section's description and decode values against the
	// wrong items.
	IHRDataSection dataSectionDescription = null;	// Description de la rubrique en cours de traitement

	this.dataStructureName = getString(2);

	// Recherche la structure de données dans le dictionnaire
	IHRDataStructure dataStructure = getDictionary().getDataStructureByName(this.dataStructureName);

	// La structure de données n'a pas été trouvée dans le dictionnaire
	if (dataStructure == null)
	{
		Object[] params = {this.dataStructureName};
		OPHRCLogger.main.error("3025", params);
	}

	// Enveloppe de debuging
	try
	{
		int dossierUpdateCount = getUInt(4);
		this.dossierUpdates = new DossierUpdate[dossierUpdateCount];
		
		// Pour chaque mise à jour de dossier
		for (int iDossierUpdate = 0; iDossierUpdate < this.dossierUpdates.length; iDossierUpdate++)
		{
			// Enveloppe de debug
			try
			{
				curDossierUpdate = this.dossierUpdates[iDossierUpdate] = new DossierUpdate();
				curDossierUpdate.nudoss = getSInt(9);
				curDossierUpdate.newNudoss = getSInt(9);
				curDossierUpdate.companyCode = getString(3);
				// There is no timestamp per dossier in the stream; the message-level value read at
				// the start is copied in.
				curDossierUpdate.lastUpdateTimestamp = this.timestamp;

				// Lecture du nombre de rubriques modifiées
				int dataSectionCount = getUInt(2);
				curDossierUpdate.dataSectionUpdates = new DataSectionUpdate[dataSectionCount];

				// Pour chaque rubrique modifiée
				for (int iDataSectionUpdate = 0; iDataSectionUpdate < curDossierUpdate.dataSectionUpdates.length; iDataSectionUpdate++)
				{
					// Enveloppe de debug
					try
					{
						curDataSectionUpdate = curDossierUpdate.dataSectionUpdates[iDataSectionUpdate] = new DataSectionUpdate();

						// Lecture du nom de la rubrique modifiée
						curDataSectionUpdate.dataSectionName = getString(2);

						// Recherche la description de la rubrique dans la structure de données
						dataSectionDescription = null;

						if (dataStructure != null)
						{
							dataSectionDescription = dataStructure.getDataSectionByName(curDataSectionUpdate.getDataSectionName());
						}

						// La description de la rubrique n'a pas été trouvée dans le dictionnaire
						if (dataSectionDescription == null)
						{
							String[] params = {curDataSectionUpdate.getDataSectionName(), dataStructure != null ? dataStructure.getName() : this.dataStructureName};
							OPHRCLogger.main.error("3024", params);
						}

						// Lecture du nombre d'actions effectuées sur la rubrique
						int actionCount = readActionCount();
						curDataSectionUpdate.rowUpdates = new RowUpdate[actionCount];

						// Pour chaque action
						for (int iRowUpdate = 0; iRowUpdate < curDataSectionUpdate.rowUpdates.length; iRowUpdate++)
						{
							curRowUpdate = curDataSectionUpdate.rowUpdates[iRowUpdate] = new RowUpdate();

							// Lecture du code action
							char actionCode = getChar();
							switch (actionCode)
							{
								case '1':
								{
									curRowUpdate.setCode(ROW_DELETE);
									break;
								}
								case '2':
								{
									curRowUpdate.setCode(ROW_IGNORED_IMPLICIT_DELETE);
									break;
								}
								case '3':
								{
									curRowUpdate.setCode(ROW_INSERT);
									break;
								}
								case '4':
								{
									curRowUpdate.setCode(ROW_KEY_MODIFY);
									break;
								}
								case '5':
								{
									curRowUpdate.setCode(ROW_MODIFY);
									break;
								}
								default:
								{
									// An unknown action code aborts the whole read. The wire
									// digits '1'..'5' do not match the ROW_* constant values, so
									// this switch is the only place that translates between them.
									throw new ResultException (TString.format("Invalid action code '%1'", TString.toString(actionCode)));
								}
							}

							// The field order free zone, old line number, new line number,
							// effective date, buffer size, values, blobs must follow the message
							// layout exactly. Reordering these reads shifts every field after
							// them.
							curRowUpdate.freeZone = getVariableString(2);
							curRowUpdate.nulign = getSInt(6);
							curRowUpdate.newNulign = getSInt(6);

							// Get the effective date of the action
							curRowUpdate.effectiveDate = getTSAsLong();

							// Lecture de la longueur du buffer rubrique
							int bufferSize = getUInt(4);

							// Enveloppe de debug
							try
							{
								// Si on est sur une insertion, une modification ou une modification de clé, on lit le contenu
								if ((curRowUpdate.getCode() == ROW_INSERT) || (curRowUpdate.getCode() == ROW_MODIFY) || (curRowUpdate.getCode() == ROW_KEY_MODIFY))
								{
									// dataSectionDescription is null when the section name was not
									// found in the dictionary (error 3024 is only logged), so a
									// row to insert, modify or key-modify in an unknown section
									// throws a NullPointerException here. The section-level
									// RuntimeException handler turns it into a
									// DataDictionaryException.
									int itemCount = dataSectionDescription.getWritableItemCount();
									curRowUpdate.values = new Object[itemCount];
									IHRItem[] items = new IHRItem[itemCount];
									for (int it = 0; it < itemCount; it++)
									{
										items[it] = dataSectionDescription.getItem(it);
									}
									// Values are decoded field by field from the dictionary's
									// writable items, so bufferSize is not used on this path. The
									// stream stays aligned only if the item layout matches what
									// the message actually holds.
									getValues(items, curRowUpdate.getValues(), itemCount);
								}
								// Sinon, si on est sur une suppression, on saute le contenu
								else
								{
									// Delete and implicit-delete rows carry a buffer that is not
									// decoded. Skipping exactly bufferSize characters keeps the
									// reader positioned on the blob count that follows.
									skip(bufferSize);
								}
							}
							catch (DataDictionaryException ex)
							{
								ex.elementType = "Item";
								ex.exceptionOrigin = "Update Data Exception";
								throw ex;
							}		

							// Lecture des informations sur les images
							int blobCount = getUInt(2);

							for (int iBlob = 0; iBlob < blobCount; iBlob++)
							{
								String itemName = getString(6);
								boolean updateSucceeded = getBoolean();
								// A duplicate item name keeps only the last status read for it.
								curRowUpdate.blobs.put(itemName, new Boolean(updateSucceeded));
							}

						}
					}
					catch (DataDictionaryException ex)
					{
						// Set les repères d'erreurs
						if (iDataSectionUpdate > 0 && curDossierUpdate.dataSectionUpdates[iDataSectionUpdate - 1] != null)
						{
							ex.previousParentElementName = this.dataStructureName+curDossierUpdate.dataSectionUpdates[iDataSectionUpdate - 1].getDataSectionName();
						}
						ex.processName = message.getProcessName();

						throw ex;
					}
					catch (RuntimeException ex)
					{
						// Log exception
						OPHRCLogger.main.error("3092", ex, new Object[]{"Data Section"});
		
						DataDictionaryException newEx = new DataDictionaryException("Exception while updating data",ex);

						// On va enregistrer les repères d'erreurs
						newEx.exceptionOrigin = "Update Data Exception";
						// If the failure happened before curDataSectionUpdate was assigned, this
						// is the section from a previous iteration, or null on the very first one.
						newEx.elementName = this.dataStructureName+curDataSectionUpdate.getDataSectionName();
						newEx.elementType = "Data Section";
						newEx.parentElementName = this.dataStructureName;      // En fait, il n'y a qu'un entity par message
						newEx.previousParentElementName = this.dataStructureName;
						if (iDataSectionUpdate > 0 && curDossierUpdate.dataSectionUpdates[iDataSectionUpdate - 1] != null)
						{
							newEx.previousElementName = this.dataStructureName+curDossierUpdate.dataSectionUpdates[iDataSectionUpdate - 1].getDataSectionName();
						}
						newEx.processName = message.getProcessName();

						throw newEx;
					}
				}
			}
			catch (DataDictionaryException ex)
			{
				// on ne fait rien de spécial ici. C'est une remontée d'erreur d'un niveau inférieur
				throw ex;
			}
			catch (RuntimeException ex)
			{
				// Log exception
				OPHRCLogger.main.error("3092", ex, new Object[]{"Data Section"});

				DataDictionaryException newEx = new DataDictionaryException("Exception while updating data",ex);

				// On va enregistrer les repères d'erreurs
				String entityName = "";
				// Context here comes from the last section of the previous dossier, because the
				// failure occurred before any section of the current dossier was recorded.
				if (iDossierUpdate > 0 && this.dossierUpdates[iDossierUpdate - 1].dataSectionUpdates.length > 0)
				{
					entityName = this.dataStructureName+this.dossierUpdates[iDossierUpdate - 1].dataSectionUpdates[this.dossierUpdates[iDossierUpdate - 1].dataSectionUpdates.length-1].getDataSectionName();
				}
				newEx.exceptionOrigin = "Update Data Exception";
				newEx.elementName = entityName;
				newEx.elementType = "Data Section";
				newEx.parentElementName = this.dataStructureName;     // En fait, il n'y a qu'un data structure par message
				newEx.previousParentElementName = this.dataStructureName;
				newEx.processName = message.getProcessName();
				// This needs at least two sections in the previous dossier, since it names the one
				// before the last.
				if (iDossierUpdate > 0 && this.dossierUpdates[iDossierUpdate - 1].dataSectionUpdates.length > 1)
				{
					newEx.previousElementName = this.dossierUpdates[iDossierUpdate - 1].dataSectionUpdates[this.dossierUpdates[iDossierUpdate - 1].dataSectionUpdates.length-2].getDataSectionName();
				}

				throw newEx;
			}
		}

		// Errors and client messages follow the dossier list in the stream, so they can only be
		// read once all updates have been consumed.
		readErrors(message);
		readMessagesToClient();
	}
	catch (DataDictionaryException ex)
	{
		// Creation de la liste des entités déjè lues
		StringBuffer bufEntities = new StringBuffer();
		TString.appendIndent(bufEntities, "Entities list : ",0);
		TString.appendLine(bufEntities);

		for (int iEntity = 0; iEntity < this.dossierUpdates.length && this.dossierUpdates[iEntity] != null; iEntity++)
		{
			TString.appendIndent(bufEntities, "nudoss = ", 1).append(TString.toString(this.dossierUpdates[iEntity].getNudoss()));
			TString.appendLine(bufEntities);

			for (int iDatasection = 0; this.dossierUpdates[iEntity].dataSectionUpdates != null && iDatasection < this.dossierUpdates[iEntity].dataSectionUpdates.length && this.dossierUpdates[iEntity].dataSectionUpdates[iDatasection] != null; iDatasection++)
			{
				curDataSectionUpdate = this.dossierUpdates[iEntity].dataSectionUpdates[iDatasection];

				TString.appendIndent(bufEntities, "dataSection = ", 2).append(curDataSectionUpdate.getDataSectionName());
				TString.appendLine(bufEntities);

				// rowUpdates can still be null here if the failure happened before the action
				// count was read. In that case no action is listed for the section.
				for (int iAction = 0; curDataSectionUpdate.rowUpdates != null && iAction < curDataSectionUpdate.rowUpdates.length && curDataSectionUpdate.rowUpdates[iAction] != null; iAction++)
				{
					curRowUpdate = curDataSectionUpdate.rowUpdates[iAction];

					TString.appendIndent(bufEntities, "Action = ",3).append(curRowUpdate.getCode());
					TString.appendLine(bufEntities);

					// Nulign
					TString.appendIndent(bufEntities, "Nulign = ",3).append(curRowUpdate.getNulign());
					TString.appendLine(bufEntities);

					// Values stop at the first null entry. Rows without decoded values, such as
					// deletes, print no values.
					for (int iItem = 0; curRowUpdate.getValues() != null && iItem < curRowUpdate.getValues().length && curRowUpdate.getValues()[iItem] != null; iItem++)
					{
						TString.appendIndent(bufEntities, "Value = ", 4).append(curRowUpdate.getValues()[iItem]);
						TString.appendLine(bufEntities);
					}
				}
			}
		}

		ex.elementsReadList = bufEntities.toString();

		// On va rajouter les dernier entity & data secion en cours d'analyse, ainsi que leur contexte (table + colonne)
		// sauf si on est en user error
		if (ex.exceptionOrigin.equals("User Error Exception") || ex.exceptionOrigin.equals("MTC Exception"))
		{
			ex.processName = message.getProcessName();
			// This uses the last allocated dossier, which may still be null after a partial read.
			// The null check only covers the section slot.
			if (this.dossierUpdates.length > 0 &&
				this.dossierUpdates[this.dossierUpdates.length-1].dataSectionUpdates.length > 0 &&
				this.dossierUpdates[this.dossierUpdates.length-1].dataSectionUpdates[this.dossierUpdates[this.dossierUpdates.length-1].dataSectionUpdates.length-1] != null)
			{
				ex.elementName = this.dossierUpdates[this.dossierUpdates.length-1].dataSectionUpdates[this.dossierUpdates[this.dossierUpdates.length-1].dataSectionUpdates.length-1].getDataSectionName();
				if (this.dossierUpdates[this.dossierUpdates.length-1].dataSectionUpdates.length > 1 &&
					this.dossierUpdates[this.dossierUpdates.length-1].dataSectionUpdates[this.dossierUpdates[this.dossierUpdates.length-1].dataSectionUpdates.length-2] != null)
				{
					ex.previousElementName = this.dossierUpdates[this.dossierUpdates.length-1].dataSectionUpdates[this.dossierUpdates[this.dossierUpdates.length-1].dataSectionUpdates.length-2].getDataSectionName();
				}
			}
			ex.parentElementName = this.dataStructureName; // En fait, il n'y a qu'un entity par message
			ex.previousParentElementName = this.dataStructureName; 
		}
		
		// Si on lit depuis un bloc, on enregistre tous les ids de blocs depuis le début du fichier
		if (this.reader instanceof BlockReader)
		{
			ex.readBlocks = ((BlockReader)this.reader).getReadBlocks();
		}

		// Lancement de l'exception
		throw ex;
	}
}




/**************************************************************************************************************/
/**
 * Lit le nombre d'action. La lecture peut indiquer que le nombre d'actions ne tient pas sur 2 caractères
 */
private int readActionCount() throws IOException
{
	// Le nombre d'actions est codé sur les 2 premiers chars. Par défaut, ceux-ci sont égaux au nombre
	// d'actions. Cependant, si ces 2 chars valent '*', alors le vrai nombre d'actions se situe sur
	// les 4 chars suivants
	char[] chars = getCharArray(2);
	// Two '*' characters are an escape: they mean the count did not fit in the 2-character field,
	// so the real count follows as a 4-digit unsigned field. Any other pair is parsed directly as
	// the count, which caps it at 99.
	if (chars[0] == '*' && chars[1] == '*')
	{
		return getUInt(4);
	}
	else
	{
		// Example: chars "07" give 7 actions. "**" followed by "0150" gives 150 through the branch
		// above.
		return (int) HRReaderHelper.parseUnsignedLong(chars);
	}
}

/**************************************************************************************************************/
/**
 * Génère un string décrivant le contenu du message (à debugguer).
 */
public String getDescription()
{
	StringBuffer buffer = new StringBuffer(2048)
		.append(TString.addIndentLine(resume(), 0));

	// Description des updates
	if (this.dossierUpdates == null)
	{
		buffer.append(TString.addIndentLine("No updated dossiers", 1));
	}
	else
	{
		buffer.append(TString.addIndentLine(TString.toString(dossierUpdates.length) + " dossier(s) successfully updated", 1));
		DossierUpdate curDossierUpdate;
		DataSectionUpdate curDataSectionUpdate;
		RowUpdate curRowUpdate;

		// Parcours les dossiers
		for (int i = 0; i < this.dossierUpdates.length; i++)
		{
			curDossierUpdate = this.dossierUpdates[i];
			// Null slots can remain after a failed read, so each level is checked before it is
			// described.
			if (curDossierUpdate == null)
			{
				buffer.append(TString.addIndentLine("null", 2));
			}
			else
			{
				buffer.append(TString.addIndentLine("Nudoss = " + TString.toString(curDossierUpdate.getNudoss()) + " / New nudoss = "+ TString.toString(curDossierUpdate.getNewNudoss()) + " / Rule system = " + TString.toString(curDossierUpdate.getRuleSystem()), 2));

				// Liste des datasections
				if (curDossierUpdate.dataSectionUpdates == null)
				{
					buffer.append(TString.addIndentLine("No data section", 2));
				}
				else
				{
					buffer.append(TString.addIndentLine(TString.toString(curDossierUpdate.dataSectionUpdates.length) + " datasection(s) updated", 2));

					for (int j = 0; j < curDossierUpdate.dataSectionUpdates.length; j++)
					{
						curDataSectionUpdate = curDossierUpdate.dataSectionUpdates[j];
						if (curDataSectionUpdate == null)
						{
							buffer.append(TString.addIndentLine("No data section", 3));
						}
						else
						{
							buffer.append(TString.addIndentLine("Data section = " + quoteValue(curDataSectionUpdate.getDataSectionName()),3));

							// Liste des actions
							if (curDataSectionUpdate.rowUpdates == null)
							{
								buffer.append(TString.addIndentLine("No action", 4));
							}
							else
							{
								buffer.append(TString.addIndentLine(TString.toString(curDataSectionUpdate.rowUpdates.length) + " action(s) performed", 4));

								for (int k = 0; k < curDataSectionUpdate.rowUpdates.length; k++)
								{
									curRowUpdate = curDataSectionUpdate.rowUpdates[k];
									if (curRowUpdate == null)
									{
										buffer.append(TString.addIndentLine("Action is null", 5));
									}
									else
									{

										String actionLabel = null;
										switch (curRowUpdate.getCode())
										{
											case ROW_INSERT:
												actionLabel = "INSERT";
												break;
											case ROW_DELETE:
												actionLabel = "DELETE";
												break;
											case ROW_MODIFY:
												actionLabel = "UPDATE";
												break;
											case ROW_KEY_MODIFY:
												actionLabel = "KEY MODIFY";
												break;
											case ROW_IGNORED_IMPLICIT_DELETE:
												actionLabel = "IMPLICIT DELETE";
												break;
											default:
												actionLabel = "???";
										}

										// Décrit l'action
										buffer.append(TString.addIndentLine("Code = " + actionLabel + " / Nulign = " + TString.toString(curRowUpdate.getNulign()) + " / New nulign = " + TString.toString(curRowUpdate.getNewNulign()), 5));
										buffer.append(TString.addIndentLine("Free zone = " + curRowUpdate.getFreeZone(), 5));
										buffer.append(TString.addIndentLine("Values = "  + TString.toString(curRowUpdate.getValues()),5));
										
										// Write information on BLOBs
										if (curRowUpdate.blobs.isEmpty()) 
										{
											buffer.append(TString.addIndentLine("No BLOB", 5));
										}
										else 
										{
											buffer.append(TString.addIndentLine(Integer.toString(curRowUpdate.getBlobCount()) + " BLOB(s)", 5));
											int count = 0;
											Iterator<String> iter = curRowUpdate.blobs.keySet().iterator();
											while (iter.hasNext()) 
											{
												String curItemName = iter.next();	
												boolean updated = curRowUpdate.blobUpdated(curItemName);
												buffer.append(TString.addIndentLine("BLOB #" + Integer.toString(count + 1) + ": Item = " + quoteValue(curItemName) + " / Updated ? " + updated, 6));
												count++;
											}																						
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	// Description des erreurs
	buffer.append(TString.addIndentLine(getErrorDescription(), 0));

	// Description des messages to Client
	buffer.append(TString.addIndentLine(getMessageToClientDescription(), 0));

	return buffer.toString();
}

/**************************************************************************************************************/
/**
 * Retourne la description du message
 */
public MessageDescription getMessageDescription()
{
	return MessageDescription.R_UPDATE_DOSSIER;
}

/**************************************************************************************************************/
/**
 * Retourne la liste des changements
 */
public DossierUpdate[] getDossierUpdates()
{
	// This returns the internal array itself, not a copy.
	return this.dossierUpdates;
}

/**************************************************************************************************************/
/**
 * Retourne le nombre de dossiers mis à jour
 */
public int getDossierUpdateCount()
{
	return this.dossierUpdates != null ? this.dossierUpdates.length : 0;
}

/**************************************************************************************************************/
}
