/*
 * Checks a connection by running one GET for the member's profile through the context's processor,
 * and fails if no row comes back.
 */
package VelraBex;

/**
 * Tests the connection: reads the member's profile with the connection's token.
 */
public class TestConnectionOperation implements QueryTable {
   @Override
   public void runQuery(QueryContext context) throws ScriptLoadException {
      DataRow settings = new DataRow(context.getSettings());
      settings.set("url", "https://api.linkedin.com/rest/me");
      settings.set("requesttype", "GET");
      // /json/ selects the document root, so a profile answer makes exactly one row.
      settings.set("relativexPath", "/json/");
      // A one-element array lets the lambda set a flag that a local variable could not; any row
      // sets it.
      boolean[] answered = new boolean[1];
      context.getProcessor().execute(new PagedRestRequestHandler(), settings, row -> answered[0] = true);
      if(!answered[0]) {
         throw ErrorFactory.create("404", "The connection test read no profile from /rest/me.");
      }
   }

   @Override
   public String describe() {
      return "Reads /rest/me with the connection's access token.";
   }
}
