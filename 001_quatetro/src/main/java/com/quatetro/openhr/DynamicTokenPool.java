/*
 * Hands out integer tokens from 0 up to capacity minus 1, creating each one only when it is first
 * needed and reusing returned ones. The monitor of the pool guards both the count of created
 * tokens and the set of returned tokens.
 */
package com.quatetro.openhr;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

class DynamicTokenPool implements ITokenPool {


  private final int capacity;
  
  /**
   * Count of tokens created so far; the tokens 0 to filling-1 exist.
   */
  private int filling;
  
  /**
   * A value of -1 makes getToken wait without a limit.
   */
  private long waitTime = -1;
  
  private final Set<Integer> tokens = new TreeSet<Integer>();
  
  
  public DynamicTokenPool(int _iCapacity) {
    if (_iCapacity < 1)
      throw new IllegalArgumentException("The given capacity is invalid: " + _iCapacity + " (should be positive)");
    this.capacity = _iCapacity;
  }
  
  public int getCapacity() {
    return capacity;
  }
  
  public synchronized int getAvailableTokenCount() {
    // Returned tokens plus tokens not yet created. With capacity 3, one token created and none
    // returned, this gives 0 + (3 - 1) = 2.
    return tokens.size()+(capacity-filling);
  }
  
  public synchronized int getToken() {
    // Returned tokens are reused before new ones are created, and the lowest returned token comes
    // out first. With capacity 3, three calls give 0, 1 and 2; after 1 is returned, the next call
    // gives 1.
    while (tokens.isEmpty()) {
      if (filling < capacity) {
        return filling++;
      }
      try {
        if(waitTime != -1) {
          // A timed wait happens only once. If no token has come back by then, the call throws
          // instead of waiting again; a waitTime of 0 makes Object.wait block until notified.
          wait(waitTime);
          if (tokens.isEmpty()) {
            throw new RuntimeException("Unable to retrieve token in due time ("+waitTime+" ms)");
          }
        } else {
          wait();
        }
      } catch (InterruptedException e) {
      }
    }
    Iterator<Integer> iterator = tokens.iterator();
    int token = iterator.next();
    iterator.remove();
    return token;
  }
  
  public synchronized void returnToken(int _iToken) {
    Integer token = _iToken;
    // Only a token that has already been created and is not already in the set can be returned.
    // notifyAll wakes any getToken that is waiting.
    if (_iToken >= filling) {
      throw new IllegalArgumentException("The given token <"+_iToken+"> hasn't yet been created in pool");
    } else if (tokens.contains(token)) {
      throw new IllegalArgumentException("The given token is already in pool: " + _iToken);
    }
    tokens.add(token);
    notifyAll();
  }
  
  public long getWaitTime() {
    return waitTime;
  }
  
  public void setWaitTime(long _lWaitTime) {
    waitTime = _lWaitTime;
  }
}
