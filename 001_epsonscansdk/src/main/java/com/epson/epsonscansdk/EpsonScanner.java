package com.epson.epsonscansdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.epson.epsonscansdk.usb.UsbDriver;

import java.util.List;

/** ****************************************************************************************************
 * <p/>
 * Wrapper for the epsonscan2 native library.
 * ****************************************************************************************************/
public class EpsonScanner {
    static {
        // Runs once, when the class is first loaded. Every native method below depends on it, and
        // a missing library fails at that first use of the class, not at a later call.
        System.loadLibrary("epsonscan2");
    }

    // Constants for kEPSColorFormat.
    public static final String kEPSColorFormat = "colorFormat";
    // Monochrome with 1bits depth.
    public static final int kEPSColorFormatMono1 = 0x0801;
    // Monochrome from 8bits RGB with R dropped.
    public static final int kEPSColorFormatMonoDropR8 = 0x0108;
    // Monochrome from 8bits RGB with G dropped.
    public static final int kEPSColorFormatMonoDropG8 = 0x0208;
    // Monochrome from 8bits RGB with B dropped.
    public static final int kEPSColorFormatMonoDropB8 = 0x0408;
    // Monochrome with 8bits depth.
    public static final int kEPSColorFormatMono8 = 0x0808;
    // Monochrome from 16bits RGB with R dropped.
    public static final int kEPSColorFormatMonoDropR16 = 0x0110;
    // Monochrome from 16bits RGB with G dropped.
    public static final int kEPSColorFormatMonoDropG16 = 0x0210;
    // Monochrome from 16bits RGB with B dropped.
    public static final int kEPSColorFormatMonoDropB16 = 0x0410;
    // Monochrome with 16 bits depth.
    public static final int kEPSColorFormatMono16 = 0x0810;
    // 8 bits full color for R, G, B.
    public static final int kEPSColorFormatRGB24 = 0x0708;
    // 16 bits full color for R, G, B.
    public static final int kEPSColorFormatRGB48 = 0x0710;

    // Constants for kEPSXResolution.
    public static final String kEPSXResolution = "xResolution";

    // Constants for kEPSYResolution.
    public static final String kEPSYResolution = "yResolution";

    // Constants for kEPSScanAreaInPixel.
    public static final String kEPSScanAreaInPixel = "scanAreaInPixel";

    // Constants for kEPSScanSizeInPixel.
    public static final String kEPSScanSizeInPixel = "scanSizeInPixel";

    // Constants for kEPSThreshold.
    public static final String kEPSThreshold = "threshold";

    // Constants for kEPSAutoCropping.
    public static final String kEPSAutoCropping = "autoCropping";

    // Level of double feed detection.
    public static final String kEPSDoubleFeedDetection = "doubleFeedDetection";

    // disable
    public static final int kEPSDoubleFeedDetectionDisable = 0;

    // low
    public static final int kEPSDoubleFeedDetectionLow = 1;

    // high
    public static final int kEPSDoubleFeedDetectionHigh = 2;

    // very low
    public static final int kEPSDoubleFeedDetectionVeryLow = 3;

    // Constants for kEPSDuplex.
    public static final String kEPSDuplex = "duplex";

    // Constants for kEPSFunctionalUnitType.
    public static final String kEPSFunctionalUnitType = "functionalUnitType";

    // Flatbed.
    public static final int kEPSFunctionalUnitFlatbed = 0x01;

    // Document Feeder.
    public static final int kEPSFunctionalUnitDocumentFeeder = 0x02;

    // Constants for kEPSImageFormat.
    public static final String kEPSImageFormat = "imageFormat";

    // Raw Image.
    public static final int kEPSImageFormatRaw = 0x00;

    // JPEG file.
    public static final int kEPSImageFormatJPEG = 0x01;

    // JPEG quality.
    public static final String kEPSJPEGQuality = "JPEGQuality";

    // Constants for kEPSSkewCorrection.
    public static final String kEPSSkewCorrection = "skewCorrection";

    // Constants for kEPSOverScan.
    public static final String kEPSOverScan = "overScan";

    // Constants for kEPSGammaCorrectionMode.
    public static final String kEPSGammaCorrectionMode = "mGammaCorrectionMode";

    // Default value.
    public static final int kEPSGammaCorrectionModeDefault = 0x00;

    // Table value.
    public static final int kEPSGammaCorrectionModeTable = 0x01;

    // Constants for kEPSBrightness.
    public static final String kEPSBrightness = "mBrightness";

