// The host's part of a run, played by Robolectric: starts the app from its launcher intent, creates
// each activity and service that the app starts, runs the main looper, and prints what each screen
// shows. It also starts the version-record stand-in (stubs/server) and points AppConfig at it.
package com.mirolio.merchant.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirolio.merchant.config.AppConfig;
import com.mirolio.merchant.stubs.VersionServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Settings (system properties): latest (the server's newest version, default 5.7), forced (false),
 * press (button texts the user presses, comma separated), seconds (how long the run lasts, 12).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Lets the run start as a plain Java program: JUnit applies the Robolectric runner, each
     * failure's stack trace goes to stderr, and the exit code is 0 only if the test passed.
     */
    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Dialogs already handled; report skips these, so each AlertDialog is printed and pressed at
     * most once although ShadowDialog lists it again on every pass.
     */
    private final Set<Object> seen = new HashSet<Object>();
    /**
     * Labels are split on commas without trimming, so "OK, Cancel" yields " Cancel" with a leading
     * space; an unset property gives a list holding only the empty string.
     */
    private List<String> press;
    private int toasts;
    /**
     * Starting at -1 makes the first notification print even when its progress is 0%.
     */
    private int lastProgress = -1;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        press = Arrays.asList(System.getProperty("press", "").split(","));
        // The served APK is 65536 bytes, and VersionServer sends that length with it, so
        // FileCallback can compute percentages.
        File apk = File.createTempFile("merchantapp", ".apk");
        apk.deleteOnExit();
        Files.write(apk.toPath(), new byte[64 * 1024]);
        // Port 0 lets the system choose a free port, which is read back below with
        // getAddress().getPort().
        HttpServer server = VersionServer.start(0, System.getProperty("latest", "5.7"),
                Boolean.getBoolean("forced"), apk);
        // Set before the launch intent is opened, so the app's requests from its first screen on
        // reach the local server.
        AppConfig.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        AppConfig.loginUrl = AppConfig.baseUrl + "/emcapp/cust/toCustLogin";
        System.out.println("version server: " + AppConfig.baseUrl);

        // The device's part: mounted storage, and a package installer that sees the downloaded
        // archive signed like the installed app.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageManager pm = app.getPackageManager();
        Signature signature = new Signature("0102030405060708");
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{signature};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{signature};
        // Archive info is registered only for this one absolute path under external storage.
        shadowOf(pm).setPackageArchiveInfo(new File(Environment.getExternalStorageDirectory(),
                "AppDown/merchantapp-release.apk").getAbsolutePath(), archive);

        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 12);
        // Polling in real time is needed because OkGo's calls run on okhttp3 worker threads and
        // only post their results to the main looper; idle runs those posted callbacks, and the 50
        // ms sleep gives the threads time to finish.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // An intent without a component, such as a view or install request, names no class
                // to build, so it is only printed.
                if (next.getComponent() == null) {
                    System.out.println("intent: " + next.getAction() + " " + next.getData() + " " + next.getType());
                } else {
                    open(next);
                }
            }
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                System.out.println("service started: " + next.getComponent().getShortClassName());
                // Each started service is a new instance, created and then given onStartCommand
                // with start id 1.
                Robolectric.buildService(Class.forName(next.getComponent().getClassName()).asSubclass(Service.class), next)
                        .create().startCommand(0, 1);
            }
            report(app);
            Thread.sleep(50);
        }
        server.stop(0);
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume; the idle after it runs what
        // was posted meanwhile, so the printed tree shows its effect.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen: " + type.getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
    }

    private void report(Context context) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // seen.add comes last in the condition, so a dialog that is not yet showing is not
            // recorded and gets handled on a later pass once it shows.
            if (!(dialog instanceof AlertDialog) || !dialog.isShowing() || !seen.add(dialog)) {
                continue;
            }
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
            // Positive is tried before negative, so if both labels are listed in press, both
            // buttons are clicked in that order.
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE && press.contains(button.getText().toString())) {
                    System.out.println("user presses: " + button.getText());
                    button.performClick();
                }
            }
        }
        for (; toasts < ShadowToast.shownToastCount(); toasts++) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // One lastProgress is shared by all notifications, and a missing progress extra reads as
        // 0; successive values 0, 0, 37, 37, 100 print 0, 37 and 100.
        for (Notification notification : shadowOf(nm).getAllNotifications()) {
            int progress = notification.extras.getInt(Notification.EXTRA_PROGRESS);
            if (progress != lastProgress) {
                lastProgress = progress;
                System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " " + progress + "%");
            }
        }
    }

    private static void print(View view, String indent) {
        // Returning here skips the whole subtree of a view that is not VISIBLE; the indent never
        // grows, so the output is a flat list.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = null;
        if (view instanceof WebView) {
            line = "WebView " + shadowOf((WebView) view).getLastLoadedUrl();
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line = view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof ImageView) {
            line = "ImageView (picture)";
        } else if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            line = view.getClass().getSimpleName() + " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (line != null) {
            System.out.println(indent + line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
