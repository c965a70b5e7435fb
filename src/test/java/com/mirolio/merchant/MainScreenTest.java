/*
 * Drives MainActivity and its welcome guide under Robolectric and checks what each does on screen:
 * the secure window flag, the emulator and root warnings, the single permission request, the
 * first-open redirect, the WebView setup and spinner, the back key, link routing, SSL errors and
 * the scan permission toast. setUp resets the login URL and the first-open preference before every
 * test, so each test starts from the same state. openMain then builds a fully resumed activity.
 * Tests that need another state change the preference or the granted permissions before calling
 * it, and they read results through the WebView's shadow, which records loads, history, clients
 * and JavaScript interfaces.
 */
package com.mirolio.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mirolio.merchant.config.AppConfig;
import com.mirolio.merchant.util.PreferenceUtil;
import com.mirolio.yintaishanghu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Toast text the tests expect when back has no page to return to; it is compared literally
     * against the latest toast.
     */
    private static final String EXIT_TIP = "再按一次退出程序";

    @Before
    public void setUp() {
        // A fixed local URL, so tests can compare it with the URL the WebView records as loaded.
        AppConfig.loginUrl = "http://127.0.0.1:9/emcapp/cust/toCustLogin";
        // True marks the guide as already seen, so MainActivity stays open; with false it finishes
        // and starts the guide, which the guide test relies on.
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), AppConfig.firstOpenKey, true);
    }

    private static MainActivity openMain() {
        // setup() drives create, start, postCreate, resume and visible, so checks made in any of
        // those callbacks have already run when the activity is returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.main_webview);
    }

    @Test
    public void everyScreenIsSecureAndAnEmulatorCpuIsWarnedThenClosed() throws Exception {
        // Reads the host machine's cpuinfo, because the test runs on the JVM; if the file is
        // absent, readAllBytes throws and the test errors instead of failing.
        String cpu = new String(Files.readAllBytes(Paths.get("/proc/cpuinfo"))).toLowerCase(Locale.ROOT);
        boolean emulator = cpu.contains("intel") || cpu.contains("amd");
        // Both buttons are tried, and each must both dismiss the dialog and kill the process.
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            // Clears the kill record left by the previous round, so wasKilled reflects only this
            // round's click.
            ShadowProcess.clearKilledProcesses();
            MainActivity activity = openMain();
            assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (!emulator) {
                assertNull(dialog);
                // Returns from the whole test, not just the loop: on a host that does not look
                // like an emulator, the lack of a dialog is the only thing checked.
                return;
            }
            assertEquals(activity.getString(R.string.tools_show_alert_dialog_title), shadowOf(dialog).getTitle().toString());
            assertFalse(shadowOf(dialog).isCancelable());
            dialog.getButton(button).performClick();
            // Runs whatever the click posted to the main thread before the dismissal and the kill
            // are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        }
    }

    @Test
    public void aRootedDeviceIsWarned() {
        // Release tags come first, so the later showedToast check cannot be satisfied by a toast
        // left over from the test-keys run.
        ShadowBuild.setTags("release-keys");
        openMain();
        assertFalse(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.root_tips)));
        ShadowBuild.setTags("test-keys");
        openMain();
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.root_tips)));
    }

    @Test
    public void missingPermissionsAreAskedForTogether() {
        // CAMERA is already granted, yet the expected request still lists all three in this order
        // with request code 1, so the activity asks for the whole set whenever any one is missing.
        String[] all = {Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = openMain();
        assertEquals(Arrays.asList(all), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(all);
        // Once all three are granted, a new activity makes no request at all.
        assertNull(shadowOf(openMain()).getLastRequestedPermission());
    }

    @Test
    public void firstOpenShowsTheGuideWhoseLastPageOpensMain() {
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), AppConfig.firstOpenKey, false);
        MainActivity main = openMain();
        assertTrue(main.isFinishing());
        Intent guideIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(UxunChinaWelcomeGuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        UxunChinaWelcomeGuideActivity guide = Robolectric.buildActivity(UxunChinaWelcomeGuideActivity.class, guideIntent).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        assertEquals(4, pager.getAdapter().getCount());
        // Jumps straight to the last of the four pages (index 3) without animation; idling then
        // lets the pager lay that page out so its finish button can be found.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.findViewById(R.id.finished_guide_btn).performClick();
        // The finish button stores the first-open flag as true before opening main, which is why
        // the final openMain stays open.
        assertTrue(PreferenceUtil.getBoolean(guide, AppConfig.firstOpenKey));
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        assertFalse(openMain().isFinishing());
    }

    @Test
    public void mainLoadsTheLoginPageAndTheSpinnerFollowsProgress() {
        MainActivity activity = openMain();
        WebView webView = webView(activity);
        assertEquals(AppConfig.loginUrl, shadowOf(webView).getLastLoadedUrl());
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_pull);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // Progress below 100 shows the spinner, and 100 hides it.
        chrome.onProgressChanged(webView, 40);
        assertTrue(swipe.isRefreshing());
        chrome.onProgressChanged(webView, 100);
        assertFalse(swipe.isRefreshing());
        // Progress is left at 10, so the hidden spinner below comes from onPageFinished, not from
        // the progress callback.
        chrome.onProgressChanged(webView, 10);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, AppConfig.loginUrl);
        assertFalse(swipe.isRefreshing());

        // Pull-to-refresh reloads the current page exactly once.
        activity.onRefresh();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void backGoesBackInHistoryElseTheFirstPressOnlyWarns() {
        MainActivity activity = openMain();
        WebView webView = webView(activity);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Two history entries make goBack possible, so the first back press navigates instead of
        // warning.
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1:9/emcapp/shop/list");
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1:9/emcapp/shop/item");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());

        // With the inner index page now current, back neither navigates (the goBack count stays at
        // 1) nor finishes; it only shows the exit tip, even though history exists.
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1:9/emcapp/inner/innerIndex");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(EXIT_TIP, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Clears earlier toasts, so the next check can only pass on a toast from the fresh
        // activity, which has no history.
        ShadowToast.reset();
        MainActivity fresh = openMain();
        assertTrue(fresh.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(EXIT_TIP, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneMailAndMapLinksOpenTheirAppsOthersStayAndSslErrorsCancel() {
        MainActivity activity = openMain();
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Drops the activities started while the activity was being set up, so each
        // getNextStartedActivity below sees only the link's intent.
        shadowOf(activity).clearNextStartedActivities();
        for (String url : new String[]{"tel:10086", "mailto:shop@127.0.0.1", "geo:30.2,120.1"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            Intent link = shadowOf(activity).getNextStartedActivity();
            // tel: maps to DIAL, mailto: to SENDTO and geo: to VIEW, and in each case the URL is
            // passed through unchanged as the intent data.
            assertEquals(url.startsWith("tel:") ? Intent.ACTION_DIAL
                    : url.startsWith("mailto:") ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, link.getAction());
            assertEquals(url, link.getDataString());
        }
        // A plain http URL stays inside the WebView (false) and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:9/emcapp/default"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A one-element array lets the anonymous handler set a flag that the test can read
        // afterwards.
        final boolean[] cancelled = {false};
        client.onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }

            @Override
            public void proceed() {
                throw new AssertionError("proceeded over an SSL error");
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void scanWithoutCameraPermissionTellsTheUser() throws Exception {
        MainActivity activity = openMain();
        // Fetches the object registered under "goPay" and calls goScan by reflection, as page
        // script would, without depending on its class.
        Object goPay = shadowOf(webView(activity)).getJavascriptInterface("goPay");
        shadowOf(activity).clearNextStartedActivities();
        goPay.getClass().getMethod("goScan").invoke(goPay);
        // No camera permission was granted, so the idle lets anything goScan posted run before the
        // denial toast is checked and no scanner is launched.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("相机权限已被禁用，请在应用管理中启用相机权限。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
