/*
 * Checks the print path of LanlavoBluetoothManager, from bitmap to one-bit rows to framed,
 * CRC-checked packets, and what the printer receives. Most tests connect a brand-1 printer through
 * Link, send a bitmap with a black square, and wait for printFinish. They then compare each row
 * the printer received against the square. Other tests call the encoders directly: toRows, frame
 * and encodeData.
 */
package com.lanlavo.sdk.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.lanlavo.sdk.btclient.btcomm.BtProtocol.Command;
import com.lanlavo.sdk.btclient.btcomm.ByteUtils;
import com.lanlavo.sdk.btclient.btcomm.PrinterSpecs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.zip.CRC32;

import app.texture.TextureLimit;
import printer.StubPrinter;

@RunWith(RobolectricTestRunner.class)
public class PrintTest {

    private final Link link = new Link();
    private final LanlavoBluetoothManager manager = link.manager;
    private final Context context = RuntimeEnvironment.getApplication();

    /** White, with a black square at x 100..199, y 10..29. */
    private static Bitmap square(int width) {
        // Pixel i is at x = i % width, y = i / width; for a width of 576, i = 5860 gives x 100, y
        // 10, the top-left corner of the square.
        int[] pixels = new int[width * 40];
        for (int i = 0; i < pixels.length; i++) {
            int x = i % width, y = i / width;
            pixels[i] = x >= 100 && x < 200 && y >= 10 && y < 30 ? Color.BLACK : Color.WHITE;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, 40, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, 40);
        return bitmap;
    }

    /**
     * Pixels are packed most significant bit first: pixel x is in byte x / 8 under mask 0x80 >> (x
     * % 8), so x = 100 is byte 12, mask 0x08.
     */
    private static void assertSquare(byte[][] rows, int lineBytes) {
        assertEquals(40, rows.length);
        for (int y = 0; y < 40; y++) {
            assertEquals(lineBytes, rows[y].length);
            for (int x = 0; x < lineBytes * 8; x++) {
                boolean dark = (rows[y][x / 8] & (0x80 >> (x % 8))) != 0;
                assertEquals("pixel " + x + "," + y, x >= 100 && x < 200 && y >= 10 && y < 30, dark);
            }
        }
    }

    @Test
    public void imageArrivesAsRowsAtThePrintWidth() throws Exception {
        StubPrinter printer = link.connectBrand1("00:11:22:33:55:01");
        manager.sendImage(context, square(576), null, link.events, 1);
        Link.await(() -> link.events.has("printFinish"));
        assertEquals(1, printer.printCount());
        // A width of 576 pixels divided by 8 pixels per byte gives 72 bytes per row.
        assertSquare(printer.prints.get(0), 72);
        assertTrue(link.events.has("sendFinish"));
        // The printer counts frames that fail its checks; none are allowed.
        assertEquals(0, printer.badFrames.get());
        manager.disconnect(true);
    }

    @Test
    public void textArrivesAsRows() throws Exception {
        StubPrinter printer = link.connectBrand1("00:11:22:33:55:02");
        manager.sendText(context, square(576), null, link.events, 1);
        Link.await(() -> link.events.has("printFinish"));
        assertSquare(printer.prints.get(0), 72);
        manager.disconnect(true);
    }

    @Test
    public void twoCopiesPrintTwice() throws Exception {
        StubPrinter printer = link.connectBrand1("00:11:22:33:55:03");
        manager.sendImage(context, square(576), null, link.events, 2);
        Link.await(() -> link.events.count("printFinish") == 2);
        assertEquals(2, printer.printCount());
        assertSquare(printer.prints.get(1), 72);
        manager.disconnect(true);
    }

    @Test
    public void densityAndSelfTestReachThePrinter() throws Exception {
        StubPrinter printer = link.connectBrand1("00:11:22:33:55:04");
        manager.setDensity(60);
        manager.selfTest();
        // Density and self test are checked together because both are sent as commands to the
        // printer.
        Link.await(() -> printer.density == 60 && printer.selfTests.get() == 1);
        assertTrue(link.events.has("sendFinish"));
        manager.disconnect(true);
    }

    @Test
    public void printFailsWithoutLinkOrBitmap() throws Exception {
        // With no link the send is expected to fail with -11; once connected, a null bitmap is
        // expected to fail with -10.
        manager.sendImage(context, square(384), null, link.events, 1);
        Link.await(() -> link.events.has("sendFailed:-11"));

        link.connectBrand1("00:11:22:33:55:05");
        manager.sendImage(context, null, null, link.events, 1);
        Link.await(() -> link.events.has("sendFailed:-10"));
        manager.disconnect(true);
    }

