/*
 * Common request fields sent with every call: app ID, timestamp, platform type 1 and package name.
 * They are filled from ClientConfig and ClassTagUtil each time an instance is constructed.
 */
package com.lanlavo.sdk.api.entity;

import com.lanlavo.sdk.client.ClientConfig;
import com.lanlavo.sdk.util.ClassTagUtil;

import java.io.Serializable;

public class BaseHttpRequest extends BaseEntity implements Serializable {
    private static int PLATFORM_ANDROID = 1;
    private long client_id = ClientConfig.getAppId();// 应用ID；
    private String timestamp = ClassTagUtil.getTimestamp() ;// 时间戳；
    private int type = PLATFORM_ANDROID;  //平台标识 1：Android；
    private String package_name =  ClientConfig.getPackageName(); // 应用包名；
}
