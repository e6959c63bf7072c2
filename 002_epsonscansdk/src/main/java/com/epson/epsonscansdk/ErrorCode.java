/*
 * Maps the native library's integer status codes to named constants; the codes are grouped by
 * hundreds and have gaps, so for example 306 has no constant. fromInt turns a raw code back into a
 * constant.
 */
package com.epson.epsonscansdk;

public enum ErrorCode {
    kEPSErrorNoError(0),
    kEPSErrorFatalError(1),
    kEPSErrorInvalidParameter(2),
    kEPSErrorMemoryError(100),
    kEPSErrorSequenceError(101),
    kEPSErrorFileWriteError(102),
    kEPSErrorFileReadError(103),
    kEPSErrorScanAreaTooLargeError(104),

    kEPSErrorDataSendFailure(200),
    kEPSErrorDataReceiveFailure(201),
    kEPSErrorInvalidResponse(202),
    kEPSErrorDeviceOpenError(203),

    kEPSErrorDeviceInUse(300),
    kEPSErrorDeviceInBusy(301),

    kEPSErrorPaperEmpty(302),
    kEPSErrorPaperJam(303),
    kEPSErrorPaperDoubleFeed(304),
    kEPSErrorCoverOpen(305),
    kEPSErrorTrayClose(307),
    kEPSErrorCRLock(308),
    kEPSErrorLampError(309),
    kEPSErrorLampTime(310),
    kEPSErrorAuthFailure(311),
    kEPSErrorNoPermission(312),
    kEPSErrorLowBattery(313),
    kEPSErrorFocusError(314),
    kEPSErrorDeviceFatalError(315),
    kEPSErrorCRSheetSensorError(316),
    kEPSErrorPaperProtect(317),
    kEPSErrorGAPSensorError(318),
    kEPSErrorPaperDoubleFeed2(319),
    kEPSErrorPoseError(320),
    kEPSErrorSeparationLeverError(321),
    kEPSErrorETSensorError(322),
    kEPSErrorADFLiftError(323),
    kEPSErrorUserAuthEnabled(324);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Linear search over values(); an unmatched code yields null rather than an exception, e.g.
     * fromInt(306) compares against every constant, finds no match and returns null.
     */
    public static ErrorCode fromInt(int id) {
        for (ErrorCode type : ErrorCode.values()) {
            if (type.getCode() == id) {
                return type;
            }
        }
        return null;
    }
}