    @Test
    public void brand0PrintsAfterTheDeviceCheckAnswer() throws Exception {
        // A width of 384 gives 48 bytes per row, as checked at the end.
        TextureLimit.setPrintWidth(384);
        StubPrinter printer = new StubPrinter();
        BluetoothSocket socket = Link.device("00:11:22:33:55:06", "LP-06")
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
        socket.connect();
        printer.attach(socket);
        manager.btSocket = socket;
        // The socket is attached by hand, and response code 1 is fed straight to the manager, so
        // the brand-0 device check counts as passed without any server call.
        manager.attachSocket(socket);
        LanlavoBluetoothManager.handleResponseCode(manager, 1);
        assertTrue(link.events.has("connected:1"));

        manager.sendImage(context, square(384), null, link.events, 1);
        Link.await(() -> link.events.has("printFinish"));
        assertSquare(printer.prints.get(0), 48);
        manager.disconnect(true);
    }

    @Test
    public void rowsPackOneBitAPixelWithTheModeByte() {
        TextureLimit.setPrintWidth(16);
        Bitmap bitmap = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(9, 0, Color.DKGRAY);
        bitmap.setPixel(15, 1, Color.BLACK);
        bitmap.setPixel(1, 1, Color.LTGRAY);
        bitmap.setPixel(2, 1, Color.TRANSPARENT);
        // The width is 16, so there are two bytes per row. Row 0 has x 0 (0x80 in byte 0) and the
        // dark gray x 9 (0x40 in byte 1). In row 1 the light gray and transparent pixels stay
        // white and x 15 gives 0x01.
        assertArrayEquals(new byte[]{(byte) 0x80, 0x40, 0, 0x01}, LanlavoBluetoothManager.toRows(bitmap, 0));
        // In mode 1 each row is led by an extra zero byte, so the two rows become [0, 0x80, 0x40]
        // and [0, 0, 0x01].
        assertArrayEquals(new byte[]{0, (byte) 0x80, 0x40, 0, 0, 0x01}, LanlavoBluetoothManager.toRows(bitmap, 1));
    }

    @Test
    public void framesFollowTheLayoutOfEachMode() throws Exception {
        byte[] payload = {9, 8, 7};
        CRC32 crc = new CRC32();
        crc.update(payload);
        // The expected CRC is the CRC32 of the payload alone, in the byte order
        // ByteUtils.toIntBytes gives.
        byte[] crcBytes = ByteUtils.toIntBytes((int) crc.getValue());

        byte[] mode0 = manager.frame(Command.CMD_18, payload, 0);
        // A mode-0 frame starts with 2 and the command, carries the payload length 3 before the
        // payload, and ends with the CRC and then 3.
        assertArrayEquals(new byte[]{2, 0x18, 0, 3, 0, 9, 8, 7, crcBytes[0], crcBytes[1], crcBytes[2], crcBytes[3], 3}, mode0);
        // getPacketLength has to read the full frame length back from the header alone.
        assertEquals(mode0.length, PrinterSpecs.getPacketLength(mode0, 0));

        link.connectBrand1("00:11:22:33:55:0F");
        byte[] mode1 = manager.frame(Command.CMD_18, payload, 1);
        // A mode-1 frame starts with 7 instead and has an extra 1 after the command; otherwise the
        // layout is the same.
        assertArrayEquals(new byte[]{7, 0x18, 1, 0, 3, 0, 9, 8, 7, crcBytes[0], crcBytes[1], crcBytes[2], crcBytes[3], 3}, mode1);
        assertEquals(mode1.length, PrinterSpecs.getPacketLength(mode1, 1));
        manager.disconnect(true);
    }

    @Test
    public void printDataIsSplitIntoFramesLedByTheRawLength() {
        byte[] compressed = new byte[150];
        // 150 compressed bytes with a chunk size of 100 make two frames: the first holds the
        // 4-byte raw length 1000 plus 96 data bytes (100), the second the other 54.
        byte[] frames = manager.encodeData(compressed, 1000, 100, 0);
        // Each frame adds 10 bytes of overhead, so 2 * 10 + 4 + 150 = 174.
        assertEquals(2 * 10 + 4 + 150, frames.length);
        assertEquals(100, ByteUtils.readShort(frames, 3));
        assertEquals(Command.CMD_00, frames[1]);
        assertEquals(1000, ByteUtils.readInt(frames, 5));
        // The first frame is 10 + 100 = 110 bytes long, so the second frame's length field sits at
        // 110 + 3 = 113.
        assertEquals(54, ByteUtils.readShort(frames, 113));
    }
}
