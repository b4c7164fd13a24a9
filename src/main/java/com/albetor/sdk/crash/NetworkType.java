/*
 * Classifies the active connection into a named type and derives a coarse rank and a short label
 * from that name. detect asks ConnectivityManager for the active network, and for mobile links
 * maps the TelephonyManager radio type to GPRS, EDGE, CDMA, 3G or LTE. Anything not connected, not
 * Wi-Fi or mobile, or not listed becomes "Unknown". Every later query works only on the stored
 * name string, so the rank, Wi-Fi check, comparison and short label all agree for names produced
 * by detect.
 */
package com.albetor.sdk.crash;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.albetor.sdk.utils.DeviceInfo;

/**
 * 此类用于检查当前手机的网络类型
 */
public final class NetworkType {

    /**
     * Rank codes: 0 unknown, 1 Wi-Fi, 2 to 4 for 2G, 3G and LTE. A numeric comparison therefore
     * puts Wi-Fi below 2G.
     */
    private static int UNKNOWN_TYPE = 0;
    private static int WIFI_TYPE = 1;
    private static int MOBILE_2G_TYPE = 2;
    private static int MOBILE_3G_TYPE = 3;
    private static int MOBILE_4G_TYPE = 4;

    private String name = "Unknown";

    private NetworkType(String name) {
        this.name = name;
    }

    /**
     * 检查当前网络类型
     */
    public static NetworkType detect(Context context) {
        ConnectivityManager connectivityManager = DeviceInfo.getConnectivityManager(context);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        NetworkType networkType;
        // No active network (null) and a network that is present but not connected both end as
        // "Unknown".
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            switch (activeNetInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    networkType = new NetworkType("WIFI");
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    // CDMA and 1xRTT are named "CDMA", which getNetworkRank and getSimpleName
                    // treat as 2G alongside GPRS and EDGE.
                    switch (DeviceInfo.getTelephonyManager(context).getNetworkType()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            networkType = new NetworkType("GPRS");
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            networkType = new NetworkType("EDGE");
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            networkType = new NetworkType("3G");
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            networkType = new NetworkType("CDMA");
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            networkType = new NetworkType("LTE");
                            break;
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        default:
                            networkType = new NetworkType("Unknown");
                            break;
                    }
                    break;
                default:
                    networkType = new NetworkType("Unknown");
                    break;
            }
        } else {
            networkType = new NetworkType("Unknown");
        }

        return networkType;
    }

    /**
     * 通过type获取generationName
     */
    private static String toGenerationName(int type) {
        // Returns upper-case "UNKNOWN" and "2G", which differ from the "Unknown" and specific
        // names detect produces, so its output doesn't match getName.
        if (type == WIFI_TYPE) {
            return "WIFI";
        }
        if (type == MOBILE_2G_TYPE) {
            return "2G";
        }
        if (type == MOBILE_3G_TYPE) {
            return "3G";
        }
        if (type == MOBILE_4G_TYPE) {
            return "LTE";
        }
        return "UNKNOWN";
    }

    /**
     * 获取GenerationName
     */
    public final String getName() {
        return name;
    }

    /**
     * 判断网络类型是否相同
     */
    public final boolean isSameType(NetworkType type) {
        // Compares names only, so two separately detected "3G" instances count as the same; a null
        // argument throws NullPointerException.
        return name.equals(type.name);
    }

    /**
     * 获取当前网络等级
     */
    public final int getNetworkRank() {
        // Example: "EDGE" gives 2, "LTE" gives 4, and "Unknown" or any name not listed gives 0.
        if (name.equals("WIFI")) {
            return WIFI_TYPE;
        }
        if (name.equals("EDGE") || name.equals("GPRS") || name.equals("CDMA")) {
            return MOBILE_2G_TYPE;
        }
        if (name.equals("3G")) {
            return MOBILE_3G_TYPE;
        }
        if (name.equals("LTE")) {
            return MOBILE_4G_TYPE;
        }
        return UNKNOWN_TYPE;
    }

    /**
     * 获取是否当前是wifi网络
     */
    public final boolean isWifi() {
        return name.equals("WIFI");
    }

    /**
     * 获取简单的名称
     */
    public final String getSimpleName() {
        // Folds the three 2G names into "2G" and returns every other name unchanged, such as "3G",
        // "LTE", "WIFI" or "Unknown".
        if (name.equals("EDGE") || name.equals("GPRS") || name.equals("CDMA")) {
            return "2G";
        } else {
            return name;
        }
    }
}
