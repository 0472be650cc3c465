package com.zalvotec.config;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its files on external storage.
 */
public class BaseConfig {
    public static final String BASE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "wanba";
    public static final String COCOS_DIR = BASE_DIR + File.separator + "cocos";
}
