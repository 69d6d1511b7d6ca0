/*
 * JUnit tests that run queries through the driver against StubServer, which is started once for
 * the class, and that exercise XPathReader directly on a fixed JSON answer. Query tests compare
 * one column's values returned by StubServer.column; error returns the exception message instead.
 */
package VelraBex;

import static org.junit.Assert.*;

import java.sql.*;
import java.util.*;
import org.junit.*;

public class HttpRequestTest {
   /**
    * An open WHERE clause; each test appends the organization number and the closing quote.
    */
   static final String ORG = " WHERE CompanyId = 'urn:li:organization:";
   /**
    * The five ids expected back, in order.
    */
   static final List<String> SHARES = Arrays.asList("urn:li:share:2001", "urn:li:share:2002", "urn:li:share:2003", "urn:li:share:2004", "urn:li:share:2005");

   @BeforeClass
   public static void stub() throws Exception {
      StubServer.start();
   }

   /**
    * Returns null when the query succeeds, otherwise the SQLException's message, so tests can
    * compare messages directly.
    */
   static String error(String url, String sql) {
      try {
         StubServer.column(url, sql, "Id");
         return null;
      } catch(SQLException e) {
         return e.getMessage();
      }
   }

   @Test
   public void rowsComeFromTheAnswerAndNextLinksAreFollowed() throws Exception {
      // PageSize=2 with five expected ids means the rows span three pages, all of which must be
      // reached through next links.
      assertEquals(SHARES, StubServer.column(StubServer.URL_PREFIX + ";PageSize=2", "SELECT Id FROM CompanyStatusUpdates" + ORG + "1001'", "Id"));
   }

   @Test
   public void badTokenFailsWithTheApiMessage() {
      // The API's error text comes through unchanged as the SQLException message.
      assertEquals("Invalid access token", error("jdbc:linkedin:OAuthAccessToken=wrong", "SELECT * FROM CompanyList"));
   }

   // The stand-in forbids only its licence paths, so the handler is run on one directly.
   @Test
   public void forbiddenFailsAsForbidden() throws Exception {
      DataRow settings = new DataRow();
      settings.set("token", "stub-token");
      settings.set("requesttype", "GET");
      settings.set("url", "https://api.linkedin.com/licence/check");
      try {
         new PagedRestRequestHandler().execute(new RequestContext(null, settings, new ConnectionProperties()));
         fail();
      } catch(ForbiddenException e) {
         assertEquals("Licence activation refused.", e.getMessage());
      }
   }

   @Test
   public void notFoundIsEmpty() throws Exception {
      // A not-found answer gives zero rows rather than an error.
      assertEquals(0, StubServer.column(StubServer.URL_PREFIX, "SELECT * FROM CompanyDetails" + ORG + "9999'", "CompanyId").size());
   }

   @Test
   public void longQueryIsTunnelled() throws Exception {
      StringBuilder in = new StringBuilder("'urn:li:share:2001'");
      // Builds 299 ids: 2001 to 2005, then 90006 to 90299. This makes the query text long, and
      // only the first five are expected back.
      for(int i = 2; i < 300; i++) in.append(", 'urn:li:share:").append(i < 6 ? 2000 + i : 90000 + i).append("'");
      List<String> ids = StubServer.column(StubServer.URL_PREFIX, "SELECT ShareId FROM CompanyUpdateStatistics" + ORG + "1001' AND ShareId IN (" + in + ")", "ShareId");
      // Sorted so that the order of the answer is not part of the check.
      Collections.sort(ids);
      assertEquals(SHARES, ids);
   }

   static List<DataRow> read(String json, String xpath) throws Exception {
      List<DataRow> rows = new ArrayList<>();
      XPathReader reader = new XPathReader(new RequestContext(null, new DataRow(), null));
      Hashtable<String, String> mapping = new Hashtable<>();
      // Paging links are pulled into every row under these two column names.
      mapping.put("json/paging/links/href", "__pagingurl__");
      mapping.put("json/paging/links/rel", "__pagindirection__");
      reader.setXpathMapping(mapping, xpath, true);
      reader.setFlag(true, "repeatelementname");
      reader.setHandler(c -> rows.add(c.getAttributes()));
      // feed replaces the stored text, so only the next, complete JSON is parsed.
      reader.feed("{\"elements\":[");
      reader.feed(json);
      reader.finish();
      return rows;
   }

   @Test
   public void readerRules() throws Exception {
      String json = "{\"elements\":[{\"id\":1,\"message\":{\"text\":\"hi\"},\"tags\":[\"a\",\"b\"],\"parts\":[{\"n\":1},{\"n\":2}]},{\"id\":2}],"
         + "\"positions\":{\"77\":{\"title\":\"T\"}},\"paging\":{\"links\":[{\"rel\":\"prev\",\"href\":\"/p\"},{\"rel\":\"next\",\"href\":\"/n\"}]}}";
      // /json/elements/ makes one row per array item: two rows.
      List<DataRow> rows = read(json, "/json/elements/");
      assertEquals(2, rows.size());
      DataRow row = rows.get(0);
      assertEquals("elements", row.get("repeatelementname"));
      assertEquals("hi", row.get("message_text"));
      // tags holds a and b as two values, so index 1 is b; parts_n likewise holds 1 and 2.
      assertEquals("b", row.getValueAt("tags", 1));
      assertEquals("2", row.getValueAt("parts_n", 1));
      // Mapped paging values reach every row, not only the first.
      assertEquals("/n", rows.get(1).getValueAt("__pagingurl__", 1));
      assertEquals("next", rows.get(1).getValueAt("__pagindirection__", 1));

      rows = read(json, "/json/elements/*/");
      // The seven children are id, message, tags, tags, parts and parts of the first item, then id
      // of the second. Row 3 is the second tags leaf, whose value sits under its own name.
      assertEquals(7, rows.size());
      assertEquals("1", rows.get(0).get("id"));
      assertEquals("tags", rows.get(3).get("repeatelementname"));
      assertEquals("b", rows.get(3).get("tags"));

      // A * step under an object selects its members, so the key 77 becomes the repeat element
      // name.
      row = read(json, "/json/positions/*/").get(0);
      assertEquals("77", row.get("repeatelementname"));
      assertEquals("T", row.get("title"));

      row = read(json, "/json/").get(0);
      assertEquals("json", row.get("repeatelementname"));
      // The root row flattens everything, so elements_id collects 1 and 2.
      assertEquals(2, row.getCount("elements_id"));
      assertEquals(0, read("", "/json/").size());
   }
}
