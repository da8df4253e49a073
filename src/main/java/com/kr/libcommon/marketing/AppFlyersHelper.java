/*
 * Two volatile strings hold the conversion values; the setters turn null into "", so the getters
 * never return null.
 */
package com.kr.libcommon.marketing;

/**
 * The AppsFlyer conversion result that pay requests carry: af_status and, for a non-organic
 * install, the rest of the conversion data as JSON. Both "" until AppsFlyer reports.
 */
public class AppFlyersHelper {
    /**
     * Both start as "", so a pay request made before AppsFlyer reports carries empty values, not
     * null.
     */
    private static volatile String sAfStatus = "";
    private static volatile String sAfData = "";

    public static String getAfStatus() {
        return sAfStatus;
    }

    public static void setAfStatus(String afStatus) {
        sAfStatus = afStatus == null ? "" : afStatus;
    }

    public static String getAfData() {
        return sAfData;
    }

    public static void setAfData(String afData) {
        sAfData = afData == null ? "" : afData;
    }
}
