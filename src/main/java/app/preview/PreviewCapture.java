/*
 * Captures one camera preview frame on a background thread and saves it in the settings as a
 * Base64 JPEG, in the front or rear image slot. startPreview lazily allocates a shared pixel
 * array, a ByteBuffer wrapping it and a 640x360 bitmap, then starts one PreviewThread. The thread
 * fills the pixel array through an SDK frame buffer, copies it into the bitmap and passes the
 * bitmap to saveImage. The listener's onProgress receives the camera side both when an image is
 * saved and when the frame reads fail.
 */
package app.preview;

import app.device.LogUtil;

import exceptions.BufferTooSmallException;
import exceptions.SdkStateException;
import exceptions.CameraSocketException;
import exceptions.InvalidArgumentException;
import exceptions.InvalidSessionException;
import exceptions.StreamNotRunningException;
import exceptions.TryAgainException;
import exceptions.VideoStreamClosedException;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.lannotix.wificam.customer.type.ICatchFrameBuffer;

import wifi.setup.WifiSetupListener;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import app.settings2.SettingsManager;

/**
 * Grabs a single preview frame from the camera and stores it as a Base64 JPEG in the settings.
 */
public class PreviewCapture {

    private final Context mContext;
    private ByteBuffer mBuffer;
    private byte[] mPixelsData;

    /**
     * A value of 0 selects the front image slot; any other value selects the rear one.
     */
    private final int mCameraSide;
    private boolean mHasInit = false;
    private Bitmap mBitmap;
    private PreviewThread videoThread;
    private final WifiSetupListener mListener;

    public PreviewCapture(Context mContext, WifiSetupListener listener, int cameraSide) {
        this.mContext = mContext;
        mListener = listener;
        mCameraSide = cameraSide;
    }

    private SettingsManager settings() {
        return SettingsManager.getInstance(mContext);
    }

    /**
     * The bitmap is kept if already present, but the pixel array and its buffer are allocated anew
     * on each call; startPreview calls this only while mHasInit is false.
     */
    private void init() {
        mPixelsData = new byte[1843200];
        mBuffer = ByteBuffer.wrap(mPixelsData);
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);

        }
        mHasInit = true;
    }

    private void saveImage(Bitmap bitmap) {
        ByteArrayOutputStream jpgByte = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpgByte);
        String imgStr = Base64.encodeToString(jpgByte.toByteArray(), Base64.DEFAULT);

        if (mCameraSide == 0) {
            settings().setFrontImage(imgStr);

            LogUtil.logTaggedEvent("PbCaptureImage", "Save image complete - FRONT");
        } else {
            settings().setRearImage(imgStr);
            LogUtil.logTaggedEvent("PbCaptureImage", "Save image complete - REAR");
        }

        long timestamp = System.currentTimeMillis();

        // The capture time is stored and parking mode is switched on whichever side was saved,
        // before progress is reported for that side.
        settings().setCarFinderTime(timestamp);
        settings().setParkingMode(true);

        mListener.onProgress(mCameraSide);
    }

    public void startPreview() {
        FileLogger.log("[Normal] -- PreviewMjpg: ", "start preview   mHasInit =" + mHasInit);
        if (!mHasInit) init();
        FileLogger.log("[Normal] -- PreviewMjpg: ", "start preview mMySurfaceViewThread=" + videoThread);
        // videoThread is never cleared once set, so each instance starts at most one
        // PreviewThread.
        if (videoThread == null) {
            videoThread = new PreviewThread();
            videoThread.start();
        }
    }

    private class PreviewThread extends Thread {
        PreviewThread() {
        }

        private boolean decodeTaget(ICatchFrameBuffer iCatchFrameBuffer) {
            // Each of the listed SDK exceptions is printed and counted as a failed read, so the
            // loop in run sees false instead of the thread ending with an exception.
            try {
                return SdkSession.getInstance().getPreviewControl().getNextFrame(iCatchFrameBuffer);
            } catch (CameraSocketException | SdkStateException | InvalidArgumentException | InvalidSessionException | StreamNotRunningException | BufferTooSmallException | TryAgainException | VideoStreamClosedException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public void run() {
            FileLogger.log("[Normal] -- PreviewMjpg: ", "start running preview thread");
            ICatchFrameBuffer frameBuffer = new ICatchFrameBuffer(1843200);
            // The frame buffer writes into mPixelsData, the array mBuffer wraps, so a successful
            // read lands where copyPixelsFromBuffer later reads.
            frameBuffer.setBuffer(mPixelsData);

            FileLogger.log("[Normal] -- PreviewMjpg: ", "start running preview thread 2");

            int captureCount = 0;
            int sampleRate = 3;

            // Exactly sampleRate reads are made, and a failure is acted on only on the last one.
            // For example, fail, ok, ok goes on with the third frame, while ok, ok, fail reports
            // progress and returns without saving.
            do {
                captureCount++;
                LogUtil.logTagged("PbCaptureImage", "Count: " + captureCount);
                if (!decodeTaget(frameBuffer)) {
                    if (captureCount == sampleRate) {
                        LogUtil.logTaggedEvent("PbCaptureImage", "Can't get video frame");
                        if (mListener != null) {
                            mListener.onProgress(mCameraSide);
                        }
                        return;
                    }
                }
            } while (captureCount < sampleRate);

            // Rewinding makes the copy start at the first byte of the array, whatever position the
            // buffer was left at.
            mBuffer.rewind();
            mBitmap.copyPixelsFromBuffer(mBuffer);


            if (mBitmap != null) {
                saveImage(mBitmap);
            }

            FileLogger.log("[Normal] -- PreviewMjpg: ", "stop video thread");
        }
    }
}
