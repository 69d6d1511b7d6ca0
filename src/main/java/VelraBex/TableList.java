/*
 * Holds the statement's table references and finds one by alias.
 */
package VelraBex;

import java.util.List;

public class TableList {
   private final List<TableRef> tables;

   public TableList(List<TableRef> tables) {
      this.tables = tables;
   }

   // A null alias gives the first table; an unknown one gives null.
   public TableRef findByAlias(String alias) {
      for(TableRef table : this.tables) {
         // Matching goes through IdentifierUtil.equalsIdentifier; if two tables share an alias,
         // the first one wins.
         if(alias == null || IdentifierUtil.equalsIdentifier(alias, table.getAlias())) {
            return table;
         }
      }

      return null;
   }

   public List<TableRef> getTables() {
      return this.tables;
   }
}
