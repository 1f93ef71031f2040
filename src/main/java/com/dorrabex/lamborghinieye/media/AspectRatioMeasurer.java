/*
 * Works out how big a video view should be. The inputs are the parent's measure specs plus the
 * video size, sample aspect ratio, rotation and aspect mode given through the setters. Callers set
 * the video data, call measure and then read the two getters, which return only the last stored
 * result. Rotation by 90 or 270 degrees swaps the specs. Most modes then fit or fill the bounds,
 * and the non-AT_MOST cases follow the video's pixel ratio.
 */
package com.dorrabex.lamborghinieye.media;

import app.device.LogUtil;

import android.view.View;

import java.lang.ref.WeakReference;

final class AspectRatioMeasurer {
    private final WeakReference viewRef;
    private int measuredHeight;
    private int measuredWidth;
    /**
     * Defaults to 0, which fits the video inside the bounds when both specs are AT_MOST.
     */
    private int aspectMode = 0;
    private int videoWidth;
    private int videoHeight;
    private int sarNum;
    private int sarDen;
    private int videoRotation;

    public AspectRatioMeasurer(View view) {
        viewRef = new WeakReference(view);
    }

    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        // For rotated video the specs are swapped, so the video's width is compared against the
        // view's height.
        if (videoRotation == 90 || videoRotation == 270) {
            int tempSpec = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = tempSpec;
        }

        // When the video size is unknown these defaults are the final result, because the block
        // below is skipped.
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        if (aspectMode == 3) {
            // mode 3 passes the raw measure specs through
            width = widthMeasureSpec;
            height = heightMeasureSpec;
        } else if (videoWidth > 0 && videoHeight > 0) {
            int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);

            if (widthSpecMode == View.MeasureSpec.AT_MOST && heightSpecMode == View.MeasureSpec.AT_MOST) {
                // Example: AT_MOST bounds of 1000x500 give a spec ratio of 2.0.
                float specAspectRatio = (float) widthSpecSize / (float) heightSpecSize;
                float videoAspectRatio;
                switch (aspectMode) {
                    case 4:
                        // 16:9
                        videoAspectRatio = videoRotation == 90 || videoRotation == 270 ? 9f / 16f : 16f / 9f;
                        break;
                    case 5:
                        // 4:3
                        videoAspectRatio = videoRotation == 90 || videoRotation == 270 ? 3f / 4f : 4f / 3f;
                        break;
                    default:
                        videoAspectRatio = (float) videoWidth / (float) videoHeight;
                        if (sarNum > 0 && sarDen > 0) {
                            // A non-square sample ratio stretches the display ratio; 720x576 with
                            // SAR 16:15 gives 1.25 × 16 / 15 ≈ 1.333.
                            videoAspectRatio = videoAspectRatio * sarNum / sarDen;
                        }
                }

                // True when the video is wider than the bounds, relative to their ratios.
                boolean shouldBeWider = videoAspectRatio > specAspectRatio;

                switch (aspectMode) {
                    case 1:
                        // fill the bounds, one side may exceed them
                        if (shouldBeWider) {
                            // Example: bounds 1000x500 and a 16:9 video (≈1.778, not wider), so
                            // width 1000 and height 562; the video overflows vertically.
                            width = (int) (heightSpecSize * videoAspectRatio);
                            height = heightSpecSize;
                        } else {
                            width = widthSpecSize;
                            height = (int) (widthSpecSize / videoAspectRatio);
                        }
                        break;
                    case 0:
                    case 4:
                    case 5:
                        // fit inside the bounds
                        if (shouldBeWider) {
                            // With the same example the video is not wider, so the else branch
                            // gives height 500 and width 888, which sits inside the bounds.
                            width = widthSpecSize;
                            height = (int) (widthSpecSize / videoAspectRatio);
                        } else {
                            width = (int) (heightSpecSize * videoAspectRatio);
                            height = heightSpecSize;
                        }
                        break;
                    default:
                        // fit inside the bounds, never larger than the video itself
                        if (shouldBeWider) {
                            // Example: a 640x360 video in 1000x500 bounds keeps height min(360,
                            // 500) = 360 and width 640, so it is never scaled up.
                            width = Math.min(videoWidth, widthSpecSize);
                            height = (int) (width / videoAspectRatio);
                        } else {
                            height = Math.min(videoHeight, heightSpecSize);
                            width = (int) (height * videoAspectRatio);
                        }
                        break;
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
                // Cross-multiplying compares the ratios without floats; a 1000x1000 box with a
                // 1920x1080 video takes the second branch, giving height 1080 × 1000 / 1920 = 562.
                if (videoWidth * heightSpecSize < widthSpecSize * videoHeight) {
                    LogUtil.logTaggedDetail("@@@", "image too wide, correcting");
                    width = videoWidth * heightSpecSize / videoHeight;
                } else if (videoWidth * heightSpecSize > widthSpecSize * videoHeight) {
                    LogUtil.logTaggedDetail("@@@", "image too tall, correcting");
                    height = videoHeight * widthSpecSize / videoWidth;
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                // only the width is fixed, adjust the height to match aspect ratio if possible
                height = videoHeight * widthSpecSize / videoWidth;
                if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                    // couldn't match aspect ratio within the constraints
                    height = heightSpecSize;
                }
            } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                // only the height is fixed, adjust the width to match aspect ratio if possible
                width = videoWidth * heightSpecSize / videoHeight;
                if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                    // couldn't match aspect ratio within the constraints
                    width = widthSpecSize;
                }
            } else {
                // neither the width nor the height are fixed, try to use actual video size
                width = videoWidth;
                height = videoHeight;
                if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                    // too tall, decrease both width and height
                    height = heightSpecSize;
                    // The height is clamped first and the width scaled to match; the width check
                    // below can then shrink both again.
                    width = height * videoWidth / videoHeight;
                }
                if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                    // too wide, decrease both width and height
                    width = widthSpecSize;
                    height = width * videoHeight / videoWidth;
                }
            }

        }

        // Stored even when the video size is unknown, in which case the getDefaultSize values are
        // used.
        measuredWidth = width;
        measuredHeight = height;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    /**
     * Takes effect only on the next measure call, as do the other setters.
     */
    public void setAspectMode(int aspectMode) {
        this.aspectMode = aspectMode;
    }

    public void setVideoRotation(int videoRotation) {
        this.videoRotation = videoRotation;
    }

    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        this.sarNum = videoSarNum;
        this.sarDen = videoSarDen;
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }
}
