/*
 * Query table operation that evicts cached scripts from the connection's metadata cache.
 */
package VelraBex;

import java.util.List;

/**
 * Drops the parsed script of the table or procedure Name from the connection's cache, or all of them.
 */
public class ClearMetadataCacheOperation implements QueryTable {
   @Override
   public void runQuery(QueryContext context) throws ScriptLoadException {
      String name = context.getSettings().get("Name");
      // An empty Name passes null, which the CacheStore contract reads as evicting every entry.
      context.getConnection().getMetadataCache().evict(StringUtil.isEmpty(name) ? null : List.of(new CacheKey(name)));
   }

   @Override
   public String describe() {
      return "Clears the metadata cache.";
   }
}
