/*
 * Serves a fixed column array and a list of row arrays through RowCursor, with a position that
 * starts before the first row. filter and project never change this cursor's list; each returns a
 * new ListCursor, or this one, so calls chain the way JdbcStatement uses them: filter by the
 * WHERE, then project the select list. While filter runs, it moves position across the rows so the
 * WHERE expression can read the current row through this cursor.
 */
package VelraBex;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The rows of a query, held in a list.
 */
public class ListCursor implements RowCursor {
   private final ColumnInfo[] columns;
   private final List<Object[]> rows;
   /**
    * -1 means before the first row; rows.size() means past the last one.
    */
   private int position = -1;
   private boolean closed;
   private CursorContext context;

   public ListCursor(ColumnInfo[] columns, List<Object[]> rows) {
      this.columns = columns;
      this.rows = rows;
   }

   /**
    * Returns the live list, not a copy.
    */
   public List<Object[]> getRows() {
      return this.rows;
   }

   /**
    * Keeps the rows for which the WHERE holds. Comparisons on a column in sentColumns hold.
    */
   public ListCursor filter(Expression where, Set<String> sentColumns) throws SQLException {
      // With no WHERE, this same cursor comes back unfiltered.
      if(where == null) {
         return this;
      }

      EvaluationContext context = new EvaluationContext(sentColumns);
      List<Object[]> kept = new ArrayList<>();
      try {
         for(this.position = 0; this.position < this.rows.size(); this.position++) {
            // The expression reads the row at position through this cursor, and the row is kept
            // only when its converted result is true.
            if(context.getConverter().toBoolean(((Evaluable)where).evaluate(context, this), false)) {
               kept.add(this.rows.get(this.position));
            }
         }
      } catch (SQLException e) {
         throw e;
      } catch (Exception e) {
         throw new SQLException(e.getMessage(), e);
      } finally {
         // Reset even on failure, so a later advance starts again at the first row.
         this.position = -1;
      }

      return new ListCursor(this.columns, kept);
   }

   // The select list: "*" keeps every column; an alias names a column or literal in the result, a
   // literal gives its own text.
   public ListCursor project(List<Expression> select) throws SQLException {
      // Three arrays run in parallel, one entry per select item: the output column, its index in
      // the source row (-1 for a literal), and the literal's text.
      ColumnInfo[] picked = new ColumnInfo[select.size()];
      int[] index = new int[select.size()];
      String[] texts = new String[select.size()];
      TableMetadata metadata = new TableMetadata(this.columns);
      for(int i = 0; i < picked.length; i++) {
         Expression item = select.get(i);
         if(item instanceof LiteralExpression) {
            LiteralExpression literal = (LiteralExpression)item;
            texts[i] = literal.getValue().format(null);
            index[i] = -1;
            // The column is named by the alias when there is one, otherwise by the literal's own
            // text.
            picked[i] = new ColumnInfo(literal.getAlias() == null ? texts[i] : literal.getAlias(), 12, 0);
            continue;
         }

         String name = ((FunctionExpression)item).getName();
         // "*" returns every column only when it is the sole item; among other items it is looked
         // up like any other name.
         if(picked.length == 1 && "*".equals(name)) {
            return this;
         }

         ColumnInfo column = metadata.getColumn(name);
         if(column == null) {
            throw new SQLException("Unknown column '" + name + "'.");
         }

         // Position of the found column in this cursor's columns, used to copy its values.
         index[i] = List.of(this.columns).indexOf(column);
         picked[i] = ColumnFactory.create(i, null, null, column.getName(), ((FunctionExpression)item).getAlias(), column);
      }

      List<Object[]> result = new ArrayList<>();
      for(Object[] row : this.rows) {
         Object[] values = new Object[index.length];
         for(int i = 0; i < index.length; i++) {
            // For example, selecting column a and the literal 'x' from a row [1, 2], where a is at
            // index 0, gives [1, "x"].
            values[i] = index[i] < 0 ? texts[i] : row[index[i]];
         }

         result.add(values);
      }

      return new ListCursor(picked, result);
   }

   @Override
   public boolean isClosed() {
      return this.closed;
   }

   @Override
   public boolean advance() {
      // Stops at rows.size(), so extra calls past the end keep returning false.
      if(this.position < this.rows.size()) {
         this.position++;
      }

      return this.position < this.rows.size();
   }

   @Override
   public boolean seek(int rowIndex) {
      // Accepts -1 (before the first row) up to the last index; an out-of-range index leaves
      // position unchanged.
      if(rowIndex < -1 || rowIndex >= this.rows.size()) {
         return false;
      }

      this.position = rowIndex;
      return true;
   }

   @Override
   public void close() {
      this.closed = true;
   }

   @Override
   public ColumnInfo[] getColumns() {
      return this.columns;
   }

   @Override
   public Object getValue(int columnIndex) {
      // Needs a valid position; at -1 or past the end, the list lookup throws.
      return this.rows.get(this.position)[columnIndex];
   }

   @Override
   public Object getValueAt(int columnIndex, int rowPosition) {
      return this.rows.get(rowPosition)[columnIndex];
   }

   @Override
   public int getColumnCount() {
      return this.columns.length;
   }

   @Override
   public int getRowIndex() {
      return this.position;
   }

   @Override
   public void setContext(CursorContext context) {
      this.context = context;
   }
}
