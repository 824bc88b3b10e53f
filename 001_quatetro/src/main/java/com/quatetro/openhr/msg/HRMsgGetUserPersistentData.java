/*
 * Builds a request for a list of user persistent elements and renders the same request as indented
 * text. setIds stores a copy of the caller's ids. doWrite writes the role header, then the id
 * count, then each id's type and name in list order. getDescription prints the same ids one per
 * line under a count line. The process name is fixed, so setProcessName always throws.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.openhr.userpers.UserPersistentElement.ID;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

@AttributeEnabled
public class HRMsgGetUserPersistentData extends HRUserMessage
{
    private static final long serialVersionUID = -4204082741075958080L;

    private List<ID> ids;

    @Override
    public String getProcessCode()
    {
        return "*T";
    }

    public void setIds(List<ID> ids)
    {
        // Copying into a new LinkedList means later changes to the caller's list do not alter what
        // is written or described.
        this.ids = new LinkedList<ID>(ids);
    }

    @Override
    protected HRResult doCreateResult()
    {
        return new HRResultGetUserPersistentData();
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void doWrite()
        throws
            MessageException,
            IOException
    {
        addHeaderWithRole(MessageDescription.S_GET_USER_PERSISTENT_DATA
            .getCode());

        // Ids
        if (ids == null || ids.isEmpty()) {
            throw new MessageException("The id list is empty");
        }
        // Example: ids A and B give the count 2, then A's type and name, then B's type and name.
        addUInt(ids.size(), 5);
        for (ID id : ids) {
            addString(id.getType(), 8);
            addString(id.getName(), 254);
        }
    }

    @Override
    public String getDescription()
    {
        StringBuilder builder = new StringBuilder();

        // Resume
        builder
            .append(TString.addIndentLine(resume(), 0))
            .append(
                TString.addIndentLine(
                    "Persistent element count =  " + ids.size(),
                    1)
                );

        // Ids
        for (ID id : ids) {
            builder
                .append(TString.addIndentLine(
                    "<" + id.getType() + "," + id.getName() + ">",
                    2));
        }

        return builder.toString();
    }

    @Override
    public MessageDescription getMessageDescription()
    {
        return MessageDescription.S_GET_USER_PERSISTENT_DATA;
    }

    @Override
    public final void setProcessName(String processName)
    {
        throw new UnsupportedOperationException(
            "Can't specify a process name for message <"
                + getMessageDescription().getLabel()
                + "> since message is handled by process *SBOR");
    }

    @Override
    protected final boolean isAttributeEnabled()
    {
        return true;
    }
}
