/*
 * Serves every request from a local socket that sends the start of a chunked body and then closes.
 * It checks that the downloader reports both URLs as failed and leaves no Report.txt in the Report
 * folder.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dorrabex.lamborghinieye.AppUnderTest;

/** The log report's downloads from the camera's SD card into the app's Report folder. */
@RunWith(RobolectricTestRunner.class)
public class FileBatchDownloaderTest {
    @Test
    public void downloadsThatFailAreReportedAndLeaveNoPartFile() throws Exception {
        File report = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Report");
        try (ServerSocket camera = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            // the camera starts each file and drops the connection in the middle of it
            Thread server = new Thread(() -> {
                while (true) {
                    try (Socket socket = camera.accept()) {
                        // The request is read once and ignored, so every path gets the same
                        // cut-off answer.
                        socket.getInputStream().read(new byte[4096]);
                        // One 5-byte chunk with no closing zero-length chunk, so the body ends
                        // early when the socket closes.
                        socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                                + "5\r\nhello\r\n").getBytes(StandardCharsets.US_ASCII));
                    } catch (IOException closed) {
                        // Closing the ServerSocket when the test ends makes accept throw, which
                        // ends this loop.
                        return;
                    }
                }
            });
            // A daemon thread does not keep the JVM alive if the loop is still waiting.
            server.setDaemon(true);
            server.start();
            String cut = "http://127.0.0.1:" + camera.getLocalPort() + "/sd/Report.txt";
            // A path outside /sd gets the same cut-off answer, so it must fail the same way.
            String notOnTheCard = "http://127.0.0.1:" + camera.getLocalPort() + "/setup.cfg";

            AtomicReference<List> failed = new AtomicReference<>();
            new FileBatchDownloader(report.getPath()).start(new ArrayList<>(Arrays.asList(cut, notOnTheCard)), failed::set);
            // Waits up to 10 seconds for the failure callback.
            AppUnderTest.waitUntil(() -> failed.get() != null, 10000);
            assertEquals(Arrays.asList(cut, notOnTheCard), failed.get());
            // The 5 bytes already received must not remain as a partial file.
            assertFalse(new File(report, "Report.txt").exists());
        }
    }
}
