/*
 * Runs the APK download as a started Service. onStartCommand reads the name and URL extras,
 * prepares the target file through ApkStorage, shows a progress notification and starts a thread
 * that queues an OkGo file download. Progress callbacks are packed into Bundles and posted to a
 * Handler that updates the notification and begins installation when progress reaches 100. The
 * Handler stops the service after a failure or an install attempt. Installation goes ahead only if
 * the downloaded archive's signing certificates equal those of the installed app.
 */
package com.mirolio.merchant.update;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.mirolio.yintaishanghu.R;

import java.io.File;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public class UpdateService extends Service {

	protected String TAG = UpdateService.class.getSimpleName();

	private String appName;   //应用名称
	private NotificationHelper notificationHelper;  //通知栏辅助类
	private NumberFormat numberFormat;
	private static final int MSG_FAIL = 0;
	private static final int MSG_FINISH = 1;
	private static final int MSG_PROGRESS = 2;
	private static String downloadUrl;  //下载路径
	private NotificationCompat.Builder builder;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {  //进程被杀后重启，没有下载任务
			stopSelf();
			return START_NOT_STICKY;
		}
		appName = intent.getStringExtra("Key_App_Name");
		downloadUrl = intent.getStringExtra("Key_Down_Url");
		// prepareApkFile sets the static storageReady flag that the next line reads, so it must
		// run first.
		ApkStorage.prepareApkFile(appName);

		if (ApkStorage.storageReady) {
			showNotification();
			startDownload();
		} else {
			Toast.makeText(this, R.string.insert_card, Toast.LENGTH_SHORT).show();
			stopSelf();
		}
		// The return value is Service's default start mode, which depends on the target SDK.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 开始下载
	 */
	public void startDownload() {
		new DownloadThread().start();
	}

	/**
	 * 下载线程
	 */
	private class DownloadThread extends Thread {

		@Override
		public void run() {
			// The Message is sent only when downloadApk throws; failures OkGo reports later arrive
			// through onError instead.
			Message msg = new Message();
			try {
				downloadApk();
			} catch (Exception e) {
				e.printStackTrace();
				// The handler runs on the main thread; it marks the notification failed and then
				// stops the service.
				msg.what = MSG_FAIL;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 显示通知栏
	 */
	public void showNotification() {
		//通知栏帮助类
		notificationHelper = new NotificationHelper(this);
		// The returned builder is the same object the helper keeps, so titles set through this
		// field appear on the helper's next updateProgress.
		builder = notificationHelper.createBuilder();
		notificationHelper.showDownloadNotification();
	}

	/**
	 * 下载新版本安装包
	 */
	public void downloadApk() {
		numberFormat = NumberFormat.getNumberInstance(Locale.US);  //小数点固定为"."，供handleProgress解析
		// With at least two fraction digits, a fraction of 0.5 is sent as "0.50" and 1 as "1.00".
		numberFormat.setMinimumFractionDigits(2);
		File destDir = new File(Environment.getExternalStorageDirectory() + "/" + ApkStorage.DIR_NAME + "/");  //指定下载目录
		File destFileName= new File("/merchantapp-release.apk");
		// The URL is read from ApkUpdater.downloadUrl; the request is tagged with this service
		// instance.
		OkGo.<File>get(ApkUpdater.downloadUrl)
				.tag(UpdateService.this)
				.execute(new FileCallback(destDir.toString(), destFileName.toString()){
					@Override
					public void downloadProgress(Progress progress) {
						super.downloadProgress(progress);
						Bundle bundle = new Bundle();
						bundle.putLong("currentSize",progress.currentSize);
						bundle.putLong("date",progress.date);
						bundle.putLong("speed",progress.speed);
						bundle.putLong("totalSize",progress.totalSize);
						bundle.putInt("status",progress.status);
						bundle.putString("filePath",progress.filePath);
						// The fraction travels as text, and handleProgress parses it back into a
						// whole percent.
						bundle.putString("fraction",numberFormat.format(progress.fraction));
						Message msg = Message.obtain();
						msg.what = MSG_PROGRESS;
						msg.obj = bundle;
						handler.sendMessage(msg);
					}

					@Override
					public void onSuccess(Response<File> response) {
						Log.d(TAG,"===下载===" + response.toString());
					}

					@Override
					public void onError(Response<File> response) {
						super.onError(response);
						// onSuccess posts nothing; completion is detected when progress reaches
						// 100.
						handler.sendEmptyMessage(MSG_FAIL);
					}
		});
	}

	/**
	 * 下载任务处理
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// MSG_FAIL and MSG_FINISH break out to stopSelf, while progress messages and unknown
			// codes return early and leave the service running.
			switch (msg.what) {

				case MSG_FAIL:
					if (null != builder && null != notificationHelper) {
						builder.setContentTitle(getString(R.string.down_fail));
						notificationHelper.updateProgress(0);
					}
					break;
				case MSG_FINISH:
					installApk();  //下载完成安装新应用
					break;
				case MSG_PROGRESS:
					handleProgress((Bundle)msg.obj);
					return;
				default:
					return;
			}
			stopSelf();  //停止服务
		}
	};

	/**
	 * 处理进度
	 */
	private void handleProgress(Bundle bundle){
		Log.d(TAG,"===fraction==" + bundle.getString("fraction"));
		// Truncates to a whole percent: "0.50" gives 50, "0.999" gives 99, and only "1.00" reaches
		// 100.
		int cruProgress =(int)(100 * Double.parseDouble(bundle.getString("fraction"))); //当前的进度
		Log.d(TAG,"==当前下载进度为：" + cruProgress);
		if (null != builder && null != notificationHelper) {
			// Values from 0 to 99 only move the bar; exactly 100 also posts MSG_FINISH to start
			// installation; other values change nothing here.
			if (0 <= cruProgress && cruProgress < 100) {
				builder.setContentTitle("下载中");
				notificationHelper.updateProgress(cruProgress);
			} else if (cruProgress == 100) {
				builder.setContentTitle("下载中");
				notificationHelper.updateProgress(cruProgress);
				Message msg = new Message();
				msg.what = MSG_FINISH;
				handler.sendMessage(msg);   //下载完成，激活安装事件。
			}
		}
		// Status values 0 and 1 return without a toast; ERROR and FINISH each show one toast.
		switch (bundle.getInt("status")) {
			case 0:
			case 1:
				return;
			case Progress.ERROR:
				Toast.makeText(this, "下载出错", Toast.LENGTH_SHORT).show();
				break;
			case Progress.FINISH:
				Toast.makeText(this, "下载完成", Toast.LENGTH_SHORT).show();
				break;
		}
		return;
	}
	/**
	 * 安装新版本
	 */
	private void installApk() {
		// If the signatures differ, a toast is shown and the install is skipped; the handler still
		// stops the service afterwards.
		if (!hasInstalledAppSignature(ApkStorage.apkFile)) {
			Toast.makeText(this, "下载出错", Toast.LENGTH_SHORT).show();
			return;
		}
		// ACTION_VIEW with a file URI and the package-archive MIME type passes the APK to the
		// system installer; NEW_TASK is required because a Service has no activity task.
		Uri uri = Uri.fromFile(ApkStorage.apkFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 校验安装包签名与当前应用签名一致
	 */
	private boolean hasInstalledAppSignature(File apk) {
		// A missing file, an unparsable archive, absent signatures or an unknown package name all
		// return false.
		if (apk == null || !apk.isFile()) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
				return false;
			}
			// Comparing as sets ignores order and duplicates, so both must carry exactly the same
			// set of certificates.
			return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	

}
