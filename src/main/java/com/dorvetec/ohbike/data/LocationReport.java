package com.dorvetec.ohbike.data;

import com.dorvetec.ohbike.model.GeoPoint;

/**
 * One app log entry for the log server: when, what (label), details (content) and where.
 */
public class LocationReport {
    public static String serialNo;

    public String timestamp;
    public String label;
    public String content;
    public GeoPoint location;
}
