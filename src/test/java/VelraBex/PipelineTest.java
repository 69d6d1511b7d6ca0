/*
 * Checks SQL results and request URLs for each table script against a stub server started once per
 * class. rowsWith opens a connection with extra URL properties, runs one query and turns each row
 * into its chosen columns joined by '|'; rows and error are thin wrappers over it. builder skips
 * the connection: it parses the SQL, loads the table's script and builds the REST path, so url
 * tests check filters, ids, time intervals and page sizes directly. Expected rows follow the
 * stub's fixed data, so their order is part of each check.
 */
package VelraBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import org.junit.BeforeClass;
import org.junit.Test;

public class PipelineTest {
   /**
    * A quoted organization URN, ready to paste into WHERE clauses.
    */
   private static final String ACME = "'urn:li:organization:1001'";

   @BeforeClass
   public static void startStub() throws Exception {
      StubServer.start();
   }

   // The given columns of each row, '|'-joined; a timestamp as its ISO instant.
   private static List<String> rowsWith(String props, String sql, String... columns) throws SQLException {
      List<String> out = new ArrayList<String>();
      // Props are appended to the stub URL prefix, so they must start with ';' when given.
      try(Connection c = DriverManager.getConnection(StubServer.URL_PREFIX + props); ResultSet rs = c.createStatement().executeQuery(sql)) {
         while(rs.next()) {
            StringJoiner row = new StringJoiner("|");
            for(String column : columns) {
               Object v = rs.getObject(column);
               // SQL NULL becomes the text null, and a Timestamp becomes its UTC instant ending in
               // Z, so timestamps compare the same whatever the local time zone.
               row.add(v instanceof Timestamp ? ((Timestamp)v).toInstant().toString() : String.valueOf(v));
            }
            out.add(row.toString());
         }
      }
      return out;
   }

   private static List<String> rows(String sql, String... columns) throws SQLException {
      return rowsWith("", sql, columns);
   }

   private static String error(String props, String sql) {
      try {
         // No columns are asked for, since only the exception matters.
         rowsWith(props, sql);
         fail(sql);
      } catch(SQLException e) {
         return e.getMessage();
      }
      // fail throws AssertionError, which the catch does not take, so this return is only there
      // for the compiler.
      return null;
   }

   @Test
   public void profile() throws Exception {
      assertEquals(List.of("stubmember1|Alice|Example|Head of Product at Acme Widgets|us"),
            rows("SELECT * FROM Profile", "Id", "FirstName", "LastName", "Headline", "Location"));
      // Filtering on Id selects a different member rather than the signed-in one.
      assertEquals(List.of("stubmember2|Bob"), rows("SELECT * FROM Profile WHERE Id='stubmember2'", "Id", "FirstName"));
   }

   @Test
   public void positions() throws Exception {
      // The current position has no end year and the past one has no summary, so both appear as
      // null.
      assertEquals(List.of("7001|Head of Product|Leads the widget line.|true|null|urn:li:organization:1001",
            "7002|Product Manager|null|false|2021|urn:li:organization:1002"),
            rows("SELECT * FROM Positions", "Id", "Title", "Summary", "IsCurrent", "EndYear", "CompanyId"));
   }

   @Test
   public void companyList() throws Exception {
      assertEquals(List.of("urn:li:organization:1001|ADMINISTRATOR|APPROVED", "urn:li:organization:1002|ANALYST|APPROVED",
            "urn:li:organization:1002|RECRUITING_POSTER|REQUESTED"), rows("SELECT * FROM CompanyList", "Id", "Role", "State"));
      // Both conditions apply together and leave only the approved administrator row.
      assertEquals(List.of("urn:li:organization:1001"), rows("SELECT * FROM CompanyList WHERE Role='ADMINISTRATOR' AND State='APPROVED'", "Id"));
   }

