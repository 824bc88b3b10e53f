/*
 * Builds a system topology from a DOM document. The constructor keeps the environment element
 * marked IsReal="1", then reads the password from the single password-configuration element. The
 * getters expose the chosen environment and check passwords. Callers should test
 * isPasswordProtected before calling isValidPassword.
 */
package com.quatetro.openhr.topology.impl;

import com.quatetro.openhr.topology.IEnvironment;
import com.quatetro.openhr.topology.ISystemTopology;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Simple implementation of the system topology built from a DOM document.
 */
public class SystemTopology implements ISystemTopology {
    private IEnvironment targetEnvironment;
    private transient String password;

    /**
     * @param document the DOM document describing the system topology
     * @param jdbcProfilesEnabled true to enable JDBC profiles, false otherwise
     * @throws IllegalArgumentException if the given document is null
     */
    public SystemTopology(Document document, boolean jdbcProfilesEnabled) throws Exception {
        Validate.isTrue(document != null, "The given DOM document is null");

        Element rootElement = document.getDocumentElement();

        // getElementsByTagName matches descendants at any depth, not only direct children of the
        // root.
        NodeList nodeList = rootElement.getElementsByTagName(Tags.TAG_ENVIRONMENT);
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element curEnvironmentElement = (Element) nodeList.item(i);

            String realAttr = curEnvironmentElement.getAttribute("IsReal");
            // Each match overwrites the previous one, so if several environments have IsReal="1",
            // the last in document order wins.
            if ("1".equals(realAttr)) {
                targetEnvironment = new Environment(document, curEnvironmentElement, jdbcProfilesEnabled);
            }
        }

        // Thrown when no environment is marked IsReal="1", including when there are no environment
        // elements at all.
        if (targetEnvironment == null)
            throw new RuntimeException("Unable to find target environment in given DOM document");

        nodeList = rootElement.getElementsByTagName(Tags.TAG_PASSWORD_CONFIGURATION);
        if (nodeList.getLength() == 0)
            throw new RuntimeException("Unable to find element <" + Tags.TAG_PASSWORD_CONFIGURATION
                    + "> with security settings");
        else {
            // Zero or several password-configuration elements both abort construction; exactly one
            // is required.
            if (nodeList.getLength() != 1)
                throw new RuntimeException("Found " + Integer.toString(nodeList.getLength()) + " element(s) <"
                        + Tags.TAG_PASSWORD_CONFIGURATION + "> with security settings. Only one expected");

            Element passwordConfigurationElement = (Element) nodeList.item(0);
            // Under the DOM API an absent attribute yields "", which later makes
            // isPasswordProtected return false.
            this.password = passwordConfigurationElement.getAttribute("password");
        }
    }

    public IEnvironment getEnvironment() {
        return targetEnvironment;
    }

    public boolean isPasswordProtected() {
        // A null, empty or whitespace-only password counts as no protection.
        return !StringUtils.isBlank(this.password);
    }

    /**
     * A blank candidate is rejected outright; any other is compared exactly and case-sensitively.
     */
    public final boolean isValidPassword(String password) {
        if (isPasswordProtected())
            return !StringUtils.isBlank(password) ? StringUtils.equals(this.password, password) : false;
        else
            throw new UnsupportedOperationException("The system topology isn't password protected. "
                    + "Therefore calling this method isn't relevant");
    }
}
