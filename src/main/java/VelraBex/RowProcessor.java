package VelraBex;

// Marks a handler that turns response nodes into rows.
public interface RowProcessor {
}
