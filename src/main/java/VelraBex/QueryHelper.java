/*
 * Helpers that turn a parsed WHERE clause and a script's parameters into a request.
 * parseComparison takes the column and literal(s) of one comparison into FilterOperand objects.
 * buildResourceUrl fills "{name}" placeholders in URL templates from parameters and can append the
 * unused ones as a query string. checkPlaceholders rejects text that still holds a placeholder,
 * and isNumber tests for a plain decimal. Parameter names match placeholders without regard to
 * case, and parameters with empty values never fill a placeholder.
 */
package VelraBex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryHelper {
   /**
    * Word characters in braces, for example "{id}"; the name is group 1.
    */
   private static final Pattern placeholder = Pattern.compile("\\{(\\w+)\\}");
   // Filled by RestUrlBuilder after the URL is built.
   private static final List<String> late = List.of("startdate", "enddate", "granularity");

   /**
    * Reads a comparison of a known column with a literal (or, for IN, a list of literals). The
    * column text is the attr's internal name when it has one.
    */
   public static boolean parseComparison(ComparisonExpression comparison, FilterOperand column, FilterOperand value, TableMetadata metadata,
         ComparisonOperator operator, String internalNameProperty) {
      // The left side must be a bare column reference: a FunctionExpression with no argument.
      if(!(comparison.getLeft() instanceof FunctionExpression) || ((FunctionExpression)comparison.getLeft()).getArgument() != null) {
         return false;
      }
      ColumnInfo info = metadata.getColumn(((FunctionExpression)comparison.getLeft()).getName());
      Expression right = comparison.getRight();
      if(info == null) {
         return false;
      } else if(operator == ComparisonOperator.IN && right instanceof InListExpression) {
         // For IN, text is set to "" and each literal's formatted text is added to values; a
         // non-literal item rejects the whole comparison.
         value.text = "";
         for(Iterator items = ((InListExpression)right).iterator(); items.hasNext();) {
            Object item = items.next();
            if(!(item instanceof LiteralExpression)) {
               return false;
            }
            value.values.add(((LiteralExpression)item).getValue().format(null));
         }
      } else if(right instanceof LiteralExpression) {
         value.text = ((LiteralExpression)right).getValue().format(null);
      } else {
         return false;
      }
      String internal = info.getProperty(internalNameProperty);
      // For example, a column Name with internal name "full_name" gives column.text "full_name".
      column.text = StringUtil.isNullOrEmpty(internal) ? info.getName() : internal;
      column.columnInfo = info;
      return true;
   }

   /**
    * Fills the first template whose placeholders all have a parameter (any template when not
    * requireAll), or else the first one as far as it goes. appendOthers adds the parameters no
    * placeholder took as a query string.
    */
   public static String buildResourceUrl(List<QueryParameter> parameters, String[] templates, boolean requireAll, boolean appendOthers, boolean encode) {
      String first = null;
      for(String template : templates) {
         // A fresh copy for each template, so parameters taken by one template are still available
         // to the next.
         List<QueryParameter> rest = new ArrayList<QueryParameter>(parameters);
         StringBuffer url = new StringBuffer();
         boolean fits = true;
         Matcher m = placeholder.matcher(template);
         while(m.find()) {
            QueryParameter p = find(rest, m.group(1));
            if(p != null) {
               rest.remove(p);
               // quoteReplacement makes "$" and "\" in the values literal instead of group
               // references.
               m.appendReplacement(url, Matcher.quoteReplacement(encode ? StringUtil.urlEncode(p.value) : p.value));
            } else if(!late.contains(m.group(1).toLowerCase())) {
               fits = false;
            }
         }
         m.appendTail(url);
         for(int i = 0; appendOthers && i < rest.size(); i++) {
            String value = encode ? StringUtil.urlEncode(rest.get(i).value) : rest.get(i).value;
            // "?" before the first added parameter and "&" before the rest. For example,
            // "/users/{id}" with id=7 and q=a gives "/users/7?q=a".
            url.append(url.indexOf("?") < 0 ? "?" : "&").append(rest.get(i).name).append("=").append(value);
         }
         // When requireAll is false, the first template is always returned.
         if(fits || !requireAll) {
            return url.toString();
         }
         // Keeps the first template's partly filled URL as the fallback; with no templates the
         // result is "".
         first = first == null ? url.toString() : first;
      }
      return first == null ? "" : first;
   }

   private static QueryParameter find(List<QueryParameter> parameters, String name) {
      for(QueryParameter p : parameters) {
         // The first parameter whose name matches and whose value is not empty.
         if(StringUtil.equalsIgnoreCase(p.name, name) && !StringUtil.isNullOrEmpty(p.value)) {
            return p;
         }
      }
      return null;
   }

   public static void checkPlaceholders(String[] texts) throws ScriptLoadException {
      for(String text : texts) {
         Matcher m = placeholder.matcher(text);
         // Throws on the first text that still holds any placeholder, naming that placeholder.
         if(m.find()) {
            throw Errors.create("500", "The column {0} is required in the WHERE clause", m.group(1));
         }
      }
   }

   // A Number, or text that is a plain decimal number (a number literal keeps its text).
   public static boolean isNumber(Object value) {
      // "-3", "4." and ".5" count as numbers; "1e3", "+1" and "" do not.
      return value instanceof Number || value instanceof String && ((String)value).matches("-?(\\d+\\.?\\d*|\\.\\d+)");
   }
}
