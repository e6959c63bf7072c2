/*
 * Describes one USB scanner by its device path and vendor and product IDs. From the two IDs it
 * works out a display name, whether USB reset is supported, and which bulk transfer mode to use.
 * Each of these checks first requires the vendor ID to equal UsbDriver.VENDOR_ID and otherwise
 * falls back to a default. The class is Parcelable so profiles can be passed between Android
 * components; writeToParcel and the Parcel constructor must handle the fields in the same order.
 * Profiles sort by device path.
 */
package com.epson.epsonscansdk.usb;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 接続する機器のプロファイル。
 * <p>
 * 概要：プロファイルにはハードウェアパス、ベンダーID、プロダクトIDがあります。
 */
public class UsbProfile implements Comparable, Parcelable {

    /** USB転送モード */
    public enum UsbBulkTransferMode {
        /**
         * Returned by getUsbTransferMode for product 0x0150 only.
         */
        BULKTRANSFER_DIV,               //!< 分割転送
        BULKTRANSFER_NORMAL,            //!< 通常転送
    }

    /**
     * Serves as the sort key in compareTo.
     */
    private String devicePath;                      // 機器のハードウェアパス
    private int vendorId;                           // 機器のベンダID
    private int productId;                          // 機器のプロダクトID

    /**
     * プライベートコンストラクタ。引数なしでのインスタンス化を抑制します。
     */
    @SuppressWarnings("unused")
    private UsbProfile() {
    }

    /**
     * オブジェクト初期化コンストラクタ。
     *
     * @param devicePath ハードウェアパス
     * @param vendorId ベンダID
     * @param productId プロダクトID
     */
    public UsbProfile(String devicePath, int vendorId, int productId) {
        this.devicePath = devicePath;
        this.vendorId = vendorId;
        this.productId = productId;
    }

    //==========================================================================
    //  Parcelを取得した時オブジェクトを復元する。
    //==========================================================================
    protected UsbProfile(Parcel in) {
        // The read order must match writeToParcel exactly; swapping the two ints would swap vendor
        // and product IDs.
        devicePath = in.readString();
        vendorId = in.readInt();
        productId = in.readInt();
    }
    //==========================================================================
    //  オブジェクトをParcelに書き込む。
    //==========================================================================
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(devicePath);
        dest.writeInt(vendorId);
        dest.writeInt(productId);
    }
    //==========================================================================
    //  特殊なオブジェクトが含まれる場合に指定。通常は0を返す。
    //==========================================================================
    @Override
    public int describeContents() {
        // Zero because the parcel carries only a string and two ints, with no file descriptors.
        return 0;
    }
    //==========================================================================
    //  CREATORを実装したオブジェクトをParcelに入れる時。
    //==========================================================================
    public static final Creator<UsbProfile> CREATOR = new Creator<UsbProfile>() {
        //====== 新しいParcelable クラスのインスタンス生成 ======
        @Override
        public UsbProfile createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which reads the fields in written order.
            return new UsbProfile(in);
        }
        //====== 渡された生成する配列の長さによる配列の生成が必要 ======
        @Override
        public UsbProfile[] newArray(int size) {
            // The framework fills the array; its slots start out null.
            return new UsbProfile[size];
        }
    };


    @Override
    public int compareTo(Object profile) {
        UsbProfile target = (UsbProfile) profile;
        // Lexicographic path order; a null path or a non-UsbProfile argument throws.
        return this.devicePath.compareTo(target.devicePath);
    }

    /**
     * ハードウェアパスを取得します。
     *
     * @return ハードウェアパス
     */
    public String getDevicePath() {
        return devicePath;
    }

    /**
     * 機器名を取得します。
     *
     * @return 機器名
     */
    public String getProductName() {
        // Kept when the vendor ID does not match.
        String productName = "***";
        if (vendorId == UsbDriver.VENDOR_ID) {
            switch (productId) {
                case 0x0150:    productName = "DS-560";             break;
                case 0x0152:    productName = "DS-40";              break;
                case 0x0155:    productName = "DS-530";             break;
                case 0x0156:    productName = "ES-400";             break;
                case 0x0157:    productName = "DS-570W/ES-500W";    break;
                case 0x015A:    productName = "DS-360W/ES-300W";    break;
                case 0x015C:    productName = "DS-1630";            break;
                case 0x015E:    productName = "DS-1660W";           break;
                case 0x0160:    productName = "DS-70";              break;
                case 0x0166:    productName = "DS-80W";             break;
                case 0x0167:    productName = "DS-535";             break;
                case 0x0169:    productName = "DS-575W";            break;
                case 0x016C:    productName = "ES-50";              break;
                case 0x016D:    productName = "ES-55R";             break;
                case 0x016E:    productName = "ES-60W";             break;
                case 0x016F:    productName = "ES-65WR";            break;
                case 0x0176:    productName = "ES-500WR";           break;
                case 0x0177:    productName = "ES-300WR";           break;
                case 0x017A:    productName = "DS-535H";            break;
                case 0x017B:    productName = "DS-31100";           break;
                case 0x017C:    productName = "DS-31200";           break;
                case 0x017E:    productName = "DS-730N";            break;
                case 0x017F:    productName = "ES-580W";            break;
                case 0x0180:    productName = "RR-600W";            break;
                case 0x0181:    productName = "ES-400II";           break;
                case 0x0182:    productName = "DS-530II";           break;
                case 0x0183:    productName = "DS-535II";           break;
                case 0x0184:    productName = "DS-531";             break;
                case 0x0185:    productName = "ES-500WII";          break;
                case 0x0186:    productName = "DS-570WII";          break;
                case 0x0187:    productName = "DS-575WII";          break;
                case 0x0188:    productName = "DS-571W";            break;
                case 0x0189:    productName = "DS-770II";           break;
                case 0x018A:    productName = "DS-775II";           break;
                case 0x018D:    productName = "DS-790WN";           break;
                default:
                    // Unknown product IDs get a lowercase hex suffix with no leading zeros, so
                    // 0x01A0 gives "PID:1a0".
                    productName = "EPSON USB Scanner PID:" + Integer.toHexString(productId);
            }
        }
        return productName;
    }

    /**
     * USBリセットが対応されてる機器かチェックします。
     * @return リセット対応機器の場合true
     */
    public boolean isUsbResetSupported() {
        // Only product 0x017A returns true; every other product and vendor returns false.
        if (vendorId == UsbDriver.VENDOR_ID) {
            switch (productId) {
                case 0x017A:    return true;    // DS-535H
            }
        }
        return false;
    }

    /**
     * 転送モードを取得します。
     * @return 転送モード
     */
    public UsbBulkTransferMode getUsbTransferMode() {
        // Only product 0x0150 uses divided transfer.
        if (vendorId == UsbDriver.VENDOR_ID) {
            switch (productId) {
                case 0x0150:    return UsbBulkTransferMode.BULKTRANSFER_DIV;    // DS-560
            }
        }
        // Every other product, including those of other vendors, uses normal transfer.
        return UsbBulkTransferMode.BULKTRANSFER_NORMAL;
    }

}
