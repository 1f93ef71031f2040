/*
 * Plays one recording at a time from the in-memory camera. openFile picks it and resets the static
 * frame count and pause flag, which every MediaControl shares. getNextVideoFrame then copies the
 * chosen side's solid frame every 100 ms, until more than 300 frames have been sent.
 */
package sdk;

import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;

import exceptions.BufferException;
import exceptions.CameraException;
import exceptions.DecodeException;
import exceptions.FileException;
import exceptions.FrameException;
import exceptions.InvalidSessionException;
import exceptions.MediaException;
import exceptions.PlaybackException;
import exceptions.StorageException;
import exceptions.StreamException;

/**
 * Stand-in for the camera maker's SDK (no registry serves it): plays a recording from the camera's
 * card. Video frames come decoded (640 x 360 pixels of 4 bytes) at 10 a second, with their time in
 * seconds; the recordings have no sound track.
 */
public class MediaControl {
    private static volatile ICatchFile openFile;
    private static volatile int framesSent;
    private static volatile boolean paused;
    private final CoreSession session;

    MediaControl(CoreSession session) {
        this.session = session;
    }

    public boolean openFile(ICatchFile file) throws InvalidSessionException, FileException {
        CameraDevice camera = session.device();
        if (file == null || !camera.hasFile(file)) {
            throw new FileException("no such file on the card");
        }
        openFile = file;
        framesSent = 0;
        paused = false;
        return true;
    }

    /**
     * In hundredths of a second.
     */
    public int getDuration() throws FileException {
        if (openFile == null) {
            throw new FileException("no file open");
        }
        return CameraDevice.CLIP_SECONDS * 100;
    }

    public boolean hasAudio() throws FileException {
        if (openFile == null) {
            throw new FileException("no file open");
        }
        return false;
    }

    public boolean pausePlayback() throws PlaybackException {
        if (openFile == null) {
            throw new PlaybackException("no file open");
        }
        paused = true;
        return true;
    }

    public boolean resumePlayback() throws PlaybackException {
        if (openFile == null) {
            throw new PlaybackException("no file open");
        }
        paused = false;
        return true;
    }

    public void stopPlayback() {
        openFile = null;
    }

    public boolean getNextVideoFrame(ICatchFrameBuffer buffer) throws CameraException, StreamException, InvalidSessionException,
            FileException, PlaybackException, BufferException, StorageException, DecodeException, MediaException {
        CameraDevice camera = session.device();
        synchronized (MediaControl.class) {
            if (openFile == null) {
                throw new FileException("no file open");
            }
            if (paused) {
                throw new BufferException("playback paused");
            }
            if (framesSent > CameraDevice.CLIP_SECONDS * 10) {
                throw new StreamException("end of the recording");
            }
        }
        byte[] frame = camera.frame();
        if (buffer.getBuffer() == null || buffer.getBuffer().length < frame.length) {
            throw new DecodeException("a frame needs " + frame.length + " bytes");
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        System.arraycopy(frame, 0, buffer.getBuffer(), 0, frame.length);
        buffer.setFrameSize(frame.length);
        synchronized (MediaControl.class) {
            // Frame 25 gets 2.5 seconds.
            buffer.setPresentationTime(framesSent / 10.0);
            framesSent++;
        }
        return true;
    }

    public boolean getNextAudioFrame(ICatchFrameBuffer buffer) throws CameraException, StreamException, InvalidSessionException,
            FileException, PlaybackException, BufferException, StorageException, FrameException, MediaException {
        session.device();
        if (openFile == null) {
            throw new FileException("no file open");
        }
        throw new MediaException("the recording has no sound track");
    }
}
