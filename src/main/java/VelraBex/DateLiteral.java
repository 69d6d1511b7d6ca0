/*
 * Base for named date ranges whose subclasses give the name and the typed start and end values.
 */
package VelraBex;

/**
 * A named date range such as NEXT_N_DAYS:n; count is its n.
 */
public abstract class DateLiteral {
   protected final ExpressionContext context;
   protected int count;

   public DateLiteral(ExpressionContext context) {
      this.context = context;
   }

   public abstract String getName();

   public abstract TypedValue getStart();

   public abstract TypedValue getEnd();
}
