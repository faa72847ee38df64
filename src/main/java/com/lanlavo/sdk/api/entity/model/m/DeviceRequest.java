/*
 * Printer device request that carries name, serial, firmware version, model, public IP and MAC as
 * public string fields alongside the common request fields. Getters and setters pair up by field,
 * except that the MAC is written through setDevice_address. Every field stays null until it is
 * set.
 */
package com.lanlavo.sdk.api.entity.model.m;

import com.lanlavo.sdk.api.entity.BaseReqEntity;

/**
 * 打印机设备 请求类
 */

public class DeviceRequest extends BaseReqEntity {
    public  String device_name ;// 打印设备名称
    public  String device_sn ;// 打印设备序列号
    public  String device_version ;// 打印设备固件版本号
    public  String device_type ;// 打印设备型号标识名称
    public  String public_ip ;// 设备公网IP
    public  String device_mac ; // 设备mac地址

    public String getDevice_mac() {
        return device_mac;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public String getDevice_type() {
        return device_type;
    }

    public String getDevice_version() {
        return device_version;
    }

    public String getPublic_ip() {
        return public_ip;
    }

    /**
     * Writes device_mac, the value that getDevice_mac returns; no setter named setDevice_mac
     * exists here.
     */
    public void setDevice_address(String device_address) {
        this.device_mac = device_address;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public void setDevice_type(String device_type) {
        this.device_type =device_type ;

    }

    public void setDevice_version(String device_version) {
        this.device_version = device_version;
    }

    public void setPublic_ip(String public_ip) {
        this.public_ip = public_ip;
    }
}
