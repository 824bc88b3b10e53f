/*
 * Checks that the database id given to a ConnectedSession selects the SQL dialect of the
 * HRDatabase it returns, and the date, current-date, decimal and quoting text that dialect
 * produces. Ids 1, 2, 3 and 5 give Oracle, DB2, DB2/6000 and a dialect of type 'R'. Id 4 is
 * refused with HRRuntimeException, and a disconnected session gives no database.
 */
package com.quatetro.openhr.rdbms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.quatetro.openhr.HRDatabase;
import com.quatetro.openhr.exception.HRRuntimeException;
import com.quatetro.openhr.impl.ConnectedSession;

import org.junit.Test;

public class SqlDialectTest {

    private static HRDatabase database(int databaseId) {
        // Each call builds a new session, so every dialect check starts from its own database
        // object.
        return new ConnectedSession("APP0000000001", "I001").database(databaseId, '\'', ',').getDatabase();
    }

    @Test
    public void sessionDatabaseIdSelectsTheDialect() {
        HRDatabase oracle = database(1);
        assertEquals("Oracle", oracle.getTypeAsString());
        // Oracle writes a plain date as a timestamp with a zero time.
        assertEquals("'2024-03-07-00.00.00'", oracle.formatDate(2024, 3, 7));
        assertEquals("TO_DATE(TO_CHAR(SYSDATE,'YYYY-MM-DD'),'YYYY-MM-DD')", oracle.getSYSDATE());

        HRDatabase db2 = database(2);
        assertEquals('2', db2.getTypeAsChar());
        assertEquals("'2024-03-07'", db2.formatDate(2024, 3, 7));
        assertEquals("'2024-03-07-09.05.00'", db2.formatDatetime(2024, 3, 7, 9, 5, 0));
        assertEquals("CURRENT_DATE", db2.getSYSDATE());

        HRDatabase db26000 = database(3);
        assertEquals("DB2/6000", db26000.getTypeAsString());
        assertEquals("'2024-03-07-00.00.00'", db26000.formatDate(2024, 3, 7));
        assertEquals("CURRENT DATE", db26000.getSYSDATE());

        HRDatabase sqlServer = database(5);
        assertEquals('R', sqlServer.getTypeAsChar());
        assertEquals("'2024/03/07 09:05:00'", sqlServer.formatDatetime(2024, 3, 7, 9, 5, 0));
        // A date before 1753 comes out as 1753/01/01, so 1700-06-15 is replaced by that floor.
        assertEquals("'1753/01/01'", sqlServer.formatDate(1700, 6, 15));
        assertEquals("CONVERT(CHAR(10),GETDATE(),111)", sqlServer.getSYSDATE());
    }

    @Test
    public void dialectsShareQuotingAndDecimalRules() {
        HRDatabase db2 = database(2);
        // The decimal comes out with a comma, "1,5".
        assertEquals("1,5", db2.formatDecimal(1.5));
        // The quote in O'NEIL is doubled, and the clause comes with a space on each side so it can
        // be joined into a WHERE clause.
        assertEquals(" A.CDCODE NOT IN ('O''NEIL', 'X') ", db2.buildINClause("A.CDCODE", new String[] { "O'NEIL", "X" }, true));
        // An empty value gives an empty clause, so nothing is added.
        assertEquals("", db2.buildLIKEClause("A.CDCODE", "", false));
    }

    @Test
    public void unsupportedOrMissingDatabase() {
        try {
            database(4);
            fail();
        } catch (HRRuntimeException e) {
            assertEquals("Unsupported database type <4>", e.getMessage());
        }
        // The anonymous subclass sets the state in its initializer, before getDatabase is called.
        assertNull(new ConnectedSession("APP0000000001", "I001") {
            {
                setState(State.DISCONNECTED);
            }
        }.getDatabase());
    }
}
