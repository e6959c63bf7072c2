/*
 * Checks UsbDriver against devices added to the shadow UsbManager with plug. The list keeps only
 * vendor 0x04B8, sorted by path, with names from UsbProfile. openDevice succeeds only for a known
 * path with permission.
 */
package com.epson.epsonscansdk.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UsbDriverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void plug(String path, int vendorId, int productId, boolean permission) {
        UsbDevice device = new UsbDevice.Builder(path, vendorId, productId, 0, 0, 0, "maker", "scanner", "1.0",
                new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, permission);
    }

    @Test
    public void listsTheVendorsScannersAndOpensOneByItsPath() {
        // Plugged out of path order, with one device of another vendor that must be left out.
        plug("/dev/bus/usb/001/003", 0x04B8, 0x0189, true);
        plug("/dev/bus/usb/001/002", 0x04B8, 0x0150, true);
        plug("/dev/bus/usb/001/004", 0x046D, 0xC52B, true);
        UsbDriver driver = UsbDriver.getInstance(context);

        List<UsbProfile> profiles = driver.getUsbProfileList();

        assertEquals(2, profiles.size());
        // /dev/bus/usb/001/002 comes first though it was plugged second.
        assertEquals("/dev/bus/usb/001/002", profiles.get(0).getDevicePath());
        assertEquals("DS-560", profiles.get(0).getProductName());
        assertEquals("DS-770II", profiles.get(1).getProductName());
        // Opens the 001/003 device, which has permission, then closes it so no connection is kept.
        assertTrue(driver.openDevice(profiles.get(1).getDevicePath()));
        driver.closeDevice();
    }

    @Test
    public void refusesAPathWithoutPermissionOrUnknown() {
        plug("/dev/bus/usb/001/002", 0x04B8, 0x0150, false);
        UsbDriver driver = UsbDriver.getInstance(context);

        // Both a device without permission and a path with no device make openDevice return false.
        assertFalse(driver.openDevice("/dev/bus/usb/001/002"));
        assertFalse(driver.openDevice("/dev/bus/usb/009/009"));
    }
}
