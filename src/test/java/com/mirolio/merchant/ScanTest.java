package com.mirolio.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mirolio.merchant.siysoft.zxing.BaseQRScanActivity;
import com.mirolio.merchant.config.AppConfig;
import com.mirolio.merchant.siysoft.zxing.camera.CameraManager;
import com.mirolio.merchant.util.PreferenceUtil;
import com.mirolio.yintaishanghu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /** An NV21 preview frame: white, with the QR code of text (if any) in its middle. */
    private static byte[] frame(Camera.Size size, String text) throws Exception {
        byte[] data = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(data, (byte) 0xff);
        Arrays.fill(data, size.width * size.height, data.length, (byte) 0x80);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            int left = (size.width - code.getWidth()) / 2;
            int top = (size.height - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        data[(top + y) * size.width + left + x] = 0;
                    }
                }
            }
        }
        return data;
    }

    @Test
    public void aScannedQrCodeGoesBackToThePageAsScanBack() throws Exception {
        String url = "http://127.0.0.1:9/pay?order=7&name=店";
        AppConfig.loginUrl = "http://127.0.0.1:9/emcapp/cust/toCustLogin";
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), AppConfig.firstOpenKey, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = main.findViewById(R.id.main_webview);
        Object goPay = shadowOf(webView).getJavascriptInterface("goPay");
        goPay.getClass().getMethod("goScan").invoke(goPay);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(9527, request.requestCode);
        assertEquals(BaseQRScanActivity.class.getName(), request.intent.getComponent().getClassName());

        ActivityController<BaseQRScanActivity> controller = Robolectric.buildActivity(BaseQRScanActivity.class, request.intent).setup();
        BaseQRScanActivity scan = controller.get();
        SurfaceView preview = scan.findViewById(R.id.preview_view);
        SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();

        shadowOf(camera).invokePreviewCallback(frame(size, null));
        assertFalse(scan.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame(size, url));
        assertTrue(scan.isFinishing());
        assertEquals(9520, shadowOf(scan).getResultCode());
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals(url, result.getStringExtra("codeUrl"));
        Collection<?> points = ReflectionHelpers.getField(scan.findViewById(R.id.viewfinder_view), "possibleResultPoints");
        assertFalse(points.isEmpty());
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());

        shadowOf(main).receiveResult(request.intent, 9520, result);
        assertEquals("javascript:scanBack('http\\u003a\\u002f\\u002f127\\u002e0\\u002e0\\u002e1\\u003a9\\u002fpay"
                + "\\u003forder\\u003d7\\u0026name\\u003d\\u5e97')", shadowOf(webView).getLastLoadedUrl());
    }
}
