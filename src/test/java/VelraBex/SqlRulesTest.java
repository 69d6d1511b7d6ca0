/*
 * Checks the in-memory WHERE evaluation of ListCursor.filter, its projection, and the shapes and
 * error positions SqlParser gives, over four fixed rows of mixed value types. keep joins the names
 * of the kept rows in their original order, so an empty result means no row passed. Its sent
 * arguments name columns whose conditions the filter skips, except under NOT.
 */
package VelraBex;

import static org.junit.Assert.*;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.util.List;
import java.util.Set;
import org.junit.Test;

public class SqlRulesTest {
   private static final ColumnInfo[] COLUMNS = {new ColumnInfo("Name", Types.VARCHAR, 0), new ColumnInfo("N", Types.INTEGER, 0), new ColumnInfo("Ok", Types.BOOLEAN, 0), new ColumnInfo("At", Types.TIMESTAMP, 0)};
   /**
    * N holds an Integer, a Long and a Double, so comparisons must work across boxed number types.
    * Row B is null in every column but Name.
    */
   private static final List<Object[]> ROWS = List.of(new Object[]{"a", 9, true, at("2023-01-01")}, new Object[]{"b", 10L, false, at("2023-06-01")},
         new Object[]{"B", null, null, null}, new Object[]{"c", 2.0, true, at("2024-01-01")});

   private static Timestamp at(String day) {
      return new Timestamp(Instant.parse(day + "T00:00:00Z").toEpochMilli());
   }

   // The names of the rows the WHERE keeps.
   private static String keep(String where, String... sent) throws SQLException {
      String names = "";
      for(Object[] row : new ListCursor(COLUMNS, ROWS).filter(SqlParser.parse("SELECT * FROM T WHERE " + where).getWhereClause(), Set.of(sent)).getRows()) {
         names += row[0];
      }
      return names;
   }

   @Test
   public void comparisonsByValueType() throws Exception {
      assertEquals("b", keep("N > 9"));
      assertEquals("ac", keep("N <= 9"));
      assertEquals("b", keep("N >= 10"));
      assertEquals("c", keep("N < 9"));
      assertEquals("a", keep("N = 9.0"));
      assertEquals("b", keep("Name = 'b'"));
      // The column name matches case-insensitively, but strings compare by character code. 'B'
      // sorts before 'a', so only b and c pass.
      assertEquals("bc", keep("name > 'a'"));
      assertEquals("ac", keep("Ok = TRUE"));
      assertEquals("b", keep("Ok = 0"));
      assertEquals("bc", keep("At >= '2023-06-01'"));
      assertEquals("a", keep("At < '2023-06-01 00:00:00'"));
      // = NULL matches no row, not even B.
      assertEquals("", keep("N = NULL"));
   }

   @Test
   public void andOrNotAndSentColumns() throws Exception {
      // AND binds tighter than OR, so this reads as N = 9 OR (N = 10 AND Name = 'c') and keeps
      // only a.
      assertEquals("a", keep("N = 9 OR N = 10 AND Name = 'c'"));
      assertEquals("c", keep("(N = 9 OR N = 2) AND NOT (Name = 'a')"));
      // A null comparison stays false under NOT.
      assertEquals("bc", keep("NOT N = 9"));
      // The sent NAME matches the Name column case-insensitively, so Name = 'zzz' is skipped and
      // only N = 2 decides.
      assertEquals("c", keep("Name = 'zzz' AND N = 2", "NAME"));
      // The request sends nothing from under a NOT: there a sent column is compared in the rows.
      assertEquals("aB", keep("NOT (Name = 'b' OR Name = 'c')", "NAME"));
   }

   @Test
   public void inLists() throws Exception {
      assertEquals("aB", keep("Name IN ('a', 'B')"));
      assertEquals("bc", keep("N IN (2, 10)"));
      // Row B's null N fails both N IN (2) and its negation.
      assertEquals("ab", keep("NOT N IN (2)"));
   }

   @Test
   public void statementShapes() throws Exception {
      SelectStatement s = SqlParser.parse("SELECT a, t.b AS x FROM [My Table] t");
      assertEquals("b", ((FunctionExpression)s.getColumns().get(1)).getName());
      assertEquals("x", ((FunctionExpression)s.getColumns().get(1)).getAlias());
      assertEquals("My Table", s.getTables().findByAlias("t").getName());
      // EXEC's name = value pairs become an AND, with the last pair on the right. The trailing
      // semicolon is accepted.
      s = SqlParser.parse("EXEC GetOAuthAccessToken AuthMode = 'APP', Verifier = 'v';");
      assertEquals(OperationType.EXECUTE, s.getOperationType());
      assertEquals("GetOAuthAccessToken", s.getTableName());
      LogicalExpression where = (LogicalExpression)s.getWhereClause();
      assertEquals(LogicalOperator.And, where.getOperator());
      assertEquals("Verifier", ((FunctionExpression)((ComparisonExpression)where.getRight()).getLeft()).getName());
      // An unaliased column keeps the cursor's spelling N, not the query's n.
      ListCursor c = new ListCursor(COLUMNS, ROWS).project(SqlParser.parse("SELECT n, Name AS m FROM t").getColumns());
      assertEquals("N", c.getColumns()[0].getName());
      assertEquals("m", c.getColumns()[1].getName());
      assertEquals("a", c.getRows().get(0)[1]);
      try {
         // The projected cursor has only N and m, so Ok is unknown there.
         c.project(SqlParser.parse("SELECT Ok FROM t").getColumns());
         fail();
      } catch (SQLException e) {
         assertTrue(e.getMessage().contains("Ok"));
      }
   }

   @Test
   public void syntaxErrorsSayWhere() {
      // Positions count from 1. The stray quote at zero-based index 26 is reported as 27, and the
      // end of a 23-character query as 24 with empty text.
      String[][] cases = {{"SELECT a FROM T WHERE a = 'x", "27 near ''x'"}, {"SELECT a FROM T WHERE a", "24 near ''"},
            {"SELECT a FROM T WHERE a IN (b)", "29 near 'b)'"}, {"SELECT a FROM T WHERE (a = 1", "29 near ''"}, {"EXEC P A = x", "12 near 'x'"},
            {"SELECT a b c FROM T", "12 near 'c'"}};
      for(String[] c : cases) {
         try {
            SqlParser.parse(c[0]);
            fail(c[0]);
         } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("position " + c[1]));
         }
      }
   }
}
