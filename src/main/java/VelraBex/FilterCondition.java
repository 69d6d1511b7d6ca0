/*
 * Carries a filter's name and value for URL building; of the constructor's arguments only those
 * two are kept.
 */
package VelraBex;

/**
 * A filter written into a request URL as name=value.
 */
public class FilterCondition {
   private final String name;
   private final String value;

   public FilterCondition(String name, String value, ComparisonOperator operator, ColumnInfo column) {
      this.name = name;
      this.value = value;
   }

   public String getName() {
      return this.name;
   }

   public String getValue() {
      return this.value;
   }
}
