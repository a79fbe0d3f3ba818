package com.dorvetec.ohbike.data;

import com.dorvetec.ohbike.model.GeoPoint;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * An issue report about a trip or a vehicle (the page's report form), sent as a support ticket.
 */
public class OrderInfo {
    public String orderId;
    public String qrCode;
    public String regionName;
    public String plateNo;
    public String remark;
    public String type;
    public String firstName;
    public String lastName;
    public ArrayList<String> pictureUrls;
    public GeoPoint location;
    public JSONArray errorList;
    public JSONArray errorListNumber;
}
