/*
 * Reads a binary table of id, name, offset and text records from a DataInputStream into parallel
 * public arrays, with count giving how many leading entries are valid. load skips a leading UTF
 * string and two ints, keeps version, and returns the record count or -1 on an IOException; it
 * closes the stream in every case.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StringTableReader {

    public int version;
    public int count;
    public int[] ids;
    public String[] names;
    public int[] offsets;
    public String[] texts;

    public final int load(DataInputStream in) {
        int result = 0;
        try {
            in.readUTF();
            in.readInt();
            this.version = in.readInt();
            in.readInt();
            result = in.readInt();
            // The arrays are replaced only when a table is larger than the current count, so after
            // a smaller load they can be longer than count.
            if (result > this.count) {
                this.ids = new int[result];
                this.names = new String[result];
                this.offsets = new int[result];
                this.texts = new String[result];
            }
            this.count = result;
            for (int i = 0; i < this.count; i++) {
                this.ids[i] = in.readInt();
                this.names[i] = in.readUTF();
                this.offsets[i] = in.readInt();
                this.texts[i] = null;
                this.texts[i] = in.readUTF();
            }
            return result;
        } catch (IOException e) {
            result = -1;
            return result;
        } finally {
            try {
                in.close();
            } catch (IOException e2) {
            }
        }
    }
}
