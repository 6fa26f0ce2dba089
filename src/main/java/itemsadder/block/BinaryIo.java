/*
 * Reads and writes big-endian ints, length-prefixed strings and byte ranges in a RandomAccessFile.
 * readEntry adds an index's base offset to an entry's relative offset, and readSegment copies that
 * range into an ExposedByteStream in chunks.
 */
package itemsadder.block;

import java.io.IOException;
import java.io.RandomAccessFile;

public abstract class BinaryIo {
    public BinaryIo() {
    }

    public static byte[] encodeInt(int input) {
        return intToBytes(input);
    }

    /**
     * Big-endian: input[0] is the high byte, so {1,2,3,4} gives 0x01020304; masking with 255 keeps
     * negative bytes from sign-extending.
     */
    public static int bytesToInt(byte[] input) {
        return (input[3] & 255) | (input[2] & 255) << 8 | (input[1] & 255) << 16 | (input[0] & 255) << 24;
    }

    public static byte[] intToBytes(int input) {
        return new byte[]{(byte) (input >> 24 & 255), (byte) (input >> 16 & 255), (byte) (input >> 8 & 255), (byte) (input & 255)};
    }

    public static int readInt(RandomAccessFile file) throws IOException {
        byte[] buff = new byte[4];
        file.read(buff);
        return bytesToInt(buff);
    }

    public static String readFixedString(RandomAccessFile file, int fixedLength) throws IOException {
        byte[] buff = new byte[fixedLength];
        file.read(buff);
        return new String(buff);
    }

    public static String readString(RandomAccessFile file, long maxLength) throws IOException {
        int length = readInt(file);
        // Lengths outside 0..maxLength are rejected before any buffer is allocated.
        if (length <= maxLength && length >= 0) {
            return readFixedString(file, length);
        } else {
            throw new IOException("String length is invalid! wtf? " + length);
        }
    }

    public static ExposedByteStream readSegment(RandomAccessFile file, int indexOffset, int offset, int length) throws IOException {
        file.seek((long) (indexOffset + offset));
        // A chunk holds at most 16384 bytes, so a 40000-byte segment is read as 16384, 16384 and
        // 7232 bytes.
        byte[] buff = new byte[Math.min(16384, length)];
        ExposedByteStream out = new ExposedByteStream(buff.length);

        // The loop ends when the file pointer reaches the segment end or a read returns nothing;
        // breaking skips the write of that empty read.
        for (int r = -1; (long) (indexOffset + offset + length) > file.getFilePointer(); out.write(buff, 0, r)) {
            r = file.read(buff, 0, Math.min(length - out.size(), buff.length));
            if (r <= 0) {
                break;
            }
        }

        return out;
    }

    public static ExposedByteStream readEntry(RandomAccessFile file, ResourceIndex index, EntryLocation location) throws IOException {
        return readSegment(file, index.offset, location.offset, location.length);
    }
}
