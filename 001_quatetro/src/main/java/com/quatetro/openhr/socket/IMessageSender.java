/*
 * Contract for objects that carry HRMessage requests to the remote OpenHR server and return the
 * matching HRResult, configured once from a Configuration under a property prefix. The nested
 * Security type lists the transport modes, each pairing a name with the class names of a sender
 * and of the matching server side.
 */
package com.quatetro.openhr.socket;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.openhr.msg.HRMessage;
import com.quatetro.openhr.msg.HRResult;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;

public interface IMessageSender {

    /**
     * Configures this message sender with the given configuration.
     *
     * @param configuration    the configuration.
     * @param propertiesPrefix the configuration properties prefix to use.
     * @throws ConfigurationException if a configuration error occurs.
     */
    void configure(Configuration configuration, String propertiesPrefix)
            throws ConfigurationException;

    /**
     * Closes this message sender.
     */
    void close();

    /**
     * Sends a message to the OpenHR remote server.
     *
     * @param message the message to send.
     * @return the message result.
     * @throws IOException      if a network I/O error occurs.
     * @throws MessageException if an OPHR message error occurs.
     */
    HRResult sendMessage(HRMessage message) throws IOException,
            MessageException;

    /**
     * AbstractMessageSender keeps this value in milliseconds; other implementations define their
     * own unit.
     */
    int getTimeout();

    void setTimeout(int timeOut);

    /**
     * Constant class built on commons-lang Enum: each constructor call registers the constant
     * under its name for this class, and getEnumMap, getEnumList and iterator read that registry
     * back.
     */
    @SuppressWarnings("unused")
    final class Security extends org.apache.commons.lang.enums.Enum {

        // Definition

        private static final long serialVersionUID = -230491333087247965L;

        /**
         * Class names are kept as plain strings, so nothing here loads or checks those classes.
         */
        public static final Security DISABLED = new Security("disabled",
                "com.quatetro.openhr.socket.SocketMessageSender",
                "com.quatetro.dispatcher.socket.SocketMessageServer");

        public static final Security SSL = new Security("SSL",
                "com.quatetro.openhr.socket.SSLSocketMessageSender",
                "com.quatetro.dispatcher.socket.SSLSocketMessageServer");

        public static final Security SSL2 = new Security("SSL2",
                "com.quatetro.openhr.socket.SSL2SocketMessageSender",
                "com.quatetro.dispatcher.socket.SSL2SocketMessageServer");

        /**
         * Its registered name is bypass, which is what getName and the enum map report for this
         * constant.
         */
        @SuppressWarnings("SpellCheckingInspection")
        public static final Security LOCAL = new Security("bypass",
                "com.quatetro.dispatcher.socket.LocalMessageSender",
                "com.quatetro.dispatcher.socket.LocalMessageServer");

        // Variables

        private final String senderClassName;
        private final String serverClassName;

        // Constructor

        private Security(String name, String senderClassName,
                String serverClassName) {
            // The superclass records the constant under this name, which is what the class-level
            // lookup helpers below return.
            super(name);
            this.senderClassName = senderClassName;
            this.serverClassName = serverClassName;
        }

        public final String getSenderClassName() {
            return this.senderClassName;
        }

        public String getServerClassName() {
            return this.serverClassName;
        }

        /**
         * Shows only the name, for example Security[name=SSL], and leaves out both class names.
         */
        @Override
        public final String toString() {
            return "Security[name=" + this.getName() + "]";
        }

        // Utilitaires
        public static Security byName(String name) {
            // Exact, case-sensitive match on fixed strings, so local gives LOCAL, while null or
            // any other value, such as ssl, returns null rather than throwing.
            if ("disabled".equals(name)) {
                return DISABLED;
            } else if ("SSL".equals(name)) {
                return SSL;
            } else if ("SSL2".equals(name)) {
                return SSL2;
            } else if ("local".equals(name)) {
                return LOCAL;
            } else {
                return null;
            }
        }

        /**
         * Delegates to commons-lang, which returns the registered constants keyed by name; the
         * unchecked cast only adds the generic type.
         */
        @SuppressWarnings("unchecked")
        public static Map<String, Security> getEnumMap() {
            return getEnumMap(Security.class);
        }

        @SuppressWarnings("unchecked")
        public static List<Security> getEnumList() {
            return getEnumList(Security.class);
        }

        @SuppressWarnings("unchecked")
        public static Iterator<Security> iterator() {
            return iterator(Security.class);
        }
    }
}
