/*
 * Turns a Bluetooth LE scan record into a Beacon, or returns null when the record matches no known
 * layout. parse looks for a signature at offsets 2 to 5. An iBeacon marker leads on to decoding
 * UUID, major, minor and transmit power at fixed offsets from that spot, while two other four-byte
 * signatures return at once with placeholder values. Each path copies the RSSI and, when a device
 * is given, its address and name. bytesToHexString feeds the UUID formatting, and
 * calculateDistance turns transmit power and RSSI into a distance estimate.
 */
package com.dorvetec.ohbike.beacon;

import android.bluetooth.BluetoothDevice;

public class BeaconParser {
    /**
     * Result holder; parse writes every public field directly.
     */
    public static class Beacon {
        public int major;
        public int minor;
        public int txPower;
        public int rssi;
        public String uuid;
        public String address;
        public String name;
        public String distanceText;
    }
    public static Beacon parse(BluetoothDevice device, int rssi, byte[] scanData) {
        if (scanData == null) {
            return null;
        }
        // The signature may start at any offset from 2 to 5. The loop also stops when fewer than
        // four bytes remain from startByte, so reading startByte+3 stays in bounds and a record
        // shorter than six bytes yields null.
        int startByte = 2;
        boolean patternFound = false;
        while (startByte <= 5 && startByte + 3 < scanData.length) {
            if (((int) scanData[startByte + 2] & 0xff) == 0x02 && //Identifies an iBeacon
                ((int) scanData[startByte + 3] & 0xff) == 0x15) { //Identifies correct data length
                patternFound = true;
                break;
            }
            else if (((int) scanData[startByte] & 0xff) == 0x2d &&
                ((int) scanData[startByte + 1] & 0xff) == 0x24 &&
                ((int) scanData[startByte + 2] & 0xff) == 191 &&
                ((int) scanData[startByte + 3] & 0xff) == 0x16) {
                // This signature carries no decoded fields: major and minor are zero, the UUID is
                // empty and txPower is fixed at -55, and the scan stops here.
                Beacon beacon = new Beacon();
                beacon.major = 0;
                beacon.minor = 0;
                beacon.uuid = "";
                beacon.txPower = -55;
                beacon.rssi = rssi;
                if (device != null){
                    beacon.address = device.getAddress();
                    beacon.name = device.getName();
                }
                beacon.distanceText = String.format("", calculateDistance(beacon.txPower, rssi));
                return beacon;
            }
            else if (((int) scanData[startByte] & 0xff) == 0xad &&
                ((int) scanData[startByte + 1] & 0xff) == 0x77 &&
                ((int) scanData[startByte + 2] & 0xff) == 0x00 &&
                ((int) scanData[startByte + 3] & 0xff) == 0xc6) {
                // Same placeholder result as the branch above, for the second signature.
                Beacon beacon = new Beacon();
                beacon.major = 0;
                beacon.minor = 0;
                beacon.uuid = "";
                beacon.txPower = -55;
                beacon.rssi = rssi;
                if (device != null){
                    beacon.address = device.getAddress();
                    beacon.name = device.getName();
                }
                beacon.distanceText = String.format("", calculateDistance(beacon.txPower, rssi));
                return beacon;
            }
            startByte++;
        }

        if (patternFound == false) {
            return null;
        }

        // The iBeacon payload reaches startByte+24 (the power byte), so at least startByte+25
        // bytes are needed; for example, a match at startByte 5 needs 30 bytes.
        if (scanData.length < startByte + 25) {
            return null;
        }

        Beacon beacon = new Beacon();

        // Major and minor are big-endian unsigned 16-bit values; bytes 0x01 0x2C give 1*256+44 =
        // 300.
        beacon.major = (scanData[startByte + 20] & 0xff) * 0x100 + (scanData[startByte + 21] & 0xff);
        beacon.minor = (scanData[startByte + 22] & 0xff) * 0x100 + (scanData[startByte + 23] & 0xff);
        // For example, 0xC5 gives -59.
        beacon.txPower = (int)scanData[startByte + 24]; // this one is signed
        beacon.rssi = rssi;

        byte[] proximityUuidBytes = new byte[16];
        // The 16 UUID bytes sit at startByte+4 to startByte+19, between the matched marker and the
        // major value.
        System.arraycopy(scanData, startByte + 4, proximityUuidBytes, 0, 16);
        String hexString = bytesToHexString(proximityUuidBytes);
        // Splits the 32 lowercase hex digits into the 8-4-4-4-12 groups of the usual UUID text
        // form.
        StringBuilder sb = new StringBuilder();
        sb.append(hexString.substring(0,8));
        sb.append("-");
        sb.append(hexString.substring(8,12));
        sb.append("-");
        sb.append(hexString.substring(12,16));
        sb.append("-");
        sb.append(hexString.substring(16,20));
        sb.append("-");
        sb.append(hexString.substring(20,32));

        beacon.uuid = sb.toString();

        if (device != null){
            beacon.address = device.getAddress();
            beacon.name = device.getName();
        }
        beacon.distanceText = String.format("", calculateDistance(beacon.txPower, rssi));
        return beacon;
    }
    /**
     * Returns null for null or empty input. Otherwise it gives two lowercase hex digits per byte,
     * adding a leading 0 for values under 16, so 0x0A becomes "0a".
     */
    private static String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
    /**
     * Estimates distance from the ratio rssi/txPower. Zero RSSI returns -1, a ratio below 1
     * returns ratio^10, and otherwise the result is 0.89976*ratio^7.7095+0.111. With txPower -59,
     * an rssi of -59 gives 1.01076, and an rssi of -70 gives a ratio near 1.186 and a result near
     * 3.47.
     */
    public static double calculateDistance(int txPower, double rssi) {
        if (rssi == 0) {
            return -1.0; // if we cannot determine distance, return -1.
        }

        double ratio = rssi*1.0/txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio,10);
        }
        else {
            double accuracy =  (0.89976)*Math.pow(ratio,7.7095) + 0.111;
            return accuracy;
        }
    }
}
