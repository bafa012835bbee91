package com.briroto.videoeditor.Utils;

/**
 * Told on the main thread when the job that MainActivity.ProcessVideo started has ended.
 */
public interface FFMpegCallback {
    void FFMpegCompleted(boolean bComplete, String error);
}
