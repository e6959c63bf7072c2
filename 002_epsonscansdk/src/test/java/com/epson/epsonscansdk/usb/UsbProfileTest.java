/*
 * Checks how UsbProfile names devices from vendor and product ids, its reset support and bulk
 * transfer mode per product, and that a Parcel round trip keeps the path, name and mode.
 */
package com.epson.epsonscansdk.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UsbProfileTest {
    @Test
    public void namesListedUnlistedAndOtherVendorsDevices() {
        assertEquals("DS-770II", new UsbProfile("/dev/bus/usb/001/002", 0x04B8, 0x0189).getProductName());
        // An unlisted product of the vendor gets a generic name with the product id in lowercase
        // hex without leading zeros, so 0x01A0 gives 1a0.
        assertEquals("EPSON USB Scanner PID:1a0", new UsbProfile("/dev/bus/usb/001/002", 0x04B8, 0x01A0).getProductName());
        // Another vendor's device is named *** even for a listed product id.
        assertEquals("***", new UsbProfile("/dev/bus/usb/001/002", 0x1234, 0x0189).getProductName());
    }

    @Test
    public void tellsResetSupportAndTransferMode() {
        assertTrue(new UsbProfile("a", 0x04B8, 0x017A).isUsbResetSupported());
        // Reset support also needs the vendor id: the same product id with another vendor gives
        // false.
        assertFalse(new UsbProfile("a", 0x1234, 0x017A).isUsbResetSupported());
        assertEquals(UsbProfile.UsbBulkTransferMode.BULKTRANSFER_DIV, new UsbProfile("a", 0x04B8, 0x0150).getUsbTransferMode());
        assertEquals(UsbProfile.UsbBulkTransferMode.BULKTRANSFER_NORMAL, new UsbProfile("a", 0x04B8, 0x017A).getUsbTransferMode());
    }

    @Test
    public void survivesAParcelRoundTrip() {
        Parcel parcel = Parcel.obtain();
        new UsbProfile("/dev/bus/usb/001/005", 0x04B8, 0x0150).writeToParcel(parcel, 0);
        // Reading would start where writing ended unless the position is set back to 0.
        parcel.setDataPosition(0);
        UsbProfile copy = UsbProfile.CREATOR.createFromParcel(parcel);
        assertEquals("/dev/bus/usb/001/005", copy.getDevicePath());
        assertEquals("DS-560", copy.getProductName());
        assertEquals(UsbProfile.UsbBulkTransferMode.BULKTRANSFER_DIV, copy.getUsbTransferMode());
    }
}
