/*
 * An empty class with no state or behaviour beyond its type.
 */
package VelraBex;

public class TransferRequest {
}
