/*
 * Collects the request parameters that HttpRequest reads directly through package-visible fields;
 * each setter just overwrites its field.
 */
package VelraBex;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What an HttpRequest sends: the URL, the authorization, the headers and content type, and the
 * options (errormessagepath: where the error text is in a JSON error body).
 */
public class HttpSettings {
   final ConnectionProperties properties;
   final ConnectionContext context;
   /**
    * Insertion order is kept, and adding a name again replaces its value in place.
    */
   final Map<String, String> headers = new LinkedHashMap<String, String>();
   final Hashtable<String, String> config = new Hashtable<String, String>();
   /**
    * setOptions replaces the whole table rather than merging into it.
    */
   Hashtable options = new Hashtable();
   String url;
   String authorization;
   String contentType;

   public HttpSettings(ConnectionProperties properties, ConnectionContext context) {
      this.properties = properties;
      this.context = context;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   public void setAuthorization(String authorization) {
      this.authorization = authorization;
   }

   public void addHeader(String name, String value) {
      this.headers.put(name, value);
   }

   public void setContentType(String contentType) {
      this.contentType = contentType;
   }

   public void setOptions(Hashtable options) {
      this.options = options;
   }

   // "Name=Value"
   public void setConfig(String setting) {
      // The limit of 2 keeps later = signs in the value, so "A=b=c" stores A with "b=c"; without
      // any = the value is empty.
      String[] pair = setting.split("=", 2);
      this.config.put(pair[0].trim(), pair.length > 1 ? pair[1].trim() : "");
   }
}
