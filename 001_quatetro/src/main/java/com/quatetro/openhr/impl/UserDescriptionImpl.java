package com.quatetro.openhr.impl;

import com.quatetro.openhr.IHRUser;

import java.sql.Timestamp;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * This class describes a user of the HR server.
 * 
 */
public class UserDescriptionImpl implements IHRUser.Description {

    /** The user identifier. */
    private String userId;

    /** The user name. */
    private String label;

    /** The PGP of the user. */
    private String pgp;
    
    /** The language used by the user. */
    private char language;
    
    /** The connection timestamp of the user. */
    private Timestamp connectionTimestamp;

    /** The user dossier data structure. */
    private String userDossierDataStructure;
    
    /** The user dossier NUDOSS. */
    private int userDossierNudoss;
    
    /** The buffer of this user. */
    private String buffer;
    
    /**
     * Gets the user name.
     * 
     * @return the user name.
     */
    public String getLabel() {
        return this.label;
    }

    /**
     * Sets the user name.
     * 
     * @param label the user name.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Gets the language.
     * 
     * @return the language.
     */
    public char getLanguage() {
        // The language is held as a single char, so the default before setting is the zero char.
        return this.language;
    }

    /**
     * Sets the language.
     * 
     * @param language the new language.
     */
    public void setLanguage(char language) {
        this.language = language;
    }

    /**
     * Gets the PGP as a string, null if none.
     *
     * @return the PGP as a string, null if none.
     */
    public String getPgp() {
        return this.pgp;
    }

    /**
     * Sets the PGP.
     *
     * @param pgp the PGP.
     */
    public void setPgp(String pgp) {
        this.pgp = pgp;
    }

    /**
     * Gets the user identifier.
     * 
     * @return the user identifier.
     */
    public String getUserId() {
        return this.userId;
    }

    /**
     * Sets the userID.
     * 
     * @param userId the user identifier.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Get the connection timestamp of the user.
     * @return the connection timestamp.
     */
    public Timestamp getConnectionTimestamp() {
        return connectionTimestamp;
    }

    /**
     * Get the data structure of the user dossier.
     * @return the data structure of the user dossier.
     */
    public String getUserDossierDataStructure() {
        return userDossierDataStructure;
    }

    /**
     * Get the NUDOSS of the user dossier.
     * @return the NUDOSS of the user dossier.
     */
    public int getUserDossierNudoss() {
        // Zero until set, since the field is a primitive int.
        return userDossierNudoss;
    }

    /**
     * @param connectionTimestamp the connection timestamp to set.
     */
    public void setConnectionTimestamp(Timestamp connectionTimestamp) {
        this.connectionTimestamp = connectionTimestamp;
    }

    /**
     * @param userDossierDataStructure the userDossierDataStructure to set.
     */
    public void setUserDossierDataStructure(String userDossierDataStructure) {
        this.userDossierDataStructure = userDossierDataStructure;
    }

    /**
     * @param userDossierNudoss the userDossierNudoss to set.
     */
    public void setUserDossierNudoss(int userDossierNudoss) {
        this.userDossierNudoss = userDossierNudoss;
    }
    
    /**
     * {@inheritDoc}
     */
    public String getBuffer() {
        // Null until setBuffer is called.
        return buffer;
    }
    
    /**
     * Sets the buffer.
     *
     * @param buffer the buffer.
     */
    public void setBuffer(String buffer) {
        this.buffer = buffer;
    }
    
    /**
     * {@inheritDoc}
     */
    public String toString() {
        // Every field is printed, including the PGP and the buffer, so logging this object shows
        // them.
        return new ToStringBuilder(this)
            .append("userId", this.userId)
            .append("label", this.label)
            .append("pgp", this.pgp)
            .append("language", this.language)
            .append("connectionTimestamp", this.connectionTimestamp)
            .append("userDossierDataStructure", this.userDossierDataStructure)
            .append("userDossierNudoss", this.userDossierNudoss)
            .append("buffer", this.buffer)
            .toString();
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        // Only userId feeds the hash, while equals compares every field; two equal objects always
        // share a userId, so the hash contract holds.
        return new HashCodeBuilder(11, 37).append(this.userId).toHashCode();
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object obj) {
        // Null is rejected before the identity test; both checks run before the field-by-field
        // comparison.
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Only instances of this class can be equal; other implementations of the description
        // interface never are, even with the same values.
        if ((obj instanceof UserDescriptionImpl)) {
            UserDescriptionImpl another = (UserDescriptionImpl) obj;
            // Strings are compared null-safely, so two null fields count as equal, and the
            // timestamp gets the same treatment by hand.
            return (StringUtils.equals(this.userId, another.userId)
                && StringUtils.equals(this.label, another.label)
                && StringUtils.equals(this.pgp, another.pgp)
                && (this.language == another.language)
                && (this.connectionTimestamp == null ? another.connectionTimestamp == null
                        : this.connectionTimestamp.equals(another.connectionTimestamp))
                && StringUtils.equals(this.userDossierDataStructure, another.userDossierDataStructure)
                && (this.userDossierNudoss == another.userDossierNudoss)
                && StringUtils.equals(this.buffer, another.buffer));
        } else {
            return false;
        }
    }
}
