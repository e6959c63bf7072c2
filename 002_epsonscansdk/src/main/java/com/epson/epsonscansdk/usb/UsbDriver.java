/*
 * Keeps one application-wide driver that lists attached USB devices whose vendor id equals
 * VENDOR_ID as sorted UsbProfile objects. It also opens or closes one device by its path, claiming
 * all of that device's interfaces. At most one connection is held: a successful openDevice
 * replaces the previous one, and closeDevice drops it.
 */
package com.epson.epsonscansdk.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * USB接続の機器を扱うドライバ。
 * <p>
 * 概要：接続中の対応機器を一覧し、ネイティブライブラリのためにハードウェアパスで機器を開きます。
 */
public class UsbDriver {

    static final int VENDOR_ID = 0x04B8;                           // 対応機器のベンダID

    private static UsbDriver instance = null;                      // 唯一のインスタンス
    private UsbManager usbManager;                                  // USBマネージャ
    /**
     * Set only by openDevice after every interface is claimed; null when nothing is open.
     */
    private UsbDeviceConnection connection = null;                  // 開いている機器との接続

    /**
     * コンストラクタ。
     *
     * @param context コンテキスト
     */
    private UsbDriver(Context context) {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * インスタンスを取得します。
     *
     * @param context コンテキスト
     * @return アプリケーションコンテキストのUSBマネージャを使うインスタンス
     */
    public static synchronized UsbDriver getInstance(Context context) {
        // One driver serves the whole application, built on the application context.
        if (instance == null) {
            // Once the instance exists, the context of later calls is ignored.
            instance = new UsbDriver(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 接続中の対応機器を取得します。
     *
     * @return 対応機器のプロファイル一覧（ハードウェアパス順）
     */
    public List<UsbProfile> getUsbProfileList() {
        List<UsbProfile> profiles = new ArrayList<>();
        // getDeviceList is keyed by device name in no set order, hence the sort below.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            // Devices of other vendors are left out.
            if (device.getVendorId() == VENDOR_ID) {
                profiles.add(new UsbProfile(device.getDeviceName(), device.getVendorId(), device.getProductId()));
            }
        }
        Collections.sort(profiles);
        return profiles;
    }

    /**
     * ハードウェアパスで機器を開きます。ネイティブライブラリから呼ばれます。
     *
     * @param devicePath ハードウェアパス
     * @return 開けた場合true
     */
    public synchronized boolean openDevice(String devicePath) {
        // The map's keys are device names, so the path finds the device directly.
        UsbDevice device = usbManager.getDeviceList().get(devicePath);
        // An unknown path, or a device that the app has no permission for, can't be opened.
        if (device == null || !usbManager.hasPermission(device)) {
            return false;
        }
        UsbDeviceConnection opened = usbManager.openDevice(device);
        if (opened == null) {
            return false;
        }
        // Each interface is claimed with force, detaching any kernel driver. If one fails, the new
        // connection is closed and the old one stays as it was.
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (!opened.claimInterface(device.getInterface(i), true)) {
                opened.close();
                return false;
            }
        }
        // Closing the old connection only here means a failed open never loses the one already
        // held.
        closeDevice();
        connection = opened;
        return true;
    }

    /**
     * 開いている機器を閉じます。ネイティブライブラリから呼ばれます。
     */
    public synchronized void closeDevice() {
        // Does nothing when no device is open, so it can be called again.
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }
}
