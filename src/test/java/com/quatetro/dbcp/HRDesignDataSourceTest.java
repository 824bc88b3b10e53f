package com.quatetro.dbcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatetro.sql.DatabaseType;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

import javax.sql.DataSource;

import org.junit.Test;

/**
 * The data source JdbcHelper builds: a driver-based source wrapped with the session's table
 * prefix, read the way SimpleBlobService reads $$BX10.
 */
public class HRDesignDataSourceTest {

    @Test
    public void rewritesTheTablePrefix() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("user", "sa");
        properties.setProperty("password", "");
        DataSource raw = new DriverBasedDataSource(new org.h2.Driver(), "jdbc:h2:mem:design;DB_CLOSE_DELAY=-1", properties);
        Connection setup = raw.getConnection();
        setup.createStatement().execute("CREATE SCHEMA HR; CREATE TABLE HR.BX10(NUDOSS INT); INSERT INTO HR.BX10 VALUES(42)");

        DataSource dataSource = new HRDesignDataSource(raw, "HR.", DatabaseType.byValue('*'));
        Connection connection = dataSource.getConnection();
        ResultSet rs = connection.prepareStatement("SELECT NUDOSS FROM $$BX10").executeQuery();
        assertTrue(rs.next());
        assertEquals(42, rs.getInt(1));
        connection.close();
        setup.close();
    }
}
