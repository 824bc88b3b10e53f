package com.quatetro.openhr.security;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Class that wraps properties perceived as user characteristics.
 *
 * <p>Example code:
 * <pre>
 *   UserDescription userDescription = new UserDescription ();
 *   userDescription.addCredential (new PasswordCredential ("password"));
 *   userDescription.setLoginId ("0000001");
 *   userDescription.setLanguage ('e');
 * </pre>
 */
public class UserDescription
    implements Serializable
{
  /**
   * @serial
   */
  private String buffer;

  /**
   * @serial
   */
  private Set credentials = new HashSet ();

  /**
   * @serial
   */
  private String label;

  /**
   * @serial
   */
  private char language = ' ';

  /**
   * @serial
   */
  private String pgp;

  /**
   * @serial
   */
  private String loginId;
  
  /**
   * @serial
   */
  private boolean internal;
  
  /**
   * @serial
   */
  private Set roles = new TreeSet();

  /**
   * Serialization version UID
   */
  private static final long serialVersionUID = -7797375605948846373L;
  
  /**
   * Defines maximum value for loginId length
   * @see #setLoginId(String)
   */
  public static final int LOGIN_ID_MAX_LENGTH = 254;

  /**
   * Builds a {@link UserDescription} without any specific data
   */
  public UserDescription ()
  {
  }

  /**
   * Builds a {@link UserDescription} for the given <code>loginId</code> and <code>password</code>
   * <p>
   * Builds a {@link PasswordCredential} with the given <code>password</code>
   * @param loginId String containing the login id
   * @param password String containing the password
   */
  public UserDescription (String loginId, String password)
  {
    // Goes through the setter so the length limit applies; a login id over LOGIN_ID_MAX_LENGTH
    // throws here.
    this.setLoginId (loginId);
    // The credential is always added, even when the password is null.
    this.addCredential(new PasswordCredential (password));
  }

  /**
   * Builds a {@link UserDescription} for the given <code>loginId</code> :
   * new password and password.
   * <p>
   * Builds a {@link PasswordCredential} with the given <code>password</code>
   * Builds a {@link NewPasswordCredential} with the given <code>newPassword</code>
   * @param loginId String containing the loginId
   * @param password String containing the password
   * @param newPassword String containing the new password
   */
  public UserDescription (String loginId, String password, String newPassword)
  {
    this.setLoginId (loginId);
    this.addCredential (new PasswordCredential (password));
    // A password and a new password are different classes, so both stay in the set even if the
    // strings match.
    this.addCredential (new NewPasswordCredential (newPassword));
  }

  /**
   * Builds a new user description object with data from given description
   * @param description Containing the data to copy
   * @throws IllegalArgumentException If the given description is <code>null</code>
   */
  public UserDescription (UserDescription description) throws IllegalArgumentException
  {
    // Copies every field, including internal and roles.
    if (description == null)
    {
      throw new IllegalArgumentException ("The given description is null");
    }
    this.buffer = description.buffer;
    // A new set is built, but the credential objects inside are shared with the source, and their
    // setters can change them.
    this.credentials = new HashSet (description.credentials);
    this.label = description.label;
    this.language = description.language;
    this.pgp = description.pgp;
    this.loginId = description.loginId;
    this.internal = description.internal;
    this.roles = new TreeSet (description.roles);
  }

  /**
   * Adds the given credential.
   * <p>
   * Defines to be a credential that can be used to validate the operations related to user
   * managment or personal information update
   * @param credential The credential to add
   */
  public void addCredential (Credential credential)
  {
    // Null is ignored silently. The set keeps only one of two equal credentials; empty credentials
    // with null fields usually don't match each other here, because their hash codes differ.
    if (credential != null)
    {
      credentials.add (credential);
    }
  }

  /**
   * Returns the buffer property.
   * <br>
   * May be <code>null</code> if has not been set
   */
  public String getBuffer ()
  {
    return buffer;
  }

  /**
   * Returns a {@link Set} of credentials.
   * <br> May be empty if no credentials have been added but
   * cannot be <code>null</code>
   * @see #addCredential(Credential)
   */
  public Set getCredentials ()
  {
    // Returns the live set, so changes made through it affect this object directly.
    return credentials;
  }

  /**
   * Returns a {@link Set} of credentials.
   * <p>
   * May be empty if no credentials of the given class have been added.
   * <p>
   * May be empty if the given class is <code>null</code>.
   * <br>
   * Cannot be <code>null</code>
   * <p>
   * Credentials returned are all of the same <code>credentialClass</code> type.
   * <p>
   * For example:
   * <ul>
   * <li> To get all passwords : <code>getCredentials (PasswordCredential.class);</code>
   * <li> To get all new passwords : <code>getCredentials (NewPasswordCredential.class);</code>
   * </ul>
   * 
   * @param credentialClass Represents a {@link Credential} class
   * @see #addCredential(Credential)
   */
  public Set getCredentials (Class credentialClass)
  {
    Set result = new HashSet (5);
    if (credentialClass != null)
    {
      for (Iterator it = credentials.iterator (); it.hasNext (); )
      {
        Object credential = it.next ();
        // Matching is by exact class, not instanceof, so subclasses of credentialClass are left
        // out.
        if (credential.getClass ().equals (credentialClass))
        {
          result.add (credential);
        }
      }
    }
    return result;
  }

  /**
   * Returns the label property.
   * <br>
   * May be <code>null</code> if has not been set.
   * @see #setLabel(String)
   */
  public String getLabel ()
  {
    return label;
  }

  /**
   * Returns the language property.
   * <br>
   * May be an empty value if has not been set
   */
  public char getLanguage ()
  {
    return language;
  }

  /**
   * Returns the pgp property.
   * <br>
   * May be <code>null</code> if has not been set
   * @see #setPgp(String)
   */
  public String getPgp ()
  {
    return pgp;
  }

  /**
   * Returns login id property.
   * <br>
   * May be <code>null</code> if has not been set
   * @see #setLoginId(String)
   */
  public String getLoginId ()
  {
    return loginId;
  }

  /**
   * Removes the given credential.
   * @param credential The credential to remove.
   * @see #addCredential(Credential)
   * @return <code>true</code> if the credential's has been removed, <code>false</code> otherwise
   */
  public boolean removeCredential (Credential credential)
  {
    boolean removed = false;
    // Removal depends on equals and hashCode, so a changed password or ticket after adding can
    // make contains miss the entry.
    if (credential != null && credentials.contains (credential))
    {
      removed = credentials.remove (credential);
    }
    return removed;
  }

  /**
   * Sets the buffer property.
   *
   * @param buffer A string that contains the buffer
   */
  public void setBuffer (String buffer)
  {
    // Limit of 3000 characters; null clears the value without a check.
    assertLength ("buffer", buffer, 3000);
    this.buffer = buffer;
  }
  
  /**
   * Asserts the length of the given <code>string</code>
   * @param property Identifies the property for which we must test length
   * @param string The string to test
   * @param maxLength The maximum acceptable length
   * @exception IllegalArgumentException Thrown if the string's lenth is over than the maximum
   */
  private void assertLength (String property, String string, int maxLength)
  {
    if (string != null)
    {
      if (string.length () > maxLength)
      {
        // The message includes the rejected value itself.
        throw new IllegalArgumentException ("The " + property + " value is too long" +
                                            " (" + Integer.toString (maxLength) +
                                            " char max): <" + string + ">");
      }
    }
  }

  /**
   * Sets the label property.
   *
   * @param label A string that contains the label
   */
  public void setLabel (String label)
  {
    // Limit of 100 characters; null is allowed.
    assertLength ("label", label, 100);
    this.label = label;
  }

  /**
   * Sets the language property.
   *
   * @param language A character that contains the language
   */
  public void setLanguage (char language)
  {
    this.language = language;
  }

  /**
   * Sets the pgp property.
   * <br>
   * The value may not be longer than 9 characters.
   *
   * @param pgp A string that contains the pgp
   */
  public void setPgp (String pgp)
  {
    // Limit of 9 characters; null is allowed.
    assertLength ("pgp", pgp, 9);
    this.pgp = pgp;
  }

  /**
   * Sets the login id property.
   * <br>
   * The value may not be longer than {@link #LOGIN_ID_MAX_LENGTH} characters.
   * @param loginId A string that contains the login id
   */
  public void setLoginId (String loginId)
  {
    assertLength ("loginId", loginId, LOGIN_ID_MAX_LENGTH);
    this.loginId = loginId;
  }

  /**
   * Return a string representation of this object.
   * <p>
   * Object is represented with its properties <code>loginId</code>,
   * <code>label</code>, <code>language</code>, <code>pgp</code>,
   * <code>internal</code>, <code>roles</code>, <code>credentials</code> and
   * <code>buffer</code>
   */
  public String toString ()
  {
    // Credentials print their masked toString, so secrets stay hidden here.
    return (new ToStringBuilder (this))
        .append ("loginId", loginId)
        .append ("label", label)
        .append ("language", Character.toString (language))
        .append ("pgp", pgp)
        .append ("credentials", credentials)
        .append ("internal", internal)
        .append ("buffer", buffer)
        .append("roles" , roles)
        .toString ();
  }

  /**
   * Returns <code>true</code> if the user is an internal one.
   * 
   * @return A boolean value.
   */
  public boolean isInternal()
  {
    return this.internal;
  }

  /**
   * Sets if the user is an internal one.
   * 
   * @param _internal A boolean value.
   */
  public void setInternal(boolean _internal)
  {
    this.internal = _internal;
  }
  
  /**
   * Adds the given role.
   * 
   * @param _role The given role.
   */
  public void addRole(Role _role)
  {
    Validate.isTrue(_role != null, "The given role is null");
    // The roles set is a TreeSet, so adding calls compareTo, which throws on a null template or
    // parameter. Duplicates, judged by compareTo, are dropped.
    this.roles.add(_role);
  }
  
  /**
   * Adds the given collection of roles.
   * 
   * @param _roles The given collection of roles.
   * 
   * @see com.quatetro.openhr.security.UserDescription#addRole(Role)
   */
  public void addRoles(Collection _roles)
  {
    Validate.isTrue(_roles != null, "The given collection is null");
    // All elements are type-checked before any is added, so a bad collection leaves the roles
    // unchanged; a single bad role part-way through can still fail after earlier ones were added.
    Validate.allElementsOfType(_roles, Role.class, 
        "The given collection containg at least one element that isn't an " +
        "instance of Role");
    
    Iterator iter = _roles.iterator();
    
    while (iter.hasNext())
    {
      Role curRole = (Role)iter.next();
      this.addRole(curRole); 
    }
    
  }
  
  /**
   * Returns the set of roles.
   * 
   * @return A set of {@link Role}.
   */
  public Set getRoles()
  {
    // Returns the live, sorted set, so changes made through it affect this object directly.
    return this.roles;
  }
  
  /**
   * Removes the given role.
   * 
   * @param _role The role to remove.
   * @return a boolean value, <code>true</code> if the given role exists in <code>roles</code>.
   */
  public boolean removeRole(Role _role)
  {
    Validate.isTrue(_role != null, "The given role is null");
    // TreeSet removal goes by compareTo, so a role with a null part throws instead of returning
    // false.
    return this.roles.remove(_role);
  }

  /**
   * Reset this object.
   */
  public final void reset ()
  {
    buffer = null;
    credentials.clear ();
    internal = false;
    label = null;
    // Restores the same blank-space default the field starts with, not '\0'.
    language = ' ';
    pgp = null;
    roles.clear();
    loginId = null;
  }
}
