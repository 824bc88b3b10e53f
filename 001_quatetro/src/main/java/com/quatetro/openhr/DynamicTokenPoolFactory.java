/*
 * Creates a dynamic token pool for each requested capacity.
 */
package com.quatetro.openhr;

public class DynamicTokenPoolFactory implements ITokenPoolFactory {
  
  
  public ITokenPool createPool(int _iCapacity) {
    return new DynamicTokenPool(_iCapacity);
  }
}
