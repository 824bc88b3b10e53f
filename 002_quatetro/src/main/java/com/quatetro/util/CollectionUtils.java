package com.quatetro.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.Validate;

/**
 * Some utilities methods to deal with collections.
 */
public class CollectionUtils {
  /**
   * @return the intersection of two collections.
   */
  public static <T> Collection<T> intersect(Collection<T> c1, Collection<T> c2) {
    Validate.isTrue(c1 != null, "The first collection is null");
    Validate.isTrue(c2 != null, "The second collection is null");

    // Works on copies, so the input collections are never modified.
    List<T> list1 = new ArrayList<T>(c1);
    List<T> list2 = new ArrayList<T>(c2);
    List<T> result = new ArrayList<T>();

    Iterator<T> iter = list1.iterator();
    while (iter.hasNext()) {
      T curObject = iter.next();

      // Containment is checked by equals with a linear scan, so the work is O(n*m). Duplicates in
      // c1 are kept as many times as they occur.
      if (list2.contains(curObject)) {
        result.add(curObject);
      }

      iter.remove();
    }

    return result;
  }

  /**
   * @return the substraction of c2 from c1.
   */
  public static <T> Collection<T> substract(Collection<T> c1, Collection<T> c2) {
    Validate.isTrue(c1 != null, "The first collection is null");
    Validate.isTrue(c2 != null, "The second collection is null");

    List<T> list1 = new ArrayList<T>(c1);
    List<T> list2 = new ArrayList<T>(c2);

    Iterator<T> iter = list1.iterator();
    while (iter.hasNext()) {
      T curObject = iter.next();

      // Every occurrence in c1 of an element found in c2 is removed. The order of c1 is preserved.
      if (list2.contains(curObject)) {
        iter.remove();
      }
    }

    return list1;
  }

  /**
   * @return the union of two collections without any duplicate elements
   */
  public static <T> Collection<T> union(Collection<T> c1, Collection<T> c2) {
    Validate.isTrue(c1 != null, "The first collection is null");
    Validate.isTrue(c2 != null, "The second collection is null");

    // TreeSet requires mutually comparable elements, and it removes duplicates by compareTo rather
    // than equals. The result is sorted, not in insertion order.
    TreeSet<T> result = new TreeSet<T>(c1);

    result.addAll(c2);

    return result;
  }

  /**
   * @return a list of lists whose elements are taken in that order from the collection {@code srcCollection}. Each list
   * has exactly {@code chunkSize} elements except for the last list that may contain less elements.
   * 
   * @throws IllegalArgumentException if {@code chunkSize} is not positive or if {@code srcCollection} is null.
   */
  public static <T> List<List<T>> slice(Collection<T> srcCollection, int chunkSize) {
    Validate.notNull(srcCollection, "The given collection is null");
    Validate.isTrue(chunkSize > 0, "The given packet size " + chunkSize + " must be positive");

    // Rounds up: 10 elements with a chunk size of 3 give 4 chunks of 3, 3, 3 and 1.
    int numChunks = srcCollection.size() / chunkSize;
    if (srcCollection.size() % chunkSize > 0)
      numChunks++;

    List<List<T>> chunkList = new ArrayList<List<T>>(numChunks);

    int k = 0;
    List<T> curChunk = new ArrayList<T>(chunkSize);
    for (T curElement : srcCollection) {
      curChunk.add(curElement);

      // The last element closes a partial chunk. An empty collection yields an empty list.
      if (curChunk.size() == chunkSize || k == srcCollection.size() - 1) {
        chunkList.add(curChunk);
        curChunk = new ArrayList<T>();
      }

      ++k;
    }

    return chunkList;
  }

  /**
   * Cast a collection.
   * 
   * @param <T> the type to cast to.
   * @return {@code collection} cast to {@code Collection<T>}.
   */
  @SuppressWarnings("unchecked")
  public static <T> Collection<T> cast(Collection<?> collection) {
    // Unchecked: a wrong T fails later, with ClassCastException, at the point where elements are
    // read.
    return (Collection<T>) collection;
  }

  /**
   * Cast a list.
   * 
   * @param <T> the type to cast to.
   * @return {@code list} cast to {@code List<T>}.
   */
  @SuppressWarnings("unchecked")
  public static <T> List<T> cast(List<?> list) {
    return (List<T>) list;
  }

  /**
   * Cast a set.
   * 
   * @param <T> the type to cast to.
   * @return {@code set} cast to {@code Set<T>}.
   */
  @SuppressWarnings("unchecked")
  public static <T> Set<T> cast(Set<?> set) {
    return (Set<T>) set;
  }
}
