package com.zalvotec.common.util;

/**
 * A voice recorder that reports the loudness while it records.
 */
public interface SoundMeter {
    void setSoundType(SoundType soundType);

    void start();

    void stop();

    void setSaveDir(String dir);

    void cancel();

    long getDuration();

    String getRecordName();

    void setListener(SoundMeterImpl.SoundStrengthListener listener);
}
