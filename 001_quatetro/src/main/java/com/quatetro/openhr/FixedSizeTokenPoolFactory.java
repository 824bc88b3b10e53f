/*
 * Creates a fixed-size token pool for each requested capacity.
 */
package com.quatetro.openhr;

public class FixedSizeTokenPoolFactory implements ITokenPoolFactory {
  

  public ITokenPool createPool(int _iCapacity) {
    return new FixedSizeTokenPool(_iCapacity);
  }
}
