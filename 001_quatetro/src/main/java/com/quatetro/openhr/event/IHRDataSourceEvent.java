/*
 * Declares a change to an HRDataSource that can be undone and redone; the four TYPE constants
 * number the kinds of change, and the two must methods compare this event with another in a given
 * direction.
 */
package com.quatetro.openhr.event;

import com.quatetro.openhr.beans.HRDataSource;

public interface IHRDataSourceEvent
{
    public static final int TYPE_INSERT = 0;
    public static final int TYPE_DELETE = 1;    
    public static final int TYPE_MODIFY = 2;
    public static final int TYPE_MASK   = 3;
    
    public boolean undo(HRDataSource dataSource);
    public boolean redo(HRDataSource dataSource);
    public boolean mustBeDeletedIf(IHRDataSourceEvent event, boolean forward); 
    public boolean mustDelete(IHRDataSourceEvent event, boolean forward);
    public String getDescription();
    public void log();
}
