package com.quatetro.storage;

import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.util.TString;

/**
 * Fixed-size records in one byte array. Byte 0 of each record is a taken flag (1 taken, 0 free),
 * and while a record is free, bytes 1-4 hold the next free index. Index 0 is never handed out and
 * acts as the null element.
 */
public class IndexVector {

	/**
	 * Not read anywhere in this class.
	 */
	private static final boolean DEBUG = true;
	private static final int FLAG_OFFSET = 1;
	private int elementSize;
	private byte[] buffer;
	private int allocated; // number of elements allocated
	private int increase;
	private int firstEmpty =0;
	private int nbEmpty = 0;

	/**
	 * Constructeur du tableau storage
	 * @param res taille de la zone de stockage d'un élément
	 * @param initial non utilisé : trois éléments sont alloués au départ
	 * @param increase nombre d'éléments à rajouter si manque de place
	 */
	public IndexVector (int res, int initial, int increase) {
		// Each record is one byte longer than requested for the flag, e.g. res 8 gives 9-byte
		// records.
		elementSize = res + FLAG_OFFSET; /* FLAG: taken or not taken */
		this.increase = increase;
		allocateFreeElements (3);
	}

	/**
	 * Rajoute des éléments
	 * @param number nombre d'éléments à rajouter
	 */
	private void allocateFreeElements (int number) {
		// Growth is at least increase elements; with increase 0 the first call still allocates the
		// requested 3.
		if (number<increase) number = increase;
		int newAllocated = allocated + number;
		byte[] newTable = new byte [newAllocated*elementSize];
		if (buffer != null) {
			System.arraycopy(buffer, 0, newTable, 0, buffer.length);
		}
		buffer = newTable;
		// Slot 0 is skipped, so it never enters the free list. New slots are pushed in ascending
		// order, so the highest index is handed out first.
		for (int i=0; i<number; i++) {
			if (allocated+i != 0)
				addToFreeList(allocated+i); // 0 is a null element
		}
		allocated = newAllocated;
	}

	/**
	 * Indique si une place de pointage est réelle ou pas.
	 * @param element place pointage à tester
	 * @return <CODE>true</CODE> si pointage d'élément réel <CODE>false</CODE> sinon
	 */
	public boolean existElement (int element) {
		assertElementNotNull(element);
		// Indexes at or past allocated report absent rather than throwing.
		if (allocated > element && readByte (element*elementSize) != 0)  // test number of elements allocated
			return (true);
		else
			return (false);
	}

 	/**
 	 * Crée l'élément à la place donnée
 	 * @param element place de pointage à créer
 	 */
	public void createElement (int element) {
		assertElementNotNull(element);
		assertElementNew(element);
		// Creating beyond the end grows just enough to include the index, e.g. allocated 3 and
		// element 5 needs 3 more, unless increase is larger.
		if (element >= allocated) {
			allocateFreeElements(element-allocated+1);
		}
		// Unlinks the chosen slot from the free chain and marks it taken; this walks the list, so
		// it costs O(nbEmpty).
		removeFromFreeList(element);
	}

	/**
	 * Crée l'élément s'il existe une place libre ou crée une nouvelle place
	 * @return Place de nouvel l'élément
	 */
	public int getNewElement () {
		int element = -1;
		// Reuses the most recently freed slot before growing the buffer.
		if ((element=getFromFreeList()) != -1) {
			return element;
		} else {
			allocateFreeElements(1);
			return getFromFreeList();
		}
	}

	/**
	 * Ajoute un élément dans la liste libre
	 * @param element place à rajouter à la liste libre
	 */
	private void addToFreeList (int element) {
		// Zeroing the flag marks the slot free; its next link overwrites data bytes 0-3, so free
		// slots keep no payload.
		writeByte (element*elementSize, 0);
		writeInt (element*elementSize+FLAG_OFFSET, firstEmpty);
		firstEmpty = element;
		nbEmpty++;
	}

	/**
	 * Récupère un élément de la liste libre
	 * @return place de l'élément récupéré, -1 si la liste libre est vide
	 */
	private int getFromFreeList () {
		if (nbEmpty != 0) {
			int element = firstEmpty;
			firstEmpty = readInt (element*elementSize+FLAG_OFFSET);
			nbEmpty--;
			// Setting the flag to 1 is what makes existElement true for the returned slot.
			writeByte (element*elementSize, 1);
			return (element);
		} else {
			return (-1);
		}
	}

