package com.quatetro.sql;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SQLUtilsTest {

    @Test
    public void doublesTheQuoteWithoutEnclosing() {
        assertEquals("O''Neil", SQLUtils.escapeValue("O'Neil", '\''));
    }
}
