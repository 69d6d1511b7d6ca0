package VelraBex;

/**
 * An item of the select list.
 */
public interface QueryElement {
}
