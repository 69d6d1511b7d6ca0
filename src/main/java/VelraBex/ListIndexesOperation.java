/*
 * Adds index rows to the query context. With no TableName setting, every script name ending in
 * ".RSD" gives a table, named without that suffix and sorted by name; otherwise only the given
 * table is listed. Each table's script comes from the connection, and every column whose "key"
 * property is true adds one row describing a unique primary index.
 */
package VelraBex;

import java.sql.JDBCType;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One primary-key index row for each key column of each table, or of the table given as TableName.
 */
public class ListIndexesOperation implements QueryTable {
   @Override
   public void runQuery(QueryContext context) throws ScriptLoadException {
      String only = context.getSettings().get("TableName");
      List<String> tables = new ArrayList<String>();
      if(StringUtil.isEmpty(only)) {
         for(String name : ScriptRegistry.forLinkedIn().getScriptNames()) {
            // A case-sensitive match; for example, "Users.RSD" gives the table "Users".
            if(name.endsWith(".RSD")) {
               tables.add(name.substring(0, name.length() - 4));
            }
         }
         Collections.sort(tables);
      } else {
         tables.add(only);
      }
      for(String table : tables) {
         ScriptDefinition script;
         try {
            script = context.getConnection().getScript(table, false);
         } catch (SQLException e) {
            // If a script fails to load, the whole listing stops with a "404" error carrying the
            // SQL message.
            throw ErrorFactory.create("404", e.getMessage());
         }
         for(ColumnInfo column : script.getColumns()) {
            if(StringUtil.toBoolean(column.getProperty("key"), false)) {
               DataRow row = new DataRow();
               // For example, table Users with key column Id gives "PK_Users_Id".
               row.set("IndexName", "PK_" + script.getName() + "_" + column.getName());
               row.set("ColumnName", column.getName());
               row.set("TableName", script.getName());
               row.set("IsUnique", "true");
               row.set("IsPrimary", "true");
               row.set("Type", JDBCType.valueOf(column.getDataType()).getName());
               row.set("SortOrder", "ASC");
               context.addRow(row);
            }
         }
      }
   }

   @Override
   public String describe() {
      return "Lists the key columns of the tables.";
   }
}
