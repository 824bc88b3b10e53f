/*
 * Serializes an HRDossierCollectionParameters into the XML configuration format that
 * DataModelHandler reads back, writing tags straight to a Writer. dump writes the XML declaration
 * and a configuration element carrying the collection-level settings, then calls dumpAttributes
 * and dumpDataSections; the latter calls dumpBlobItems, dumpItems and dumpExternals for each
 * section in that order. Every helper writes its wrapper element even when its collection is
 * empty, e.g. <externals></externals>. The class keeps no state, and the writer is neither flushed
 * nor closed here.
 */
package com.quatetro.openhr.helper;

import com.quatetro.openhr.beans.HRDataSourceParameters.DataSection;
import com.quatetro.openhr.desc.ExternalDesc;
import com.quatetro.openhr.dossier.HRDossierCollectionParameters;
import com.quatetro.wutil.xml.EncodingMap;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.Validate;

/**
 * Data model of a dossier collection dumper. Aware of {@link HRDossierCollectionParameters}. For each dossier
 * collection, dumps a data model configuration.<br>
 * An example of dumped object:
 * 
 * <pre>
 * &lt;?xml version=&quot;1.0&quot; encoding=&quot;ISO-8859-1&quot;?&gt;
 * &lt;configuration version=&quot;1.0&quot; activity=&quot;activity name&quot; data-structure=&quot;data name&quot; access-mode=&quot;UPDATE&quot; ...&gt;
 * 		&lt;attributes&gt;
 * 			&lt;attribute name=&quot;name&quot;&gt;attribute name&lt;/attribute&gt;
 * 			&lt;attribute name=&quot;Centre&quot;&gt;attribute centre&lt;/attribute&gt;
 * 		&lt;/attributes&gt;
 * 		&lt;data-sections&gt;
 * 			&lt;data-section ...&gt;
 * 				&lt;blob-items / &gt;
 * 				&lt;items&gt;
 * 					&lt;item name=&quot;CDNGNI&quot; /&gt;
 * 					&lt;item name=&quot;CDNGOR&quot; /&gt;
 * 					&lt;item name=&quot;CDTYCP&quot; /&gt;
 * 					&lt;item name=&quot;NBCMAX&quot; /&gt;
 * 					&lt;item name=&quot;ZOCM01&quot; /&gt;
 * 					&lt;item name=&quot;ZOCM02&quot; /&gt;
 * 				&lt;/items&gt;
 * 				&lt;externals&gt;
 * 					&lt;external field=&quot;ZONSDV&quot; link=&quot;-&quot; source-item=&quot;ZOCM01&quot; target-data-section=&quot;VAA&quot; target-data-structure=&quot;BT_RGFCT&quot; target-item=&quot;LEVEL&quot; /&gt;
 * 					&lt;external field=&quot;TYCRIT&quot; link=&quot;-&quot; source-item=&quot;ZOCM02&quot; target-data-section=&quot;CRN&quot; target-data-structure=&quot;PZTABL&quot; target-item=&quot;TABL1&quot; /&gt;
 * 				&lt;/externals&gt;
 * 			&lt;/data-section&gt;
 * 			&lt;data-section ...&gt;
 * 				...
 * 			&lt;/data-section&gt;
 * 		&lt;/data-sections&gt;
 * &lt;/configuration&gt;
 * </pre>
 * 
 *
 */
public class DataModelDumper
{