    // Constants for kEPSContrast.
    public static final String kEPSContrast = "mContrast";

    // Constants for kEPSGamma.
    public static final String kEPSGamma = "mGamma";

    // Constants for kEPSGammaMode.
    public static final String kEPSGammaMode = "gammaMode";

    // Gamma 1.0.
    public static final int kEPSGammaMode10 = 0x03;

    // Gamma 1.8.
    public static final int kEPSGammaMode18 = 0x04;

    // Gamma 2.2.
    public static final int kEPSGammaMode22 = 0x22;

    // Constants for kEPSGammaTableMono.
    public static final String kEPSGammaTableMono = "gammaTableMono";

    // Constants for kEPSGammaTableRed.
    public static final String kEPSGammaTableRed = "gammaTableRed";

    // Constants for kEPSGammaTableGreen.
    public static final String kEPSGammaTableGreen = "gammaTableGreen";

    // Constants for kEPSGammaTableBlue.
    public static final String kEPSGammaTableBlue = "gammaTableBlue";

    // Constants for kEPSBufferSize.
    public static final String kEPSBufferSize = "bufferSize";

    // Constants for kEPSPowerOffTime.
    public static final String kEPSPowerOffTime = "powerOffTime";

    // Constants for kEPSPowerOffTime2nd.
    public static final String kEPSPowerOffTime2nd = "powerOffTime2nd";
    public static final String kEPSPowerSaveTime = "powerSaveTime";

    // Constants for kEPSErrorStatus.
    public static final String kEPSErrorStatus = "errorStatus";

    // Constants for kEPSBatteryStatus.
    public static final String kEPSBatteryStatus = "batteryStatus";

    // No error.
    public static final int kEPSBatteryStatusNone = 0x00;

    // Low Battery.
    public static final int kEPSBatteryStatusLow = 0x01;

    // Constants for kEPSSensorGlassStatus.
    public static final String kEPSSensorGlassStatus = "sensorGlassStatus";

    // No problem.
    public static final int kEPSSensorGlassNone = 0x00;

    // Sensor glass is dirty.
    public static final int kEPSSensorGlassDirty = 0x01;

    // Constants for kEPSWarningStatus.
    public static final String kEPSWarningStatus = "warningStatus";

    // No problem.
    public static final int kEPSWarningNone = 0x00;

    // Need cleaning.
    public static final int kEPSWarningNeedCleaning = 0x01;

    // Constants for kEPSCardScanning.
    public static final String kEPSCardScanning = "cardScanning";

    // Constants for kEPSClientApplication.
    public static final String kEPSClientApplication = "clientApplication";

    // For ES2
    public static final int kEPSClientApplicationES2 = 0x00;

    // For ESP
    public static final int kEPSClientApplicationESP = 0x01;

    // Constants for kEPSDirectPowerOn.
    public static final String kEPSDirectPowerOn = "directPowerOn";

    // Off
    public static final int kEPSDirectPowerOn_Off = 0x00;

    // On
    public static final int kEPSDirectPowerOn_On = 0x01;

    // Constants for kEPSNonConnectPowerOff.
    public static final String kEPSNonConnectPowerOff = "nonConnectPowerOff";

    // Off
    public static final int kEPSNonConnectPowerOff_Off = 0x00;

    // On
    public static final int kEPSNonConnectPowerOff_On = 0x01;

    // for ADF paper protection detection
    public static final String kESPADFPaperProtection = "adfPaperProtection";

    // off
    public static final int kEPSADFPaperProtection_Off = 0x00;

    // low
    public static final int kEPSADFPaperProtection_Low = 0x01;

    // normal
    public static final int kEPSADFPaperProtection_Normal = 0x02;

    // high
    public static final int kEPSADFPaperProtection_High = 0x03;

    // Constants for kEPSBehaviorWhenDoubleFeed.
    public static final String kEPSBehaviorWhenDoubleFeed = "behaviorWhenDoubleFeed";

    // Immediately.
    public static final int kEPSBehaviorWhenDoubleFeed_Immediately = 0x00;

    // StopAfterEjecting.
    public static final int kEPSBehaviorWhenDoubleFeed_StopAfterEjecting = 0x01;

    // Constants for kEPSDisableKeepingCapture.
    public static final String kEPSDisableKeepingCapture = "disableKeepingCapture";

    // Constants for kEPSBackgroundRemoval.
    public static final String kEPSBackgroundRemoval = "backgroundRemoval";

