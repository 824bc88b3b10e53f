/*
 * Declares an empty package-private class that has no members and no behavior.
 */
package com.quatetro.openhr.impl;

class HRViewerImpl$1 {}
