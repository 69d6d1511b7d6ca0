/*
 * A concrete cache store that adds nothing to AbstractCacheStore.
 */
package VelraBex;

public class DefaultCacheStore
	extends AbstractCacheStore
{
}
