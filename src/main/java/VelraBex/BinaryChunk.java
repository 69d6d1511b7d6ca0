/*
 * Holds one block of bytes together with an offset and a checksum byte array.
 */
package VelraBex;

class BinaryChunk {
   public int offset;
   public byte[] data;
   public byte[] checksum;
}
