/*
 * JDBC entry point. Loading the class registers one instance with DriverManager, and connect turns
 * a matching URL plus properties into a JdbcConnection. URL pairs are applied after the given
 * properties, so a key given in both takes the URL's value.
 */
package cdata.jdbc.linkedin;

import VelraBex.JdbcConnection;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The driver for URLs jdbc:linkedin:Name=Value;Name=Value;... whose pairs join the given properties.
 */
public class LinkedInDriver implements Driver {
    private static final String PREFIX = "jdbc:linkedin:";

    static {
        try {
            // Runs once, when the class is initialised; a failure aborts loading the class.
            DriverManager.registerDriver(new LinkedInDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if(!acceptsURL(url)) {
            // Returning null, not throwing, for another driver's URL lets DriverManager try the
            // next driver.
            return null;
        }
        Properties properties = new Properties();
        if(info != null) {
            properties.putAll(info);
        }
        // Pairs split on ';' and at the first '=': A=x=y sets A to x=y. Pairs with no '=' or an
        // empty name are skipped, and a value cannot contain ';'.
        for(String pair : url.substring(PREFIX.length()).split(";")) {
            int eq = pair.indexOf('=');
            if(eq > 0) {
                properties.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return new JdbcConnection(properties);
    }

    @Override
    public boolean acceptsURL(String url) {
        // The prefix check ignores case, so JDBC:LinkedIn: is accepted too.
        return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        // Offers no property hints to tools.
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
