/*
 * Runs one SQL query at a time and hands its rows back as an in-memory CachedRowSet. execute
 * closes the previous result, then query parses the SQL. A dummy table name gives a one-row
 * cursor; any other name loads the connection's script, rewrites the statement with a
 * ResultValueFormatter, runs it with ScriptRunner, then filters by the WHERE and projects the
 * select list. toResultSet copies the cursor into the row set, stopping at maxRows. The results
 * field is shared by getResultSet, getMoreResults and close, and after close every execute fails;
 * the remaining Statement methods throw SQLFeatureNotSupportedException.
 */
package VelraBex;

import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.List;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

/**
 * A statement: parses the SQL, runs the script of its table or procedure, keeps the rows its WHERE
 * holds for and the columns it selects, and gives them as a disconnected result set.
 */
public class JdbcStatement implements Statement {
   private final JdbcConnection connection;
   /**
    * The last query's row set. It is null before the first execute, after getMoreResults or close,
    * and after a failed query.
    */
   private ResultSet results;
   /**
    * Zero means no limit. Only setMaxRows changes it, and it rejects negative values.
    */
   private int maxRows;
   private boolean closed;

   /**
    * Only the connection is stored; kind, type, concurrency and holdability have no effect on this
    * statement.
    */
   public JdbcStatement(JdbcConnection connection, int kind, int type, int concurrency, int holdability) throws SQLException {
      this.connection = connection;
   }

   @Override
   public ResultSet executeQuery(String sql) throws SQLException {
      // execute either sets results to a new row set or throws, so this never returns a stale
      // result.
      this.execute(sql);
      return this.results;
   }

   @Override
   public boolean execute(String sql) throws SQLException {
      this.check();
      // Closes the previous result set first, so a caller still holding it finds it closed even if
      // the new query then fails.
      this.getMoreResults();
      this.results = this.query(sql);
      // Always true, because every query here yields a result set and never an update count.
      return true;
   }

   private ResultSet query(String sql) throws SQLException {
      try {
         SelectStatement statement = SqlParser.parse(sql);
         // The dummy cursor is advanced once, and the value of its first column is copied into a
         // one-row ListCursor, so the select list can be applied as for any other table.
         if(DummyTable.isDummyTableName(statement.getTableName())) {
            RowCursor dummy = DummyTable.createCursor();
            dummy.advance();
            return this.toResultSet(new ListCursor(dummy.getColumns(), List.<Object[]>of(new Object[]{dummy.getValue(0)})).project(statement.getColumns()));
         }
         // The second argument is true only for an EXECUTE statement, which picks the procedure
         // script instead of the table script.
         ScriptDefinition script = this.connection.getScript(statement.getTableName(), statement.getOperationType() == OperationType.EXECUTE);
         ResultValueFormatter formatter = new ResultValueFormatter(this.connection);
         formatter.setColumnDefinitions(script.getResultColumns());
         // The rewritten statement is the one used from here on, by the runner, by the WHERE
         // filter and by the projection.
         statement = formatter.rewrite(statement);
         // filter treats comparisons on the script's sent columns as true, so only the other
         // conditions are checked against the returned rows; projection comes after filtering so
         // that the WHERE can still see columns the select list drops.
         return this.toResultSet(new ScriptRunner(this.connection).run(statement)
               .filter(statement.getWhereClause(), script.getSentColumns()).project(statement.getColumns()));
      } catch (SQLException e) {
         // An SQLException passes through unchanged; any other exception is wrapped with its
         // message and kept as the cause.
         throw e;
      } catch (Exception e) {
         throw new SQLException(e.getMessage(), e);
      }
   }

   // Each row is moved to the end after its insert; the insert row otherwise goes before the last one.
   private ResultSet toResultSet(RowCursor rows) throws Exception {
      CachedRowSet set = RowSetProvider.newFactory().createCachedRowSet();
      RowSetMetaDataImpl metadata = new RowSetMetaDataImpl();
      ColumnInfo[] columns = rows.getColumns();
      // RowSetMetaDataImpl.setColumnCount rejects zero, so a cursor with no columns leaves the
      // count unset.
      if(columns.length > 0) {
         metadata.setColumnCount(columns.length);
      }
      for(int i = 0; i < columns.length; i++) {
         metadata.setColumnName(i + 1, columns[i].getName());
         metadata.setColumnLabel(i + 1, columns[i].getName());
         metadata.setColumnType(i + 1, columns[i].getDataType());
         // JDBCType.valueOf throws IllegalArgumentException for an unknown type code, and query
         // then wraps it in an SQLException.
         metadata.setColumnTypeName(i + 1, JDBCType.valueOf(columns[i].getDataType()).getName());
         metadata.setNullable(i + 1, ResultSetMetaData.columnNullable);
      }
      set.setMetaData(metadata);
      // The limit is tested before advance, so no extra row is read once it is reached; for
      // example, with maxRows 2 and five rows, two rows are copied.
      for(int n = 0; (this.maxRows == 0 || n < this.maxRows) && rows.advance(); n++) {
         set.moveToInsertRow();
         for(int i = 0; i < columns.length; i++) {
            Object value = rows.getValue(i);
            if(value == null) {
               set.updateNull(i + 1);
            } else {
               set.updateObject(i + 1, value);
            }
         }
         set.insertRow();
         // After insertRow the set must leave the insert row before it can be positioned; last
         // moves the cursor so the next insert lands after every row already copied.
         set.moveToCurrentRow();
         set.last();
      }
      // Leaves the cursor before the first row, so the caller's first next() lands on row one.
      set.beforeFirst();
      return set;
   }

