/*
 * Walks a byte array laid out as chunks of length, type, body and CRC. findChunk steps from chunk
 * to chunk until the type matches, and hasAlpha uses it after reading a colour-type byte at a
 * fixed offset. crc32 runs over a lookup table that is built on first use and kept.
 */
package unnamed;

public final class ChunkUtil
{
  private static int[] crcTable;
  
  private static void initCrcTable()
  {
    if (crcTable == null)
    {
      int[] table = new int[256];
      for (int i = 0; i < 256; i++)
      {
        int m = i;
        for (int j = 0; j < 8; j++) {
          m = (m & 0x1) != 0 ? -306674912 ^ m >>> 1 : m >>> 1;
        }
        table[i] = m;
      }
      crcTable = table;
    }
  }
  
  /**
   * Returns offset unchanged if that chunk already matches, and -1 once nextChunk runs out of data
   * before a match.
   */
  public static int findChunk(byte[] data, int offset, int type)
  {
    while (readChunkType(data, offset) != type && (offset = nextChunk(data, offset)) != -1) {}
    return offset;
  }
  
  // Skips length, type, chunk data and CRC; -1 once past the end.
  private static int nextChunk(byte[] data, int offset)
  {
    int i;
    if ((i = offset + 4 + 4 + readInt(data, offset) + 4) >= data.length) {
      i = -1;
    }
    return i;
  }
  
  public static int readInt(byte[] data, int offset)
  {
    return ChunkBytes.readInt(data, offset);
  }
  
  private static int readChunkType(byte[] data, int offset)
  {
    return ChunkBytes.readInt(data, offset + 4);
  }
  
  private static int readColorType(byte[] data, int offset)
  {
    return ChunkBytes.readUnsignedByte(data, offset + 25);
  }
  
  // Colour types 4 and 6 carry alpha; otherwise look for a tRNS chunk (1951551059).
  public static boolean hasAlpha(byte[] data, int offset)
  {
    int colorType;
    return (colorType = readColorType(data, offset)) != 4 && colorType != 6 ? findChunk(data, offset + 8, 1951551059) != -1 : true;
  }
  
  public static int crc32(byte[] data, int start, int end)
  {
    initCrcTable();
    // The register starts at all ones and is inverted at the end; each byte is folded in through
    // the table, low byte first.
    int i = -1;
    for (int k = start; k < end; k++) {
      i = crcTable[(i ^ data[k]) & 0xFF] ^ i >>> 8;
    }
    return ~i;
  }
}
