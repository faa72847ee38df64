/*
 * Byte helpers for the printer protocol: joining, splitting and slicing arrays, and converting
 * between ints and 2- or 4-byte forms. Both reads and writes put the low byte first, so
 * readShort(toShortBytes(v), 0) returns v for any v from 0 to 65535.
 */
package com.lanlavo.sdk.btclient.btcomm;

import com.lanlavo.sdk.util.ClassTagUtil;

/**
 * A collection of utilities for byte datatypes.
 */
@SuppressWarnings("ConstantConditions")
public class ByteUtils {
    private static final String LOG_TAG = ClassTagUtil.getTag(ByteUtils.class);

    public static byte[] concat(byte[] s, byte[] append) {
        byte[] answer;
        // If either argument is null, the other is returned itself without copying; if both are
        // null, the result is null.
        if (s != null) {
            if (append != null) {
                answer = new byte[s.length + append.length];
                System.arraycopy(s, 0, answer, 0, s.length);
                System.arraycopy(append, 0, answer, s.length, append.length);
            } else {
                answer = s;
            }
        } else {
            answer = append;
        }
        return answer;
    }

    public static String formatVersion(byte[] version) {
        // Bytes are read as signed, so {0x01, 0x00, 0x01} gives 1.0.1, but a byte of 0xFF would
        // print as -1.
        int s0 = version[0];
        int s1 = version[1];
        int s2 = version[2];
        return "" + s0 + "." + s1 + "." + s2;
    }

    /**
     * 取得一个二维数组，第一个为数组的指定部分，第二个为数组剩余部分。
     *
     * @param original to be divided.
     * @param splitIndex to split from.
     * @param segmentSize sub-array length
     * @return the divided byte array
     */
    public static byte[][] split(byte[] original, int splitIndex, int segmentSize) {
        byte[] newArray1 = new byte[segmentSize];
        byte[] newArray2;

        // Example: with length 10, splitIndex 2 and segmentSize 3, the result is bytes 2..4 and
        // then bytes 5..9; bytes before splitIndex appear in neither part.
        System.arraycopy(original, splitIndex, newArray1, 0, segmentSize);
        newArray2 = new byte[original.length - splitIndex - segmentSize];
        System.arraycopy(original, splitIndex + segmentSize, newArray2, 0, newArray2.length);
        return new byte[][] {newArray1, newArray2};
    }

    public static byte[] copyOfRange(byte[] src, int beginIndex, int size) {
        byte[] dest = new byte[size];
        // A range past the end of src makes System.arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(src, beginIndex, dest, 0, size);
        return dest;
    }

    /**
     * Get a signed byte to an unsigned value.
     *
     * @param signed byte.
     * @return unsigned int
     */
    public static int toUnsigned(byte signed) {
        return signed & 0xff;
    }

    public static int readInt(byte[] cmd, int pos) {
        // Low byte first: {0x58, 0x02, 0x00, 0x00} reads as 600.
        return (cmd[pos + 0] & 0xff) | (cmd[pos + 1] & 0xff) << 8 | (cmd[pos + 2] & 0xff) << 16 |
                (cmd[pos + 3] & 0xff) << 24;
    }

    public static int readShort(byte[] data, int pos) {
        // Gives an unsigned value from 0 to 65535; {0xFF, 0xFF} reads as 65535.
        return (data[pos + 0] & 0xff) | ((data[pos + 1] & 0xff)) << 8;
    }

    public static byte[] toIntBytes(int v) {
        byte[] bytes = new byte[4];

        bytes[0] = ((byte) (v & 0xff));
        bytes[1] = ((byte) ((v >> 8) & 0xff));
        bytes[2] = ((byte) ((v >> 16) & 0xff));
        bytes[3] = ((byte) ((v >> 24) & 0xff));

        return bytes;
    }

    public static byte[] toShortBytes(int v) {
        byte[] bytes = new byte[2];

        bytes[0] = ((byte) (v & 0xff));
        // Only the low 16 bits survive: 600 becomes {0x58, 0x02}, while 65536 becomes {0x00,
        // 0x00}.
        bytes[1] = ((byte) ((v >> 8) & 0xff));

        return bytes;
    }
}
