/*
 * Starts the APK update by handing an app name and a download URL to UpdateService through an
 * Intent. Before the service starts, startUpdateIfNeeded removes any copy of the package left at a
 * fixed legacy path, then calls itself so the check runs again. buildCommonParams assembles
 * request fields from constants and from AppInfo values for the stored context.
 */
package com.mirolio.merchant.update;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mirolio.merchant.util.AppInfo;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkUpdater {
    static final String TAG = "ApkUpdater";
    public final static String APK_NAME = "merchantapp-release";
    private Context context;
    public static String downloadUrl = "http://203.0.113.90/apk/merchantapp.apk";


    public ApkUpdater(Context context) {
        this.context = context;
    }

    /**
     * 判断下载的apk文件是否存在
     *
     * @param strFile
     * @return
     */
    private boolean fileExists(String strFile) {
        File file = new File(strFile);

        if (file.exists()) {
            return true;
        }

        return false;
    }

    /**
     * Every field is a fixed string except appname and pack, which AppInfo reads for the stored
     * context; if a put throws, the partly filled object is returned.
     */
    private JSONObject buildCommonParams() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("appChannel", "android");
            json.put("appname", AppInfo.getAppName(context));
            json.put("bankcode", "00000");
            json.put("channel", "007");
            json.put("pack", AppInfo.getPackageName(context));
            json.put("remark", "1.0.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 删除文件
     */
    private void deleteFile(String strFile) {
        File file = new File(strFile);

        // Only a regular file is deleted; a directory at the same path is left in place.
        if (file.isFile()) {
            file.delete();
        }
        file.exists();
    }

    /**
     * 已存在下载好的Apk则删除，否则启动更新服务
     */
    public void startUpdateIfNeeded() {
        if (fileExists("/sdcard/LegacyDown/" + APK_NAME + ".apk")) {
            Log.d(TAG, "已存在apk");
            deleteFile("/sdcard/LegacyDown/" + APK_NAME + ".apk");
            // The recursive call checks the path again, and once the file is gone the else branch
            // starts the service.
            startUpdateIfNeeded();
        } else {
            Log.d(TAG, "不存在apk");
            //启动更新服务
            Intent intent = new Intent(context, UpdateService.class);
            // These extra keys must match the ones UpdateService.onStartCommand reads, or the
            // service receives null for the name and the URL.
            intent.putExtra("Key_App_Name", APK_NAME);
            intent.putExtra("Key_Down_Url", downloadUrl);
            context.startService(intent);
        }
    }
}
