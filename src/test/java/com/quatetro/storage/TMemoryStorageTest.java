package com.quatetro.storage;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;

import org.junit.Test;

/**
 * TDBNavCursor.setValues writes a record's values one after another in a TMemoryStorage and
 * reads them back by offset; here they straddle the 8192-byte buffer boundary.
 */
public class TMemoryStorageTest {

    @Test
    public void valuesWrittenInSequenceReadBack() throws Exception {
        TMemoryStorage st = new TMemoryStorage();
        st.open();
        int addr = st.getNextAddr();
        int offset = st.setString(addr, 0, new String(new char[4094]).replace('\0', 'x'));
        int longAt = offset;
        offset = st.setLong(addr, offset, -2L);
        int stampAt = offset;
        Timestamp stamp = Timestamp.valueOf("2024-02-29 10:11:12.123456");
        offset = st.setDatetime(addr, offset, stamp);
        int stringAt = offset;
        st.setString(addr, offset, "abc");

        assertEquals(8190, longAt);
        assertEquals(-2L, st.getLong(addr, longAt));
        assertEquals(stamp, st.getDatetime(addr, stampAt));
        assertEquals("abc", st.getString(addr, stringAt));
    }
}
