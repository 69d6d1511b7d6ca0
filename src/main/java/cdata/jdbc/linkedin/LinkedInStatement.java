/*
 * Provides the LinkedIn driver's JDBC Statement by passing the connection and result-set type,
 * concurrency and holdability to the shared JdbcStatement base.
 */
package cdata.jdbc.linkedin;

import VelraBex.JdbcConnection;
import VelraBex.JdbcStatement;

import java.sql.SQLException;
import java.sql.Statement;

public class LinkedInStatement extends JdbcStatement implements Statement {
    public LinkedInStatement(JdbcConnection connection, int resultSetType, int resultSetConcurrency,
                int resultSetHoldability) throws SQLException {
        // Inserts a fixed 2 before the caller's settings, which are forwarded unchanged.
        super(connection, 2, resultSetType, resultSetConcurrency, resultSetHoldability);
    }
}
