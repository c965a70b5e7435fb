/*
 * Hosts the merchant web app in a full-screen portrait WebView that starts at AppConfig.loginUrl.
 * Pages reach Android through three JavaScript bridges. goScan starts BaseQRScanActivity, and
 * onActivityResult hands the scanned text to the page's scanBack function as an escaped string
 * literal. The back key walks the WebView history until it reaches the start or one of three
 * top-level pages; from there a second press within 2000 ms leaves the app. A progress callback
 * and the page-finished hook together drive the refresh spinner.
 */
package com.mirolio.merchant;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mirolio.merchant.config.AppConfig;
import com.mirolio.merchant.util.AppInfo;
import com.mirolio.merchant.siysoft.zxing.BaseQRScanActivity;
import com.mirolio.yintaishanghu.R;

public class MainActivity extends UxunChinaBaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private WebView mWebView;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows it.
     */
    public long mLastBackPressedTime = 0L;
    private ExitCountDownTimer mExitTimer;
    Activity mActivity;
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onRefresh() {
        // Reloads the current page when the pull gesture fires; onCreate turns that gesture off.
        mWebView.reload();
    }

    /**
     * 退出应用程序
     *
     * @param activity ac
     */
    public void exitApp(Activity activity) {
        // 判断 2次点击事件 时间
        long currentTimeMillis = System.currentTimeMillis();
        // Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500 ms (1500
        // ms later) goes home and exits, while one at 12500 ms (2500 ms later) only shows the
        // toast again.
        if ((currentTimeMillis - mLastBackPressedTime) > 2000) {

            Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_LONG).show();
            mLastBackPressedTime = currentTimeMillis;
        } else {
            // Brings up the home screen before System.exit ends the process, so the user lands on
            // the launcher.
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(home);
            System.exit(0);
        }
    }

    /**
     * Need Request Permission
     */
    public void requestPermissions(){
        // When any one of the three permissions is missing, asks for all three together with
        // request code 1; nothing happens if all are granted.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission( this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[] { android.Manifest.permission.CALL_PHONE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.CAMERA },
                    1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The branch keys on resultCode 9520 rather than the request code, and reads the scanned
        // text from the codeUrl extra.
        if (resultCode == 9520) {
            String url = data.getStringExtra("codeUrl");
            // String.valueOf turns a missing extra into the text null, and the escaping keeps
            // quotes or script in the scan from breaking out of the JavaScript call.
            mWebView.loadUrl("javascript:scanBack(" + toJsStringLiteral(String.valueOf(url)) + ")");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 将扫码结果转义为 JS 字符串字面量，非字母数字字符一律写成 \\uXXXX
     */
    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch < 128 && Character.isLetterOrDigit(ch)) {
                sb.append(ch);
            } else {
                sb.append(String.format("\\u%04x", (int) ch));
            }
        }
        return sb.append("'").toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because the framework throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        requestPermissions();

        // A failing root check only prints its stack trace, so startup continues.
        try {
            if (AppInfo.isRooted()) {
                Toast.makeText(this, R.string.root_tips, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mActivity = this;
        // init runs first; isReady and prepare then get the same activity.
        AppInfo.init(mActivity);

        mWebView = findViewById(R.id.main_webview);

        if (!AppInfo.isReady(mActivity)) {
            AppInfo.prepare(mActivity);
        }

        mSwipeRefreshLayout = findViewById(R.id.swipe_pull);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // 设置下拉进度的主题颜色
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // Distance in pixels the pull must travel before a refresh fires.
        mSwipeRefreshLayout.setDistanceToTriggerSync(300);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        // 禁用下拉刷新手势
        mSwipeRefreshLayout.setEnabled(false);

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript must be on for the bridges and the scanBack call. LOAD_NO_CACHE makes each
        // load go to the network, and DOM storage lets pages keep local data.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);

        // The second argument of each call is the global name pages use; for example,
        // goPay.goScan() starts the scanner.
        mWebView.addJavascriptInterface(new WebJsInterface(), "intent");
        mWebView.addJavascriptInterface(new LoginJsInterface(), "islogin");
        mWebView.addJavascriptInterface(new ScanJsInterface(), "goPay");
        mWebView.loadUrl(AppConfig.loginUrl);
        mWebView.setWebViewClient(new MainWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The spinner shows while a page loads and clears at 100 percent, even though the
                // pull gesture is off.
                if (newProgress == 100) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 仅处理返回键
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        String url = mWebView.getUrl();
        // A current URL ending in one of the three listed paths counts as a top-level page, so
        // back goes to the exit check instead of the history.
        if ((keyCode == KeyEvent.KEYCODE_BACK && !mWebView.canGoBack()) || url.endsWith("emcapp/default") || url.endsWith("emcapp/inner/innerIndex") || url.endsWith("emcapp/account/myAccount")) {
            exitApp(this);
        } else {
            mWebView.goBack();
        }
        // Returning true consumes the back key, so default handling does not finish the activity.
        return true;
    }

    class MainWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时不再继续加载
            handler.cancel();
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel links open the dialer (ACTION_DIAL), mailto links the mail app (ACTION_SENDTO) and
            // geo links the map (ACTION_VIEW) instead of loading in the WebView. All other URLs take
            // the default handling.
            if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(url.startsWith("tel:") ? Intent.ACTION_DIAL
                        : url.startsWith("mailto:") ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            } else
                return super.shouldOverrideUrlLoading(view, url);
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clears the spinner whether or not progress reported 100.
            mSwipeRefreshLayout.setRefreshing(false);
            super.onPageFinished(view, url);
        }
    }

    /**
     * When the countdown ends, the activity finishes and the process exits; ticks do nothing.
     */
    class ExitCountDownTimer extends CountDownTimer {
        public ExitCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            finish();
            System.exit(0);
        }

        @Override
        public void onTick(long mis) {
        }
    }

    class LoginJsInterface {
        @JavascriptInterface
        public void gologin(String loginSuccess) {
        }
    }

    class WebJsInterface {
        @JavascriptInterface
        public void goWeb(String url) {
        }
    }

    class ScanJsInterface {
        @JavascriptInterface
        public void goScan() {
            // Without camera access the page gets a message instead; request code 9527 tags the
            // scan request.
            if (AppInfo.isCameraAvailable()) {
                // Bridge methods are called from page JavaScript on a WebView background thread,
                // not the main thread.
                Intent i = new Intent(MainActivity.this, BaseQRScanActivity.class);
                MainActivity.this.startActivityForResult(i, 9527);
            } else {
                AppInfo.showMessage(mActivity, "相机权限已被禁用，请在应用管理中启用相机权限。");
            }

        }
    }
}
