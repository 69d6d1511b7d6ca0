/*
 * Pairs a table name with the alias the statement uses for it. A qualifier in a.b is held with a
 * null name and the qualifier as alias.
 */
package VelraBex;

public class TableRef {
   private final String name;
   private final String alias;

   public TableRef(String name, String alias) {
      this.name = name;
      this.alias = alias;
   }

   public String getName() {
      return this.name;
   }

   public String getAlias() {
      return this.alias;
   }
}
