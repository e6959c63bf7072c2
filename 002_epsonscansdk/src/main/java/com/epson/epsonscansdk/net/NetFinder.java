/*
 * Finds scanners on the local network by broadcasting a fixed UDP request to port 161 and reading
 * the replies one at a time. The constructor opens a single broadcast-enabled socket with a
 * half-second receive timeout, and every method shares it. broadcastDiscoveryPacket sends the
 * request to the Wi-Fi network's broadcast address. The caller then calls received repeatedly,
 * turning each reply into a NetProfile, until it returns null. close releases the socket, after
 * which sending does nothing and received returns null.
 */
package com.epson.epsonscansdk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * ネットワーク越しに機器を検索します。
 * <p>
 * 概要：ネットワーク内にある対応機器のIPアドレス一覧を取得します。
 */
public class NetFinder {

    /**
     * Stays null if the constructor could not create the socket, and is reset to null by close;
     * broadcastDiscoveryPacket checks for this, while received relies on its catch blocks.
     */
    private DatagramSocket socket = null;
    /**
     * Used only as the destination port; the socket itself binds to any free local port, and
     * replies come back to that port.
     */
    static final int PORT = 161;                                    // 送受信ポート番号
    private Context context;                                        // コンテキスト

    // SNMP GetRequest (community "public")
    final static byte[] DISCOVERY_BYTES = {
            0x30, 0x2c, 0x02, 0x01, 0x00, 0x04, 0x06, 0x70, 0x75, 0x62, 0x6c,
            0x69, 0x63, (byte) 0xa0, 0x1f, 0x02, 0x04, 0x30, (byte) 0xb1, (byte) 0xf0, 0x32,
            0x02, 0x01, 0x00, 0x02, 0x01, 0x00, 0x30, 0x11, 0x30, 0x0f,
            0x06, 0x0b, 0x2b, 0x06, 0x01, 0x02, 0x01, 0x19, 0x03, 0x02, 0x01, 0x03,
            0x01, 0x05, 0x00
    };

    /**
     * コンストラクタ。
     *
     * @param context コンテキスト。
     */
    public NetFinder(Context context) {
        // Kept for the system-service lookups in getBroadcastAddress.
        this.context = context;
        try {
            socket = new DatagramSocket();
            // Without broadcast enabled, sending to the broadcast address would fail.
            socket.setBroadcast(true);
            // The timeout is what lets received return null once replies stop arriving, instead of
            // blocking forever.
            socket.setSoTimeout(500);                                                                   // 0.5秒
        } catch (Exception e) {
            // A failure is only printed, so the object is still usable but later calls find no
            // socket.
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            // Releases the socket if the caller never called close; close ignores repeated calls.
            close();
        }
    }

    /**
     * ソケットを閉じます。検索を終えたら呼び出してください。
     */
    public void close() {
        // Clearing the field makes a second call a no-op.
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /**
     * ネットワークにパケットをブロードキャストします。
     */
    public void broadcastDiscoveryPacket() {
        if (socket == null) {
            return;
        }
        try {
            // The broadcast address is looked up on every send, so a network change between sends
            // is picked up.
            DatagramPacket packet = new DatagramPacket(DISCOVERY_BYTES, DISCOVERY_BYTES.length, getBroadcastAddress(), PORT);
            socket.send(packet);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * パケットを受信します。
     *
     * @return 受信した機器 nullが返った場合はデータなしを表します。
     */
    public NetProfile received() {
        byte[] receivedData = new byte[1024];
        DatagramPacket packet = new DatagramPacket(receivedData, receivedData.length);

        int recvDataNum = 0;
        try {
            // Blocks for at most the 0.5 second timeout.
            socket.receive(packet);
            recvDataNum = packet.getLength();
        } catch (SocketTimeoutException e) {
            // A timeout means no further replies, which the caller treats as the end of the
            // search.
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        InetAddress inetAddress = null;
        // Stays empty when the reply holds no marker.
        String productName = "";
        if (recvDataNum > 0) {
            inetAddress = packet.getAddress();
            // 応答データ内の "EPSON" 以降を機種名とする
            for(int i = 0; i < recvDataNum - "EPSON".length(); i++) {
                if ((receivedData[i+0] == 0x45) && (receivedData[i+1] == 0x50) && (receivedData[i+2] == 0x53) && (receivedData[i+3] == 0x4F) && (receivedData[i+4] == 0x4E)) {
                    // The name runs from the marker through the last received byte, decoded with
                    // the default charset; trim strips trailing padding and control bytes.
                    productName = new String(Arrays.copyOfRange(receivedData, i, recvDataNum)).trim();
                    break;
                }
            }
        }

        // A profile is returned even without a name; the address is null only for an empty
        // datagram.
        return new NetProfile(inetAddress, productName);
    }

    /**
     * ネットワークのブロードキャストアドレスを取得します。
     *
     * @return ネットワークのブロードキャストアドレス
     * @throws IOException InetAddress.getByAddress()で発生する例外を通知します。
     */
    private InetAddress getBroadcastAddress() throws IOException {
        // On newer systems, takes the broadcast address of the first IPv4 address on the first
        // Wi-Fi network that has one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] allNetwork = connectivityManager.getAllNetworks();
            if (allNetwork != null) {
                for (Network network : allNetwork) {
                    final NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                    if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        final LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
                        if (linkProperties != null && linkProperties.getInterfaceName() != null) {
                            NetworkInterface networkInterface = NetworkInterface.getByName(linkProperties.getInterfaceName());
                            if ((networkInterface != null) && (networkInterface.getInterfaceAddresses() != null)) {
                                for (InterfaceAddress address : networkInterface.getInterfaceAddresses()) {
                                    if (address.getAddress() instanceof Inet4Address) {
                                        return address.getBroadcast();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Fallback for older systems, or when no Wi-Fi network yields an address: derive the
        // address from DHCP data.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        // DhcpInfo stores the first octet in the lowest byte, so byte k is taken from bits 8k
        // upward.
        for ( int k = 0; k < 4; k++ )
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        return InetAddress.getByAddress(quads);
    }
}
