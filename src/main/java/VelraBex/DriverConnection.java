/*
 * Connection that the query code reads settings, boolean flags and per-table metadata from.
 */
package VelraBex;

import java.util.Map;

public interface DriverConnection {
   ConnectionProperties getSettings();

   boolean getBoolean(String name, boolean def);

   // Lower-cased table name -> TableMetadata.
   Map getTableMetadata(TableList tables) throws Exception;
}
