/*
 * Caches key-value pairs in two parallel Vectors whose indexes must stay aligned, so every insert
 * and remove is done on both at the same index. get and put move the touched entry to index 0,
 * which leaves the least recently used entry at the end, where put evicts it once the size reaches
 * capacity. Every read and write locks the keys Vector.
 */
package VelraBex;

import java.util.Vector;

// Most recently used entries are kept at the front.
public class LruCache<K, V> {
   /**
    * Eviction happens when the size equals this value; the no-argument constructor uses 20.
    */
   private int capacity;
   private Vector<K> keys;
   private Vector<V> values;

   public LruCache() {
      this(20);
   }

   public LruCache(int capacity) {
      this.capacity = capacity;
      this.keys = new Vector<>(capacity);
      this.values = new Vector<>(capacity);
   }

   public boolean containsKey(K key) {
      synchronized(this.keys) {
         return this.keys.contains(key);
      }
   }

   public V get(K key) throws ScriptLoadException {
      synchronized(this.keys) {
         // Lookup is a linear indexOf scan using equals. A missing key throws rather than
         // returning null, so callers check containsKey first or use tryGet.
         int index = this.keys.indexOf(key);
         if(index < 0) {
            throw new ScriptLoadException("LRUCache", "Invalid key.");
         } else {
            V value = this.values.get(index);
            this.keys.remove(index);
            this.values.remove(index);
            this.keys.insertElementAt(key, 0);
            this.values.insertElementAt(value, 0);
            return value;
         }
      }
   }

   public void put(K key, V value) {
      synchronized(this.keys) {
         int index = this.keys.indexOf(key);
         // An existing key is removed first so it appears only once, at the front. Otherwise a
         // full cache drops its last entry: with capacity 2 and keys [b, a], put(c) removes a and
         // leaves [c, b].
         if(index >= 0) {
            this.keys.remove(index);
            this.values.remove(index);
         } else if(this.keys.size() == this.capacity) {
            this.keys.remove(this.keys.size() - 1);
            this.values.remove(this.values.size() - 1);
         }

         this.keys.insertElementAt(key, 0);
         this.values.insertElementAt(value, 0);
      }
   }

   public boolean tryGet(K key, V[] valueOut) throws ScriptLoadException {
      // valueOut needs at least one slot, and the value is written to index 0. The check is
      // repeated under the lock because a put on another thread can evict the key in between. Java
      // locks are reentrant, so the nested containsKey and get calls take the same monitor again
      // without blocking.
      if(valueOut != null && valueOut.length >= 1) {
         if(!this.containsKey(key)) {
            return false;
         } else {
            synchronized(this.keys) {
               if(!this.containsKey(key)) {
                  return false;
               } else {
                  valueOut[0] = this.get(key);
                  return true;
               }
            }
         }
      } else {
         throw new ScriptLoadException("LRUCache", "No space to return value.");
      }
   }
}
