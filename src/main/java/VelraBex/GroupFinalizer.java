/*
 * Hook that is handed a GroupMap to finish its groups.
 */
package VelraBex;

public interface GroupFinalizer {
   void finalizeGroups(GroupMap groupBy);
}
