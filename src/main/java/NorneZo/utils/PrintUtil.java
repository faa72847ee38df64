/*
 * Compresses a whole byte array in one pass with a zlib Deflater, draining its output through a 1
 * KiB buffer into a growing stream.
 */
package NorneZo.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

public class PrintUtil {

    /**
     * Compresses print data with zlib, as the printer inflates it.
     */
    public static byte[] dataCompress(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        // The starting size is only a guess of half the input plus 16, and the stream grows if the
        // output is larger.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 16);
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }
}
