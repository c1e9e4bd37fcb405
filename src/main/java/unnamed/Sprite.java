/*
 * Decodes image bytes into doubled-size images and caches them. fromBytes matches raw bytes
 * against stored byte copies and load matches by path; both use decodeImage, which rewrites the
 * palette so that only transparent entries read 0xff00ff, gives those pixels alpha 0, and enlarges
 * the picture with scale2x. width and height report half the stored image size, in the units
 * ScaledGraphics doubles.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Sprite
{
    public Image image;
    
    public final int width;
    
    public final int height;
    
    private static boolean cacheEnabled = true;
    
    private static Hashtable cacheByName = new Hashtable();
    
    private static Vector cacheData = new Vector();
    
    /**
     * Disabling drops both caches, and re-enabling starts them empty; fromBytes and load test
     * cacheEnabled before touching either cache.
     */
    public static void setCacheEnabled(boolean enabled)
    {
        cacheEnabled = enabled;
        
        if (enabled)
        {
            if (cacheByName == null)
            {
                cacheByName = new Hashtable();
            }
            
            if (cacheData == null)
            {
                cacheData = new Vector();
            }
        }
        else
        {
            cacheByName = null;
            cacheData = null;
        }
    }
    
    /**
     * cacheData alternates a byte copy and its Sprite, so the scan steps by two and returns the
     * Sprite stored after the first byte array equal to data[offset..offset+length); lookup time
     * grows with the number of cached images.
     */
    public static Sprite fromBytes(byte[] data, int offset, int length)
    {
        if (cacheEnabled)
        {
            int k = 0;
            
            while (k < cacheData.size())
            {
                byte[] entry = (byte[])cacheData.elementAt(k);
                
                if (entry.length == length)
                {
                    int j = 0;
                    
                    while (true)
                    {
                        if (j >= length)
                        {
                            return (Sprite)cacheData.elementAt(k + 1);
                        }
                        
                        if (data[offset + j] != entry[j])
                        {
                            break;
                        }
                        
                        j++;
                    }
                }
                
                k += 2;
            }
        }
        
        Sprite result = decodeImage(data, offset, length);
        
        if (cacheEnabled)
        {
            // A private copy is stored, so later changes to the caller's array, such as the pak
            // buffer from ResourcePack, cannot alter the key.
            byte[] entry = new byte[length];
            System.arraycopy(data, offset, entry, 0, length);
            cacheData.addElement(entry);
            cacheData.addElement(result);
        }
        
        return result;
    }
    
    private static Sprite decodeImage(byte[] data, int offset, int length)
    {
        byte[] decodedData = new byte[length];
        System.arraycopy(data, offset, decodedData, 0, length);
        // The search starts at byte 8, and decoding throws without the palette chunk. The second
        // chunk is optional, and the value read at its start is used as the number of per-entry
        // alpha bytes.
        int paletteIndex = ChunkUtil.findChunk(decodedData, 8, 1347179589);
        
        if (paletteIndex == -1)
        {
            throw new RuntimeException("Not Implemented yet. No palette!");
        }
        
        int transparencyIndex = ChunkUtil.findChunk(decodedData, 8, 1951551059);
        int transparentColors = 0;
        
        if (transparencyIndex != -1)
        {
            transparentColors = ChunkUtil.readInt(decodedData, transparencyIndex);
        }
        
        int paletteLength = ChunkUtil.readInt(decodedData, paletteIndex);
        
        // When that chunk is absent transparentColors is 0, so opaque is true for every entry and
        // this position is never read.
        int nextTransparent = transparencyIndex + 4 + 4;
        
        int nextColor = paletteIndex + 4 + 4;
        
        int count = paletteLength / 3;
        
        for (int i = 0; i < count; i++)
        {
            // RGB of the current palette entry
            int color = ChunkBytes.readInt(decodedData, nextColor) >>> 8;
            boolean opaque = i >= transparentColors || (decodedData[nextTransparent + i] & 255) == 255;
            
            // Opaque entries reading 0xff00ff become 0xfe00fe, and non-opaque entries of any other
            // color become 0xff00ff, so afterwards exactly the transparent entries read 0xff00ff.
            if (color == 0xff00ff)
            {
                if (opaque)
                {
                    decodedData[nextColor] = -2;
                    decodedData[nextColor + 1] = 0;
                    decodedData[nextColor + 2] = -2;
                }
            }
            else if (!opaque)
            {
                decodedData[nextColor] = -1;
                decodedData[nextColor + 1] = 0;
                decodedData[nextColor + 2] = -1;
            }
            
            nextColor += 3;
        }
        
        int postPalette = paletteIndex + 4 + 4 + paletteLength;
        // The palette bytes changed, so the checksum stored at postPalette is recomputed over the
        // range starting at paletteIndex + 4.
        ChunkBytes.writeInt(ChunkUtil.crc32(decodedData, paletteIndex + 4, postPalette), decodedData, postPalette);
        // Read from the edited bytes; it decides whether the final RGB image keeps its alpha
        // channel.
        boolean usesAlpha = ChunkUtil.hasAlpha(decodedData, 0);
        Image image = Image.createImage(decodedData, 0, length);
        int width = image.getWidth();
        int height = image.getHeight();
        int[] rgbData = new int[width * height];
        image.getRGB(rgbData, 0, width, 0, 0, width, height);
        
        for (int i = 0; i < rgbData.length; i++)
        {
            int rgb = rgbData[i] & 16777215;
            
            // 16711935 equals 0xff00ff, so each pixel of that color keeps its RGB and gets alpha
            // 0.
            if (rgb == 0xff00ff)
            {
                rgbData[i] = 16711935;
            }
        }
        
        if (usesAlpha)
        {
            for (int i = 0; i < rgbData.length; i++)
            {
                int rgb = rgbData[i] & 16777215;
                
                if (rgb == 0xff00ff)
                {
                    rgbData[i] = 16711935;
                }
            }
        }
        
        // Enlarged before the image is created, so the stored image is twice as wide and high, and
        // the constructor halves both back.
        rgbData = scale2x(rgbData, width, height);
        image = Image.createRGBImage(rgbData, width * 2, height * 2, usesAlpha);
        return new Sprite(image);
    }
    
    /**
     * Cached by path in cacheByName, apart from the byte cache, so the same picture reached once
     * by path and once by bytes is decoded twice.
     */
    public static Sprite load(String path) throws IOException
    {
        Sprite image = null;
        
        if (cacheEnabled)
        {
            image = (Sprite)cacheByName.get(path);
        }
        
        if (image == null)
        {
            // path starts with "/", which openStream adds itself
            byte[] data = SoundPlayer.readResource(path.substring(1));
            image = decodeImage(data, 0, data.length);
            
            if (cacheEnabled)
            {
                cacheByName.put(path, image);
            }
        }
        
        return image;
    }
    
    private Sprite(Image image)
    {
        this.image = image;
        width = image.getWidth() / 2;
        height = image.getHeight() / 2;
    }
    
    /**
     * Expands each pixel into a 2x2 block. If north equals south or west equals east, the block
     * takes the center color; otherwise each corner takes the color of its two adjacent neighbors
     * when they agree, else the center.
     */
    private static final int[] scale2x(int[] data, int width, int height)
    {
        int[] result = new int[width * 2 * height * 2];
        int north = 0;
        int east = 0;
        int west = 0;
        int south = 0;
        int center = 0;
        int i = 0;
        
        // Neighbor indexes advance with i. At the edges a pixel uses its own color: west falls
        // below 0 or wraps to the previous row's last column, east wraps to column 0, north is
        // negative on the top row, and south passes the end on the bottom row.
        int westIndex = i - 1;
        
        int northIndex = i - width;
        
        int eastIndex = i + 1;
        
        int southIndex = i + width;
        
        while (i < data.length)
        {
            try
            {
                north = northIndex < 0 ? data[i] : data[northIndex];
                west = westIndex % width == width - 1 || westIndex < 0 ? data[i] : data[westIndex];
                east = eastIndex % width == 0 ? data[i] : data[eastIndex];
                south = southIndex >= data.length ? data[i] : data[southIndex];
                center = data[i];
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
            }
            
            // Output rows are width * 2 wide, and each input row fills two of them: with width 3,
            // pixel i = 4 (column 1, row 1) lands at 1*2 + 1*12 = 14, which is row 2, column 2 of
            // the output.
            int outputIndex = i % width * 2 + i / width * width * 2 * 2;
            
            try
            {
                if (north == south || west == east)
                {
                    result[outputIndex] = center;
                    result[outputIndex + 1] = center;
                    result[outputIndex + width * 2] = center;
                    result[outputIndex + width * 2 + 1] = center;
                }
                else
                {
                    result[outputIndex] = west == north ? west : center;
                    result[outputIndex + 1] = north == east ? east : center;
                    result[outputIndex + width * 2] = west == south ? west : center;
                    result[outputIndex + width * 2 + 1] = south == east ? east : center;
                }
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
            }
            
            i++;
            northIndex++;
            westIndex++;
            eastIndex++;
            southIndex++;
        }
        
        return result;
    }
}
