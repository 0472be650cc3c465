// Small working replacement of the corelib library: downloads a URL into the app's cache over OkHttp,
// reporting progress and the result (null on failure) on the main thread.
package com.michael.corelib.filedownload;

import android.os.Handler;
import android.os.Looper;

import com.michael.corelib.config.CoreConfig;
import com.michael.corelib.coreutils.CustomThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILED = -1;

    private static final FileDownloader INSTANCE = new FileDownloader();
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static FileDownloader getInstance() {
        return INSTANCE;
    }

    public void postRequest(final DownloadRequest request) {
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                DownloadResponse result = null;
                try (Response response = client.newCall(new Request.Builder().url(request.url).build()).execute()) {
                    if (response.isSuccessful()) {
                        File dir = new File(CoreConfig.getContext().getCacheDir(), "download");
                        dir.mkdirs();
                        File file = new File(dir, String.valueOf(request.url.hashCode()) + "_" + new File(request.url).getName());
                        final int total = (int) response.body().contentLength();
                        InputStream in = response.body().byteStream();
                        OutputStream out = new FileOutputStream(file);
                        byte[] buffer = new byte[8192];
                        int read;
                        int sum = 0;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            sum += read;
                            final int done = sum;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    request.listener.onDownloadProcess(done, total);
                                }
                            });
                        }
                        out.close();
                        result = new DownloadResponse(file.getAbsolutePath());
                    }
                } catch (IOException | IllegalArgumentException e) {
                    result = null;
                }
                final DownloadResponse finished = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.listener.onDownloadFinished(finished != null ? STATUS_SUCCESS : STATUS_FAILED, finished);
                    }
                });
            }
        });
    }
}
