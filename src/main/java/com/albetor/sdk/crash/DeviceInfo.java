/*
 * Holds device attributes collected elsewhere as plain fields set and read through accessors, with
 * no validation and no derived state beyond two formatted strings. Unset strings stay null and
 * unset numbers stay 0. Some accessors are private, so brand, model, manufacturer, carrier,
 * network, extras and the user agent have no public getter, and manufacturer, carrier and network
 * have no public setter either.
 */
package com.albetor.sdk.crash;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过此工具类收集客户的设备信息
 */
public final class DeviceInfo {

    private String brand;

    private String model;

    private String manufacturer;

    private String carrier;

    private String network;

    private String deviceId;

    private String osVersion;

    private String language;

    private String locale;

    private int screenWidth;

    private int screenHeight;

    private int cpuCores;

    /**
     * Stored exactly as given; no range is enforced here.
     */
    private int batteryLevel;

    /**
     * Created empty with the object and kept for its lifetime; the only access shown is the
     * private getExtras, which hands out this same map rather than a copy.
     */
    private final Map<String, String> extras = new HashMap<String, String>();

    private String userAgent;

    /**
     * 设置制造商
     */
    private void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    /**
     * 设置运营商
     */
    private void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    /**
     * 设置网络状态
     */
    private void setNetwork(String network) {
        this.network = network;
    }

    /**
     * 获取品牌信息
     */
    private String getBrand() {
        return brand;
    }

    /**
     * 获取型号信息
     */
    private String getModel() {
        return model;
    }

    /**
     * 获取制造商信息
     */
    private String getManufacturer() {
        return manufacturer;
    }

    /**
     * 获取运营商信息
     */
    private String getCarrier() {
        return carrier;
    }

    /**
     * 获取网络状态信息
     */
    private String getNetwork() {
        return network;
    }

    /**
     * 获取Extras
     */
    private Map<String, String> getExtras() {
        return extras;
    }

    /**
     * 获取UserAgent
     */
    private String getUserAgent() {
        return userAgent;
    }

    /**
     * 获取系统版本信息
     */
    public final String getOsVersion() {
        return osVersion;
    }

    /**
     * 设置CPU核数
     */
    public final void setCpuCores(int cpuCores) {
        this.cpuCores = cpuCores;
    }


    /**
     * 设置品牌信息
     */
    public final void setBrand(String brand) {
        this.brand = brand;
    }

    /**
     * 获取设备ID
     */
    public final String getDeviceId() {
        return deviceId;
    }


    /**
     * 设置电池电量
     */
    public final void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    /**
     * 设置型号
     */
    public final void setModel(String model) {
        this.model = model;
    }

    /**
     * 获取品牌+型号信息
     */
    public final String getBrandModel() {
        // A null brand or model is appended as the text "null", so the result is never null: brand
        // A and model B give "A/B", and an unset model gives "A/null".
        StringBuffer brandModel = new StringBuffer();
        brandModel.append(brand).append("/").append(model);
        return brandModel.toString();
    }


    /**
     * 设置屏幕宽度
     */
    public final void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * 设置系统版本信息
     */
    public final void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }


    /**
     * 获取语言信息
     */
    public final String getLanguage() {
        return language;
    }

    /**
     * 设置屏幕高度
     */
    public final void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * 设置设备ID
     */
    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * 获取Locale信息
     */
    public final String getLocale() {
        return locale;
    }

    /**
     * 设置语言类型
     */
    public final void setLanguage(String language) {
        this.language = language;
    }

    /**
     * 获取CPU核数
     */
    public final int getCpuCores() {
        return cpuCores;
    }

    /**
     * 设置Locale
     */
    public final void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * 获取电池电量
     */
    public final int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * 设置user agent
     */
    public final void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * 获取屏幕分辨率信息
     */
    public final String getResolution() {
        // Width comes first, so 1080 by 1920 gives "1080*1920"; with neither dimension set the
        // result is "0*0".
        StringBuffer resolution = new StringBuffer();
        resolution.append(screenWidth).append("*").append(screenHeight);
        return resolution.toString();
    }

    /**
     * 获取屏幕宽度
     */
    public final int getScreenWidth() {
        return screenWidth;
    }

    /**
     * 获取屏幕高度
     */
    public final int getScreenHeight() {
        return screenHeight;
    }

}
