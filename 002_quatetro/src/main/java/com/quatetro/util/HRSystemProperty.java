package com.quatetro.util;

import com.quatetro.hrkernel.KERNLLogger;

import java.io.File;

/**
 * Generic class to manipulate system properties and hide some complexity like potential security manager.
 */
public class HRSystemProperty {
    /**
     * Property name.
     */
    private final String systemProperty;

    /**
     * Default value for the HR proprietary system property.
     */
    private final String defaultValue;

    /**
     * Indicate if OpenHR must save the role template to disk. By default the value is {@code false}.
     */
    public static final HRSystemProperty OPENHR_SAVE_ROLE_TEMPLATE_TO_DISK = new HRSystemProperty(
            "com.quatetro.openhr.save_role_template_to_disk", "false");

    /**
     * Java class name of the OpenHR session implementation.
     */
    public static final HRSystemProperty OPENHR_SESSION_IMPLEMENTATION_CLASS_NAME = new HRSystemProperty(
            "com.quatetro.openhr.session_implementation_class_name", "com.quatetro.openhr.impl.HRSessionImpl");

    /**
     * Enable post processing of PDF page numbers in query exploitation. By default this property is set to
     * {@code false}.
     */
    public static final HRSystemProperty QUERY_ENABLE_PDF_PAGE_NUMBER_POST_PROCESSING = new HRSystemProperty(
            "com.quatetro.query.enable_pdf_page_number_post_processing", "false");

    /**
     * Default role localization. By default the value is {@code FR}.
     */
    public static final HRSystemProperty OPENHR_DEFAULT_ROLE_LOCALIZATION = new HRSystemProperty(
            "com.quatetro.openhr.default_role_localization", "FR");

    /**
     * PDF renderer to be used in query exploitation.
     */
    public static final HRSystemProperty QUERY_PDF_RENDERER = new HRSystemProperty("com.quatetro.query.pdf_renderer",
            "itext");

    /**
     * When a query is executed in text mode, this property defines how to encode the new line characters in generated
     * plain text.
     */
    public static final HRSystemProperty QUERY_LINE_SEPARATOR_FOR_TEXT_OUTPUT = new HRSystemProperty(
            "com.quatetro.query.line_separator_for_text_output", "unix");

    /**
     * Maximum size of an encoded blob.
     */
    public static final HRSystemProperty OPENHR_MAXIMUM_ENCODED_BLOB_SIZE = new HRSystemProperty(
            "com.quatetro.openhr.maximum_encoded_blob_size", Integer.toString(36996300));

    /**
     * Controls whether the trace mode may be enabled when reading responses. By default this property is set to
     * {@code false}.
     */
    public static final HRSystemProperty OPENHR_ENABLE_TRACE_MODE_WHEN_READING_RESPONSES = new HRSystemProperty(
            "com.quatetro.openhr.enable_trace_mode_when_reading_responses", "false");

    /**
     * If {@code true} the client prerequisite check is disabled. By default this flag is set to {@code false}, meaning
     * that the check is done.
     */
    public static final HRSystemProperty OPENHR_DISABLE_CLIENT_PREREQUISITE_CHECK = new HRSystemProperty(
            "com.quatetro.openhr.disable_client_prerequisite_check", "false");

    /**
     * If {@code true}, the system topology description is cached. By default, it is set to {@code false}.
     */
    public static final HRSystemProperty OPENHR_CACHE_SYSTEM_TOPOLOGY_DESCRIPTION = new HRSystemProperty(
            "com.quatetro.openhr.cache_system_topology_description", "false");

    /**
     * Explicitly defines the HR system topology description file. Empty by default.
     */
    public static final HRSystemProperty OPENHR_SYSTEM_TOPOLOGY_DESCRIPTION_FILE = new HRSystemProperty(
            "com.quatetro.openhr.system_topology_description_file", "");

    /**
     * If set to {@code true} a trace is produced on dictionary refresh. By default this property is set to
     * {@code false}.
     */
    public static final HRSystemProperty OPENHR_TRACE_ON_DICTIONARY_REFRESH = new HRSystemProperty(
            "com.quatetro.openhr.trace_on_dictionary_refresh", "false");

    /**
     * If set to {@code true} low-level reads are traced in the kernel. By default this property is set to
     * {@code false}.
     */
    public static final HRSystemProperty KERNEL_TRACE_LOW_LEVEL_READS = new HRSystemProperty(
            "com.quatetro.kernel.trace_low_level_reads", "false");

    /** Disable the security check in OpenHR dispatcher */
    public static final HRSystemProperty OPENHR_SERVER_DISABLE_SECURITY_CHECK = new HRSystemProperty(
            "com.quatetro.dispatcher.disable_security_check", "false");
    
