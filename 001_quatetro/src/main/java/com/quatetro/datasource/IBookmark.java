package com.quatetro.datasource;

/**
 * A bookmark is a definite marker of a data record. It can be used for fast
 * return to the marked record. The bookmark is created using
 * <code><b>TDataNode</b>.cursorCreateBookmark()</code>.
 */
public interface IBookmark {
}
