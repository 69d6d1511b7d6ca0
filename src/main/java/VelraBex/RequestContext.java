/*
 * Bridges a handler and its QueryProcessor. Parameters are read from the settings row,
 * setCurrentRow picks the row that push hands to the processor, and setOutput writes the
 * processor's state.
 */
package VelraBex;

/**
 * What a QueryHandler sees of one request: the settings as parameters, the connection's
 * properties, and the row being made.
 */
public class RequestContext {
   private final QueryProcessor processor;
   private final DataRow settings;
   private final ConnectionProperties config;
   private DataRow current;
   final ConnectionContext connection = new ConnectionContext();

   public RequestContext(QueryProcessor processor, DataRow settings, ConnectionProperties config) {
      this.processor = processor;
      this.settings = settings;
      this.config = config;
   }

   public String getParameter(String name) {
      return this.settings.get(name);
   }

   public int getParameterCount(String name) {
      return this.settings.getCount(name);
   }

   public String getParameterAt(String name, int index) {
      return this.settings.getValueAt(name, index);
   }

   public ConnectionProperties getConfig() {
      return this.config;
   }

   public DataRow getAttributes() {
      // Gives the settings row until setCurrentRow has set a row, then gives that row.
      return this.current == null ? this.settings : this.current;
   }

   public void setCurrentRow(DataRow row) {
      this.current = row;
   }

   public void setOutput(String name, String value) {
      // Lands in the processor's state map, where ScriptRunner reads rows@next to decide whether
      // to run another page.
      this.processor.setState(name, value);
   }

   public void push() throws ScriptLoadException {
      // Passes whatever setCurrentRow set last, so that call must come first.
      this.processor.push(this.current);
   }
}
