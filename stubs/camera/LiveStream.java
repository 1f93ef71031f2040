package camera;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the dash camera's UDP live view (ports 9090 and 9091, fixed by the app): "live=N"
 * on 9090 makes the camera send channel N's frames back to the sender, each as a datagram that
 * starts "--jpeg--" with the JPEG size as a little-endian int in bytes 8-11 and the first bytes of
 * the JPEG, then the rest in datagrams of at most 1024 bytes. "cmd=udp_keep_alive" on 9091 from
 * the same host keeps the stream going; after 5 s without one it stops.
 */
class LiveStream {
    private static final int MAX_DATAGRAM = 1024;
    private static final long TIMEOUT_MS = 5000;

    private final CameraState state;
    private final DatagramSocket video;
    private final DatagramSocket keepAlive;
    /** Per client: its channel, and when it was last heard from. */
    private final Map<SocketAddress, long[]> clients = new ConcurrentHashMap<>();

    LiveStream(CameraState state, InetAddress host) throws IOException {
        this.state = state;
        video = new DatagramSocket(new InetSocketAddress(host, 9090));
        keepAlive = new DatagramSocket(new InetSocketAddress(host, 9091));
        CameraServer.daemon(this::receiveRequests);
        CameraServer.daemon(this::receiveKeepAlives);
        CameraServer.daemon(this::sendFrames);
    }

    private void receiveRequests() {
        byte[] buffer = new byte[256];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                video.receive(packet);
                String request = new String(buffer, 0, packet.getLength(), StandardCharsets.US_ASCII).trim();
                if (request.startsWith("live=")) {
                    try {
                        clients.put(packet.getSocketAddress(),
                                new long[]{Integer.parseInt(request.substring(5)), System.currentTimeMillis()});
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        } catch (IOException closed) {
        }
    }

    private void receiveKeepAlives() {
        byte[] buffer = new byte[256];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                keepAlive.receive(packet);
                if (new String(buffer, 0, packet.getLength(), StandardCharsets.US_ASCII).trim().equals("cmd=udp_keep_alive")) {
                    for (Map.Entry<SocketAddress, long[]> client : clients.entrySet()) {
                        if (((InetSocketAddress) client.getKey()).getAddress().equals(packet.getAddress())) {
                            client.getValue()[1] = System.currentTimeMillis();
                        }
                    }
                }
            }
        } catch (IOException closed) {
        }
    }

    private void sendFrames() {
        try {
            while (!video.isClosed()) {
                for (Map.Entry<SocketAddress, long[]> client : clients.entrySet()) {
                    try {
                        if (System.currentTimeMillis() - client.getValue()[1] > TIMEOUT_MS) {
                            clients.remove(client.getKey());
                        } else {
                            send(state.frame((int) client.getValue()[0]), client.getKey());
                        }
                    } catch (IOException e) {
                        clients.remove(client.getKey());
                    }
                }
                Thread.sleep(100);
            }
        } catch (InterruptedException stopped) {
        }
    }

    private void send(byte[] jpeg, SocketAddress client) throws IOException {
        byte[] header = new byte[MAX_DATAGRAM];
        System.arraycopy("--jpeg--".getBytes(StandardCharsets.US_ASCII), 0, header, 0, 8);
        for (int i = 0; i < 4; i++) {
            header[8 + i] = (byte) (jpeg.length >> (8 * i));
        }
        int first = Math.min(jpeg.length, MAX_DATAGRAM - 12);
        System.arraycopy(jpeg, 0, header, 12, first);
        video.send(new DatagramPacket(header, 12 + first, client));
        for (int offset = first; offset < jpeg.length; offset += MAX_DATAGRAM) {
            video.send(new DatagramPacket(jpeg, offset, Math.min(MAX_DATAGRAM, jpeg.length - offset), client));
        }
    }

    boolean isStreaming() {
        return !clients.isEmpty();
    }

    /** cmd_disconnect_socket: every stream ends. */
    void disconnect() {
        clients.clear();
    }

    void close() {
        video.close();
        keepAlive.close();
    }
}
