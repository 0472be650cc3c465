// Small working replacement of the corelib library: a file to fetch, and who hears of its progress.
package com.michael.corelib.filedownload;

public class DownloadRequest {
    public interface DownloadListener {
        void onDownloadProcess(int read, int total);

        void onDownloadFinished(int status, Object response);
    }

    final String url;
    final DownloadListener listener;

    public DownloadRequest(String url, DownloadListener listener) {
        this.url = url;
        this.listener = listener;
    }
}
