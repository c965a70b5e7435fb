/*
 * Runs the start-up update flow against a local MockWebServer: SplashActivity asks for the version
 * record, then either goes on to MainActivity after its delay or shows an update dialog. Accepting
 * the dialog starts UpdateService, which downloads the APK to external storage, compares its
 * signature with the installed app's and asks to install it. setUp points AppConfig.baseUrl at the
 * server and mounts external storage for every test. The tests advance the app by polling the main
 * looper through waitFor, because the server answers on its own threads. Helpers set package
 * signatures, start the queued service by hand and read the posted notification.
 */
package com.mirolio.merchant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.mirolio.merchant.config.AppConfig;
import com.mirolio.merchant.update.ApkUpdater;
import com.mirolio.merchant.update.UpdateService;
import com.mirolio.yintaishanghu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new instance for each test, so every test gets its own server and queue of
     * responses.
     */
    private final MockWebServer server = new MockWebServer();
    private String base;

    @Before
    public void setUp() throws Exception {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        base = "http://127.0.0.1:" + server.getPort();
        AppConfig.baseUrl = base;
        // The storage test overrides this with MEDIA_REMOVED; every other test needs a mounted
        // card for the download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    private static <T> T waitFor(Callable<T> condition) throws Exception {
        // Polls for up to 10000 ms, sleeping 20 ms between rounds.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            // Accepts any non-null value except Boolean.FALSE, so a Callable<Boolean> such as
            // server.getRequestCount() > 0 keeps waiting while it is false, and a Callable<Intent>
            // waits until an intent appears.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static MockResponse json(String body) {
        return new MockResponse().setBody(body);
    }

    private String update(String checkType, String url) {
        // A success reply with retcode "0000"; checkType "1" yields a dialog that cannot be
        // cancelled and has no visible negative button, while "0" yields a cancelable one whose
        // negative button leads on to main.
        return "{\"retcode\":\"0000\",\"checkType\":\"" + checkType + "\",\"updateUrl\":\"" + url + "\"}";
    }

    private AlertDialog startAndWaitForDialog() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return waitFor(new Callable<AlertDialog>() {
            @Override
            public AlertDialog call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // Only a dialog with the update title ends the wait; String.valueOf turns a
                // missing title into "null" rather than throwing.
                return dialog != null && "温馨提示".equals(String.valueOf(shadowOf(dialog).getTitle())) ? dialog : null;
            }
        });
    }

    /** Checks that the main screen opens, and not before the splash delay from start. */
    private void assertMainOpensAfterTheDelay(long start) throws Exception {
        Intent main = waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(app).getNextStartedActivity();
            }
        });
        // 2900 ms is the lower bound the splash must wait, measured from start, before
        // MainActivity may open.
        assertTrue(System.currentTimeMillis() - start >= 2900);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    private void assertGoesToMain() throws Exception {
        long start = System.currentTimeMillis();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertMainOpensAfterTheDelay(start);
    }

    @Test
    public void theCheckAtStartGoesToMainUnlessAnUpdateUnderTheBaseUrlIsOffered() throws Exception {
        server.enqueue(json("{\"retcode\":\"0001\"}"));
        assertGoesToMain();
        // The version request is checked after the fact; its path and its appChannel and remark
        // parameters are what the app must send.
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/emallapp/setting/versionRecord", request.getRequestUrl().encodedPath());
        assertEquals("apk", request.getRequestUrl().queryParameter("appChannel"));
        assertEquals("5.6", request.getRequestUrl().queryParameter("remark"));

        // Shares the base's text but not its path: not under the base URL.
        server.enqueue(json(update("0", base + "0/apk/merchantapp.apk")));
        assertGoesToMain();

        server.enqueue(json(update("1", base + "/apk/merchantapp.apk")));
        AlertDialog forced = startAndWaitForDialog();
        assertFalse(shadowOf(forced).isCancelable());
        // The forced update leaves no way to skip the download.
        assertNotEquals(View.VISIBLE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        server.enqueue(json(update("0", base + "/apk/merchantapp.apk")));
        AlertDialog later = startAndWaitForDialog();
        assertTrue(shadowOf(later).isCancelable());
        // The delay is measured from the click, so choosing the negative button still waits out
        // the splash delay before main opens.
        long start = System.currentTimeMillis();
        later.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertMainOpensAfterTheDelay(start);

        // With the server down, the check fails and start-up must still reach main.
        server.shutdown();
        assertGoesToMain();
    }

    @Test
    public void leavingTheSplashCancelsItsJumpToMainAndComingBackChecksAgain() throws Exception {
        // The first answer comes after the first pause, the second before the next.
        server.enqueue(json("{\"retcode\":\"0001\"}").setHeadersDelay(500, TimeUnit.MILLISECONDS));
        server.enqueue(json("{\"retcode\":\"0001\"}"));
        server.enqueue(json("{\"retcode\":\"0001\"}"));
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> server.getRequestCount() > 0);
        splash.pause().resume();
        waitFor(() -> server.getRequestCount() > 1);
        // 800 ms covers the 500 ms header delay, so both replies have arrived before the idle
        // below delivers them.
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing again must cancel any jump those replies scheduled; waiting 3500 ms, past the
        // delay, shows that nothing started.
        splash.pause();
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        long start = System.currentTimeMillis();
        // Resuming sends a third check, answered at once, and main must open a full delay after
        // the resume.
        splash.resume();
        assertMainOpensAfterTheDelay(start);
    }

    private void signatures(String installed, String archive) {
        // Gives the installed package the signature "installed", and makes the archive info for
        // the APK's download path report "archive"; equal strings model a matching build.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(installed)};
        PackageInfo info = new PackageInfo();
        info.packageName = app.getPackageName();
        info.signatures = new Signature[]{new Signature(archive)};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apkFile().getAbsolutePath(), info);
    }

    private static File apkFile() {
        // The path the download is written to and the install intent must point at.
        return new File(Environment.getExternalStorageDirectory(), "AppDown/merchantapp-release.apk");
    }

    private UpdateService startUpdateService() {
        // Robolectric only records startService, so the queued intent is checked and the service
        // is then created and started by hand with startId 1.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        return Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1).get();
    }

    private Notification notification() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification; each test starts only the one update service.
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    private Intent waitForInstallOrToast(final String toast) throws Exception {
        return waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next == null && toast.equals(ShadowToast.getTextOfLatestToast())) {
                    // An empty Intent signals that the failure toast appeared with no activity
                    // started; its null action tells it apart from an install intent. Passing text
                    // that is never toasted makes only an activity end the wait.
                    return new Intent();
                }
                return next;
            }
        });
    }

    @Test
    @Config(qualifiers = "de")
    public void startingTheUpdateDownloadsTheApkAndAsksToInstallIt() throws Exception {
        // 300 KiB of random bytes, seeded with 7 so every run downloads the same content.
        byte[] apk = new byte[300 * 1024];
        new Random(7).nextBytes(apk);
        signatures("0a0b0c", "0a0b0c");
        server.enqueue(json(update("1", base + "/apk/merchantapp.apk")));
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        // The positive button of the forced dialog starts the download service.
        startAndWaitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        startUpdateService();
        Notification shown = notification();
        assertEquals(100, shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        // The progress bar tops out at 100, and the notification's tap intent must be immutable.
        assertTrue(shown.contentIntent.isImmutable());

        Intent install = waitForInstallOrToast("no toast");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apkFile()), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(apkFile().toPath()));
        assertEquals(100, notification().extras.getInt(Notification.EXTRA_PROGRESS));
        assertTrue(ShadowToast.showedToast("下载完成"));
        // The first request was the version check; the second must fetch the offered APK path.
        server.takeRequest();
        assertEquals("/apk/merchantapp.apk", server.takeRequest().getPath());
    }

    @Test
    public void anApkSignedOtherwiseOrCutShortIsNotInstalled() throws Exception {
        // Sets the download URL directly, skipping the version check, so startUpdateIfNeeded goes
        // straight to the service.
        ApkUpdater.downloadUrl = base + "/apk/merchantapp.apk";
        // A mismatched signature together with a 3-byte body must end in the failure toast and no
        // install.
        signatures("0a0b0c", "0d0e0f");
        server.enqueue(new MockResponse().setBody("apk"));
        new ApkUpdater(app).startUpdateIfNeeded();
        startUpdateService();
        assertNull(waitForInstallOrToast("下载出错").getAction());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Clears the first case's toast, so the second wait cannot end on it.
        ShadowToast.reset();
        signatures("0a0b0c", "0a0b0c");
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[256 * 1024]))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        new ApkUpdater(app).startUpdateIfNeeded();
        UpdateService service = startUpdateService();
        assertNull(waitForInstallOrToast("下载出错").getAction());
        // The notification title switches to the download-failure string, and the service then
        // stops itself.
        waitFor(() -> app.getString(R.string.down_fail).equals(notification().extras.getString(Notification.EXTRA_TITLE)));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withoutExternalStorageTheUserIsAskedForACardAndARestartWithNoIntentStops() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        new ApkUpdater(app).startUpdateIfNeeded();
        startUpdateService();
        // With no mounted card the service asks for one by toast instead of downloading.
        assertEquals(app.getString(R.string.insert_card), ShadowToast.getTextOfLatestToast());

        UpdateService restarted = Robolectric.buildService(UpdateService.class).create().get();
        // A null intent, as a system restart of the service may deliver, makes the service stop
        // itself.
        restarted.onStartCommand(null, 0, 2);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }
}
