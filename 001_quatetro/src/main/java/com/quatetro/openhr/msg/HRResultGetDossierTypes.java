package com.quatetro.openhr.msg;

import com.quatetro.io.BlockReader;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.exception.DictionaryGenerationException;
import com.quatetro.util.TFormatter;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Message R_GET_DOSSIER_TYPES; la variable de classe signalée par
 * [!] est alimentée.
 */
public class HRResultGetDossierTypes
  extends HRResult {

  private static final long serialVersionUID = 1623807046161603055L;

  /**
   * [!] Liste des entités lues.
   */
  private LinkedList<DossierType> dossierTypes = new LinkedList<DossierType>();

  /**
   * Timestamp de lecture dans la base.
   */
  private long readTimestamp;

  /**
   * Classe utilisée pour stocker les informations provenant d'une catégorie de dossiers.
   */
  public static class DossierType
    implements Serializable {

    private static final long serialVersionUID = 7382511807220330058L;

    /**
     * [!] Nom de la structure de données auquel est associée la catégorie de dossiers.
     */
    private String dataStructureName;

    /**
     * [!] Nom de la catégorie de dossiers.
     */
    private String dossierTypeName;

    /**
     * [!] Libellé de la catégorie de dossiers.
     */
    private String label;

    /**
     * [!] Timestamp de dernière modification de la catégorie de dossiers.
     */
    private long lastUpdateTimestamp;

    /**
     * Timestamp de lecture dans la base.
     */
    private long readTimestamp;

    /**
     * [!] Nom du domaine des numéros de dossiers.
     */
    private String domainNumber;

    /**
     * [!] Format du code.
     */
    private char codeFormat;

    /**
     * [!] Longueur du code.
     */
    private short codeLength;

    /**
     * [!] Noms des sections de données associées à cette catégorie de dossiers.
     */
    private Set<String> dataSectionNames = new TreeSet<String>();

    public DossierType() {
      // NOP
    }

    public char getCodeFormat() {
      return codeFormat;
    }

    public short getCodeLength() {
      return codeLength;
    }

    public String getDataStructureName() {
      return dataStructureName;
    }

    public Set<String> getDataSectionNames() {
      return new TreeSet<String>(dataSectionNames);
    }

    public String getDomainNumber() {
      return domainNumber;
    }

    public String getDossierTypeName() {
      return dossierTypeName;
    }

    public String getLabel() {
      return label;
    }

    public long getLastUpdateTimestamp() {
      return lastUpdateTimestamp;
    }

    public long getReadTimestamp() {
      return readTimestamp;
    }

  }

  public HRResultGetDossierTypes() {
    // Keeps the message blocks, so that on a read error the blocks read so far can be attached to
    // the exception below.
    this.bStoreMessageBlocks = true;
  }

  @Override
  protected void doRead(HRMessage messageInfo)
    throws IOException {

    checkCode(MessageDescription.R_GET_DOSSIER_TYPES.getCode());

    // Timestamp de lecture dans la base
    readTimestamp = getTSAsLong();
    // Nombre d'entités lues
    int dossierTypeCount = getUInt(4);

    // The inner handler names the last type read successfully, which helps locate the failure
    // point. The outer handler adds the list of types read and the raw blocks. The same exception
    // is rethrown both times. Types read before the failure stay in dossierTypes.
    try {
      try {
        // Lecture des catégories de dossiers
        for (int i = 0; i < dossierTypeCount; i++) {
          dossierTypes.add(readDossierType());
        }

      } catch (DictionaryGenerationException e) {
        // On essaie de positionner la variable previousElementName
        // de manière à pointer sur la catégorie en cours de lecture
        if (!dossierTypes.isEmpty()) {
          DossierType lastDossierType = dossierTypes.getLast();
          e.previousElementName = lastDossierType.dataStructureName + "." + lastDossierType.dossierTypeName;
          e.previousParentElementName = lastDossierType.dataStructureName;
        }
        throw e;
      }
    } catch (DictionaryGenerationException e) {
      // Construction de la liste des entités lues
      StringBuffer buffer = new StringBuffer();
      TString.appendIndent(buffer, "Entities list : ", 0);
      TString.appendLine(buffer);

      Iterator<DossierType> iter = dossierTypes.iterator();
      while (iter.hasNext()) {
        DossierType curDossierType = iter.next();
        TString.appendIndent(buffer, "Dossier Type = ", 1).append(curDossierType.dataStructureName
                + "." + curDossierType.dossierTypeName);
        TString.appendLine(buffer);
      }

      // Ajout de la liste des entités lues au message d'exception
      e.elementsReadList = buffer.toString();
      // Ajout des blocs lus au message d'exception
      if ((Object) reader instanceof BlockReader) {
        e.readBlocks = ((BlockReader) (Object) reader).getReadBlocks();
      }

      throw e;
    }
  }

  @Override
  public String getDescription() {
    int count;
    StringBuffer result = new StringBuffer(4096);

    // The read timestamp line is written before the summary line.
    result.append(TString.addIndentLine("Read timestamp = "
            + quoteValue(TFormatter.getIsoTimestampFormat().format(new Timestamp(readTimestamp))), 1));

    result.append(TString.addIndentLine(resume(), 0));
    result.append(TString.addIndentLine("Dossier type count = " + TString.toString(dossierTypes.size()), 1));

    // Numbering starts at 1 because the counter is pre-incremented.
    count = 0;
    Iterator<DossierType> it = dossierTypes.iterator();
    while (it.hasNext()) {
      DossierType curDossierType = it.next();

      result.append(TString.addIndentLine("Dossier type #"
              + Integer.toString(++count) + ": " + quoteValue(curDossierType.dataStructureName
              + "." + curDossierType.dossierTypeName) + " (" + curDossierType.label + ")", 2));

      result.append(TString.addIndentLine("Last update timestamp = "
              + quoteValue(TFormatter.getIsoTimestampFormat().format(new Timestamp(curDossierType.lastUpdateTimestamp))), 3));

      result.append(TString.addIndentLine("Domain = "
              + quoteValue(curDossierType.domainNumber)
              + " / Code format = "
              + quoteValue(curDossierType.codeFormat)
              + " / Code length = "
              + quoteValue(Short.toString(curDossierType.codeLength)), 3));
    }

    return result.toString();
  }

  /**
   * Lecture du bloc correspondant à une catégorie de dossiers.
   * @return catégorie de dossiers lue.
   * @throws IOException si erreur de lecture du message.
   */
  private DossierType readDossierType()
    throws IOException {
    DossierType dossierType = new DossierType();

    try {
      dossierType.dataStructureName = getString(2);
      dossierType.dossierTypeName = getString(3);
      // The label is 36 wide. Field order: structure(2), type(3), label(36), timestamp, domain(1),
      // format char, code length(2), section count(3).
      dossierType.label = getString(36);
      dossierType.lastUpdateTimestamp = getTSAsLong();
      dossierType.readTimestamp = readTimestamp;

      dossierType.domainNumber = getString(1);
      dossierType.codeFormat = getChar();
      dossierType.codeLength = (short) getUInt(2);

      // Each section entry is a name(2) plus 1 skipped position, so 3 positions per entry. The
      // TreeSet sorts names and drops duplicates, so the set may hold fewer names than the count.
      int dataSectionCount = (short) getUInt(3);
      for (int i = 0; i < dataSectionCount; i++) {
        dossierType.dataSectionNames.add(getString(2));
        skip(1);
      }

      return dossierType;
    } catch (RuntimeException e) {
      OPHRCLogger.main.error("3089", e,
              new Object[]{"Dossier Type"});
      DictionaryGenerationException exception = new DictionaryGenerationException(
              "Error while reading Dossier Type", e);
      exception.elementName = dossierType.dataStructureName + "." + dossierType.dossierTypeName;
      exception.parentElementName = dossierType.dataStructureName;
      exception.elementType = "Dossier Type";
      throw exception;
    }
  }

  @Override
  public MessageDescription getMessageDescription() {
    return MessageDescription.R_GET_DOSSIER_TYPES;
  }

  /**
   * Retourne la liste des catégories de dossiers lues.
   * @return liste des catégories de dossiers lues.
   */
  public List<DossierType> getDossierTypes() {
    // Returns a copy of the list; the DossierType objects are shared.
    return new ArrayList<DossierType>(dossierTypes);
  }

  /**
   * Retourne une liste de catégories de dossiers sous forme
   * d'une map indexée par nom de catégorie (structure.dossier).
   * @return map de catégories de dossiers.
   */
  public Map<String, DossierType> getDossierTypeMap() {
    // LinkedHashMap keeps the read order. For a duplicate "structure.type" key, the last type read
    // replaces the earlier one.
    Map<String, DossierType> result = new LinkedHashMap<String, DossierType>();

    Iterator<DossierType> iter = dossierTypes.iterator();
    while (iter.hasNext()) {
      DossierType curDossierType = iter.next();
      String key = curDossierType.dataStructureName + "." + curDossierType.dossierTypeName;
      result.put(key, curDossierType);
    }

    return result;
  }

  /**
   * Affecte la liste des catégories de dossiers.
   * @param dossierTypes liste des catégories de dossiers.
   */
  public void setDossierTypes(List<DossierType> dossierTypes) {
    // The elements are copied into the existing list. Passing null leaves it empty.
    this.dossierTypes.clear();
    if (dossierTypes != null) {
      this.dossierTypes.addAll(dossierTypes);
    }
  }

  /**
   * Retourne le timestamp de lecture dans la base.
   * @return timestamp de lecture dans la base.
   */
  public long getReadTimestamp() {
    return readTimestamp;
  }

}
