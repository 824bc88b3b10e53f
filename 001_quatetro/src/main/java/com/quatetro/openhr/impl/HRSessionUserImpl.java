/*
 * Acts as the built-in user of an OpenHR session. The constructor moves the inherited state from
 * CONNECTING to CONNECTED while it attaches the session, a private virtual session and a main
 * conversation numbered "0000". The virtual session carries a generated user description and
 * lazily supplies one HRSessionUserRoleImpl as its roles. An optional wrapped IHRUser takes over
 * language reads and writes. connect and disconnect only change the inherited state, and creating
 * or retrieving further conversations throws UnsupportedOperationException.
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

public final class HRSessionUserImpl extends HRUserImpl implements IHRSessionUser {
   
   private final class HRSessionUserVirtualSessionImpl extends HRVirtualSessionImpl {

      private List<IHRRole> roles = null;
      
      private HRSessionUserVirtualSessionImpl(IHRSession session) {
         
         super(IHRSessionUser.VIRTUAL_SESSION_ID);
         
         // The description is built from the owning session's application id, instance id and
         // language, with no dossier, a zero dossier number and an empty buffer.
         UserDescriptionImpl d = new UserDescriptionImpl();
         d.setLabel("Session user for OpenHR session [" + session.getApplicationId() + "," + session.getInstanceId() + "]");
         d.setLanguage(session.getLanguage());
         d.setPgp(null);
         d.setUserId("SessionUser");
         // The connection timestamp is the moment this virtual session is constructed.
         d.setConnectionTimestamp(new Timestamp(System.currentTimeMillis()));
         d.setUserDossierDataStructure(null);
         d.setUserDossierNudoss(0);
         d.setBuffer("");
         this.userDescription = d;
      }

      /**
       * Synchronized so that concurrent first calls build and keep one list; later calls return
       * that same list object.
       */
      @Override
      public final synchronized List<IHRRole> getRoles() {
         
         if (this.roles == null) {
            List<IHRRole> list = new ArrayList<IHRRole>();
            list.add(new HRSessionUserRoleImpl());      
            this.roles = list;
         }
         return this.roles;
      }
      
      @Override
      public boolean isValid() {

        // The session user is always valid
         return true;
      }
      
   }
   
   private IHRUser user;
   
   HRSessionUserImpl(IHRSession session) {
      
      this.setState(HRUserImpl.State.CONNECTING);

      this.session = session;
      this.virtualSession = new HRSessionUserVirtualSessionImpl(session);
      this.mainConversation = this.registerConversation("0000");

      this.setState(HRUserImpl.State.CONNECTED);
   }

   HRSessionUserImpl(IHRSession session, IHRUser user) {

      // The null check runs only after this(session) has fully connected the object, and a null
      // user makes Validate throw IllegalArgumentException.
      this(session);
      
      Validate.isTrue(user != null, "The given user is null");
      
      this.user = user;
   }
   
   public final void connect() {

      if (isConnected()) return;
      
      // The state becomes CONNECTED only when the owning session exists and reports itself
      // connected; otherwise connect leaves the state unchanged.
      boolean conn = (session != null && session.isConnected());
      if (conn) {
         this.setState(HRUserImpl.State.CONNECTED);
      }
   }

   public final void disconnect() {
      
      if (!isConnected()) return;
      
      this.setState(HRUserImpl.State.DISCONNECTED);
   }

   /**
    * The number argument is ignored, and every conversation is bound to this session user.
    */
   protected IHRConversation newConversation(String number) {
      return new HRSessionUserConversationImpl(this);
   }
   
   public IHRConversation createConversation() {
      throw new UnsupportedOperationException("A session user can't create new conversations");
   }

   public IHRConversation retrieveConversation(String number) {
      throw new UnsupportedOperationException("A session user can't retrieve conversations");
   }
   
   /**
    * Takes the first element of getRoles(); an empty list would make next() throw
    * NoSuchElementException.
    */
   public IHRRole getRole() {
      return this.getRoles().iterator().next();
   }
   
   public File getBlobDirectory() {
      return super.getBlobDirectory();
   }
   
   public IHRUser getUser() {
      return user;
   }
   
   /**
    * With no wrapped user this does nothing, so getLanguage keeps returning the inherited value.
    */
   public final void setLanguage(char language) {
      if (this.user != null) this.user.setLanguage(language);
   }
   
   public char getLanguage() {
      if (this.user != null) {
         return this.user.getLanguage();
      }
      else {
         return super.getLanguage();
      }
   }
}
