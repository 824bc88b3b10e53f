package com.quatetro.openhr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * A manager that stores an object into the disk and loads it.
 * <p>
 * This class has no thread-safe implementation. Be aware of collaboration issues when using this class in multiple threads!
 */
public final class SessionCacheManager
{
	private static final String SESSIONID_FILENAME = "session.id";
	private static final String PROP_IP = "IPAddress";
	private static final String PROP_CACHEDIR = "CacheDir";
	private static final String PROP_CLASSURL = "SessionURL";
	private static final String PROP_APPLICATION_ID = "ApplicationID";
	private static final String PROP_INSTANCE_ID = "InstanceID";

	/**
	 * Null means the directory could not be used; save and loadObject then do nothing and return
	 * false or null.
	 */
	private final File cacheDir;
	private Properties m_propSession;
	/**
	 * Creates a new cache manager.
	 * <p>
	 * After initializing the cache directory, the constructor will analyze the local host and will search for a previous session in the
	 * given cache directory. If another session class used the same cache directory on this host, it logs a warning message.
	 * 
	 * @param cacheDir
	 *            The path to the cache directory.
	 */
	public SessionCacheManager (String cacheDir)
	{
		m_propSession = new Properties ();
		if (cacheDir == null)
		{
			OPHRCLogger.main.error ("3039");
			this.cacheDir = null;
			return;
		}
		File f = new File (cacheDir);
		// mkdirs is only attempted when the path does not exist; an existing regular file falls
		// through to the isDirectory check.
		if (f.exists ()==false && f.mkdirs () == false)
		{
			OPHRCLogger.main.error ("3040", f.getAbsolutePath ());
			this.cacheDir = null;
			return;
		}
		if (f.isDirectory () == false)
		{
			OPHRCLogger.main.error ("3041", f.getAbsolutePath ());
			this.cacheDir = null;
			return;
		}
		this.cacheDir = f;
		OPHRCLogger.main.info ("1047", this.cacheDir.getAbsolutePath ());

		// load session.id
		try
		{
			File fProp = getFile (SESSIONID_FILENAME);
			// No session file yet means a first run on this directory, so there is nothing to
			// compare.
			if (fProp.exists () == false)
				return;
			FileInputStream fis = new FileInputStream (fProp);
			m_propSession.load (fis);
			fis.close ();
		}
		catch (IOException e)
		{
			OPHRCLogger.main.error ("9999", e);
		}

		// check if we appear instance from the same IP before
		String sIPOld = m_propSession.getProperty (PROP_IP);
		if (sIPOld == null)
			return;
		try
		{
			// The remaining checks only apply when the saved address resolves to this host.
			if (InetAddress.getLocalHost ().equals (InetAddress.getByName (sIPOld)) == false)
				return;
		}
		catch (UnknownHostException e)
		{
			OPHRCLogger.main.debug ("Cannot resolve host", e);
			return;
		}
		// check if we appear instance with the same class before
		String sHRSessionOld = m_propSession.getProperty (PROP_CLASSURL);
		if (sHRSessionOld == null)
			return;
		URL urlOld;
		try
		{
			urlOld = new URL (sHRSessionOld);
		}
		catch (MalformedURLException e)
		{
			OPHRCLogger.main.debug ("Cannot resolve URL", e);
			return;
		}
		// The same session class location means the previous session belongs to this installation,
		// so no warning is needed.
		if (urlOld.equals (getSessionURL ()))
			return;
		// check if we appear instance with the same cache directory before
		String sOldCacheDir = m_propSession.getProperty (PROP_CACHEDIR);
		if (sOldCacheDir == null)
			return;
		File fOldCacheDir = new File (sOldCacheDir);
		try
		{
			// Canonical files make differently written paths to one directory compare equal.
			if (fOldCacheDir.getCanonicalFile ().equals (this.cacheDir.getCanonicalFile ()))
			{
				OPHRCLogger.main.warn ("2011", cacheDir);
			}
		}
		catch (IOException e)
		{
			OPHRCLogger.main.error ("9999", e);
		}
	}
    /**
     * Saves an object in the cache directory.
     * <p>
     * If the name of the file already exists, it will be replaced with this object without warnings.
     * @param filename  The name of the file (without path). It cannot be blank.
     * @param objectValue   The value of the object to save. Cannot be null.
     * @return      True if the object is saved successfully.
     */
	public boolean save (String filename, Object objectValue)
	{
		if (cacheDir == null)
			return false;
		
		ObjectOutputStream oos = null;
		try
		{
			// createFOS truncates any existing file, so a failed write leaves a partial or empty
			// file behind.
			oos = new ObjectOutputStream (createFOS (filename));
			oos.writeObject (objectValue);
			oos.flush ();
			return true;
		}
		catch (IOException e)
		{
			OPHRCLogger.main.error ("9999", e);
			return false;
		}
		finally
		{
			if (oos!=null)
				try {oos.close();}catch (IOException ignore) {}
		}
	}

    /**
     * Loads an object from the cache directory.
     * @param filename  The name of the file to load the object. It cannot be blank.
     * @return  The object that is loaded from the cache directory or null if this attempt fails.
     */
	public Object loadObject (String filename)
	{
		Object result = null;
		if (cacheDir != null)
		{
			ObjectInputStream ois = null;
			try
			{
				ois = new ObjectInputStream (createFIS (filename));
				result = ois.readObject ();
			}
			catch (FileNotFoundException e)
			{
				// a missing file means nothing was cached
			}
			catch (Exception e)
			{
				OPHRCLogger.main.error ("9999", e);
			}
			finally
			{
				if (ois!=null)
					try {ois.close();}catch (IOException ignore) {}
			}
		}
		return result;
	}
    
