package com.dorvetec.ohbike.data;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The identity document being photographed and uploaded: the saved pictures by slot ("1" licence
 * front, "2" licence back, "3" passport, "4" identity card front, "5" identity card back, "6"
 * face), the document type and the address the page sends.
 */
public class DrivingLicenseStore {

    // 当前拍摄的是哪一张 (1-7, 页面 scanLicenseReady / scanLicenseTypeV3 设置)
    public static int latestWhichPic;

    private static DrivingLicenseStore instance;

    public Map<String, File> images = new HashMap<>();
    // "Passport" 或 "IdentityCard"
    public String identityType = "IdentityCard";
    public String phoneNumber;
    public String address;
    public String address2;
    public String zipCode;
    public String city;

    /** The current store, made on first use. */
    public static synchronized DrivingLicenseStore getInstance() {
        if (instance == null) {
            instance = new DrivingLicenseStore();
        }
        return instance;
    }

    /** The current store, or null while none has been made. */
    public static synchronized DrivingLicenseStore getCurrentLicense() {
        return instance;
    }

    /** Forgets the pictures and the details. */
    public void reset() {
        images.clear();
        identityType = "IdentityCard";
        phoneNumber = null;
        address = null;
        address2 = null;
        zipCode = null;
        city = null;
    }
}
