/*
 * Turns link events, which arrive as Handler message codes, into manager state changes and
 * listener callbacks. Code 50 carries a received packet in the "recv" bundle entry, and byte 1 of
 * that packet picks the manager method that parses it. Codes 49, 52 and 55 report send failures to
 * the listener with -10, -11 and -12. Code 53 attaches the connected socket, 54 starts the
 * brand-specific session once the read loop runs, and 64 begins a reconnect. Code 51 and any
 * unknown code are ignored.
 */
package com.lanlavo.sdk.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanlavo.sdk.btclient.btcomm.BtProtocol;
import com.lanlavo.sdk.util.Logger;

import app.texture.BytesFormat;
import app.texture.TextureLimit;

class BtMessageHandler implements Handler.Callback {

    final LanlavoBluetoothManager manager;

    BtMessageHandler(LanlavoBluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 49:
                if (this.manager.listener != null) {
                    this.manager.listener.onBtDataSendFailed(-10, "打印内容为空");
                }
                break;
            case 50:
                byte[] byteArray = message.getData().getByteArray("recv");
                // Arrays shorter than two bytes are dropped, because byte 1 is the command code.
                // The checks below are separate ifs rather than else-ifs, so a byte equal to
                // several command constants would run several handlers.
                if (byteArray != null && byteArray.length >= 2) {
                    Logger.verbose("Lanlavo --> (From Bluetooth) " + BytesFormat.format(byteArray));
                    if (byteArray[1] == BtProtocol.Command.CMD_I) {
                        this.manager.handleCmdI(byteArray);
                    }
                    if (byteArray[1] == BtProtocol.Command.CMD_C) {
                        this.manager.handleCmdC(byteArray);
                    }
                    if (byteArray[1] == BtProtocol.Command.CMD_F) {
                        this.manager.handleCmdF(byteArray);
                    }
                    if (byteArray[1] == BtProtocol.Command.CMD_E) {
                        this.manager.handleCmdE(byteArray);
                    }
                    if (byteArray[1] == BtProtocol.Command.CMD_J) {
                        this.manager.handleCmdJ();
                    }
                    if (byteArray[1] == BtProtocol.Command.CMD_M) {
                        this.manager.handleCmdM(byteArray);
                    }
                    if (byteArray[1] == BtProtocol.Command.CMD_H) {
                        this.manager.handleCmdH(byteArray);
                    }
                    if (byteArray[1] == BtProtocol.Command.CMD_S) {
                        this.manager.handleCmdS(byteArray);
                    }
                    if (byteArray[1] == BtProtocol.Command.CMD_P) {
                        this.manager.handleCmdP(byteArray);
                    }
                    if (byteArray[1] == BtProtocol.Command.CMD_Q) {
                        this.manager.handleCmdQ();
                    }
                    if (byteArray[1] == BtProtocol.Command.CMD_W) {
                        this.manager.handleCmdW(byteArray);
                    }
                }
                break;
            // BluetoothReadThread posts 51 for chunks that start with the header magic or equal
            // the ok or ng tag. Such chunks are ignored here, like every unlisted code.
            case 51:
            default:
                break;
            case 52:
                if (this.manager.listener != null) {
                    this.manager.listener.onBtDataSendFailed(-11, "蓝牙未开启或设备未连接");
                }
                // The listener hears of the failure first, and only then is the manager marked as
                // not connected.
                this.manager.setConnectState(false);
                break;
            case 53:
                Logger.error("BT_CONNECTING");
                // The socket comes in message.obj from BluetoothConnectThread after its connect
                // call returned. A null obj stores null and skips attaching.
                this.manager.btSocket = (BluetoothSocket) message.obj;
                Logger.error("btSocket = " + this.manager.btSocket);
                if (this.manager.btSocket != null) {
                    this.manager.attachSocket(this.manager.btSocket);
                    this.manager.setConnecting(true);
                }
                break;
            case 54:
                // BluetoothReadThread posts 54 once, before its first read. A null remote device
                // makes the message do nothing.
                BluetoothDevice remoteDevice = this.manager.getRemoteDevice();
                Log.i(LanlavoBluetoothManager.TAG, "remoteDevice = " + remoteDevice);
                if (remoteDevice != null) {
                    // Brand 0 runs the protocol exchange through startBtProtocol. Brand 1 skips
                    // that exchange, fixes the print width at 576, and sends code 1 down the same
                    // handleResponseCode path that ServerResponseListener uses for server replies.
                    // Any other brand does nothing.
                    switch (this.manager.getDeviceBrand()) {
                        case 0:
                            Log.i(LanlavoBluetoothManager.TAG, "BT_CONNECTED --> DEVICE_BRAND_LANLAVO");
                            Logger.debug("connectThread = " + this.manager.connectThread);
                            this.manager.startBtProtocol();
                            break;
                        case 1:
                            Log.i(LanlavoBluetoothManager.TAG, "BT_CONNECTED --> DEVICE_BRAND_IBANG");
                            this.manager.onIbangConnected();
                            TextureLimit.setPrintWidth(576);
                            LanlavoBluetoothManager.handleResponseCode(this.manager, 1);
                            break;
                    }
                }
                break;
            case 55:
                Logger.error("DEVICE_DISCONNECT");
                if (this.manager.listener != null) {
                    this.manager.listener.onBtDataSendFailed(-12, "设备未连接或已断开连接");
                }
                // The listener is told first, then disconnect(true) runs; ServerResponseListener
                // makes the same call when a request fails.
                this.manager.disconnect(true);
                break;
            case 64:
                Logger.error("BT_RECONNECT");
                // A reconnect starts only when no attempt is in progress and reconnecting is
                // enabled, so repeated 64 messages during an attempt have no effect.
                if (!this.manager.isConnecting() && this.manager.reconnectEnabled) {
                    LanlavoBluetoothManager.reconnectTo(this.manager, this.manager.reconnectDevice);
                }
                break;
        }
        // Returning false tells the Handler that the message was not consumed, so the Handler's
        // own handleMessage also runs.
        return false;
    }
}
