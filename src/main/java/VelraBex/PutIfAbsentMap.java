/*
 * A cache store on a ManagedMap where store keeps the first value given for a key and ignores
 * later ones.
 */
package VelraBex;

import java.util.List;

public class PutIfAbsentMap
	extends ManagedMap<CacheKey, CacheValue>
	implements CacheStore
{
	public PutIfAbsentMap(StoreConfig delegate)
	{
		super( delegate );
	}

	@Override
	public void store(CacheKey key, CacheValue value)
	{
		if ( !containsKey( key ) )
		{
			super.put( key, value );
		}
	}

	@Override
	public CacheValue lookup(CacheKey key)
	{
		return super.get(key);
	}

	@Override
	public void evict(List<CacheKey> keys)
	{
		// A null key list clears the whole map; a list removes only the keys in it.
		if ( keys == null )
		{
			clear();
		}
		else
		{
			for ( CacheKey key : keys )
			{
				remove( key );
			}
		}
	}
}
