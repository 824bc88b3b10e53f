package com.quatetro.openhr.msg;

import com.quatetro.openhr.IHRVirtualSession;
import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Message that checks virtual session IDs.
 * <p>Maximum is 120 virtual session IDs</p>
 */
public class HRMsgCheckVirtualSessions extends HRAnonymousMessage {
    private static final long serialVersionUID = 8923472724977539164L;
    private List<String> virtualSessionIds = new ArrayList<String>();

    @Override
    protected HRResult doCreateResult() {
        return new HRResultCheckVirtualSessions();
    }

    @Override
    protected void doWrite() throws MessageException, IOException {
        this.addHeaderWithInstance(MessageDescription.S_CHECK_VIRTUAL_SESSIONS.getCode());
        // The count goes first as a 4-wide unsigned int, so the receiver knows how many 64-wide
        // IDs follow; 120 IDs take 4 + 120 * 64 = 7684 positions.
        this.addUInt(this.virtualSessionIds.size(), 4);
        String curVirtualSessionId;
        for (Iterator<String> it = this.virtualSessionIds.iterator(); it.hasNext();) {
            curVirtualSessionId = it.next();
            // Each ID is written at width 64, matching the exact length enforced in
            // addVirtualSessionId.
            this.addString(curVirtualSessionId, IHRVirtualSession.ID_LENGTH);
        }
    }

    @Override
    public String getProcessCode() {
        // An empty process code: this message is not run by a named process.
        return "";
    }

    @Override
    public MessageDescription getMessageDescription() {
        return MessageDescription.S_CHECK_VIRTUAL_SESSIONS;
    }

    @Override
    public String getDescription() {
        StringBuffer buffer = new StringBuffer(256);

        buffer.append(TString.addIndentLine(this.resume(), 0));
        buffer.append(
            TString.addIndentLine("Virtual session ID count = " + Integer.toString(this.virtualSessionIds.size()), 1)
            );

        String curVirtualSessionId;
        // IDs are numbered from 0 in the description.
        int index = 0;
        for (Iterator<String> it = this.virtualSessionIds.iterator(); it.hasNext();) {
            curVirtualSessionId = it.next();
            buffer.append(TString.addIndentLine(
                "Virtual session ID #" + Integer.toString(index++) +
                " = " + quoteValue(curVirtualSessionId), 2));
        }

        return buffer.toString();
    }

    /**
     * Check that the given virtual session ID is acceptable:<ul>
     * <li>is not blank</li>
     * <li>is 64 chars long</li>
     * <li>is only composed by alphanumeric chars</li>
     * </ul>
     * @param virtualSessionId
     * @return the current message, for method chaining
     * @throws IllegalArgumentException if the virtual session ID is invalid
     */
    public HRMsgCheckVirtualSessions addVirtualSessionId(String virtualSessionId) throws IllegalArgumentException {
        if (virtualSessionId == null) {
            throw new IllegalArgumentException("The given virtual session ID is null");
        }
        // isWhitespace is also true for "", so an empty string is rejected here before the length
        // check.
        if (StringUtils.isWhitespace(virtualSessionId)) {
            throw new IllegalArgumentException("The given virtual session ID <" + virtualSessionId + "> is blank");
        }
        if (virtualSessionId.length() != IHRVirtualSession.ID_LENGTH) {
            throw new IllegalArgumentException(
                "The given virtual session ID <" + virtualSessionId + "> must be " +
                IHRVirtualSession.ID_LENGTH + " chars long");
         }
        // Checked after the length so a 64-char ID with a space or dash still fails;
        // isAlphanumeric accepts any Unicode letter or digit, not just ASCII.
        if (!StringUtils.isAlphanumeric(virtualSessionId)) {
            throw new IllegalArgumentException(
                "The given virtual session ID <" + virtualSessionId + "> must be alphanumeric");
        }
        // The cap is checked before the duplicate test, so re-adding a known ID to a full list
        // still throws.
        if (this.virtualSessionIds.size() == 120) {
            throw new IllegalArgumentException(
                "Can't process more than 120 virtual session IDs, message's buffer is already full");
        }
        // Duplicates are dropped silently, keeping insertion order and never counting twice toward
        // the 120 limit.
        if (!this.virtualSessionIds.contains(virtualSessionId)) {
            this.virtualSessionIds.add(virtualSessionId);
        }
        return this;
    }

    /**
     * Deprecated alias for method {@link #addVirtualSessionIds(Collection)}.
     * @param virtualSessionIds a list of virtual session IDs
     * @return the current message, for method chaining
     * @throws IllegalArgumentException if one of the virtual session ID is invalid
     * @see #addVirtualSessionId(String)
     * @see #addVirtualSessionIds(Collection)
     * @see #getVirtualSessionIds()
     */
    @Deprecated public HRMsgCheckVirtualSessions addVirtualSessionId(Collection<String> virtualSessionIds)
            throws IllegalArgumentException {
        return this.addVirtualSessionIds(virtualSessionIds);
    }

    /**
     * For each virtual session ID in the given collection, call method {@link #addVirtualSessionId(String)}
     * @param virtualSessionIds a list of virtual session IDs
     * @return the current message, for method chaining
     * @throws IllegalArgumentException if one of the virtual session ID is invalid
     * @see #addVirtualSessionId(String)
     * @see #getVirtualSessionIds()
     */
    public HRMsgCheckVirtualSessions addVirtualSessionIds(Collection<String> virtualSessionIds)
            throws IllegalArgumentException {
        // A null collection adds nothing; IDs before an invalid one stay added when it throws.
        if (virtualSessionIds != null) {
            String curVirtualSessionId;
            for (Iterator<String> iter = virtualSessionIds.iterator(); iter.hasNext();) {
                curVirtualSessionId = iter.next();
                this.addVirtualSessionId(curVirtualSessionId);
            }
        }
        return this;
    }

    public List<String> getVirtualSessionIds() {
        // A copy is returned so callers cannot bypass the checks in addVirtualSessionId.
        return new ArrayList<String>(this.virtualSessionIds);
    }

    @Override
    protected final boolean isAttributeEnabled() {
        return false;
    }
}
