/*
 * Simulates the live preview. startMediaStream stores the start time in a static field that every
 * PreviewControl shares, and stopMediaStream clears it. getNextFrame waits 100 ms, copies the
 * chosen side's frame and stamps it with the seconds since that start.
 */
package sdk;

import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.lannotix.wificam.customer.type.ICatchMJPGStreamParam;

import exceptions.BufferTooSmallException;
import exceptions.CameraSocketException;
import exceptions.InvalidArgumentException;
import exceptions.InvalidSessionException;
import exceptions.SdkStateException;
import exceptions.StreamNotRunningException;
import exceptions.TryAgainException;
import exceptions.VideoStreamClosedException;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): the camera's live preview stream.
 * Frames come decoded, as 640 x 360 pixels of 4 bytes, at 10 frames a second, in the colour of the
 * camera side chosen (see CameraDevice).
 */
public class PreviewControl {
    private static volatile long startedAt = -1;
    private final CoreSession session;

    PreviewControl(CoreSession session) {
        this.session = session;
    }

    public boolean startMediaStream(ICatchMJPGStreamParam param, int previewMode, boolean enableAudio) throws InvalidSessionException {
        session.device();
        if (startedAt < 0) {
            startedAt = System.currentTimeMillis();
        }
        return true;
    }

    public boolean stopMediaStream() throws InvalidSessionException {
        session.device();
        boolean wasRunning = startedAt >= 0;
        startedAt = -1;
        return wasRunning;
    }

    public boolean getNextFrame(ICatchFrameBuffer buffer) throws CameraSocketException, SdkStateException, InvalidArgumentException,
            InvalidSessionException, StreamNotRunningException, BufferTooSmallException, TryAgainException, VideoStreamClosedException {
        CameraDevice camera = session.device();
        long started = startedAt;
        if (started < 0) {
            throw new StreamNotRunningException("no preview stream");
        }
        if (buffer == null || buffer.getBuffer() == null) {
            throw new InvalidArgumentException("no frame buffer");
        }
        byte[] frame = camera.frame();
        if (buffer.getBuffer().length < frame.length) {
            throw new BufferTooSmallException("a frame needs " + frame.length + " bytes");
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new TryAgainException("interrupted");
        }
        System.arraycopy(frame, 0, buffer.getBuffer(), 0, frame.length);
        buffer.setFrameSize(frame.length);
        buffer.setPresentationTime((System.currentTimeMillis() - started) / 1000.0);
        return true;
    }
}
