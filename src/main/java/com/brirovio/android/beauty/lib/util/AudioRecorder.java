/*
 * Records microphone audio into one fixed AAC cache file through a single MediaRecorder, capping
 * each clip at 60 seconds. The constructor creates the file if it is missing, then builds the
 * recorder and an info listener. start configures the recorder from scratch each time, stop
 * measures the clip length by wall clock, and release stops and drops the recorder for good. When
 * the recorder reports the maximum duration, the info listener calls stop and then notifies the
 * RecordListener.
 */
package com.brirovio.android.beauty.lib.util;

import android.media.MediaRecorder;

import java.io.IOException;

import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.lansabex.android.sdk.lib.util.FileUtils;

public final class AudioRecorder {

    private String outputPath;
    /**
     * True only between a successful start and the next stop; stop does nothing while it is false,
     * so calling stop twice is harmless.
     */
    private boolean recording;
    private MediaRecorder recorder;
    private RecordListener listener;
    private MediaRecorder.OnInfoListener infoListener;
    private long startTime;
    /**
     * Clip length in milliseconds, set by stop from startTime; it stays 0 after a failed start.
     */
    private int duration;

    public String getOutputPath() {
        return outputPath;
    }

    public int getDuration() {
        return duration;
    }

    public AudioRecorder(RecordListener listener) {
        String filePath = ApiUrls.getCacheDirPath() + "/ttshow_recorder.aac";
        if (!FileUtils.exists(filePath)) {
            FileUtils.createFile(filePath);
        }

        try {
            // If construction throws, recorder stays null and start, stop, release and
            // getAmplitude all do nothing (getAmplitude returns 0).
            recorder = new MediaRecorder();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        this.listener = listener;
        this.outputPath = filePath;
        this.infoListener = new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                // Only the max-duration event is handled; stop runs before the listener, so
                // getDuration already holds the clip length, about 60000 ms, when onMaxDuration
                // fires.
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stop();
                    if (AudioRecorder.this.listener != null) {
                        AudioRecorder.this.listener.onMaxDuration();
                    }
                }
            }
        };
    }

    public void start() throws IOException {
        if (recorder != null) {
            // A start that fails leaves no duration, so the last clip is not taken for this one.
            duration = 0;
            try {
                // reset returns the recorder to its initial state so it can be configured again
                // after an earlier recording; the setters follow the order MediaRecorder requires
                // before prepare (source, format, file, encoder).
                recorder.reset();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setOutputFile(outputPath);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setMaxDuration(60 * 1000);
                recorder.setOnInfoListener(infoListener);
                recorder.prepare();
                recorder.start();
            } catch (RuntimeException e) {
                e.printStackTrace();
                return;
            }
            recording = true;
            startTime = System.currentTimeMillis();
        }
    }

    public void stop() {
        if (recording && recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recording = false;
            // Wall-clock difference, e.g. a start at 1000 and a stop at 4500 give 3500 ms; it is
            // set even when recorder.stop throws.
            duration = (int)(System.currentTimeMillis() - startTime);
        }
    }

    public void release() {
        stop();
        if (recorder != null) {
            recorder.release();
            // After this the object cannot record again, since start skips a null recorder.
            recorder = null;
        }
    }

    public int getAmplitude() {
        int result = 0;
        if (recorder != null) {
            try {
                // Takes the peak amplitude since the previous call, divides it by 600 and puts it
                // on a log scale: 60000 / 600 = 100, and 20 * log10(100) = 40; quotients of 1 or
                // below give 0.
                int amplitude = recorder.getMaxAmplitude() / 600;
                if (amplitude > 1) {
                    result = (int) (20 * Math.log10(amplitude));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public interface RecordListener {
        void onMaxDuration();
    }
}
