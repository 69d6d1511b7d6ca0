package VelraBex;

import java.util.Locale;

public class LiteralExpression extends Expression {
   private final String name;
   private final SqlValue value;

   public LiteralExpression(SqlValue value) {
      this(null, value);
   }

   public LiteralExpression(ValueType type, String text) {
      this(null, new SqlValue(type, text, Locale.US));
   }

   // A named literal is a parameter.
   public LiteralExpression(String name, SqlValue value) {
      this.name = name;
      this.value = value;
   }

   public SqlValue getValue() {
      return this.value;
   }

   public boolean isParameter() {
      return this.name != null;
   }

   @Override
   public NodeType resolveType(boolean flag) {
      return new NodeType(this.value.getType());
   }
}
