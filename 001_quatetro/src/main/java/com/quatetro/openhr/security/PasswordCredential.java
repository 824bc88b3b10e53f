package com.quatetro.openhr.security;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Bean/DTO that represents a user's password credential.
 * <p>
 * <strong>About security</strong>
 * <br>
 * To avoid password exposure password field is excluded from {@link
 * #toString} method.
 * <p>
 * <strong>About Bean/DTO</strong>
 * <br>
 * The {@link Object#equals} and {@link Object#hashCode} methods have been
 * overriden.  
 * <p>
 * {@link Object#clone} functionality has been implemented.
 */
public final class PasswordCredential
    implements Credential
{
  /**
   * Contains the serialization version UID
   */
  private static final long serialVersionUID = 7426934671645988076L;

  /**
   * Contains the password
   */
  private String password;

  /**
   * Builds a {@link PasswordCredential} for the given <code>password</code>
   * @param password The password
   */
  public PasswordCredential (String password)
  {
    // A null password is accepted here and kept as null.
    this.password = password;
  }

  /**
   * Builds a {@link PasswordCredential} without any specific data
   */
  public PasswordCredential ()
  {
  }

  /**
   * Builds a {@link PasswordCredential} with data from given credential
   * @param credential The credential 
   * @throws IllegalArgumentException If the given credential is <code>null</code>
   */
  public PasswordCredential (PasswordCredential credential) throws IllegalArgumentException
  {
    if (credential == null)
    {
      throw new IllegalArgumentException ("The given credential is null");
    }
    // Copies the string reference only; the two credentials share the same immutable string.
    this.password = credential.password;
  }

  /**
   * Returns the password.
   * @return The password
   */
  public final String getPassword ()
  {
    return password;
  }

  /**
   * Sets this credential's password to given <code>password</code> value.
   * @param password A string containing the password
   */
  public final void setPassword (String password)
  {
    this.password = password;
  }

  /**
   * Returns a string representation of this credential.<br>
   * The properties above are included but the password field isn't
   * @return A string to display object's data
   */
  @Override
  public final String toString ()
  {
    // The password is replaced by a fixed mask so logging this object never prints it.
    return new ToStringBuilder (this)
        .append ("password", "****")
        .toString ();
  }

  /**
   * Returns a copy of this object
   * @return The copy of this object
   */
  @Override
  public final Object clone ()
  {
    PasswordCredential credential = null;
    // Both branches end with the same field value; the null case just goes through the no-argument
    // constructor.
    if (password == null)
    {
      credential = new PasswordCredential ();
    }
    else
    {
      credential = new PasswordCredential (password);
    }
    return credential;
  }

  /**
   * Returns <code>true</code> if the given <code>obj</code> is equal to this
   * object
   * @param obj The object to compare to this object
   * @return <code>true</code> if the given <code>obj</code> is equal to this
   *     object.
   *     <br>
   *     This is the case if:
   *     <ul>
   *     <li> <code>obj</code> isn't <code>null</code>
   *     <li> <code>obj</code> is an instance of {@link PasswordCredential}
   *     <li> The password of the given object is equal to the password
   *          of this object
   *     </ul>
   *     Otherwise it returns <code>false</code>
   */
  @Override
  public final boolean equals (Object obj)
  {
    boolean equal = false;
    if (obj instanceof PasswordCredential)
    {
      PasswordCredential credential = (PasswordCredential) obj;
      // StringUtils.equals treats two null passwords as equal.
      equal = StringUtils.equals (password, credential.password);
    }
    return equal;
  }
  
  /**
   * Returns an hash code for this object.
   * <p>
   * It is an hash code of {@link #password} if it isn't <code>null</code>.
   * Otherwise it's hash code of {@link Object#hashCode()} super class method
   */
  @Override
  public final int hashCode ()
  {
    // With a null password the identity hash is used, so two equal empty credentials usually hash
    // differently.
    return password == null ? super.hashCode () : password.hashCode ();
  }
}
