package VelraBex;

/**
 * Where a sequence's rows come from.
 */
public interface RowSource {
}
