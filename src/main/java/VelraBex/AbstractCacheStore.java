package VelraBex;

/**
 * The base of the cache store types.
 */
public abstract class AbstractCacheStore {
}
