package com.quatetro.openhr.msg;

import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * An implementation of the <i>LIST VIRTUAL SESSION</i> OpenHR message.
 *
 */
public class HRResultListVirtualSessions extends HRResult {

   private static final long serialVersionUID = 8907163635030158146L;

   /**
    * A mapping userId -> a list of virtual sessions. 
    */
   private Map<String, List<VirtualSession>> virtualSessions;
   
   
   /**
    * An implementation of a virtual session.
    *
    */
   public class VirtualSession implements Serializable, Comparable<VirtualSession> {

	  private static final long serialVersionUID = 9045786356969941019L;
	  
      /**
       * The virtual session's ID.
	   */
	  private String virtualSessionId;

      /**
       * ID of the user that has this virtual session opened.
	   */
	  private String userId;

      /**
       * Description of the user that has this virtual session opened.
	   */
	  private String userLabel;

      /**
       * The language used by the user to communicate with the HR Access engine.
	   */
	  private char language;
 
      /**
       * The number of processes that the user can launch on his workstation.
	   */
	  private int pgp;

      /**
       * The date and the time of virtual session's creation.
	   */
	  private Timestamp connectionTimestamp;

      /**
       * The date and the time of last user's activity.
	   */
	  private Timestamp lastActivityTimestamp;
      
      /**
       * Protected constructor (built by the enclosing class).
       */
      protected VirtualSession() {
          
      }


   /**
    * Returns a copy, so callers cannot shift the stored time through the mutable Timestamp; a null
    * timestamp makes this throw NullPointerException.
    */
   public Timestamp getConnectionTimestamp() {
			return new Timestamp(connectionTimestamp.getTime());
		}

		
		public String getUserId() {
			return userId;
		}

		
		public String getUserLabel() {
			return userLabel;
		}

		
		public char getLanguage() {
			return language;
		}

		
		/**
		 * Defensive copy as in getConnectionTimestamp; this also throws on a null timestamp.
		 */
		public Timestamp getLastActivityTimestamp() {
			return new Timestamp(lastActivityTimestamp.getTime());
		  }


		/**
		 * @return  the pgp.
		 * @uml.property  name="pgp"
		 */
		public int getPgp() {
			return pgp;
		}
 
      /**
       * Return the ID of this virtual session.
       * 
       * @return the ID of this virtual session
       */
      public String getVirtualSessionId() {
          
          return virtualSessionId;
      }
   
      /* (non-Javadoc)
       * @see java.lang.Object#equals(java.lang.Object)
       */
      public boolean equals(Object obj) {
          
          if (obj == null) {
              
              return false; 
          }
          
          if (obj == this) {
              
              // same instance
              return true;
          }
          
          if (obj instanceof VirtualSession) {
              
              VirtualSession virtualSession = (VirtualSession) obj;
              
              // Equality rests only on the virtual session ID, and two sessions with a null ID
              // count as equal. User, label and timestamps are ignored.
              return StringUtils.equals(virtualSessionId, virtualSession.virtualSessionId);

          } else {
              
              return false;
          }
        
      }

