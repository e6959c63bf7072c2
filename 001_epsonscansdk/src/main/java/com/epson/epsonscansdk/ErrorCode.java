package com.epson.epsonscansdk;

/**
 * This contains error code related with this library.
 *
 */
public enum ErrorCode {
    /**
     * No error.
     */
    kEPSErrorNoError(0x0000),

    /**
     * Fatal error.
     */
    kEPSErrorFatalError(0x0001),

    /**
     * Invalid parameter.
     */
    kEPSErrorInvalidParameter(0x0002),

    /**
     * Memory error.
     */
    kEPSErrorMemoryError(0x0064),

    /**
     * Sequence error.
     */
    kEPSErrorSequenceError(0x0065),

    /**
     * File write error.
     */
    kEPSErrorFileWriteError(0x0066),

    /**
     * File read error.
     */
    kEPSErrorFileReadError(0x0067),

    /**
     * Scan area too large error.
     */
    kEPSErrorScanAreaTooLargeError(0x0068),

    /**
     * Data send failure.
     */
    kEPSErrorDataSendFailure(0x00C8),

    /**
     * Data receive failure.
     */
    kEPSErrorDataReceiveFailure(0x00C9),

    /**
     * Invalid response.
     */
    kEPSErrorInvalidResponse(0x00CA),

    /**
     * Device open error.
     */
    kEPSErrorDeviceOpenError(0x00CB),

    /**
     * Device in use.
     */
    kEPSErrorDeviceInUse(0x012C),

    /**
     * Device in busy.
     */
    kEPSErrorDeviceInBusy(0x012D),

    /**
     * Paper Empty.
     */
    kEPSErrorPaperEmpty(0x012E),

    /**
     * Paper Jam.
     */
    kEPSErrorPaperJam(0x012F),

    /**
     * Paper Double Feed.
     */
    kEPSErrorPaperDoubleFeed(0x0130),

    /**
     * Cover open.
     */
    kEPSErrorCoverOpen(0x0131),

    /**
     * Tray close.
     */
    kEPSErrorTrayClose(0x0133),

    /**
     * CR lock.
     */
    kEPSErrorCRLock(0x0134),

    /**
     * Lamp error.
     */
    kEPSErrorLampError(0x0135),

    /**
     * Lamp time.
     */
    kEPSErrorLampTime(0x0136),

    /**
     * Authorization failure.
     */
    kEPSErrorAuthFailure(0x0137),

    /**
     * No permission.
     */
    kEPSErrorNoPermission(0x0138),

    /**
     * Low Battery.
     */
    kEPSErrorLowBattery(0x0139),

    /**
     * Focus error.
     */
    kEPSErrorFocusError(0x013A),

    /**
     * Device fatal error.
     */
    kEPSErrorDeviceFatalError(0x013B),

    /**
     * CR sheet sensor error.
     */
    kEPSErrorCRSheetSensorError(0x013C),

    /**
     * Paper protection.
     */
    kEPSErrorPaperProtect(0x013D),

    /**
     * GAP sensor error.
     */
    kEPSErrorGAPSensorError(0x013E),

    /**
     * Paper Double Feed 2.
     */
    kEPSErrorPaperDoubleFeed2(0x013F),

    /**
     * Paper Pose Error.
     */
    kEPSErrorPoseError(0x0140),

    /**
     * Separation Lever Error.
     */
    kEPSErrorSeparationLeverError(0x0141),

    /**
     * ET sensor error.
     */
    kEPSErrorETSensorError(0x0142),

    /**
     * ADF Lift error.
     */
    kEPSErrorADFLiftError(0x0143),

    /**
     * User authorization enabled.
     */
    kEPSErrorUserAuthEnabled(0x0144),

    /**
     * Print stacker error.
     */
    kEPSErrorPrintStackerError(0x0145),

    /**
     * Paper Remove error.
     */
    kEPSErrorPaperRemoveError(0x0146),

    /**
     * PE sensor error.
     */
    kEPSErrorPESensorError(0x0148),

    /**
     * Auto feeding mode timeout error.
     */
    kEPSErrorAutoFeedingModeTimeoutError(0x190);

    /**
     * Numeric error code.
     */
    private final int code;

    /**
     * Each constant carries the number the native layer returns. The numbers have gaps, 0x0132 and
     * 0x0147 among them, so the ordinal cannot stand in for the code.
     */
    private ErrorCode(int code) {
        this.code = code;
    }

    /**
     * Codes are unique, so fromInt(x.getCode()) returns x for every constant.
     */
    public int getCode() {
        return this.code;
    }

    /**
     * Return the error code from integer code.
     *
     * @param id Numeric error code.
     * @return The matching error code, or null if none matches.
     */
    public static ErrorCode fromInt(int id) {
        // This is a linear search over values(), which copies the array on every call; with about
        // forty constants that costs little. For example, fromInt(0x012E) gives
        // kEPSErrorPaperEmpty and fromInt(0x0132) gives null.
        for (ErrorCode type : values()) {
            if (type.getCode() == id) {
                return type;
            }
        }
        // Reached for any unknown code, negative numbers included. Callers must check for null
        // before calling getCode or switching on the result.
        return null;
    }

}
