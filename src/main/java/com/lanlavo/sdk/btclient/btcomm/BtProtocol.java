package com.lanlavo.sdk.btclient.btcomm;

import com.lanlavo.sdk.util.ClassTagUtil;

/**
 * Class BtProtocol provides the protocol constants used between the Printer and the phone.
 * 协议类
 */
@SuppressWarnings("ConstantConditions, RedundantSuppression")
public class BtProtocol {
    /**
     * Formatted by ByteUtils.formatVersion as "1.0.1".
     */
    public static final byte[] protocolVersion = new byte[]{0x01, 0x00, 0x01};
    private static final String LOG_TAG = ClassTagUtil.getTag(BtProtocol.class);

    /**
     * This nested class is used to supply packet fields.
     */
    @SuppressWarnings("WeakerAccess")
    public static final class Tags {
        /**
         * Four bytes that start each packet; the order must stay exactly as written.
         */
        public static final byte[] headerMagic = new byte[]{(byte) 0xdd, (byte) 0xcc, (byte) 0xbb, (byte) 0xaa};
        public static final byte[] okTag = new byte[]{(byte) 'O', (byte) 'K'}; //字符OK
        public static final byte[] ngTag = new byte[]{(byte) 'N', (byte) 'G'}; //字符NG
    }

    /**
     * This nested class is used to supply command fields, named by their values.
     */
    @SuppressWarnings("WeakerAccess")
    public static final class Command {

        public static byte CMD_00 = 0;
        public static byte CMD_04 = 0x04;
        public static byte CMD_05 = 0x05;
        public static byte CMD_0A = 0x0A;
        public static byte CMD_0B = 0x0B;
        public static byte CMD_0D = 0x0D;
        public static byte CMD_10 = 16;
        public static byte CMD_11 = 0x11;
        public static byte CMD_18 = 0x18;
        public static byte CMD_1A = 0x1A;
        public static byte CMD_1B = 0x1B;
        public static byte CMD_1F = 0x1F;
        public static byte CMD_20 = 0x20;
        public static byte CMD_2C = 0x2C;
        public static byte CMD_2D = 0x2D;
        public static byte CMD_2E = 0x2E;
        public static byte CMD_2F = 0x2F;
        public static byte CMD_30 = 0x30;
        public static byte CMD_31 = 0x31;
        public static byte CMD_32 = 0x32;
        public static byte CMD_34 = 0x34;
        public static byte CMD_36 = 0x36;
        public static byte CMD_37 = 0x37;
        public static byte CMD_39 = 0x39;
        public static byte CMD_3C = 0x3C;

        // Replies and notices from the printer, under the letters that BtMessageHandler reads.
        public static byte CMD_F = CMD_05;
        public static byte CMD_S = CMD_0B;
        public static byte CMD_W = CMD_0D;
        public static byte CMD_E = CMD_11;
        public static byte CMD_P = CMD_20;
        public static byte CMD_C = CMD_2E;
        public static byte CMD_Q = CMD_2F;
        public static byte CMD_M = CMD_31;
        public static byte CMD_H = CMD_37;
        public static byte CMD_I = CMD_39;
        public static byte CMD_J = CMD_3C;
    }
}
