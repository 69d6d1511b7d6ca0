/*
 * Cache key compared by name without regard to case.
 */
package VelraBex;

import java.util.Locale;

/**
 * A cache key by name; names match case-insensitively.
 */
public class CacheKey {
   private final String name;

   public CacheKey(String name) {
      this.name = name;
   }

   public String getName() {
      return this.name;
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof CacheKey && this.name.equalsIgnoreCase(((CacheKey)o).name);
   }

   @Override
   public int hashCode() {
      // Lower-casing in Locale.ROOT gives Accounts and ACCOUNTS the same hash, as equals requires.
      return this.name.toLowerCase(Locale.ROOT).hashCode();
   }
}
