package com.quatetro.openhr.security;

import com.quatetro.openhr.RoleUtils;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Class used to store roles information.
 */
public class Role
  implements Serializable, Comparable<Role>
{
  /** This class's serial version UID */
  private static final long serialVersionUID = 7744967940343877689L;

  /** Role's template */
  private String template;

  /** Role's parameter */
  private String parameter;

  /**
   * Constructs a new role.
   *
   * @param _template the template's role.
   * @param _parameter the parameter's role.
   */
  public Role(String _template, String _parameter)
  {
    // Null values are accepted here, but compareTo then fails on them.
    this.template = _template;
    this.parameter = _parameter;
  }

  /**
   * Constructs a new uninitialized role.
   */
  public Role()
  {
  }

  /**
   * Returns the parameter of this role.
   */
  public String getParameter()
  {
    return this.parameter;
  }

  /**
   * Returns the template of this role.
   */
  public String getTemplate()
  {
    return this.template;
  }

  /**
   * Defines the parameter of this role.
   */
  public void setParameter(String _parameter)
  {
    this.parameter = _parameter;
  }

  /**
   * Defines the template of this role.
   */
  public void setTemplate(String _template)
  {
    this.template = _template;
  }

  /**
   * Returns this role in canonical form.
   *
   * @return the canonical form of the template and the parameter
   * @see com.quatetro.openhr.RoleUtils#formatCanonicalForm
   */
  public String getCanonicalForm()
  {
    // Both fields are passed as they are, even when null.
    return RoleUtils.formatCanonicalForm(this.template, this.parameter);
  }

  /**
   * Returns a string containing a human readable form of the template and the parameter for
   * this role.
   */
  public String toString()
  {
    return (new ToStringBuilder(this))
          .append("template", this.template)
          .append("parameter", this.parameter)
          .toString();
  }

  /**
   * Indicates whether some other object is "equal to" this one.
   *
   * @param obj the object with which to compare.
   * @return <code>true</code> if this object is the same as the obj argument;
   *         <code>false</code> otherwise.
   */
  public boolean equals(Object obj)
  {
    boolean equal = false;
    
    // The instanceof test already rejects null; the explicit null check adds nothing.
    if (obj != null && obj instanceof Role)
    {
      Role role = (Role)obj;
      // Null-safe field comparison, so two uninitialised roles are equal.
      equal = StringUtils.equals(this.template, role.template) && 
              StringUtils.equals(this.parameter, role.parameter);
    }
    
    return equal;
  }

  /**
   * Returns a hash code for this object.
   */
  public int hashCode()
  {
    // Hashes the same two fields that equals compares, as the equals/hashCode contract requires.
    return (new HashCodeBuilder(19, 51))
          .append(this.template)
          .append(this.parameter)
          .toHashCode();
  }

  //--------------------------------------------------------------------------
  // java.lang.Comparable
  //--------------------------------------------------------------------------

  /**
   * Compares this object to the specified object.
   *
   * @param role The object to compare this <code>Role</code> against.
   *
   * @return 0 if they are equal, a negative number
   *         if role's template (then parameter) is before the specified object's one in
   *         alphabetical order, a positive number if it's after.
   */
  public int compareTo(Role role)
  {
    // Throws NullPointerException if either template is null. Roles sit in a TreeSet in
    // UserDescription, so a null template fails when it is added there.
    int compareTo = this.template.compareTo(role.template);
    if (compareTo == 0)
    {
      // Parameters are compared only when the templates tie; a null parameter then throws.
      compareTo = this.parameter.compareTo(role.parameter);
    }
    return compareTo;
  }
}
