/*
 * A cursor over rows of columns. advance or seek sets the position, getValue reads a column of the
 * current row, and getValueAt reads a column of any row.
 */
package VelraBex;

public interface RowCursor {
   boolean isClosed() throws Exception;

   boolean advance() throws Exception;

   boolean seek(int rowIndex) throws Exception;

   void close() throws Exception;

   ColumnInfo[] getColumns() throws Exception;

   Object getValue(int columnIndex) throws Exception;

   Object getValueAt(int columnIndex, int rowPosition) throws Exception;

   int getColumnCount();

   int getRowIndex() throws Exception;

   void setContext(CursorContext context);
}
