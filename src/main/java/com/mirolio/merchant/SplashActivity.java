/*
 * Splash screen that asks the server for an app update on each resume, then either offers the
 * update or opens MainActivity after a 3-second delay. checkUpdate builds a GET query from six
 * fixed or app-derived values and sends it through OkGo, tagged with this activity. It reads
 * retcode, checkType, updateComments and updateUrl from the JSON reply. An updateUrl is accepted
 * only when it starts with AppConfig.baseUrl plus a slash, and it is then stored in
 * ApkUpdater.downloadUrl. onPause cancels both the tagged request and the timer.
 */
package com.mirolio.merchant;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.mirolio.merchant.config.AppConfig;
import com.mirolio.merchant.util.AppInfo;
import com.mirolio.merchant.update.ApkUpdater;
import com.mirolio.merchant.update.UpdateListener;
import com.mirolio.yintaishanghu.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends UxunChinaBaseActivity {
    protected String TAG = SplashActivity.class.getSimpleName();
    private static final int REQUEST_CODE = 17;
    /**
     * Set by jumpToMain and cancelled in onPause; null until the first jump is scheduled.
     */
    private Timer timer;

    private void jumpToMain() {
        // The task runs on the timer's background thread after 3000 ms. It starts MainActivity and
        // closes this screen, unless onPause cancels the timer first.
        timer = new Timer();
        TimerTask tast = new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                SplashActivity.this.finish();
            }
        };
        timer.schedule(tast, 3000);
    }


    protected void checkUpdate() {
        // APP升级
        final Map<String, String> param = new HashMap<String, String>();
        param.put("appChannel", "apk");
        param.put("appname", AppInfo.getAppName(getApplicationContext()));
        param.put("bankcode", "00000");
        param.put("channel", "007");
        param.put("pack", AppInfo.getPackageName(getApplicationContext()));
        param.put("remark", AppInfo.getRemark(this));

        try {
            StringBuilder sb = new StringBuilder();
            int i = 0;
            // HashMap has no fixed order, so the parameters may appear in any order; the counter
            // puts & only between pairs, so two pairs give a=1&b=2. Values are URL-encoded as
            // UTF-8, keys go in as written.
            for (String key : param.keySet()) {
                if (i > 0) {
                    sb.append("&");
                }
                sb.append(String.format("%s=%s", key, URLEncoder.encode(param.get(key), "utf-8")));
                i++;
            }

            final String url = String.format("%s/%s?%s", AppConfig.baseUrl, AppConfig.versionRecordPath, sb.toString());
            Log.d(TAG, "版本更新地址" + url);

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.readTimeout(10000, TimeUnit.MILLISECONDS);
            // Replaces OkGo's shared client with one that has a 10-second read timeout, before
            // this request is sent.
            OkGo.getInstance().setOkHttpClient(builder.build());

            // tag(this) is what lets onPause cancel this request with cancelTag(this).
            OkGo.<String>get(url)
                    .tag(this)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            Log.d(TAG, "获取应用更新接口返回报文：" + response.body().toString());
                            try {
                                JSONObject json = new JSONObject(response.body());
                                // getString throws JSONException when retcode is absent, and the
                                // catch below only prints it. Any code other than 0000 goes
                                // straight to the main screen.
                                String retcode = json.getString("retcode");

                                if (!retcode.equals("0000")) {
                                    // 跳转到WEBVIEW
                                    jumpToMain();
                                    return;
                                }

                                boolean checkType = false;
                                // checkType is true only for the string 1 and is passed to the
                                // dialog; a missing or null field leaves it false.
                                if (!json.isNull("checkType")
                                        && "1".equals(json.getString("checkType"))) {
                                    checkType = true;
                                }
                                String updateComments = "";
                                if (!json.isNull("updateComments")) {
                                    updateComments = json.getString("updateComments");
                                }

                                String updateUrl = "";
                                if (!json.isNull("updateUrl")) {
                                    updateUrl = json.getString("updateUrl");
                                    // An update URL outside the base URL sends the user to the
                                    // main screen without offering a download.
                                    if (!isUnderBaseUrl(updateUrl)) {
                                        Log.i(TAG, "非法应用更新下载地址");
                                        //跳转到WEBVIEW
                                        jumpToMain();
                                        return;
                                    }
                                    // Stored in a static field before the dialog is shown, so it
                                    // is in place when start() creates the ApkUpdater.
                                    ApkUpdater.downloadUrl = updateUrl;
                                }

                                if (!TextUtils.isEmpty(updateUrl)) {
                                    // Reached only with a non-empty URL that passed the base
                                    // check; start runs the updater, and stop falls back to the
                                    // delayed jump.
                                    AppInfo.showUpdateDialog(SplashActivity.this, checkType, "温馨提示", "修复新版本", new UpdateListener() {
                                        @Override
                                        public void start() {
                                            // 开启升级
                                            ApkUpdater apkUpdater = new ApkUpdater(getApplicationContext());
                                            apkUpdater.startUpdateIfNeeded();
                                        }

                                        @Override
                                        public void stop() {
                                            // 跳转到WEBVIEW
                                            jumpToMain();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            // A failed request, such as a timeout after 10 s, still leads to the
                            // main screen.
                            super.onError(response);
                            jumpToMain();
                        }

                    });
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Example: with base B the check uses B/, so B/app.apk passes while Bapp.apk and a null URL
     * fail; an empty base rejects every URL.
     */
    private static boolean isUnderBaseUrl(String url) {
        String base = AppConfig.baseUrl;
        if (url == null || TextUtils.isEmpty(base)) {
            return false;
        }
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        return url.startsWith(base);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as in MainActivity.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_splash);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each resume runs the update check; every branch of it ends in the delayed jump to the main
        // screen or in the update.
        checkUpdate();
    }

    @Override
    protected void onPause() {
        // Leaving the screen drops the pending check and jump; the next resume checks again.
        OkGo.getInstance().cancelTag(this);
        if (timer != null) {
            timer.cancel();
        }
        super.onPause();
    }

}
