/*
 * STAND-IN for the native scanner library (libepsonscan2) behind EpsonScanner, and for the scanner
 * that it drives. The maker's library can't be had here, so Robolectric (robolectric.properties:
 * instrumentedPackages and shadows) routes the native methods of both EpsonScanner classes here.
 * Each EpsonScanner object gets one virtual scanner: it keeps the settings that the caller sets,
 * and scans blank pages of the set size and colour format into files, calling the scanner's own
 * notify methods as the native code does.
 */
package nativestub;

import android.os.Handler;
import android.os.Looper;

import com.epson.epsonscansdk.usb.UsbDriver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

@Implements(className = "com.epson.epsonscansdk.EpsonScanner", isInAndroidSdk = false)
public class ShadowEpsonScanner {
    static final int NO_ERROR = 0;
    static final int INVALID_PARAMETER = 0x02;
    static final int SEQUENCE_ERROR = 0x65;
    static final int FILE_WRITE_ERROR = 0x66;
    static final int SCAN_AREA_TOO_LARGE = 0x68;
    static final int DEVICE_OPEN_ERROR = 0xCB;
    static final int AFM_TIMEOUT = 0x190;
    static final int GET_VALUE_ERROR = -100;

    // The keys that list their values: the values that the scanner takes, the first one its default.
    static final Map<String, int[]> AVAILABLE = new HashMap<>();
    // The keys that take any value, with their defaults; booleans are 0 and 1.
    static final Map<String, Integer> FREE = new HashMap<>();
    // The largest page, in hundredths of an inch (8.5 by 14).
    static final int MAX_WIDTH = 850;
    static final int MAX_HEIGHT = 1400;

