/*
 * Big-endian helpers: readInt joins four bytes high byte first, masking each to 0..255 so sign
 * bits do not spread, and writeInt splits a value back in the same order.
 */
package unnamed;

public final class ChunkBytes
{
  public static int readInt(byte[] data, int offset)
  {
    return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | data[offset + 3] & 0xFF;
  }
  
  public static int readUnsignedByte(byte[] data, int offset)
  {
    return data[offset] & 0xFF;
  }
  
  public static void writeInt(int value, byte[] data, int offset)
  {
    data[offset] = (byte)(value >> 24);
    data[offset + 1] = (byte)(value >> 16);
    data[offset + 2] = (byte)(value >> 8);
    data[offset + 3] = (byte)value;
  }
}
