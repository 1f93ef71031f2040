/*
 * Runs a background frame reader between start and stop, with the thread field serving as both the
 * running flag and the stop signal. The reader and onDraw share the one bitmap under its lock. The
 * reader copies each frame in and asks for a redraw, and getVideoFrameBitmap hands out a snapshot
 * of the last frame.
 */
package com.dorrabex.lamborghinieye.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.lannotix.wificam.customer.type.ICatchFrameBuffer;

import java.nio.ByteBuffer;

import app.preview.SdkSession;

/**
 * Shows the camera's live preview. Between start and stop a thread reads the frames of the running
 * preview stream from the SDK session into a 640 x 360 ARGB bitmap, as PreviewCapture does, and
 * the view draws the bitmap scaled to its size.
 */
public class Preview extends View {
    /**
     * Fixed at 640 x 360 whatever the view's size; onDraw scales it.
     */
    private final Bitmap frame = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
    /**
     * Reused by every onDraw so drawing allocates nothing.
     */
    private final Rect bounds = new Rect();
    /**
     * Volatile so the reader sees stop's null at its next loop check.
     */
    private volatile Thread frameThread;

    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts a reader only when none is recorded, so repeated calls do not start a second one.
     */
    public void start() {
        if (frameThread == null) {
            frameThread = new Thread(this::readFrames);
            frameThread.start();
        }
    }

    /**
     * Does not wait: the reader leaves at its next check, after any frame read or 100 ms sleep
     * under way.
     */
    public void stop() {
        frameThread = null;
    }

    public Bitmap getVideoFrameBitmap() {
        // Copied under the lock so the caller never gets a half-written frame, and later frames do
        // not change the copy.
        synchronized (frame) {
            return frame.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    private boolean nextFrame(ICatchFrameBuffer frameBuffer) {
        try {
            return SdkSession.getInstance().getPreviewControl().getNextFrame(frameBuffer);
        } catch (Exception e) {
            // Any failure, including no session or no preview control, counts as no frame and
            // leads to the 100 ms sleep.
            return false;
        }
    }

    private void readFrames() {
        // Twice the 640 × 360 × 4 = 921,600 bytes the bitmap takes; copyPixelsFromBuffer reads
        // only that first part.
        byte[] pixels = new byte[1843200];
        ICatchFrameBuffer frameBuffer = new ICatchFrameBuffer(pixels.length);
        frameBuffer.setBuffer(pixels);
        // Ends once stop has cleared the field, or once start has put a newer thread there.
        while (frameThread == Thread.currentThread()) {
            if (nextFrame(frameBuffer)) {
                synchronized (frame) {
                    frame.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
                }
                // Asks for onDraw from this background thread.
                postInvalidate();
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt ends the reader, but it leaves frameThread set, so start does
                    // nothing until stop is called.
                    return;
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        synchronized (frame) {
            // A null source rectangle draws the whole bitmap stretched to the view, without
            // keeping its 16:9 shape.
            canvas.drawBitmap(frame, null, bounds, null);
        }
    }
}
