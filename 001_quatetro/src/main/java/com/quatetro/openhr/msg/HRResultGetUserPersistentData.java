/*
 * Decodes the reply carrying a user's persistent data into a list of UserPersistentElement
 * objects. doRead checks the reply code and reads an element count. For each element it reads an
 * 8-character type and a 254-character name as its ID. It then reads an attribute count followed
 * by 50/254-character name and value pairs, and finally a variable-length content string.
 * getDescription prints each element with its attributes and content, and getElements hands out a
 * copy of the list.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.userpers.UserPersistentElement;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

// ---------------------------------------------------------------------------
/**
 * Represente le resultat de la methode method is {@link MessageDescription#M_GET_USER_PERSISTENT_DATA}.
 *
 * Cette classe decrit l'operation «GET_USER_PERSISTENT_DATA». Elle permet d'obtenir les donnees persistentes utilisateur.
 *
 */
public class HRResultGetUserPersistentData extends HRResult
{
	private static final long serialVersionUID = -1081906828260913369L;

	/**
	 * Null until doRead runs; each read replaces it with a new list instead of appending.
	 */
	private List<UserPersistentElement> elements;

	// ---------------------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 *
	 * @see com.quatetro.openhr.msg.HRResult#doRead(com.quatetro.openhr.msg.HRMessage)
	 */
	@Override
	protected void doRead(HRMessage message) throws IOException
	{
		checkCode(MessageDescription.R_GET_USER_PERSISTENT_DATA.getCode());

		int elementsCount = getUInt(5);
		// Sized from the count, so a count of zero gives an empty list.
		elements = new ArrayList<>(elementsCount);

		for (int i = 0; i < elementsCount; i++)
		{
			String type = getString(8);
			String name = getString(254);
			UserPersistentElement element = new UserPersistentElement(new UserPersistentElement.ID(type, name));

			int attributesCount = getUInt(5);
			// The attribute pairs are applied to the element in the order they appear in the
			// reply.
			for (int j = 0; j < attributesCount; j++)
			{
				String attributeName = getString(50);
				String attributeValue = getString(254);

				element.setAttribute(attributeName, attributeValue);
			}

			// The content follows the attributes in the reply, so it must be read after the inner
			// loop.
			String content = getVariableString(8);
			element.setContent(content);

			elements.add(element);
		}
	}

	// ---------------------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 *
	 * @see com.quatetro.openhr.msg.HRResult#getDescription()
	 */
	@Override
	public String getDescription()
	{
		StringBuilder buffer = new StringBuilder(512).append(TString.addIndentLine(resume(), 0)).append(TString.addIndentLine("Element count = " + Integer.toString((elements == null) ? 0 : elements.size()), 1));

		// An empty or unread list prints only the count line, for example "Element count = 0".
		if (elements != null && !elements.isEmpty())
		{
			int index = 0;
			for (UserPersistentElement element : elements)
			{
				buffer.append(TString.addIndentLine("Element #" + TString.toString(index++), 1));
				buffer.append(TString.addIndentLine("Type = " + quoteValue(element.getType()), 2));
				buffer.append(TString.addIndentLine("Name = " + quoteValue(element.getName()), 2));

				Map<String, String> attributes = element.getAttributeMap();
				buffer.append(TString.addIndentLine(attributes.size() + " attribute(s)", 2));
				Set<Map.Entry<String, String>> entries = attributes.entrySet();
				for (Map.Entry<String, String> entry : entries)
					buffer.append(TString.addIndentLine("<" + entry.getKey() + "," + entry.getValue() + ">", 3));

				buffer.append(TString.addIndentLine("Content = " + quoteValue(element.getContent()), 2));
			}
		}

		return buffer.toString();
	}

	// ---------------------------------------------------------------------------

	public List<UserPersistentElement> getElements()
	{
		// A new list is returned, but the element objects in it are shared with this result.
		return new ArrayList<>(elements);
	}

	// ---------------------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 *
	 * @see com.quatetro.openhr.msg.HRResult#getMessageDescription()
	 */
	@Override
	public MessageDescription getMessageDescription()
	{
		return MessageDescription.R_GET_USER_PERSISTENT_DATA;
	}

	// ---------------------------------------------------------------------------
}
// ___oOo__________________________________________________END HRResultGetUserPersistentData
