/*
 * Java front end to the native scanning library: an app calls init or initWithoutUSBSupport, picks
 * a target with setDevicePath or setIPAddress, then calls open, configures settings through the
 * string-keyed setValue and getValue methods, and runs scan, cancel and close. Native status
 * integers are mapped to ErrorCode, and the private notify methods relay events to one registered
 * EpsonScannerEventListner. The target fields live on the Java side and are read only when open is
 * called.
 */
package com.epson.epsonscansdk;

import android.content.Context;

import com.epson.epsonscansdk.usb.UsbDriver;

import java.util.List;

public class EpsonScanner {
    // public const defines
    public static final String kEPSColorFormat = "colorFormat";
    public static final int kEPSColorFormatMono1 = 0x0801;
    public static final int kEPSColorFormatMonoDropR8 = 0x0108;
    public static final int kEPSColorFormatMonoDropG8 = 0x0208;
    public static final int kEPSColorFormatMonoDropB8 = 0x0408;
    public static final int kEPSColorFormatMono8 = 0x0808;
    public static final int kEPSColorFormatMonoDropR16 = 0x0110;
    public static final int kEPSColorFormatMonoDropG16 = 0x0210;
    public static final int kEPSColorFormatMonoDropB16 = 0x0410;
    public static final int kEPSColorFormatMono16 = 0x0810;
    public static final int kEPSColorFormatRGB24 = 0x0708;
    public static final int kEPSColorFormatRGB48 = 0x0710;


    public static final String kEPSXResolution = "xResolution";
    public static final String kEPSYResolution = "yResolution";

    public static final String kEPSScanAreaInPixel = "scanAreaInPixel";

    public static final String kEPSScanSizeInPixel = "scanSizeInPixel";

    public static final String kEPSThreshold = "threshold";
    public static final String kEPSAutoCropping = "autoCropping";

    public static final String kEPSDoubleFeedDetection = "doubleFeedDetection";
    public static final int kEPSDoubleFeedDetectionDisable = 0;
    public static final int kEPSDoubleFeedDetectionLow = 1;
    public static final int kEPSDoubleFeedDetectionHigh = 2;
    public static final int kEPSDoubleFeedDetectionVeryLow = 3;
    public static final String kEPSDuplex = "duplex";
    public static final String kEPSFunctionalUnitType = "functionalUnitType";
    public static final int kEPSFunctionalUnitFlatbed = 0x01;
    public static final int kEPSFunctionalUnitDocumentFeeder = 0x02;

    public static final String kEPSImageFormat = "imageFormat";
    public static final int kEPSImageFormatRaw = 0;
    public static final int kEPSImageFormatJPEG = 1;

    public static final String kEPSJPEGQuality = "JPEGQuality";

    public static final String kEPSSkewCorrection = "skewCorrection";
    public static final String kEPSOverScan = "overScan";

    public static final String kEPSGammaCorrectionMode = "mGammaCorrectionMode";
    public static final int kEPSGammaCorrectionModeDefault = 0;
    public static final int kEPSGammaCorrectionModeTable = 1;

    public static final String kEPSBrightness = "mBrightness";
    public static final String kEPSContrast = "mContrast";
    public static final String kEPSGamma = "mGamma";
    public static final String kEPSGammaMode = "gammaMode";
    public static final int kEPSGammaMode10 = 0x03;
    public static final int kEPSGammaMode18 = 0x04;
    public static final int kEPSGammaMode22 = 0x22;


    public static final String kEPSGammaTableMono = "gammaTableMono";
    public static final String kEPSGammaTableRed = "gammaTableRed";
    public static final String kEPSGammaTableGreen = "gammaTableGreen";
    public static final String kEPSGammaTableBlue = "gammaTableBlue";

    public static final String kEPSBufferSize = "bufferSize";

    public static final String kEPSPowerOffTime = "powerOffTime";
    public static final String kEPSPowerOffTime2nd = "powerOffTime2nd";
    public static final String kEPSPowerSaveTime = "powerSaveTime";

    public static final String kEPSErrorStatus = "errorStatus";

    public static final String kEPSBatteryStatus = "batteryStatus";
    public static final int kEPSBatteryStatusNone = 0;
    public static final int kEPSBatteryStatusLow = 1;

    public static final String kEPSSensorGlassStatus = "sensorGlassStatus";
    public static final int kEPSSensorGlassNone = 0;
    public static final int kEPSSensorGlassDirty = 1;

