package com.quatetro.openhr.dossier;

import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.apache.commons.lang.Validate;

/**
 * Implementation of a listiterator for collections of dossiers
 * 
 */
public class HRDossierListIterator implements ListIterator<HRDossier> {

  /* the dossiers list */
  private Vector<HRDossier> dossiers;

  /* internal cursor */
  private int cursor;

  /**
   * Constructor
   * 
   * @param dossiers
   *          the list of dossiers
   */
  public HRDossierListIterator(Vector<HRDossier> dossiers) {
    Validate.isTrue((dossiers != null), "The given vector is null");
    Validate.allElementsOfType(dossiers, HRDossier.class,
        "The given vector must contain only HRDossier objects");

    // The vector is kept, not copied, so sort() reorders the caller's list and outside changes
    // show through this iterator.
    this.dossiers = dossiers;
    // The cursor starts at 0, so the first next() returns index 0.
    reset();
  }

  /**
   * Returns true if there are more elements
   */
  public boolean hasNext() {
    return (cursor < dossiers.size());
  }

  /**
   * Returns the next index
   */
  public int nextIndex() {
    return cursor;
  }

  /**
   * Returns the next dossier
   * 
   * @return HRDossier
   */
  public HRDossier next() {
    return nextDossier();
  }

  /**
   * Returns the next dossier
   * 
   * @return HRDossier
   */
  public HRDossier nextDossier() {
    if (!hasNext()) {
      throw new NoSuchElementException("No more dossiers");
    }
    HRDossier result = dossiers.get(cursor);
    cursor++;
    return result;
  }

  /**
   * Returns the dossier code of the next element
   * 
   * @return HRDossierCode
   */
  public HRDossierCode nextDossierCode() {
    // Throws ClassCastException unless the factory produced HRDossierCode objects.
    return (HRDossierCode) nextDossier();
  }

  /**
   * Returns true if there are some more elements
   * 
   * @return boolean
   */
  public boolean hasPrevious() {
    // The cursor is treated as one past the last returned element. hasPrevious is true as soon as
    // at least one element has been passed.
    return (cursor > 0);
  }

  /**
   * Returns the index of the previous element
   * 
   * @return int
   */
  public int previousIndex() {
    // Example: after three next() calls the cursor is 3 and this returns 2. Before any next() it
    // returns -1.
    return (cursor - 1);
  }

  /**
   * Returns the previous element
   * 
   * @return HRDossier
   */
  public HRDossier previous() {
    return previousDossier();
  }

  /**
   * Returns the previous element
   * 
   * @return HRDossier
   */
  public HRDossier previousDossier() {
    if (!hasPrevious()) {
      throw new NoSuchElementException("No previous dossier");
    }
    // Moves the cursor back by one, then returns the element at the new cursor.
    cursor--;
    return dossiers.get(cursor);
  }

  /**
   * Returns the dossier code of the previous element
   * 
   * @return HRDossierCode
   */
  public HRDossierCode previousDossierCode() {
    return (HRDossierCode) previousDossier();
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
  public void set(HRDossier o) {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported
   */
  public void add(HRDossier o) {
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
  public void sort(Comparator<HRDossier> c) {
    Collections.sort(dossiers, c);
    // The cursor is reset because its old position has no meaning once the order changes.
    reset();
  }

  /**
   * Returns the size of the list
   * 
   * @return int
   */
  public int size() {
    return dossiers.size();
  }

  /**
   * returns an array containing all nudosses of the dossiers
   * 
   * @return int []
   */
  public int[] getNudosses() {
    int[] result = new int[dossiers.size()];
    for (int i = 0; i < dossiers.size(); i++) {
      // Each dossier's getNudoss is read at call time, so the result follows the current sort
      // order.
      result[i] = dossiers.get(i).getNudoss();
    }
    return result;
  }
}
