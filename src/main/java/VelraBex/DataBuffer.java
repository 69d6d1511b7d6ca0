/*
 * Byte buffer that reads its valid bytes back as UTF-8 text.
 */
package VelraBex;

import java.nio.charset.StandardCharsets;

public class DataBuffer extends ByteBuilder {
   public String getText() {
      return new String(this.getData(), 0, this.length(), StandardCharsets.UTF_8);
   }
}
