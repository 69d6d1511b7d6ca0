/*
 * Contract for storing, finding and evicting cached values by CacheKey.
 */
package VelraBex;

import java.util.List;

public interface CacheStore {
   void store(CacheKey key, CacheValue value);

   CacheValue lookup(CacheKey key);

   // Null evicts everything.
   void evict(List<CacheKey> keys);
}
