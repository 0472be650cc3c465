package com.zalvotec.who.message.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * The chat targets whose input bar was left in voice mode, while the app runs.
 */
public class VoiceModeStorage {
    private static final VoiceModeStorage INSTANCE = new VoiceModeStorage();

    private final Set<String> voiceTargets = new HashSet<>();

    public static VoiceModeStorage getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isVoiceMode(String key) {
        return voiceTargets.contains(key);
    }

    public synchronized void setVoiceMode(String key) {
        voiceTargets.add(key);
    }

    public synchronized void clearVoiceMode(String key) {
        voiceTargets.remove(key);
    }
}