    /** Disable the tree version check in the webRichClient */
    public static final HRSystemProperty RICH_CLIENT_DISABLE_TREE_VERSION_CHECK = new HRSystemProperty(
            "com.quatetro.webclient.disable_tree_version_check", "false");
    
    /** Skip the BHR ping in OpenHR dispatcher */
    public static final HRSystemProperty OPENHR_SERVER_SKIP_BHR_PING = new HRSystemProperty(
            "com.quatetro.dispatcher.skip_bhr_ping", "false");

    /**
     * If set to {@code true} a digest of the XML data is computed. By default this feature is disabled.
     */
    public static final HRSystemProperty QUERY_COMPUTE_XML_DATA_DIGEST = new HRSystemProperty(
            "com.quatetro.query.compute_xml_data_digest", "false");

    /**
     * If set to {@code true} a digest of each query result exploited in CSV file is computed. By default this feature
     * is disabled.
     */
    public static final HRSystemProperty QUERY_COMPUTE_CSV_FILE_DIGEST = new HRSystemProperty(
            "com.quatetro.query.csv.compute_digest", "false");

    /**
     * If set to {@code true} a digest of each query result exploited in HTML is computed. By default this feature is
     * disabled.
     */
    public static final HRSystemProperty QUERY_COMPUTE_HTML_FILE_DIGEST = new HRSystemProperty(
            "com.quatetro.query.html.compute_digest", "false");

    /** Disable the compression use in OpenHR dispatcher */
    public static final HRSystemProperty OPENHR_SERVER_DISABLE_COMPRESSION = new HRSystemProperty(
            "com.quatetro.dispatcher.disable_compression", "false");

    /**
     * URLs debugged in the GWT portal. Empty by default.
     */
    public static final HRSystemProperty PORTAL_GWT_DEBUGGED_URLS = new HRSystemProperty(
            "com.quatetro.portal.gwt_debugged_urls", "");


    protected HRSystemProperty(String systemProperty, String defaultValue) {
        this.systemProperty = systemProperty;
        this.defaultValue = defaultValue;
    }

    /**
     * Creates a property with no default, so getValue returns null when the property is unset.
     */
    protected HRSystemProperty(String systemProperty) {
        this(systemProperty, null);
    }

    /**
     * Reads the JVM system property and falls back to the default. When a security manager refuses
     * the read, a warning is logged and the default, or null, is returned.
     */
    public final String getValue() {
        if (defaultValue != null) {
            try {
                return System.getProperty(systemProperty, defaultValue);
            }
            catch (SecurityException e) {
                KERNLLogger.main.warn("2004", new Object[] { systemProperty });
                return defaultValue;
            }
        }
        else {
            try {
                return System.getProperty(systemProperty);
            }
            catch (SecurityException e) {
                KERNLLogger.main.warn("2005", new Object[] { systemProperty });
                return null;
            }
        }
    }

    public final int getIntValue() throws NumberFormatException {
        // Throws NumberFormatException when the value is null or not an integer.
        return Integer.parseInt(getValue());
    }

    /**
     * @return System property
     */
    public final String getSystemProperty() {
        return systemProperty;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;

        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (obj instanceof HRSystemProperty) {
            HRSystemProperty prop = (HRSystemProperty) obj;

            // Equality uses only the property name; the default value is ignored.
            equal = systemProperty.equals(prop.systemProperty);
        }

        return equal;
    }

    @Override
    public int hashCode() {
        return systemProperty != null ? systemProperty.hashCode() : super.hashCode();
    }

    @Override
    public String toString() {
        return "HRSystemProperty[systemProperty=" + systemProperty + ", defaultValue=" + defaultValue + ", value="
                + getValue() + "]";
    }

    /**
     * @return true if the system property value is equal to {@code true}, and false otherwise.
     */
    public final boolean isTrue() {
        // The comparison is case sensitive, so "TRUE" makes both isTrue and isFalse return false.
        return "true".equals(getValue());
    }

    /**
     * @return true if the system property value is equal to {@code false}, and false otherwise.
     */
    public final boolean isFalse() {
        return "false".equals(getValue());
    }

    /**
     * @return a new file whose name is defined by the value of the property, or null if that value is null.
     */
    public final File getFile() {
        String value = getValue();
        return value != null ? new File(value) : null;
    }

    /**
     * @return true if the property is explicitly defined as a system property.
     */
    public final boolean isExplicitlyDefined() {
        // Unlike getValue, this call does not catch SecurityException.
        return System.getProperty(systemProperty) != null;
    }

    public final String getDefaultValue() {
        return defaultValue;
    }
}
