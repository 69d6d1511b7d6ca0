package VelraBex;

/**
 * A node without content.
 */
public class EmptyNode {
}
