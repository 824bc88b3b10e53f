package com.quatetro.openhr.msg;

import com.quatetro.util.TFormatter;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Message R_GET_DOSSIER_TIMESTAMPS; la variable de classe signalée par
 * [!] est alimentée.
 */
public class HRResultGetDossierTimestamps
  extends HRResult {

  private static final long serialVersionUID = 7855826044409560279L;

  /**
   * Liste des dossiers lus (liste d'objets Dossier).
   */
  private List<Dossier> dossiers = new ArrayList<Dossier>();

  @Override
  public MessageDescription getMessageDescription() {
    return MessageDescription.R_GET_DOSSIER_TIMESTAMPS;
  }

  @Override
  public String getDescription() {
    Dossier dossier;
    Section section;
    StringBuffer result = new StringBuffer(256);

    result.append(TString.addIndentLine(resume(), 0));

    Iterator<Dossier> it = dossiers.iterator();
    while (it.hasNext()) {
      dossier = it.next();
      if (dossier == null) {
        result.append(TString.addIndentLine("No dossier", 1));
      } else {
        // Null dossiers print "No dossier" and null sections print "No data section" instead of
        // failing.
        result.append(TString.addIndentLine("Dossier #" + TString.toString(dossier.getNudoss()), 1));

        for (int j = 0; j < dossier.getSectionCount(); j++) {
          section = dossier.getSection(j);
          if (section == null) {
            result.append(TString.addIndentLine("No data section", 2));
          } else {
            result.append(TString.addIndentLine("Data section " + quoteValue(section.getDataSectionName())
                    + ", Timestamp = "
                    + quoteValue(TFormatter.getIsoTimestampFormat().format(new Date(section.getTimestamp()))),
                    2));
          }
        }
      }
    }

    return result.toString();
  }

  @Override
  public String toString() {
    return TString.format("GET_DOSSIER_TIMESTAMPS, %1 dossier(s)",
            TString.toString(dossiers.size()));
  }

  /**
   * Donne le nombre de dossiers stockés.
   * @return nombre de dossiers stockés.
   */
  public final int getDossierCount() {
    // Returns 0 if the list is null.
    return (dossiers != null) ? dossiers.size() : 0;
  }

  /**
   * Donne la liste des dossiers stockés.
   * @return liste des dossiers stockés (liste d'objets Dossier).
   */
  public List<Dossier> getDossiers() {
    // Returns a copy, so adding or removing through it leaves this result unchanged. The Dossier
    // objects themselves are shared.
    return new ArrayList<Dossier>(dossiers);
  }

  /**
   * Donne un dossier par rang.
   * @param index rang du dossier.
   * @return dossier recherché.
   */
  public Dossier getDossier(int index) {
    // An index outside 0..getDossierCount()-1 throws IndexOutOfBoundsException from the list.
    return dossiers.get(index);
  }

  /**
   * Donne un dossier par numéro.
   * @param nudoss numéro du dossier.
   * @return Le dossier si on le trouve, <code>NULL</code>
   * sinon.
   */
  public Dossier getDossierByNudoss(int nudoss) {
    // Returns the first dossier with that number, or null if none matches. Duplicate numbers after
    // the first are never returned.
    Dossier dossier = null;
    Dossier curDossier;

    Iterator<Dossier> it = dossiers.iterator();
    while (it.hasNext()) {
      curDossier = it.next();
      if (curDossier.getNudoss() == nudoss) {
        dossier = curDossier;
        break;
      }
    }

    return dossier;
  }

  /**
   * Donne la liste des numéros des dossiers stockés.
   * @return liste des numéros des dossiers stockés.
   */
  public List<Integer> getNudosses() {
    Dossier dossier;
    // Keeps the read order of the dossiers, one number per dossier, including duplicates.
    List<Integer> list = new ArrayList<Integer>(dossiers.size());

    Iterator<Dossier> it = dossiers.iterator();
    while (it.hasNext()) {
      dossier = it.next();
      list.add(new Integer(dossier.getNudoss()));
    }

    return list;
  }

  @Override
  public String resume() {
    return super.resume() + ", " + Integer.toString(getDossierCount()) + " dossier(s)";
  }

  @Override
  protected void doRead(HRMessage messageInfo)
    throws IOException {

    checkCode(MessageDescription.R_GET_DOSSIER_TIMESTAMPS.getCode());

    // Layout: dossier count(4), then per dossier a signed number(9), a section count(2), and per
    // section a name(2) plus a timestamp. There are no skipped fields. Dossiers are appended, so a
    // second read adds to the earlier ones.
    int dossierCount = getUInt(4);

    for (int i = 0; i < dossierCount; i++) {
      int nudoss = getSInt(9);

      Section[] sections = new Section[getUInt(2)];
      for (int j = 0; j < sections.length; j++) {
        String dataSectionName = getString(2);
        long updateTimestamp = getTSAsLong();

        sections[j] = new Section(dataSectionName, updateTimestamp);
      }

      dossiers.add(new Dossier(nudoss, sections));
    }
  }

  /**
   * Classe utilisée pour stocker une information de dossier.
   */
  public static class Dossier
    implements Serializable {

    private static final long serialVersionUID = 3416061278069923209L;

    /**
     * Numéro du dossier.
     */
    private int nudoss;

    /**
     * Sections du dossier (tableau de Section).
     */
    private Section[] sections;

    /**
     * Construit un objet Dossier à partir de son
     * numéro et de ses sections de données.
     * @param nudoss numéro de dossier.
     * @param sections sections de données.
     */
    public Dossier(int nudoss, Section[] sections) {
      this.nudoss = nudoss;
      // The array is stored without a copy, so later changes to it are seen here.
      this.sections = sections;
    }

    /**
     * Donne le numéro de dossier.
     * @return le numéro de dossier.
     */
    public final int getNudoss() {
      return nudoss;
    }

    /**
     * Donne le nombre de sections de données.
     * @return nombre de sections de données.
     */
    public final int getSectionCount() {
      return (sections != null) ? sections.length : 0;
    }

    /**
     * Donne une section au rang précisé.
     * @param section rang de section souhaité.
     * @return la section souhaitée.
     */
    public final Section getSection(int section) {
      // No bounds check. A rank outside 0..getSectionCount()-1 throws
      // ArrayIndexOutOfBoundsException.
      return sections[section];
    }

    /**
     * Donne une section au nom précisé.
     * @param name nom de section de données souhaité.
     * @return la section souhaitée (<CODE>null</CODE> si non trouvée).
     */
    public final Section getSection(String name) {
      Section curSection;
      Section section = null;

      for (int i = 0; i < sections.length; i++) {
        curSection = sections[i];

        // Null entries are skipped. The first section with an equal name wins, and null is
        // returned if none matches.
        if ((curSection != null) && curSection.getDataSectionName().equals(name)) {
          section = curSection;
          break;
        }
      }

      return section;
    }

  }

  /**
   * Classe utilisée pour stocker une information de section de données.
   */
  public static class Section
    implements Serializable {

    private static final long serialVersionUID = -6023998337337754332L;

    /**
     * Nom de la section de données.
     */
    private String dataSectionName;

    /**
     * Date de dernière modification de la section de données.
     */
    private long timestamp;

    /**
     * Contruit une information de section de données.
     * @param dataSectionName nom de la section de données.
     * @param timestamp date de dernière modification.
     */
    public Section(String dataSectionName, long timestamp) {
      this.dataSectionName = dataSectionName;
      this.timestamp = timestamp;
    }

    /**
     * Donne le nom de section de données.
     * @return le nom de la section de données.
     */
    public final String getDataSectionName() {
      return dataSectionName;
    }

    /**
     * Donne la date de dernière modification de la section de données,
     * en millisecondes écoulées depuis le 1er janvier 1970.
     * @return date de dernière modification en millisecondes.
     */
    public final long getTimestamp() {
      return timestamp;
    }

  }

}
