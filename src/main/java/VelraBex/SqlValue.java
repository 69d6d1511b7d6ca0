/*
 * Holds a literal's type and raw text and converts on demand. getObject gives null, a Boolean or
 * the text itself; getNumber parses the text with the locale's number format; format renders a
 * number through a DecimalFormat pattern.
 */
package VelraBex;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * A literal as written: its type, its text, and the locale its numbers are written in.
 */
public class SqlValue {
   private final ValueType type;
   private final String text;
   private final Locale locale;

   public SqlValue(ValueType type, String text, Locale locale) {
      this.type = type;
      this.text = text;
      this.locale = locale;
   }

   public static SqlValue nullValue() {
      return new SqlValue(ValueType.NULL, null, Locale.US);
   }

   public ValueType getType() {
      return this.type;
   }

   // Numbers keep their text; getNumber() reads them.
   public Object getObject() {
      // Boolean.valueOf is true only for "true" in any case; any other text gives false.
      return this.type == ValueType.NULL ? null : this.type == ValueType.BOOLEAN ? Boolean.valueOf(this.text) : this.text;
   }

   public BigDecimal getNumber() {
      DecimalFormat format = (DecimalFormat)NumberFormat.getInstance(this.locale);
      format.setParseBigDecimal(true);
      String s = this.text.trim();
      ParsePosition pos = new ParsePosition(0);
      Number n = format.parse(s, pos);
      // The whole trimmed text must be consumed. Under Locale.US, 1,234.5 gives 1234.5, but 12abc
      // throws rather than giving 12.
      if(n == null || pos.getIndex() < s.length()) {
         throw new NumberFormatException("Not a number: " + this.text);
      }

      return (BigDecimal)n;
   }

   public String format(String pattern) {
      // A null pattern or a value that is not a number returns the raw text. With pattern 0.00,
      // 3.14159 becomes 3.14, using the locale's decimal sign.
      return pattern == null || this.type != ValueType.NUMBER ? this.text : new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(this.locale)).format(this.getNumber());
   }
}
