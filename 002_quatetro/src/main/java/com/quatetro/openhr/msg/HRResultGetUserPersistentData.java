/*
 * Decodes a response listing a user's persistent elements. doRead reads a five-wide element count,
 * then for each element an 8-wide type, a 254-wide name, a five-wide attribute count with that
 * many 50/254-wide name-value pairs, and a variable-length content. Each element is identified by
 * its type, its name and the user id taken from the request, so requestData must carry a user.
 * getDescription and getElements then expose the parsed list.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.userpers.UserPersistentElement;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HRResultGetUserPersistentData extends HRResult {
    private static final long serialVersionUID = -1081906828260913369L;

    private List<UserPersistentElement> elements;

    protected void doRead(HRMessage requestData) throws IOException {
        checkCode(MessageDescription.R_GET_USER_PERSISTENT_DATA.getCode());

        int n = getUInt(5);
        // The count only sizes the initial capacity, and a count of zero yields an empty list, not
        // null.
        elements = new ArrayList<UserPersistentElement>(n);

        for (int i = 0; i < n; i++) {
            String type = getString(8);
            String name = getString(254);
            UserPersistentElement element = new UserPersistentElement(new UserPersistentElement.ID(type, name,
                    requestData.getUser().getUserId()));

            int na = getUInt(5);
            for (int j = 0; j < na; j++) {
                String attName = getString(50);
                String attValue = getString(254);
                // Attributes are set on the element in the order they are read, before its
                // content.
                element.setAttribute(attName, attValue);
            }
            String content = getVariableString(8);
            element.setContent(content);

            elements.add(element);
        }
    }

    public String getDescription() {
        StringBuilder sb = new StringBuilder(512);
        sb.append(TString.addIndentLine(resume(), 0));
        sb.append(TString.addIndentLine("Element count = "
                + Integer.toString(elements != null ? elements.size() : 0), 1));

        // This block is skipped when doRead has not run or read zero elements, while the count
        // line above still prints 0.
        if (elements != null && !elements.isEmpty()) {
            int n = 0;
            for (UserPersistentElement element : elements) {
                sb.append(TString.addIndentLine("Element #" + TString.toString(n++), 1));
                sb.append(TString.addIndentLine("Type = " + quoteValue(element.getType()), 2));
                sb.append(TString.addIndentLine("Name = " + quoteValue(element.getName()), 2));
                Map<String, UserPersistentElement.Attribute> attributes = element.getAttributes();
                sb.append(TString.addIndentLine(attributes.size() + " attribute(s)", 2));
                for (Map.Entry<String, UserPersistentElement.Attribute> attribute : attributes.entrySet()) {
                    sb.append(TString.addIndentLine("<" + attribute.getKey() + "," + attribute.getValue() + ">", 3));
                }
                sb.append(TString.addIndentLine("Content = " + quoteValue(element.getContent()), 2));
            }
        }
        return sb.toString();
    }

    /**
     * Returns a new list over the same element objects, so callers can reorder or shrink it
     * without touching this result.
     */
    public List<UserPersistentElement> getElements() {
        return new ArrayList<UserPersistentElement>(elements);
    }

    public MessageDescription getMessageDescription() {
        return MessageDescription.R_GET_USER_PERSISTENT_DATA;
    }
}
