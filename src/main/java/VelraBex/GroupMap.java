/*
 * Collects groups in first-seen key order, each with a flag that can only be turned on.
 */
package VelraBex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Groups keyed by the item sequence that makes their key.
 */
public class GroupMap {
   private final Map<ItemSequence, Group> groups = new LinkedHashMap<>();

   public Set<ItemSequence> groupKeys() {
      // A live view: removing a key from it removes that group.
      return this.groups.keySet();
   }

   // The group of key, made on first use.
   public Group get(ItemSequence key) {
      // Lookup uses ItemSequence equals and hashCode, so sequences that are not equal always get
      // separate groups.
      return this.groups.computeIfAbsent(key, k -> new Group());
   }

   public static class Group {
      private boolean rejected;

      public void reject() {
         this.rejected = true;
      }

      public boolean isRejected() {
         return this.rejected;
      }
   }
}
