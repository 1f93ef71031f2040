package camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the dash camera (a device, not rebuilt), listening on one address of this machine
 * (loopback by default). It answers what the app sends from its own state (CameraState):
 * <ul>
 * <li>HTTP (port 80 unless given): POST req-cmd.cgi, req-get.cgi and req-set.cgi with the form
 * field (or header) Params=?..., and GET /sd/... for the files on its card;</li>
 * <li>HTTP 8081 "?cmd=cmd_disconnect_socket", HTTP 8082 "/req-set.cgi?lang=&datetime=...";</li>
 * <li>TCP 6000 notifications (NotifySocket), UDP 9090/9091 live view (LiveStream);</li>
 * <li>UDP 6201 discovery on the address and on its x.x.x.255 broadcast address, answered from
 * the address to port 6202 of the sender;</li>
 * <li>FTP (port 21 unless given, user guest/guest) into the card, through Apache FtpServer.</li>
 * </ul>
 * Usage: CameraServer [host [httpPort [ftpPort [sdDir]]]]; then "park" or
 * "drive LAT LON KMH" on standard input change what its sensors report.
 */
public class CameraServer {
    private final CameraState state;
    private final InetAddress host;
    private final int httpPort;
    private final List<HttpServer> httpServers = new ArrayList<>();
    private final List<DatagramSocket> discovery = new ArrayList<>();
    private final NotifySocket notifier;
    private final LiveStream live;
    private final FtpServer ftp;

    public CameraServer(String host, int httpPort, int ftpPort, File sdDir) throws IOException, FtpException {
        this.host = InetAddress.getByName(host);
        this.httpPort = httpPort;
        state = new CameraState(sdDir);
        httpServers.add(http(httpPort, this::handleMain));
        httpServers.add(http(8081, this::handleDisconnect));
        httpServers.add(http(8082, this::handleDateTime));
        notifier = new NotifySocket(this.host);
        live = new LiveStream(state, this.host);
        listenDiscovery(this.host);
        byte[] address = this.host.getAddress();
        if (address.length == 4 && address[3] != (byte) 255) {
            address[3] = (byte) 255;
            listenDiscovery(InetAddress.getByAddress(address));
        }
        ftp = ftp(ftpPort, sdDir);
    }

    public CameraServer(String host) throws IOException, FtpException {
        this(host, 80, 21, Files.createTempDirectory("camera-sd").toFile());
    }

    static void daemon(Runnable task) {
        daemonThread(task).start();
    }

    private static Thread daemonThread(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        return thread;
    }

    private interface Handler {
        String handle(HttpExchange exchange) throws IOException;
    }