   @Test
   public void companyDetails() throws Exception {
      assertEquals(List.of("urn:li:organization:1001|Acme Widgets|1999|PRIVATELY_HELD"),
            rows("SELECT * FROM CompanyDetails WHERE CompanyId=" + ACME, "CompanyId", "CompanyName", "FoundedYear", "CompanyTypeName"));
      // An unknown company gives an empty result, not an error.
      assertEquals(List.of(), rows("SELECT * FROM CompanyDetails WHERE CompanyId='urn:li:organization:9999'", "CompanyId"));
   }

   @Test
   public void companyLocations() throws Exception {
      // Only the headquarters has an apartment value; the other rows show null.
      assertEquals(List.of("HEADQUARTERS|Springfield|Suite 100", "OTHER|Paris|null", "OTHER|London|null"),
            rows("SELECT * FROM CompanyLocations WHERE CompanyId=" + ACME, "LocationType", "City", "Apartment"));
   }

   @Test
   public void statusUpdatesArePagedInOrder() throws Exception {
      // With PageSize 2 the five posts come over three pages (2, 2, 1), yet all arrive once and in
      // order.
      List<String> posts = rowsWith(";PageSize=2", "SELECT * FROM CompanyStatusUpdates WHERE CompanyId=" + ACME, "Id", "CompanyId");
      assertEquals(List.of("urn:li:share:2001|urn:li:organization:1001", "urn:li:share:2002|urn:li:organization:1001",
            "urn:li:share:2003|urn:li:organization:1001", "urn:li:share:2004|urn:li:organization:1001",
            "urn:li:share:2005|urn:li:organization:1001"), posts);
      // The post date comes back as a UTC timestamp.
      assertEquals(List.of("Meet the Widget 3000.|2024-02-03T09:00:00Z"),
            rows("SELECT * FROM CompanyStatusUpdates WHERE CompanyId=" + ACME + " AND Id='urn:li:share:2001'", "Comment", "Date"));
   }

   @Test
   public void comments() throws Exception {
      assertEquals(List.of("5001|Looks great!|urn:li:person:stubmember2|urn:li:share:2001", "5002|Thanks, Bob.|urn:li:organization:1001|urn:li:share:2001"),
            rows("SELECT * FROM Comments WHERE UpdateId='urn:li:share:2001'", "Id", "Text", "CreatedBy", "UpdateId"));
   }

   @Test
   public void followerStatistics() throws Exception {
      List<String> lifetime = rows("SELECT * FROM CompanyFollowerStatistics WHERE CompanyId=" + ACME, "Category", "Type", "OrganicFollowerCount", "PaidFollowerCount");
      // Lifetime statistics give 11 rows across all categories; only a sample is checked by
      // content.
      assertEquals(11, lifetime.size());
      assertTrue(lifetime.containsAll(List.of("followerCountsByAssociationType|TOTAL|113|8", "followerCountsByAssociationType|EMPLOYEE|7|0",
            "followerCountsByFunction|Accounting|40|2", "followerCountsByIndustry|Software Development|90|6", "followerCountsBySeniority|Entry|70|5",
            "followerCountsByGeoCountry|urn:li:geo:103644278|85|7", "followerCountsByStaffCountRange|SIZE_51_TO_200|120|8")));
      // A bare 1001 works as well as the full URN; DAY granularity from a start date gives one row
      // per day.
      List<String> days = rows("SELECT * FROM CompanyFollowerStatistics WHERE CompanyId='1001' AND ReportTimeRangeStart='2024-01-29' AND TimeGranularity='DAY'",
            "Category", "OrganicFollowerCount", "PaidFollowerCount", "UsageStartTime", "TimeGranularity");
      assertEquals(7, days.size());
      assertEquals("followerGains|3|0|2024-01-29T00:00:00Z|DAY", days.get(0));
      // Seven daily rows: the seventh starts six days after the first.
      assertEquals("followerGains|2|1|2024-02-04T00:00:00Z|DAY", days.get(6));
   }

