/*
 * Serves named resources from a pack. loadPack reads a ".dir" index into parallel static arrays of
 * names, sizes, pak numbers and offsets. openEntry and getEntryBytes look a name up there and read
 * the matching ".pak" file into one shared buffer, replacing whichever pak was held before.
 * openStream tries a standalone resource first and the pack second, while loadImage tries the pack
 * first. All state is static, so one index and one pak are held at a time.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public final class ResourcePack
{
    private static String loadedName = null;
    
    private static int loadedPak = -1;
    
    private static byte[] pakData = null;
    
    private static int entryCount = 0;
    
    private static byte[][] entryNames = null;
    
    private static short[] entrySizes = null;
    
    private static short[] entryOffsets = null;
    
    private static byte[] entryPaks = null;
    
    /**
     * Counts bytes from offset up to the first zero byte; a name with no terminator runs off the
     * array and throws, which loadPack catches.
     */
    private static int lengthOfCString(byte[] data, int offset)
    {
        int length = 0;
        
        for (int k = offset; data[k] != 0; k++) 
        {
            length++;
        }
        
        return length;
    }
    
    /**
     * Signed bytes are lifted to 0..255 before shifting, so the bytes {-1, 1, 0, 0} give 255 + 256
     * = 511.
     */
    private static int readLittleEndianInt(byte[] data, int offset)
    {
        int b0 = data[offset];
        int b1 = data[offset + 1];
        int b2 = data[offset + 2];
        int b3 = data[offset + 3];
        
        if (b0 < 0)
        {
            b0 += 256;
        }
        
        if (b1 < 0)
        {
            b1 += 256;
        }
        
        if (b2 < 0)
        {
            b2 += 256;
        }
        
        if (b3 < 0)
        {
            b3 += 256;
        }
        
        int value = (b0 + (b1 << 8)) + (b2 << 16) + (b3 << 24);
        return value;
    }
    
    /**
     * Each char is cut to its low byte. The first entry with equal length and bytes wins, so
     * duplicate names resolve to the lowest index; -1 means no match, including when no index is
     * loaded.
     */
    private static int indexOfEntry(String name)
    {
        int index = -1;
        int length = name.length();
        byte[] nameBytes = new byte[length];
        
        for (int i = 0; i < length; i++)
        {
            nameBytes[i] = (byte)name.charAt(i);
        }
        
        for (int entry = 0; entry < entryCount; entry++)
        {
            if (nameBytes.length == entryNames[entry].length)
            {
                boolean same = true;
                
                for (int c = 0; c < nameBytes.length && same; c++)
                {
                    if (nameBytes[c] != entryNames[entry][c])
                    {
                        same = false;
                    }
                }
                
                if (same)
                {
                    return entry;
                }
            }
        }
        
        return index;
    }
    
    /**
     * Reads the index for a pack from "/name.dir". Calling it again with the current name does
     * nothing. Errors are swallowed: loadedName is set only after the whole index parsed, and a
     * failed read leaves no pack loaded.
     */
    public static void loadPack(String name)
    {
        boolean alreadyLoaded = name.equals(loadedName);
        
        if (alreadyLoaded)
        {
            return;
        }
        
        DataInputStream input = null;
        String path = new StringBuffer().append("/").append(name).append(".dir").toString();
        
        try
        {
            InputStream resource = name.getClass().getResourceAsStream(path);
            input = new DataInputStream(resource);
            // The file starts with a little-endian byte count, and a block of exactly that many
            // bytes is then read into memory.
            byte[] header = new byte[4];
            input.readFully(header);
            
            byte[] data = new byte[readLittleEndianInt(header, 0)];
            input.readFully(data);
            // From pos the block holds, in order: the entry count, one name offset per entry, one
            // size per entry, one unread byte per entry, padding to a four-byte boundary, then a
            // pak number and an offset per entry; names are zero-terminated bytes at offsets
            // measured from the block start.
            entryCount = readLittleEndianInt(data, 0);
            entryNames = new byte[entryCount][];
            entrySizes = new short[entryCount];
            entryOffsets = new short[entryCount];
            entryPaks = new byte[entryCount];
            int pos = 4;
            
            for (int n = 0; n < entryCount; n++)
            {
                int nameOffset = readLittleEndianInt(data, pos);
                pos += 4;
                int nameLength = lengthOfCString(data, nameOffset);
                entryNames[n] = new byte[nameLength];
                
                for (int k = 0; k < nameLength; k++)
                {
                    entryNames[n][k] = data[nameOffset + k];
                }
            }
            
            for (int n = 0; n < entryCount; n++)
            {
                // Sizes are stored in four bytes but kept as shorts; openEntry reads them back
                // unsigned, so values up to 65535 survive.
                entrySizes[n] = (short)readLittleEndianInt(data, pos);
                pos += 4;
            }
            
            for (int n = 0; n < entryCount; n++)
            {
                pos++;
            }
            
            // Rounds the run of unread bytes up to a multiple of four: with 5 entries, (5 + 3) &
            // ~3 is 8, so 3 padding bytes follow.
            pos += ((entryCount + 3) & 0xfffffffc) - entryCount;
            
            for (int idx = 0; idx < entryCount; idx++)
            {
                entryPaks[idx] = (byte)readLittleEndianInt(data, pos);
                pos += 4;
                entryOffsets[idx] = (short)readLittleEndianInt(data, pos);
                pos += 4;
            }
            
            loadedName = name;
        }
        catch (Throwable e)
        {
            // The entries may already be partly replaced, so no pack is left loaded.
            entryCount = 0;
            loadedName = null;
        }
        finally
        {
            try
            {
                input.close();
            }
            catch (Exception e)
            {
            }
        }
        
        // Runs after both success and failure, so the next entry request rereads a pak for the new
        // index; the early return above skips this and keeps the held pak.
        loadedPak = -1;
    }
    
    /**
     * Reads "/" + loadedName + pak + ".pak", for example "/gfx2.pak" for pack "gfx" and pak 2, as
     * a little-endian length followed by that many bytes into pakData.
     */
    private static void loadPakFile(int pak)
    {
        DataInputStream input = null;
        
        try
        {
            String path = new StringBuffer().append("/").append(loadedName).append(pak).append(".pak").toString();
            InputStream resource = path.getClass().getResourceAsStream(path);
            input = new DataInputStream(resource);
            byte[] header = new byte[4];
            input.readFully(header);
            pakData = new byte[readLittleEndianInt(header, 0)];
            input.readFully(pakData);
            // Set last, so loadedPak names a pak only after its bytes were fully read.
            loadedPak = pak;
        }
        catch (Throwable e)
        {
            // pakData may already hold part of this pak, so no pak counts as held.
            loadedPak = -1;
        }
        finally
        {
            try
            {
                input.close();
            }
            catch (Exception e)
            {
            }
        }
    }
    
    /**
     * Returns a stream over the entry's bytes inside the held pak without copying them, or null
     * for an unknown name or a pak that could not be read.
     */
    private static DataInputStream openEntry(String name)
    {
        int index = indexOfEntry(name);
        
        if (index < 0)
        {
            return null;
        }
        
        byte pak = entryPaks[index];
        
        // Only one pak is held, so reading an entry from another pak replaces pakData.
        if (loadedPak != pak)
        {
            loadPakFile(pak);
            
            if (loadedPak != pak)
            {
                return null;
            }
        }
        
        // Masking reads the stored shorts as unsigned, so a stored -32768 becomes offset 32768.
        int offset = entryOffsets[index] & 0xffff;
        int size = entrySizes[index] & 0xffff;
        // The stream keeps its own reference to this array, so a later pak load, which assigns a
        // new array to pakData, does not change the bytes it returns.
        InputStream stream = new ByteArrayInputStream(pakData, offset, size);
        return new DataInputStream(stream);
    }
    
    /**
     * Returns the whole pak buffer, with the entry's offset in info[0] and its size in info[1].
     * info needs at least two slots. Returns null for an unknown name or a pak that could not be
     * read.
     */
    private static byte[] getEntryBytes(String name, int[] info)
    {
        int index = indexOfEntry(name);
        
        if (index < 0)
        {
            return null;
        }
        
        byte pak = entryPaks[index];
        
        if (loadedPak != pak)
        {
            loadPakFile(pak);
            
            if (loadedPak != pak)
            {
                return null;
            }
        }
        
        info[0] = entryOffsets[index] & 0xffff;
        info[1] = entrySizes[index] & 0xffff;
        return pakData;
    }
    
    /**
     * True only once an index with at least one entry is loaded; a failed loadPack resets the
     * count to zero.
     */
    private static boolean hasEntries()
    {
        if (entryCount > 0)
        {
            return true;
        }
        
        return false;
    }
    
    public static DataInputStream openStream(String name)
    {
        // A standalone resource "/name" wins over a pack entry with the same name.
        InputStream resourceStream = name.getClass().getResourceAsStream(new StringBuffer().append("/").append(name).toString());
        
        if (resourceStream != null)
        {
            return new DataInputStream(resourceStream);
        }
        else
        {
            if (!hasEntries())
            {
                return null;
            }
            
            return openEntry(name);
        }
    }
    
    /**
     * The base stream holds a byte count, a split position and those bytes; the overlay stream
     * holds a byte count and its bytes. The overlay is inserted at the split: with a 100-byte
     * base, split 40 and a 20-byte overlay, the result is 120 bytes with the overlay at 40..59.
     * Any failure, including a missing stream, yields null.
     */
    public static final Sprite loadCombinedImage(String baseName, String overlayName)
    {
        Sprite result = null;
        DataInputStream input = null;
        
        try
        {
            if (overlayName == null)
            {
                result = loadImage(baseName);
            }
            else
            {
                input = openStream(baseName);
                
                byte[] basePng;
                int split;
                
                try
                {
                    // DataInputStream.readInt is big-endian, unlike the pack headers read with
                    // readLittleEndianInt.
                    basePng = new byte[input.readInt()];
                    split = input.readInt();
                    input.readFully(basePng);
                    input.close();
                    // Clearing input after each close keeps the finally block from closing the
                    // same stream twice.
                    input = null;
                    input = openStream(overlayName);
                    byte[] overlayPng = new byte[input.readInt()];
                    input.readFully(overlayPng);
                    input.close();
                    input = null;
                    byte[] combined = new byte[basePng.length + overlayPng.length];
                    System.arraycopy(basePng, 0, combined, 0, split);
                    System.arraycopy(overlayPng, 0, combined, split, overlayPng.length);
                    System.arraycopy(basePng, split, combined, split + overlayPng.length, basePng.length - split);
                    result = Sprite.fromBytes(combined, 0, combined.length);
                }
                finally
                {
                    try
                    {
                        if (input != null)
                        {
                            input.close();
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
        
        return result;
    }
    
    /**
     * Tries the pack entry first, decoding through the byte cache in Sprite.fromBytes, and falls
     * back to Sprite.load on "/name" when the name is unknown or its pak unreadable; returns null
     * when that also throws.
     */
    public static Sprite loadImage(String name)
    {
        Sprite result = null;
        int[] info = new int[2];
        byte[] data = getEntryBytes(name, info);
        
        if (data != null)
        {
            result = Sprite.fromBytes(data, info[0], info[1]);
        }
        else
        {
            try
            {
                result = Sprite.load(new StringBuffer().append("/").append(name).toString());
            }
            catch (Exception e)
            {
            }
        }
        
        return result;
    }
}
