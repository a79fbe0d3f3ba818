/*
 * Builds raw advertising payloads by hand and checks that BeaconParser.parse reads the fields of
 * an iBeacon advert and returns null for any other payload or for one too short to hold all its
 * fields.
 */
package com.dorvetec.ohbike.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeaconParserTest {

    /** An iBeacon advert: flags, then Apple's manufacturer data 4C 00 02 15, UUID, major, minor, tx power. */
    static byte[] iBeaconAdvert(byte[] uuid, int major, int minor, int txPower) {
        // The layout is a 9-byte head, the 16-byte UUID at 9..24, major at 25..26, minor at 27..28
        // and tx power at 29, which is 30 bytes in all.
        byte[] ad = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, ad, 0, head.length);
        System.arraycopy(uuid, 0, ad, 9, 16);
        // Major and minor are written big-endian: 0x0102 becomes bytes 01 02 and 0x0A0B becomes 0A
        // 0B, which the parser must read back as 258 and 2571.
        ad[25] = (byte) (major >> 8);
        ad[26] = (byte) major;
        ad[27] = (byte) (minor >> 8);
        ad[28] = (byte) minor;
        ad[29] = (byte) txPower;
        return ad;
    }

    @Test
    public void readsAnIBeaconAdvertAndRejectsOtherAdverts() {
        byte[] uuid = new byte[16];
        // The UUID bytes run A0..AF, so the expected string is their hex in 8-4-4-4-12 groups.
        for (int i = 0; i < 16; i++) uuid[i] = (byte) (0xA0 + i);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:01");

        BeaconParser.Beacon beacon = BeaconParser.parse(device, -70, iBeaconAdvert(uuid, 0x0102, 0x0A0B, -59));
        assertEquals("a0a1a2a3-a4a5-a6a7-a8a9-aaabacadaeaf", beacon.uuid);
        assertEquals(258, beacon.major);
        assertEquals(2571, beacon.minor);
        assertEquals(-59, beacon.txPower);
        assertEquals(-70, beacon.rssi);
        assertEquals("AA:BB:CC:DD:EE:01", beacon.address);

        // The lock's own advert (manufacturer data 01 02 + MAC) is no beacon.
        byte[] lockAdvert = {0x02, 0x01, 0x06, 0x09, (byte) 0xFF, 0x01, 0x02, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
        assertNull(BeaconParser.parse(device, -70, lockAdvert));
        // An iBeacon header whose advert is cut short is refused, not read past its end.
        byte[] cut = new byte[20];
        // Twenty bytes hold the head and only 11 of the UUID's 16 bytes, so the header matches but
        // major, minor and tx power are missing.
        System.arraycopy(iBeaconAdvert(uuid, 1, 1, -59), 0, cut, 0, 20);
        assertNull(BeaconParser.parse(device, -70, cut));
    }
}
