/*
 * Sends one request built from the URL, headers, content type and form in HttpSettings, and
 * records the status in the settings' ConnectionContext. It streams every header value and body
 * chunk to each listener, then fails on a status of 400 or more. The body is also buffered so
 * errorText can take the message from a JSON error body with the errormessagepath option.
 * setPostData and addListener must come before send, and getStatusCode reads the stored status.
 */
package VelraBex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * One HTTP exchange over HttpURLConnection. The listeners get each response header and each body
 * chunk (error bodies too); a status of 400 or more then fails with the error text.
 */
public class HttpRequest {
   private final HttpSettings settings;
   private final List<HttpEventListener> listeners = new ArrayList<HttpEventListener>();
   private String postData;
   private int statusCode;

   public HttpRequest(HttpSettings settings) {
      this.settings = settings;
   }

   public void setPostData(String postData) {
      this.postData = postData;
   }

   public void addListener(HttpEventListener listener) {
      this.listeners.add(listener);
   }

   public int getStatusCode() {
      return this.statusCode;
   }

   public void send(String method) throws ScriptLoadException {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      try {
         HttpURLConnection c = (HttpURLConnection) new URL(this.settings.url).openConnection();
         c.setRequestMethod(method);
         if(this.settings.authorization != null) {
            // Authorization and Content-Type are set before the custom headers, so an addHeader
            // with the same name replaces them.
            c.setRequestProperty("Authorization", this.settings.authorization);
         }
         if(this.settings.contentType != null) {
            c.setRequestProperty("Content-Type", this.settings.contentType);
         }
         for(Map.Entry<String, String> h : this.settings.headers.entrySet()) {
            c.setRequestProperty(h.getKey(), h.getValue());
         }
         // Without post data no output stream is opened and the request has no body.
         if(this.postData != null) {
            c.setDoOutput(true);
            try(OutputStream out = c.getOutputStream()) {
               out.write(this.postData.getBytes(StandardCharsets.UTF_8));
            }
         }

         // getResponseCode makes the request go out, so connection failures surface here as
         // IOException.
         this.statusCode = c.getResponseCode();
         if(this.settings.context != null) {
            this.settings.context.status = this.statusCode;
         }
         for(Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
            // The null key is the status line, and it is skipped.
            for(String value : h.getKey() == null ? List.<String>of() : h.getValue()) {
               for(HttpEventListener l : this.listeners) {
                  l.onHeader(h.getKey(), value);
               }
            }
         }

         // On an error status the error stream is read instead; it can be null when there is no
         // body, and then nothing is sent to the listeners.
         InputStream in = this.statusCode >= 400 ? c.getErrorStream() : c.getInputStream();
         if(in != null) {
            try(in) {
               byte[] buf = new byte[8192];
               for(int n; (n = in.read(buf)) > 0; ) {
                  // Copying to exactly n bytes gives listeners and the buffer data that the next
                  // read into buf cannot change.
                  byte[] chunk = Arrays.copyOf(buf, n);
                  for(HttpEventListener l : this.listeners) {
                     // The offset is taken before the write, so it is the count of bytes that came
                     // before this chunk.
                     l.onTransfer(1, body.size(), 0, chunk);
                  }
                  body.write(chunk);
               }
            }
         }
      } catch(IOException e) {
         // The code is the status read so far, "0" when the failure came before any response.
         throw new ScriptLoadException(String.valueOf(this.statusCode), e.toString());
      }

      if(this.statusCode >= 400) {
         // The body is decoded as UTF-8 whatever charset the response declares.
         throw new ScriptLoadException(String.valueOf(this.statusCode), this.errorText(body.toString(StandardCharsets.UTF_8)));
      }
   }

   // The text at the first errormessagepath present in a JSON body, else the body.
   private String errorText(String body) {
      // Only a String[] option is searched; a single String or no option gives the whole body.
      Object paths = this.settings.options.get("errormessagepath");
      if(paths instanceof String[]) {
         for(String path : (String[]) paths) {
            String text = XPathReader.find(body, path);
            if(text != null) {
               return text;
            }
         }
      }
      return body;
   }
}
