/*
 * Rewrites query expressions so literal values match the data source's conventions before the
 * query runs. Literals compared with a function column, or passed as a function's argument in the
 * select list, go through normalizeLiteral. There, string values of numeric literals can become
 * false or true for BOOLEAN columns, and numbers can be converted from US formatting to the
 * connection's locale for DOUBLE and DECIMAL columns. Anything left unchanged is handed to the
 * base rewriter.
 */
package VelraBex;

import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class ResultValueFormatter extends ExpressionRewriter {
   private final DriverConnection connection;
   /**
    * Read only by bitToBoolean; while it is null an empty TableMetadata is used, so no column
    * matches.
    */
   private ColumnInfo[] columnDefinitions;

   public ResultValueFormatter(DriverConnection connection) {
      this.connection = connection;
   }

   public void setColumnDefinitions(ColumnInfo[] columns) {
      this.columnDefinitions = columns;
   }

   @Override
   protected QueryElement visitElement(QueryElement element) throws Exception {
      // Applies only in the COLUMNS clause and only to functions that have an argument; there the
      // argument literal is normalized and a rebuilt function may be returned.
      if(this.clause == QueryClause.COLUMNS && element instanceof FunctionExpression) {
         FunctionExpression funcVal = (FunctionExpression)element;
         if(funcVal.getArgument() != null) {
            return this.normalizeLiteral(funcVal, null);
         }
      }

      return super.visitElement(element);
   }

   @Override
   protected Condition visitCondition(Condition condition) throws Exception {
      if(condition instanceof ComparisonExpression) {
         ComparisonExpression comparison = (ComparisonExpression)condition;
         Expression valueExprLeft = comparison.getLeft();
         Expression valueExprRight = comparison.getRight();
         // A literal on the left is always rebuilt as a typed literal from its formatted value:
         // null gives a null literal, numbers NUMBER, booleans BOOLEAN and anything else STRING.
         // Because a new object is made, the identity check below treats every left literal as
         // changed.
         if(ExpressionChecks.isLiteral(valueExprLeft)) {
            LiteralExpression literal = (LiteralExpression)valueExprLeft;
            if(literal != null) {
               SqlValue value = literal.getValue();
               Object objectVal = value.getObject();
               if(objectVal == null) {
                  valueExprLeft = new LiteralExpression(SqlValue.nullValue());
               } else if(QueryHelper.isNumber(objectVal)) {
                  valueExprLeft = new LiteralExpression(ValueType.NUMBER, value.format(null));
               } else if(objectVal instanceof Boolean) {
                  valueExprLeft = new LiteralExpression(ValueType.BOOLEAN, value.format(null));
               } else {
                  valueExprLeft = new LiteralExpression(ValueType.STRING, value.format(null));
               }
            }
         }

         // Whichever side holds the function, the literal on the other side is normalized against
         // that function's name as the column.
         if(valueExprLeft instanceof FunctionExpression && valueExprRight instanceof LiteralExpression) {
            valueExprRight = this.normalizeLiteral((FunctionExpression)valueExprLeft, (LiteralExpression)valueExprRight);
         } else if(valueExprLeft instanceof LiteralExpression && valueExprRight instanceof FunctionExpression) {
            valueExprLeft = this.normalizeLiteral((FunctionExpression)valueExprRight, (LiteralExpression)valueExprLeft);
         }

         // Sides are compared by reference. A rebuilt comparison is returned directly, without
         // passing through super.visitCondition.
         if(valueExprLeft != comparison.getLeft() || valueExprRight != comparison.getRight()) {
            return new ComparisonExpression(valueExprLeft, comparison.getOperator(), comparison.getQualifier(), valueExprRight);
         }
      }

      return super.visitCondition(condition);
   }

   private Expression normalizeLiteral(FunctionExpression funcVal, LiteralExpression lit) throws Exception {
      // rightSide is true when a literal is passed in from a comparison and false when it is taken
      // from the function's argument. It decides whether the literal or a rebuilt function is
      // returned.
      boolean rightSide = true;
      if(lit == null) {
         lit = funcVal.getArgument() instanceof LiteralExpression?(LiteralExpression)funcVal.getArgument():null;
         rightSide = false;
      }

      // Parameter markers and values typed NULL are never converted.
      if(lit != null && !lit.isParameter()) {
         SqlValue val = lit.getValue();
         if(val != null && val.getType() != ValueType.NULL) {
            Locale dbLocale = this.connection.getSettings().getLocale();
            Object objectVal = val.getObject();
            String newVal = null;
            if(objectVal instanceof String) {
               // Bit conversion is tried first, and only when the connection setting
               // AllowNormalizeBitAsBool is true. Locale conversion follows only if that gave
               // nothing, the literal is NUMBER and the connection locale is not Locale.US.
               if(this.connection.getBoolean("AllowNormalizeBitAsBool", false)) {
                  newVal = this.bitToBoolean(funcVal.getName(), val.getType(), (String)objectVal);
               }

               if(newVal == null && isNumericType(val.getType()) && !this.localeEquals(dbLocale, Locale.US)) {
                  // The table is found by the function's table alias (null when it has none), and
                  // its metadata is looked up by the lower-cased table name.
                  TableRef table = this.tables.findByAlias(funcVal.getTable() == null?null:funcVal.getTable().getAlias());
                  TableMetadata tableMetadata = (TableMetadata)this.connection.getTableMetadata(this.tables).get(table.getName().toLowerCase());
                  newVal = this.convertNumber(tableMetadata, funcVal.getName(), (String)objectVal, Locale.US, dbLocale);
               }
            }

            // The cast holds because newVal is set only inside the String branch. An unchanged
            // value keeps the original nodes.
            if(newVal != null && !((String)objectVal).equals(newVal)) {
               LiteralExpression newLit = new LiteralExpression(null, new SqlValue(val.getType(), newVal, dbLocale));
               if(rightSide) {
                  return newLit;
               }

               // The function is rebuilt around the new literal, keeping its alias when it has
               // one.
               return funcVal.hasAlias()?new FunctionExpression(funcVal.getTable(), funcVal.getName(), funcVal.getAlias(), newLit):new FunctionExpression(funcVal.getTable(), funcVal.getName(), newLit);
            }
         }
      }

      if(rightSide) {
         return lit;
      } else {
         return funcVal;
      }
   }

   private boolean localeEquals(Locale first, Locale second) {
      boolean same = true;
      // Two nulls count as equal; a null against a non-null does not.
      if(first == null) {
         same = second == null;
      } else if(!first.equals(second)) {
         same = false;
      }

      return same;
   }

   private String convertNumber(TableMetadata columns, String columnName, String value, Locale localFrom, Locale localTo) {
      // Null or empty text, and null or empty metadata, return the value unchanged.
      if(value != null && value.length() != 0 && columns != null && columns.getColumnCount() > 0) {
         String converted = value;
         // Unknown columns default to VARCHAR, which is never converted.
         int dataType = Types.VARCHAR;
         // Columns missing from the metadata stay VARCHAR, and a type lookup failure returns the
         // text unchanged.
         if(columns.hasColumn(columnName)) {
            try {
               dataType = columns.getColumnType(columnName);
            } catch (Exception e) {
               return converted;
            }
         }

         // For DOUBLE, "1234.5" read with Locale.US and written with Locale.GERMANY gives
         // "1234,5". DECIMAL is parsed as a BigDecimal to keep full precision. A parse failure in
         // either case keeps the original text.
         if(dataType == Types.DOUBLE) {
            try {
               converted = formatDouble(NumberFormat.getInstance(localFrom).parse(value).doubleValue(), localTo);
            } catch (Exception e) {
            }
         } else if(dataType == Types.DECIMAL) {
            try {
               DecimalFormat format = (DecimalFormat)DecimalFormat.getInstance(localFrom);
               format.setMaximumFractionDigits(Integer.MAX_VALUE);
               format.setParseBigDecimal(true);
               converted = formatNumber(format.parse(converted), localTo);
            } catch (Exception e) {
            }
         }

         return converted;
      } else {
         return value;
      }
   }

   // Maps 0/1 to false/true for bit columns.
   private String bitToBoolean(String columnName, ValueType type, String value) {
      // Applies only to NUMBER literals on BOOLEAN columns found in the column definitions.
      if(type != ValueType.NUMBER) {
         return null;
      } else {
         // The column definitions are wrapped in a new TableMetadata on each call.
         TableMetadata columns = this.columnDefinitions == null?new TableMetadata():new TableMetadata(this.columnDefinitions);
         if(!columns.hasColumn(columnName)) {
            return null;
         } else {
            try {
               int dataType = columns.getColumnType(columnName);
               if(dataType != Types.BOOLEAN) {
                  return null;
               }
            } catch (Exception e) {
               return null;
            }

            int number;
            try {
               // Non-numeric text falls back to -1, which maps to null.
               number = StringUtil.toInt(value, -1);
            } catch (Exception e) {
               return null;
            }

            // Only 0 and 1 convert; any other number gives null, so the caller keeps the literal.
            return number == 0?"false":(number == 1?"true":null);
         }
      }
   }

   private static boolean isNumericType(ValueType type) {
      boolean numeric = true;
      if(type != ValueType.NUMBER) {
         numeric = false;
      }

      return numeric;
   }

   public static String formatDouble(double d, Locale locale) {
      // Both formatters lift the fraction-digit limit so no digits are rounded away, and turn off
      // grouping so the output has no thousands separators.
      NumberFormat nf = NumberFormat.getInstance(locale);
      nf.setMaximumFractionDigits(Integer.MAX_VALUE);
      nf.setGroupingUsed(false);
      return nf.format(d);
   }

   public static String formatNumber(Number n, Locale locale) {
      NumberFormat nf = NumberFormat.getInstance(locale);
      nf.setMaximumFractionDigits(Integer.MAX_VALUE);
      nf.setGroupingUsed(false);
      return nf.format(n);
   }
}
