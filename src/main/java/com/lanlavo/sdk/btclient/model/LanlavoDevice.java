/*
 * Value object for one Bluetooth device in the found list: the platform device, its name, its
 * address and a signal strength. The first constructor copies the name and address from the device
 * when it is built, so later changes on that device are not seen here. The second takes plain
 * strings and leaves btDevice null, so getBtDevice returns null for such entries.
 */
package com.lanlavo.sdk.btclient.model;

import android.bluetooth.BluetoothDevice;

import com.lanlavo.sdk.api.entity.BaseEntity;

public class LanlavoDevice extends BaseEntity {

    private BluetoothDevice btDevice;
    private String name;
    private String address;
    private short rssi;


    /**
     * Reads getName and getAddress at once, so the device argument must be non-null.
     */
    public LanlavoDevice(BluetoothDevice bluetoothDevice, short rssi) {
        this.btDevice = bluetoothDevice;
        this.name = bluetoothDevice.getName();
        this.address = bluetoothDevice.getAddress();
        this.rssi = rssi;
    }

    public LanlavoDevice(String name, String address, short rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    public String getAddress() {

        return this.address;
    }

    public BluetoothDevice getBtDevice() {
        return this.btDevice;
    }

    public String getName() {
        return this.name;
    }

    public short getRssi() {
        return this.rssi;
    }

    @Override
    public String toString() {
        // The leading newline puts each entry on its own line when a list of devices is printed.
        return "\nLanlavoDevice{" +
                "address='" + this.address + '\'' +
                ",  rssi='" + this.rssi + '\'' +
                ",  name='" + this.name + '\'' +
                '}';
    }
}