      /* (non-Javadoc)
       * @see java.lang.Object#hashCode()
       */
      public int hashCode() {

          // Hashes only the ID, matching equals. A null ID leaves the seed, so every such session
          // hashes to 13.
          int result = 13;

          if (virtualSessionId != null) {
              
             result = result * 41 + virtualSessionId.hashCode();
          }
          
          return result;
      }


    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        
        return new StringBuffer(256).append("VirtualSession[virtualSessionId=").append(virtualSessionId)
               .append(", userId=").append(userId)
               .append(", userLabel=").append(userLabel)
               .append("]").toString();
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(VirtualSession virtualSession) {
        
       // Orders by user ID, not by session ID, so compareTo returns 0 for two distinct sessions of
       // one user while equals is false. A sorted set would drop all but one of them. A null
       // userId throws NullPointerException.
       return userId.compareTo(virtualSession.userId);
    }
   }
   
  
   /**
    * Default constructor.
    */
   public HRResultListVirtualSessions() {

      // Insertion-ordered map, so users come out in the order they were first met on the wire.
      virtualSessions = new LinkedHashMap<String, List<VirtualSession>>();
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.quatetro.openhr.msg.HRResult#getMessageDescription()
    */
   public MessageDescription getMessageDescription() {

      return MessageDescription.R_LIST_VIRTUAL_SESSIONS;
   }

   
   /*
    * (non-Javadoc)
    * 
    * @see com.quatetro.openhr.msg.HRResult#getDescription()
    */
   public String getDescription() {
	   
      // First pass totals sessions across all users for the header line; the second pass lists
      // each user.
      int virtualSessionCount = 0;
      
      Iterator<String> userIdIterator = virtualSessions.keySet().iterator();
      
      while (userIdIterator.hasNext()) {
    	  
    	  String curUserId = userIdIterator.next();
    	  
    	  List<VirtualSession> sessions = virtualSessions.get(curUserId);
    	  
    	  virtualSessionCount += sessions.size();
      }
      
      StringBuffer buffer = new StringBuffer(512);

      buffer.append(TString.addIndentLine(resume(), 0));
	  
	  buffer.append(TString.addIndentLine("User count = " + Integer.toString(virtualSessions.size()) +
			                      " / Virtual session count = " + Integer.toString(virtualSessionCount),1));
	  
	  int index = 0;
	  
	  Iterator<String> userIdListIterator = virtualSessions.keySet().iterator();
	  
      while (userIdListIterator.hasNext()) {
    	  
    	  String curUserId = userIdListIterator.next();
    	  
    	  List<VirtualSession> sessions = virtualSessions.get(curUserId);
  	      
    	  // The index is pre-incremented, so users are numbered from 1.
    	  buffer.append(TString.addIndentLine("User #" + Integer.toString(++index) + ": User with ID " + quoteValue(curUserId) + " has " +
    			                      Integer.toString(sessions.size()) + " opened virtual session(s)",2));
      }
      
      return buffer.toString();
      
   }

   protected void doRead(HRMessage message) throws IOException {

      // Fails if the incoming message code is not LIST VIRTUAL SESSIONS, before any record is
      // parsed.
      checkCode(MessageDescription.R_LIST_VIRTUAL_SESSIONS.getCode());

      // Replaces any earlier content, so reading twice does not merge results; 4096 is only the
      // initial capacity.
      virtualSessions = new LinkedHashMap<String, List<VirtualSession>>(4096);
      
      int c;

      // The first character of each record was consumed to detect the end of the stream
      while((c = reader.read()) != -1) {
    	 
    	 // The probe character plus 63 more make the 64-character session ID, the same width
    	 // HRResultOpenConversation reads.
    	 String virtualSessionId = ((char) c) + getString(63);

         // Fixed-width record layout: 64 ID, 25 user, 100 label, 1 language, 9 pgp, then two
         // timestamps. The reads must stay in this order or every later field shifts.
         String userId = getString(25);

         String userLabel = getString(100);

         char language = getChar();

         int pgp = getUInt(9);
         
         Timestamp connectionTimestamp = getTS();
         
         Timestamp lastActivityTimestamp = getTS();
         
         VirtualSession virtualSession = new VirtualSession();
         
         virtualSession.virtualSessionId = virtualSessionId;
         
         virtualSession.userId = userId;
         
         virtualSession.userLabel = userLabel;
         
         virtualSession.language = language;
         
         virtualSession.pgp = pgp;
         
         virtualSession.connectionTimestamp = connectionTimestamp;
         
         virtualSession.lastActivityTimestamp = lastActivityTimestamp;
         
         // Update the list of virtual sessions
         List<VirtualSession> sessions = virtualSessions.get(userId);
         
         // A user seen for the first time gets a new list; later records for the same user append
         // to it.
         if (sessions == null) {
        	 
        	 sessions = new ArrayList<VirtualSession>();
         }
         
         sessions.add(virtualSession);
         
         // Re-putting an existing key keeps its original insertion position in the LinkedHashMap.
         virtualSessions.put(userId, sessions);
      }
   }
   
   /**
    * Return the total of virtual sessions contained in the <i>LIST VIRTUAL SESSIONS</i> message.
    * 
    * @return the total of virtual sessions contained in the <i>LIST VIRTUAL SESSIONS</i> message
    */
   public int getVirtualSessionCount() {
	   
	   // Only null if a subclass or deserialization clears the field; the constructor and doRead
	   // always set it.
	   if (virtualSessions == null) {
		  
		   return 0;
		   
	   } else {
		   
		   int count = 0;
		   
		   Iterator<List<VirtualSession>> iterator = virtualSessions.values().iterator();
		   
		   while (iterator.hasNext()) {
			   
			   List<VirtualSession> list = iterator.next();
			   
			   count += list.size();
		   }
		   
		   return count;
	   }
   }
   
   /**
    * Return the total of users that have opened at least one virtual session.
    * 
    * @return the total of users that have opened at least one virtual session
    */
   public int getUserCount() {
	   
	   return (virtualSessions != null ? virtualSessions.size() : 0);
   }
   
   /**
    * Return a mapping userId -> list of user's virtual sessions. The map is read only, ie a call to any 
    * of its method that attempts to modify it will result in an <tt>UnsupportedOperationException</tt>.
    * 
    * @return a mapping userId -> list of user's virtual sessions
    */
   public Map<String, List<VirtualSession>> getVirtualSessionMap() {
	   
	   if (virtualSessions == null) {
		   
		   return Collections.emptyMap();
	   }
	   
	   // Only the outer map is read-only; the per-user lists it exposes are the live, mutable
	   // ones.
	   return Collections.unmodifiableMap(virtualSessions);
   }
   
   /**
    * Return a new list of the virtual sessions contained in this message.
    * 
    * @return the list of the virtual sessions contained in this message
    */
   public List<VirtualSession> getVirtualSessions() {
	   
	   if (virtualSessions == null) {
		   
		   return Collections.emptyList();
	   }
	   
	   // Presized to the total, then flattened in user order, each user's sessions in arrival
	   // order.
	   List<VirtualSession> result = new ArrayList<VirtualSession>(getVirtualSessionCount());
	   
	   Iterator<List<VirtualSession>> iterator = virtualSessions.values().iterator();
	   
	   while (iterator.hasNext()) {
		 
		   List<VirtualSession> list = iterator.next();
		   
		   result.addAll(list);
	   }
	   
	   return result;
   }
   
}
