/*
 * Builds the OAuth form or URL for the operation named in the settings row and adds exactly one
 * result row. GetOAuthAuthorizationURL needs no network call and yields only URL. Every other name
 * posts a token request, whose grant type follows from the operation and AuthMode, and copies
 * access_token, refresh_token and expires_in from the JSON answer. add and post are also used by
 * InstallLicenseOperation; post collects the body through an HttpEventListener.
 */
package VelraBex;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.Hashtable;

/**
 * LinkedIn's OAuth steps, by the script's operationName: the authorization URL, and the access
 * token for an authorization code, for the client itself, or for a refresh token.
 */
public class ExecuteOperation implements QueryTable {
   /**
    * The authorization and accessToken paths are appended to this base.
    */
   static final String OAUTH = "https://www.linkedin.com/oauth/v2/";

   @Override
   public void runQuery(QueryContext context) throws ScriptLoadException {
      DataRow in = context.getSettings();
      String operation = in.get("operationName");
      StringBuilder query = new StringBuilder();
      DataRow out = new DataRow();
      if(StringUtil.equalsIgnoreCase(operation, "GetOAuthAuthorizationURL")) {
         add(query, "response_type", "code");
         add(query, "client_id", in.get("OAuthClientId"));
         add(query, "redirect_uri", in.get("CallbackUrl"));
         // LinkedIn takes the scopes space-separated.
         add(query, "scope", StringUtil.isEmpty(in.get("Scope")) ? null : in.get("Scope").replace(',', ' '));
         add(query, "state", in.get("State"));
         // Example: with OAuthClientId a and no Scope, CallbackUrl or State, URL ends in
         // "authorization?response_type=code&client_id=a".
         out.set("URL", OAUTH + "authorization?" + query);
      } else {
         // Every operation other than the URL one requests a token: refresh when so named,
         // authorization_code in WEB mode, otherwise client_credentials.
         if(StringUtil.equalsIgnoreCase(operation, "RefreshOAuthAccessToken")) {
            add(query, "grant_type", "refresh_token");
            add(query, "refresh_token", in.get("OAuthRefreshToken"));
         } else if(StringUtil.equalsIgnoreCase(in.get("AuthMode"), "WEB")) {
            add(query, "grant_type", "authorization_code");
            add(query, "code", in.get("Verifier"));
            add(query, "redirect_uri", in.get("CallbackUrl"));
         } else {
            add(query, "grant_type", "client_credentials");
         }
         add(query, "client_id", in.get("OAuthClientId"));
         add(query, "client_secret", in.get("OAuthClientSecret"));
         // A status of 400 or more throws from post with the error_description text, else the
         // error text; a body that is not a JSON object makes getAsJsonObject throw.
         JsonObject answer = JsonParser.parseString(post(context.getConfig(), OAUTH + "accessToken", query.toString(), "json/error_description", "json/error")).getAsJsonObject();
         // Fields missing from the answer leave their values unset, so an answer without
         // refresh_token sets no OAuthRefreshToken.
         for(String[] m : new String[][]{{"access_token", "OAuthAccessToken"}, {"refresh_token", "OAuthRefreshToken"}, {"expires_in", "ExpiresIn"}}) {
            if(answer.has(m[0])) {
               out.set(m[1], answer.get(m[0]).getAsString());
            }
         }
      }
      context.addRow(out);
   }

   // Appends name=value, URL-encoded, when there is a value.
   static void add(StringBuilder query, String name, String value) {
      if(!StringUtil.isEmpty(value)) {
         // The separator goes in only once the builder holds a pair, so adding a=1 and then b=2
         // gives a=1&b=2, and an empty value adds nothing.
         query.append(query.length() == 0 ? "" : "&").append(name).append('=').append(StringUtil.urlEncode(value));
      }
   }

   /**
    * POSTs a form and gives the answer's body. An error status fails with the text at the first of
    * errorPaths present in its JSON body.
    */
   static String post(ConnectionProperties config, String url, String form, String... errorPaths) throws ScriptLoadException {
      HttpSettings settings = new HttpSettings(config, new ConnectionContext());
      settings.setUrl(url);
      settings.setContentType("application/x-www-form-urlencoded");
      Hashtable options = new Hashtable();
      // Stored as a String[] because HttpRequest.errorText uses this option only in that form.
      options.put("errormessagepath", errorPaths);
      settings.setOptions(options);
      HttpRequest request = new HttpRequest(settings);
      request.setPostData(form);
      DataBuffer body = new DataBuffer();
      // Chunks are appended in arrival order; on a status of 400 or more send throws before
      // getText is reached.
      request.addListener(new HttpEventListener() {
         @Override
         public void onTransfer(int resultId, long offset, int dataType, byte[] data) {
            body.append(data);
         }
      });
      request.send("POST");
      return body.getText();
   }

   @Override
   public String describe() {
      return "Runs the OAuth operation named by operationName.";
   }
}