    // off
    public static final int kEPSBackgroundRemoval_Off = 0x00;

    // low
    public static final int kEPSBackgroundRemoval_Low = 0x01;

    // high
    public static final int kEPSBackgroundRemoval_High = 0x02;

    // Constants for kEPSSharpnessFilter.
    public static final String kEPSSharpnessFilter = "sharpnessFilterLevel";

    // Smoothing level -4.
    public static final int kEPSSharpnessFilterLevel_Smoothing_High = 0x08;

    // Smoothing level -3.
    public static final int kEPSSharpnessFilterLevel_Smoothing_Middle = 0x07;

    // Smoothing level -2.
    public static final int kEPSSharpnessFilterLevel_Smoothing_Low = 0x06;

    // Smoothing level -1.
    public static final int kEPSSharpnessFilterLevel_Smoothing_VeryLow = 0x05;

    // Normal value.
    public static final int kEPSSharpnessFilterLevel_Norm = 0x00;

    // Sharpness level 1.
    public static final int kEPSSharpnessFilterLevel_Sharp_VeryLow = 0x01;

    // Sharpness level 2.
    public static final int kEPSSharpnessFilterLevel_SharpLow = 0x02;

    // Sharpness level 3.
    public static final int kEPSSharpnessFilterLevel_SharpMiddle = 0x03;

    // Sharpness level 4.
    public static final int kEPSSharpnessFilterLevel_SharpHigh = 0x04;

    // Do ADF supports load?
    public static final String kEPSADFLoadSupported = "adfLoadSupported";

    // ON/OFF of paper-end detection.
    public static final String kEPSPaperEndDetection = "paperEndDetection";
    public static final String kEPSAutoFeedingMode = "autoFeedingMode";
    public static final String kEPSAutoFeedingModeTimeout =
            "autoFeedingModeTimeout";
    public static final String kEPSPagesToBeScanned = "pagesToBeScanned";
    public static final String kEPSDocumentLoaded = "documentLoaded";

    // Constants for kEPSScannerPositionStatus.
    public static final String kEPSScannerPositionStatus =
            "scannerPositionStatus";

    // Flat position.
    public static final int kEPSScannerPositionStatusFlat = 0x00;

    // Tilt position.
    public static final int kEPSScannerPositionStatusTilt = 0x01;

    // Invalid position.
    public static final int kEPSScannerPositionStatusInvalid = 0x02;

    // ON/OFF of auto cropping of Flatbed
    public static final String kEPSAutoCroppingFlatbed =
            "autoCropping_Flatbed";

    /**
     * This is a negative number, so it never equals any ErrorCode code, since those are all zero
     * or positive.
     */
    public static final int kGetValueError = -100;

    // Native instance handle, accessed from native code.
    private long mNativeInscance;

    /**
     * Only one listener is held. Registering another replaces it, and null silences these
     * callbacks because every notify method checks for it.
     */
    private EpsonScannerEventListner mEventListner;

    /**
     * Auto feeding mode callbacks follow the same single-slot rule, and null silences them.
     */
    private EpsonScannerAutoFeedingModeEventListner mAFMEventListner;

    /**
     * Stays null after initWithoutUSBSupport alone, and then open returns
     * kEPSErrorInvalidParameter unless an IP address is set.
     */
    private UsbDriver mUsbDriver;

    private String mDeviceName;

    /**
     * When this is non-null, open uses it and ignores the device path, so it must be set back to
     * null to return to USB.
     */
    private String mIPAddress;

    /**
     * Bound to the main looper when the object is built, so it can be created on any thread;
     * anything posted to it runs on the main thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Same as the three-argument init with ESC/I level 2. The USB driver is fetched before the
     * native library starts so that open can hand it over.
     */
    public boolean init(boolean isDebugLog, Context context) {
        mUsbDriver = UsbDriver.getInstance(context);
        return initLibraryJNI(isDebugLog, 2);
    }

    /** ****************************************************************************************************
     * <p/>
     * Initialize the scanner library.
     *
     * @param isDebugLog Specify true to output the log.
     * @param context    Specify application context.
     * @param esciLevel  Specify the ESC/I level.
     * @return True if the library initialization is successful.
     * ****************************************************************************************************
     */

    public boolean init(boolean isDebugLog, Context context, int esciLevel) {
        // The driver is kept even when the native initialisation returns false.
        mUsbDriver = UsbDriver.getInstance(context);
        return initLibraryJNI(isDebugLog, esciLevel);
    }

