/*
 * Records microphone audio to a file through one shared MediaRecorder and reports loudness while
 * recording. start() creates the recorder and begins a Handler loop that polls the amplitude every
 * 100 ms and passes a level to the listener; stop() ends the loop, stops and releases the
 * recorder, and hands the listener a Recorder describing the file, or null on failure. cancel()
 * deletes the file and then stops. All state lives in the single instance, so each start is paired
 * with a stop or cancel before the next recording.
 */
package com.zalvotec.common.util;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.michael.corelib.coreutils.SubDirPathManager;
import com.zalvotec.protocol.manager.AppRuntimeManager;
import com.zalvotec.who.App;

import java.io.File;
import java.io.IOException;

/**
 * 监听总的语音强度
 */

public class SoundMeterImpl implements SoundMeter {
    private static final int UPDATE_INTERVAL_MS = 100;
    private static String AMR_SUFFIX = ".amr";
    private static String ACC_SUFFIX = ".acc";

    private MediaRecorder recorder = null;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that first
     * calls getInstance.
     */
    private Handler handler = new Handler();
    private SoundStrengthListener listener;
    private SoundType soundType = SoundType.AMR;

    /**
     * Last displayed peak level; reset to 0 by each start.
     */
    private int lastLevel;
    private String suffix = AMR_SUFFIX;
    private long startTime;
    private long stopTime;
    private String recordName;
    private File outputFile;
    private String saveDir;


    public interface SoundStrengthListener {
        void onVolumeChanged(int level);

        void onRecordFinished(SoundMeterImpl.Recorder recorder);
    }

    public static final SoundMeterImpl getInstance() {
        return SoundMeterImpl.SingletonHolder.INSTANCE;
    }

    private SoundMeterImpl() {
    }

    @Override
    public void setSoundType(SoundType soundType) {
        // Any other type keeps the previous suffix, though the type itself is still stored.
        if (soundType == SoundType.ACC) {
            this.suffix = ACC_SUFFIX;
        } else if (soundType == SoundType.AMR) {
            this.suffix = AMR_SUFFIX;
        }
        this.soundType = soundType;
    }

    @Override
    public void start() {
        startTime = 0;
        stopTime = 0;
        lastLevel = 0;

        startTime = System.currentTimeMillis();
        // For example a start at time 1000 ms with AMR gives the name "1000.amr"; this name is
        // reported back and is separate from the output file's name.
        recordName = startTime + suffix;
        if (Environment.getExternalStorageState().equals("mounted")) {
            if (saveDir != null && !new File(saveDir).exists()) {
                new File(saveDir).mkdirs();
            }
            // Without a save directory the path comes from getOutputPath.
            outputFile = saveDir != null ? new File(saveDir, System.currentTimeMillis() + "_sound.amr")
                    : new File(getOutputPath());
            // If a recorder already exists, no new recording starts, although the times and name
            // above have already been reset.
            if (this.recorder == null) {
                this.recorder = new MediaRecorder();
                this.recorder.setAudioSource(1);
                if (soundType == SoundType.AMR) {
                    this.recorder.setOutputFormat(3);
                    this.recorder.setAudioEncoder(1);
                } else if (soundType == SoundType.ACC) {
                    this.recorder.setOutputFormat(0);
                    this.recorder.setAudioEncoder(3);
                }

                this.recorder.setOutputFile(outputFile.getAbsolutePath());

                try {
                    this.recorder.prepare();
                    this.recorder.start();
                    this.handler.post(this.pollRunnable);
                } catch (IllegalStateException e) {
                    if (this.listener != null) {
                        this.listener.onRecordFinished(null);
                    }
                } catch (IOException e) {
                    if (this.listener != null) {
                        this.listener.onRecordFinished(null);
                    }
                } catch (RuntimeException e) {
                    // A RuntimeException with this message is treated as missing record
                    // permission, and a toast asks the user to turn it on.
                    if (TextUtils.equals(e.getMessage(), "start failed.")) {
                        Toast.makeText(App.getContext(), "请打开录音权限", Toast.LENGTH_LONG).show();
                    }
                    if (this.listener != null) {
                        this.listener.onRecordFinished(null);
                    }
                }

            }
        }
    }

