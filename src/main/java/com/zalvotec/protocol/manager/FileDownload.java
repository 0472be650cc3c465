/*
 * Downloads update packages with FileDownloader and applies them: either an APK handed to the
 * system installer or a cocos zip unpacked into a game directory. Each download method first
 * prunes empty directories at its target on an IO thread, then starts the download on the main
 * thread once that step completes. Meanwhile it returns at once an id read from an unstarted task
 * with the same URL and path, and pauseDownload accepts such an id. A finished APK download
 * launches the installer and ends the process. A finished cocos download dismisses the progress
 * dialog, extracts the zip on an IO thread and posts a CocosUpdateEvent.
 */
package com.zalvotec.protocol.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.hwangjr.rxbus.RxBus;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.zalvotec.config.BaseConfig;
import com.zalvotec.model.Game;
import com.zalvotec.who.activity.BaseActivity;
import com.zalvotec.who.event.CocosUpdateEvent;
import com.zalvotec.who.fragment.dialog.DownloadDialogFragment;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 下载 帮助类
 * 
 */
public class FileDownload {
	private static final String TAG = FileDownload.class.getSimpleName();
	private static final String COCOS_UPDATE_ZIP_NAME = "cocos_update.zip";
	private static final String APK_UPDATE_NAME = "apk_update.apk";
	/**
	 * Fixed target for every APK download, BASE_DIR/update/apk_update.apk, so each APK download
	 * uses the same file path.
	 */
	private static final String APK_UPDATE_PATH = BaseConfig.BASE_DIR + File.separator + "update" + File.separator + APK_UPDATE_NAME;
	private static final String DOWNLOAD_DIALOG_TAG = "download_dialog_tag";
	/**
	 * Assigned only inside onCompleted, after the pruning step, so it is still 0 when the download
	 * methods return; the returned value is computed separately.
	 */
	private int downloadId;

	public void pauseDownload(int downloadId) {
		FileDownloader.getImpl().pause(downloadId);
	}

	/**
	 * 下载APK并安装
	 */
	public int downloadApk(final Context context, final String downloadUrl) {

		downloadId = 0;
		Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(Subscriber<? super String> subscriber) {
				// Only empty directories under update are removed here, so an APK file already at
				// the target path is not deleted by this step.
				deleteDirectory(BaseConfig.BASE_DIR + File.separator + "update");
				subscriber.onCompleted();
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<String>() {
					public void handleResult(String result) {
					}

					@Override
					public void onCompleted() {

						// Runs on the main thread because of observeOn, after deleteDirectory has
						// finished on the IO thread.
						downloadId = FileDownloader.getImpl()
								.create(downloadUrl)
								.setPath(APK_UPDATE_PATH)
								.setListener(new FileDownloadListener() {
									@Override
									protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
									}

									@Override
									protected void blockComplete(BaseDownloadTask task) {

									}

									@Override
									protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

									}

									@Override
									protected void retry(BaseDownloadTask task, Throwable e, int soFarBytes, int totalBytes) {

									}

									@Override
									protected void completed(BaseDownloadTask task) {//下载完成

										File file = new File(APK_UPDATE_PATH);
										if (file.exists()) {
											Intent intent = new Intent();
											intent.setAction(Intent.ACTION_VIEW);
											intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
											// FLAG_ACTIVITY_NEW_TASK is needed because the passed
											// context may be a non-Activity context.
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											context.startActivity(intent);

											//结束进程
											android.os.Process.killProcess(android.os.Process.myPid());
										}
									}

									@Override
									protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {


									}

									@Override
									protected void error(BaseDownloadTask task, Throwable e) {

									}

									@Override
									protected void warn(BaseDownloadTask task) {

									}

									@Override
									protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

									}
								})
								.start();
					}

					@Override
					public void onNext(String result) {
						handleResult(result);
					}

