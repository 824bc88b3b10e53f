/*
 * Decodes an R_EXTRACT_DATA response into a more-rows flag, an elapsed time, column metadata and a
 * table of cell values, which it then serves through index-based accessors and a multi-line
 * description. doRead must run first. Until then columns and rows are null, so the count methods
 * return 0, while getColumn, getRow and getValue throw NullPointerException. The column metadata
 * is read before the rows because it decides how every cell is decoded.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.impl.HRItemImpl;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Serializable;

public class HRResultExtractData extends HRResult {

  private static final long serialVersionUID = 2411884129209897209L;

  // Flag indiquant si d'autres lignes sont disponibles pour l'extraction
  private boolean moreRowsAvailable;

  // Temps écoulé pour la requête
  private int elapsed;

  // Liste des colonnes décrivant le contenu des lignes
  private Column[] columns;

  // Contenu de l'extraction classé par ligne puis par colonne.
  private Object[][] rows;

  /**
   * Holds one column's metadata as decoded by doRead. Type 14 has already been changed to 13 here,
   * so callers never see the unsigned display type.
   */
  public static class Column implements Serializable {

    private static final long serialVersionUID = 3469289661792150785L;

    private String name;
    private short type;
    private short size;
    private short decimal;

    protected Column(String name, short type, short size, short decimal) {
      this.name = name;
      this.type = type;
      this.size = size;
      this.decimal = decimal;
    }

    public final String getName() {
      return name;
    }

    public final short getType() {
      return type;
    }

    public final short getSize() {
      return size;
    }

    public final short getDecimal() {
      return decimal;
    }

    public final String getTypeAsString() {
      return HRItemImpl.typeAsString(type, size, decimal);
    }
  }

  public MessageDescription getMessageDescription() {
    return MessageDescription.R_EXTRACT_DATA;
  }

  public String resume() {
    // With 3 rows, this adds " of '3' rows(s)" to the parent summary.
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
    for (int i = 0; i < getColumnCount(); i++) {
      Column column = getColumn(i);
      if (column == null)
        TString.appendIndent(desc, "null", 2);
      else {
        TString.appendIndent(desc, "Column #", 2).append(column.getName()).append(", ").append(column.getTypeAsString());
        TString.appendLine(desc);
      }
    }
    for (int i = 0; i < getRowCount(); i++) {
      TString.appendIndent(desc, "[", 1).append(i).append("] = ").append(TString.toString(getRow(i)));
      TString.appendLine(desc);
    }
    return desc.toString();
  }

  public int getElapsed() {
    return elapsed;
  }
  
  public int getColumnCount() {
    // Returns 0, rather than failing, when doRead has not yet filled the columns array.
    return columns != null ? columns.length : 0;
  }

  public Column getColumn(int index) {
    // There is no bounds check, so the index must lie in 0 to getColumnCount()-1 or the array
    // access throws.
    return columns[index];
  }

  public int getRowCount() {
    return rows != null ? rows.length : 0;
  }

  public Object[] getRow(int index) {
    return rows[index];
  }

  public Object[][] getRows() {
    // Returns the internal array itself, so a caller's changes show up in this result.
    return rows;
  }
  
  public Object getValue(int row, int column) {
    return rows[row][column];
  }
  
  public String getValueAsString(int row, int column) {
    Object value = getValue(row, column);
    // A null cell becomes the empty string, so callers cannot tell a null cell from an empty
    // value.
    return value != null ? value.toString() : "";
  }

  protected void doRead(HRMessage message) throws IOException {

    // The code is checked before anything is read, so no fields are set from a response of the
    // wrong kind.
    checkCode(MessageDescription.R_EXTRACT_DATA.getCode());

    // Flag indiquant si d'autres lignes sont disponibles pour l'extraction
    moreRowsAvailable = getBoolean();

    // Temps écoulé pour la requête
    elapsed = getUInt(4);

    // Les colonnes.
    columns = new Column[getUInt(4)];
    for (int i = 0; i < columns.length; i++) {
      String name = getString(16);
      short type = IHRItem.Type.byDesignServerType(getChar()).getType();
      // Le type 14 est traité comme le type 13
      if (type == IHRItem.TYPE_UNSIGNED_DISPLAY)
        type = IHRItem.TYPE_SIGNED_DISPLAY;
      // The short cast keeps only the low 16 bits, so a size above 32767 would come out negative.
      short size = (short)getUInt(4);
      short decimal = (short)getUInt(1);
      columns[i] = new Column(name, type, size, decimal);
    }

    // Le contenu.
    rows = new Object[getUInt(5)][];
    for (int rowIndex = 0; rowIndex < rows.length; rowIndex++) {
      // Every row has one slot per decoded column, so a response with zero columns yields empty
      // rows.
      Object[] values = new Object[getColumnCount()];
      for (int columnIndex = 0; columnIndex < values.length; columnIndex++) {
        Column column = getColumn(columnIndex);
        // Each cell is decoded with its column's type, size and decimal, and cells are read in
        // column order. For two columns, row 0 reads column 0 and then column 1 before row 1
        // begins.
        values[columnIndex] = getValue(column.getType(), column.getSize(), column.getDecimal());
      }
      rows[rowIndex] = values;
    }
  }

  public boolean isMoreRowsAvailable() {
    return moreRowsAvailable;
  }
}
