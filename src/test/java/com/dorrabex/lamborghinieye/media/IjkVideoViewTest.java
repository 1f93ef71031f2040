package com.dorrabex.lamborghinieye.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IjkVideoViewTest {

    @Test
    public void playsAFileToItsEnd() throws Exception {
        File clip = File.createTempFile("clip", ".avi");
        ByteBuffer header = ByteBuffer.allocate(96).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(88).put("AVI LIST".getBytes(StandardCharsets.US_ASCII))
                .putInt(68).put("hdrlavih".getBytes(StandardCharsets.US_ASCII)).putInt(56)
                .putInt(100000).putInt(0).putInt(0).putInt(0).putInt(20);
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(header.array());
        }
        List<String> events = new ArrayList<>();
        IjkVideoView video = new IjkVideoView(RuntimeEnvironment.getApplication());
        video.setRender(1);
        video.setOnPreparedListener(mp -> events.add("prepared"));
        video.setOnCompletionListener(mp -> events.add("completed"));

        video.setVideoPath(clip.getPath());
        video.start();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2000, video.getDuration());
        assertTrue(video.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(video.isPlaying());
        assertEquals(2000, video.getCurrentPosition());
        assertEquals(List.of("prepared", "completed"), events);
    }
}