					@Override
					public void onError(Throwable e) {
					}

				});

		// Builds a second task with the same URL and path only to read its id; this task is never
		// started.
		return FileDownloader.getImpl().create(downloadUrl).setPath(APK_UPDATE_PATH).getId();
	}

	public int downloadCocosUpdate(final Context context, final String downloadUrl, final String dirName, final String unlockKey, final Game game) {
		downloadId = 0;

		// The context must be a BaseActivity, because it is cast here and again in the callbacks.
		// Any dialog under the same tag is removed in the same transaction that shows the new one,
		// so a repeated call replaces the earlier dialog.
		FragmentTransaction ft = ((BaseActivity) context).getSupportFragmentManager().beginTransaction();
		Fragment pre = ((BaseActivity) context).getSupportFragmentManager().findFragmentByTag(DOWNLOAD_DIALOG_TAG);
		if (pre != null) {
			ft.remove(pre);
		}

		final DownloadDialogFragment dialog = DownloadDialogFragment.newInstance();
		dialog.show(ft, DOWNLOAD_DIALOG_TAG);

		final String tempDirName;
		// Any name containing wolf maps to the shared folder wolf, for example "wolf_night"
		// becomes "wolf". An empty name puts both the zip and its contents directly under
		// COCOS_DIR.
		if (dirName.contains("wolf")) {
			tempDirName = "wolf";
		} else {
			tempDirName = dirName;
		}

		Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(Subscriber<? super String> subscriber) {
				deleteDirectory(BaseConfig.COCOS_DIR + (TextUtils.isEmpty(tempDirName) ? "" : (File.separator + tempDirName)));
				subscriber.onCompleted();
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<String>() {
					public void handleResult(String result) {
					}

					@Override
					public void onCompleted() {
						downloadId = FileDownloader.getImpl()
								.create(downloadUrl)
								.setPath(BaseConfig.COCOS_DIR + (TextUtils.isEmpty(tempDirName) ? "" : (File.separator + tempDirName)) + File.separator + COCOS_UPDATE_ZIP_NAME)
								.setListener(new FileDownloadListener() {
									@Override
									protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
									}

									@Override
									protected void blockComplete(BaseDownloadTask task) {
									}

									@Override
									protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
										//更新进度
										final int progress = (int) ((long) soFarBytes * 100 / totalBytes);

										((Activity) context).runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// The update is posted through runOnUiThread and
												// skipped while the dialog has no progress bar yet.
												if(dialog.getProgressBar() != null){
													dialog.getProgressBar().setProgress(progress);
												}
											}
										});
									}

									@Override
									protected void retry(BaseDownloadTask task, Throwable e, int soFarBytes, int totalBytes) {

									}

									@Override
									protected void completed(BaseDownloadTask task) {//下载完成

										((Activity) context).runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// The dialog is looked up again by its tag.
												// dismissAllowingStateLoss lets the dismissal go
												// through even after the activity has saved its
												// state.
												DialogFragment fragment = (DialogFragment) ((BaseActivity) context).getSupportFragmentManager().findFragmentByTag(DOWNLOAD_DIALOG_TAG);
												if (fragment != null) {
													fragment.dismissAllowingStateLoss();
												}
											}
										});

										//解压
										Observable.create(new Observable.OnSubscribe<String>() {
											@Override
											public void call(Subscriber<? super String> subscriber) {
												//实现更新方法
												unzipCocosUpdate(BaseConfig.COCOS_DIR + (TextUtils.isEmpty(tempDirName) ? "" : (File.separator + tempDirName)), unlockKey + "_ZIP_PASSWORD_SUFFIX", game);
											}
										}).subscribeOn(Schedulers.io())
												.observeOn(AndroidSchedulers.mainThread())
												.subscribe();

									}

									@Override
									protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
									}

									@Override
									protected void error(BaseDownloadTask task, Throwable e) {
									}

									@Override
									protected void warn(BaseDownloadTask task) {
									}

									@Override
									protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
									}
								})
								.start();
					}

					@Override
					public void onNext(String result) {
						handleResult(result);
					}

					@Override
					public void onError(Throwable e) {
					}
				});
		return FileDownloader.getImpl().create(downloadUrl)
				.setPath(BaseConfig.COCOS_DIR + (TextUtils.isEmpty(tempDirName) ? "" : (File.separator + tempDirName)) + File.separator + COCOS_UPDATE_ZIP_NAME)
				.getId();

	}

	// 删除路径下的空目录
	private void deleteDirectory(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}

		// Removes path only if it is an empty directory; otherwise it recurses into each
		// subdirectory. Empty directories at any depth are removed, while files, and any directory
		// that held something when it was checked, stay. For example, with update/a empty and
		// update/b/x.txt, only a is deleted.
		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			if (file.listFiles() != null) {
				if (file.listFiles().length == 0) {
					file.delete();
				} else {
					File[] subFiles = file.listFiles();
					for (int i = 0, count = file.listFiles().length; i < count; i++) {
						if (subFiles[i].isDirectory()) {
							deleteDirectory(subFiles[i].getAbsolutePath());
						}
					}
				}

			}
		}
	}

	/**
	 * 解压cocos更新文件
	 *
	 * @param path
	 * @param password
	 */
	private void unzipCocosUpdate(String path, String password, Game game) {

		if (TextUtils.isEmpty(path)) {
			return;
		}

		try {
			File file = new File(path + File.separator + COCOS_UPDATE_ZIP_NAME);
			ZipFile zipFile = new ZipFile(file);
			if (zipFile.isEncrypted()) {
				// The password is set only for encrypted archives; a plain zip extracts without
				// it.
				zipFile.setPassword(password);
			}
			// Extracts next to the zip. The event is posted and the zip deleted only if extraction
			// succeeds, because a ZipException skips both and leaves the zip in place.
			zipFile.extractAll(new String(path));
			RxBus.get().post(new CocosUpdateEvent(game));

			file.delete();
		} catch (ZipException e) {
			e.printStackTrace();
		}

	}

}
