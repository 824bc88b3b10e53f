/*
 * Builds a primary key from an ordered list of values, which can be added one by one or given to a
 * constructor. Equality compares the values position by position, and asString renders them inside
 * "Key = [...]".
 */
package com.quatetro.openhr;

import com.quatetro.util.TString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class CompositePrimaryKey extends PrimaryKey {
    
    
    private static final long serialVersionUID = -4558530299712234973L;
    
    
    /**
     * Equal only for another composite key with the same number of values, equal position by
     * position, so order matters.
     */
    public boolean equals(Object obj) {
      boolean res = false;
      if (obj instanceof CompositePrimaryKey) {
        CompositePrimaryKey o = (CompositePrimaryKey) obj;
        if (values.size() == o.values.size()) {
          res = true;
          for (int i = 0; i < values.size(); i++) {
            Object v1 = values.get(i);
            Object v2 = o.values.get(i);
            if (!v1.equals(v2)) {
              res = false;
              break;
            }
          }
        }
      }
      return res;
    }
  
    public int hashCode() {
      // Starts from the superclass hash and folds in each value as hash = (hash + valueHash) * 31.
      // For values with hashes 1 and 2 and a starting hash h, the result is ((h + 1) * 31 + 2) *
      // 31.
      int hash = super.hashCode();
      if ((values != null) && !values.isEmpty()) {
        for (Iterator<Object> it = values.iterator(); it.hasNext();) {
          Object obj = it.next();
          hash = hash + obj.hashCode();        
          hash *= 31;
        }
      }      
      return hash;
    }
  
  	public String toString() {
      return "CompositePrimaryKey[values=" + values + "]";
    }
  	
    
    /**
     * Each constructor that takes values replaces this list with its own copy.
     */
    private List<Object> values = new ArrayList<Object>(5);
    
    
    public CompositePrimaryKey(Collection<Object> vals) {
      this.values = new ArrayList<Object>(vals);
    }
    public CompositePrimaryKey(Object[] vals) {
      this.values = new ArrayList<Object>(Arrays.asList(vals));
    }
  
    public CompositePrimaryKey() {
    }

    /**
     * Null values are skipped, and the key is returned so that calls can be chained.
     */
    public CompositePrimaryKey addValue(Object _val) {
      if (_val != null) {
        values.add(_val);
      }
      return this;
    }
    
    public void addValues(Collection<Object> _vals) {
      if (_vals != null) {
        // Unlike addValue, elements inside the collection are added without a null check.
        values.addAll(_vals);
      }
    }
    
    
    public List<Object> getValues() {
      // Returns a copy, so changing the returned list does not change the key.
      return new ArrayList<Object>(values);
    }
    
    public Object getValue(int _index) {
      return values.get(_index);
    }
    
    public int getValueCount() {
      return values.size();
    }

    public final int getType() {
      return PrimaryKey.COMPOSITE;
    }
    
    public Object clone() {
      // The constructor copies the list, so the clone and the original do not share values.
      return new CompositePrimaryKey(values);
    }

	@Override
	public String asString() {
	      // Values are separated by a comma with no space, and each one is rendered by
	      // TString.toString.
	      StringBuffer buffer = new StringBuffer(256).append("Key = [");
	      boolean isFirst = true;
	      Iterator<Object> iter = values.iterator();
	      while (iter.hasNext()) {
	         Object curValue = iter.next();
	         if (!isFirst) {
	            buffer.append(",");
	         } else {
	            isFirst = false;
	         }
	         buffer.append(TString.toString(curValue));
	      }
	      buffer.append("]");
	      return buffer.toString();				
	}
}
