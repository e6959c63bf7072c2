/*
 * Walks the whole app flow once. It lists USB scanners with UsbDriver, opens the first by its
 * path, and scans two 150 dpi RGB JPEG sheets into a folder while a listener collects the saved
 * paths. It then hands those paths in order to EpsonPDFCreator to write one PDF. It asserts
 * nothing and prints each step's result.
 */
package com.epson.epsonscansdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.epson.epsonscansdk.usb.UsbDriver;
import com.epson.epsonscansdk.usb.UsbProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An app's part, run by Robolectric: finds a USB scanner, scans two sheets and makes a PDF of them.
 * The pages go to -Dscan.folder, by default target/scan-example.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanExample {
    @Test
    public void scanTwoSheetsIntoAPdf() {
        Context context = RuntimeEnvironment.getApplication();
        // A scanner plugged in, with the app's permission (the stand-in USB device).
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x04B8, 0x0189, 0, 0, 0, "maker", "scanner",
                "1.0", new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        // The folder is made absolute and created first, because scan writes into an existing
        // folder; a missing one gives a file write error.
        File folder = new File(System.getProperty("scan.folder", "target/scan-example")).getAbsoluteFile();
        folder.mkdirs();

        // get(0) throws when no device with the vendor id is plugged; the list is sorted, so this
        // is the first by path.
        UsbProfile profile = UsbDriver.getInstance(context).getUsbProfileList().get(0);
        System.out.println("scanner: " + profile.getProductName() + " at " + profile.getDevicePath());
        EpsonScanner scanner = new EpsonScanner();
        // init must come before open, or open gives kEPSErrorInvalidParameter.
        scanner.init(false, context);
        scanner.setDevicePath(profile.getDevicePath());
        System.out.println("open: " + scanner.open());
        List<String> pages = new ArrayList<>();
        scanner.registerEventListner(new EpsonScannerEventListner() {
            public void onSaveToPath(String path, boolean isBackSide, int pageNumber) {
                System.out.println("page " + pageNumber + ": " + path);
                // Paths arrive in save order, which becomes the page order of the PDF.
                pages.add(path);
            }

            public void onPressScannerButton() {
            }

            public void onCancelScanning() {
            }
        });
        scanner.setValueInt(EpsonScanner.kEPSColorFormat, EpsonScanner.kEPSColorFormatRGB24);
        scanner.setValueInt(EpsonScanner.kEPSXResolution, 150);
        scanner.setValueInt(EpsonScanner.kEPSYResolution, 150);
        scanner.setValueInt(EpsonScanner.kEPSImageFormat, EpsonScanner.kEPSImageFormatJPEG);
        scanner.setValueInt(EpsonScanner.kEPSPagesToBeScanned, 2);
        // Numbers start at 1, giving sheet01.jpg and sheet02.jpg for the fronts; the second
        // pattern names back sides.
        scanner.setFileNameFormat("sheet%02d.jpg", "sheet%02d_back.jpg", 1);
        System.out.println("scan: " + scanner.scan(folder.getPath()));

        EpsonPDFCreator pdf = new EpsonPDFCreator();
        pdf.initFilePath(new File(folder, "scan.pdf").getPath());
        for (String page : pages) {
            // The resolutions given here set each page's size, so they match the scan's 150 dpi.
            pdf.addJpegFile(page, 150, 150);
        }
        // Java evaluates the concatenation left to right, so the stored image count is read before
        // finish writes the file.
        System.out.println("pdf: " + pdf.getFilePath() + " (" + pdf.getStoredImageCount() + " pages, written " + pdf.finish() + ")");
        // destory comes after finish, once the creator is no longer used.
        pdf.destory();
        System.out.println("close: " + scanner.close());
        scanner.destory();
    }
}