    /**
     * Leaves mUsbDriver as it was, so only the network path of open works unless an earlier init
     * already fetched a driver.
     */
    public boolean initWithoutUSBSupport(boolean isDebugLog) {
        return initLibraryJNI(isDebugLog, 2);
    }

    /**
     * Only the native side is torn down. Listeners, the USB driver, the device path and the IP
     * address stay set on this object.
     */
    public boolean destory() {
        return destoryLibraryJNI();
    }

    /**
     * The connection comes from fields set beforehand. The IP address is checked first, then the
     * USB driver with the device path, which is null if setDevicePath was never called.
     */
    public ErrorCode open() {

        // registerLooper is posted, not called, so it runs later on the main thread. When open
        // itself runs on the main thread, it runs only after open returns, and therefore after
        // openJNI. It is posted even when open then fails.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                registerLooper();
            }
        });
        if (mIPAddress != null) {
            // The network path hands no USB driver to the native open.
            return ErrorCode.fromInt(openJNI("", mIPAddress, null));

        } else if (mUsbDriver == null) {
            // The native open is never reached here, but registerLooper has already been posted.
            return ErrorCode.kEPSErrorInvalidParameter;

        } else {

            // mDeviceName is passed as it stands, null included.
            return ErrorCode.fromInt(openJNI(mDeviceName, null, mUsbDriver));
        }
    }

    /** ****************************************************************************************************
     * <p/>
     * Start scanning operation.
     * <p/>
     * REMARK
     * This method can work when the scanner is opened.
     *
     * @param saveFolder Specify a folder to store the scanned images.
     * @return The result of the scanning.
     * @see #open
     * ****************************************************************************************************/
    public ErrorCode scan(String saveFolder) {

        // fromInt returns null for any native code with no matching constant, so every ErrorCode
        // this class returns may be null. Switching on such a result throws NullPointerException.
        return ErrorCode.fromInt(scanJNI(saveFolder));

    }

    public ErrorCode close() {
        return ErrorCode.fromInt(closeJNI());
    }

    public ErrorCode scheduleAutoFeedingModeTimeout() {
        return ErrorCode.fromInt(scheduleAutoFeedingModeTimeoutJni());
    }

    public void registerEventListner(EpsonScannerEventListner listner) {
        mEventListner = listner;
    }

    public void registerAutoFeedingModeEventListner(
            EpsonScannerAutoFeedingModeEventListner listner) {
        mAFMEventListner = listner;
    }

    public String getDevicePath() {
        return mDeviceName;
    }

    public String getIPAddress() {
        return mIPAddress;
    }

    public void setDevicePath(String name) {
        mDeviceName = name;
    }

    public void setIPAddress(String address) {
        mIPAddress = address;
    }

    /**
     * Returns nothing to the caller; notifyDidCancelScanning is the callback that reports a
     * cancelled scan.
     */
    public void cancel() {
        cancelJNI();
    }

    // The notify methods below are called from native code.
    private void notifyOnSaveToPath(String path, boolean isBackSide,
                                    int pageNumber) {
        // Nothing in Java calls these private methods, so native code finds them by name and
        // signature. Renaming one or changing its parameters still compiles but breaks that
        // lookup.
        if (mEventListner != null) {
            mEventListner.onSaveToPath(path, isBackSide, pageNumber);
        }
    }

    private void notifyDidPressButton() {
        if (mEventListner != null) {
            mEventListner.onPressScannerButton();
        }
    }

    private void notifyOnBeginAFMContinousScanning() {
        if (mAFMEventListner != null) {
            mAFMEventListner.onBeginAutoFeedingModeContinousScanning();
        }
    }

    private void notifyOnEndAFMContinousScanning() {
        if (mAFMEventListner != null) {
            mAFMEventListner.onEndAutoFeedingModeContinousScanning();
        }
    }

    private void notifyOnInterrputAFM(int error) {
        if (mAFMEventListner != null) {
            // The error goes through fromInt, so the listener receives null for a code with no
            // matching constant.
            mAFMEventListner.onInterrputAutoFeedingMode(ErrorCode
                    .fromInt(error));
        }
    }

    private void notifyOnEndAFM(int error) {
        if (mAFMEventListner != null) {
            // The same null rule applies here: an unknown code reaches the listener as null.
            mAFMEventListner.onEndAutoFeedingMode(ErrorCode.fromInt(error));
        }
    }

    private void notifyDidCancelScanning() {
        if (mEventListner != null) {
            mEventListner.onCancelScanning();
        }
    }

    public List<Integer> getAvailableList(String key) {
        return getAvailableListJNI(key);
    }

    public boolean setValueInt(String key, int value) {
        return setValueIntJNI(key, value);
    }

    /**
     * Takes the same key and value as setValueInt; only the native entry point differs.
     */
    public boolean setValueIntUpdateScannerStatus(String key, int value) {
        return setValueIntJNIDirect(key, value);
    }

    public boolean setValueBool(String key, boolean value) {
        return setValueBooleanJNI(key, value);
    }

    /**
     * Takes the same key and value as setValueBool; only the native entry point differs.
     */
    public boolean setValueBoolUpdateScannerStatus(String key, boolean value) {
        return setValueBooleanJNIDirect(key, value);
    }

    public boolean setValueSize(String key, int x, int y) {
        return setValueSizeJNI(key, x, y);
    }

    /**
     * The order is left, right, bottom, top, and it reaches the native side unchanged, so callers
     * must follow it exactly.
     */
    public boolean setValueRect(String key, int left, int right, int bottom,
                             int top) {
        return setValueRectJNI(key, left, right, bottom, top);
    }

    public boolean setValueArray(String key, byte values[]) {
        return setValueArrayJNI(key, values);
    }

    /** ****************************************************************************************************
     * <p/>
     * Set the file name formats of the scanned images.
     *
     * @param formatFrontSide  Specify a format of file name of front images in C language.
     * @param formatBackSide   Specify a format of file name of back images in C language.
     * @param startSheetNumber Specify the first sheet number.
     * @see #setFileNameFormatJNI
     * ****************************************************************************************************/
    public void setFileNameFormat(String formatFrontSide, String formatBackSide,
                                  int startSheetNumber) {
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

    public boolean isOpened() {
        return isOpenedJNI();
    }

    public ErrorCode startAutoFeedingMode(String folderPath) {
        return ErrorCode.fromInt(startAFMJni(folderPath));
    }

    public ErrorCode stopAutoFeedingMode() {
        return ErrorCode.fromInt(stopAFMJni());
    }

    /**
     * Native method names and parameter types must match the symbols in epsonscan2 exactly, odd
     * spellings included. A mismatch still compiles but throws UnsatisfiedLinkError on the first
     * call.
     */
    private native boolean initLibraryJNI(
            boolean isDebugLog, int esciLevel);

    private native boolean destoryLibraryJNI();

    /************************************************************
     * @param name            USB device name.
     * @param deviceIPAddress IP address of a network scanner.
     * @param device          USB driver.
     ***********************************************************/
    private native int openJNI(String name,
                               String deviceIPAddress, UsbDriver device);

    private native List<Integer> getAvailableListJNI(String key);

    private native boolean setValueIntJNI(String key, int value);

    private native boolean setValueIntJNIDirect(String key, int value);

    private native boolean setValueBooleanJNI(String key, boolean value);

    private native boolean setValueBooleanJNIDirect(String key, boolean value);

    private native boolean setValueArrayJNI(String key, byte values[]);

    private native boolean setValueSizeJNI(String key, int x, int y);

    private native boolean setValueRectJNI(String key, int left, int right,
                                        int bottom, int top);

    // Get native value.
    private native int getValueIntJNI(String key);

    // Get native value.
    private native boolean getValueBooelanJNI(String key);

    // Get native value.
    public native String getValueStringJni(String key);

    private native void setFileNameFormatJNI(String formatFrontSide,
                                             String formatBackSide, int startSheetNumber);

    /** ****************************************************************************************************
     * <p/>
     * Start scanning operation.
     * <p/>
     * REMARK
     * This method can work after scanner is opened.
     *
     * @param saveFolder Specify a folder to store the scanned images.
     * @return 0 if scanning is successful. other value if error occurs.
     * @see #open
     * ****************************************************************************************************/
    private native int scanJNI(String saveFolder);

    private native void cancelJNI();

    public native int setLut(int num);

    private native int closeJNI();

    public native int[] getMaxScanSize();

    private native int doCalibrationJNI();

    private native int doCleaningJNI();

    private native boolean isOpenedJNI();

    private native int startAFMJni(String folderPath);

    private native int stopAFMJni();

    private native int scheduleAutoFeedingModeTimeoutJni();

    /**
     * Called only through the main-thread post in open.
     */
    private native void registerLooper();

    /**
     * Static, unlike the other native methods, so it needs no EpsonScanner instance.
     */
    public static native int[] getLut(int num);
}
