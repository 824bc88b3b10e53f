/*
 * Declares an empty package-private class with no fields, constructors or methods, so it holds no
 * state and does nothing.
 */
package com.quatetro.dbnav;

class TDBNavDatabase$1 {
}
