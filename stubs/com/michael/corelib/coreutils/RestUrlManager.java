// Small working replacement of the corelib library: the scheme used for each REST path.
package com.michael.corelib.coreutils;

public class RestUrlManager {
    private static final RestUrlManager INSTANCE = new RestUrlManager();

    public static RestUrlManager getInstance() {
        return INSTANCE;
    }

    public String getHttpScheme(String path) {
        return "http://";
    }
}
