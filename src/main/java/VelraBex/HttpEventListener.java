/*
 * Callbacks for one HTTP exchange, all with empty defaults. HttpRequest.send calls onHeader once
 * per header value and onTransfer once per body chunk.
 */
package VelraBex;

import java.util.ArrayList;

// Events of one HTTP exchange; a listener overrides only the ones it wants.
public interface HttpEventListener {
   default void onCookies(ArrayList<CookieEntry> cookies) {}

   default void onCookie(CookieEntry cookie) {}

   default void onProgress(int completion, String message) {}

   default void onStatusCode(String code, int index, String description) {}

   default void onResponse(int code, String response) {}

   default void onResponseCode(int code) {}

   default void onLine(int index, String data) {}

   default void onHeader(String name, String value) {}

   default void onPartHeader(int part, String name, String value) {}

   default void onPartStart(String coding, String charset, String encoding, String filename, String contentType, boolean flag) {}

   default void onText(String text) {}

   default void onVerify(byte[] blob, String s1, String s2, String s3, boolean[] accept) {}

   default void onPrompt(String key, boolean[] answer) {}

   default void onInformation(int code) {}

   /**
    * From HttpRequest, resultId is 1, dataType 0 and offset the byte count before this chunk, so
    * chunks of 8192 and then 100 bytes arrive at offsets 0 and 8192.
    */
   default void onTransfer(int resultId, long offset, int dataType, byte[] data) {}

   default void onProtocolError(String error, int code, String detail) {}
}
