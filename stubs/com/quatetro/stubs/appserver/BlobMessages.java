/*
 * Stand-in application server (stubs/), not project code: its answers to the blob messages.
 */
package com.quatetro.stubs.appserver;

import com.quatetro.blob.BlobUtils;
import com.quatetro.openhr.msg.DispatcherServices;
import com.quatetro.openhr.msg.MessageDescription;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * BLOB contents (dispatcher service *GETBLOB, HRMsgGetBlobs): the BLOBs of BLOB_CONTENT by their
 * key, sent in the client's transfer encoding (BlobUtils). Dossier reads describe the BLOBs
 * without their content; commits store them (DossierMessages).
 */
final class BlobMessages {

	private static final String DISPATCHER = MessageDescription.R_DISPATCHER.getCode();

	void register(Map<String, AppServer.Handler> handlers) {
		handlers.put(DISPATCHER + DispatcherServices.GET_BLOBS, this::blobs);
	}

	/**
	 * Each BLOB asked for, with its file name and encoded content; a BLOB that the data set lacks
	 * (or that is kept elsewhere than in the database) comes back without content, which the
	 * client skips.
	 */
	private void blobs(Request in, Reply out, Db db) throws Exception {
		Db.Row process = db.one("SELECT * FROM PROCESS WHERE EXECUTABLE = ?", in.in.readString(8));
		int count = in.in.readUnsignedInteger(2);
		out.writeString(DISPATCHER);
		out.writeUnsignedInteger(count, 2);
		for (int i = 0; i < count; i++) {
			int nudoss = in.in.readUnsignedInteger(9);
			String structure = in.in.readString(2);
			String section = in.in.readString(2);
			String item = in.in.readString(6);
			int nulign = in.in.readUnsignedInteger(6);
			String storage = in.in.readString(2);
			String url = in.in.readVariableString(8);
			Db.Row blob = process == null || !structure.equals(process.str("DATA_STRUCTURE")) ? null : db.one(
					"SELECT FILENAME, CONTENT FROM BLOB_CONTENT WHERE NUDOSS = ? AND STRUCTURE = ? AND SECTION = ? AND ITEM = ? "
							+ "AND NULIGN = ?", nudoss, structure, section, item, nulign);
			out.writeUnsignedInteger(nudoss, 9);
			out.writeString(structure, 2);
			out.writeString(section, 2);
			out.writeString(item, 6);
			out.writeUnsignedInteger(nulign, 6);
			out.writeString(storage, 2);
			out.writeVariableString(blob != null ? blob.str("FILENAME") : url, 8);
			if (blob == null) {
				out.writeUnsignedInteger(0, 8);
				continue;
			}
			ByteArrayOutputStream encoded = new ByteArrayOutputStream();
			BlobUtils.encodeContent(new ByteArrayInputStream((byte[]) blob.get("CONTENT")), encoded);
			out.writeUnsignedInteger(encoded.size(), 8);
			out.writeString(new String(encoded.toByteArray(), StandardCharsets.US_ASCII));
		}
	}
}
