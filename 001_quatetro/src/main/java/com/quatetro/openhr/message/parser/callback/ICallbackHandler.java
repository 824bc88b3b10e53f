package com.quatetro.openhr.message.parser.callback;

/**
 * Implementations receive the whole array in one call and decide per element; an unrecognized
 * callback type is reported through UnsupportedCallbackException rather than skipped.
 */
public interface ICallbackHandler {

	/**
	 * Retrieves or displays information requested by the <code>ICallback</code> implementations. 
	 * <p><code>handle</code> implementations typically retrieve 
	 * information required by the callback implementations, display information requested by the callback implementations,
	 * or a combination of both.
	 * <p>Any additional state required by the <code>ICallbackHandler</code> to process the 
	 * requested callbacks must be supplied by the caller. This may be done either through the 
	 * constructor, the {@code handle} method implementation from a subclass or through the methods exposed by the {@link ICallback} implementation. 
	 * @param callbacks an array of <code>ICallback</code> instances
	 * @throws UnsupportedCallbackException if a given callback is not supported
	 * @throws CallbackException if a callback fails
	 */
	public void handle(ICallback[] callbacks) throws UnsupportedCallbackException, CallbackException;

}
