/*
 * State held once per RequestContext and reached through of, so all its exchanges share it.
 */
package VelraBex;

/**
 * What the exchanges of one request context share: the status of the last response.
 */
public class ConnectionContext {
   int status;

   public static ConnectionContext of(RequestContext context) {
      return context.connection;
   }
}