    static {
        AVAILABLE.put("colorFormat", new int[]{0x0708, 0x0801, 0x0108, 0x0208, 0x0408, 0x0808,
                0x0110, 0x0210, 0x0410, 0x0810, 0x0710});
        AVAILABLE.put("xResolution", new int[]{200, 50, 75, 100, 150, 240, 300, 400, 600});
        AVAILABLE.put("yResolution", AVAILABLE.get("xResolution"));
        AVAILABLE.put("functionalUnitType", new int[]{0x02, 0x01});
        AVAILABLE.put("imageFormat", new int[]{1, 0});
        AVAILABLE.put("doubleFeedDetection", new int[]{0, 1, 2, 3});
        AVAILABLE.put("mGammaCorrectionMode", new int[]{0, 1});
        AVAILABLE.put("gammaMode", new int[]{0x22, 0x03, 0x04});
        AVAILABLE.put("batteryStatus", new int[]{0, 1});
        AVAILABLE.put("sensorGlassStatus", new int[]{0, 1});
        AVAILABLE.put("warningStatus", new int[]{0, 1});
        AVAILABLE.put("clientApplication", new int[]{0, 1});
        AVAILABLE.put("directPowerOn", new int[]{0, 1});
        AVAILABLE.put("nonConnectPowerOff", new int[]{0, 1});
        AVAILABLE.put("adfPaperProtection", new int[]{2, 0, 1, 3});
        AVAILABLE.put("behaviorWhenDoubleFeed", new int[]{0, 1});
        AVAILABLE.put("backgroundRemoval", new int[]{0, 1, 2});
        AVAILABLE.put("sharpnessFilterLevel", new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8});
        AVAILABLE.put("scannerPositionStatus", new int[]{0, 1, 2});
        for (String key : new String[]{"threshold", "JPEGQuality", "mBrightness", "mContrast",
                "mGamma", "bufferSize", "powerOffTime", "powerOffTime2nd", "powerSaveTime",
                "errorStatus", "pagesToBeScanned", "autoFeedingModeTimeout", "autoCropping",
                "duplex", "skewCorrection", "overScan", "cardScanning", "disableKeepingCapture",
                "paperEndDetection", "autoFeedingMode", "documentLoaded", "autoCropping_Flatbed"}) {
            FREE.put(key, 0);
        }
        FREE.put("threshold", 128);
        FREE.put("JPEGQuality", 85);
        FREE.put("adfLoadSupported", 1);
    }

    // The scanners that are open now, whose buttons pressButton presses.
    static final Set<ShadowEpsonScanner> OPEN = ConcurrentHashMap.newKeySet();
    // The grey of a blank sheet of paper, before the tone table.
    static final int PAPER = 0xF0;

    @RealObject
    Object scanner;
    boolean initialized;
    boolean opened;
    UsbDriver usbDriver;
    final Map<String, Integer> values = new HashMap<>();
    final Map<String, int[]> areas = new HashMap<>();
    final Map<String, byte[]> tables = new HashMap<>();
    String frontFormat;
    String backFormat;
    int startSheetNumber = 1;
    volatile boolean scanning;
    volatile boolean cancelled;
    boolean stopRequested;
    boolean timeoutScheduled;
    Looper looper;
    int[] selectedLut;

    /** The scanner's button, pressed by a person: each open scanner tells its listener. */
    public static void pressButton() {
        for (ShadowEpsonScanner shadow : OPEN) {
            Runnable notify = () -> shadow.call("notifyDidPressButton");
            if (shadow.looper != null) {
                new Handler(shadow.looper).post(notify);
            } else {
                notify.run();
            }
        }
    }

    @Implementation
    protected boolean initLibraryJNI(boolean enableLog, int esciLevel) {
        initialized = true;
        return true;
    }

    @Implementation
    protected boolean destoryLibraryJNI() {
        closeJNI();
        initialized = false;
        values.clear();
        areas.clear();
        tables.clear();
        return true;
    }

    @Implementation
    protected int openJNI(String deviceName, String ipAddress, UsbDriver driver) {
        if (!initialized) {
            return SEQUENCE_ERROR;
        }
        if (ipAddress == null || ipAddress.isEmpty()) {
            if (driver == null) {
                return INVALID_PARAMETER;
            }
            if (!driver.openDevice(deviceName)) {
                return DEVICE_OPEN_ERROR;
            }
            usbDriver = driver;
        }
        opened = true;
        OPEN.add(this);
        return NO_ERROR;
    }

    @Implementation
    protected boolean isOpenedJNI() {
        return opened;
    }

    @Implementation
    protected int closeJNI() {
        if (!opened) {
            return SEQUENCE_ERROR;
        }
        if (usbDriver != null) {
            usbDriver.closeDevice();
            usbDriver = null;
        }
        opened = false;
        OPEN.remove(this);
        return NO_ERROR;
    }

    @Implementation
    protected List<Integer> getAvailableListJNI(String key) {
        List<Integer> list = new ArrayList<>();
        if (opened && AVAILABLE.containsKey(key)) {
            for (int value : AVAILABLE.get(key)) {
                list.add(value);
            }
        }
        return list;
    }

    @Implementation
    protected boolean setValueIntJNI(String key, int value) {
        boolean known = FREE.containsKey(key)
                || (AVAILABLE.containsKey(key) && Arrays.stream(AVAILABLE.get(key)).anyMatch(v -> v == value));
        if (!opened || !known) {
            return false;
        }
        values.put(key, value);
        return true;
    }

    @Implementation
    protected boolean setValueIntJNIDirect(String key, int value) {
        return setValueIntJNI(key, value);
    }

    @Implementation
    protected boolean setValueBooleanJNI(String key, boolean value) {
        return setValueIntJNI(key, value ? 1 : 0);
    }

    @Implementation
    protected boolean setValueBooleanJNIDirect(String key, boolean value) {
        return setValueIntJNI(key, value ? 1 : 0);
    }

    @Implementation
    protected boolean setValueArrayJNI(String key, byte[] array) {
        if (!opened || !key.startsWith("gammaTable") || array == null || array.length != 256) {
            return false;
        }
        tables.put(key, array.clone());
        return true;
    }

    @Implementation
    protected boolean setValueSizeJNI(String key, int sizeX, int sizeY) {
        return setArea(key, "scanSizeInPixel", sizeX, sizeY);
    }

    @Implementation
    protected boolean setValueRectJNI(String key, int left, int right, int bottom, int top) {
        return setArea(key, "scanAreaInPixel", right - left, Math.abs(bottom - top));
    }

    private boolean setArea(String key, String expected, int width, int height) {
        if (!opened || !key.equals(expected) || width <= 0 || height <= 0) {
            return false;
        }
        areas.put(key, new int[]{width, height});
        return true;
    }

    @Implementation
    protected int getValueIntJNI(String key) {
        if (!opened || !(FREE.containsKey(key) || AVAILABLE.containsKey(key))) {
            return GET_VALUE_ERROR;
        }
        return value(key);
    }

    /** The stored or default value of a key that the scanner knows. */
    private int value(String key) {
        return values.getOrDefault(key, FREE.containsKey(key) ? FREE.get(key) : AVAILABLE.get(key)[0]);
    }

    @Implementation
    protected boolean getValueBooelanJNI(String key) {
        int value = getValueIntJNI(key);
        return value != GET_VALUE_ERROR && value != 0;
    }

    @Implementation
    public String getValueStringJni(String key) {
        if (opened && areas.containsKey(key)) {
            return areas.get(key)[0] + "x" + areas.get(key)[1];
        }
        int value = getValueIntJNI(key);
        return value == GET_VALUE_ERROR ? null : String.valueOf(value);
    }

    @Implementation
    protected void setFileNameFormatJNI(String formatFrontSide, String formatBackSide, int startSheetNumber) {
        frontFormat = formatFrontSide;
        backFormat = formatBackSide;
        this.startSheetNumber = startSheetNumber;
    }

    @Implementation
    protected int scanJNI(String saveFolder) {
        if (!opened) {
            return SEQUENCE_ERROR;
        }
        int sheets = Math.max(1, getValueIntJNI("pagesToBeScanned"));
        boolean duplex = getValueIntJNI("duplex") != 0;
        boolean jpeg = getValueIntJNI("imageFormat") == 1;
        int[] size = areas.getOrDefault("scanAreaInPixel", areas.get("scanSizeInPixel"));
        if (size == null) {
            // An A4 page at the set resolution.
            size = new int[]{getValueIntJNI("xResolution") * 827 / 100, getValueIntJNI("yResolution") * 1169 / 100};
        }
        int[] max = getMaxScanSize();
        if (size[0] > max[0] || size[1] > max[1]) {
            return SCAN_AREA_TOO_LARGE;
        }
        scanning = true;
        cancelled = false;
        try {
            for (int sheet = startSheetNumber; sheet < startSheetNumber + sheets; sheet++) {
                for (boolean back : duplex ? new boolean[]{false, true} : new boolean[]{false}) {
                    String format = back ? backFormat : frontFormat;
                    if (format == null) {
                        format = (back ? "back_%04d" : "front_%04d") + (jpeg ? ".jpg" : ".pnm");
                    }
                    File file = new File(saveFolder, String.format(format, sheet));
                    writePage(file, size[0], size[1], jpeg);
                    call("notifyOnSaveToPath", ClassParameter.from(String.class, file.getPath()),
                            ClassParameter.from(boolean.class, back), ClassParameter.from(int.class, sheet));
                    if (cancelled) {
                        call("notifyDidCancelScanning");
                        return NO_ERROR;
                    }
                }
            }
            return NO_ERROR;
        } catch (IOException e) {
            return FILE_WRITE_ERROR;
        } finally {
            scanning = false;
        }
    }

    /** A blank page: paper through the selected tone table, in the set colour format. */
    private void writePage(File file, int width, int height, boolean jpeg) throws IOException {
        int colorFormat = getValueIntJNI("colorFormat");
        boolean rgb = (colorFormat & 0xFF00) == 0x0700;
        int bits = colorFormat & 0xFF;
        int white = selectedLut == null ? PAPER : selectedLut[PAPER];
        try (OutputStream out = new FileOutputStream(file)) {
            if (jpeg) {
                BufferedImage image = new BufferedImage(width, height,
                        rgb ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_BYTE_GRAY);
                int[] row = new int[width];
                Arrays.fill(row, 0xFF000000 | white * 0x010101);
                for (int y = 0; y < height; y++) {
                    image.setRGB(0, y, width, 1, row, 0, width);
                }
                ImageIO.write(image, "jpeg", out);
                return;
            }
            // PNM: P4 for 1 bit, P5 for grey, P6 for colour; 16 bit samples are big-endian.
            String magic = bits == 1 ? "P4" : rgb ? "P6" : "P5";
            int rowBytes = bits == 1 ? (width + 7) / 8 : width * (rgb ? 3 : 1) * bits / 8;
            byte[] data = new byte[rowBytes * height];
            Arrays.fill(data, bits == 1 ? (byte) (white < 128 ? 0xFF : 0x00) : (byte) white);
            String maxValue = bits == 1 ? "" : bits == 16 ? "65535\n" : "255\n";
            out.write((magic + "\n" + width + " " + height + "\n" + maxValue).getBytes(StandardCharsets.US_ASCII));
            out.write(data);
        }
    }

    @Implementation
    protected void cancelJNI() {
        if (scanning) {
            cancelled = true;
        }
    }

    @Implementation
    protected int doCalibrationJNI() {
        return opened ? NO_ERROR : SEQUENCE_ERROR;
    }

    @Implementation
    protected int doCleaningJNI() {
        if (!opened) {
            return SEQUENCE_ERROR;
        }
        values.put("warningStatus", 0);
        return NO_ERROR;
    }

    @Implementation
    protected int startAFMJni(String folderPath) {
        if (!opened) {
            return SEQUENCE_ERROR;
        }
        synchronized (this) {
            stopRequested = false;
            timeoutScheduled = false;
        }
        call("notifyOnBeginAFMContinousScanning");
        int error = scanJNI(folderPath);
        if (error != NO_ERROR) {
            call("notifyOnInterrputAFM", ClassParameter.from(int.class, error));
        } else {
            call("notifyOnEndAFMContinousScanning");
            synchronized (this) {
                // No more paper comes: the mode ends on stop, or on the scheduled timeout.
                while (!stopRequested && !timeoutScheduled) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        stopRequested = true;
                    }
                }
                error = stopRequested ? NO_ERROR : AFM_TIMEOUT;
            }
        }
        call("notifyOnEndAFM", ClassParameter.from(int.class, error));
        return error;
    }

    @Implementation
    protected synchronized int stopAFMJni() {
        stopRequested = true;
        notifyAll();
        return NO_ERROR;
    }

    @Implementation
    protected synchronized int scheduleAutoFeedingModeTimeoutJni() {
        timeoutScheduled = true;
        notifyAll();
        return NO_ERROR;
    }

    @Implementation
    protected void registerLooper() {
        looper = Looper.myLooper();
    }

    @Implementation
    public int[] getMaxScanSize() {
        return new int[]{value("xResolution") * MAX_WIDTH / 100, value("yResolution") * MAX_HEIGHT / 100};
    }

    /** Selects the tone table of getLut(num) for later pages. */
    @Implementation
    public int setLut(int num) {
        int[] lut = getLut(num);
        if (lut == null) {
            return INVALID_PARAMETER;
        }
        selectedLut = lut;
        return NO_ERROR;
    }

    /** A tone curve of gamma num / 10: 10 is linear, more lightens; null for num 0 or less. */
    @Implementation
    public static int[] getLut(int num) {
        if (num <= 0) {
            return null;
        }
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            lut[i] = (int) Math.round(255 * Math.pow(i / 255.0, 10.0 / num));
        }
        return lut;
    }

    private void call(String method, ClassParameter<?>... parameters) {
        ReflectionHelpers.callInstanceMethod(scanner, method, parameters);
    }
}
