/*
 * Drives one page of an operation. execute wraps the handler in a RequestContext, and each push
 * makes a row current and hands it to the listener. The listener's setValue and emitRow calls act
 * on that current row. The state map carries values such as rows@next out to the caller between
 * pages.
 */
package VelraBex;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs a handler for one operation call: each row the handler pushes becomes the current row and
 * goes to the listener, which may emit it to the call's output.
 */
public class QueryProcessor {
   private final QueryContext context;
   private final Map<String, String> state = new HashMap<String, String>();
   private RowListener listener;
   private DataRow currentRow;

   public QueryProcessor(QueryContext context) {
      this.context = context;
   }

   public void execute(QueryHandler handler, DataRow settings, RowListener listener) throws ScriptLoadException {
      this.listener = listener;
      // The caller has read the last page's state (rows@next) before this page runs.
      this.state.clear();
      handler.execute(new RequestContext(this, settings, this.context.getConfig()));
   }

   public DataRow getCurrentRow() {
      return this.currentRow;
   }

   public void setValue(String name, String value) {
      // Acts on the row last pushed, so a push must come first.
      this.currentRow.set(name, value);
   }

   // Adds the row itself, so values set on it later still show.
   public void emitRow() {
      this.context.addRow(this.currentRow);
   }

   public String getState(String name) {
      return this.state.get(name);
   }

   public void setState(String name, String value) {
      this.state.put(name, value);
   }

   public void push(DataRow row) throws ScriptLoadException {
      // Set before the listener runs so its setValue and emitRow calls reach this row.
      this.currentRow = row;
      this.listener.processRow(row);
   }
}
