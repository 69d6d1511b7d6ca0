/*
 * Holds one parsed side of a comparison: its raw text, the matched column if any, and the items of
 * an IN list.
 */
package VelraBex;

import java.util.ArrayList;
import java.util.List;

/**
 * One side of a WHERE comparison, as QueryHelper.parseComparison reads it.
 */
public class FilterOperand {
   String text;
   ColumnInfo columnInfo;
   /**
    * The package-visible fields are filled in directly; values starts empty and is never replaced,
    * only added to.
    */
   final List<String> values = new ArrayList<String>();

   public String getText() {
      return this.text;
   }

   public ColumnInfo getColumnInfo() {
      return this.columnInfo;
   }

   // The items of an IN list.
   public List<String> getValues() {
      return this.values;
   }
}
