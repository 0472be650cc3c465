/*
 * Keeps one shared MediaRecorder and one shared MediaPlayer in a singleton. startRecord writes an
 * AMR-NB file from the microphone into the app's "sound_amr" folder. getAmplitudeLevel polls
 * loudness while recording, and stopRecord returns the file's path. play replaces whatever is
 * playing and reports through a PlayStatusInterface until stopPlay or completion. Starting a
 * recording or a playback first ends the previous one of the same kind.
 */
package com.zalvotec.common.util.sound;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.michael.corelib.coreutils.SubDirPathManager;
import com.zalvotec.protocol.manager.AppRuntimeManager;

import java.io.File;
import java.io.IOException;

/**
 * Records voice into AMR files and plays voice files, one at a time.
 */
public class AMRSoundUtils {
    /**
     * The message passed with the status is the file path for PLAYING, the exception message for
     * FAILED and null for FINISHED.
     */
    public static final int STATUS_PLAYING = 1000;
    public static final int STATUS_FINISHED = 1001;
    public static final int STATUS_FAILED = 1002;

    private static final AMRSoundUtils INSTANCE = new AMRSoundUtils();

    private MediaRecorder recorder;
    private String recordPath;
    private MediaPlayer player;

    public interface PlayStatusInterface {
        void onPlayStatusChanged(String message, int status);
    }

    public static AMRSoundUtils getInstance() {
        return INSTANCE;
    }

    private AMRSoundUtils() {
    }

    public void startRecord() {
        // Finishes and releases any running recording first; its path is discarded.
        stopRecord();
        // The file name is the folder path followed by the current millis, so each recording gets
        // a new file.
        recordPath = SubDirPathManager.tryToFetchPath(AppRuntimeManager.getInstance().getAppContext(), "sound_amr")
                + System.currentTimeMillis() + "_sound.amr";
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(recordPath);
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // On failure the recorder is set to null, so stopRecord returns null and
            // getAmplitudeLevel returns 0, while recordPath keeps the unused name.
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Returns the file of the recording, or null when none was running or nothing was recorded.
     */
    public String stopRecord() {
        if (recorder == null) {
            return null;
        }
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, e.g.
            // after a very short press; that partial file is then deleted.
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            new File(recordPath).delete();
            return null;
        }
        recorder.release();
        recorder = null;
        return recordPath;
    }

    /**
     * The loudness since the last call, from 0 to 7.
     */
    public int getAmplitudeLevel() {
        MediaRecorder current = recorder;
        if (current == null) {
            return 0;
        }
        // getMaxAmplitude tops out at 32767, so the product divided by 32768 stays in 0 to 7. For
        // example, 20000 * 8 / 32768 is 4; min(7) caps the top.
        return Math.min(7, current.getMaxAmplitude() * 8 / 32768);
    }

    /**
     * The length of a sound file in whole seconds (rounded), 0 when it can't be read.
     */
    public int getDuration(String filePath) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            // Adding 500 ms before the integer division rounds to the nearest second: 2499 ms
            // gives 2 and 2500 ms gives 3.
            return (mediaPlayer.getDuration() + 500) / 1000;
        } catch (IOException e) {
            return 0;
        } finally {
            // The probe player is released on every path, including when a value is returned.
            mediaPlayer.release();
        }
    }

    public void play(String filePath, final PlayStatusInterface listener) {
        // Passing null releases the old player without telling anyone it finished.
        stopPlay(null);
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On natural completion the same listener hears FINISHED and the player is
                // released.
                stopPlay(listener);
            }
        });
        try {
            player.setDataSource(filePath);
            player.prepare();
            player.start();
            if (listener != null) {
                listener.onPlayStatusChanged(filePath, STATUS_PLAYING);
            }
        } catch (IOException e) {
            // Only an IOException from setDataSource or prepare is reported as FAILED.
            player.release();
            player = null;
            if (listener != null) {
                listener.onPlayStatusChanged(e.getMessage(), STATUS_FAILED);
            }
        }
    }

    /**
     * Stops what plays; the listener, if any, hears that playing finished.
     */
    public void stopPlay(PlayStatusInterface listener) {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        // The listener hears FINISHED even when nothing was playing.
        if (listener != null) {
            listener.onPlayStatusChanged(null, STATUS_FINISHED);
        }
    }
}
