/*
 * Holds what one operation call sees and collects the rows it produces. An operation either adds
 * rows directly with addRow, or fills output with a names array and then a values array and calls
 * nextRow, which pairs them into a DataRow and clears output. settings is the per-call DataRow,
 * while getConfig reads the connection's own properties. getMetadata and getParameters both come
 * from the script.
 */
package VelraBex;

import java.util.ArrayList;
import java.util.List;

/**
 * What one operation call sees (statement, script, settings) and the rows it writes.
 */
public class QueryContext {
   private final JdbcConnection connection;
   private final SelectStatement statement;
   private final ScriptDefinition script;
   private final DataRow settings;
   private final List<Object> output = new ArrayList<Object>();
   private final List<DataRow> rows = new ArrayList<DataRow>();
   /**
    * Built in a field initializer, so when QueryProcessor's constructor runs, connection,
    * statement, script and settings are still null.
    */
   private final QueryProcessor processor = new QueryProcessor(this);

   public QueryContext(JdbcConnection connection, SelectStatement statement, ScriptDefinition script, DataRow settings) {
      this.connection = connection;
      this.statement = statement;
      this.script = script;
      this.settings = settings;
   }

   public JdbcConnection getConnection() {
      return this.connection;
   }

   public SelectStatement getStatement() {
      return this.statement;
   }

   public ScriptDefinition getScript() {
      return this.script;
   }

   public TableMetadata getMetadata() {
      return this.script.getMetadata();
   }

   public DataRow getSettings() {
      return this.settings;
   }

   public ConnectionProperties getConfig() {
      return this.connection.getSettings();
   }

   public List<QueryParameter> getParameters() {
      return this.script.getInputs();
   }

   // Names, then values, as two arrays; nextRow makes them a row.
   public List<Object> getOutput() {
      return this.output;
   }

   public void nextRow() {
      // Uses the last two entries; anything before them is dropped by clear. For example,
      // [["Id","Name"], ["1","x"]] gives a row with Id=1 and Name=x. Names and values must be
      // Strings, or the casts throw.
      Object[] names = (Object[])this.output.get(this.output.size() - 2);
      Object[] values = (Object[])this.output.get(this.output.size() - 1);
      DataRow row = new DataRow();
      for(int i = 0; i < names.length; i++) {
         row.set((String)names[i], (String)values[i]);
      }
      this.output.clear();
      this.rows.add(row);
   }

   public void addRow(DataRow row) {
      this.rows.add(row);
   }

   public List<DataRow> getRows() {
      return this.rows;
   }

   public QueryProcessor getProcessor() {
      return this.processor;
   }
}
