package VelraBex;

/**
 * Marker for the elements of a message.
 */
public interface MessageElement {
}
