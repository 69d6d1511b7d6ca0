/*
 * Derives a node id string from /etc/machine-id. The file's trimmed text is hashed into a
 * name-based UUID, so the same machine id always gives the same node id. When the file is missing,
 * unreadable or blank, getNodeId returns null.
 */
package VelraBex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

public class NodeInfo {
   // This machine's node id, made from the system's machine id; null when it has none.
   public static String getNodeId() {
      String id = read("/etc/machine-id");
      return id == null ? null : toNodeId(id);
   }

   public static String toNodeId(String id) {
      // UUID.nameUUIDFromBytes makes a version 3, MD5-based UUID from the UTF-8 bytes.
      return UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8)).toString();
   }

   // The trimmed text of a local file, or null when it is missing, unreadable or empty.
   static String read(String path) {
      try {
         String s = Files.readString(Path.of(path)).trim();
         return s.isEmpty() ? null : s;
      } catch (IOException e) {
         return null;
      }
   }
}