	/**
	 * Supprimer un élément de la liste libre
	 * @param element place de l'élément à supprimer
	 * @return Place de l'élément si placé dans la liste libre
	 */
	private int removeFromFreeList (int element) {
		int tmpElement = firstEmpty;
		int prevElement = tmpElement;
		for (int i=0;i<nbEmpty;i++) {
			if (tmpElement == element) {
				// Removing the head only moves firstEmpty; otherwise the predecessor's link skips
				// the removed slot.
				if (tmpElement == firstEmpty)
					firstEmpty = readInt (element*elementSize+FLAG_OFFSET);
				else
					writeInt (prevElement*elementSize+FLAG_OFFSET,
								readInt (element*elementSize+FLAG_OFFSET));
				nbEmpty--;
				writeByte (element*elementSize, 1);
				return (element);
			} else {
				prevElement = tmpElement;
				tmpElement = readInt (tmpElement*elementSize+FLAG_OFFSET);
			}
		}
		return (-1);
	}

	/**
	 * Enlève un élément à une position du tableau
	 * @param element  place de l'élément à enlever
	 */
	public void deleteElement (int element) {
		assertElementNotNull(element);
		assertElementExists(element);
		// The whole record, flag included, is cleared before the slot is pushed back on the free
		// list.
		for (int i=0;i<elementSize;i++)
			writeByte (element*elementSize+i, 0);
		addToFreeList (element);
	}

	/**
	 * Retourne la valeur d'un octet
	 * @param element place de l'élément
	 * @param offset offset de l'octet
	 * @return valeur de l'octet
	 */
	public int getByte (int element, int offset) {
		assertElementNotNull(element);
		assertElementExists(element);
		// Offsets are relative to the data area just after the flag; they are not checked against
		// the record size, so a large offset reads into the next record.
		return readByte (element*elementSize+FLAG_OFFSET+offset);
	}

	/**
	 * Lit un octet du tableau
	 * @param address  position de l'octet
	 * @return l'octet lu
	 */
	private int readByte (int address) {
		return (buffer[address] & 0xFF);
	}

	/**
	 * Ecrit un octet dans la tableau
	 * @param element  place de l'élément
	 * @param offset offset de l'octet
	 * @param value valeur de l'octet à écrire
	 */
	public void setByte (int element, int offset, int value) {
		assertElementNotNull(element);
		assertElementExists(element);
		writeByte (element*elementSize+FLAG_OFFSET+offset, value);
	}

	/**
	 * écrit un octet dans la tableau
	 * @param address adresse de l'octet à écrire
	 * @param value valeur de l'octet à écrire
	 */
	private void writeByte (int address, int value) {
		buffer[address] = (byte) value;
	}

	/**
	 * Retourne la valeur d'un entier
	 * @param element place de l'élément
	 * @param offset offset de l'entier
	 * @return valeur de l'entier
	 */
	public int getInt (int element, int offset) {
		assertElementNotNull(element);
		assertElementExists(element);
		return readInt (element*elementSize+FLAG_OFFSET+offset);
	}

	/**
	 * lit un entier sur quatre octets dans la tableau
	 * @param address position de l'entier à lire
	 * @return l'entier lu
	 */
	private int readInt (int address) {
		// Big-endian: bytes 00 00 01 02 read as 258.
		return ((buffer[address+0] & 0xFF) <<24) +
		((buffer[address+1] & 0xFF) <<16) +
		((buffer[address+2] & 0xFF) <<8) +
		((buffer[address+3] & 0xFF) <<0);
	}

	/**
	 * Ecrit un entier dans le tableau
	 * @param element numéro correspondant à l'élément dans un tableau
	 * @param offset offset
	 * @param value entier à écrire
	 */
	public void setInt (int element, int offset, int value) {
		assertElementNotNull(element);
		assertElementExists(element);
		writeInt (element*elementSize+FLAG_OFFSET+offset, value);
	}

	/**
	 * écrit un entier sur quatre octets dans le tableau
	 * @param address  position de l'entier à écrire
	 * @param value entier à écrire
	 */
	private void writeInt (int address, int value) {
		buffer[address+0] = (byte) ((value>>> 24)&0xFF);
		buffer[address+1] = (byte) ((value>>> 16)&0xFF);
		buffer[address+2] = (byte) ((value>>> 8)&0xFF);
		buffer[address+3] = (byte) ((value>>> 0)&0xFF);
	}

	/**
	 * récupére un entier long de l'élément
	 * @param element place de l'élément à récupérer
	 * @param offset  offset de l'entier long
	 * @return l'entier long récupéré
	 */
	public long getLong (int element, int offset) {
		assertElementNotNull(element);
		assertElementExists(element);
		return readLong (element*elementSize+FLAG_OFFSET+offset);
	}