    @Override
    public void stop() {
        this.stopTime = System.currentTimeMillis();
        // Polling is removed first so no amplitude read reaches a recorder that is being stopped
        // or released.
        this.handler.removeCallbacks(this.pollRunnable);
        try {
            if (this.recorder != null) {
                // MediaRecorder.stop() throws a RuntimeException when no valid audio was captured,
                // for example after a very short recording; the catch below then reports null.
                this.recorder.stop();
            }

            if (this.listener != null) {
                // A file that is already gone, for example deleted by cancel(), is reported as
                // null.
                if (outputFile != null && outputFile.exists()) {
                    SoundMeterImpl.Recorder recorder = new SoundMeterImpl.Recorder();
                    recorder.name = recordName;
                    recorder.fileSize = outputFile.length();
                    recorder.duration = getDuration();
                    recorder.soundType = soundType;
                    recorder.file = outputFile;
                    this.listener.onRecordFinished(recorder);
                } else {
                    this.listener.onRecordFinished(null);
                }
            }
        } catch (Exception e) {
            if (this.listener != null) {
                this.listener.onRecordFinished(null);
            }
            // The finally block still runs after this return.
            return;
        } finally {
            if (this.recorder != null) {
                this.recorder.release();
            }
            // Clearing the field lets the next start() create a fresh recorder.
            this.recorder = null;
        }
    }

    @Override
    public void setSaveDir(String dir) {
        saveDir = dir;
    }

    @Override
    public void cancel() {
        // Deleting first makes the following stop() find no file and report null to the listener.
        if (null != outputFile && outputFile.exists()) {
            outputFile.delete();
        }
        stop();
    }

    @Override
    public long getDuration() {
        // Only meaningful after stop(); between start and stop stopTime is 0, so the result is
        // negative.
        return this.stopTime - this.startTime;
    }

    @Override
    public String getRecordName() {
        if (recordName == null) {
            // recordName stays null until the first start().
            throw new RuntimeException("satrt() is not call");
        }
        return recordName;
    }

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            SoundMeterImpl.this.handler.sendEmptyMessage(0);
            double volume = SoundMeterImpl.this.getAmplitudeLevel();
            if (listener != null) {
                listener.onVolumeChanged((int)volume);
            }
            // Reschedules itself every 100 ms until stop() removes it from the handler.
            SoundMeterImpl.this.handler.postDelayed(SoundMeterImpl.this.pollRunnable, UPDATE_INTERVAL_MS);
        }
    };

    // 将当前振幅换算为 0~11 级的音量等级，回落时逐级下降
    private double getAmplitudeLevel() {
        if (this.recorder != null) {
            // getMaxAmplitude gives the peak since the previous call, from 0 to 32767; for example
            // 5000 maps to 5000*11/10000 = 5, and every reading from 10000 upward is capped at 10.
            int curlv = this.recorder.getMaxAmplitude() * 11 / 10000;
            if (curlv >= 11) {
                curlv = 10;
            }

            if (curlv >= this.lastLevel) {
                this.lastLevel = curlv;
            } else if (this.lastLevel > 0) {
                --this.lastLevel;
            }

            int level = 0;
            // Counts curlv + 1 bars, plus one more when the updated lastLevel is exactly curlv +
            // 1; for example curlv 3 with lastLevel 4 gives 5, while lastLevel 6 gives 4, so the
            // result runs from 1 to 11 while recording.
            for (int i = 0; i < 11; ++i) {
                if (i <= curlv) {
                    ++level;
                } else if (i == this.lastLevel) {
                    ++level;
                } else {
                    break;
                }
            }
             return level;
        }
        return 0;
    }

    @Override
    public void setListener(SoundStrengthListener listener) {
        this.listener = listener;
    }

    /**
     * Result passed to onRecordFinished: name comes from start(), duration is stopTime minus
     * startTime in milliseconds and fileSize is the file length in bytes.
     */
    public static class Recorder {
        public String name;
        public long duration;
        public long fileSize;
        public  SoundType soundType;
        public File file;

        public Recorder() {
        }

        @Override
        public String toString() {
            return "name=" + this.name + "  time=" + this.duration + "  size=" + this.fileSize;
        }
    }

    private static class SingletonHolder {
        /**
         * Created on the first getInstance call, because the holder class is only initialised when
         * first used.
         */
        private static final SoundMeterImpl INSTANCE = new SoundMeterImpl();

        private SingletonHolder() {
        }
    }

    public String getOutputPath() {
        String dirPath = SubDirPathManager.tryToFetchPath(AppRuntimeManager.getInstance().getAppContext(), "sound_amr");
        // No separator is added, so the timestamp name is appended straight onto the string the
        // lookup returns.
        return dirPath + String.valueOf(System.currentTimeMillis()) + "_sound.amr";
    }
}