   private void check() throws SQLException {
      if(this.closed) {
         throw new SQLException("The statement is closed.");
      }
   }

   @Override
   public ResultSet getResultSet() {
      return this.results;
   }

   @Override
   public int getUpdateCount() {
      // -1 tells JDBC callers that the current result is a row set, not an update count.
      return -1;
   }

   @Override
   public boolean getMoreResults() throws SQLException {
      // Always returns false, because one execute yields exactly one result; it is also used
      // internally to close and clear that result.
      if(this.results != null) {
         this.results.close();
         this.results = null;
      }
      return false;
   }

   @Override
   public void close() throws SQLException {
      // A second close is harmless, because results is already null and the flag stays set.
      this.getMoreResults();
      this.closed = true;
   }

   @Override
   public boolean isClosed() {
      return this.closed;
   }

   @Override
   public Connection getConnection() {
      return this.connection;
   }

   @Override
   public void setMaxRows(int max) throws SQLException {
      // Zero is allowed and means no limit in toResultSet.
      if(max < 0) {
         throw new SQLException("The maximum row count cannot be negative.");
      }
      this.maxRows = max;
   }

   @Override
   public int getMaxRows() {
      return this.maxRows;
   }

   @Override
   public <T> T unwrap(Class<T> type) throws SQLException {
      // The only type this unwraps to is one this statement already is.
      if(type.isInstance(this)) {
         return type.cast(this);
      }
      throw new SQLException("Not a wrapper of " + type.getName());
   }

   @Override
   public boolean isWrapperFor(Class<?> type) {
      return type.isInstance(this);
   }

   /**
    * A new exception for each call, so stack traces point at the unsupported method.
    */
   private static SQLFeatureNotSupportedException no() {
      return new SQLFeatureNotSupportedException();
   }

   /**
    * None of these check whether the statement is closed; they always throw.
    */
   @Override public int executeUpdate(String sql) throws SQLException { throw no(); }
   @Override public int getMaxFieldSize() throws SQLException { throw no(); }
   @Override public void setMaxFieldSize(int max) throws SQLException { throw no(); }
   @Override public void setEscapeProcessing(boolean enable) throws SQLException { throw no(); }
   @Override public int getQueryTimeout() throws SQLException { throw no(); }
   @Override public void setQueryTimeout(int seconds) throws SQLException { throw no(); }
   @Override public void cancel() throws SQLException { throw no(); }
   @Override public SQLWarning getWarnings() throws SQLException { throw no(); }
   @Override public void clearWarnings() throws SQLException { throw no(); }
   @Override public void setCursorName(String name) throws SQLException { throw no(); }
   @Override public void setFetchDirection(int direction) throws SQLException { throw no(); }
   @Override public int getFetchDirection() throws SQLException { throw no(); }
   @Override public void setFetchSize(int rows) throws SQLException { throw no(); }
   @Override public int getFetchSize() throws SQLException { throw no(); }
   @Override public int getResultSetConcurrency() throws SQLException { throw no(); }
   @Override public int getResultSetType() throws SQLException { throw no(); }
   @Override public void addBatch(String sql) throws SQLException { throw no(); }
   @Override public void clearBatch() throws SQLException { throw no(); }
   @Override public int[] executeBatch() throws SQLException { throw no(); }
   @Override public boolean getMoreResults(int current) throws SQLException { throw no(); }
   @Override public ResultSet getGeneratedKeys() throws SQLException { throw no(); }
   @Override public int executeUpdate(String sql, int keys) throws SQLException { throw no(); }
   @Override public int executeUpdate(String sql, int[] columns) throws SQLException { throw no(); }
   @Override public int executeUpdate(String sql, String[] columns) throws SQLException { throw no(); }
   @Override public boolean execute(String sql, int keys) throws SQLException { throw no(); }
   @Override public boolean execute(String sql, int[] columns) throws SQLException { throw no(); }
   @Override public boolean execute(String sql, String[] columns) throws SQLException { throw no(); }
   @Override public int getResultSetHoldability() throws SQLException { throw no(); }
   @Override public void setPoolable(boolean poolable) throws SQLException { throw no(); }
   @Override public boolean isPoolable() throws SQLException { throw no(); }
   @Override public void closeOnCompletion() throws SQLException { throw no(); }
   @Override public boolean isCloseOnCompletion() throws SQLException { throw no(); }
}
