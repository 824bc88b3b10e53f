/*
 * Stores a list of user persistent elements on the server: each element's type, name, attributes
 * and content are written after a header that carries the role, and the reply goes into
 * HRResultSetUserPersistentData. setElements must be called before doWrite, which refuses a
 * missing or empty list with a MessageException. Attributes are enabled both by the annotation and
 * by isAttributeEnabled, and setProcessName is blocked because the message is bound to one
 * process.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.openhr.userpers.UserPersistentElement;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@AttributeEnabled
public class HRMsgSetUserPersistentData extends HRUserMessage {
  
	private static final long serialVersionUID = 6443805020655216125L;

	private List<UserPersistentElement> elements;

  @Override
  public String getProcessCode() {
    return "*T";
  }

  public void setElements(List<UserPersistentElement> elements) {
    // Copies the given list into a new LinkedList, so later changes to the caller's list do not
    // reach this message. The elements themselves are shared, and a null list throws
    // NullPointerException.
    this.elements = new LinkedList<UserPersistentElement>(elements);
  }

  @Override
  protected HRResult doCreateResult() {
    return new HRResultSetUserPersistentData();
  }

  @Override
  protected void doWrite() throws MessageException, IOException {
    this.addHeaderWithRole(MessageDescription.S_SET_USER_PERSISTENT_DATA.getCode());
    // The check comes after the header has been added, so a failure leaves no element data
    // written.
    if (elements == null || elements.isEmpty())
      throw new MessageException("The element list is empty");
    // Layout per element is type width 8, name width 254, one space, attribute count width 5, each
    // attribute as key width 50 and value width 254, then the content as a variable string with
    // argument 8; an element with two attributes carries a count of 2 followed by two key/value
    // pairs.
    this.addUInt(elements.size(), 5);
    for (UserPersistentElement element : elements) {
      this.addString(element.getType(), 8);
      this.addString(element.getName(), 254);
      this.addString(" ");
      // Add the attributes
      final Map<String, UserPersistentElement.Attribute> attributes =
        element.getAttributes();
      this.addUInt(attributes.size(), 5);
      // Attributes are written in the map's own iteration order.
      for (Map.Entry<String, UserPersistentElement.Attribute> entry :
          attributes.entrySet()) {
        this.addString(entry.getKey(), 50);
        this.addString(entry.getValue().getValue(), 254);
      }
      this.addVariableString(element.getContent(), 8);
    } // for
  } // doWrite()

  @Override
  public String getDescription() {
    StringBuilder buffer = new StringBuilder(512)
      .append(TString.addIndentLine(resume(), 0))
      .append(TString.addIndentLine("Element count = " + 
        Integer.toString(elements != null ? elements.size() : 0), 1));
    if (elements != null && !elements.isEmpty()) {
      int index = 0;
      for (UserPersistentElement element : elements) {
        // Elements are numbered from 0 in the log.
        buffer.append(TString.addIndentLine("Element #" + 
          TString.toString(index++), 1));
        buffer.append(TString.addIndentLine("Type = " + 
          quoteValue(element.getType()), 2));
        buffer.append(TString.addIndentLine("Name = " + 
          quoteValue(element.getName()), 2));
        final Map<String, UserPersistentElement.Attribute> attributes =
          element.getAttributes();
        buffer.append(TString.addIndentLine(
          attributes.size() + " attribute(s)", 2));
        for (Map.Entry<String, UserPersistentElement.Attribute> entry : 
          attributes.entrySet()) {
          buffer.append(TString.addIndentLine("<" + entry.getKey() + 
            "," + entry.getValue() + ">", 3));
        }
        buffer.append(TString.addIndentLine("Content = " + 
          quoteValue(element.getContent()), 2));
      } // for
    } // if
    return buffer.toString();
  }

  @Override
  public MessageDescription getMessageDescription() {
    return MessageDescription.S_SET_USER_PERSISTENT_DATA;
  }
  
  /**
   * The process is always *SBOR.
   */
  @Override
  public final void setProcessName(String processName) {
    // Always throws, so the process cannot be changed on this message.
    throw new UnsupportedOperationException(
      "Can't specify a process name for message <" + 
      this.getMessageDescription().getLabel() + "> since message is handled by process *SBOR");
  }

  @Override
  protected final boolean isAttributeEnabled() {
    return true;
  }

} // HRMsgSetUserPersistentData
