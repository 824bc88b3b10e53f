package com.quatetro.openhr.message.parser.callback;

/**
 * Interface for objects capable of being passed to a <code>handle</code> method of a callback implementation
 */
public interface ICallback {

}
