/*
 * Describes a table as an array of ColumnInfo and answers lookups by column name with a linear
 * scan.
 */
package VelraBex;

/**
 * The columns of a table; names match case-insensitively.
 */
public class TableMetadata {
   private final ColumnInfo[] columns;

   public TableMetadata() {
      // A table with zero columns, on which every lookup misses.
      this(new ColumnInfo[0]);
   }

   public TableMetadata(ColumnInfo[] columns) {
      this.columns = columns;
   }

   public int getColumnCount() {
      return this.columns.length;
   }

   public boolean hasColumn(String name) {
      return this.getColumn(name) != null;
   }

   public int getColumnType(String name) {
      ColumnInfo column = this.getColumn(name);
      if(column == null) {
         // Unlike getColumn, which returns null, an unknown name throws here.
         throw new IllegalArgumentException("Unknown column " + name);
      }

      return column.getDataType();
   }

   public ColumnInfo getColumn(String name) {
      for(ColumnInfo column : this.columns) {
         // If two column names compare equal, the first one wins.
         if(IdentifierUtil.equalsIdentifier(column.getName(), name)) {
            return column;
         }
      }

      return null;
   }

   public ColumnInfo[] getColumns() {
      return this.columns;
   }
}
