package com.quatetro.openhr.dossier;

import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.apache.commons.lang.Validate;

/**
 * Implementation of a listiterator for collections of occurrences
 * 
 */
public class HROccurListIterator implements ListIterator<HROccur> {

  /* the occurrences list */
  private Vector<HROccur> occurs;

  /* internal cursor */
  private int cursor;

  /**
   * Constructor
   * 
   * @param occurrences
   *          the list of occurrences
   * @throws IllegalArgumentException
   *           if the given parameter is null of if it does not contain only
   *           objects of type HROccur
   */
  public HROccurListIterator(Vector<HROccur> occurrences) {
    Validate.isTrue((occurrences != null), "The given vector is null");
    Validate.allElementsOfType(occurrences, HROccur.class,
        "The given vector must only contain HROccur objects");

    this.occurs = occurrences;
    // The vector is kept, not copied, so sort() reorders the caller's list.
    reset();
  }

  /**
   * Returns true if there are more elements
   */
  public boolean hasNext() {
    return (cursor < occurs.size());
  }

  /**
   * Returns the next index
   */
  public int nextIndex() {
    return cursor;
  }

  /**
   * Returns the next occurrence
   * 
   * @return HROccur
   */
  public HROccur next() {
    return nextOccur();
  }

  /**
   * Returns the next occurrence
   * 
   * @return HROccur
   */
  public HROccur nextOccur() {
    if (!hasNext())
      throw new NoSuchElementException("No more occurrences");
    HROccur result = occurs.get(cursor);
    cursor++;
    return result;
  }

  /**
   * Returns true if there are some more elements
   * 
   * @return boolean
   */
  public boolean hasPrevious() {
    // Same cursor rule as HRDossierListIterator: previous is available as soon as one element has
    // been passed.
    return (cursor > 0);
  }

  /**
   * Returns the index of the previous element
   * 
   * @return int
   */
  public int previousIndex() {
    // Example: after two next() calls the cursor is 2 and this returns 1.
    return (cursor - 1);
  }

  /**
   * Returns the previous element
   * 
   * @return HROccur
   */
  public HROccur previous() {
    return previousOccur();
  }

  /**
   * Returns the previous element
   * 
   * @return HROccur
   */
  public HROccur previousOccur() {
    if (!hasPrevious())
      throw new NoSuchElementException("No previous occurrence");
    // Moves the cursor back by one, then returns the element at the new cursor.
    cursor--;
    return occurs.get(cursor);
  }

  /**
   * Not supported
   */
  public void remove() {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported
   */
  public void set(HROccur o) {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported
   */
  public void add(HROccur o) {
    throw new UnsupportedOperationException();
  }

  /**
   * Resets the cursor
   */
  public void reset() {
    cursor = 0;
  }

  /**
   * Sorts the list
   * 
   * @param c
   *          the comparator defining the sorting method
   */
  public void sort(Comparator<HROccur> c) {
    Collections.sort(occurs, c);
    // The cursor is reset because its old position has no meaning once the order changes.
    reset();
  }

  /**
   * Returns the size of the list
   * 
   * @return int
   */
  public int size() {
    return occurs.size();
  }
}
