/*
 * A java.sql.Connection that supports only what the driver uses: creating statements, tracking the
 * closed state and resolving table scripts. The constructor fills in missing PageSize and Locale
 * values in ConnectionProperties, which getProperties and getSettings both return.
 * getTableMetadata and getScript share metadataCache, so a name is parsed once for as long as the
 * cache holds its script. Transactions, prepared and callable statements, database metadata and
 * client info are not provided and throw.
 */
package VelraBex;

import cdata.jdbc.linkedin.LinkedInStatement;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A connection: its properties and the cache of the scripts its queries have parsed. There is no
 * session to open; each query sends its own requests.
 */
public class JdbcConnection implements Connection, DriverConnection {
   /**
    * The constructor's defaults are written into this object, and both getters hand out this same
    * instance.
    */
   private final ConnectionProperties properties;
   /**
    * Holds ScriptDefinitions keyed by a CacheKey built from the script name alone.
    */
   private final PutIfAbsentMap metadataCache = new PutIfAbsentMap(new StoreConfig());
   /**
    * Set by close and read by createStatement, isClosed and isValid.
    */
   private boolean closed;

   public JdbcConnection(Properties info) {
      this.properties = new ConnectionProperties(info);
      // Without a page size the URL builder would ask for one row a page.
      for(String[] d : new String[][]{{"PageSize", "50"}, {"Locale", "en-US"}}) {
         // A value StringUtil.isEmpty treats as empty is replaced too, so an unset PageSize
         // becomes "50".
         if(StringUtil.isEmpty(this.properties.getProperty(d[0]))) {
            this.properties.setProperty(d[0], d[1]);
         }
      }
   }

   public ConnectionProperties getProperties() {
      return this.properties;
   }

   @Override
   public ConnectionProperties getSettings() {
      return this.properties;
   }

   @Override
   public boolean getBoolean(String name, boolean def) {
      // The property's text goes through StringUtil.toBoolean with def as the fallback.
      return StringUtil.toBoolean(this.properties.getProperty(name), def);
   }

   @Override
   public Map getTableMetadata(TableList tables) throws Exception {
      Map<String, TableMetadata> metadata = new HashMap<String, TableMetadata>();
      for(TableRef table : tables.getTables()) {
         ScriptDefinition script;
         try {
            // Each name is first loaded as a table script; an SQLException retries it as a
            // procedure, and a second failure propagates.
            script = this.getScript(table.getName(), false);
         } catch (SQLException e) {
            script = this.getScript(table.getName(), true);
         }
         // Keys are lower-cased with the default locale, so two tables differing only in case
         // share one entry and the later one wins.
         metadata.put(table.getName().toLowerCase(), script.getMetadata());
      }
      return metadata;
   }

   // The parsed script, from the cache while it holds the name.
   public ScriptDefinition getScript(String name, boolean procedure) throws SQLException {
      // The key holds only the name, so a cached script is returned whatever procedure flag is
      // passed.
      CacheKey key = new CacheKey(name);
      ScriptDefinition script = (ScriptDefinition)this.metadataCache.lookup(key);
      if(script == null) {
         // A load that throws never reaches store, so failures are not cached and the next call
         // tries again.
         script = ScriptDefinition.load(name, procedure);
         this.metadataCache.store(key, script);
      }
      return script;
   }

   public PutIfAbsentMap getMetadataCache() {
      return this.metadataCache;
   }

   /**
    * Builds a new exception per call, so each throw has its own stack trace.
    */
   private static SQLFeatureNotSupportedException no() {
      return new SQLFeatureNotSupportedException();
   }

   @Override
   public Statement createStatement() throws SQLException {
      // Defaults to a scroll-insensitive, read-only statement that closes cursors at commit; every
      // overload ends in the three-argument form.
      return this.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
   }

   @Override
   public Statement createStatement(int type, int concurrency) throws SQLException {
      return this.createStatement(type, concurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT);
   }

   @Override
   public Statement createStatement(int type, int concurrency, int holdability) throws SQLException {
      // The only closed check on statement creation; the two shorter overloads reach it by
      // delegation.
      if(this.closed) {
         throw new SQLException("The connection is closed.");
      }
      return new LinkedInStatement(this, type, concurrency, holdability);
   }

   @Override
   public void close() {
      // Only sets the flag: no request or statement is touched, and a second call changes nothing.
      this.closed = true;
   }

