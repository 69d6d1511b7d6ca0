/*
 * A HashMap that also carries the StoreConfig it was made with, readable by subclasses.
 */
package VelraBex;

import java.util.HashMap;

/**
 * A map held by a store, made with the store's config.
 */
public class ManagedMap<K, V> extends HashMap<K, V> {
   protected final StoreConfig config;

   public ManagedMap(StoreConfig config) {
      this.config = config;
   }
}
