package com.quatetro.openhr.msg;

import com.quatetro.util.TFormatter;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

/**
 * Message R_GET_DICTIONARY_TIMESTAMPS; les champs signalés par [!] sont alimentés.
 */
public class HRResultGetDictionaryTimestamps
  extends HRResult {

  private static final long serialVersionUID = -7991181123427252114L;

  /**
   * [!] Liste des structures de données.
   */
  private DataStructure[] dataStructures;

  /**
   * [!] Liste des groupes.
   */
  private DataSection[] dataSections;

  /**
   * [!] Liste des catégories de dossiers.
   */
  private DossierType[] dossierTypes;

  /**
   * [!] Liste des liens.
   */
  private Link[] links;

  /**
   * Classe utilisée pour stocker les informations
   * d'une structure de données.
   */
  public static class DataStructure
    implements Serializable {

    private static final long serialVersionUID = 6811666499386589595L;

    /**
     * [!] Nom de la structure de données.
     */
    public String dataStructureName;

    /**
     * [!] Timestamp de dernière mise à jour de la structure de données.
     */
    public long lastUpdateTimestamp;

    /**
     * Liste des sections de données associées à la structure de données.
     */
    private HRResultGetDictionaryTimestamps.DataSection[] dataSections;

    /**
     * Liste des catégories de dossiers associées à la structure de données.
     */
    private HRResultGetDictionaryTimestamps.DossierType[] dossierTypes;

    /**
     * Liste des liens associés à la structure de données.
     */
    private HRResultGetDictionaryTimestamps.Link[] links;

  }

  /**
   * Classe utilisée pour stocker les informations
   * d'une section de données.
   */
  public static class DataSection
    implements Serializable {

    private static final long serialVersionUID = 1072308785374737924L;

    /**
     * [!] Nom de la structure de données.
     */
    public String dataStructureName;

    /**
     * [!] Nom de la section de données.
     */
    public String dataSectionName;

    /**
     * [!] Timestamp de dernière mise à jour de la section de données.
     */
    public long lastUpdateTimestamp;

  }

  /**
   * Classe utilisée pour stocker les informations
   * d'une catégorie de dossiers.
   */
  public static class DossierType
    implements Serializable {

    private static final long serialVersionUID = -509471685606307943L;

    /**
     * [!] Nom de la structure de données.
     */
    public String dataStructureName;

    /**
     * [!] Nom de la catégorie de dossiers.
     */
    public String dossierTypeName;

    /**
     * [!] Timestamp de dernière mise à jour de la catégorie de dossiers.
     */
    public long lastUpdateTimestamp;

  }

  /**
   * Classe utilisée pour stocker les informations
   * d'un lien.
   */
  public static class Link
    implements Serializable {

    private static final long serialVersionUID = 2535323358412248666L;

    /**
     * [!] Nom de la structure de données.
     */
    public String dataStructureName;

    /**
     * [!] Nom du lien.
     */
    public String linkName;

    /**
     * [!] Timestamp de dernière mise à jour du lien.
     */
    public long lastUpdateTimestamp;

  }

  @Override
  public MessageDescription getMessageDescription() {
    return MessageDescription.R_GET_DICTIONARY_TIMESTAMPS;
  }

  /**
   * Builds an indented dump. Level 0 is the summary, level 1 the structure count, level 2 each
   * structure, level 3 its per-kind counts, and level 4 the entries. Null child entries print
   * "null" rather than failing.
   */
  @Override
  public String getDescription() {
    StringBuffer result = new StringBuffer(4096);

    result.append(TString.addIndentLine(resume(), 0));

    if (dataStructures == null) {
      result.append(TString.addIndentLine("Data structures array is null", 1));

    } else {
      result.append(TString.addIndentLine("Data structure count = " + TString.toString(dataStructures.length), 1));

      for (int i = 0; i < dataStructures.length; i++) {
        DataStructure ds = dataStructures[i];

        // The structure itself is not null-checked. After doRead every slot holds the result of
        // readDataStructure, so it is never null then.
        result.append(TString.addIndentLine("Data structure " + ds.dataStructureName + " : " + formatTimestamp(ds.lastUpdateTimestamp), 2));

        if (ds.dataSections == null) {
          result.append(TString.addIndentLine("Data sections array is null", 3));
        } else {
          result.append(TString.addIndentLine("Data section count = " + TString.toString(ds.dataSections.length), 3));

          for (int j = 0; j < ds.dataSections.length; j++) {
            DataSection dc = ds.dataSections[j];
            if (dc == null) {
              result.append(TString.addIndentLine("null", 4));
            } else {
              result.append(TString.addIndentLine(dc.dataSectionName + " : " + formatTimestamp(dc.lastUpdateTimestamp), 4));
            }
          }
        }

        if (ds.dossierTypes == null) {
          result.append(TString.addIndentLine("Dossier types array is null", 3));
        } else {
          result.append(TString.addIndentLine("Dossier type count = " + TString.toString(ds.dossierTypes.length), 3));

          for (int j = 0; j < ds.dossierTypes.length; j++) {
            DossierType dt = ds.dossierTypes[j];
            if (dt == null) {
              result.append(TString.addIndentLine("null", 4));
            } else {
              result.append(TString.addIndentLine(dt.dossierTypeName + " : " + formatTimestamp(dt.lastUpdateTimestamp), 4));
            }
          }
        }

        if (ds.links == null) {
          result.append(TString.addIndentLine("Links array is null", 3));
        } else {
          result.append(TString.addIndentLine("Link count = " + TString.toString(ds.links.length), 3));

          for (int k = 0; k < ds.links.length; k++) {
            Link lk = ds.links[k];
            if (lk == null) {
              result.append(TString.addIndentLine("null", 4));
            } else {
              result.append(TString.addIndentLine(lk.linkName + " : " + formatTimestamp(lk.lastUpdateTimestamp), 4));
            }
          }
        }
      }
    }

    return result.toString();
  }

  /**
   * ts is in milliseconds since 1970, as the Date(long) constructor expects.
   */
  private String formatTimestamp(long ts) {
    return TFormatter.getIsoTimestampFormat().format(new Date(ts));
  }

  /**
   * The reads must follow the message layout exactly. Each getX/skip consumes a fixed width, so
   * reordering or resizing any step shifts every later field.
   */
  @Override
  protected void doRead(HRMessage messageInfo)
    throws IOException {

    checkCode(MessageDescription.R_GET_DICTIONARY_TIMESTAMPS.getCode());
    skip(2);

    // Lecture des structures de données
    dataStructures = new DataStructure[getUInt(4)];
    for (int i = 0; i < dataStructures.length; i++) {
      dataStructures[i] = readDataStructure();
    }
    // 10 + 2 positions are skipped between the end of one list and the next count. Changing either
    // value desynchronises all the lists that follow.
    skip(10);
    skip(2);

    // Lecture des groupes
    dataSections = new DataSection[getUInt(4)];
    for (int j = 0; j < dataSections.length; j++) {
      dataSections[j] = readDataSection();
    }
    skip(10);
    skip(2);

    // Lecture des catégories de dossier
    dossierTypes = new DossierType[getUInt(4)];

    for (int j = 0; j < dossierTypes.length; j++) {
      dossierTypes[j] = readDossierType();
    }
    skip(10);
    skip(2);

    // Lecture des liens
    links = new Link[getUInt(4)];

    for (int k = 0; k < links.length; k++) {
      links[k] = readLink();
    }

    // Complètement des structures de données
    for (int i = 0; i < dataStructures.length; i++) {
      // This second pass attaches children to their structure by name. It can only run after all
      // four lists are read, because the children come after the structures in the message. A
      // child whose structure name matches none is kept only in the top-level arrays. If two
      // structures share a name, both receive the child.
      DataStructure ds = dataStructures[i];

      // Enregistrement des sections de données liées à la structure
      Vector<DataSection> dataSectionVector = new Vector<DataSection>();
      for (int j = 0; j < dataSections.length; j++) {
        DataSection dc = dataSections[j];
        if (ds.dataStructureName.equals(dc.dataStructureName)) {
          dataSectionVector.addElement(dc);
        }
      }
      // The array is sized exactly and is empty rather than null when nothing matches. After
      // doRead the per-structure arrays are therefore never null.
      ds.dataSections = new DataSection[dataSectionVector.size()];
      for (int j = 0; j < dataSectionVector.size(); j++) {
        ds.dataSections[j] = dataSectionVector.elementAt(j);
      }

      // Enregistrement des catégories de dossiers liées à la structure
      Vector<DossierType> dossierTypeVector = new Vector<DossierType>();
      for (int j = 0; j < dossierTypes.length; j++) {
        DossierType dt = dossierTypes[j];
        if (ds.dataStructureName.equals(dt.dataStructureName)) {
          dossierTypeVector.addElement(dt);
        }
      }
      ds.dossierTypes = new DossierType[dossierTypeVector.size()];
      for (int j = 0; j < dossierTypeVector.size(); j++) {
        ds.dossierTypes[j] = dossierTypeVector.elementAt(j);
      }

      // Enregistrement des liens liés à la structure
      Vector<Link> linkVector = new Vector<Link>();
      for (int k = 0; k < links.length; k++) {
        Link lk = links[k];
        if (ds.dataStructureName.equals(lk.dataStructureName)) {
          linkVector.addElement(lk);
        }
      }
      ds.links = new Link[linkVector.size()];
      for (int k = 0; k < linkVector.size(); k++) {
        ds.links[k] = linkVector.elementAt(k);
      }
    }
  }

  /**
   * Lecture du bloc correspondant à une structure de données.
   * @return structure de données lue.
   * @throws IOException si erreur de lecture du message.
   */
  private DataStructure readDataStructure()
    throws IOException {
    DataStructure ds = new DataStructure();

    // Record layout is name(2), 6 skipped, then timestamp. Every record kind spends 8 positions
    // before its timestamp: 2+6 here, 2+2+4 for sections, 2+3+3 for dossier types, and 2+2+4 for
    // links.
    ds.dataStructureName = getString(2);
    skip(6);
    ds.lastUpdateTimestamp = getTSAsLong();

    return ds;
  }

  /**
   * Lecture du bloc correspondant à une section de données.
   * @return section de données lue.
   * @throws IOException si erreur de lecture du message.
   */
  private DataSection readDataSection()
    throws IOException {
    DataSection dc = new DataSection();

    // Structure name(2), section name(2), 4 skipped, timestamp. 2+2+4 = 8, as in the other record
    // kinds.
    dc.dataStructureName = getString(2);
    dc.dataSectionName = getString(2);
    skip(4);
    dc.lastUpdateTimestamp = getTSAsLong();

    return dc;
  }

  /**
   * Lecture du bloc correspondant à une catégorie de dossiers.
   * @return catégorie de dossiers lue.
   * @throws IOException si erreur de lecture du message.
   */
  private DossierType readDossierType()
    throws IOException {
    DossierType dt = new DossierType();

    // The dossier type name is 3 wide, so only 3 positions are skipped to keep 2+3+3 = 8 before
    // the timestamp.
    dt.dataStructureName = getString(2);
    dt.dossierTypeName = getString(3);
    skip(3);
    dt.lastUpdateTimestamp = getTSAsLong();

    return dt;
  }

  /**
   * Lecture du bloc correspondant à un lien.
   * @return lien lu.
   * @throws IOException si erreur de lecture du message.
   */
  private Link readLink()
    throws IOException {
    Link lk = new Link();

    lk.dataStructureName = getString(2);
    lk.linkName = getString(2);
    skip(4);
    lk.lastUpdateTimestamp = getTSAsLong();

    return lk;
  }

  /**
   * The internal arrays are returned as is, so a change made by the caller is visible in this
   * result.
   */
  public DataSection[] getDataSections() {
    return dataSections;
  }

  public DataStructure[] getDataStructures() {
    return dataStructures;
  }

  public DossierType[] getDossierTypes() {
    return dossierTypes;
  }

  public Link[] getLinks() {
    return links;
  }

  /**
   * Returns 0 before doRead has run.
   */
  public int getDataStructureCount() {
    return (dataStructures == null) ? 0 : dataStructures.length;
  }

  /**
   * Counts through the per-structure arrays, not the top-level list. An unmatched child is not
   * counted, and a child matched by two same-named structures is counted twice. Requires that
   * doRead has completed, so that each structure's arrays are set.
   */
  public int getDataSectionCount() {
    int count = 0;

    if (dataStructures != null) {
      for (int i = 0; i < dataStructures.length; i++) {
        DataStructure curDataStructure = dataStructures[i];
        count += curDataStructure.dataSections.length;
      }
    }

    return count;
  }

  public int getDossierTypeCount() {
    int count = 0;

    if (dataStructures != null) {
      for (int i = 0; i < dataStructures.length; i++) {
        DataStructure curDataStructure = dataStructures[i];
        count += curDataStructure.dossierTypes.length;
      }
    }

    return count;
  }

  public int getLinkCount() {
    int count = 0;

    if (dataStructures != null) {
      for (int i = 0; i < dataStructures.length; i++) {
        DataStructure curDataStructure = dataStructures[i];
        count += curDataStructure.links.length;
      }
    }

    return count;
  }

}
