/*
 * Hands out integer tokens from 0 up to capacity minus 1, all created in the constructor. getToken
 * blocks until a returned token is available.
 */
package com.quatetro.openhr;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

class FixedSizeTokenPool  implements ITokenPool {


  private final int capacity;
  
  private final Set<Integer> tokens = new TreeSet<Integer>();
  
  
  public FixedSizeTokenPool(int _iCapacity) {
    if (_iCapacity < 1)
      throw new IllegalArgumentException("The given capacity is invalid: " + _iCapacity + " (should be positive)");
    this.capacity = _iCapacity;
    for (int i = 0; i < _iCapacity; i++) {
      tokens.add(i);
    }
  }
  
  public int getCapacity() {
    return capacity;
  }
  
  public synchronized int getAvailableTokenCount() {
    return tokens.size();
  }
  
  public synchronized int getToken() {
    while (tokens.isEmpty()) {
      try {
        // Waits without a time limit; notifyAll in returnToken wakes it, and the loop checks the
        // set again.
        wait();
      } catch (InterruptedException e) {
      }
    }
    // The TreeSet gives the lowest free token first. With capacity 3, the calls return 0, 1 and 2
    // in turn.
    Iterator<Integer> iterator = tokens.iterator();
    int token = iterator.next();
    iterator.remove();
    return token;
  }
  
  public synchronized void returnToken(int _iToken) {
    Integer token = _iToken;
    // Only a token that is already in the set is rejected here.
    if (tokens.contains(token)) {
      throw new IllegalArgumentException("The given token is already in pool: " + _iToken);
    }
    tokens.add(token);
    notifyAll();
  }
}
