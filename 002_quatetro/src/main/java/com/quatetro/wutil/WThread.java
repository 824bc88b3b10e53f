package com.quatetro.wutil;

/**
 * A thread whose work is written in {@link #runThread()}.
 */
public class WThread extends Thread {

	/**
	 * Runs {@link #runThread()}.
	 */
	@Override
	public void run() {
		// This runs on the new thread only when the thread is started with start(); calling run()
		// directly runs it on the caller's thread.
		runThread();
	}

	/**
	 * The work of the thread; subclasses override it and call this one first.
	 */
	public void runThread() {
		// nothing to do at this level
	}
}
