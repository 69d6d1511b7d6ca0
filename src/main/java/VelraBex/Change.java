package VelraBex;

/**
 * A change to a response: AddChange, RemoveChange or ReplaceChange.
 */
public interface Change {
}
