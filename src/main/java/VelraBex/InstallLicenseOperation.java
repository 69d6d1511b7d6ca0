/*
 * Posts the product key, name and email, with the script's name as procedure, to LicenseServer,
 * then always ends in a 403 that carries the server's answer or the error text of the failed post.
 */
package VelraBex;

/**
 * Asks the licence service of the connection property LicenseServer for a licence and reports its
 * answer. It makes no key and writes no licence file, so no answer lets the call pass.
 */
public class InstallLicenseOperation implements QueryTable {
   @Override
   public void runQuery(QueryContext context) throws ScriptLoadException {
      String server = context.getConfig().getProperty("LicenseServer");
      if(StringUtil.isEmpty(server)) {
         // Checked before any request, so a missing server fails with 400 rather than 403.
         throw ErrorFactory.create("400", "The connection property LicenseServer is required to install a licence.");
      }
      DataRow in = context.getSettings();
      StringBuilder form = new StringBuilder();
      ExecuteOperation.add(form, "procedure", context.getScript().getName());
      for(String name : new String[]{"ProductKey", "Name", "Email"}) {
         ExecuteOperation.add(form, name, in.get(name));
      }
      String answer;
      try {
         answer = ExecuteOperation.post(context.getConfig(), server, form.toString(), "json/message", "json/error");
      } catch (ScriptLoadException e) {
         // A failed post is not rethrown; its message becomes the answer shown in the 403.
         answer = e.getMessage();
      }
      throw ErrorFactory.create("403", "The licence server did not grant a licence: " + answer);
   }

   @Override
   public String describe() {
      return "Asks the licence server for a licence.";
   }
}
