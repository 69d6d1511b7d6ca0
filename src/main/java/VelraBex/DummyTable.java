/*
 * Serves a fixed result of one row and one column as a RowCursor. The column is "id", typed
 * VARCHAR, in the #DUMMY table, and it holds the value "1". advance yields true once, seek(-1)
 * rewinds the cursor so the row can be read again, and the value getters ignore the cursor
 * position.
 */
package VelraBex;

import java.sql.Types;

public class DummyTable implements RowCursor {
   private Object[] rows;
   private int position = -1;
   private ColumnInfo[] columns;

   public static DummyTable create() {
      return new DummyTable();
   }

   private DummyTable() {
      this.rows = new Object[1];
      this.rows[0] = new Object[]{"1"};
      this.columns = new ColumnInfo[]{ColumnFactory.create(0, "#DUMMY", "#DUMMY", "id", "id", new ColumnInfo("id", Types.VARCHAR, 0))};
   }

   public static boolean isDummyColumn(TableRef column) {
      return isDummyTableName(column.getName());
   }

   public static boolean isDummyTableName(String tableName) {
      // Matches any name that ends in #DUMMY, so a qualified name such as "x.#DUMMY" also counts;
      // null gives false.
      return tableName != null && tableName.endsWith("#DUMMY");
   }

   public static RowCursor createCursor() {
      return create();
   }

   @Override
   public boolean isClosed() throws Exception {
      return false;
   }

   @Override
   public boolean advance() throws Exception {
      // From the start position -1 the first call lands on 0 and returns true; every later call
      // moves past the row and returns false.
      ++this.position;
      return this.position == 0;
   }

   @Override
   public boolean seek(int rowIndex) throws Exception {
      // Only a rewind to -1 is accepted, which lets the next advance read the single row again;
      // any other index returns false and leaves the position unchanged.
      if(rowIndex == -1) {
         this.position = -1;
         return true;
      } else {
         return false;
      }
   }

   @Override
   public void close() throws Exception {
   }

   @Override
   public ColumnInfo[] getColumns() throws Exception {
      return this.columns;
   }

   @Override
   public Object getValue(int columnIndex) throws Exception {
      // Always reads row 0, whatever the position; an index outside the column range gives null
      // instead of throwing.
      return columnIndex >= 0 && columnIndex < this.getColumnCount() ? ((Object[])this.rows[0])[columnIndex] : null;
   }

   @Override
   public Object getValueAt(int columnIndex, int rowPosition) throws Exception {
      return columnIndex >= 0 && columnIndex < this.getColumnCount() ? ((Object[])this.rows[0])[columnIndex] : null;
   }

   @Override
   public int getColumnCount() {
      return this.columns.length;
   }

   @Override
   public int getRowIndex() throws Exception {
      return -1;
   }

   @Override
   public void setContext(CursorContext context) {
   }
}
