package com.quatetro.openhr.event;

import com.quatetro.datasource.TDataNode;
import com.quatetro.datasource.TDataSource;
import com.quatetro.util.TVariant;
import com.quatetro.util.TVariantArray;

import java.util.EventObject;

/**
 * This class represents an event arising from a listener attribute to a data node ({@link TDataNode}).
 */
public class DataNodeEvent extends EventObject
{
	/** The user's data are changing the user is deleting a record.*/
	public static final int EVENT_RECORD_DELETION = 0;
	/** The user's data are changing the user is inserting a record.*/
	public static final int EVENT_RECORD_INSERTION = 1;
	/** The user's data are changing.*/
	public static final int EVENT_USER_DATA_CHANGE = 2;
	/** The position of the "cursor" is changing.*/
	public static final int EVENT_CURSOR_UNMASKING = 3;
	/** The user's data are changing the user is editing (or has edited) a record.*/
	public static final int EVENT_RECORD_MODIFICATION = 4;
	
	private static final long serialVersionUID = -6944355568361750398L;
	
	private TDataNode dataNode;
	private TDataNode.Column column;
	private TVariant variant;
	private boolean enabled;
	private TVariantArray values;
	
	/**
	 * Constructor.
	 * @param dataSource The source of the event.
	 * @param dataNode {@link TDataNode} of the event.
	 */
	public DataNodeEvent(TDataSource dataSource, TDataNode dataNode)
    {
        // EventObject rejects a null source with IllegalArgumentException, so a data source is
        // always required.
        super(dataSource);
		this.dataNode = dataNode;
		// Events start enabled; a listener may clear this flag to mark the event as no longer
		// active.
		this.enabled = true;
		this.column = null;
		this.variant = null;
		this.values = null;
    }

	/**
	 * Constructor.
	 * @param dataSource The source of the event.
	 * @param dataNode {@link TDataNode} of the event.
	 * @param column Column {@link com.quatetro.datasource.TDataNode.Column} of the event.
	 * @param variant The variant of the event.
	 */
	public DataNodeEvent(TDataSource dataSource, TDataNode dataNode, TDataNode.Column column, TVariant variant)
    {
        super(dataSource);
		this.enabled = true;
		this.dataNode = dataNode;
		this.column = column;
		this.variant = variant;
		this.values = null;
    }

	/**
	 * Constructor.
	 * @param dataSource The source of the event.
	 * @param dataNode {@link TDataNode} of the event.
	 * @param variant The variant of the event.
	 * @param values Values for the event
	 */
	public DataNodeEvent(TDataSource dataSource, TDataNode dataNode, TVariant variant, TVariantArray values)
    {
        // Only this constructor carries a value array; the other two leave it null and the column
        // stays null here.
        super(dataSource);
        this.dataNode = dataNode;
		this.enabled = true;
		this.column = null;
		this.variant = variant;
		this.values = values;
    }
	
	/**
	 * Returns the component's column {@link com.quatetro.datasource.TDataNode.Column}.
	 */
	public TDataNode.Column getColumn()
	{
		return this.column;
	}

	/**
	 * Returns the {@link TDataNode} of the event.
	 */
	public TDataNode getDataNode()
	{
		return this.dataNode;
	}

	/**
	 * Returns the {@link TDataSource} of the event.
	 */
	public TDataSource getDataSource()
	{
		// Reads through the node rather than the event source, so it throws NullPointerException
		// when the node is null and may differ from getSource().
		return this.dataNode.getDataSource();
	}

	/**
	 * Returns the values of the event.
	 */
	public TVariantArray getValues()
	{
		return this.values;
	}

	/**
	 * Returns the variant of the event.
	 */
	public TVariant getVariant()
	{
		return this.variant;
	}

	/**
	 * Returns <code>true</code> if this event is activated.
	 */
	public boolean isEnabled()
	{
		return this.enabled;
	}

	
	/**
	 * Enables or disables the event.
	 */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
}