   @Test
   public void pageStatistics() throws Exception {
      assertEquals(List.of("totalPageStatistics|null|161|3", "pageStatisticsBySeniority|Entry|90|null", "pageStatisticsBySeniority|Senior|71|null",
            "pageStatisticsByFunction|Accounting|60|null", "pageStatisticsByIndustry|Software Development|120|null",
            "pageStatisticsByCountry|urn:li:country:us|130|null"),
            rows("SELECT * FROM CompanyPageStatistics WHERE CompanyId=" + ACME, "Category", "Type", "AllPageViews", "MobileCareersPageJobsClicks"));
      // Time-bound rows use the category name in lower case, and each monthly interval starts
      // where the previous one ends.
      assertEquals(List.of("totalpagestatistics|63|2024-01-29T00:00:00Z|2024-02-01T00:00:00Z", "totalpagestatistics|98|2024-02-01T00:00:00Z|2024-02-05T00:00:00Z"),
            rows("SELECT * FROM CompanyPageStatistics WHERE CompanyId=" + ACME + " AND TimeGranularity='MONTH'", "Category", "AllPageViews", "UsageStartTime", "UsageEndTime"));
   }

   @Test
   public void updateStatistics() throws Exception {
      String sql = "SELECT * FROM CompanyUpdateStatistics WHERE CompanyId=" + ACME;
      // Without a granularity the totals come back as one row with no interval start.
      assertEquals(List.of("16|165|0.24242424242424243|null"), rows(sql, "Clicks", "Impressions", "Engagement", "IntervalStartTime"));
      assertEquals(List.of("0|2024-01-29T00:00:00Z|MONTH", "165|2024-02-01T00:00:00Z|MONTH"),
            rows(sql + " AND TimeGranularity='MONTH'", "Impressions", "IntervalStartTime", "TimeGranularity"));
      // An IN list gives one row per share, in list order.
      assertEquals(List.of("urn:li:share:2001|100", "urn:li:share:2002|65"),
            rows(sql + " AND ShareId IN ('urn:li:share:2001', 'urn:li:share:2002')", "ShareId", "Impressions"));
      // WEEK is not an accepted granularity, and the script's message reaches the caller
      // unchanged.
      assertEquals("Supported values for TimeGranularity are: MONTH and DAY", error("", sql + " AND TimeGranularity='WEEK'"));
   }

   @Test
   public void geoLocation() throws Exception {
      assertEquals(List.of("urn:li:geo:103644278|United States|US|en"), rows("SELECT * FROM GeoLocation WHERE Id='103644278'", "Id", "Value", "Country", "Language"));
      // Both locale inputs pick the first path, with the locale in it.
      assertEquals(List.of("Vereinigte Staaten|de"),
            rows("SELECT * FROM GeoLocation WHERE Id='103644278' AND LocaleLanguage='de' AND LocaleCountry='DE'", "Value", "Language"));
   }

   @Test
   public void organizationFollowerCount() throws Exception {
      // CompanyId can come from the connection properties instead of the WHERE clause.
      assertEquals(List.of("128"), rowsWith(";CompanyId=urn:li:organization:1001", "SELECT * FROM OrganizationFollowerCount", "FirstDegreeSize"));
      assertTrue(error("", "SELECT * FROM OrganizationFollowerCount").startsWith("Company Id is required for table [OrganizationFollowerCount]."));
   }

   @Test
   public void missingIdOrInputAndUnknownTableFail() {
      assertEquals("The column companyId is required in the WHERE clause", error("", "SELECT * FROM CompanyDetails"));
      assertEquals("The input OAuthRefreshToken is required.", error("", "EXEC RefreshOAuthAccessToken"));
      // An unknown table fails with a message that names it.
      assertTrue(error("", "SELECT * FROM NoSuchTable").contains("NoSuchTable"));
   }