    /**
     * Retrieve the previous instance ID, which was used in the current HostID, if any.
     * 
     * @return The instance ID which was previously used on the current Host, which belongs to the current environment. If there isn't
     *         previous or this operation cannot retrieve the previous instance ID, it will return a blank string (""). 
     *         
     */
	public String getPreviousInstanceId ()
	{
        // Same host and session class checks as the constructor; the saved ID only counts when
        // both match.
        String sIPOld = m_propSession.getProperty (PROP_IP);
        if (sIPOld == null)
                return "";
        try
        {
            if (InetAddress.getLocalHost ().equals (InetAddress.getByName (sIPOld)) == false)
                return "";
        }
        catch (UnknownHostException e)
        {
            OPHRCLogger.main.error ("9999", e);
            return "";
        }
        // check if we appear instance with the same class before
        String sHRSessionOld = m_propSession.getProperty (PROP_CLASSURL);
        if (sHRSessionOld == null)
                return "";
        URL urlOld;
        try
        {
                urlOld = new URL (sHRSessionOld);
        }
        catch (MalformedURLException e)
        {
                OPHRCLogger.main.debug ("Cannot resolve URL", e);
                return "";
        }
        if (urlOld.equals (getSessionURL ()) == false)
        		return "";
        // May return null if the file lacks the key, despite the blank-string convention for other
        // failures.
        return m_propSession.getProperty (PROP_INSTANCE_ID);
	
	}
	
    /**
     * Retrieve the previous application ID, which was used in the current HostID, if any.
     * 
     * @return The application ID which was previously used on the current Host, which belongs to the current environment. If there isn't
     *         previous or this operation cannot retrieve the previous application ID, it will return a blank string (""). 
     *         
     */
	public String getPreviousApplicationId ()
	{
        String sIPOld = m_propSession.getProperty (PROP_IP);
        if (sIPOld == null)
                return "";
        try
        {
            if (InetAddress.getLocalHost ().equals (InetAddress.getByName (sIPOld)) == false)
                return "";
        }
        catch (UnknownHostException e)
        {
            OPHRCLogger.main.error ("9999", e);
            return "";
        }
        // check if we appear instance with the same class before
        String sHRSessionOld = m_propSession.getProperty (PROP_CLASSURL);
        if (sHRSessionOld == null)
                return "";
        URL urlOld;
        try
        {
                urlOld = new URL (sHRSessionOld);
        }
        catch (MalformedURLException e)
        {
                OPHRCLogger.main.debug ("Cannot resolve URL", e);
                return "";
        }
        if (urlOld.equals (getSessionURL ()) == false)
        		return "";
        return m_propSession.getProperty (PROP_APPLICATION_ID);
	
	}
	
	/**
	 * Save a session file for this Host and cache directory.
	 * 
	 * @param applicationId The ID of the application
	 * @param instanceId The instance ID
	 */
	public void saveSessionIDFile (String applicationId, String instanceId)
	{
		if (cacheDir == null)
			return;
		Properties prop = new Properties ();
		try
		{
			// If the host cannot be resolved the address entry is omitted, so later reads treat
			// the file as from another host.
			prop.setProperty (PROP_IP, InetAddress.getLocalHost ().getHostAddress ());
		}
		catch (UnknownHostException e)
		{
			OPHRCLogger.main.error ("9999", e);
		}
		prop.setProperty (PROP_CACHEDIR, cacheDir.getAbsolutePath ());
		prop.setProperty (PROP_CLASSURL, getSessionURL ().toString ());
		// Properties rejects null values, so both IDs must be non-null.
		prop.setProperty (PROP_APPLICATION_ID, applicationId);
		prop.setProperty (PROP_INSTANCE_ID, instanceId);
		try
		{
			FileOutputStream fos = createFOS (SESSIONID_FILENAME);
			prop.store (fos, null);
			fos.close ();
		}
		catch (IOException e)
		{
			OPHRCLogger.main.error ("9999", e);
		}
	}
	/**
	 * Delete the session file
	 * @return true, if the file was deleted, false otherwise
	 */
	public boolean deleteSessionIDFile ()
	{
		return delete (SESSIONID_FILENAME);
	}
	
    /**
     * Deletes the file from the cache directory.
     * @param filename  The name of the file. It cannot be blank.
     * @return  True if the file is deleted.
     */
	boolean delete (String filename)
	{
		return getFile (filename).delete ();
	}
	
	private File getFile (String filename)
	{
		return new File (cacheDir, filename);
	}
	
	private FileOutputStream createFOS (String filename) throws IOException
	{
		return new FileOutputStream (getFile (filename));
	}
	private FileInputStream createFIS (String filename) throws IOException
	{
		return new FileInputStream (getFile (filename));
	}
	private URL getSessionURL ()
	{
		// The class file's URL identifies which copy of the library is loaded, letting sessions
		// from another installation be told apart.
		return IHRSession.class.getResource ("/" +IHRSession.class.getName ().replace ('.', '/') + ".class");
	}
	
	public File getCacheDirectory ()
	{
		return cacheDir;
	}
}
