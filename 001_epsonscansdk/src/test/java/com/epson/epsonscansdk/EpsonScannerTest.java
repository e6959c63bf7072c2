/*
 * Tests EpsonScanner end to end under Robolectric. Each test opens the scanner, over USB through a
 * device added to the shadow UsbManager with plug, or over the loopback address with
 * openOverNetwork. It then drives settings, scans, cancel, the button, maintenance, auto feeding
 * mode and tone tables. One Listener serves both listener interfaces and appends a short string
 * per callback to events, so a test checks the order of callbacks by comparing that list. Actions
 * set on the Listener run inside a callback, which lets a test call cancel or stop auto feeding
 * mode from within a scan.
 */
package com.epson.epsonscansdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import nativestub.ShadowEpsonScanner;

@RunWith(RobolectricTestRunner.class)
public class EpsonScannerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit builds a new instance for each test, so scanner, events and listener start fresh every
     * time.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final EpsonScanner scanner = new EpsonScanner();
    private final List<String> events = new ArrayList<>();

    /** Records each callback; an action given for a callback runs inside it. */
    private class Listener implements EpsonScannerEventListner, EpsonScannerAutoFeedingModeEventListner {
        Runnable onSave = () -> { };
        Runnable onEndContinous = () -> { };

        public void onSaveToPath(String path, boolean isBackSide, int pageNumber) {
            // Only the file name is kept, so the expected lists don't depend on the temporary
            // folder's path.
            events.add(new File(path).getName());
            onSave.run();
        }

        public void onPressScannerButton() {
            events.add("button");
        }

        public void onCancelScanning() {
            events.add("cancel");
        }

        public void onBeginAutoFeedingModeContinousScanning() {
            events.add("begin");
        }

        public void onEndAutoFeedingModeContinousScanning() {
            events.add("endContinous");
            onEndContinous.run();
        }

        public void onInterrputAutoFeedingMode(ErrorCode errorCode) {
            events.add("interrupt " + errorCode);
        }

        public void onEndAutoFeedingMode(ErrorCode errorCode) {
            events.add("end " + errorCode);
        }
    }

    private final Listener listener = new Listener();

    /**
     * Adds a device with the given path and vendor id 0x04B8, the value of UsbDriver.VENDOR_ID, to
     * the shadow UsbManager; permission decides whether the app may open it.
     */
    private void plug(String path, boolean permission) {
        UsbDevice device = new UsbDevice.Builder(path, 0x04B8, 0x0189, 0, 0, 0, "maker", "scanner", "1.0",
                new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, permission);
    }

    private void openOverNetwork() {
        // Opens over the loopback address without USB support and registers the one listener for
        // both kinds of events; the tests that use it call it first.
        assertTrue(scanner.initWithoutUSBSupport(false));
        scanner.setIPAddress("127.0.0.1");
        assertEquals(ErrorCode.kEPSErrorNoError, scanner.open());
        scanner.registerEventListner(listener);
        scanner.registerAutoFeedingModeEventListner(listener);
    }

    @Test
    public void opensOverUsbAndOverTheNetwork() {
        plug("/dev/bus/usb/001/002", true);
        assertTrue(scanner.init(false, context, 2));
        scanner.setDevicePath("/dev/bus/usb/001/002");
        assertEquals(ErrorCode.kEPSErrorNoError, scanner.open());
        assertTrue(scanner.isOpened());
        assertEquals(ErrorCode.kEPSErrorNoError, scanner.close());
        assertFalse(scanner.isOpened());

        // The same scanner, once closed, opens again over the network when an IP address is set
        // after the USB path.
        scanner.setIPAddress("127.0.0.1");
        assertEquals(ErrorCode.kEPSErrorNoError, scanner.open());
        assertTrue(scanner.isOpened());
        assertEquals(ErrorCode.kEPSErrorNoError, scanner.close());
        assertTrue(scanner.destory());
    }

    @Test
    public void refusesToOpenBeforeInitOrAnUnpluggedPath() {
        plug("/dev/bus/usb/001/002", false);
        scanner.setDevicePath("/dev/bus/usb/001/002");
        // Before init, open gives kEPSErrorInvalidParameter even though the path is plugged.
        assertEquals(ErrorCode.kEPSErrorInvalidParameter, scanner.open());

        assertTrue(scanner.init(false, context));
        // After init, a plugged device without permission and a path with no device both give
        // kEPSErrorDeviceOpenError, and scan on an unopened scanner gives kEPSErrorSequenceError.
        assertEquals(ErrorCode.kEPSErrorDeviceOpenError, scanner.open());
        scanner.setDevicePath("/dev/bus/usb/001/009");
        assertEquals(ErrorCode.kEPSErrorDeviceOpenError, scanner.open());
        assertEquals(ErrorCode.kEPSErrorSequenceError, scanner.scan(folder.getRoot().getPath()));
    }

    @Test
    public void readsBackSettingsAndRefusesAnUnlistedValue() {
        openOverNetwork();
        assertTrue(scanner.getAvailableList(EpsonScanner.kEPSColorFormat).contains(EpsonScanner.kEPSColorFormatMono8));
        assertTrue(scanner.setValueInt(EpsonScanner.kEPSColorFormat, EpsonScanner.kEPSColorFormatMono8));
        // setValueInt refuses 123 as X resolution, a value the scanner doesn't list, while
        // setValueIntUpdateScannerStatus accepts 300, which is read back below as the string
        // "300".
        assertFalse(scanner.setValueInt(EpsonScanner.kEPSXResolution, 123));
        assertTrue(scanner.setValueIntUpdateScannerStatus(EpsonScanner.kEPSXResolution, 300));
        assertTrue(scanner.setValueBool(EpsonScanner.kEPSDuplex, true));
        assertTrue(scanner.setValueArray(EpsonScanner.kEPSGammaTableMono, new byte[256]));

        assertEquals(EpsonScanner.kEPSColorFormatMono8, scanner.getValueInt(EpsonScanner.kEPSColorFormat));
        assertEquals("300", scanner.getValueStringJni(EpsonScanner.kEPSXResolution));
        assertTrue(scanner.getValueBoolean(EpsonScanner.kEPSDuplex));
        // An unknown key gives kGetValueError instead of throwing.
        assertEquals(EpsonScanner.kGetValueError, scanner.getValueInt("noSuchKey"));
    }

    @Test
    public void scansTwoDuplexSheetsInTheSetSizeAndFormat() throws Exception {
        openOverNetwork();
        scanner.setValueInt(EpsonScanner.kEPSPagesToBeScanned, 2);
        scanner.setValueBool(EpsonScanner.kEPSDuplex, true);
        scanner.setValueInt(EpsonScanner.kEPSColorFormat, EpsonScanner.kEPSColorFormatMono8);
        scanner.setValueInt(EpsonScanner.kEPSImageFormat, EpsonScanner.kEPSImageFormatJPEG);
        // With Mono8 and these four numbers, the test expects each saved page to be 100 pixels
        // wide, 150 high and 8-bit grey.
        assertTrue(scanner.setValueRect(EpsonScanner.kEPSScanAreaInPixel, 10, 110, 150, 0));
        // Sides are numbered from 1 with two digits, so sheet 1 gives front01.jpg and back01.jpg.
        scanner.setFileNameFormat("front%02d.jpg", "back%02d.jpg", 1);

        assertEquals(ErrorCode.kEPSErrorNoError, scanner.scan(folder.getRoot().getPath()));

        // Two duplex sheets give four saves, the front before the back of each sheet.
        assertEquals(List.of("front01.jpg", "back01.jpg", "front02.jpg", "back02.jpg"), events);
        BufferedImage page = ImageIO.read(new File(folder.getRoot(), "back02.jpg"));
        assertEquals(100, page.getWidth());
        assertEquals(150, page.getHeight());
        assertEquals(BufferedImage.TYPE_BYTE_GRAY, page.getType());
        // A folder that doesn't exist makes scan return kEPSErrorFileWriteError.
        assertEquals(ErrorCode.kEPSErrorFileWriteError, scanner.scan(new File(folder.getRoot(), "none").getPath()));
    }

    @Test
    public void cancelsFromTheListener() {
        openOverNetwork();
        scanner.setValueInt(EpsonScanner.kEPSPagesToBeScanned, 3);
        scanner.setValueInt(EpsonScanner.kEPSImageFormat, EpsonScanner.kEPSImageFormatRaw);
        // cancel runs inside the first save, so of three pages only front_0001.pnm is written. It
        // is the default name with the raw format's extension. The cancel callback follows, and
        // scan still returns kEPSErrorNoError.
        listener.onSave = scanner::cancel;

        assertEquals(ErrorCode.kEPSErrorNoError, scanner.scan(folder.getRoot().getPath()));

        assertEquals(List.of("front_0001.pnm", "cancel"), events);
    }

    @Test
    public void theButtonReachesTheListenerOnceTheLooperIsRegistered() {
        openOverNetwork();
        // The first idle runs what open posted to the main looper; only after that does the second
        // idle deliver the pressed button to onPressScannerButton.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowEpsonScanner.pressButton();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("button"), events);
    }

    @Test
    public void calibratesAndCleans() {
        openOverNetwork();
        // Sets the warning status to need cleaning; after calibration and cleaning it reads back
        // as none.
        scanner.setValueIntUpdateScannerStatus(EpsonScanner.kEPSWarningStatus, EpsonScanner.kEPSWarningNeedCleaning);
        assertEquals(ErrorCode.kEPSErrorNoError, scanner.doCalibration());
        assertEquals(ErrorCode.kEPSErrorNoError, scanner.doCleaning());
        assertEquals(EpsonScanner.kEPSWarningNone, scanner.getValueInt(EpsonScanner.kEPSWarningStatus));
    }

    @Test
    public void autoFeedingModeEndsByStopOrByTimeout() {
        openOverNetwork();
        // Stopping inside onEndAutoFeedingModeContinousScanning ends the mode.
        // startAutoFeedingMode returns only after the end callback, since events are checked right
        // after it: begin, one page, end of continuous scanning, end without error.
        listener.onEndContinous = scanner::stopAutoFeedingMode;
        assertEquals(ErrorCode.kEPSErrorNoError, scanner.startAutoFeedingMode(folder.getRoot().getPath()));
        assertEquals(List.of("begin", "front_0001.jpg", "endContinous", "end kEPSErrorNoError"), events);

        events.clear();
        // Scheduling the timeout instead makes the fourth callback an end with the timeout error.
        listener.onEndContinous = scanner::scheduleAutoFeedingModeTimeout;
        scanner.startAutoFeedingMode(folder.getRoot().getPath());
        assertEquals("end kEPSErrorAutoFeedingModeTimeoutError", events.get(3));

        events.clear();
        // An unwritable folder interrupts the mode with a file write error before any page, and
        // the end callback reports the same code.
        scanner.startAutoFeedingMode(new File(folder.getRoot(), "none").getPath());
        assertEquals(List.of("begin", "interrupt kEPSErrorFileWriteError", "end kEPSErrorFileWriteError"), events);
    }

    @Test
    public void givesToneTablesAndTheLargestSize() {
        openOverNetwork();
        // getLut is static: table 10 is linear, giving 128 for 128, while table 22 lifts the
        // middle tone above 128; the test expects 0 from setLut(22).
        int[] linear = EpsonScanner.getLut(10);
        assertEquals(256, linear.length);
        assertEquals(128, linear[128]);
        assertTrue(EpsonScanner.getLut(22)[128] > 128);
        assertEquals(0, scanner.setLut(22));

        // 2550 by 1400 pixels is 8.5 by 14 inches at an X resolution of 300 and a Y resolution of
        // 100.
        scanner.setValueInt(EpsonScanner.kEPSXResolution, 300);
        scanner.setValueInt(EpsonScanner.kEPSYResolution, 100);
        assertArrayEquals(new int[]{2550, 1400}, scanner.getMaxScanSize());
    }
}
