/*
 * Stores named text values in a map from lowercased key to a list of values, plus a map from that
 * key to the first spelling seen. Both maps keep insertion order, so getNames and getValues line
 * up entry by entry.
 */
package VelraBex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An ordered row of named text values. Names match case-insensitively and a name may hold several
 * values.
 */
public class DataRow {
   private final Map<String, String> names = new LinkedHashMap<String, String>();
   private final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();

   public DataRow() {
   }

   public DataRow(DataRow copy) {
      for(String key : copy.values.keySet()) {
         this.names.put(key, copy.names.get(key));
         // Copies each list, so adding to the copy leaves the original's values unchanged.
         this.values.put(key, new ArrayList<String>(copy.values.get(key)));
      }
   }

   public String get(String name) {
      return this.getValueAt(name, 0);
   }

   public String getValue(String name) {
      return this.get(name);
   }

   public int getCount(String name) {
      List<String> list = this.values.get(name.toLowerCase());
      return list == null ? 0 : list.size();
   }

   public String getValueAt(String name, int index) {
      List<String> list = this.values.get(name.toLowerCase());
      // Null when the name is absent or the index is past its last value.
      return list == null || index >= list.size() ? null : list.get(index);
   }

   public boolean has(String name) {
      return this.values.containsKey(name.toLowerCase());
   }

   // Replaces every value of the name.
   public void set(String name, String value) {
      List<String> list = new ArrayList<String>();
      list.add(value);
      // The first spelling stays: set("Url", a) then add("URL", b) keeps the name Url with the
      // values a and b, and getCount("url") is 2.
      this.names.putIfAbsent(name.toLowerCase(), name);
      this.values.put(name.toLowerCase(), list);
   }

   public void add(String name, String value) {
      if(!this.has(name)) {
         this.set(name, value);
      } else {
         this.values.get(name.toLowerCase()).add(value);
      }
   }

   public String[] getNames() {
      return this.names.values().toArray(new String[0]);
   }

   public String[] getValues() {
      String[] result = new String[this.values.size()];
      int i = 0;
      for(List<String> list : this.values.values()) {
         // Only the first value of each name.
         result[i++] = list.get(0);
      }

      return result;
   }
}
