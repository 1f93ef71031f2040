package camera;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the dash camera's notification socket (TCP port 6000, fixed by the app): each
 * client gets "$Keep Alive$" every second and the camera's events, one message per write with one
 * trailing byte, spaced so that the app reads each one alone.
 */
class NotifySocket {
    private final ServerSocket server;
    private final Map<Socket, BlockingQueue<String>> clients = new ConcurrentHashMap<>();

    NotifySocket(InetAddress host) throws IOException {
        server = new ServerSocket(6000, 50, host);
        CameraServer.daemon(this::accept);
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = server.accept();
                BlockingQueue<String> queue = new LinkedBlockingQueue<>();
                clients.put(socket, queue);
                CameraServer.daemon(() -> write(socket, queue));
            }
        } catch (IOException closed) {
        }
    }

    private void write(Socket socket, BlockingQueue<String> queue) {
        try (Socket s = socket) {
            OutputStream out = s.getOutputStream();
            while (true) {
                String message = queue.poll(1, TimeUnit.SECONDS);
                out.write(((message == null ? "$Keep Alive$" : message) + "\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(200);
            }
        } catch (IOException | InterruptedException e) {
            clients.remove(socket);
        }
    }

    void send(String message) {
        for (BlockingQueue<String> queue : clients.values()) {
            queue.add(message);
        }
    }

    void close() throws IOException {
        server.close();
        for (Socket socket : clients.keySet()) {
            socket.close();
        }
    }
}
