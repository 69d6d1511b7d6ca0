/*
 * Runs the JDBC driver end to end through DriverManager against a local stub server, checking
 * system tables, OAuth stored procedures, metadata cache eviction, licence procedures, statement
 * behaviour and how the driver accepts URLs. Most checks go through StubServer.column, which runs
 * one SQL string on a connection URL and returns one named column as a list of strings. The helper
 * fails wraps that call and expects an SQLException instead. OAUTH adds client credentials to the
 * stub URL prefix so the OAuth procedures have what they need. Every test relies on start having
 * run first, since each opens connections to the stub.
 */
package VelraBex;

import static org.junit.Assert.*;

import cdata.jdbc.linkedin.LinkedInDriver;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;
import java.util.Properties;
import org.junit.BeforeClass;
import org.junit.Test;

public class JdbcDriverTest {
   /**
    * Stub URL prefix plus client id and secret; the authorization URL built from it must carry the
    * client id stub-client.
    */
   static final String OAUTH = StubServer.URL_PREFIX + ";OAuthClientId=stub-client;OAuthClientSecret=stub-secret";

   /**
    * Runs once before any test in the class so every connection finds the stub listening.
    */
   @BeforeClass
   public static void start() throws Exception {
      StubServer.start();
   }

   /**
    * Passes only when the SQL throws an SQLException whose message contains text; a normal return
    * reaches fail(sql) instead.
    */
   static void fails(String url, String sql, String text) {
      try {
         StubServer.column(url, sql, "x");
         fail(sql);
      } catch(SQLException e) {
         // The message must not start with a brace, so a raw JSON error body handed through
         // unchanged counts as a failure even when it contains the fragment.
         assertTrue(e.getMessage(), e.getMessage().contains(text) && !e.getMessage().startsWith("{"));
      }
   }

   @Test
   public void connectionTestNeedsAValidToken() throws Exception {
      try(Connection c = DriverManager.getConnection(StubServer.URL_PREFIX)) {
         // With a valid token the connection check yields no rows at all, so next() is false.
         assertFalse(c.createStatement().executeQuery("SELECT * FROM Sys_Connect").next());
      }
      fails("jdbc:linkedin:OAuthAccessToken=wrong", "SELECT * FROM Sys_Connect", "Invalid access token");
   }

   @Test
   public void indexesListTheKeyColumns() throws Exception {
      List<String> all = StubServer.column(StubServer.URL_PREFIX, "SELECT * FROM Sys_Indexes", "IndexName");
      // Eight index rows in total across all tables.
      assertEquals(8, all.size());
      assertTrue(all.toString(), all.contains("PK_CompanyList_Id") && all.contains("PK_CompanyDetails_CompanyId"));
      // Filtering on TableName narrows the list to the single key column of CompanyList.
      assertEquals(List.of("Id"), StubServer.column(StubServer.URL_PREFIX, "SELECT ColumnName FROM Sys_Indexes WHERE TableName='CompanyList'", "ColumnName"));
   }

   /**
    * Both values need encoding: the callback has a colon and slashes, and the state has a space.
    */
   static String authorizationUrl() throws SQLException {
      return StubServer.column(OAUTH, "EXEC GetOAuthAuthorizationURL CallbackUrl='http://localhost:33333', State='x y'", "URL").get(0);
   }

   @Test
   public void authorizationUrlCarriesTheEncodedValues() throws Exception {
      // Encoding is form-style, so ':' becomes %3A, '/' becomes %2F and the space in both the
      // state and the scope list becomes '+'.
      assertEquals("https://www.linkedin.com/oauth/v2/authorization?response_type=code&client_id=stub-client"
            + "&redirect_uri=http%3A%2F%2Flocalhost%3A33333&scope=r_basicprofile+r_emailaddress+r_organization_social+r_organization_admin&state=x+y",
            authorizationUrl());
   }

   @Test
   public void accessTokenFromAnAuthorizationCode() throws Exception {
      // Opens the built authorization URL against the stub, which answers with a redirect carrying
      // the code.
      HttpURLConnection http = (HttpURLConnection)new URL(authorizationUrl()).openConnection();
      // Redirects are turned off so the Location header can be read rather than followed.
      http.setInstanceFollowRedirects(false);
      // The regex keeps only the value of the code parameter, stopping at the next '&' or the end
      // of the string.
      String code = http.getHeaderField("Location").replaceAll(".*code=([^&]*).*", "$1");
      String exec = "EXEC GetOAuthAccessToken AuthMode='WEB', Verifier='" + code + "', CallbackUrl='http://localhost:33333'";
      // Trades the code for a token, then proves the token works by reading the profile with it
      // alone.
      String token = StubServer.column(OAUTH, exec, "OAuthAccessToken").get(0);
      assertEquals(List.of("Alice"), StubServer.column("jdbc:linkedin:OAuthAccessToken=" + token, "SELECT FirstName FROM Profile", "FirstName"));
      // Codes are single-use.
      fails(OAUTH, exec, "code");
   }

   @Test
   public void refreshGivesANewTokenPair() throws Exception {
      // Opens a connection and runs the refresh procedure in one try, so both close even if an
      // assertion fails.
      try(Connection c = DriverManager.getConnection(OAUTH);
            ResultSet rs = c.createStatement().executeQuery("EXEC RefreshOAuthAccessToken OAuthRefreshToken='stub-refresh'")) {
         assertTrue(rs.next());
         assertNotNull(rs.getString("OAuthAccessToken"));
         // The refresh token comes back unchanged while the access token is new.
         assertEquals("stub-refresh", rs.getString("OAuthRefreshToken"));
      }
      // Leaving out the input fails with a message that names it; an unknown refresh token fails
      // on its own.
      fails(OAUTH, "EXEC RefreshOAuthAccessToken", "OAuthRefreshToken");
      fails(OAUTH, "EXEC RefreshOAuthAccessToken OAuthRefreshToken='nope'", "refresh");
   }

