package com.quatetro.openhr.msg;

import com.quatetro.util.TString;

import java.io.IOException;

/**
 * An implementation of the <i>OPEN CONVERSATION</i> OpenHR message.
 *
 */
public class HRResultOpenConversation extends HRResult {
	
	private static final long serialVersionUID = -1403959846021092456L;

	/**
	 * The virtual session ID of this conversation.
	 * @uml.associationEnd
	 */
	private String virtualSessionId;

	/**
	 * The application ID of this conversation.
	 * @uml.associationEnd
	 */
	private String applicationId;

	/**
	 * The conversation number.
	 * @uml.associationEnd
	 */
	private String conversationNumber;

	/* (non-Javadoc)
	 * @see com.quatetro.openhr.msg.HRResult#doRead(com.quatetro.openhr.msg.HRMessage)
	 */
	protected void doRead(HRMessage message) throws IOException {
		
		// Fails fast if the message is not an OPEN CONVERSATION reply.
		checkCode(MessageDescription.R_OPEN_CONVERSATION.getCode());

		// Fixed widths 64, 13 and 4 must match the wire layout; the conversation number stays a
		// string, not a parsed int.
		virtualSessionId   = getString(64);

		applicationId      = getString(13);
		
		conversationNumber = getString(4);
	}
	
    /*
     * (non-Javadoc)
     * 
     * @see com.quatetro.openhr.msg.HRResult#getDescription()
     */
    public String getDescription() {

       // Values are printed unquoted, unlike the login and ping descriptions.
       String desc = TString.addIndentLine(resume(), 0) ;
       desc += TString.addIndentLine("Virtual session ID = " + virtualSessionId, 1);
       desc += TString.addIndentLine("Application ID = " + applicationId, 1);
       desc += TString.addIndentLine("Conversation number = " + conversationNumber, 1);

       return desc;
    }	


	/**
	 * @return  the applicationId.
	 * @uml.property  name="applicationId"
	 */
	public String getApplicationId() {
		return applicationId;
	}

	/**
	 * @return  the conversationNumber.
	 * @uml.property  name="conversationNumber"
	 */
	public String getConversationNumber() {
		return conversationNumber;
	}

	/**
	 * @return  the virtualSessionId.
	 * @uml.property  name="virtualSessionId"
	 */
	public String getVirtualSessionId() {
		return virtualSessionId;
	}

	/* (non-Javadoc)
	 * @see com.quatetro.openhr.msg.HRResult#getMessageDescription()
	 */
	public MessageDescription getMessageDescription() {

		return MessageDescription.R_OPEN_CONVERSATION;
	}
}
