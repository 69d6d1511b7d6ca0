/*
 * A named handler that runs against a RequestContext.
 */
package VelraBex;

public interface QueryHandler {
   void execute(RequestContext context) throws ScriptLoadException;

   String getName();
}
