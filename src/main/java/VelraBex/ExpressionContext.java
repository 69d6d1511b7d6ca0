/*
 * Holds the DateTimeFormatter that expression code reads, fixed at construction and shared by
 * every caller of the getter.
 */
package VelraBex;

import java.time.format.DateTimeFormatter;

public class ExpressionContext {
   private final DateTimeFormatter dateFormatter;

   public ExpressionContext(DateTimeFormatter dateFormatter) {
      this.dateFormatter = dateFormatter;
   }

   public DateTimeFormatter getDateFormatter() {
      return this.dateFormatter;
   }
}
