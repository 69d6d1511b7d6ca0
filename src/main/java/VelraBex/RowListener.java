/*
 * Receives each row that QueryProcessor.push hands over; its failures propagate out through push.
 */
package VelraBex;

public interface RowListener {
   void processRow(DataRow row) throws ScriptLoadException;
}
