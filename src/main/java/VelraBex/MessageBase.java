package VelraBex;

/**
 * Base of parsed messages.
 */
public class MessageBase extends Core {
}