   private static RestUrlBuilder builder(String sql, String pageSize) throws Exception {
      // Parses the SQL and loads the script named by its table, so url tests need no connection or
      // stub.
      SelectStatement statement = SqlParser.parse(sql);
      ScriptDefinition script = ScriptDefinition.load(statement.getTableName(), false);
      RestUrlBuilder builder = new RestUrlBuilder(statement, script.getMetadata(), OperationType.SELECT);
      builder.setConfig(script.getInfo());
      // The page size is passed as text, so values that are not numbers reach the builder too.
      builder.setPageSize(pageSize);
      return builder;
   }

   private static String url(String sql) throws Exception {
      return builder(sql, "50").buildPath();
   }

   @Test
   public void urlFiltersAndIds() throws Exception {
      // Internal column names become query filters; ids are cut from or made into URNs per script.
      assertEquals("organizationAcls?q=roleAssignee&role=ADMINISTRATOR&state=APPROVED&start=0&count=50",
            url("SELECT * FROM CompanyList WHERE Role='ADMINISTRATOR' AND State='APPROVED'"));
      assertEquals("organizations/1001?start=0&count=50", url("SELECT * FROM CompanyLocations WHERE CompanyId=" + ACME));
      assertEquals("organizationalEntityShareStatistics?q=organizationalEntity&organizationalEntity=urn%3Ali%3Aorganization%3A1001"
            + "&shares[0]=urn%3Ali%3Ashare%3A1&shares[1]=urn%3Ali%3Ashare%3A2&start=0&count=50",
            url("SELECT * FROM CompanyUpdateStatistics WHERE CompanyId='1001' AND ShareId IN ('urn:li:share:1', 'urn:li:share:2')"));
      // Ids are reduced to their bare numbers whether given plain or as URNs, and joined into one
      // List(...) value.
      assertEquals("geo?ids=List(1,2)&start=0&count=50", url("SELECT * FROM GeoLocation WHERE Id IN ('1', 'urn:li:geo:2')"));
      // The first path whose placeholders are all given wins.
      assertEquals("people/(id:abc)?start=0&count=50", url("SELECT * FROM Profile WHERE Id='urn:li:person:abc'"));
      assertEquals("me?start=0&count=50", url("SELECT * FROM Profile"));
   }

   @Test
   public void urlTimeIntervalsAndPaging() throws Exception {
      String stats = "SELECT * FROM CompanyFollowerStatistics WHERE CompanyId='1001'";
      RestUrlBuilder lifetime = builder(stats, "0");
      // Page size 0 turns into count=1, and with no time filter the request is not time-bound.
      assertTrue(lifetime.buildPath().endsWith("organizationalEntity=urn%3Ali%3Aorganization%3A1001&start=0&count=1"));
      assertFalse(lifetime.isTimeBound());
      RestUrlBuilder range = builder(stats + " AND ReportTimeRangeStart>='2024-01-01' AND ReportTimeRangeEnd<'2024-03-01T00:00:00+01:00'", "250");
      // Start is midnight UTC as epoch seconds, 1704067200; the +01:00 offset puts the end at
      // 1709251200 minus 3600, so 1709247600. Page size 250 is capped at count=100.
      assertTrue(range.buildPath().endsWith("&timeIntervals=(timeRange:(start:1704067200,end:1709247600))&start=0&count=100"));
      // A range without a granularity asks for totals over the whole range.
      assertTrue(range.isTimeBound() && range.isTotal());
      // The granularity is accepted in lower case and sent upper case; a page size of x falls back
      // to count=1.
      assertTrue(builder(stats + " AND TimeGranularity='day' AND ReportTimeRangeStart='2024-01-01'", "x").buildPath()
            .endsWith("&timeIntervals=(timeGranularityType:DAY,timeRange:(start:1704067200))&start=0&count=1"));
      try {
         // YEAR is rejected while the path is built, with a ScriptLoadException rather than an
         // SQLException.
         url("SELECT * FROM CompanyPageStatistics WHERE CompanyId='1' AND TimeGranularity='YEAR'");
         fail();
      } catch(ScriptLoadException e) {
         assertEquals("Supported values for TimeGranularity are: MONTH and DAY", e.getMessage());
      }
   }
}
