/*
 * Loads the system topology from a DOM document. The constructor first picks the environment
 * marked IsReal="1", then reads the password from the single password-configuration element.
 * Afterwards only the getters and the password check use that state. Loading throws
 * RuntimeException if either part is missing.
 */
package com.quatetro.openhr.topology.impl;

import com.quatetro.openhr.topology.IEnvironment;
import com.quatetro.openhr.topology.ISystemTopology;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SystemTopology implements ISystemTopology {

    private IEnvironment targetEnvironment;

    private transient String password;

    public SystemTopology(Document document) throws Exception {

    	// A null document fails here with IllegalArgumentException before any lookup.
    	Validate.isTrue(document != null, "The given DOM document is null");

		Element rootElement = document.getDocumentElement();

		// The target environment is the one whose IsReal attribute equals "1".
        NodeList nl = rootElement.getElementsByTagName(Tags.TAG_ENVIRONMENT);
        // getElementsByTagName searches all descendants; every match with IsReal="1" builds an
        // Environment, so when several are marked the last one in document order is kept.
        for (int i = 0; i < nl.getLength(); i++) {
            Element curEnvironmentElement = (Element) nl.item(i);
            String realAttr = curEnvironmentElement.getAttribute("IsReal");
            if ("1".equals(realAttr)) {
                targetEnvironment = new Environment(document, curEnvironmentElement);
			}
		}
		if (targetEnvironment == null)
			throw new RuntimeException("Unable to find target environment in given DOM document");

		NodeList passwordConfigurationElements = rootElement.getElementsByTagName(Tags.TAG_PASSWORD_CONFIGURATION);
		// Exactly one password element is required: zero and two or more both throw.
		if (passwordConfigurationElements.getLength() == 0)
			throw new RuntimeException("Unable to find element <" + Tags.TAG_PASSWORD_CONFIGURATION + "> with security settings");
		if (passwordConfigurationElements.getLength() != 1)
			throw new RuntimeException("Found " + Integer.toString(passwordConfigurationElements.getLength()) + " element(s) <" + Tags.TAG_PASSWORD_CONFIGURATION + "> with security settings. Only one expected");

		Element passwordConfigurationElement = (Element) passwordConfigurationElements.item(0);
		this.password = passwordConfigurationElement.getAttribute("password");
    }

    public IEnvironment getEnvironment() {

        return (targetEnvironment);
    }

	/**
	 * A missing or whitespace-only password attribute means no protection.
	 */
	public boolean isPasswordProtected() {
		return (!StringUtils.isBlank(this.password));
	}

	/**
	 * Callers must check isPasswordProtected first, since an unprotected topology throws
	 * UnsupportedOperationException; otherwise a blank candidate is rejected and any other must
	 * match exactly, case included.
	 */
	public final boolean isValidPassword(String password) {

		if (isPasswordProtected()) {
			return (!StringUtils.isBlank(password) && StringUtils.equals(this.password, password));
		}
		else
			throw new UnsupportedOperationException("The system topology isn't password protected. Therefore calling this method isn't relevant");
	}
}
