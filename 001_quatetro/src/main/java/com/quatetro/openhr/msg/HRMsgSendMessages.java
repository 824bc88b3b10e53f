/*
 * Builds a request carrying 1 to 99 outgoing messages, each either plain text or a template filled
 * from named parameters. addMessage clones and validates each message through checkMessage, and
 * doWrite checks them all again, turning any IllegalArgumentException into a MessageException. For
 * each message, doWrite writes the language, the three recipient lists joined by ", " and the
 * subject. It then writes either the text content or the template, localization and parameters.
 * The nested Message class keeps recipients in sorted, duplicate-free sets and hands out copies of
 * its collections.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class HRMsgSendMessages extends HRAnonymousMessage
{

    private static final long serialVersionUID = -2463630010052697938L;

    /**
     * Holds the clones added by addMessage. doWrite requires 1 to 99 entries.
     */
    private List<Message> messages = new ArrayList<Message>();

    /**
     * One message with recipients and a subject, plus either content or a template with
     * parameters. checkMessage rejects a message that has both, or neither.
     */
    public static final class Message implements Serializable, Cloneable
    {

        private static final long serialVersionUID = -6026337968230747998L;

        private String template;

        /**
         * Written as a single character by doWrite. If never set, it keeps the char default of
         * code zero.
         */
        private char language;

        /**
         * Only allowed with a template. checkMessage rejects a non-blank localization on a
         * plain-text message.
         */
        private String localization;

        /**
         * TreeSet keeps recipients sorted and removes duplicates, so the joined list that doWrite
         * writes is in natural string order.
         */
        private Set<String> recipients = new TreeSet<String>();

        private Set<String> ccRecipients = new TreeSet<String>();

        private Set<String> bccRecipients = new TreeSet<String>();

        private String subject;

        private String content;

        /**
         * LinkedHashMap keeps parameters in insertion order, and getParameters and setParameters
         * copy into the same map type.
         */
        private Map<String, String> parameters = new LinkedHashMap<String, String>();

        public String getTemplate()
        {
            return template;
        }

        public void setTemplate(String template)
        {
            this.template = template;
        }

        public char getLanguage()
        {
            return language;
        }

        public void setLanguage(char language)
        {
            this.language = language;
        }

        public String getLocalization()
        {
            return localization;
        }

        public void setLocalization(String localization)
        {
            this.localization = localization;
        }

        /**
         * Returns a copy, so changes to the returned set do not affect the message.
         */
        public Set<String> getRecipients()
        {
            return new TreeSet<String>(recipients);
        }

        /**
         * Replaces the set with a sorted copy. Unlike addRecipient, it does not check the elements
         * for blankness.
         */
        public void setRecipients(Collection<String> recipients)
        {
            Validate.isTrue(null != recipients, "The given collection is null");
            this.recipients = new TreeSet<String>(recipients);
        }

        public void addRecipient(String recipient)
        {
            Validate.isTrue(
                !StringUtils.isBlank(recipient),
                "The given recipient <" + recipient + "> is blank"
            );
            recipients.add(recipient);
        }

        public void addRecipients(Collection<String> recipients)
        {
            Validate.isTrue(null != recipients, "The given collection is null");
            this.recipients.addAll(recipients);
        }

        /**
         * Returns true only if the recipient was present and has been removed.
         */
        public boolean removeRecipient(String recipient)
        {
            Validate.isTrue(
                !StringUtils.isBlank(recipient),
                "The given recipient <" + recipient + "> is blank"
            );
            return recipients.remove(recipient);
        }

        /**
         * Returns only the entries that were present and removed. For example, removing {a, z}
         * from {a, b} returns {a} and leaves {b}.
         */
        public Set<String> removeRecipients(Collection<String> recipients)
        {
            Validate.isTrue(null != recipients, "The given collection is null");
            Set<String> removed = new TreeSet<String>();
            for (String recipient : recipients)
            {
                if (this.recipients.remove(recipient))
                {
                    removed.add(recipient);
                }
            }
            return removed;
        }

        /**
         * Returns a copy of the recipients as they were before clearing.
         */
        public Set<String> clearRecipients()
        {
            Set<String> backup = new TreeSet<String>(recipients);
            recipients.clear();
            return backup;
        }

        public Set<String> getCcRecipients()
        {
            return new TreeSet<String>(ccRecipients);
        }

        public void setCcRecipients(Collection<String> recipients)
        {
            Validate.isTrue(null != recipients, "The given collection is null");
            ccRecipients = new TreeSet<String>(recipients);
        }

        public void addCcRecipient(String recipient)
        {
            Validate.isTrue(
                !StringUtils.isBlank(recipient),
                "The given recipient <" + recipient + "> is blank"
            );
            ccRecipients.add(recipient);
        }

        public void addCcRecipients(Collection<String> recipients)
        {
            Validate.isTrue(null != recipients, "The given collection is null");
            ccRecipients.addAll(recipients);
        }

        public boolean removeCcRecipient(String recipient)
        {
            Validate.isTrue(
                !StringUtils.isBlank(recipient),
                "The given recipient <" + recipient + "> is blank"
            );
            return ccRecipients.remove(recipient);
        }

        public Set<String> removeCcRecipients(Collection<String> recipients)
        {
            Validate.isTrue(null != recipients, "The given collection is null");
            Set<String> removed = new TreeSet<String>();
            for (String recipient : recipients)
            {
                if (ccRecipients.remove(recipient))
                {
                    removed.add(recipient);
                }
            }
            return removed;
        }

        public Set<String> clearCcRecipients()
        {
            Set<String> backup = new TreeSet<String>(ccRecipients);
            ccRecipients.clear();
            return backup;
        }

        public Set<String> getBccRecipients()
        {
            return new TreeSet<String>(bccRecipients);
        }

        public void setBccRecipients(Collection<String> recipients)
        {
            Validate.isTrue(null != recipients, "The given collection is null");
            bccRecipients = new TreeSet<String>(recipients);
        }

        public void addBccRecipient(String recipient)
        {
            Validate.isTrue(
                !StringUtils.isBlank(recipient),
                "The given recipient <" + recipient + "> is blank"
            );
            bccRecipients.add(recipient);
        }

        public void addBccRecipients(Collection<String> recipients)
        {
            Validate.isTrue(null != recipients, "The given collection is null");
            bccRecipients.addAll(recipients);
        }

        public boolean removeBccRecipient(String recipient)
        {
            Validate.isTrue(
                !StringUtils.isBlank(recipient),
                "The given recipient <" + recipient + "> is blank"
            );
            return bccRecipients.remove(recipient);
        }

        public Set<String> removeBccRecipients(Collection<String> recipients)
        {
            Validate.isTrue(null != recipients, "The given collection is null");
            Set<String> removed = new TreeSet<String>();
            for (String recipient : recipients)
            {
                if (bccRecipients.remove(recipient))
                {
                    removed.add(recipient);
                }
            }
            return removed;
        }

        public Set<String> clearBccRecipients()
        {
            Set<String> backup = new TreeSet<String>(bccRecipients);
            bccRecipients.clear();
            return backup;
        }

        public String getSubject()
        {
            return subject;
        }

        public void setSubject(String subject)
        {
            this.subject = subject;
        }

        public String getContent()
        {
            return content;
        }

        public void setContent(String content)
        {
            this.content = content;
        }

        /**
         * Returns a copy, so adding to it does not add parameters to the message.
         */
        public Map<String, String> getParameters()
        {
            return new LinkedHashMap<String, String>(parameters);
        }

        public void setParameters(Map<String, String> parameters)
        {
            this.parameters = new LinkedHashMap<String, String>(parameters);
        }

        public String getParameter(String parameterName)
        {
            Validate.isTrue(
                !StringUtils.isBlank(parameterName),
                "The given parameter name <" + parameterName + "> is blank"
            );
            return parameters.get(parameterName);
        }

        /**
         * Rejects blank names and null values. Adding an existing name overwrites its value.
         */
        public void addParameter(String parameterName, String parameterValue)
        {
            Validate.isTrue(
                !StringUtils.isBlank(parameterName),
                "The given parameter name <" + parameterName + "> is blank"
            );
            Validate.isTrue(
                null != parameterValue,
                "The given parameter value is null"
            );
            parameters.put(parameterName, parameterValue);
        }

        /**
         * super.clone is shallow, so the four collections are copied here and the clone stops
         * sharing sets or maps with the original. The parameters are copied into a HashMap.
         */
        @Override
        protected Object clone()
        {
            try
            {
                Message clone = (Message) super.clone();
                clone.bccRecipients = new TreeSet<String>(clone.bccRecipients);
                clone.ccRecipients = new TreeSet<String>(clone.ccRecipients);
                clone.parameters = new HashMap<String, String>(clone.parameters);
                clone.recipients = new TreeSet<String>(clone.recipients);
                return clone;
            }
            catch (CloneNotSupportedException e)
            {
                // Object.clone only throws this for classes that do not implement Cloneable, and
                // Message implements it.
                throw new RuntimeException("Unable to clone message", e);
            }
        }

    }

    @Override
    protected HRResult doCreateResult()
    {
        return new HRResultSendMessages();
    }

    @Override
    protected void doWrite()
        throws MessageException,
            IOException
    {
        addHeaderWithInstance(MessageDescription.S_SEND_MESSAGES.getCode());
        // An empty list is rejected, and so is any list above 99, the highest count the width-2
        // field below is given.
        if (messages.isEmpty())
        {
            throw new MessageException("There is no message to send");
        }
        if (messages.size() > 99)
        {
            throw new MessageException(
                "There are too many messages (" + messages.size() +
                ") to send (must be <= 99)."
            );
        }
        // Every message is validated before the count is appended, so one invalid message stops
        // the write before any message data is written.
        for (Message message : messages)
        {
            try
            {
                checkMessage(message);
            }
            catch (IllegalArgumentException e)
            {
                throw new MessageException("Invalid message", e);
            }
        }
        // The count is written with width 2, which covers the 1 to 99 range checked above.
        addUInt(messages.size(), 2);
        for (Message message : messages)
        {
            addChar(message.getLanguage());
            // Each set is joined in sorted order, so {b@x, a@x} is written as "a@x, b@x". An empty
            // set joins to an empty string.
            addVariableString(
                StringUtils.join(message.getRecipients().iterator(), ", "),
                4
            );
            addVariableString(
                StringUtils.join(message.getCcRecipients().iterator(), ", "),
                4
            );
            addVariableString(
                StringUtils.join(message.getBccRecipients().iterator(), ", "),
                4
            );
            addVariableString(message.getSubject(), 4);
            // A blank template selects plain text, the same test that checkMessage uses to pick
            // its branch.
            if (StringUtils.isBlank(message.getTemplate()))
            {
                // Plain text message
                addChar('T');
                addVariableString(message.getContent(), 4);
            }
            else
            {
                // Message built from a template and its parameters
                addChar('P');
                addString(message.getTemplate(), 8);
                addString(message.getLocalization(), 3);
                // Writes the parameter count, then name and value pairs of width 15 and 185. These
                // are the same limits checkMessage enforces.
                addUInt(message.getParameters().size(), 2);
                for (Map.Entry<String, String> entry : message.getParameters()
                    .entrySet())
                {
                    addString(entry.getKey(), 15);
                    addString(entry.getValue(), 185);
                }
            }
        }
    }

    @Override
    protected boolean isAttributeEnabled()
    {
        return false;
    }

    @Override
    public String getDescription()
    {
        // Long values are cut to 60 characters by StringUtils.abbreviate, which ends a shortened
        // value with "...". Parameters are not listed.
        StringBuilder buffer = new StringBuilder(4096);
        buffer.append(TString.addIndentLine(resume(), 0));
        buffer.append(TString.addIndentLine(
            "Message count = " + TString.toString(messages.size()),
            1
        ));
        // Message numbers in the description start at 1.
        int i = 1;
        for (Message message : messages)
        {
            buffer.append(TString.addIndentLine(
                "Message #" + Integer.toString(i),
                2
            ));
            buffer.append(TString.addIndentLine(
                "Subject = " + quoteValue(StringUtils.abbreviate(message.getSubject(), 60)),
                3
            ));
            buffer.append(TString.addIndentLine(
                "Recipients = " + quoteValue(StringUtils.abbreviate(
                    StringUtils.join(message.getRecipients().iterator(), ", "),
                    60
                )),
                3
            ));
            buffer.append(TString.addIndentLine(
                "Recipients (CC) = "
                    + quoteValue(StringUtils.abbreviate(StringUtils.join(
                        message.getCcRecipients().iterator(),
                        ", "
                    ), 60)),
                3
            ));
            buffer.append(TString.addIndentLine(
                "Recipients (BCC) = "
                    + quoteValue(StringUtils.abbreviate(StringUtils.join(
                        message.getBccRecipients().iterator(),
                        ", "
                    ), 60)),
                3
            ));
            buffer.append(TString.addIndentLine(
                "Content = "
                    + quoteValue(StringUtils.abbreviate(message.getContent(), 60)),
                3
            ));
            buffer.append(TString.addIndentLine(
                "Language = " + quoteValue(message.getLanguage()),
                3
            ));
            buffer.append(TString.addIndentLine(
                "Localization = " + quoteValue(message.getLocalization()),
                3
            ));
            buffer.append(TString.addIndentLine(
                "Template = " + quoteValue(message.getTemplate()),
                3
            ));
            i++;
        }
        return buffer.toString();
    }

    @Override
    public MessageDescription getMessageDescription()
    {
        return MessageDescription.S_SEND_MESSAGES;
    }

    /**
     * Throws IllegalArgumentException for the first rule broken. addMessage and doWrite rely on it
     * to keep each stored message within the sizes that doWrite writes.
     */
    private void checkMessage(Message message)
    {
        Validate.isTrue(null != message, "The given message is null");
        // Template branch. The content must be null or empty, and whitespace also fails because
        // isEmpty is used. It allows at most 40 parameters, with names up to 15 and values up to
        // 185 characters.
        if (!StringUtils.isBlank(message.getTemplate()))
        {
            if (!StringUtils.isEmpty(message.getContent()))
            {
                throw new IllegalArgumentException(
                    "The given message has a template and a content set"
                );
            }
            if (message.getParameters().size() > 40)
            {
                throw new IllegalArgumentException(
                    "The given message has too many parameters (must be <= 40 chars)"
                );
            }
            for (Map.Entry<String, String> entry : message.getParameters()
                .entrySet())
            {
                String parameterName = entry.getKey();
                String parameterValue = entry.getValue();
                if (parameterName.length() > 15)
                {
                    throw new IllegalArgumentException(
                        "The given parameter name <"
                            + parameterName
                            + "> is too long (must be <= 15 chars)"
                    );
                }
                if (parameterValue.length() > 185)
                {
                    throw new IllegalArgumentException(
                        "The given parameter value <"
                            + parameterValue
                            + "> is too long (must be <= 185 chars)"
                    );
                }
            }
            if (!StringUtils.isBlank(message.getContent()))
            {
                throw new IllegalArgumentException(
                    "The given message has a defined content and template"
                );
            }
        }
        else if (!StringUtils.isEmpty(message.getContent()))
        {
            // Plain-text branch, reached when the template is blank and the content is non-empty.
            // It forbids parameters and a non-blank localization, and caps the content at 8000
            // characters. Whitespace-only content passes here.
            if (!message.getParameters().isEmpty())
            {
                throw new IllegalArgumentException(
                    "The given message has no template but has parameters"
                );
            }
            if (message.getContent().length() > 8000)
            {
                throw new IllegalArgumentException(
                    "The message's content is too long (must be <= 8000 chars)"
                );
            }
            if (!StringUtils.isBlank(message.getLocalization()))
            {
                throw new IllegalArgumentException(
                    "The given message has a defined localization"
                );
            }
        }
        else if (StringUtils.isEmpty(message.getContent()))
        {
            // Reached when the template is blank and the content is null or empty.
            throw new IllegalArgumentException(
                "The given message has neither a template nor a content"
            );
        }
        // The limits apply to the joined string, separators included. For example, "a@x" and "b@x"
        // join to "a@x, b@x", which is 8 characters. Recipients and CC allow 2000 characters, BCC
        // allows 1000.
        if (StringUtils.join(message.getRecipients().iterator(), ", ").length() > 2000)
        {
            throw new IllegalArgumentException(
                "The list of recipients is too long (must be <= 2000 chars)"
            );
        }
        if (StringUtils.join(message.getCcRecipients().iterator(), ", ").length() > 2000)
        {
            throw new IllegalArgumentException(
                "The list of (cc) recipients is too long (must be <= 2000 chars)"
            );
        }
        if (StringUtils.join(message.getBccRecipients().iterator(), ", ").length() > 1000)
        {
            throw new IllegalArgumentException(
                "The list of (bcc) recipients is too long (must be <= 1000 chars)"
            );
        }
        // A null subject passes, and doWrite writes it as is.
        if (null != message.getSubject() && message.getSubject().length() > 500)
        {
            throw new IllegalArgumentException(
                "The message's subject is too long (must be <= 500 chars)"
            );
        }
        // At least one of the three lists must be non-empty, and any one alone is enough.
        if (message.getRecipients().isEmpty()
            && message.getCcRecipients().isEmpty()
            && message.getBccRecipients().isEmpty())
        {
            throw new IllegalArgumentException(
                "The message has no recipient"
            );
        }
    }

    /**
     * The clone is validated and stored instead of the caller's object, so later changes by the
     * caller do not affect the stored message.
     */
    public void addMessage(Message message)
    {
        Validate.isTrue(null != message, "The given message is null");
        message = (Message) message.clone();
        checkMessage(message);
        messages.add(message);
    }

    public void addMessages(Collection<Message> messages)
    {
        Validate.isTrue(null != messages, "The given collection is null");
        // Adds messages one at a time, so a failure part-way through keeps the messages already
        // added.
        for (Message message : messages)
        {
            addMessage(message);
        }
    }

    /**
     * Returns a new list, or the immutable Collections.emptyList when there are none. The elements
     * are the stored Message objects themselves, and doWrite checks them again before writing.
     */
    public List<Message> getMessages()
    {
        if (messages.isEmpty())
        {
            return Collections.emptyList();
        }
        return new ArrayList<Message>(messages);
    }

}