   @Override
   public boolean isClosed() {
      return this.closed;
   }

   @Override
   public boolean isValid(int timeout) {
      // The timeout is ignored, since there is no session to contact; the answer is just the open
      // flag.
      return !this.closed;
   }

   @Override
   public boolean getAutoCommit() {
      // Always true, and setAutoCommit, commit and rollback throw.
      return true;
   }

   @Override
   public <T> T unwrap(Class<T> type) throws SQLException {
      // Unwraps only to types this object already is, such as Connection or DriverConnection.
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
    * Everything from here on throws SQLFeatureNotSupportedException through no(), getMetaData and
    * getWarnings included, so JDBC tools calling them get that exception.
    */
   @Override public PreparedStatement prepareStatement(String sql) throws SQLException { throw no(); }
   @Override public CallableStatement prepareCall(String sql) throws SQLException { throw no(); }
   @Override public String nativeSQL(String sql) throws SQLException { throw no(); }
   @Override public void setAutoCommit(boolean autoCommit) throws SQLException { throw no(); }
   @Override public void commit() throws SQLException { throw no(); }
   @Override public void rollback() throws SQLException { throw no(); }
   @Override public DatabaseMetaData getMetaData() throws SQLException { throw no(); }
   @Override public void setReadOnly(boolean readOnly) throws SQLException { throw no(); }
   @Override public boolean isReadOnly() throws SQLException { throw no(); }
   @Override public void setCatalog(String catalog) throws SQLException { throw no(); }
   @Override public String getCatalog() throws SQLException { throw no(); }
   @Override public void setTransactionIsolation(int level) throws SQLException { throw no(); }
   @Override public int getTransactionIsolation() throws SQLException { throw no(); }
   @Override public SQLWarning getWarnings() throws SQLException { throw no(); }
   @Override public void clearWarnings() throws SQLException { throw no(); }
   @Override public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException { throw no(); }
   @Override public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException { throw no(); }
   @Override public Map<String, Class<?>> getTypeMap() throws SQLException { throw no(); }
   @Override public void setTypeMap(Map<String, Class<?>> map) throws SQLException { throw no(); }
   @Override public void setHoldability(int holdability) throws SQLException { throw no(); }
   @Override public int getHoldability() throws SQLException { throw no(); }
   @Override public Savepoint setSavepoint() throws SQLException { throw no(); }
   @Override public Savepoint setSavepoint(String name) throws SQLException { throw no(); }
   @Override public void rollback(Savepoint savepoint) throws SQLException { throw no(); }
   @Override public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw no(); }
   @Override public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException { throw no(); }
   @Override public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException { throw no(); }
   @Override public PreparedStatement prepareStatement(String sql, int keys) throws SQLException { throw no(); }
   @Override public PreparedStatement prepareStatement(String sql, int[] columns) throws SQLException { throw no(); }
   @Override public PreparedStatement prepareStatement(String sql, String[] columns) throws SQLException { throw no(); }
   @Override public Clob createClob() throws SQLException { throw no(); }
   @Override public Blob createBlob() throws SQLException { throw no(); }
   @Override public NClob createNClob() throws SQLException { throw no(); }
   @Override public SQLXML createSQLXML() throws SQLException { throw no(); }
   /**
    * The client-info setters may only declare SQLClientInfoException, so they throw that type
    * instead of using no().
    */
   @Override public void setClientInfo(String name, String value) throws SQLClientInfoException { throw new SQLClientInfoException(); }
   @Override public void setClientInfo(Properties properties) throws SQLClientInfoException { throw new SQLClientInfoException(); }
   @Override public String getClientInfo(String name) throws SQLException { throw no(); }
   @Override public Properties getClientInfo() throws SQLException { throw no(); }
   @Override public Array createArrayOf(String type, Object[] elements) throws SQLException { throw no(); }
   @Override public Struct createStruct(String type, Object[] attributes) throws SQLException { throw no(); }
   @Override public void setSchema(String schema) throws SQLException { throw no(); }
   @Override public String getSchema() throws SQLException { throw no(); }
   @Override public void abort(Executor executor) throws SQLException { throw no(); }
   @Override public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw no(); }
   @Override public int getNetworkTimeout() throws SQLException { throw no(); }
}
