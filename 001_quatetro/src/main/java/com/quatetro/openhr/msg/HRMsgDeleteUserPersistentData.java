/*
 * Builds a message that carries a list of user persistent elements under the
 * set-user-persistent-data description code, and renders the same list as indented text.
 * setElements must be called with a non-empty list before writing, because doWrite rejects a null
 * or empty list. Each element is written as its type, name, a fixed mode flag, a counted attribute
 * list and its content, while doCreateResult supplies the matching result object.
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
public class HRMsgDeleteUserPersistentData extends HRUserMessage {
	private static final long serialVersionUID = 6443805020655216125L;
	/**
	 * Holds a copy made in setElements, so later changes to the caller's list do not change what
	 * is written; it stays null until setElements runs.
	 */
	private List<UserPersistentElement> elements;
	
	public String getProcessCode() {
		return "*T";
	}
	
	public void setElements(List<UserPersistentElement> elements) {
		this.elements = new LinkedList<>(elements);
	}
	
	@Override
	protected HRResult doCreateResult() {
		return new HRResultSetUserPersistentData();
	}

	@Override
	protected void doWrite() throws MessageException, IOException {
		this.addHeaderWithRole(MessageDescription.S_SET_USER_PERSISTENT_DATA.getCode());

		// This check runs after the header has been added, so an empty list fails with
		// MessageException instead of sending a zero count.
		if (this.elements == null || this.elements.isEmpty()) {
			throw new MessageException("The element list is empty");
		}
		this.addUInt(this.elements.size(), 5);
		for (UserPersistentElement element : this.elements) {
			this.addString(element.getId().getType(), 8);
			this.addString(element.getId().getName(), 254);
			// The literal "1" fills the slot that getDescription shows as Mode = DELETE.
			this.addString("1");
			
			final Map<String, UserPersistentElement.Attribute> attributes = element.getAttributes();
			this.addUInt(attributes.size(), 5);
			for (Map.Entry<String, UserPersistentElement.Attribute> entry : attributes.entrySet()) {
				this.addString(entry.getKey(), 50);
				this.addString(entry.getValue().getValue(), 254);
			}
			
			// Unlike the fixed-width fields above, content goes through addVariableString, with 8
			// as its second argument.
			this.addVariableString(element.getContent(), 8);
		}
	}

	@Override
	public String getDescription() {
		StringBuilder buffer = new StringBuilder(512)
			.append(TString.addIndentLine(this.resume(), 0));
		// A null list is reported as a count of 0 instead of failing, so a description can be
		// built before setElements is called.
		buffer.append(TString.addIndentLine("Element count = "
				+ Integer.toString(this.elements == null ? 0 : this.elements.size()), 1));
		
		if (this.elements != null && !this.elements.isEmpty()) {
			int index = 0;
			for (UserPersistentElement element : this.elements) {
				buffer.append(TString.addIndentLine("Element #" + TString.toString(index++), 1));
				buffer.append(TString.addIndentLine("Type = " + quoteValue(element.getId().getType()), 2));
				buffer.append(TString.addIndentLine("Name = " + quoteValue(element.getId().getName()), 2));
				buffer.append(TString.addIndentLine("Mode = " + quoteValue("DELETE"), 2));
				
				final Map<String, UserPersistentElement.Attribute> attributes = element.getAttributes();
				buffer.append(TString.addIndentLine(attributes.size() + " attribute(s)", 2));
				for (Map.Entry<String, UserPersistentElement.Attribute> entry : attributes.entrySet()) {
					// This prints the attribute object itself, while doWrite writes only its
					// getValue() result.
					buffer.append(TString.addIndentLine("<" + entry.getKey() + "," + entry.getValue() + ">", 3));
				}
				
				buffer.append(TString.addIndentLine("Content = " + quoteValue(element.getContent()), 2));
			}
		}
		
		return buffer.toString();
	}

	@Override
	public MessageDescription getMessageDescription() {
		return MessageDescription.S_SET_USER_PERSISTENT_DATA;
	}
	
	@Override
	public final void setProcessName(String processName) {
		throw new UnsupportedOperationException("Can't specify a process name for message <"
				+ this.getMessageDescription().getLabel() + "> since message is handled by process *SBOR");
	}

	@Override
	protected final boolean isAttributeEnabled() {
		return true;
	}

}