   @Test
   public void clearMetadataCacheEvictsByNameOrAll() throws Exception {
      try(Connection c = DriverManager.getConnection(StubServer.URL_PREFIX); Statement s = c.createStatement()) {
         // Reaches the driver's own connection class to read its metadata cache directly.
         PutIfAbsentMap cache = c.unwrap(JdbcConnection.class).getMetadataCache();
         // Each SELECT parses its table and stores it in the cache, so both tables are present
         // before eviction.
         s.executeQuery("SELECT * FROM CompanyList");
         s.executeQuery("SELECT * FROM Positions");
         // Looked up in lower case, which still finds the entry, so cache keys ignore case.
         CacheValue parsed = cache.lookup(new CacheKey("companylist"));
         // Evicting by name removes only CompanyList; Positions must stay cached.
         s.execute("EXEC SYS_CLEARMETADATACACHE CacheType='Tables', Name='CompanyList'");
         assertNull(cache.lookup(new CacheKey("CompanyList")));
         assertNotNull(cache.lookup(new CacheKey("Positions")));
         s.executeQuery("SELECT * FROM CompanyList");
         // Querying again parses afresh, so the new cache entry is a different object from the one
         // held in parsed.
         assertNotSame(parsed, cache.lookup(new CacheKey("CompanyList")));
         // With no arguments the procedure empties the whole cache.
         s.execute("EXEC SYS_CLEARMETADATACACHE");
         assertTrue(cache.isEmpty());
      }
   }

   @Test
   public void licenceRequestsReportTheRefusal() throws Exception {
      String activate = "EXEC SYS_ACTIVATELICENSE ProductKey='x', FileLocation='linkedin.lic'";
      // Without a LicenseServer property the procedure fails before sending any request.
      fails(StubServer.URL_PREFIX, activate, "LicenseServer is required");
      String url = StubServer.URL_PREFIX + ";LicenseServer=https://localhost/licence/activate";
      // With a server set, the stub refuses both activation and trial installation, and the
      // refusal text reaches the caller.
      fails(url, activate, "refused");
      fails(url, "EXEC SYS_INSTALLTRIALLICENSE Name='A', Email='a@example.com', FileLocation='linkedin.lic'", "refused");
      // A trial request without Email fails on that missing input.
      fails(url, "EXEC SYS_INSTALLTRIALLICENSE Name='A', FileLocation='linkedin.lic'", "Email");
      // None of the failed requests may leave a licence file behind.
      assertFalse(new File("linkedin.lic").exists());
   }

   @Test
   public void statementGivesTypedRowsInOrder() throws Exception {
      try(Connection c = DriverManager.getConnection(StubServer.URL_PREFIX)) {
         Statement s = c.createStatement();
         assertTrue(s.execute("SELECT Id, StartYear, EndYear, IsCurrent FROM Positions"));
         ResultSet rs = s.getResultSet();
         ResultSetMetaData md = rs.getMetaData();
         assertEquals(4, md.getColumnCount());
         // Metadata indexes are 1-based, so column 3 is EndYear as listed in the SELECT.
         assertEquals("EndYear", md.getColumnName(3));
         assertEquals(Types.INTEGER, md.getColumnType(2));
         assertEquals(Types.BOOLEAN, md.getColumnType(4));
         assertTrue(rs.next());
         // getObject gives typed values: an Integer for StartYear and a Boolean for IsCurrent,
         // while Id is read as a string.
         assertEquals(List.of("7001", 2021, true), List.of(rs.getString(1), rs.getObject(2), rs.getObject(4)));
         // The first position is the current one, so its EndYear is SQL NULL.
         assertNull(rs.getObject(3));
         assertTrue(rs.next());
         assertEquals("7002", rs.getString(1));
         // -1 means the last execute produced a result set, not an update count.
         assertEquals(-1, s.getUpdateCount());
         // Caps later queries at one row, so CompanyList returns only its first row.
         s.setMaxRows(1);
         rs = s.executeQuery("SELECT * FROM CompanyList");
         assertTrue(rs.next());
         assertFalse(rs.next());
         s.close();
         assertTrue(s.isClosed());
         // A closed statement rejects further queries with an SQLException.
         assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM CompanyList"));
      }
      // An unknown column fails with a message that names it.
      fails(StubServer.URL_PREFIX, "SELECT Nope FROM Positions", "Nope");
   }

   @Test
   public void driverTakesOnlyItsUrlsAndMergesProperties() throws Exception {
      LinkedInDriver driver = new LinkedInDriver();
      Properties given = new Properties();
      given.setProperty("OAuthAccessToken", "stub-token");
      // Under the JDBC contract a driver returns null for a URL that is not its own, rather than
      // throwing.
      assertNull(driver.connect("jdbc:other:x", given));
      assertFalse(driver.acceptsURL("jdbc:other:x"));
      try(Connection c = DriverManager.getConnection("jdbc:linkedin:CompanyId=1001", given)) {
         ConnectionProperties p = c.unwrap(JdbcConnection.class).getProperties();
         // CompanyId comes from the URL and the token from the given Properties; PageSize 50 and
         // Locale en-US are filled in by default.
         assertEquals(List.of("1001", "50", "en-US"), List.of(p.getProperty("CompanyId"), p.getProperty("PageSize"), p.getProperty("Locale")));
         assertTrue(c.createStatement().executeQuery("SELECT Id FROM CompanyList").next());
      }
   }
}
