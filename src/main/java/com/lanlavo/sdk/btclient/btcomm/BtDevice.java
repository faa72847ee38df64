/*
 * Holds a Bluetooth printer's details gathered during communication: name, address, serial, model,
 * alias, battery, density, version and power-down time. Each constructor sets only some fields and
 * leaves the rest null or zero. The getters substitute defaults for those gaps, so callers get a
 * usable value from a partly filled device.
 */
package com.lanlavo.sdk.btclient.btcomm;

import android.text.TextUtils;

import com.lanlavo.sdk.api.entity.BaseEntity;

/**
 * The class to describe device information.
 * 蓝牙通信临时存储BtDevice 设备对象。
 */
public class BtDevice extends BaseEntity {

    private int devBattery;                     //电池电量
    private String devName;                     //蓝牙名称
    private String devSN;                       //蓝牙SN
    private String devMac;                      //蓝牙地址
    private String devModel;                    //机型标识
    private String devAlias;                    //用户显示别名 蓝牙名称
    private String devCountryName;              //国家名称
    private byte[] devVersion;                  //版本号
    private byte[] devPowerDownTime;            //关机时间
    private String devGuid;                     //设备GUID
    private int devDensity;                     //打印浓度

    public BtDevice(String name, String address, String sn) {
        devName = name;
        devMac = address;
        devSN = sn;
    }
    public BtDevice(String name, String model) {
        devName = name;
        devModel = model;
    }
    public BtDevice(String name, String address, String sn, String alias) {
        devName = name;
        devMac = address;
        devSN = sn;
        devAlias = alias;
    }

    public String getDevAlias() {
        // Falls back to devName when the alias is null or empty.
        return TextUtils.isEmpty(devAlias) ? devName : devAlias;
    }

    public int getDevBattery() {
        // Reports any level of 95 or more as 100; for example, 96 gives 100 while 94 stays 94.
        return devBattery >= 95 ? 100 : devBattery;
    }

    public String getDevCountryName() {
        return devCountryName;
    }

    public int getDevDensity() {
        // Zero means unset, so 0 yields BtConstants.defaultDensity (75 as shown); a stored density
        // of 0 can never be returned.
        return devDensity == 0 ? BtConstants.defaultDensity : devDensity;
    }

    public String getDevGuid() {
        return devGuid;
    }

    public String getDevMac() {
        return devMac;
    }

    public String getDevModel() {
        // A null model reads as P1, but an empty string is returned unchanged.
        return devModel == null ? "P1" : devModel;
    }

    public String getDevName() {
        return devName;
    }

    public byte[] getDevPowerDownTime() {
        // An unset time yields 600 as two little-endian bytes, {0x58, 0x02}.
        return devPowerDownTime == null ? ByteUtils.toShortBytes(600) : devPowerDownTime; // 600 = defaultPowerDownTime
    }

    public String getDevSN() {
        // A null or empty serial gives a placeholder of twelve X characters.
        return TextUtils.isEmpty(devSN) ? "XXXXXXXXXXXX" : devSN;
    }

    public byte[] getDevVersion() {
        // An unset version yields the BtProtocol.protocolVersion array itself, not a copy.
        return devVersion == null ? BtProtocol.protocolVersion : devVersion;
    }

    public void setDevAlias(String alias) {
        // Trims surrounding whitespace; a null alias throws NullPointerException.
        devAlias = alias.trim();
    }

    public void setDevBattery(int battery) {
        devBattery = battery;
    }

    public void setDevCountryName(String countryName) {
        devCountryName = countryName;
    }

    public void setDevDensity(int devDensity) {
        this.devDensity = devDensity;
    }

    public void setDevGuid(String guid) {
        devGuid = guid;
    }

    public void setDevMac(String mac) {
        devMac = mac;
    }

    public void setDevModel(String model) {
        // Upper-cases the model, so p1s is stored as P1S; a null model throws
        // NullPointerException.
        devModel = model.toUpperCase();
    }

    public void setDevName(String name) {
        devName = name;
    }

    public void setDevPowerDownTime(byte[] devPowerDownTime) {
        this.devPowerDownTime = devPowerDownTime;
    }

    public void setDevSN(String sn) {
        devSN = sn;
    }

    public void setDevVersion(byte[] version) {
        devVersion = version;
    }
}
