/*
 * Resolves WHERE operands against the current row and compares them for filtering in memory.
 * valueOf turns a literal or a bare column into a value by scanning the cursor's columns with
 * IdentifierUtil. compare first unwraps SqlValues through plain, then picks a boolean, numeric,
 * timestamp or text comparison, and falls back to text whenever a typed parse throws. isSent
 * checks a column name against a case-insensitive copy of the names given at construction.
 */
package VelraBex;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

/**
 * What a WHERE sees while it is applied to the rows returned: the columns the request already
 * sent, and how values compare.
 */
public class EvaluationContext {
   /**
    * Case-insensitive ordering makes "Id" and "ID" one entry, so either spelling counts as sent.
    */
   private final Set<String> sentColumns = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
   private final Converter converter = new Converter();

   /**
    * The names are copied in, so later changes to the caller's set have no effect here; a null set
    * leaves nothing sent.
    */
   public EvaluationContext(Set<String> sentColumns) {
      if(sentColumns != null) {
         this.sentColumns.addAll(sentColumns);
      }
   }

   public Converter getConverter() {
      return this.converter;
   }

   boolean isSent(Expression expr) {
      // Only a bare column can be sent; a function call or a literal always gives false.
      return isColumn(expr) && this.sentColumns.contains(((FunctionExpression)expr).getName());
   }

   private static boolean isColumn(Expression expr) {
      // A FunctionExpression without an argument is a column reference, so this is the test for a
      // column.
      return expr instanceof FunctionExpression && ((FunctionExpression)expr).getArgument() == null;
   }

   // A literal gives its SqlValue, a column its value in the cursor's row.
   Object valueOf(Expression expr, RowCursor cursor) throws Exception {
      if(expr instanceof LiteralExpression) {
         return ((LiteralExpression)expr).getValue();
      }

      if(!isColumn(expr)) {
         throw new SQLException("Only columns and literals can be compared in the WHERE clause.");
      }

      String name = ((FunctionExpression)expr).getName();
      ColumnInfo[] columns = cursor.getColumns();
      // The first column whose name matches wins, so duplicate names resolve to the earliest
      // index.
      for(int i = 0; i < columns.length; i++) {
         if(IdentifierUtil.equalsIdentifier(columns[i].getName(), name)) {
            return cursor.getValue(i);
         }
      }

      throw new SQLException("Unknown column '" + name + "' in the WHERE clause.");
   }

   /**
    * Booleans, numbers and timestamps compare as such when either side is one and the other side
    * reads as one; everything else compares as case-sensitive text. Null when a side is null.
    */
   Integer compare(Object a, Object b) {
      // Unwrapping first lets the instanceof checks below see plain Numbers, Booleans and Dates
      // instead of SqlValues.
      a = plain(a);
      b = plain(b);
      if(a == null || b == null) {
         return null;
      }

      try {
         // Example: Boolean.TRUE against the text "1" parses to true and true and gives 0; against
         // "yes" the parse gives null and the comparison drops to text.
         if(a instanceof Boolean || b instanceof Boolean) {
            Boolean x = this.converter.parse(a);
            Boolean y = this.converter.parse(b);
            if(x != null && y != null) {
               return Boolean.compare(x, y);
            }
         } else if(a instanceof Number || b instanceof Number) {
            // Example: 10 against "9.50" compares 10 and 9.50 and gives 1, where text would give a
            // negative result; text that is not a number throws NumberFormatException and drops to
            // text.
            return new BigDecimal(a.toString().trim()).compareTo(new BigDecimal(b.toString().trim()));
         } else if(a instanceof Date || b instanceof Date) {
            // Text that time cannot parse throws DateTimeParseException, which the catch below
            // turns into a text comparison.
            return Long.compare(time(a), time(b));
         }
      } catch (RuntimeException e) {
      }

      // Also reached after a failed typed parse; String.compareTo is case-sensitive and returns a
      // char or length difference, not only -1, 0 or 1.
      return a.toString().compareTo(b.toString());
   }

   private static Object plain(Object value) {
      if(value instanceof SqlValue) {
         SqlValue v = (SqlValue)value;
         try {
            // A NUMBER whose getNumber throws NumberFormatException falls back to its raw object.
            return v.getType() == ValueType.NUMBER ? v.getNumber() : v.getObject();
         } catch (NumberFormatException e) {
            return v.getObject();
         }
      }

      return value;
   }

   // ISO date or date-time text, UTC unless it ends with Z.
   private static long time(Object value) {
      if(value instanceof Date) {
         return ((Date)value).getTime();
      }

      // A space between date and time becomes T so ISO parsing accepts it, and a 10-character
      // date-only string gets midnight appended.
      String s = value.toString().trim().replace(' ', 'T');
      if(s.length() == 10) {
         s += "T00:00:00";
      }

      // Text ending in Z parses as an Instant; anything else is read as a local date-time at UTC,
      // and a trailing offset such as +02:00 throws, sending compare to text.
      return s.endsWith("Z") ? Instant.parse(s).toEpochMilli() : LocalDateTime.parse(s).toInstant(ZoneOffset.UTC).toEpochMilli();
   }

   /**
    * Reads loosely typed values as booleans, for settings and for comparisons.
    */
   public static class Converter {
      public boolean toBoolean(Object value, boolean def) {
         Boolean b = this.parse(value);
         // def replaces only a null or unreadable value, never a readable false.
         return b == null ? def : b;
      }

      // Null when the value does not read as a boolean.
      Boolean parse(Object value) {
         if(value instanceof Boolean) {
            return (Boolean)value;
         } else if(value instanceof Number) {
            // Any nonzero number is true, so 0.5 and -1 both read as true.
            return ((Number)value).doubleValue() != 0;
         } else if(value == null) {
            return null;
         }

         String s = value.toString().trim();
         // After trimming, only true or false in any case and the digits 1 or 0 are recognised;
         // "yes" or "2" give null.
         return s.equalsIgnoreCase("true") || s.equals("1") ? Boolean.TRUE : s.equalsIgnoreCase("false") || s.equals("0") ? Boolean.FALSE : null;
      }
   }
}
