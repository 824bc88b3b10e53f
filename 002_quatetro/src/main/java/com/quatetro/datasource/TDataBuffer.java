package com.quatetro.datasource;

import com.quatetro.util.TAssert;
import com.quatetro.util.TVariant;
import com.quatetro.util.TVariantArray;

/**
 *  Représente un buffer de données d'un TDataNode
 */
public final class TDataBuffer {
	/**
	 * Les valeurs
	 */
	private TVariantArray values;

	/**
	 * Buffer d'un char[]
	 */
	private char[] charArray;

	/**
	 * Le numéro d'enregistrement (si dans le cache)
	 */
	private int currentRecord;

	/**
	 * Le dataNode
	 */
	private TDataNode dataNode;

	/**
	 * Le bookmark
	 */
	private IBookmark bookmark;

	/**
	 * Le buffer suivant (temporaire)
	 */
	private TDataBuffer next;

	/**
	 * Le buffer précédent si nouveau buffer temporaire
	 */
	private TDataBuffer prev;

	/**
	 * Construit un buffer associé à un datanode, typiquement en créant le
	 * buffer à partir d'un curseur
	 * @param pDataNode TDataNode
	 */
	public TDataBuffer(TDataNode pDataNode) {
		dataNode = pDataNode;
		// The bookmark is taken from the node's cursor at construction, so it ties this buffer to
		// the cursor position current at that moment.
		currentRecord = -1;
		bookmark = pDataNode.cursorCreateBookmark();
		// One value slot per column of the node; initNullValues relies on this size matching the
		// node's column count.
		values = new TVariantArray(pDataNode.getColumnCount());
	}

	/**
	 *  Supprime les valeurs du buffer
	 */
	public void clear() {
		values.clearValues();
		charArray = null;
	}

	/**
	 *  Retourne le bookmark reliant le buffer à son curseur
	 *
	 * @return    le bookmark
	 */
	public IBookmark getBookmark() {
		return bookmark;
	}

	/**
	 *  Retourne le char[] représentant le buffer
	 */
	public char[] getCharArray() {
		return charArray;
	}

	/**
	 *  Retourne le numero d'enregistrement du buffer
	 *
	 * @return    -1 si nouvel enregistrement
	 */
	public int getCurrentRecord() {
		return currentRecord;
	}

	/**
	 *  Retourne le TDataNode associé au buffer
	 *
	 * @return    le TDataNode associé au buffer
	 */
	private TDataNode getDataNode() {
		return dataNode;
	}

	/**
	 * Retourne un nouveau buffer temporaire associé; à utiliser pour la
	 * résolution des fkeys (lookups verticaux,...)
	 *
	 * @return  le nouveau buffer
	 */
	public TDataBuffer getNewBuffer() {
		if (next == null) {
			// Created lazily and reused: repeated calls return the same temporary buffer, so
			// nested lookups needing two at once must chain through the returned buffer.
			next = new TDataBuffer(getDataNode());
			// liason avec le buffer courant
			next.prev = this;
		}
		return next;
	}

	/**
	 *  Retourne une valeur du buffer par son index
	 *
	 * @param aIndex          l'index de la valeur
	 * @return                la valeur associée à l'index
	 */
	public TVariant getVariant(int aIndex) {
		return values.getVariant(aIndex);
	}

	/**
	 *  Retourne le tableau des valeurs TVariant du buffer
	 *
	 * @return    le tableau des valeurs TVariant du buffer
	 */
	public TVariantArray getVariantArray() {
		return values;
	}

	/**
	 *  Initialise le buffer vide avec des valeurs nulles
	 */
	public void initNullValues() {
		for (int i = 0; i < values.size(); i++) {
			TDataNode.Column column = getDataNode().getColumn(i);
			// Only the datatype is set per column, taken from the node's column at the same index.
			values.getVariant(i).setDatatype(column.getDatatype());
		}
		charArray = null;
	}

	public boolean isTemporary() {
		// Only buffers created by getNewBuffer have a prev, so the root buffer is never temporary.
		return prev != null;
	}

	public TDataBuffer popBuffer() {
		// Calling this on a non-temporary buffer fails the assertion instead of returning null.
		TAssert.hrAssert(isTemporary());
		return prev;
	}

	public void setCharArray(final char cArray[]) {
		this.charArray = cArray;
	}
	
	public void reset() {
		charArray = null;
	}
	
	public boolean isReset() {
		// A buffer counts as reset whenever no char[] is held, including right after construction
		// or clear.
		return ( charArray == null );
	}
	/**
	 *  Affecte le numero d'enregistrement courant
	 *
	 * @param aCurrentRecord      numero du curseur associé; -1 pour un nouveau
	 *      enregistrement
	 */
	public void setCurrentRecord(final int aCurrentRecord) {
		currentRecord = aCurrentRecord;
	}
}
