/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.quatetro.openhr.impl;

class HRActivityImpl$1
{
}
