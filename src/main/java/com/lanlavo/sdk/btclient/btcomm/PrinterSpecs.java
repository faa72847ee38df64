package com.lanlavo.sdk.btclient.btcomm;

import com.lanlavo.sdk.util.ClassTagUtil;
import com.lanlavo.sdk.device.LanlavoBluetoothManager;

/**
 * The PrinterSpecs class is used to define printer size constants of the printable area,
 * to obtain the supported printer modes and printer model codes, and the packet length.
 *PrinterSpecs 类用于定义可印刷区域的打印机的大小的常数，得到支持的打印机模式和打印机型号代码，和包
 */
@SuppressWarnings("ConstantConditions, unused")
public class PrinterSpecs {
    private static final String LOG_TAG = ClassTagUtil.getTag(PrinterSpecs.class);


    /**
     * Matching is case-sensitive; null or an unknown model returns -1.
     */
    public static int getModelCode(String modelNumber) {
        int modelCode = -1;

        if (modelNumber != null) {
            switch (modelNumber) {
                case "P1":
                case "P1S":
                case "P1L":
                    modelCode = 0x51;
                    break;

                case "P2":
                    modelCode = 0x52;
                    break;
                case "T1":
                    modelCode = 0x55;

                    break;

                case "C1":
                    modelCode = 0x44;
                    break;
            }
        }

        return modelCode;
    }

    public static int getPrintMode() {
        // Maps mode 0 to 2 and mode 1 to 7; any other mode gives 0.
        switch (LanlavoBluetoothManager.getInstance().getMode()) {
            case 0:
                return 2;
            case 1:
                return 7;
            default:
                return 0;
        }
    }

    public static int isReadyStatus(byte[] response) {
        byte statusCode = response[0];
        // Returns 1 only when the first byte is 0x07; the != 0x02 test never changes the result.
        // An empty array throws.
        return statusCode != 0x02 && statusCode == 0x07 ? 1 : 0;
    }

    /**
     * To determine the size of printed data block.
     *
     * @param packet to be tested
     * @return segment size
     */
    public static int getPacketLength(byte[] packet, int mode) {
        int packetLength = 0;

        switch (mode) {
            case 0: {
                // Mode 0: 5 header bytes, the little-endian length at bytes 3 and 4, then 4 plus 1
                // trailing bytes. A length of 10 gives 20.
                packetLength = 5 + ByteUtils.readShort(new byte[]{packet[3], packet[4]}, 0) + 4 + 1;
                break;
            }
            case 1: {


                // Mode 1: 11 fixed bytes plus the little-endian length at bytes 4 and 5. A length
                // of 10 gives 21. Other modes return 0.
                packetLength = 11 + ByteUtils.readShort(new byte[]{packet[4], packet[5]}, 0);

                break;
            }
        }
        return packetLength;
    }

    /**
     * To obtain the size of a session print page.
     *
     * @param deviceModel printer model
     * @return page size length in bytes
     */
    public static int getPageSize(String deviceModel) {
        //打印行字节
        int lineBytes = getLineBytes(deviceModel);
        //模式为 1 时 字节+1
        if (LanlavoBluetoothManager.getInstance().getMode() == 1) {
            // Mode 1 adds one extra byte to each line.
            lineBytes += 1;
        }
        //定义 结果= 默认结果
        int answer = 0x7e0;

        //机型代码
        int modelCode = getModelCode(deviceModel);
        // Result is line bytes times lines per page. For P1 in mode 0 this is 48 × 40 = 1920. An
        // unknown model returns 0x7e0 = 2016.
        switch (modelCode) {
            case 0x51: {
                answer = lineBytes * 0x28;
                break;
            }
            case 0x52: {
                answer = lineBytes * 6;
                break;
            }
            case 0x44: {
                answer = lineBytes * 0x0D;
                break;
            }
            case 0x55: {
                answer = lineBytes * 0xFC;
                break;
            }
        }

        return answer;
    }

    /**
     * To obtain the printable at line-level.
     *
     * @param deviceModel printer model
     * @return printable size length in bytes
     */
    public static int getLineBytes(String deviceModel) {
        //打印机型号
        int modelCode = getModelCode(deviceModel);
        //结果
        int answer = 48;
        //判断型号，返回不同的结果
        switch (modelCode) {
            //p1
            case 0x51: {
                break;
            }
            //p2
            case 0x52: {
                answer = 72;
                break;
            }
            //c1
            case 0x44: {
                answer = 156;
                break;
            }
            //t1
            case 0x55: {
                answer = 8;
                break;
            }
        }
        return answer;
    }
}
