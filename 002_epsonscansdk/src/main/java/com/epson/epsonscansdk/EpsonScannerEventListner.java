/*
 * Receives scanner events relayed by EpsonScanner's private notify methods, one listener at a
 * time.
 */
package com.epson.epsonscansdk;

public interface EpsonScannerEventListner {
    // event listner
    void onSaveToPath(String path, boolean isBackSide, int pageNumber);
    void onPressScannerButton();
    void onCancelScanning();
}
