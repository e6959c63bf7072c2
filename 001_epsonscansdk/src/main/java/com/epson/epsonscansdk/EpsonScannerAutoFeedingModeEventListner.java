package com.epson.epsonscansdk;

/**
 * Listner for AutoFeedingMode to communicate with native. This interface
 * handles callback as below.
 * <ul>
 * <li>Begin AutoFeedingMode continuous scanning.</li>
 * <li>End AutoFeedingMode continuous scanning</li>
 * <li>Interrupt AutoFeedingMode</li>
 * <li>End AutoFeedingMode</li>
 * </ul>
 *
 **/
public interface EpsonScannerAutoFeedingModeEventListner {
    /**
     * Callback when AutoFeedingMode continuous scanning begins.
     */
    public void onBeginAutoFeedingModeContinousScanning();

    /**
     * Callback when AutoFeedingMode continuous scanning completes.
     */
    public void onEndAutoFeedingModeContinousScanning();

    /**
     * Callback when AutoFeedingMode is interrupted.
     *
     * @param errorCode When the scanning error occurs, the error information is
     *                  output.
     */
    public void onInterrputAutoFeedingMode(ErrorCode errorCode);

    /**
     * Callback when AutoFeedingMode completes.
     *
     * @param errorCode When the scanning error occurs, the error information is
     *                  output.
     */
    public void onEndAutoFeedingMode(ErrorCode errorCode);
}
