/*
 * Wraps NotificationManager to show a single download-progress notification under one fixed id.
 * createBuilder must run before showDownloadNotification or updateProgress, because both reuse the
 * builder it stores. Each later call re-posts the same id and so replaces the notification already
 * shown. The indeterminate flag chooses a spinning bar or a 0-to-100 bar when the notification
 * first appears.
 */
package com.mirolio.merchant.update;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.mirolio.yintaishanghu.R;

/**
 * 通知栏辅助类
 */
public class NotificationHelper {

	public NotificationManager notificationManager;
	int notificationId = 102;
	int defaultFlags = 0;
	public Boolean indeterminate = false;
	private NotificationCompat.Builder builder;
	private Context context;

	/** 构造方法
	 * @param context 上下文
	 */
	public NotificationHelper(Context context) {
		this.context = context;
		initNotificationManager();
	}
	/* 初始化通知栏管理类 */
	private void initNotificationManager() {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** 创建一个简单的Builder
	 * @return notification builder
	 */
	public NotificationCompat.Builder createBuilder() {
		// Each call replaces the stored builder, so later progress updates go to the newest one.
		builder = new NotificationCompat.Builder(context);
		builder.setWhen(System.currentTimeMillis())
				.setContentIntent(createPendingIntent(0))
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setOngoing(false)
				.setSmallIcon(R.mipmap.ic_launcher);
		return builder;
	}


	/** 取消notification
	 * @param notificationId Changs it when show many notifications
	 */
	public void cancelNotification(int notificationId){
		notificationManager.cancel(notificationId);
	}

	/**
	 * 显示下载进度条
	 */
	public void showDownloadNotification() {
		builder
				.setContentTitle("等待下载")
				.setContentText("进度:")
				.setTicker("开始下载");
		if (indeterminate) {
			//不确定的进度
			builder.setProgress(0, 0, true);
		} else {
			//确定的进度
			builder.setProgress(100, 0, false);
		}
		notificationManager.notify(notificationId,builder.build());
	}

	/**
	 * 更新Notification
	 */
	public void updateProgress(int progress) {
		// Progress is a percentage against a fixed maximum of 100; for example 42 shows a bar 42%
		// full.
		builder.setProgress(100,progress,false);
		notificationManager.notify(notificationId,builder.build());
	}

	/**创建点击通知后，跳转到的PendingIntent（不可改写，别的应用无法填入目标）
	 * @param flags
	 * @return
	 */
	public PendingIntent createPendingIntent(int flags) {
		// FLAG_IMMUTABLE is always OR-ed into the caller's flags; request code 1 is used with an
		// empty Intent.
		return PendingIntent.getActivity(context, 1,
				new Intent(), flags | PendingIntent.FLAG_IMMUTABLE);
	}
}
