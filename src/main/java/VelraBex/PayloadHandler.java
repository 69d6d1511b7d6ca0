/*
 * Callback that processes one payload with a HandlerContext.
 */
package VelraBex;

public interface PayloadHandler {
   void handle(Object payload, HandlerContext context) throws Exception;
}
