package camera;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the dash camera's notification socket (TCP port 6000, fixed by the app): each
 * client gets "$Keep Alive$" every second and the camera's events, one message per write with one
 * trailing byte, spaced so that the app reads each one alone.
 */
class NotifySocket {
    private final ServerSocket server;
    private final List<BlockingQueue<String>> clients = new CopyOnWriteArrayList<>();
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();

    NotifySocket(InetAddress host) throws IOException {
        server = new ServerSocket(6000, 50, host);
        CameraServer.daemon(this::accept);
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = server.accept();
                BlockingQueue<String> queue = new LinkedBlockingQueue<>();
                clients.add(queue);
                sockets.add(socket);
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
            clients.remove(queue);
            sockets.remove(socket);
        }
    }

    void send(String message) {
        for (BlockingQueue<String> queue : clients) {
            queue.add(message);
        }
    }

    void close() throws IOException {
        server.close();
        for (Socket socket : sockets) {
            socket.close();
        }
    }
}
