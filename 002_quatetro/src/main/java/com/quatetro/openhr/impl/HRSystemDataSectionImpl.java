/*
 * Defines a fixed, read-only virtual data section named "**" that lists two system items, a date
 * and a timestamp, each with labels that do not depend on language. It reports no virtual or
 * writable items and is neither a parameter section nor a management dossier, whatever its item
 * list holds.
 */
package com.quatetro.openhr.impl;

import com.quatetro.openhr.IHRItem;

import java.util.Arrays;
import java.util.Collections;

public final class HRSystemDataSectionImpl extends HRDataSectionImpl
{
	private static final long serialVersionUID = 2499017971708625089L;

	
	HRSystemDataSectionImpl()
	{
		// "**" is also the section name that HRRoleTemplateImpl.getAccessLevel falls back to when
		// a data structure has no rights entry for the requested section.
		name = "**";
		// The items are wrapped in an unmodifiable list, so adding or removing one throws
		// UnsupportedOperationException. Each item is an anonymous HRItemImpl subclass bound to
		// this section.
		items = Collections.unmodifiableList(Arrays.asList
		(
			new IHRItem[]
			{
				// System date item
				new HRItemImpl(this, "DTJOUR", IHRItem.TYPE_DATE, (short)10, (short)0)
				{
					private static final long serialVersionUID = 1L;

					
					/* (non-Javadoc)
					 * @see com.quatetro.openhr.IHRItem#getLabel()
					 */
					public String getLabel()
					{
						return getDefaultLabel();
					}
					
					
					/* (non-Javadoc)
					 * @see com.quatetro.openhr.IHRItem#getDefaultLabel()
					 */
					public String getDefaultLabel()
					{
						return "System date";
					}
					
					
					/* (non-Javadoc)
					 * @see com.quatetro.openhr.IHRItem#getLabel(char)
					 */
					public String getLabel(char language)
					{
						// The language is ignored, and all three label methods end at
						// getDefaultLabel.
						return getLabel();
					}

					
				},	
				// Dossier's last update timestamp item
				new HRItemImpl(this, "TIMJDO", IHRItem.TYPE_TIMESTAMP, (short)19, (short)0)
				{
					private static final long serialVersionUID = 1L;

					
					/* (non-Javadoc)
					 * @see com.quatetro.openhr.IHRItem#getLabel()
					 */
					public String getLabel()
					{
						return getDefaultLabel();
					}
					
					
					/* (non-Javadoc)
					 * @see com.quatetro.openhr.IHRItem#getDefaultLabel()
					 */
					public String getDefaultLabel()
					{
						return "Dossier's last update timestamp";
					}
					
					
					/* (non-Javadoc)
					 * @see com.quatetro.openhr.IHRItem#getLabel(char)
					 */
					public String getLabel(char language)
					{
						return getLabel();
					}

					
				}	
			}
		));
		// Marks the section as virtual, matching the constant true from isVirtual.
		type = TYPE_VIRTUAL;
	}


	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRDataSection#getVirtualItemCount()
	 */
	public final int getVirtualItemCount()
	{
		// Constant zero regardless of the two items listed above.
		return 0;
	}


	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRDataSection#getWritableItemCount()
	 */
	public final int getWritableItemCount()
	{
		return 0;
	}


	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRDataSection#getLabel()
	 */
	public String getLabel()
	{
		return getDefaultLabel();
	}


	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRDataSection#getDefaultLabel()
	 */
	public String getDefaultLabel()
	{
		return "System data section";
	}


	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRDataSection#getLabel(char)
	 */
	public String getLabel(char language)
	{
		// Ignores the language, as the items do.
		return getLabel();
	}


	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRDataSection#isParameter()
	 */
	public final boolean isParameter()
	{
		return false;
	}


	/* (non-Javadoc)
	 * @see com.quatetro.openhr.IHRDataSection#isVirtual()
	 */
	public final boolean isVirtual()
	{
		return true;
	}


	/* (non-Javadoc)
	 * @see com.quatetro.openhr.impl.HRDataSectionImpl#isManagementDossier()
	 */
	public boolean isManagementDossier()
	{
		return false;
	}

}
