/*
 * Login request sent to the dispatcher service LOGIN. Setters fill a login module hint, a user
 * description, a role precision and an error-message language, and doWrite emits them after the
 * instance header in that order. resume and getDescription turn the same state into readable text,
 * printing <Undefined> for a missing user or precision. Precision starts at LEVEL_ONE and the
 * language at a blank, so a message with no setter calls still writes every field.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.openhr.security.Precision;
import com.quatetro.openhr.security.Role;
import com.quatetro.openhr.security.UserDescription;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.Iterator;

public class HRMsgLogin extends AbstractDispatcherMessage
{
    private static final long serialVersionUID = 6997519144078325880L;

    private String loginModuleHint;
    private UserDescription userDescription;
    /**
     * setPrecision replaces null with LEVEL_ONE, so once set this field keeps a usable value.
     */
    private Precision precision = Precision.LEVEL_ONE;
    /**
     * Starts as a blank and is written as is by doWrite; unlike HRMsgOpenInstance, no '\0' check
     * is made here.
     */
    private char language = ' ';

    @Override
    protected HRResult doCreateResult()
    {
        return new HRResultLogin();
    }

    @Override
    public String resume()
    {
        // Falls back to <Undefined> so a message without a user description can still produce a
        // resume line.
        String loginId = ((userDescription != null) ? userDescription
            .getLoginId() : "<Undefined>");
        return super.resume() + ", Login ID = " + loginId;
    }

    @Override
    protected void doWrite()
        throws
            MessageException,
            IOException
    {
        // Header first; the hint, user, precision and language follow in this order, and moving
        // any of them changes the written layout.
        addHeaderWithInstance(MessageDescription.S_DISPATCHER.getCode());

        // Login module hint
        addString(loginModuleHint, 20);

        // User
        addSerializable(userDescription, 6);

        // Precision
        if (precision != null) {
            // Precision goes out as its numeric value; the else branch writes LEVEL_ONE's value so
            // getValue is never called on null.
            addUInt(precision.getValue(), 1);
        }
        else {
            addUInt(Precision.LEVEL_ONE.getValue(), 1);
        }

        // Language, written as a raw char
        addChar(language);
    }

    @Override
    public String getDescription()
    {
        StringBuffer buffer = new StringBuffer(128);

        // Subtype and resume
        buffer.append(TString.addIndentLine(resume(), 0));

        // Login module
        buffer.append(TString.addIndentLine(
            "Login module hint = " + quoteValue(loginModuleHint),
            1));

        // User
        if (userDescription == null) {
            buffer.append(TString.addIndentLine(
                "User description = <Undefined>",
                1));
        }
        else {
            // Login
            buffer.append(TString.addIndentLine("User description ", 1));
            // Each user field passes through quoteValue and sits two levels deep under the User
            // description line.
            buffer.append(TString.addIndentLine("Login ID = "
                + quoteValue(userDescription.getLoginId()), 2));
            // Language
            buffer.append(TString.addIndentLine("Language = "
                + quoteValue(userDescription.getLanguage()), 2));
            // Label
            buffer.append(TString.addIndentLine("Label = "
                + quoteValue(userDescription.getLabel()), 2));
            // PGP
            buffer.append(TString.addIndentLine("PGP = "
                + quoteValue(userDescription.getPgp()), 2));

            // Credentials
            if (userDescription.getCredentials().isEmpty()) {
                buffer.append(TString.addIndentLine("No credential", 2));
            }
            else {
                buffer.append(
                    TString.addIndentLine(
                        Integer.toString(userDescription.getCredentials()
                            .size()) + " credential(s)",
                        2));

                // Credentials are numbered from 1 through 1 + index, so two credentials print as
                // #1 and #2, each by its toString.
                int index = 0;
                for (Iterator it = userDescription.getCredentials().iterator(); it
                    .hasNext(); index++) {
                    Object credential = it.next();
                    buffer.append(
                        TString.addIndentLine("Credential #"
                            + Integer.toString(1 + index) + " = "
                            + credential.toString(),
                            3));
                }
            }

            // Roles
            if (userDescription.getRoles().isEmpty()) {
                buffer.append(TString.addIndentLine("No explicit role", 2));
            }
            else {
                buffer.append(
                    TString.addIndentLine(
                        Integer.toString(userDescription.getRoles().size())
                            + " explicit role(s)",
                        2));

                // Roles take the index value before the post-increment, so two roles print as #0
                // and #1, each in canonical form.
                int index = 0;
                for (Iterator<Role> it = userDescription.getRoles().iterator(); it.hasNext();) {
                    Role curRole = it.next();
                    buffer.append(TString.addIndentLine("Explicit role #"
                        + Integer.toString(index++) + " = "
                        + curRole.getCanonicalForm(), 3));
                }
            }
        }

        // Precision
        buffer.append(TString.addIndentLine(
            "Role precision = "
                + ((precision != null) ? precision.getName() : "<Undefined>"),
            1));
        // language
        buffer.append(TString.addIndentLine("Language for error messages = "
            + quoteValue(language), 1));

        return buffer.toString();
    }

    @Override
    public String getExecutableCode()
    {
        return "**LOGIN";
    }

    @Override
    public String getProcessCode()
    {
        return "";
    }

    public void setLoginModuleHint(String loginModuleHint)
    {
        this.loginModuleHint = loginModuleHint;
    }

    public void setPrecision(Precision precision)
    {
        // Null falls back to LEVEL_ONE, the same value the field starts with.
        if (precision != null) {
            this.precision = precision;
        }
        else {
            this.precision = Precision.LEVEL_ONE;
        }
    }

    public void setUserDescription(UserDescription userDescription)
    {
        this.userDescription = userDescription;
    }

    @Override
    protected String getDispatcherServiceName()
    {
        return "LOGIN";
    }

    @Override
    protected final boolean isAttributeEnabled()
    {
        return false;
    }

    public char getLanguage()
    {
        return language;
    }

    public void setLanguage(char language)
    {
        this.language = language;
    }
}
