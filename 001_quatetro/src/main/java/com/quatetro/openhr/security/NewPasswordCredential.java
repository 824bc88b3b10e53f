package com.quatetro.openhr.security;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Bean/DTO that represents a user new password credential.
 * <p>
 * <strong>About security</strong>
 * <br>
 * To avoid password exposure password fields are excluded from {@link
 * #toString} method.
 * <p>
 * <strong>About Bean/DTO</strong>
 * <br>
 * The {@link Object#equals} and {@link Object#hashCode} methods have been
 * overriden.
 * <p>
 * {@link Object#clone} functionality has been implemented.
 */
public final class NewPasswordCredential
    implements Credential
{
  /**
   * Contains the serialization version UID
   */
  private static final long serialVersionUID = -4402567202691742161L;

  /**
   * Contains the new password
   */
  private String newPassword;

  /**
   * Builds a {@link NewPasswordCredential} for the given <code>newPassword</code>
   * @param newPassword The password
   */
  public NewPasswordCredential (String newPassword)
  {
    // A null password is accepted here and kept as null.
    this.newPassword = newPassword;
  }

  /**
   * Builds a {@link NewPasswordCredential} without any specific data
   */
  public NewPasswordCredential ()
  {
  }

  /**
   * Builds a {@link NewPasswordCredential} with data from given credential
   * @param credential The credential 
   * @throws IllegalArgumentException If the given credential is <code>null</code>
   */
  public NewPasswordCredential (NewPasswordCredential credential)
      throws IllegalArgumentException
  {
    if (credential == null)
    {
      throw new IllegalArgumentException ("The given credential is null");
    }
    // Copies the string reference only; the two credentials share the same immutable string.
    newPassword = credential.newPassword;
  }

  /**
   * Returns the password.
   * @return The password
   */
  public final String getNewPassword ()
  {
    return newPassword;
  }

  /**
   * Sets this credential's password to given <code>password</code> value.
   * @param password A string containing the password
   */
  public final void setNewPassword (String password)
  {
    this.newPassword = password;
  }

  /**
   * Returns a string representation of this object.<br>
   * The properties above are included but the password field isn't
   * @return A string to display object's data
   */
  @Override
  public final String toString ()
  {
    // The password is replaced by a fixed mask so logging this object never prints it; keep it
    // that way when adding fields.
    return new ToStringBuilder (this)
        .append ("newPassword", "****")
        .toString ();
  }

  /**
   * Returns a copy of this object
   * @return The copy of this object
   */
  @Override
  public final Object clone ()
  {
    NewPasswordCredential credential = null;
    // Both branches end with the same field value; the null case just goes through the no-argument
    // constructor.
    if (newPassword == null)
    {
      credential = new NewPasswordCredential ();
    }
    else
    {
      credential = new NewPasswordCredential (newPassword);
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
   *     <li> <code>obj</code> is an instance of {@link NewPasswordCredential}
   *     <li> The new password of the given object is equal to the new password
   *          of this object
   *     </ul>
   *     Otherwise it returns <code>false</code>
   */
  @Override
  public final boolean equals (Object obj)
  {
    boolean equal = false;
    if (obj instanceof NewPasswordCredential)
    {
      NewPasswordCredential credential = (NewPasswordCredential) obj;
      // StringUtils.equals treats two null passwords as equal, so two empty credentials compare
      // equal.
      equal = StringUtils.equals (newPassword, credential.newPassword);
    }
    return equal;
  }
  
  /**
   * Returns an hash code for this object.
   * <p>
   * It is an hash code of {@link #newPassword} if it isn't <code>null</code>.
   * Otherwise it's hash code of {@link Object#hashCode()} super class method
   */
  @Override
  public final int hashCode ()
  {
    // With a null password the identity hash is used, so two empty credentials are equal but
    // usually hash differently, and can both sit in a HashSet.
    return newPassword == null ? super.hashCode () : newPassword.hashCode ();
  }
}
