package com.zalvotec.common.util;

/**
 * The file format a recording is written in.
 */
public enum SoundType {
    AMR, ACC
}
