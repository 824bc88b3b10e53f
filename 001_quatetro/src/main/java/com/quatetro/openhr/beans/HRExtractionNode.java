package com.quatetro.openhr.beans;

import com.quatetro.datasource.TDataNode;
import com.quatetro.dbnav.IFieldCollection;
import com.quatetro.dbnav.TNavDataNode;
import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.msg.HRResultExtractData;
import com.quatetro.openhr.msg.HRResultExtractTechnicalData;
import com.quatetro.util.TString;

import java.util.Iterator;

/**
 * HR representation of the SELECT command result (compatible with the <code>TDataSource</code> component) <P>
 * @see HRExtractionSource
 */
public class HRExtractionNode extends TNavDataNode {
	
	/**
	 * Data column describing one extracted column
	 */
	static class ExtractColumn extends TDataNode.DataColumn {
		
		/**
		 * Create a new extract column <P>
		 * 
		 * @param name The name of the column
		 * @param type The datatype of the column (according to <code>IHRItem.Type</code> values)
		 * @param size The size of the column
		 * @param decimal The number of decimals to show
		 */
		ExtractColumn(String name, short type, short size, short decimal) {
			setName(name);
			setLabel(name);
			// The size and decimal count feed the type mapping as well as the column width, so the
			// same item type can map to different variant types.
			setDatatype(IHRItem.Type.byValue(type).getMappedVariantType(size, decimal), size);
		}

		/**
		 * Init the index of the column <P>
		 * 
		 * @param index The index of the column
		 */
		protected void initDataIndex(int index) {
			// Exposes the inherited setter at package level so the index can be assigned by the
			// column owner.
			setDataIndex(index);
		}
	}
	
	/**
	 * Build an empty HR extraction node (name set to <code>00</code>, read only and multiple) <P>
	 */
	public HRExtractionNode() {
		// The name "00" is the main node name looked up elsewhere with getDataNodeByName("00").
		setName("00");
		setLabel("Extraction");
		setMultiple(true);
		setReadOnly(true);
	}

	/**
	 * Add one data column for each column in a <code>HRResultExtractData</code> object <BR>
	 * The previous columns - if any - are removed <P>
	 * 
	 * @param result The result that contains column description
	 */	
	final void addColumns(HRResultExtractData result) {
		// Columns are always cleared first, so a null result leaves the node with no columns
		// rather than the old ones.
		clearAutoColumns();
		if (result != null) {
			for (int i = 0; i < result.getColumnCount(); i++) {
				HRResultExtractData.Column curColumn = result.getColumn(i);
				// Columns are added in result order, which fixes each column's index used by rows
				// from the same result.
				addAutoColumn(
					new ExtractColumn(
						curColumn.getName(),
						curColumn.getType(),
						curColumn.getSize(),
						curColumn.getDecimal()
					)
				);
			}
		}
	}	

	/**
	 * Add one data column for each column in a <code>HRResultExtractTechnicalData</code> object <BR>
	 * The previous columns - if any - are removed <P>
	 * 
	 * @param result The result that contains column description
	 */	
	final void addColumns(HRResultExtractTechnicalData result) {
		clearAutoColumns();
		if (result != null) {
			Iterator<HRResultExtractTechnicalData.Column> it = result.getColumns().iterator();
			while (it.hasNext()) {
				HRResultExtractTechnicalData.Column curColumn = it.next();
				addAutoColumn(
					new ExtractColumn(
						curColumn.getName(),
						curColumn.getType(),
						curColumn.getSize(),
						curColumn.getDecimal()
					)
				);
			}
		}
	}	
	
	/**
	 * @see com.quatetro.dbnav.TNavDataNode#getNavFieldCollection
	 */
	protected IFieldCollection getNavFieldCollection() {
		// One datatype per column, in column order, so field index i matches column i.
		short[] fields = new short[getColumnCount()];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = getColumn(i).getDatatype();
		}
		return new FieldCollection(fields);
	}	 
	
	/**
	 * Temporary field collection
	 */
	final static class FieldCollection implements IFieldCollection {
		
		/**
		 * The fields
		 */
		short[] fields;
		
		/**
		 * Create fieldCollection 
		 */
		FieldCollection(short[] fields) {
			this.fields = fields;
		}
		
		/**
		 * @see com.quatetro.dbnav.IFieldCollection#getFieldCount
		 */
		public int getFieldCount() {
			return fields.length;
		}



		/**
		 * @see com.quatetro.dbnav.IFieldCollection#getFieldName
		 */
		public String getFieldName(int field) {
			// Field names are synthetic and depend only on position, for example field 3 becomes
			// "F_3".
			return TString.format("F_%1", TString.toString(field));
		}



		/**
		 * @see com.quatetro.dbnav.IFieldCollection#getFieldDatatype
		 */
		public short getFieldDatatype(int field) {
			// No bounds check here; an index outside 0..getFieldCount()-1 throws
			// ArrayIndexOutOfBoundsException.
			return fields[field];
		}


		/**
		 * @see com.quatetro.dbnav.IFieldCollection#getFieldFlags
		 */
		public short getFieldFlags(int field) {
			// No flags are ever reported for any field.
			return 0;
		}
	}


}
