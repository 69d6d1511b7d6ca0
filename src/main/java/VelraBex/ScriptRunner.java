/*
 * Turns a statement into rows. run loads the script and builds the settings row from the
 * connection, the token and the WHERE inputs. runSteps then walks the script's steps, calling
 * operations and keeping their rows when they are pushed. Each call pages its operation until the
 * next-page value stops changing. The kept rows are converted column by column through toValue
 * into a ListCursor.
 */
package VelraBex;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Runs the script of a statement's table or procedure and returns the rows it pushes, typed by
 * the result columns.
 */
public class ScriptRunner {
   private final JdbcConnection connection;
   private SelectStatement statement;
   private ScriptDefinition script;
   /**
    * Shared by every step: rsb:set writes here, and each call starts its context from it.
    */
   private final DataRow settings = new DataRow();
   private final List<DataRow> results = new ArrayList<DataRow>();

   public ScriptRunner(JdbcConnection connection) {
      this.connection = connection;
   }

   public ListCursor run(SelectStatement statement) throws SQLException {
      this.statement = statement;
      // An EXEC statement loads the procedure script; anything else loads a table script.
      this.script = this.connection.getScript(statement.getTableName(), statement.getOperationType() == OperationType.EXECUTE);
      ConnectionProperties config = this.connection.getSettings();
      for(String name : config.getNames()) {
         this.settings.set(name, config.getProperty(name));
      }
      // Copies OAuthAccessToken under the name token. It comes after the config copy, so it wins
      // over any config entry named token.
      this.settings.set("token", config.getProperty("OAuthAccessToken"));
      DataRow given = new DataRow();
      collectInputs(statement.getWhereClause(), given);
      for(QueryParameter input : this.script.getInputs()) {
         // A WHERE value wins over the script default: WHERE companyId = '123' sets companyId to
         // 123 whatever the default is.
         String value = given.has(input.name) ? given.get(input.name) : input.getAttribute("default");
         // An input is required only if its required attribute reads as true. An empty WHERE value
         // then fails the same way as a missing one.
         if(StringUtil.isNullOrEmpty(value) && StringUtil.toBoolean(input.getAttribute("required"), false)) {
            throw new SQLException("The input " + input.name + " is required.");
         }
         // Written after the config values, so an input shadows any connection setting of the same
         // name.
         this.settings.set(input.name, value);
      }
      ColumnInfo[] columns = this.script.getResultColumns();
      List<Object[]> rows = new ArrayList<Object[]>();
      try {
         runSteps(this.script.root);
         for(DataRow result : this.results) {
            Object[] values = new Object[columns.length];
            for(int i = 0; i < columns.length; i++) {
               // Each result column is looked up by name in the pushed row, so values under other
               // names are dropped.
               values[i] = toValue(result.get(columns[i].getName()), columns[i].getDataType());
            }
            rows.add(values);
         }
      } catch (ScriptLoadException | ConnectionException e) {
         throw new SQLException(e.getMessage(), e);
      }
      return new ListCursor(columns, rows);
   }

   // The Name = 'value' pairs of the AND chain of a WHERE clause.
   private static void collectInputs(Expression where, DataRow given) {
      // Only AND chains are descended. An OR anywhere cuts off its whole subtree, so its
      // comparisons give no inputs.
      if(where instanceof LogicalExpression && ((LogicalExpression)where).getOperator() == LogicalOperator.And) {
         collectInputs(((LogicalExpression)where).getLeft(), given);
         collectInputs(((LogicalExpression)where).getRight(), given);
      } else if(where instanceof ComparisonExpression) {
         ComparisonExpression comparison = (ComparisonExpression)where;
         // Only column = literal, in that order, counts; '123' = companyId or companyId > 5 is
         // ignored.
         if(comparison.getOperator() == ComparisonOperator.EQUAL && comparison.getLeft() instanceof FunctionExpression
               && comparison.getRight() instanceof LiteralExpression) {
            given.set(((FunctionExpression)comparison.getLeft()).getName(), ((LiteralExpression)comparison.getRight()).getValue().format(null));
         }
      }
   }

