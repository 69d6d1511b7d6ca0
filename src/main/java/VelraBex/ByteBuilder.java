/*
 * Collects bytes into an array that doubles as needed and tracks how many bytes are valid; callers
 * append, search, cut and copy out the valid prefix.
 */
package VelraBex;

import java.util.Arrays;

/**
 * A growable byte array.
 */
public class ByteBuilder {
   private byte[] data = new byte[256];
   private int length = 0;

   public void append(byte[] b) {
      this.append(b, 0, b.length);
   }

   // Appends b[start] up to, not including, b[end].
   public void append(byte[] b, int start, int end) {
      int n = end - start;
      // Grows to the larger of double the capacity or the exact need: at length 250 in 256 bytes,
      // appending 10 grows the array to 512.
      if(this.length + n > this.data.length) {
         this.data = Arrays.copyOf(this.data, Math.max(this.data.length * 2, this.length + n));
      }

      System.arraycopy(b, start, this.data, this.length, n);
      this.length += n;
   }

   public void appendSuffix(byte[] suffix) {
      this.append(suffix);
   }

   public int length() {
      return this.length;
   }

   public byte[] toByteArray() {
      // A copy trimmed to length, unlike getData.
      return Arrays.copyOf(this.data, this.length);
   }

   // The backing array; only its first length() bytes are valid.
   public byte[] getData() {
      return this.data;
   }

   public void clear() {
      // Keeps the capacity; old bytes stay until they are overwritten.
      this.length = 0;
   }

   public void setLength(int length) {
      this.length = length;
   }

   public byte[] bytesFrom(int start) {
      return Arrays.copyOfRange(this.data, start, this.length);
   }

   /**
    * Scans from the start and returns the first match; an empty pattern matches at 0.
    */
   public int indexOf(byte[] pattern) {
      for(int i = 0; i + pattern.length <= this.length; ++i) {
         if(Arrays.equals(this.data, i, i + pattern.length, pattern, 0, pattern.length)) {
            return i;
         }
      }

      return -1;
   }

   public void remove(int start, int count) {
      // Shifts the bytes after the removed run left over it.
      System.arraycopy(this.data, start + count, this.data, start, this.length - start - count);
      this.length -= count;
   }

   public static boolean startsWith(byte[] data, byte[] prefix) {
      return data.length >= prefix.length && Arrays.equals(data, 0, prefix.length, prefix, 0, prefix.length);
   }

   // True when part is a prefix of whole.
   public static boolean matchesStart(byte[] whole, byte[] part) {
      return startsWith(whole, part);
   }
}