    public static final String kEPSWarningStatus = "warningStatus";
    public static final int kEPSWarningNone = 0;
    public static final int kEPSWarningNeedCleaning = 1;


    public static final String kEPSCardScanning = "cardScanning";

    public static final String kEPSClientApplication = "clientApplication";
    public static final int kEPSClientApplicationES2 = 0;
    public static final int kEPSClientApplicationESP = 1;

    public static final String kEPSDirectPowerOn = "directPowerOn";
    public static final int kEPSDirectPowerOn_Off = 0;
    public static final int kEPSDirectPowerOn_On = 1;

    public static final String kEPSNonConnectPowerOff = "nonConnectPowerOff";
    public static final int kEPSNonConnectPowerOff_Off = 0;
    public static final int kEPSNonConnectPowerOff_On = 1;

    public static final String kESPADFPaperProtection = "adfPaperProtection";
    public static final int kEPSADFPaperProtection_Off = 0;
    public static final int kEPSADFPaperProtection_Low = 1;
    public static final int kEPSADFPaperProtection_Normal = 2;
    public static final int kEPSADFPaperProtection_High = 3;

    public static final String kEPSBehaviorWhenDoubleFeed = "behaviorWhenDoubleFeed";
    public static final int kEPSBehaviorWhenDoubleFeed_Immediately = 0;
    public static final int kEPSBehaviorWhenDoubleFeed_StopAfterEjecting = 1;

    public static final String kEPSDisableKeepingCapture = "disableKeepingCapture";

    /**
     * Public sentinel; nothing in this class returns it directly, so any check against it depends
     * on what getValueIntJNI returns.
     */
    public static final int kGetValueError = -100;

    static {
        // Loads the native library when the class is first initialized, so the native methods
        // below are bound before any instance exists; a missing library makes loadLibrary throw
        // UnsatisfiedLinkError.
        System.loadLibrary("epsonscan2");
    }

    // public functions
    public EpsonScanner() {
    }

    /**
     * Keeps the USB driver from the given context for a later open, then initializes the native
     * library with esciLevel 2, the same value initWithoutUSBSupport uses.
     */
    public boolean init(boolean enableLog, Context context) {
        mUsbDriver = UsbDriver.getInstance(context);
        return initLibraryJNI(enableLog, 2);
    }

    /**
     * Same as the two-argument init, but the caller chooses esciLevel instead of 2.
     */
    public boolean init(boolean enableLog, Context context, int esciLevel) {
        mUsbDriver = UsbDriver.getInstance(context);
        return initLibraryJNI(enableLog, esciLevel);
    }

    /**
     * Leaves mUsbDriver null, so a later open reaches native code only when an IP address is set;
     * otherwise it returns kEPSErrorInvalidParameter.
     */
    public boolean initWithoutUSBSupport(boolean enableLog) {
        return initLibraryJNI(enableLog, 2);
    }


    public boolean destory() {
        return destoryLibraryJNI();
    }

    public ErrorCode open() {
        // A non-null IP address wins over any device path: the network branch passes an empty
        // device name and no USB driver.
        if (mIPAddress != null) {
            return ErrorCode.fromInt(openJNI("", mIPAddress, null));
        }

        // The USB branch needs an init that took a Context; mDeviceName may still be null here if
        // setDevicePath was never called, and is passed through as is.
        if (mUsbDriver == null) {
            return ErrorCode.kEPSErrorInvalidParameter;
        }
        // fromInt returns null for any code not in ErrorCode, so callers of open, scan, close,
        // doCalibration and doCleaning can receive null.
        return ErrorCode.fromInt(openJNI(mDeviceName, null, mUsbDriver));
    }

    public ErrorCode scan(String saveFolder) {
        return ErrorCode.fromInt(scanJNI(saveFolder));
    }

    public ErrorCode close() {
        return ErrorCode.fromInt(closeJNI());
    }

    public void registerEventListner(EpsonScannerEventListner eventListner) {
        // Holds one listener only: a new registration replaces the old one, and null turns all
        // notifications off.
        mEventListner = eventListner;
    }

    public String getDevicePath() {
        return mDeviceName;
    }

    public String getIPAddress() {
        return mIPAddress;
    }

    public void setDevicePath(String devicePath) {
        mDeviceName = devicePath;
    }

    public void setIPAddress(String ipAddress) {
        // A non-null address makes open ignore the device path; set it back to null to use USB
        // again.
        mIPAddress = ipAddress;
    }