	/**
	 * Dump the given parameters to the specified writer in XML format.
	 * <p>
	 * 
	 * @param parameters the parameters to dump
	 * @param writer the writer that will receive generated XML
	 * 
	 * @throws IllegalArgumentException if the given {@code parameters} is {@code null}, or if the given {@code writer}
	 * is {@code null}
	 * 
	 * @throws IOException
	 */
	public void dump(HRDossierCollectionParameters parameters, Writer writer) throws IOException
	{
		// Both checks run before anything is written, so a null argument leaves the writer
		// untouched.
		Validate.isTrue(parameters != null, "The given parameters is null");
		Validate.isTrue(writer != null, "The given writer is null");

		// Only an OutputStreamWriter exposes its charset, so only then can the declaration name an
		// encoding; EncodingMap turns the Java charset name into its IANA name, and with no
		// mapping the encoding part is dropped, giving <?xml version='1.0'?> as for other writers.
		if (writer instanceof OutputStreamWriter)
		{
			OutputStreamWriter outputStreamWriter = (OutputStreamWriter) writer;
			writer.write("<?xml version='1.0'");
			if (EncodingMap.getJava2IANAMapping(outputStreamWriter.getEncoding()) != null)
			{
				writer.write(" encoding='");
				writer.write(EncodingMap.getJava2IANAMapping(outputStreamWriter.getEncoding()));
				writer.write("'");
			}
			writer.write("?>");
		}
		else
		{
			writer.write("<?xml version='1.0'?>");
		}

		// Attribute values are single-quoted and passed through StringEscapeUtils.escapeXml, which
		// also escapes apostrophes, so O'Neil is written as O&apos;Neil and cannot end the
		// attribute early. A null string property becomes an empty attribute, e.g. activity='',
		// which the handler reads back as an empty string, not null.
		writer.write("<configuration version='1.0'");
		writer.write(" activity='");
		if (parameters.getActivity() != null)
		{
			writer.write(StringEscapeUtils.escapeXml(parameters.getActivity()));
		}
		writer.write("'");
		writer.write(" data-structure='");
		if (parameters.getDataStructureName() != null)
		{
			writer.write(StringEscapeUtils.escapeXml(parameters.getDataStructureName()));
		}
		writer.write("'");
		writer.write(" access-mode='");
		// Unlike the other string properties the access mode has no null check, so the parameters
		// must carry one; the handler passes this name to AccessMode.getEnum.
		writer.write(StringEscapeUtils.escapeXml(parameters.getAccessMode().getName()));
		writer.write("'");
		writer.write(" process='");
		if (parameters.getProcessName() != null)
		{
			writer.write(StringEscapeUtils.escapeXml(parameters.getProcessName()));
		}
		writer.write("'");
		writer.write(" type='");
		if (parameters.getType() != null)
		{
			writer.write(StringEscapeUtils.escapeXml(parameters.getType()));
		}
		writer.write("'");
		writer.write(" packet-size='");
		// Numbers and booleans use their Java text form, e.g. a packet size of 50 gives
		// packet-size='50' and a false flag gives 'false'; the handler parses them back with
		// Integer.parseInt and Boolean.valueOf.
		writer.write(StringEscapeUtils.escapeXml(Integer.toString(parameters.getPacketSize())));
		writer.write("'");
		writer.write(" disable-record-reply='");
		writer.write(StringEscapeUtils.escapeXml(Boolean.toString(parameters.isDisableRecordReply())));
		writer.write("'");
		writer.write(" ignore-serious-warnings='");
		writer.write(StringEscapeUtils.escapeXml(Boolean.toString(parameters.isIgnoreSeriousWarnings())));
		writer.write("'");
		writer.write(">");
		// Both children must sit inside configuration: the handler only has a parameters object
		// between its start and end tags.
		dumpAttributes(parameters, writer);
		dumpDataSections(parameters, writer);
		writer.write("</configuration>");
	}

	private void dumpDataSections(HRDossierCollectionParameters parameters, Writer writer) throws IOException
	{
		writer.write("<data-sections>");

		// One data-section element per entry, in the iteration order of getDataSections; the
		// handler rebuilds its list in the same order.
		Iterator<DataSection> it = parameters.getDataSections().iterator();
		while (it.hasNext())
		{
			DataSection dataSection = it.next();
			writer.write("<data-section");
			writer.write(" name='");
			// The section name has no null check, so every section needs a name.
			writer.write(StringEscapeUtils.escapeXml(dataSection.getDataSectionName()));
			writer.write("'");
			writer.write(" procedure-code='");
			if (dataSection.getProcedureCode() != null)
			{
				writer.write(StringEscapeUtils.escapeXml(dataSection.getProcedureCode()));
			}
			writer.write("'");
			writer.write(" procedure-group='");
			if (dataSection.getProcedureGroup() != null)
			{
				writer.write(StringEscapeUtils.escapeXml(dataSection.getProcedureGroup()));
			}
			writer.write("'");
			writer.write(" sql-filter='");
			if (dataSection.getSqlFilter() != null)
			{
				writer.write(StringEscapeUtils.escapeXml(dataSection.getSqlFilter()));
			}
			writer.write("'");
			writer.write(" force-modification='");
			writer.write(StringEscapeUtils.escapeXml(Boolean.toString(dataSection.isForceModification())));
			writer.write("'");
			writer.write(" reverse-order='");
			writer.write(StringEscapeUtils.escapeXml(Boolean.toString(dataSection.isReverseOrder())));
			writer.write("'");
			// Always written, though the handler applies a section packet size only when the
			// attribute is not blank.
			writer.write(" packet-size='");
			writer.write(StringEscapeUtils.escapeXml(Integer.toString(dataSection.getPacketSize())));
			writer.write("'");
			writer.write(">");
			// The handler attaches each blob item, item and external to the section whose start
			// tag it saw last, so they must stay nested inside this element.
			dumpBlobItems(writer, dataSection);
			dumpItems(writer, dataSection);
			dumpExternals(writer, dataSection);
			writer.write("</data-section>");
		}
		writer.write("</data-sections>");
	}

