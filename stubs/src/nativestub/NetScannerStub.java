/*
 * STAND-IN for a scanner on the network that answers NetFinder's discovery. It listens on UDP
 * port 161 (a broadcast on the loopback network included) and answers each datagram with a reply
 * that carries "EPSON " and its model name, sent from a loopback address of its own, so that
 * several of them can answer at once. It sends only on this machine.
 */
package nativestub;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

public class NetScannerStub implements Closeable {
    private final DatagramSocket listener;
    private final DatagramSocket sender;

    /** Starts answering at once; address is a loopback address such as 127.0.0.2. */
    public NetScannerStub(String address, String modelName) throws IOException {
        listener = new DatagramSocket(null);
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(161));
        sender = new DatagramSocket(new InetSocketAddress(address, 0));
        byte[] reply = ("EPSON " + modelName).getBytes(StandardCharsets.US_ASCII);
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                while (true) {
                    DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                    listener.receive(request);
                    // Any datagram, whatever it holds, gets bare ASCII text back, whereas an SNMP
                    // agent on port 161 answers only well-formed requests, and with an encoded
                    // response.
                    sender.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                }
            } catch (SocketException closed) {
                // close() ends the loop.
            } catch (IOException e) {
                e.printStackTrace();
            }
        }, "net scanner " + address);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() {
        listener.close();
        sender.close();
    }
}
