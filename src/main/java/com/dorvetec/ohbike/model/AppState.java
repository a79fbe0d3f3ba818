package com.dorvetec.ohbike.model;

/**
 * The app's global map and request flags (static), and the record of one vehicle or rack on the
 * map (instance).
 */
public class AppState {

    // 当前车辆类型: "bikeCycle", "motorCycle", "ekickscooter", "ebike", "wheelchair"
    public static String appType = "bikeCycle";

    // true: 显示车辆, false: 显示车位
    public static boolean showBikes = true;

    public static boolean geofenceEnabled;
    public static boolean geofenceRequested;
    public static boolean backRackRequested;
    public static boolean backRackLoaded;
    public static boolean districtLoading;

    // 各车辆类型列表请求进行中 (请求发出时置 true, 服务器答复后置 false)
    public static boolean bikeCycleRequested;
    public static boolean motorRequested;
    public static boolean scooterRequested;
    public static boolean ebikeRequested;

    public static boolean rideRequesting;
    public static boolean requesting;

    public static String lastCyclingSwitch = "";

    // 车位类型 (服务器 "type" / "icon_type")
    public static int parkingSpotType = 1;
    public static int noParkingType = 2;
    public static int chainParkingType = 3;

    /**
     * True while the list request for the current vehicle type is still waiting for its answer.
     */
    public static boolean isRestricted() {
        switch (appType) {
            case "bikeCycle":
                return bikeCycleRequested;
            case "motorCycle":
                return motorRequested;
            case "ekickscooter":
                return scooterRequested;
            case "ebike":
                return ebikeRequested;
            default:
                return false;
        }
    }

    // 单个车辆/车位
    public int isBook;
    public int outside;
    public int parkingType;
    public int groupId;
    public double discount;
    public String bikeInfo;
    public boolean hasOutside = true; // 车辆记录带 outside, 车位记录置 false
    public GeoPoint location;

    public AppState() {
    }
}
