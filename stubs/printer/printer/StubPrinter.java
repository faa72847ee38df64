/*
 * Stand-in for a Bluetooth thermal printer (a device, not rebuilt). It attaches to the pipes of
 * Robolectric's ShadowBluetoothSocket, reads the frames that the SDK writes (mode 0 starting 02,
 * mode 1 starting 07, each with its CRC32 checked), answers the detail requests with the identity
 * it is given, keeps the density and self tests it is sent, inflates print data into rows and
 * answers each printed copy with CMD_3C. On request it sends a status byte or the drop notice.
 */
package printer;

import android.bluetooth.BluetoothSocket;

import com.lanlavo.sdk.btclient.btcomm.BtProtocol.Command;
import com.lanlavo.sdk.btclient.btcomm.PrinterSpecs;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class StubPrinter {

    public String serial = "SN0001";
    public byte[] version = {1, 2, 3};
    public String model = "P1";
    public int battery = 80;
    public int density = 75;
    public int powerDownTime = 600;
    public String country = "CN";
    public String guid = "GUID-0001";

    /** Each printed copy, as rows of the model's line bytes. */
    public final List<byte[][]> prints = new ArrayList<>();
    public final AtomicInteger selfTests = new AtomicInteger();
    public final AtomicInteger badFrames = new AtomicInteger();

    /** The frame layout it answers in: 0, or 1 for a brand-1 printer; each request sets it. */
    public volatile int mode;

    private OutputStream toPhone;
    private Inflater inflater;
    private ByteArrayOutputStream rows;
    private int rawLength;

    public StubPrinter() {
    }

    public StubPrinter(String serial, byte[] version, String model) {
        this.serial = serial;
        this.version = version;
        this.model = model;
    }

    public void attach(BluetoothSocket socket) {
        ShadowBluetoothSocket pipes = Shadow.extract(socket);
        toPhone = pipes.getInputStreamFeeder();
        final DataInputStream fromPhone = new DataInputStream(pipes.getOutputStreamSink());
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        readFrame(fromPhone);
                    }
                } catch (IOException e) {
                    // the link is closed
                }
            }
        }, "stub-printer");
        reader.setDaemon(true);
        reader.start();
    }

    public void sendStatus(int status) {
        send(Command.CMD_0D, 0, new byte[]{(byte) status});
    }

    /** The printer's notice that it drops the link. */
    public void sendDrop() {
        send(Command.CMD_2F, 0, new byte[0]);
    }

    public synchronized int printCount() {
        return prints.size();
    }

    private void readFrame(DataInputStream in) throws IOException {
        int head = in.readUnsignedByte();
        mode = head == 7 ? 1 : 0;
        byte cmd = in.readByte();
        int index = in.readUnsignedByte();
        if (mode == 1) {
            in.readByte();
        }
        byte[] header = new byte[2];
        in.readFully(header);
        byte[] payload = new byte[(header[0] & 0xff) | (header[1] & 0xff) << 8];
        in.readFully(payload);
        byte[] crc = new byte[4];
        in.readFully(crc);
        int end = in.readUnsignedByte();
        CRC32 check = new CRC32();
        check.update(payload);
        if ((head != 2 && head != 7) || end != 3
                || ByteBuffer.wrap(crc).order(ByteOrder.LITTLE_ENDIAN).getInt() != (int) check.getValue()) {
            badFrames.incrementAndGet();
            return;
        }
        handle(cmd, index, payload);
    }

    private void handle(byte cmd, int index, byte[] payload) {
        if (cmd == Command.CMD_0A) {
            send(Command.CMD_0B, index, ascii(serial));
        } else if (cmd == Command.CMD_04) {
            send(Command.CMD_05, index, version);
        } else if (cmd == Command.CMD_30) {
            send(Command.CMD_31, index, ascii(model));
        } else if (cmd == Command.CMD_10) {
            send(Command.CMD_11, index, new byte[]{(byte) battery});
        } else if (cmd == Command.CMD_36) {
            send(Command.CMD_37, index, new byte[]{(byte) density});
        } else if (cmd == Command.CMD_1F) {
            send(Command.CMD_20, index, new byte[]{(byte) powerDownTime, (byte) (powerDownTime >> 8)});
        } else if (cmd == Command.CMD_2D) {
            send(Command.CMD_2E, index, ascii(country));
        } else if (cmd == Command.CMD_34) {
            send(Command.CMD_39, index, ascii(guid));
        } else if (cmd == Command.CMD_18) {
            density = payload[0] & 0xff;
        } else if (cmd == Command.CMD_1B) {
            selfTests.incrementAndGet();
        } else if (cmd == Command.CMD_00) {
            printData(index, payload);
        }
    }

    /** The first frame of a copy starts with the length of its rows; the rest is zlib. */
    private void printData(int index, byte[] payload) {
        int offset = 0;
        if (inflater == null) {
            inflater = new Inflater();
            rows = new ByteArrayOutputStream();
            rawLength = ByteBuffer.wrap(payload, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            offset = 4;
        }
        inflater.setInput(payload, offset, payload.length - offset);
        byte[] buffer = new byte[4096];
        try {
            int n;
            while ((n = inflater.inflate(buffer)) > 0) {
                rows.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            badFrames.incrementAndGet();
        }
        if (inflater.finished()) {
            inflater.end();
            inflater = null;
            byte[] data = rows.toByteArray();
            if (data.length == rawLength) {
                int lineBytes = PrinterSpecs.getLineBytes(model);
                int rowBytes = lineBytes + mode;
                byte[][] page = new byte[data.length / rowBytes][];
                for (int i = 0; i < page.length; i++) {
                    page[i] = new byte[lineBytes];
                    System.arraycopy(data, i * rowBytes + mode, page[i], 0, lineBytes);
                }
                synchronized (this) {
                    prints.add(page);
                }
            } else {
                badFrames.incrementAndGet();
            }
            send(Command.CMD_3C, index, new byte[0]);
        }
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private synchronized void send(byte cmd, int index, byte[] payload) {
        CRC32 crc = new CRC32();
        crc.update(payload);
        ByteBuffer frame = ByteBuffer.allocate(payload.length + 10 + mode).order(ByteOrder.LITTLE_ENDIAN);
        frame.put((byte) (mode == 1 ? 7 : 2)).put(cmd).put((byte) index);
        if (mode == 1) {
            frame.put((byte) 0);
        }
        frame.putShort((short) payload.length).put(payload).putInt((int) crc.getValue()).put((byte) 3);
        try {
            toPhone.write(frame.array());
            toPhone.flush();
        } catch (IOException e) {
            // the link is closed
        }
    }
}
