/*
 * Holds one discovered network device's address and model name, as built by NetFinder.received,
 * and orders such profiles by host name.
 */
package com.epson.epsonscansdk.net;

import java.net.InetAddress;

/**
 * 通信する機器のプロファイル。
 * <p>
 * 概要：プロファイルにはIPアドレス、機器名があります。
 */
public class NetProfile implements Comparable {

    private InetAddress inetAddress;        // IPアドレス
    /**
     * Empty when the reply held no model marker.
     */
    private String productName;             // 機種名「ES-300WR」。取得できない場合は空で返ります。

    /**
     * プライベートコンストラクタ。引数なしでのインスタンス化を抑制します。
     */
    @SuppressWarnings("unused")
    private NetProfile() {
    }

    /**
     * オブジェクト初期化コンストラクタ。
     *
     * @param inetAddress IPアドレス
     * @param productName 機種名
     */
    public NetProfile(InetAddress inetAddress, String productName) {
        this.inetAddress = inetAddress;
        this.productName = productName;
    }

    @Override
    public int compareTo(Object profile) {
        NetProfile target = (NetProfile) profile;
        // ホスト名でソートする
        return this.inetAddress.getHostName().compareTo(target.inetAddress.getHostName());
    }

    /**
     * IPアドレスを取得します。
     *
     * @return この機器のIPアドレス
     */
    public String getIPAddress() {
        return inetAddress.getHostAddress();
    }

    /**
     * 機種名を取得します。
     *
     * @return この機器の機種名
     */
    public String getDeviceName() {
        return productName;
    }
}
