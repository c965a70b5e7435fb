/*
 * Prepares a download target on external storage: when storage is mounted, it builds a fixed
 * directory and an .apk file named after the given app, creating each if absent.
 */
package com.mirolio.merchant.update;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class ApkStorage {
	public static final String DIR_NAME = "AppDown";  //存放文件的目录名

	public static File downloadDir;
	public static File apkFile;

	/**
	 * Set again on every call, and read by callers afterwards: false when storage is not mounted
	 * or the empty file cannot be created.
	 */
	public static boolean storageReady = false;

	public static void prepareApkFile(String appName) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			storageReady = true;
			downloadDir = new File(Environment.getExternalStorageDirectory() + "/" + DIR_NAME + "/");
			apkFile = new File(downloadDir + "/"+appName+".apk");
			if (!downloadDir.exists()) {
				downloadDir.mkdirs();
			}

			if (!apkFile.exists()) {
				try {
					apkFile.createNewFile();
				} catch (IOException e) {
					 storageReady = false;
					e.printStackTrace();
				}
			}
		} else {
			storageReady = false;
		}
	}

}
