/*
 * Describes a column with a fixed name, SQL type and size, plus a mutable attribute map.
 */
package VelraBex;

import java.util.Map;
import java.util.TreeMap;

/**
 * A column: its name, java.sql.Types code, size and the attributes of its script attr.
 */
public class ColumnInfo {
   private final String name;
   private final int dataType;
   private final int size;
   /**
    * Case-insensitive, so other:xPath and OTHER:XPATH name one attribute. It is package-visible so
    * ColumnFactory can copy it.
    */
   final Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

   public ColumnInfo(String name, int sqlType, int size) {
      this.name = name;
      this.dataType = sqlType;
      this.size = size;
   }

   public String getName() {
      return this.name;
   }

   public int getDataType() {
      return this.dataType;
   }

   public int getSize() {
      return this.size;
   }

   public String getProperty(String name) {
      return this.properties.get(name);
   }

   public void setProperty(String name, String value) {
      this.properties.put(name, value);
   }

   public boolean isAggregate() {
      // False when the attribute is absent or is anything other than true in some letter case.
      return "true".equalsIgnoreCase(this.getProperty("other:aggregate"));
   }
}
