/*
 * Tests the JDBC driver end to end against the local LinkedIn stub server, and also tests its
 * parser, REST URL builder, value formatter and in-memory row filter directly. Connection tests go
 * through DriverManager with StubServer.URL_PREFIX, so the server must be listening before any
 * test runs.
 */
package VelraBex;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import org.junit.BeforeClass;
import org.junit.Test;

public class SqlDriverTest {
   /**
    * Runs once before the tests. StubServer.start returns at once if another test class in the
    * same JVM already launched the server.
    */
   @BeforeClass
   public static void start() throws Exception {
      StubServer.start();
   }

   private static ResultSet query(Connection c, String sql) throws SQLException {
      return c.createStatement().executeQuery(sql);
   }

   @Test
   public void selectWithoutFromGivesTheDummyRow() throws Exception {
      // A query with no FROM yields exactly one row.
      try(Connection c = DriverManager.getConnection(StubServer.URL_PREFIX); ResultSet rs = query(c, "SELECT 1")) {
         assertTrue(rs.next());
         assertEquals("1", rs.getString(1));
         assertFalse(rs.next());
      }
      // Its columns are the select list: a literal gives its value, named by its alias or its text.
      try(Connection c = DriverManager.getConnection(StubServer.URL_PREFIX); ResultSet rs = query(c, "SELECT 2 AS two, 'a'")) {
         assertEquals("two", rs.getMetaData().getColumnLabel(1));
         assertEquals("a", rs.getMetaData().getColumnLabel(2));
         assertTrue(rs.next());
         assertEquals("2", rs.getString(1));
         assertEquals("a", rs.getString(2));
      }
   }

   @Test
   public void whereOnUnsentColumnFiltersReturnedRows() throws Exception {
      List<String> cities = new ArrayList<>();
      // City is filtered in the returned rows: of the organization's locations, exactly two remain
      // and none is Paris.
      try(Connection c = DriverManager.getConnection(StubServer.URL_PREFIX);
            ResultSet rs = query(c, "SELECT City FROM CompanyLocations WHERE CompanyId='urn:li:organization:1001' AND NOT City='Paris'")) {
         while(rs.next()) {
            cities.add(rs.getString("City"));
         }
      }
      assertEquals(2, cities.size());
      assertFalse(cities.contains("Paris"));
   }

   @Test
   public void syntaxErrorSaysWhere() throws Exception {
      try(Connection c = DriverManager.getConnection(StubServer.URL_PREFIX)) {
         // FORM is not a keyword. Positions count from 1, so its 'F' at zero-based index 9 is
         // reported as position 10.
         query(c, "SELECT * FORM CompanyList");
         fail();
      } catch (SQLException e) {
         assertTrue(e.getMessage(), e.getMessage().contains("position 10 near 'FORM'"));
      }
   }

   @Test
   public void inListReachesUrlBuilderAsValues() throws Exception {
      ScriptDefinition script = ScriptDefinition.load("CompanyUpdateStatistics", false);
      RestUrlBuilder builder = new RestUrlBuilder(SqlParser.parse("SELECT * FROM CompanyUpdateStatistics WHERE CompanyId = '1001'"
            + " AND ShareId IN ('urn:li:share:2001', 'urn:li:share:2002')"), script.getMetadata(), OperationType.SELECT);
      builder.setConfig(script.getInfo());
      // Each IN value becomes an indexed shares[n] parameter in list order, with every colon
      // percent-encoded as %3A.
      assertTrue(builder.buildPath().contains("&shares[0]=urn%3Ali%3Ashare%3A2001&shares[1]=urn%3Ali%3Ashare%3A2002&"));
   }

   @Test
   public void formatterRewritesLiteralsForLocaleAndBits() throws Exception {
      Properties p = new Properties();
      p.setProperty("Locale", "de-DE");
      p.setProperty("AllowNormalizeBitAsBool", "true");
      JdbcConnection conn = new JdbcConnection(p);
      ResultValueFormatter formatter = new ResultValueFormatter(conn);
      formatter.setColumnDefinitions(conn.getScript("CompanyUpdateStatistics", false).getColumns());
      // With Locale de-DE the formatter writes decimals with a comma, so the literal 1234.5678
      // becomes the text 1234,5678.
      Expression where = formatter.rewrite(SqlParser.parse("SELECT * FROM CompanyUpdateStatistics WHERE Engagement = 1234.5678")).getWhereClause();
      assertEquals("1234,5678", ((LiteralExpression)((ComparisonExpression)where).getRight()).getValue().format(null));
      assertEquals("1,23456", ResultValueFormatter.formatNumber(new BigDecimal("1.23456"), Locale.GERMANY));
      // The rewritten literal still reads as 1234.5678 when the rows are filtered.
      List<Object[]> rows = List.of(new Object[]{12345.678}, new Object[]{1234.5678});
      // With no sent columns every row is tested in memory. Only 1234.5678 matches, and the kept
      // row is the same array object, not a copy.
      ListCursor kept = new ListCursor(new ColumnInfo[]{new ColumnInfo("Engagement", Types.DOUBLE, 0)}, rows).filter(where, Set.of());
      assertEquals(1, kept.getRows().size());
      assertSame(rows.get(1), kept.getRows().get(0));
      // With AllowNormalizeBitAsBool set, the 1 compared with Positions.IsCurrent becomes the
      // literal true.
      formatter.setColumnDefinitions(conn.getScript("Positions", false).getColumns());
      where = formatter.rewrite(SqlParser.parse("SELECT * FROM Positions WHERE IsCurrent = 1")).getWhereClause();
      assertEquals("true", ((LiteralExpression)((ComparisonExpression)where).getRight()).getValue().format(null));
   }
}
