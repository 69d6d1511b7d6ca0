/*
 * Callbacks for walking a response, one per kind of node or change. Each may fail with
 * ScriptLoadException.
 */
package VelraBex;

public interface ResponseVisitor {
   void handleResponse(ResponseNode response) throws ScriptLoadException;

   void handleEmpty(EmptyNode node) throws ScriptLoadException;

   void handleItem(ItemNode item) throws ScriptLoadException;

   void handleChange(Change change) throws ScriptLoadException;

   void handleWrapped(WrappedNode wrapped) throws ScriptLoadException;
}
