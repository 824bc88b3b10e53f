/*
 * Holds the JDBC connection settings read from an HRCONNECTIONJDBC element. The driver, URL, user
 * and password always come from its attributes. When profiles are enabled, the constructor also
 * reads each HRJDBCPROFIL descendant into an insertion-ordered map keyed by profile id and
 * requires that a DEFAULT profile exists. Every profile accessor checks the enabled flag first and
 * throws when it is off.
 */
package com.quatetro.openhr.topology.impl;

import com.quatetro.openhr.topology.IJdbcConnector;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JdbcConnector implements IJdbcConnector
{
  
  /**
   * Value object whose equality covers id, user and password together.
   */
  private static final class ProfileImpl implements Profile
  {
    
      private ProfileImpl(String id, String user, String password)
      {
        Validate.isTrue(!StringUtils.isBlank(id),"The given profile id <"+id+"> is blank");
        this.id = id;
        this.user = user;
        this.password = password;
      }
      
      public String getId()
      {
        return this.id;
      }
      
      public String getPassword()
      {
        return this.password;
      }
      
      public String getUser()
      {
        return this.user;
      }
      
      /**
       * The password is never printed; asterisks stand in for it.
       */
      public String toString()
      {
        return "Profile[id="+this.id+", user="+this.user+", password=****]";
      }
      
      public boolean equals(Object obj)
      {
        if (obj == null)
        {
          return false;
        }
        if (obj == this)
        {
          return true;
        }
        if (obj instanceof ProfileImpl)
        {
          ProfileImpl profile = (ProfileImpl)obj;
          return 
            StringUtils.equals(this.id,profile.id) &&
            StringUtils.equals(this.user,profile.user) &&
            StringUtils.equals(this.password,profile.password);
        }
        return false;
      }
      
      /**
       * Starts at 11 and folds in each part as 23 * hash + part. A null user or password is
       * skipped, which matches equals, where two nulls compare equal. id is never null, because
       * the constructor rejects blank ids.
       */
      public int hashCode()
      {
        int hash = 11;
        hash = 23 * hash + this.id.hashCode();
        if (this.user != null)
        {
          hash = 23 * hash + this.user.hashCode();
        }
        if (this.password != null)
        {
          hash = 23 * hash + this.password.hashCode();
        }
        return hash;
      }
      
      private final String id;
      private final String user;
      private final String password;

  }
      
  JdbcConnector(Element connectorElement, boolean jdbcProfilesEnabled)
  {
      Validate.isTrue(connectorElement != null,"The given connector element is null");
      Validate.isTrue("HRCONNECTIONJDBC".equals(connectorElement.getTagName()),
          "The given element should be named <HRCONNECTIONJDBC>");
      this.driverClass = connectorElement.getAttribute("ConnectionDriver");
      this.password = connectorElement.getAttribute("ConnectionPswd");
      this.url = connectorElement.getAttribute("ConnectionURL");
      this.user = connectorElement.getAttribute("ConnectionUser");
      this.jdbcProfilesEnabled = jdbcProfilesEnabled;
      if (this.jdbcProfilesEnabled)
      {
        NodeList nodes = connectorElement.getElementsByTagName("HRJDBCPROFIL");
        // A repeated ProfilId replaces the earlier entry; a blank one makes ProfileImpl's Validate
        // throw IllegalArgumentException.
        for (int i = 0; (nodes != null) && (i < nodes.getLength()); i++)
        {
            Element element = (Element) nodes.item(i);
            String id = element.getAttribute("ProfilId");
            String user = element.getAttribute("ConnectionUser");
            String password = element.getAttribute("ConnectionPswd");
            this.profiles.put(id, new ProfileImpl(id,user,password));
        }
        // Checked only after all profiles are read, so DEFAULT may appear anywhere in the list.
        if (!this.profiles.containsKey(IJdbcConnector.DEFAULT_PROFILE_ID))
        {
          throw new RuntimeException("Unable to find the connector's default profile <"+
              IJdbcConnector.DEFAULT_PROFILE_ID+
              ">. The deployed system topology is incomplete.");
        }
      }
  }

  public String getDriverClass()
  {
      return this.driverClass;
  }

  public String getPassword()
  {
      return this.password;
  }

  public String getURL()
  {
      return this.url;
  }

  public String getUser()
  {
      return this.user;
  }
  
  /**
   * Guard for the profile methods: when profiles are disabled the map stays empty, and this turns
   * what would be null or empty results into an UnsupportedOperationException.
   */
  @SuppressWarnings("boxing")
  private void assertJdbcProfilesEnabled()
  {
    if (!this.jdbcProfilesEnabled)
    {
      throw new UnsupportedOperationException("Method isn't supported because the JDBC profiles "+
          "aren't enabled (see installed fixes)");
    }
  }

  public Profile getProfile(String id)
  {
    assertJdbcProfilesEnabled();
    return this.profiles.get(id);
  }

  /**
   * Returns a HashSet copy, which loses the document order kept by the LinkedHashMap.
   */
  public Set<Profile> getProfiles()
  {
    assertJdbcProfilesEnabled();
    return new HashSet<Profile>(this.profiles.values());
  }
  
  /**
   * Never null once construction has succeeded with profiles enabled, because the constructor
   * requires the DEFAULT entry.
   */
  public Profile getDefaultProfile()
  {
    assertJdbcProfilesEnabled();
    return this.getProfile(IJdbcConnector.DEFAULT_PROFILE_ID);
  }

  private String driverClass;

  private transient String password;

  private String url;

  private String user;
  
  /**
   * Maps profile id to profile in document order; it stays empty when profiles are disabled.
   */
  private final Map<String,Profile> profiles = new LinkedHashMap<String,Profile>();
  
  private final boolean jdbcProfilesEnabled;

}
