package com.quatetro.openhr.dms;

import com.quatetro.openhr.blob.IHRBlob;
import com.quatetro.openhr.dossier.HRDossierCollectionException;
import com.quatetro.openhr.dossier.HROccur;
import com.quatetro.openhr.dossier.helper.MultipleOccurrenceWrapper;
import com.quatetro.openhr.impl.BlobDescription;

import java.io.File;
import java.io.IOException;

/**
 * YQ1A Data Section.
 */
public class YQ1A extends MultipleOccurrenceWrapper {

	/**
	 * File and path are kept only on this object and are not written to the occurrence.
	 */
	private File file;
	private String path;

	public YQ1A(HROccur occur) {
		super(occur);
	}

	/**
	 * Returns the data section name.
	 */
	@Override
	public String getDataSectionName() {
		return "1A";
	}

	/**
	 * Returns the data structure name.
	 */
	@Override
	public String getDataStructureName() {
		return "YQ";
	}

	/**
	 * @return Returns the order.
	 */
	public long getOrder() {
		return occur.getLong("NBORDR");
	}

	/**
	 * @param order
	 *            the order.
	 */
	public void setOrder(int order) throws HRDossierCollectionException {
		occur.setLong("NBORDR", order);
	}

	/**
	 * @return Returns the label.
	 */
	public String getLabel() {
		return occur.getString("LBDS00");
	}

	/**
	 * @param label
	 *            the label.
	 */
	public void setLabel(String label) throws HRDossierCollectionException {
		label = checkItemSize("LBDS00", label, true);
		this.occur.setValue("LBDS00", label);
	}

	/**
	 * Creates a new blob with the content of the given file
	 * 
	 * @param file
	 *            file whose content is stored, ignored if null
	 * @throws HRDossierCollectionException
	 * @throws IOException
	 */
	public void setBlob(File file) throws HRDossierCollectionException, IOException {
		if (file != null) {
			IHRBlob blob = occur.createBlob("BLOBAT");
			blob.setContent(file);
			blob.setFilename(file.getName());
		}
	}

	/**
	 * Creates a new archive blob with the given URL
	 * 
	 * @param url
	 *            URL of the archived content, ignored if null
	 * @throws HRDossierCollectionException
	 * @throws IOException
	 */
	public void setBlob(String url) throws HRDossierCollectionException, IOException {
		// The blob keeps only a URL with archive-volume storage, no content; a null URL does
		// nothing.
		if (url != null) {
			IHRBlob blob = occur.createBlob("BLOBAT");
			((BlobDescription) blob.getDescription()).setStorage(IHRBlob.Storage.ARCHIVE_VOLUME);
			((BlobDescription) blob.getDescription()).setURL(url);
		}
	}

	/**
	 * Returns the URL of the blob's description, or null if there is no blob
	 * 
	 * @return the blob URL, or null
	 * @throws HRDossierCollectionException
	 */
	public String getBlobUrl() throws HRDossierCollectionException {
		IHRBlob blob = occur.getBlob("BLOBAT");
		if (blob != null) {
			return ((BlobDescription) blob.getDescription()).getURL();
		}
		return null;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
