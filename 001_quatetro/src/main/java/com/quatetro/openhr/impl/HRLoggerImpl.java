/*
 * Adapts the IHRLogger interface onto a Log held in a replaceable field. Level checks, debug calls
 * and info with a throwable pass straight through. The overloads that take a message ID turn their
 * arguments into an Object array before delegating: a single parameter becomes a one-element array
 * and no parameters become an empty array. As a result, the Log receives an array with every
 * message-ID call.
 */
package com.quatetro.openhr.impl;

import com.quatetro.logging.Log;
import com.quatetro.openhr.IHRLogger;

public final class HRLoggerImpl implements IHRLogger {
    /**
     * Stores the given Log without checking it; every later call delegates to it, so it must be
     * non-null before any logging method runs.
     */
    public HRLoggerImpl(Log logger) {
        this.log = logger;
    }

    private Log log;

    /**
     * @return the log
     */
    public final Log getLog() {
        return log;
    }

    /**
     * @param newLog
     *            the log to set
     */
    public final void setLog(Log newLog) {
        this.log = newLog;
    }

    public void debug(Object message, Throwable t) {
        log.debug(message, t);
    }

    public void debug(Object message) {
        log.debug(message);
    }

    /**
     * A single param, even a null one, becomes a one-element array; a caller whose argument is
     * statically an Object[] gets the array overload instead.
     */
    public void error(String messageID, Object param) {
        log.error(messageID, new Object[] { param });
    }

    public void error(String messageID, Object[] params) {
        log.error(messageID, params);
    }

    public void error(String messageID, Throwable t, Object param) {
        log.error(messageID, t, new Object[] { param });
    }

    public void error(String messageID, Throwable t, Object[] params) {
        log.error(messageID, t, params);
    }

    /**
     * Unlike the warn and fatal forms without parameters, this passes the throwable twice: as the
     * cause and as the message's one parameter.
     */
    public void error(String messageID, Throwable t) {
        log.error(messageID, t, new Object[] { t });
    }

    public void error(String messageID) {
        log.error(messageID, new Object[] {});
    }

    public void fatal(String messageID, Object param) {
        log.fatal(messageID, new Object[] { param });
    }

    public void fatal(String messageID, Object[] params) {
        log.fatal(messageID, params);
    }

    public void fatal(String messageID, Throwable t, Object param) {
        log.fatal(messageID, t, new Object[] { param });
    }

    public void fatal(String messageID, Throwable t, Object[] params) {
        log.fatal(messageID, t, params);
    }

    public void fatal(String messageID, Throwable t) {
        log.fatal(messageID, t, new Object[] {});
    }

    public void fatal(String messageID) {
        log.fatal(messageID, new Object[] {});
    }

    public void info(String messageID, Object param) {
        log.info(messageID, new Object[] { param });
    }

    public void info(String messageID, Object[] params) {
        log.info(messageID, params);
    }

    public void info(String messageID) {
        log.info(messageID, new Object[] {});
    }

    /**
     * The only info form without a message ID; the exception goes to the Log as given.
     */
    public void info(Throwable exception) {
        log.info(exception);
    }

    /**
     * Level checks ask the current delegate, so their answers follow any replacement made through
     * setLog.
     */
    public boolean isDebugEnabled() {
        return log.isDebugEnabled();
    }

    public boolean isErrorEnabled() {
        return log.isErrorEnabled();
    }

    public boolean isFatalEnabled() {
        return log.isFatalEnabled();
    }

    public boolean isInfoEnabled() {
        return log.isInfoEnabled();
    }

    public boolean isWarnEnabled() {
        return log.isWarnEnabled();
    }

    public void warn(String messageID, Object param) {
        log.warn(messageID, new Object[] { param });
    }

    public void warn(String messageID, Object[] params) {
        log.warn(messageID, params);
    }

    public void warn(String messageID, Throwable t, Object param) {
        log.warn(messageID, t, new Object[] { param });
    }

    public void warn(String messageID, Throwable t, Object[] params) {
        log.warn(messageID, t, params);
    }

    public void warn(String messageID, Throwable t) {
        log.warn(messageID, t, new Object[] {});
    }

    public void warn(String messageID) {
        log.warn(messageID, new Object[] {});
    }
}