	/**
	 * Lit un entier long sur huit octets dans tableau
	 * @param address position de l'entier long à lire
	 * @return l'entier long lu
	 */
	private long readLong (int address) {
		return ((buffer[address+0] & 0xFFL) <<56) +
		((buffer[address+1] & 0xFFL) <<48) +
		((buffer[address+2] & 0xFFL) <<40) +
		((buffer[address+3] & 0xFFL) <<32) +
		((buffer[address+4] & 0xFFL) <<24) +
		((buffer[address+5] & 0xFFL) <<16) +
		((buffer[address+6] & 0xFFL) <<8) +
		((buffer[address+7] & 0xFFL) <<0);
	}

	/**
	 * Ecrit un entier long dans le tableau
	 * @param element place de l'élément dans le tableau
	 * @param offset offset de l'entier long à écrire
	 * @param value l'entier long à écrire
	 */
	public void setLong (int element, int offset, long value) {
		assertElementNotNull(element);
		assertElementExists(element);
		writeLong (element*elementSize+FLAG_OFFSET+offset, value);
	}

	/**
	 * Ecrit un entier long sur huit octets dans le tableau
	 * @param address position de l'entier long à écrire
	 * @param value entier long à écrire
	 */
	private void writeLong (int address, long value) {
		buffer[address+0] = (byte) ((value>>> 56)&0xFFL);
		buffer[address+1] = (byte) ((value>>> 48)&0xFFL);
		buffer[address+2] = (byte) ((value>>> 40)&0xFFL);
		buffer[address+3] = (byte) ((value>>> 32)&0xFFL);
		buffer[address+4] = (byte) ((value>>> 24)&0xFFL);
		buffer[address+5] = (byte) ((value>>> 16)&0xFFL);
		buffer[address+6] = (byte) ((value>>> 8)&0xFFL);
		buffer[address+7] = (byte) ((value>>> 0)&0xFFL);
	}

	/**
	 * Vérifie si un élément existe dans le tableau
	 * @param element élément à tester
	 */
	private void assertElementExists (int element) {
		if (!existElement(element)) {
			throw new IllegalArgumentException("Access to an unexistant index element.");
		}
	}

	/**
	 * Vérifie qu'un élément n'existe pas encore dans le tableau
	 * @param element élément à tester
	 */
	private void assertElementNew (int element) {
		if (existElement(element)) {
			throw new IllegalArgumentException("Access to an already existant index element.");
		}
	}

	/**
	 * Vérifie que l'indice de l'élément n'est pas nul
	 * @param element élément à tester
	 */
	private void assertElementNotNull (int element) {
		if (element == 0) {
			throw new IllegalArgumentException("Access to an element with null index.");
		}
	}

	/**
	 * Écrit la description du vecteur d'indices dans le journal
	 */
	public void log () {
	   OPHRCLogger.main.debug(getDescription());
	}

	/**
	 * Retourne la description du vecteur d'indices
	 * @return description
	 */
	public String getDescription () {
		// Hex dump with one line per record, each prefixed by its 10-digit index, starting at slot
		// 0.
		String desc="";
		desc+= TString.addIndentLine("allocated="+Integer.toString(allocated)+
  		"  firstEmpty="+Integer.toString(firstEmpty)+
  		" nbEmpty="+Integer.toString(nbEmpty), 0);
		int n=0,element=0;
		String s = "0000000000: ";
		for(int i=0;i<buffer.length;i++) {
			String v = Integer.toHexString(buffer[i] & 0xFF);
			if (v.length()!=2)
				if (v.length()==1) v = "0"+v;
				else v=v.substring(0,2);
			s += v + " ";
			n++;
			if (n==elementSize) {
				desc+= TString.addIndentLine(s, 1);
				n=0;
				String elem = Integer.toString(++element);
				s = "0000000000".substring(0,10-elem.length())+elem+": ";
			}
		}
		if (n!=0) {
			desc+= TString.addIndentLine(s, 1);
		}
		return desc;
	}

	/**
	 * Copie le contenu d'un autre vecteur d'indices
	 * @param fromVector index à copier
	 */
	public void copyFrom (IndexVector fromVector) {
		// Deep copy: the buffer is duplicated, so later changes to either vector do not affect the
		// other.
		this.elementSize = fromVector.elementSize;
		this.allocated = fromVector.allocated;
		this.increase = fromVector.increase;
		this.firstEmpty = fromVector.firstEmpty;
		this.nbEmpty = fromVector.nbEmpty;
		if (fromVector.buffer != null) {
			byte[] tmpBuffer = new byte [fromVector.buffer.length];
			System.arraycopy(fromVector.buffer,0,tmpBuffer,0,fromVector.buffer.length);
			this.buffer = tmpBuffer;
		} else {
			this.buffer = null;
		}
	}
}
