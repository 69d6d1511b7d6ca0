package VelraBex;

/**
 * The settings a cache store is made with.
 */
public class StoreConfig {
}
