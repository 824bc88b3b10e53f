/*
 * Keeps a fixed-size array of TVariant holders. Every slot is filled when the array is built, so
 * getVariant returns null only if setVariant stored null. The bulk get, set and clear methods hand
 * each slot's conversion to its own TVariant.
 */
package com.quatetro.util;

public final class TVariantArray {

    private TVariant[] variants;

    public TVariantArray(int size) {
        this.variants = new TVariant[size];
        for (int i = 0; i < variants.length; i++) {
            variants[i] = new TVariant();
        }
    }

    public void clearValues() {
        for (int i = 0; i < variants.length; i++) {
            variants[i].changeToEmpty();
        }
    }

    public Object[] getAsObjects() {
        Object[] o = new Object[variants.length];
        for (int i = 0; i < o.length; i++) {
            o[i] = variants[i].getAsObject();
        }
        return o;
    }

    public String[] getAsStrings() {
        String[] s = new String[variants.length];
        for (int i = 0; i < s.length; i++) {
            s[i] = variants[i].getAsString();
        }
        return s;
    }

    public TVariant getVariant(int index) {
        return variants[index];
    }

    /**
     * o must have at least size() entries. Any entries beyond that are ignored.
     */
    public void setAsObjects(Object[] o) {
        for (int i = 0; i < variants.length; i++) {
            variants[i].setAsObject(o[i]);
        }
    }

    /**
     * Swaps in the given object itself, so the caller and this array share the same TVariant.
     */
    public void setVariant(int index, TVariant v) {
        variants[index] = v;
    }

    public int size() {
        return variants.length;
    }

    @Override
    public String toString() {
        return TString.toString(variants);
    }
}