    // cancel scan
    public void cancel() {
        cancelJNI();
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // Private
    /////////////////////////////////////////////////////////////////////////////////////
    // notify events
    private void notifyOnSaveToPath(String path, boolean isBackSide, int pageNumber) {
        // Each notify method does nothing while no listener is registered.
        if (mEventListner != null) {
            mEventListner.onSaveToPath(path, isBackSide, pageNumber);
        }
    }

    private void notifyDidPressButton() {
        if (mEventListner != null) {
            mEventListner.onPressScannerButton();
        }
    }

    private void notifyDidCancelScanning() {
        if (mEventListner != null) {
            mEventListner.onCancelScanning();
        }
    }

    // JNI function
    public List<Integer> getAvailableList(String key) {
        // These wrappers pass key and value to native code unchanged; the Java side checks neither
        // keys nor ranges.
        return getAvailableListJNI(key);
    }

    public boolean setValueInt(String key, int value) {
        return setValueIntJNI(key, value);
    }

    /**
     * Reaches setValueIntJNIDirect rather than setValueIntJNI; from Java both look the same, only
     * the native entry point differs.
     */
    public boolean setValueIntUpdateScannerStatus(String key, int value) {
        return setValueIntJNIDirect(key, value);
    }

    public boolean setValueBool(String key, boolean value) {
        return setValueBooleanJNI(key, value);
    }

    public boolean setValueBoolUpdateScannerStatus(String key, boolean value) {
        return setValueBooleanJNIDirect(key, value);
    }

    public boolean setValueSize(String key, int sizeX, int sizeY) {
        return setValueSizeJNI(key, sizeX, sizeY);
    }

    /**
     * Arguments reach native code in left, right, bottom, top order, not the left, top, right,
     * bottom order other APIs use.
     */
    public boolean setValueRect(String key, int left, int right, int bottom, int top) {
        return setValueRectJNI(key, left, right, bottom, top);
    }

    public boolean setValueArray(String key, byte[] array) {
        return setValueArrayJNI(key, array);
    }

    public void setFileNameFormat(String formatFrontSide, String formatBackSide, int startSheetNumber) {
        setFileNameFormatJNI(formatFrontSide, formatBackSide, startSheetNumber);
    }

    public int getValueInt(String key) {
        return getValueIntJNI(key);
    }

    public boolean getValueBoolean(String key) {
        return getValueBooelanJNI(key);
    }

    public ErrorCode doCalibration() {
        return ErrorCode.fromInt(doCalibrationJNI());
    }

    public ErrorCode doCleaning() {
        return ErrorCode.fromInt(doCleaningJNI());
    }

    /**
     * Asks native code on every call; the Java side keeps no open or closed flag of its own.
     */
    public boolean isOpened() {
        return isOpenedJNI();
    }

    // JNI functions
    private native boolean initLibraryJNI(boolean enableLog, int esciLevel);

    private native boolean destoryLibraryJNI();

    /**
     * In the calls from open, exactly one of ipAddress and usbDriver is non-null.
     */
    private native int openJNI(String deviceName, String ipAddress, UsbDriver usbDriver);

    private native List<Integer> getAvailableListJNI(String key);

    private native boolean setValueIntJNI(String key, int value);

    private native boolean setValueIntJNIDirect(String key, int value);

    private native boolean setValueBooleanJNI(String key, boolean value);

    private native boolean setValueBooleanJNIDirect(String key, boolean value);

    private native boolean setValueArrayJNI(String key, byte[] array);

    private native boolean setValueSizeJNI(String key, int sizeX, int sizeY);

    private native boolean setValueRectJNI(String key, int left, int right, int bottom, int top);

    private native int getValueIntJNI(String key);

    private native boolean getValueBooelanJNI(String key);

    private native void setFileNameFormatJNI(String formatFrontSide, String formatBackSide, int startSheetNumber);

    private native int scanJNI(String saveFolder);

    private native void cancelJNI();

    private native int closeJNI();

    private native int doCalibrationJNI();

    private native int doCleaningJNI();

    private native boolean isOpenedJNI();

    // private
    private long mNativeInscance;
    /**
     * Target of the notify methods; null until registerEventListner is called.
     */
    private EpsonScannerEventListner mEventListner;
    /**
     * Set only by the init overloads that take a Context; open checks it for null before the USB
     * path.
     */
    private UsbDriver mUsbDriver;
    private String mDeviceName;
    /**
     * When non-null, selects the network branch in open.
     */
    private String mIPAddress;
}
