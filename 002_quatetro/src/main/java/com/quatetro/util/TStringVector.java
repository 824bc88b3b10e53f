/*
 * Holds Strings in a growable array. data is the backing array, size is the count of live items at
 * its front, and delta is the growth step. data can stay null until the first add. Lookups compare
 * with TString.equals. Most methods synchronize on the instance, but size() does not.
 */
package com.quatetro.util;

/*
 Cette classe ne contient QUE des strings
 */

class TStringVector {

	private String[] data; // java array
	private int size; // number stored items
	private int delta; // allocation size

	/**
	 * A capacity of 0 or less leaves data null until the first add. A delta of 0 or less becomes
	 * 1.
	 */
	public TStringVector(int initialCapacity, int delta) {
		if (initialCapacity > 0) {
			data = new String[initialCapacity];
		}
		this.size = 0; // No item stored
		this.delta = (delta > 0) ? delta : 1;
	}

	public TStringVector(int initialCapacity) {
		this(initialCapacity, 64);
	}

	public TStringVector() {
		this(0);
	}

	final public int size() {
		return size;
	}

	final public synchronized String elementAt(int index) {
		return data[index];
	}

	/**
	 * Returns a new array holding only the live items, so the caller's changes do not reach data.
	 */
	final public synchronized String[] getElementArray() {
		if (size > 0) {
			String[] array = new String[size];
			System.arraycopy(data, 0, array, 0, size);

			return array;
		} else {
			return new String[0];
		}
	}

	final public boolean contains(String item) {
		return indexOf(item) >= 0;
	}

	final public int indexOf(String item) {
		return indexOf(item, 0);
	}

	/**
	 * Scans from index up to size and returns the first match, or -1 if there is none.
	 */
	final synchronized public int indexOf(String item, int index) {
		for (int i = index; i < size; i++) {
			if (TString.equals(data[i], item)) {
				return i;
			}
		}

		return -1;
	}

	final public synchronized void setElementAt(String item, int index) {
		data[index] = item;
	}

	final public synchronized void addElement(String item) {
		ensureCapacity(size + 1);
		data[size++] = item;
	}

	/**
	 * Grows by delta, or to the exact need if that is larger. A 64-slot array with delta 64
	 * becomes 128 slots.
	 */
	private final void ensureCapacity(int capacity) {
		// Existing capacity : data.length

		if (data == null || data.length < capacity) {
			if (data == null) {
				data = new String[Math.max(delta, capacity)];
			} else {
				String[] newData = new String[Math.max(data.length + delta, capacity)];
				System.arraycopy(data, 0, newData, 0, data.length);
				data = newData;
			}
		}
	}

	final public synchronized void insertElementAt(String item, int index) {
		if (index >= size) {
			addElement(item);
		} else {
			// Insert before existing item @ index

			ensureCapacity(size + 1);

			// Shifts every slot from index rightward by one. The slot that falls off the end is
			// past size, because ensureCapacity made room first.
			System.arraycopy(data, index, data, index + 1, data.length - index - 1);
			data[index] = item;
			size++;
		}
	}

	/**
	 * Only the count is reset. The old references stay in data until they are overwritten.
	 */
	final public synchronized void removeAllElements() {
		size = 0;
	}

	final public synchronized void removeElement(String item) {
		int found = indexOf(item);

		if (found >= 0) {
			removeElementAt(found);
		}
	}

	final public synchronized void removeElementAt(int index) {
		// Moves the items after index down by one to close the gap.
		System.arraycopy(data, index + 1, data, index, size - index - 1);
		size--;
	}

	final public synchronized void removeItems(int index, int length) {
		// The bound is checked against size, so the range must lie within the live items.
		if (length > 0 && index >= 0 && index + length <= size) {
			// With size 5, removeItems(1, 2) moves items 3 and 4 into slots 1 and 2, leaving size
			// 3.
			System.arraycopy(data, index + length, data, index, size - index - length);
			size -= length;
		}
	}

	/**
	 * An exchange sort in place, O(n²), using String.compareTo, so the order is case-sensitive.
	 */
	final public synchronized void sort() {
		String s;

		int sz = size();

		for (int i = 0; i < sz - 1; i++) {
			for (int j = i + 1; j < sz; j++) {
				if (data[i].compareTo(data[j]) > 0) {
					s = data[i];
					data[i] = data[j];
					data[j] = s;
				}
			}
		}
	}
}