   private void runSteps(Element parent) throws ScriptLoadException {
      for(Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
         if(!(n instanceof Element)) {
            continue;
         }
         Element step = (Element)n;
         if(step.getTagName().equals("rsb:set")) {
            this.settings.set(step.getAttribute("attr"), step.getAttribute("value"));
         } else if(step.getTagName().equals("rsb:script") && step.getAttribute("method").equalsIgnoreCase("GET")) {
            runSteps(step);
         } else if(step.getTagName().equals("rsb:call")) {
            List<DataRow> rows = call(step.getAttribute("op"));
            // Searches all descendants, so an rsb:push nested anywhere under the call keeps its
            // rows. Without one, the call runs but its rows are dropped.
            if(step.getElementsByTagName("rsb:push").getLength() > 0) {
               this.results.addAll(rows);
            }
         } else if(step.getTagName().equals("rsb:push") && step.hasAttribute("op")) {
            // A push carrying its own op both runs that operation and keeps its rows.
            this.results.addAll(call(step.getAttribute("op")));
         }
      }
   }

   /**
    * Runs the operation, again while the page just read left a next-page value that differs from
    * the one before.
    */
   private List<DataRow> call(String op) throws ScriptLoadException {
      // One context serves every page, and its rows are returned once paging stops.
      QueryContext context = new QueryContext(this.connection, this.statement, this.script, new DataRow(this.settings));
      String previous = "";
      while(true) {
         operation(op).runQuery(context);
         String next = context.getProcessor().getState("rows@next");
         // Pages whose next values are A, B, B run three times: the repeated B ends the loop. An
         // empty or absent value also ends it.
         if(StringUtil.isNullOrEmpty(next) || next.equals(previous)) {
            return context.getRows();
         }
         previous = next;
      }
   }

   private static QueryTable operation(String op) throws ScriptLoadException {
      switch(op) {
      case "linkedinadoSelect":
         return new LinkedInQueryTable();
      case "linkedinadoExecuteOperation":
         return new ExecuteOperation();
      case "linkedinadoTestConnection":
         return new TestConnectionOperation();
      case "coreListIndexes":
         return new ListIndexesOperation();
      case "coreClearMetadataCache":
         return new ClearMetadataCacheOperation();
      case "coreInstallLicense":
         return new InstallLicenseOperation();
      default:
         throw Errors.create("500", "Unknown operation: {0}", op);
      }
   }

   // A datetime is LinkedIn's epoch milliseconds or an ISO text.
   private static Object toValue(String value, int type) throws ScriptLoadException {
      // An empty string stays "" only for VARCHAR; for every other type it becomes null.
      if(value == null || (value.isEmpty() && type != Types.VARCHAR)) {
         return null;
      }
      switch(type) {
      case Types.INTEGER:
         long number = Long.parseLong(value);
         // Parsed as a long first: "42" gives an Integer, while "3000000000" does not fit an int
         // and gives a Long.
         return number == (int)number ? (Object)Integer.valueOf((int)number) : (Object)Long.valueOf(number);
      case Types.DOUBLE:
         return Double.valueOf(value);
      case Types.DECIMAL:
         return new BigDecimal(value);
      case Types.BOOLEAN:
         return Boolean.valueOf(value);
      case Types.DATE:
      case Types.TIMESTAMP:
         // DATE also gives a Timestamp. All-digit text, optionally negative, is taken as
         // milliseconds; parsed text has getEpoch multiplied by 1000, as seconds.
         return new Timestamp(value.matches("-?\\d+") ? Long.parseLong(value) : DateValue.parse(value, false, true).getEpoch() * 1000);
      default:
         return value;
      }
   }
}
