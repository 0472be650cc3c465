// Small working replacement of the corelib library: where a finished download lies.
package com.michael.corelib.filedownload;

public class DownloadResponse {
    private final String rawLocalPath;

    DownloadResponse(String rawLocalPath) {
        this.rawLocalPath = rawLocalPath;
    }

    public String getRawLocalPath() {
        return rawLocalPath;
    }
}
