/*
 * A Robolectric test in which the live tile must end on the UDP live view while another client
 * holds the camera's RTSP stream. A second DatagramSocket plays that other phone. It asks for live
 * view on port 9090 and sends keep-alives on port 9091 while the scheduled clock runs. The test
 * counts the rtsp_state answers, waits until UDPLiveFragment is on top, and uses reflection to
 * read the last decoded frame, which must keep changing for over 7 seconds. It ends by checking
 * the text of the position and sensor readout.
 */
package com.dorrabex.lamborghinieye.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dorrabex.lamborghinieye.AppUnderTest;
import com.dorrabex.lamborghinieye.R;

import app.liveview.UdpLiveStream;
import kr.co.ma.view.SSLiveViewer;

/** The UDP live view of the camera of model 1094863412, against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class UDPLiveFragmentTest {
    /** The last frame the viewer's stream decoded (the surface itself is not drawn here). */
    private static Bitmap frame(UDPLiveFragment live) throws ReflectiveOperationException {
        // Both fields are private, so they are opened by reflection. Renaming either field breaks
        // this helper with NoSuchFieldException. When the viewer has no stream yet, the helper
        // returns null.
        Field stream = SSLiveViewer.class.getDeclaredField("stream");
        stream.setAccessible(true);
        Field frame = UdpLiveStream.class.getDeclaredField("frame");
        frame.setAccessible(true);
        Object current = stream.get(live.mLiveView);
        return current == null ? null : (Bitmap) frame.get(current);
    }

    private static void send(DatagramSocket socket, String message, int port) {
        byte[] data = message.getBytes(StandardCharsets.US_ASCII);
        try {
            // An IOException is rethrown as an AssertionError, which lets the clock lambdas call
            // send without declaring checked exceptions.
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(AppUnderTest.CAMERA_IP), port));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void whileTheCamerasRtspStaysTakenTheLiveTileEndsOnTheUdpLiveView() throws Exception {
        try (AppUnderTest app = AppUnderTest.start(); DatagramSocket otherPhone = new DatagramSocket()) {
            // another phone watches the camera's live view, so the camera reports its stream as taken
            send(otherPhone, "live=1", 9090);
            // Sets the latitude, longitude and speed that the readout text at the end shows.
            app.camera.drive(48.1, 11.5, 12.5);
            AtomicInteger stateChecks = AppUnderTest.countAnswered("rtsp_state");

            LiveFragmentV2 rtsp = app.tap(R.id.liveLayout, LiveFragmentV2.class);
            // Each clock step sends another keep-alive, so the other phone's stream stays taken
            // for the whole wait.
            AppUnderTest.runClockUntil(() -> {
                send(otherPhone, "cmd=udp_keep_alive", 9091);
                return app.top() instanceof UDPLiveFragment;
            }, 60000);
            // The RTSP state is asked once at first and again on every retry, which makes
            // maxRetries + 1 queries before the switch.
            assertEquals(rtsp.maxRetries + 1, stateChecks.get());
            UDPLiveFragment live = (UDPLiveFragment) app.top();

            // frames keep coming for longer than the camera streams without a keep-alive (5 s)
            AppUnderTest.runClockUntil(() -> {
                try {
                    return frame(live) != null;
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }, 60000);
            Bitmap first = frame(live);
            assertEquals(160, first.getWidth());
            // The deadline is in wall-clock time: 7 seconds is longer than the 5-second stream
            // window, so a still-changing frame shows that the view sends its own keep-alives.
            long until = System.currentTimeMillis() + 7000;
            AppUnderTest.runClockUntil(() -> System.currentTimeMillis() > until, 120000);
            assertNotSame(first, frame(live));
            // the camera's speed is a decimal one
            TextView readouts = live.getView().findViewById(R.id.tv_long);
            // Coordinates have six decimals and a hemisphere letter, the axes have two decimals,
            // the speed three, and the battery is in volts.
            assertEquals("Lat: N 48.100000, Lng: E 11.500000\nx: 0.00, y: 0.00, z: 1.00\nSpeed: 12.000 km/h, Battery: 12.4 V",
                    readouts.getText().toString());
        }
    }
}