	private void dumpExternals(Writer writer, DataSection dataSection) throws IOException
	{
		writer.write("<externals>");

		// A null ExternalDesc property becomes an empty attribute. The handler passes these six
		// attributes to the ExternalDesc constructor in a different order (field, source-item,
		// target-data-section, target-item, link, target-data-structure), so both sides must
		// change together.
		Iterator<ExternalDesc> iter = dataSection.getExternals().iterator();
		while (iter.hasNext())
		{
			ExternalDesc description = iter.next();
			writer.write("<external");
			writer.write(" field='");
			if (description.fieldName != null)
			{
				writer.write(StringEscapeUtils.escapeXml(description.fieldName));
			}
			writer.write("'");
			writer.write(" link='");
			if (description.linkName != null)
			{
				writer.write(StringEscapeUtils.escapeXml(description.linkName));
			}
			writer.write("'");
			writer.write(" source-item='");
			if (description.sourceItem != null)
			{
				writer.write(StringEscapeUtils.escapeXml(description.sourceItem));
			}
			writer.write("'");
			writer.write(" target-data-section='");
			if (description.targetDataSection != null)
			{
				writer.write(StringEscapeUtils.escapeXml(description.targetDataSection));
			}
			writer.write("'");
			writer.write(" target-data-structure='");
			if (description.targetDataStructure != null)
			{
				writer.write(StringEscapeUtils.escapeXml(description.targetDataStructure));
			}
			writer.write("'");
			writer.write(" target-item='");
			if (description.targetItem != null)
			{
				writer.write(StringEscapeUtils.escapeXml(description.targetItem));
			}
			writer.write("'");
			writer.write(" />");
		}
		writer.write("</externals>");
	}

	private void dumpItems(Writer writer, DataSection dataSection) throws IOException
	{
		writer.write("<items>");

		// Item names are written without a null check, so the collection must not hold null.
		Iterator<String> iter = dataSection.getItemNames().iterator();
		while (iter.hasNext())
		{
			String item = iter.next();
			writer.write("<item");
			writer.write(" name='");
			writer.write(StringEscapeUtils.escapeXml(item));
			writer.write("'");
			writer.write(" />");
		}
		writer.write("</items>");
	}

	private void dumpBlobItems(Writer writer, DataSection dataSection) throws IOException
	{
		writer.write("<blob-items>");

		Iterator<String> iter = dataSection.getBlobItems().iterator();
		while (iter.hasNext())
		{
			String item = iter.next();
			// The eager flag is not part of the blob name list, so it is looked up per name and
			// written as 'true' or 'false'.
			boolean eager = dataSection.isEagerBlob(item);
			writer.write("<blob-item");
			writer.write(" name='");
			writer.write(StringEscapeUtils.escapeXml(item));
			writer.write("'");
			writer.write(" eager='");
			writer.write(StringEscapeUtils.escapeXml(Boolean.toString(eager)));
			writer.write("'");
			writer.write(" />");
		}
		writer.write("</blob-items>");
	}

	private void dumpAttributes(HRDossierCollectionParameters parameters, Writer writer) throws IOException
	{
		writer.write("<attributes>");

		// Each value is fetched through getAttribute and written as element text rather than an
		// XML attribute, so the handler collects it from character data.
		Iterator<String> iterator = parameters.getAttributes().keySet().iterator();
		while (iterator.hasNext())
		{
			String attributeName = iterator.next();
			String attributeValue = parameters.getAttribute(attributeName);
			writer.write("<attribute name='");
			writer.write(StringEscapeUtils.escapeXml(attributeName));
			writer.write("'>");
			writer.write(StringEscapeUtils.escapeXml(attributeValue));
			writer.write("</attribute>");
		}

		writer.write("</attributes>");
	}
}
