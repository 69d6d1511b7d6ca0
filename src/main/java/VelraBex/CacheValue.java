package VelraBex;

/**
 * What a CacheStore holds, e.g. a parsed script.
 */
public abstract class CacheValue {
}
