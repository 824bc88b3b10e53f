/*
 * Parses an extract-population response. It reads a more-rows flag and the population size, then a
 * header of column descriptors, then rows made of one value per column. Each value is read with
 * its column's type, length and decimal count. Column layouts are collected in header order first,
 * because every row reads its values in that same order.
 */
package com.quatetro.openhr.message.parser;

import com.quatetro.openhr.IHRItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class ExtractPopulationDataResponseParser extends ResponseParser {
	/**
	 * Holds one column's layout, used only between reading the header and reading the rows.
	 */
	private class Column {
		private short type;
		private short length;
		private short decimalCount;
	}

	@Override
	protected void performParse() throws IOException, ParseException {

		character("moreRowsAvailable");

		integer("populationSize", 4);

		int columnCount = integer("columnCount", 4);
		List<Column> columns = new ArrayList<Column>();
		if (columnCount > 0) {
			open("columns");
			for (int i = 0; i < columnCount; i++) {
				Column column = new Column();
				open("column");
				string("name", 16);
				char designServerType = character("designServerType");
				short type = IHRItem.Type.byDesignServerType(designServerType).getType();
				if (type == IHRItem.TYPE_UNSIGNED_DISPLAY) {
					// columns of type 14 are read as type 13 here
					type = IHRItem.TYPE_SIGNED_DISPLAY;
				}
				column.type = type;
				column.length = (short) integer("length", 4);
				column.decimalCount = (short) integer("decimalCount", 1);
				close();
				columns.add(column);
			}
			close();
		}

		int rowCount = integer("rowCount", 5);
		if (rowCount > 0) {
			open("rows");
			for (int i = 0; i < rowCount; i++) {
				open("row");
				// With a column count of zero the list stays empty, so each row is only an open
				// and close with no values.
				for (Column column : columns) {
					item("value", column.type, column.length, column.decimalCount);
				}
				close();
			}
			close();
		}

	}

}