    private HttpServer http(int port, Handler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.setExecutor(Executors.newCachedThreadPool(CameraServer::daemonThread));
        server.createContext("/", exchange -> {
            try {
                String reply = handler.handle(exchange);
                if (reply != null) {
                    respond(exchange, 200, "text/plain; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
                }
            } catch (IOException | RuntimeException e) {
                respond(exchange, 500, "text/plain; charset=utf-8", ("error : " + e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String handleMain(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/sd/")) {
            File root = state.getSd().getCanonicalFile();
            File file = new File(root, path.substring(4)).getCanonicalFile();
            if (!file.isFile() || !file.toPath().startsWith(root.toPath())) {
                respond(exchange, 404, "text/plain", new byte[0]);
            } else {
                String type = file.getName().endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
                respond(exchange, 200, type, Files.readAllBytes(file.toPath()));
            }
            return null;
        }
        String params = exchange.getRequestHeaders().getFirst("Params");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String field : body.split("&")) {
            if (field.startsWith("Params=")) {
                params = URLDecoder.decode(field.substring(7), "UTF-8");
            }
        }
        if (params == null) {
            respond(exchange, 404, "text/plain", new byte[0]);
            return null;
        }
        String address = exchange.getLocalAddress().getAddress().getHostAddress()
                + (httpPort == 80 ? "" : ":" + httpPort);
        return command(path.substring(1), params.startsWith("?") ? params.substring(1) : params, address);
    }

    private static Map<String, String> pairs(String query) {
        Map<String, String> pairs = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (!pair.isEmpty()) {
                int equals = pair.indexOf('=');
                pairs.put(equals < 0 ? pair : pair.substring(0, equals), equals < 0 ? "" : pair.substring(equals + 1));
            }
        }
        return pairs;
    }

    /** One command of the app's CalverelApi: the CGI's name and the query after its '?'. */
    String command(String cgi, String query, String address) throws IOException {
        int equals = query.indexOf('=');
        String name = equals < 0 ? query : query.substring(0, equals);
        String value = equals < 0 ? "" : query.substring(equals + 1);
        if (cgi.equals("req-set.cgi")) {
            return state.set(pairs(query));
        } else if (cgi.equals("req-get.cgi")) {
            switch (name) {
                case "settings":
                case "default_settings":
                    return state.settingsJson(name.equals("default_settings"), address);
                case "userdata":
                case "carfinder_userdata":
                    return state.userdata(name.equals("carfinder_userdata"));
                case "speed":
                    return String.valueOf(state.getSpeed());
                case "rtsp_state":
                    return live.isStreaming() ? "1" : "0";
                case "filelist":
                    return state.fileList(value);
                case "fw_update_info":
                    return state.firmwareInfo();
                default:
                    return CameraState.FAILED;
            }
        } else if (cgi.equals("req-cmd.cgi")) {
            switch (name) {
                case "sdcard_format":
                    notifier.send("$SDCARD_STATE_FORMAT_START$");
                    daemon(() -> {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ignored) {
                        }
                        state.format();
                        notifier.send("$SDCARD_STATE_FORMAT_SUCCESS$");
                    });
                    return CameraState.OK;
                case "request_wifisetting_ready":
                    notifier.send("$WiFiSetting Ready$");
                    return CameraState.OK;
                case "save_report":
                    state.writeReport();
                    return CameraState.OK;
                case "app_terminated":
                    return state.set(Collections.singletonMap("app_conn_state", "0"));
                case "reset_wifi":
                    state.resetWifi();
                    return CameraState.OK;
                case "factory_setting":
                    state.factoryReset();
                    return CameraState.OK;
                case "delete_file":
                case "update_delete_file":
                    return state.deleteFile(value);
                case "start_recording":
                case "stop_recording":
                    state.setRecording(name.equals("start_recording"));
                    return CameraState.OK;
                case "ready_fw_update":
                    state.firmwareReady();
                    return CameraState.OK;
                case "fw_update_start":
                    return state.firmwareStart();
                case "ready_stop_fw_update":
                    state.firmwareStop();
                    return CameraState.OK;
                case "save_setting_param":
                case "apply_wifi_param":
                case "station-keep-alive":
                case "carfind_completed":
                case "carfind_ack_notify":
                    return CameraState.OK;
                default:
                    return CameraState.FAILED;
            }
        }
        return CameraState.FAILED;
    }

    private String handleDisconnect(HttpExchange exchange) {
        if (!"cmd=cmd_disconnect_socket".equals(exchange.getRequestURI().getRawQuery())) {
            return CameraState.FAILED;
        }
        live.disconnect();
        return CameraState.OK;
    }

    private String handleDateTime(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        if (!exchange.getRequestURI().getPath().equals("/req-set.cgi") || query == null) {
            return CameraState.FAILED;
        }
        return state.setClock(pairs(query).get("datetime"));
    }

    private void listenDiscovery(InetAddress address) throws IOException {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(address, 6201));
        discovery.add(socket);
        daemon(() -> {
            byte[] buffer = new byte[256];
            try {
                while (true) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    if (new String(buffer, 0, packet.getLength(), StandardCharsets.US_ASCII).trim().equals("$discovery$")) {
                        // a camera on Wi-Fi answers after a moment; the app binds its listener on a
                        // thread of its own while it sends
                        Thread.sleep(200);
                        byte[] data = state.deviceJson(host.getHostAddress()).getBytes(StandardCharsets.UTF_8);
                        try {
                            // from the camera's own address: a socket on the broadcast address can't reach the sender
                            discovery.get(0).send(new DatagramPacket(data, data.length, packet.getAddress(), 6202));
                        } catch (IOException unreachable) {
                            // the sender is gone: the camera keeps listening for the next request
                        }
                    }
                }
            } catch (IOException | InterruptedException closed) {
            }
        });
    }

    private FtpServer ftp(int port, File home) throws FtpException {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(host.getHostAddress());
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("guest");
        user.setPassword("guest");
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    /** The ignition goes off: the camera keeps the car-finder record and tells the app. */
    public void park() throws IOException {
        if (state.park()) {
            notifier.send("$Carfinder Notify$");
        }
    }

    public void drive(double latitude, double longitude, double speedKmh) {
        state.setSensors(latitude, longitude, speedKmh);
    }

    public void close() throws IOException {
        for (HttpServer server : httpServers) {
            server.stop(0);
        }
        for (DatagramSocket socket : discovery) {
            socket.close();
        }
        notifier.close();
        live.close();
        ftp.stop();
    }

    public static void main(String[] args) throws Exception {
        CameraServer camera = new CameraServer(args.length > 0 ? args[0] : "127.0.0.1",
                args.length > 1 ? Integer.parseInt(args[1]) : 80,
                args.length > 2 ? Integer.parseInt(args[2]) : 21,
                args.length > 3 ? new File(args[3]) : Files.createTempDirectory("camera-sd").toFile());
        System.out.println("camera on " + camera.host.getHostAddress() + ", card " + camera.state.getSd());
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = input.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("park")) {
                camera.park();
            } else if (words[0].equals("drive") && words.length == 4) {
                camera.drive(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            }
        }
        Thread.currentThread().join();
    }
}
