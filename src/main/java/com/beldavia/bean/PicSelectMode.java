package com.beldavia.bean;

/**
 * Whether a picture grid opens the picture tapped or checks pictures to act on several.
 */
public enum PicSelectMode {
    SINGLE, MULTIPLE
}
