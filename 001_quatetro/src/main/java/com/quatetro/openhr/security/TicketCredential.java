package com.quatetro.openhr.security;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Bean/DTO that represents a user ticket credential.
 * <p>
 * <strong>About security</strong>
 * <br>
 * To avoid ticket exposure the ticket field is excluded from {@link
 * #toString} method.
 * <p>
 * <strong>About Bean/DTO</strong>
 * <br>
 * The {@link Object#equals} and {@link Object#hashCode} methods have been
 * overriden.  
 * <p>
 * {@link Object#clone} functionality has been implemented.
 */
public final class TicketCredential
    implements Credential
{
  /**
   * Contains the serialization version UID
   */
  private static final long serialVersionUID = 6818858595734551610L;

  /**
   * Contains the ticket
   */
  private String ticket;

  /**
   * Builds a {@link TicketCredential} for the given <code>ticket</code>
   * @param ticket The ticket
   */
  public TicketCredential (String ticket)
  {
    // A null ticket is accepted here and kept as null.
    this.ticket = ticket;
  }

  /**
   * Builds a {@link TicketCredential} without any specific data
   */
  public TicketCredential ()
  {
  }

  /**
   * Builds a {@link TicketCredential} with data from given credential
   * @param credential The credential 
   * @throws IllegalArgumentException If the given credential is <code>null</code>
   */
  public TicketCredential (TicketCredential credential) throws IllegalArgumentException
  {
    if (credential == null)
    {
      throw new IllegalArgumentException ("The given credential is null");
    }
    // Copies the string reference only; the two credentials share the same immutable string.
    this.ticket = credential.ticket;
  }

  /**
   * Returns the ticket.
   * @return The ticket
   */
  public final String getTicket ()
  {
    return ticket;
  }

  /**
   * Sets this credential's ticket to given <code>ticket</code> value.
   * @param ticket A string containing the ticket
   */
  public final void setTicket (String ticket)
  {
    this.ticket = ticket;
  }

  /**
   * Returns a string representation of this credential.<br>
   * The properties above are included but the ticket field isn't
   * @return A string to display object's data
   */
  @Override
  public final String toString ()
  {
    // The ticket is replaced by a fixed mask so logging this object never prints it.
    return new ToStringBuilder (this)
        .append ("ticket", "****")
        .toString ();
  }

  /**
   * Returns a copy of this object
   * @return The copy of this object
   */
  @Override
  public final Object clone ()
  {
    TicketCredential credential = null;
    // Both branches end with the same field value; the null case just goes through the no-argument
    // constructor.
    if (ticket == null)
    {
      credential = new TicketCredential ();
    }
    else
    {
      credential = new TicketCredential (ticket);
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
   *     <li> <code>obj</code> is an instance of {@link TicketCredential}
   *     <li> The ticket of the given object is equal to the ticket
   *          of this object
   *     </ul>
   *     Otherwise it returns <code>false</code>
   */
  @Override
  public final boolean equals (Object obj)
  {
    boolean equal = false;
    if (obj instanceof TicketCredential)
    {
      TicketCredential credential = (TicketCredential) obj;
      // StringUtils.equals treats two null tickets as equal.
      equal = StringUtils.equals (ticket, credential.ticket);
    }
    return equal;
  }
  
  /**
   * Returns an hash code for this object.
   * <p>
   * It is an hash code of {@link #ticket} if it isn't <code>null</code>.
   * Otherwise it's hash code of {@link Object#hashCode()} super class method
   */
  @Override
  public final int hashCode ()
  {
    // With a null ticket the identity hash is used, so two equal empty credentials usually hash
    // differently.
    return ticket == null ? super.hashCode () : ticket.hashCode ();
  }
}
