package com.epson.epsonscansdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nativestub.NetScannerStub;

@RunWith(RobolectricTestRunner.class)
public class NetFinderTest {
    @Test
    public void findsBothScannersOnTheLoopbackNetwork() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This machine's network: 127.0.0.1/8, with the first octet in the low byte.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        dhcp.netmask = 0x000000FF;
        shadowOf(context.getSystemService(WifiManager.class)).setDhcpInfo(dhcp);

        try (NetScannerStub first = new NetScannerStub("127.0.0.3", "DS-790WN");
             NetScannerStub second = new NetScannerStub("127.0.0.2", "ES-580W")) {
            NetFinder finder = new NetFinder(context);
            finder.broadcastDiscoveryPacket();
            List<NetProfile> found = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                found.add(finder.received());
            }
            // A third call gives null once both replies are taken.
            assertNull(finder.received());
            Collections.sort(found);

            assertEquals("127.0.0.2", found.get(0).getIPAddress());
            // The device name is the reply text, "EPSON " followed by the model.
            assertEquals("EPSON ES-580W", found.get(0).getDeviceName());
            assertEquals("127.0.0.3", found.get(1).getIPAddress());
            assertEquals("EPSON DS-790WN", found.get(1).getDeviceName());
        }
    }
}
