package com.quatetro.openhr.security;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents the notifications returned by an authentication process (<em>bind</em>, 
 * <em>change password</em>, <em>update user description</em>).
 *
 */
public class Notifications extends ArrayList
{
  
  /** This class's unique identifier */
  private static final long serialVersionUID = 6760226667486529822L;
  
  /**
   * Creates an empty <code>Notifications</code>.
   *
   */
  public Notifications()
  {
  	
  }
  
  /**
   * Creates a new <code>Notifications</code> containing all of elements in the specified 
   * collection (this collection's elements will copied by reference).
   *
   * @param _notifications The specified collection
   */
  public Notifications(Notifications _notifications)
  {
    // A null source yields an empty list instead of an exception.
    if (_notifications != null)
    {
      this.addAll(_notifications);
    }
  }
  
  
  /**
   * Returns a copy of this object and a copy of its elements.
   * 
   * @return A copy of this object
   */
  public Object clone()
  {
    Notifications notif;
    // The superclass copy holds the same element references; the loop below replaces each with its
    // own clone to make the copy deep.
    notif = (Notifications)super.clone();
    
    for(int i = 0; i < notif.size(); i++)
    {
      Authentication.Notification curNotif = (Authentication.Notification)notif.get(i);
      
      // Null entries are allowed by add and set, so they are kept as null in the copy.
      if (curNotif != null)
      {
        try
        {
          // This goes through the overridden set, so each clone is type-checked again.
          notif.set(i,curNotif.clone());
        }
        catch(CloneNotSupportedException e)
        {
          // The checked clone failure is rethrown unchecked because clone here declares no
          // exceptions.
          throw new RuntimeException("Unable to clone object "+curNotif); 
        }
      }
    }
    
    return notif;
  }
  
  
  /**
   * Indicates if this <code>Notifications</code> contains a notification 
   * of type <code>Warning</code>.
   *  
   * @return <code>true</code> if contains at least once notification of type 
   *         <code>Warning</code> otherwise returns <code>false</code>.
   * @see Notifications#hasError()
   */
  public boolean hasWarning()
  {
    boolean result = false;
    Iterator iter = iterator();
    
    while(iter.hasNext())
    {
      Object curObject = iter.next();
      // Matching is by instanceof, so subclasses of Warning also count.
      if (curObject instanceof Authentication.Warning)
      {
        result = true; 
        break;
      }
    }
    
    return result;
  }
  
  
  /**
   * Indicates if this <code>Notifications</code> contains a notification 
   * of type <code>Error</code>.
   *  
   * @return <code>true</code> if contains at least once notification of type 
   *         <code>Error</code> otherwise returns <code>false</code>.
   * @see Notifications#hasWarning()
   */
  public boolean hasError()
  {
    boolean result = false;
    Iterator iter = iterator();
    
    while(iter.hasNext())
    {
      Object curObject = iter.next();
      // Matching is by instanceof, so subclasses of Error also count.
      if (curObject instanceof Authentication.Error)
      {
        result = true; 
        break;
      }
    }
    
    return result;
  }

  
  /**
   * Indicates if this <code>Notifications</code> contains at least one notification.
   * @return <code>true</code> if contains at least one notification otherwise 
   *          returns <code>false</code>.
   */
  public boolean hasNotification()
  {
    // Null entries count as notifications here, so this can be true while hasWarning and hasError
    // are both false.
    return !(isEmpty());
  }

  
  /**
   * Returns the number of warnings in this <code>Notifications</code>.
   * @return the number of warnings.
   * @see Notifications#getNotificationCount()
   */
  public int getWarningCount()
  {
    int count = 0;
    Iterator iter = iterator();
    
    while(iter.hasNext())
    {
      Object curObject = iter.next();
      if (curObject instanceof Authentication.Warning)
      {
        count ++;
      }
    }
    
    return count;
  }

  
  /**
   * Returns the number of errors in this <code>Notifications</code>.
   * @return the number of errors.
   * @see Notifications#getNotificationCount()
   */
  public int getErrorCount()
  {
    int count = 0;
    Iterator iter = iterator();
    
    while(iter.hasNext())
    {
      Object curObject = iter.next();
      if (curObject instanceof Authentication.Error)
      {
        count ++;
      }
    }
    
    return count;
  }
  
  
  /**
   * Returns the total number of notifications in this <code>Notifications</code>.
   * @return the total number of notifications.
   * @see Notifications#getWarningCount()
   * @see Notifications#getErrorCount()
   */
  public int getNotificationCount()
  {
    // Includes null entries and any notification that is neither a warning nor an error, so it can
    // exceed warnings plus errors.
    return size();
  }


  /**
   * Returns a <code>List</code> containing the list of notifications.
   * @return a <code>List</code> containing all the notifications.
   */
  public List getNotifications()
  {
    // Returns a fresh list; changes to it do not affect this object, but the elements are shared.
    return new ArrayList(this); 
  }
  
  /**
   * Returns a <code>List</code> containing the list of warnings.
   * @return a <code>List</code> containing all the warnings.
   */
  public List getWarnings()
  {
    List list = new ArrayList();
    Iterator iter = iterator();
    
    while(iter.hasNext())
    {
      Object curObject = iter.next();
      if (curObject instanceof Authentication.Warning)
      {
        list.add(curObject);
      }
    }
    return list;
  }
      
  

  /**
   * Returns a <code>List</code> containing the list of errors.
   * @return a <code>List</code> containing all the errors.
   */
  public List getErrors()
  {
    List list = new ArrayList();
    Iterator iter = iterator();
  
    while(iter.hasNext())
    {
      Object curObject = iter.next();
      if (curObject instanceof Authentication.Error)
      {
        list.add(curObject);
      }
    }
  
    return list;
  }
  
  
  /**
   * @see java.util.ArrayList#add(int, Object)
   */
  public void add(int index, Object element)
  {
    // Null is let through unchecked, so the list may hold null entries.
    if (element != null)
    {
      assertTypeIsValid(element);
    }
    super.add(index,element);
  }

  
  /**
   * @see java.util.ArrayList#add(Object)
   */
  public boolean add(Object o)
  {
    if (o != null)
    {
      assertTypeIsValid(o);
    }
    return super.add(o);
  }

  /**
   * @see java.util.ArrayList#set(int, Object)
   */  
  public Object set(int index, Object element)
  {
    if (element != null)
    {
      assertTypeIsValid(element);
    }
    return super.set(index,element);
  }  

  
  /**
   * Indicates if the given element's type is valid. 
   * <p> 
   * In order to be valid the given element must be an 
   * instance of {@link com.quatetro.openhr.security.Authentication.Notification}.
   * <p>
   * @param element The element to test
   * @exception IllegalArgumentException thrown if the given element's type isn't valid.
   */
  private void assertTypeIsValid(Object element)
  {
    if (!(element instanceof Authentication.Notification))
    {
      // Only reached with a non-null element, so calling toString on it cannot throw a
      // NullPointerException.
      throw new IllegalArgumentException(
          "The given element <" 
          + element.toString()
          + "> isn't an instance of " 
          + Authentication.Notification.class.getName());
    }
  }
  
}
