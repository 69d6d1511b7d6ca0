package cdata.jdbc.linkedin;

import VelraBex.nfc;
import VelraBex.wfc;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * JDBC Statement whose behaviour is entirely inherited; this class only adds the constructor.
 */
public class LinkedInStatement extends wfc implements Statement {
    public LinkedInStatement(nfc connection, int resultSetType, int resultSetConcurrency,
                int resultSetHoldability) throws SQLException {
        // Result set type, concurrency and holdability are passed through unchanged.
        super(connection, 2, resultSetType, resultSetConcurrency, resultSetHoldability);
    }
}
