package app.texture;

/**
 * Hex dumps of frames for the log.
 */
public class BytesFormat {

    /**
     * @return the bytes as upper-case hex pairs separated by spaces, e.g. "02 31 00"
     */
    public static String format(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            // Masking to 0..255 keeps negative bytes at two digits, e.g. -1 prints as FF.
            sb.append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
