/*
 * Provides a user bound to the session itself rather than to a real login. It is backed by a
 * virtual session whose description holds fixed values and whose role list holds a single
 * session-user role. The instance connects during construction, keeps one main conversation
 * "0000", and refuses to create or retrieve others. When built with a wrapped IHRUser, language
 * reads and writes go to that user; otherwise reads fall back to the parent and writes are
 * ignored.
 */
package com.quatetro.openhr.impl;

import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.IHRSessionUser;
import com.quatetro.openhr.IHRUser;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;

public final class HRSessionUserImpl extends HRUserImpl implements IHRSessionUser
{
    private IHRUser user;


    /**
     * Virtual session implementation
     */
    private final class HRSessionUserVirtualSessionImpl extends HRUserImpl.HRVirtualSessionImpl
    {
        /**
         * Filled on the first getRoles call with one HRSessionUserRoleImpl and reused afterwards.
         * getRole depends on this list having exactly one entry.
         */
        private List<IHRRole> roles = null;
		
		
        /**
         * Creates a new HRSessionUserVirtualSessionImpl object.
         */
        private HRSessionUserVirtualSessionImpl(IHRSession session)
        {
            super(VIRTUAL_SESSION_ID);

			UserDescriptionImpl userDescriptionImpl = new UserDescriptionImpl();
			
			// The label embeds the session's application and instance ids, and the connection
			// timestamp records when this virtual session was built.
			userDescriptionImpl.setLabel("Session user for OpenHR session [" + session.getApplicationId() + "," + session.getInstanceId() + "]");
			userDescriptionImpl.setLanguage(session.getDefaultLanguage());

			userDescriptionImpl.setPgp(null);
			userDescriptionImpl.setUserId("SessionUser");
			userDescriptionImpl.setConnectionTimestamp(new Timestamp(System.currentTimeMillis()));
			userDescriptionImpl.setUserDossierDataStructure(null);
			userDescriptionImpl.setUserDossierNudoss(0);
			userDescriptionImpl.setBuffer("");
			
			userDescription = userDescriptionImpl;
        }
        
        
        public final synchronized List<IHRRole> getRoles()
        {
            if(roles == null)
            {
                List<IHRRole> list = new ArrayList<IHRRole>();
				
                list.add(new HRSessionUserRoleImpl());
				
                roles = list;
            }
            
            return roles;
        }
        
        
        public boolean isValid()
        {
            // It is always valid
            return true;
        }
        
    }
	
	
    /**
     * Creates a new HRSessionUserImpl object.
     */
    HRSessionUserImpl(IHRSession session)
    {
        // We are in connecting state
        setState(State.CONNECTING);

        // The state moves from CONNECTING to CONNECTED only after the session, the virtual session
        // and conversation "0000" are in place. That conversation is kept as the main one.
        this.session = session;
        virtualSession = new HRSessionUserVirtualSessionImpl(session);
        mainConversation = registerConversation("0000");

        // We are now in connected state
        setState(State.CONNECTED);
    }
	
    
    /**
     * Creates a new HRSessionUserImpl object
     */
    HRSessionUserImpl(IHRSession session, IHRUser user)
    {
        // Runs the full one-argument setup first, so a null user is rejected with
        // IllegalArgumentException only after the instance is already connected.
        this(session);

		Validate.isTrue(user != null, "The given user is null");

		this.user = user;
    }


    public final void connect()
    {
        // Reconnects only when the owning session exists and reports itself connected; otherwise
        // the state is left unchanged.
        if(!isConnected())
        {
            boolean sessionConnected = (session != null) && session.isConnected();

			if(sessionConnected)
				setState(State.CONNECTED);
        }
    }
	
	
    public final void disconnect()
    {
        if(isConnected())
            setState(State.DISCONNECTED);
    }
	

	protected IHRConversation newConversation(String conversationNumber)
	{
    	// The conversation number is not used, and each call returns a new conversation bound to
    	// this user.
    	return new HRSessionUserConversationImpl(this);
	}


    /**
     * This is not supported
     */
    public IHRConversation createConversation()
    {
        throw new UnsupportedOperationException("A session user can't create new conversations");
    }
    
    
    /**
     * This is not supported
     */
    public IHRConversation retrieveConversation(String conversationNumber) 
    {
    	throw new UnsupportedOperationException("A session user can't retrieve conversations");
    }
    
	
	/**
	 * Retrieves the session user's role.
	 *
	 *
	 * @return    The role value
	 */
	public IHRRole getRole()
	{
		// Returns the first, and only, role from the virtual session's list.
		return getRoles().iterator().next();
	}
	

	/*
	 * (non-Javadoc)
	 * @see com.quatetro.openhr.impl.HRUserImpl#getBlobDirectory()
	 */
	public File getBlobDirectory()
	{
		return super.getBlobDirectory();
	}


	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRSessionUser#getUser()
	 */
	public IHRUser getUser()
	{
		return user;
	}


	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRUser#setLanguage(char)
	 */
	public final void setLanguage(char language)
	{
		// Without a wrapped user, the new language is dropped.
		if(user != null)
			user.setLanguage(language);
	}
	
	
	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRUser#getLanguage()
	 */
	public char getLanguage()
	{
		// Without a wrapped user, the language comes from the parent.
		if(user != null)
			return user.getLanguage();
		
		return super.getLanguage();
	}
}
