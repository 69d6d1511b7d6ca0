/*
 * Holds a constant SqlValue for the parse tree. An optional name marks it as a parameter, and an
 * optional alias names it in the select list. Text literals are turned into a SqlValue with
 * Locale.US, so the result does not depend on the default locale. resolveType reports the value's
 * own type and ignores its flag.
 */
package VelraBex;

import java.util.Locale;

public class LiteralExpression extends Expression {
   private final String name;
   private final SqlValue value;
   private final String alias;

   public LiteralExpression(SqlValue value) {
      this(null, value);
   }

   public LiteralExpression(ValueType type, String text) {
      this(null, new SqlValue(type, text, Locale.US));
   }

   // A named literal is a parameter.
   public LiteralExpression(String name, SqlValue value) {
      this(name, value, null);
   }

   // A literal in the select list may carry an alias.
   public LiteralExpression(String name, SqlValue value, String alias) {
      this.name = name;
      this.value = value;
      this.alias = alias;
   }

   public SqlValue getValue() {
      return this.value;
   }

   public String getAlias() {
      return this.alias;
   }

   public boolean isParameter() {
      return this.name != null;
   }

   @Override
   public NodeType resolveType(boolean flag) {
      return new NodeType(this.value.getType());
   }
}
