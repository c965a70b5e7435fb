/*
 * Static helpers for app and device details: name, package, version, camera permission, root signs
 * and CPU info. It also starts the welcome guide and shows toast, confirm and update dialogs.
 * isCameraAvailable uses a context stored by init, so init must run first.
 */
package com.mirolio.merchant.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.mirolio.merchant.UxunChinaWelcomeGuideActivity;
import com.mirolio.merchant.config.AppConfig;
import com.mirolio.merchant.update.UpdateListener;
import com.mirolio.yintaishanghu.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * 应用与设备信息、常用对话框
 */
public class AppInfo {

	/**
	 * Paths where an su binary is looked for. Any one that exists counts as rooted.
	 */
	private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/system/sbin/su", "/vendor/bin/su", "/su/bin/su"};

	/**
	 * Stored by init and read only by isCameraAvailable.
	 */
	private static Context appContext;

	/** 应用名称 */
	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/** 应用包名 */
	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/** 当前安装的版本名，版本服务据此判断是否需要升级 */
	public static String getRemark(Context context) {
		try {
			// versionName of the installed package. When the package cannot be found, the result
			// is an empty string.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 保存应用上下文，供无参数的检查使用 */
	public static void init(Activity activity) {
		// Keeps the application context, not the activity.
		appContext = activity.getApplicationContext();
	}

	/** 是否已授予相机权限 */
	public static boolean isCameraAvailable() {
		return ContextCompat.checkSelfPermission(appContext, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	/** 欢迎引导页是否已完成 */
	public static boolean isReady(Activity activity) {
		// Reads a boolean preference stored under AppConfig.firstOpenKey.
		return PreferenceUtil.getBoolean(activity, AppConfig.firstOpenKey);
	}

	/** 打开欢迎引导页，引导完成后再进入主页 */
	public static void prepare(Activity activity) {
		activity.startActivity(new Intent(activity, UxunChinaWelcomeGuideActivity.class));
		// Finishing the caller keeps it out of the back stack behind the guide.
		activity.finish();
	}

	/** 在界面线程上提示用户 */
	public static void showMessage(final Activity activity, final String msg) {
		// Posts to the UI thread, so this can be called from any thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/** 设备是否已 root */
	public static boolean isRooted() {
		// A build signed with test keys counts as rooted without any file check.
		if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
			return true;
		}
		// Returns on the first path that exists.
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/** /proc/cpuinfo 的内容（小写），读取失败返回空串 */
	public static String getCpuInfo() {
		try {
			InputStream in = new FileInputStream("/proc/cpuinfo");
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				// Reads the whole file in 4096-byte chunks until read returns -1.
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				// Locale.ROOT keeps the lowercasing the same on every device locale.
				return out.toString("UTF-8").toLowerCase(Locale.ROOT);
			} finally {
				// The stream is closed on both the success and the failure path.
				in.close();
			}
		} catch (Exception e) {
			// Any failure, opening or reading, gives an empty string.
			return "";
		}
	}

	/** 不可取消的确认对话框 */
	public static void showAlertDialog(Activity activity, String title, String msg, final DialogCallback callback) {
		// Not cancelable, so the dialog closes only through its two buttons, which call onConfirm
		// or onCancel. The callback must not be null.
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(R.string.tools_show_alert_dialog_sure_btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirm(dialog);
					}
				})
				.setNegativeButton(R.string.tools_show_alert_dialog_cacel_btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel(dialog);
					}
				})
				.show();
	}

	/** 模拟器提示关闭后结束应用进程 */
	public static void onAlertClosed() {
		// Ends this app's own process at once.
		Process.killProcess(Process.myPid());
	}

	/** 升级对话框；强制升级时不可取消，也没有“以后再说” */
	public static void showUpdateDialog(Activity activity, boolean forced, String title, String msg, final UpdateListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(msg)
				.setCancelable(!forced)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.start();
					}
				});
		// A forced dialog offers only "立即更新", so listener.start is the only way out.
		if (!forced) {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.stop();
				}
			});
			// Cancelling with back or a touch outside calls stop, the same as the "以后再说" button.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					listener.stop();
				}
			});
		}
		builder.show();
	}
}
