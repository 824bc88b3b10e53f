package com.quatetro.openhr.msg;

import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.impl.HRItemImpl;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Description de la réponse R_EXTRACT_TECHNICAL_DATA
 */
public class HRResultExtractTechnicalData extends HRResult {

  /* ------------------------------------------------------------------ *
   *                   Descriptions des données membres                 *
   * ------------------------------------------------------------------ */

  private static final long serialVersionUID = 1796886012122114207L;

  // Flag indiquant si d'autres lignes sont disponibles pour l'extraction
  private boolean moreRowsAvailable;

  // Indique le temps consommé par la requête
  private int elapsed;

  // La liste des colonnes décrivant le contenu des lignes
  private List<Column> columns = new ArrayList<Column>();

  /**
   * Contenu de l'extraction classé par ligne puis par {@link #columns}.
   */
  private List<Object[]> rows = new ArrayList<Object[]>();

  /* ------------------------------------------------------------------ *
   *                            Classe Column
   * ------------------------------------------------------------------ */

  /**
   * Description d'une colonne de requête
   *
   */
  public static class Column implements Serializable {

    private static final long serialVersionUID = 7913387016653988064L;
    private String name;
    private short type;
    private short size;
    private short decimal;

    /**
     * Constructeur.
     */
    protected Column(String name, short type, short size, short decimal) {
      this.name = name;
      this.type = type;
      this.size = size;
      this.decimal = decimal;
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
     * Retourne la taille.
     * @see IHRItem.Type
     */
    public final short getSize() {
      return size;
    }

    /**
     * Retourne la précision pour les nombres.
     */
    public final short getDecimal() {
      return decimal;
    }

    /** Retourne le type sous forme de chaine */
    public final String getTypeAsString() {
      return HRItemImpl.typeAsString(type, size, decimal);
    }
  }

  /* ------------------------------------------------------------------ *
   *                           Les méthodes
   * ------------------------------------------------------------------ */

  public MessageDescription getMessageDescription() {
    return MessageDescription.R_EXTRACT_TECHNICAL_DATA;
  }

  public String resume() {
    return super.resume() + " of '" + Integer.toString(getRowCount()) + "' rows(s)";
  }

  public String getDescription() {
    StringBuffer desc = new StringBuffer(resume());
    TString.appendLine(desc);
    TString.appendIndent(desc, "More rows available ? ", 1).append(TString.toString(moreRowsAvailable));
    TString.appendLine(desc);
    TString.appendIndent(desc, "Elapsed time = ", 1).append(TString.toString(elapsed)).append(" second(s)");
    TString.appendLine(desc);
    TString.appendIndent(desc, "Metadata ", 1);
    TString.appendLine(desc);
    Iterator<Column> iter = columns.iterator();
    while (iter.hasNext()) {
      Column curColumn = iter.next();
      if (curColumn == null)
        TString.appendIndent(desc, "null", 2);
      else {
        TString.appendIndent(desc, "Column #", 2).append(curColumn.getName()).append(", ").append(curColumn.getTypeAsString());
        TString.appendLine(desc);
      }
    }
    for (int i = 0; i < getRowCount(); i++) {
      TString.appendIndent(desc, "[", 1).append(i).append("] = ").append(TString.toString(rows.get(i)));
      TString.appendLine(desc);
    }
    return desc.toString();
  }

  /** Retourne le temps écoulé pour la requête (en secondes) */
  public int getElapsed() {
    return elapsed;
  }

  /** Retourne le nombre de colonnes */
  public int getColumnCount() {
    // The null check cannot trigger, since the list is created with the instance.
    return columns != null ? columns.size() : 0;
  }

  /** Retourne les descriptions de colonne */
  public List<Column> getColumns() {
    // These are read-only views over the live lists, not snapshots, so they reflect later appends;
    // the Object[] rows inside them can still be modified.
    return Collections.unmodifiableList(columns);
  }

  /** Retourne le nombre de lignes */
  public int getRowCount() {
    return rows != null ? rows.size() : 0;
  }

  /** Retourne les lignes décrivant le contenu */
  public List<Object[]> getRows() {
    return Collections.unmodifiableList(rows);
  }

  /** {@inheritDoc} */
  protected void doRead(HRMessage message) throws IOException {
    checkCode(MessageDescription.R_EXTRACT_TECHNICAL_DATA.getCode());

    // Flag indiquant si d'autres lignes sont disponibles pour l'extraction
    moreRowsAvailable = getBoolean();

    // Indique le temps consommé par la requête
    elapsed = getUInt(4);

    // Les colonnes.
    int columnCount = getUInt(4);
    for (int i = 0; i < columnCount; i++) {
      String name = getString(16);
      // Type 14 is treated as type 13 before the column is stored, so value decoding never sees
      // type 14.
      short type = IHRItem.Type.byDesignServerType(getChar()).getType();
      // Le type 14 est traité comme le type 13
      if (type == IHRItem.TYPE_UNSIGNED_DISPLAY)
        type = IHRItem.TYPE_SIGNED_DISPLAY;
      // Size and decimal are narrowed from the unsigned digits on the wire; sizes over 32767 would
      // wrap.
      short size = (short)getUInt(4);
      short decimal = (short)getUInt(1);
      columns.add(new Column(name, type, size, decimal));
    }

    // Le contenu.
    int rowCount = getUInt(5);
    for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
      // Every row is as wide as the column list read just before. An empty column list gives empty
      // rows, while the row count is still read.
      Object[] values = new Object[getColumnCount()];
      for (int columnIndex = 0; columnIndex < values.length; columnIndex++) {
        Column column = columns.get(columnIndex);
        // Decoding a value advances the stream by an amount set by this column's type and size.
        // The decoding order must follow the columns, or every field read after it is misaligned.
        values[columnIndex] = getValue(column.getType(), column.getSize(), column.getDecimal());
      }
      rows.add(values);
    }
  }

  /**
   * Retourne le status de suite de lecture.
   * Si vrai, alors il existe d'autres lignes à récupérer.
   */
  public boolean isMoreRowsAvailable() {
    return moreRowsAvailable;
  }

  /** Retourne la valeur associée à une ligne et colonne */
  public Object getValue(int row, int column) {
    // Throws if the row index is not below getRowCount() or the column index is not below that
    // row's length.
    return rows.get(row)[column];
  }
  
  /** Retourne la valeur associée à une ligne et colonne en chaine */
  public String getValueAsString(int row, int column) {
    // A null cell is returned as an empty string.
    Object value = getValue(row, column);
    return value != null ? value.toString() : "";
  }

  /** Retourne la ligne spécifiée */
  public Object[] getRow(int index) {
    return rows.get(index);
  }
}
