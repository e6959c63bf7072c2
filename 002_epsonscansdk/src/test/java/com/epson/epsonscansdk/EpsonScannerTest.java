/*
 * Opens a USB scanner added to the shadow UsbManager with permission and scans one duplex sheet at
 * a set pixel size. It checks that the listener gets the full path of the front file and then the
 * back file, and that the back is on disk.
 */
package com.epson.epsonscansdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EpsonScannerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void opensOverUsbAndScansTwoPages() {
        Context context = RuntimeEnvironment.getApplication();
        // Vendor id 0x04B8 matches UsbDriver.VENDOR_ID; here the listener is registered before
        // init and still receives the saves.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x04B8, 0x0150, 0, 0, 0, "maker", "scanner",
                "1.0", new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        EpsonScanner scanner = new EpsonScanner();
        List<String> paths = new ArrayList<>();
        scanner.registerEventListner(new EpsonScannerEventListner() {
            public void onSaveToPath(String path, boolean isBackSide, int pageNumber) {
                paths.add(path);
            }

            public void onPressScannerButton() {
            }

            public void onCancelScanning() {
            }
        });
        assertTrue(scanner.init(false, context));
        scanner.setDevicePath("/dev/bus/usb/001/002");
        assertEquals(ErrorCode.kEPSErrorNoError, scanner.open());
        assertTrue(scanner.isOpened());

        assertTrue(scanner.setValueBool(EpsonScanner.kEPSDuplex, true));
        assertTrue(scanner.setValueSize(EpsonScanner.kEPSScanSizeInPixel, 40, 60));
        // %d with start number 7 gives 7_a.jpg and 7_b.jpg for the first sheet.
        scanner.setFileNameFormat("%d_a.jpg", "%d_b.jpg", 7);
        assertEquals(ErrorCode.kEPSErrorNoError, scanner.scan(folder.getRoot().getPath()));

        // Full paths in save order, the front and then the back.
        assertEquals(List.of(new File(folder.getRoot(), "7_a.jpg").getPath(), new File(folder.getRoot(), "7_b.jpg").getPath()), paths);
        assertTrue(new File(paths.get(1)).isFile());
        assertEquals(ErrorCode.kEPSErrorNoError, scanner.close());
        assertTrue(scanner.destory());
    }
}
