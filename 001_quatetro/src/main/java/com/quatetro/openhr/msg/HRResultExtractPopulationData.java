package com.quatetro.openhr.msg;

import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.impl.HRItemImpl;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Serializable;

/**
 * Description de la réponse suite à un R_EXTRACT_POPULATION_DATA opéré par le server
 */
public class HRResultExtractPopulationData extends HRResult {

  private static final long serialVersionUID = -1054999588064378329L;

  /**
   * Les colonnes utilisateur.
   */
  private Column[] columns;

  /** Le contenu. */
  private Object[][] rows;

  /** La taille de la population. */
  private int populationSize;

  /**
   * Description d'une colonne de réponse
   *
   */
  public static final class Column implements Serializable {
    private static final long serialVersionUID = 2843443176407095830L;

    /** Le nom */
    private final String name;
    /** Le type */
    private final short type;

    /** La taille */
    private final short size;

    /**
     * @see #getDecimalCount()
     */
    private final short decimalCount;

    /**
     * Constructeur
     * @param name          Le nom
     * @param type          Le type
     * @param size          La taille
     * @param decimalCount  @see #decimalCount
     */
    private Column(String name, short type, short size, short decimalCount) {
      this.name = name;
      this.type = type;
      this.size = size;
      this.decimalCount = decimalCount;
    }

    /**
     * Retourne le nombre de decimal.
     */
    public final short getDecimalCount() {
      return decimalCount;
    }

    /**
     * Retourne la taille
     * @see IHRItem.Type
     */
    public final short getSize() {
      return size;
    }

    /** Retourne le nom */
    public final String getName() {
      return name;
    }

    /**
     * Retourne le type
     * @see IHRItem.Type
     */
    public final short getType() {
      return type;
    }

    /**
     * Retourne le type sous forme de chaine.
     * @see HRItemImpl#typeAsString(short, short, short)
     */
    public final String getTypeAsString() {
      return HRItemImpl.typeAsString(type, size, decimalCount);
    }
  }

  /**
   * Constructeur
   */
  public HRResultExtractPopulationData() {
  }

  @Override
  public MessageDescription getMessageDescription() {
    return MessageDescription.R_EXTRACT_POPULATION_DATA;
  }

  /**
   * Description du message
   */
  @Override
  public String getDescription() {
    // Unlike the other extract results, this description shows no elapsed time and keeps the base
    // resume(), so the row count appears only through the listed rows.
    StringBuffer buffer = new StringBuffer(resume());
    TString.appendLine(buffer);
    TString.appendIndent(buffer, "More rows available ? ", 1).append(TString.toString(moreRowsAvailable));
    TString.appendLine(buffer);
    TString.appendIndent(buffer, "Metadata ", 1);
    TString.appendLine(buffer);
    for (int i = 0; i < getColumnCount(); i++) {
      Column column = getColumn(i);
      if (column == null)
        TString.appendIndent(buffer, "null", 2);
      else {
        TString.appendIndent(buffer, "Column #", 2).append(column.getName()).append(", ").append(column.getTypeAsString());
        TString.appendLine(buffer);
      }
    }
    for (int i = 0; i < getRowCount(); i++) {
      TString.appendIndent(buffer, "[", 1).append(i).append("] = ").append(TString.toString(getRow(i)));
      TString.appendLine(buffer);
    }
    return buffer.toString();
  }

  /**
   * Reads the same layout as R_EXTRACT_DATA, except that the 4-digit field after the flag is the
   * population size, not an elapsed time.
   */
  @Override
  protected void doRead(HRMessage message) throws IOException {
    checkCode(MessageDescription.R_EXTRACT_POPULATION_DATA.getCode());

    // Flag indiquant si d'autres lignes sont disponibles pour l'extraction
    moreRowsAvailable = getBoolean();

    // La taille de la population
    populationSize = getUInt(4);

    // Les colonnes.
    columns = new Column[getUInt(4)];
    for (int i = 0; i < columns.length; i++) {
      String name = getString(16);
      // Type 14 is folded into 13, matching the other extract results, so decoding and labels
      // handle both alike.
      short type = IHRItem.Type.byDesignServerType(getChar()).getType();
      // Le type 14 est traité comme le type 13
      if (type == IHRItem.TYPE_UNSIGNED_DISPLAY)
        type = IHRItem.TYPE_SIGNED_DISPLAY;
      // Size and decimal count are narrowed to short; the 1-digit decimal always fits, a size over
      // 32767 would not.
      short size = (short)getUInt(4);
      short decimal = (short)getUInt(1);
      columns[i] = new Column(name, type, size, decimal);
    }

    // Le contenu.
    rows = new Object[getUInt(5)][];
    for (int rowIndex = 0; rowIndex < rows.length; rowIndex++) {
      Object[] values = new Object[getColumnCount()];
      for (int columnIndex = 0; columnIndex < values.length; columnIndex++) {
        Column column = getColumn(columnIndex);
        // The stream position after each value depends on the column's type and size, so the
        // columns must be read in the same order they were sent.
        values[columnIndex] = getValue(column.getType(), column.getSize(), column.getDecimalCount());
      }
      rows[rowIndex] = values;
    }
  }

  /**
   * Retourne le nombre de colonnes utilisateur.
   */
  public int getColumnCount() {
    return columns != null ? columns.length : 0;
  }

  /**
   * Retourne la colonne associée à l'index spécifié.
   * L'index doit être inférieur à {@link #getColumnCount()}
   */
  public Column getColumn(int index) {
    return columns[index];
  }

  /** Retourne le nombre de lignes */
  public int getRowCount() {
    return rows != null ? rows.length : 0;
  }

  /**
   * Retourne la ligne associée à l'index spécifié.
   * L'index doit être inférieur à {@link #getRowCount()}
   * Le tableau en retour contient les objets correspondants
   */
  public Object[] getRow(int index) {
    return rows[index];
  }

  /** Retourne les lignes */
  public Object[][] getRows() {
    return rows;
  }

  /**
   * Retourne la valeur associée à la ligne row, et la colonne column
   * Les deux paramètres doivent être compatible avec les valeurs retournées par
   * {@link #getRowCount()} et {@link #getColumnCount()}
   */
  public Object getValue(int row, int column) {
    return rows[row][column];
  }

  /**
   * Retourne le status de suite de lecture.
   * Si vrai, alors il existe d'autres lignes à récupérer.
   */
  public boolean isMoreRowsAvailable() {
    return moreRowsAvailable;
  }

  /** Retourne la taille de la population */
  public int getPopulationSize() {
    return populationSize;
  }

  /** @see #isMoreRowsAvailable() */
  private boolean moreRowsAvailable;
}
