package com.zalvotec.who.event;

/**
 * A finished full-screen recording: the AMR file and the id the recording screen was opened for.
 */
public class SoundAMREvent {
    public String soundPath;
    public String fromId;
}
