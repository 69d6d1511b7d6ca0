package VelraBex;

/**
 * Base of the builders that turn a statement into a request.
 */
public abstract class BaseQueryBuilder {
}
