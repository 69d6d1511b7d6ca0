/*
 * Callback through which XPathReader hands each row to its user, one call per row.
 */
package VelraBex;

public interface XPathReaderListener {
   // Called once for each row the reader makes; the row is the context's current row.
   void handlePage(RequestContext context) throws ScriptLoadException;
}
