/*
 * Builds result columns from a script column's type, size and properties.
 */
package VelraBex;

public class ColumnFactory {
   // The column as a result shows it: named by its alias, typed as the base.
   public static ColumnInfo create(int index, String table, String tableAlias, String name, String alias, ColumnInfo base) {
      ColumnInfo column = new ColumnInfo(alias == null ? name : alias, base.getDataType(), base.getSize());
      // Copies the attributes, so flags such as other:aggregate carry over.
      column.properties.putAll(base.properties);
      return column;
   }
}
