/*
 * Scans a QR code from the camera preview. onCreate sets up the CameraManager singleton and a
 * reader limited to QR codes, with found points drawn on the viewfinder. The camera opens only
 * once the preview surface exists, on resume or in surfaceCreated. Frames then arrive one at a
 * time through a one-shot callback. A frame with no code asks for the next one, while a decoded
 * frame plays a beep, returns the text as "codeUrl" with result code 9520, and finishes. onPause
 * stops the preview and releases the camera.
 */
package com.mirolio.merchant.siysoft.zxing;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mirolio.merchant.UxunChinaBaseActivity;
import com.mirolio.merchant.siysoft.zxing.camera.CameraManager;
import com.mirolio.merchant.siysoft.zxing.view.PossiblePointCallback;
import com.mirolio.merchant.siysoft.zxing.view.ViewfinderView;
import com.mirolio.yintaishanghu.R;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码界面：逐帧解码扫描框内的二维码，扫到后以 resultCode 9520 返回 codeUrl
 */
public class BaseQRScanActivity extends UxunChinaBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private ViewfinderView viewfinderView;
	/**
	 * True while the preview surface exists. The camera can be bound only after it does.
	 */
	private boolean hasSurface;
	/**
	 * One reader serves every frame. It is reset after each attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_scan_qcode);
		// Must come before any CameraManager.get() call, because get returns null until init has
		// run.
		CameraManager.init(getApplication());
		viewfinderView = findViewById(R.id.viewfinder_view);

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		// Points the decoder finds are passed to the viewfinder view while it decodes.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new PossiblePointCallback(viewfinderView));
		reader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// After a pause the surface may still exist, and surfaceCreated would not fire again, so
		// the camera is opened here directly.
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// Stopping the preview first clears the pending one-shot callback, so no frame arrives
		// after the camera is released.
		CameraManager.get().stopPreview();
		CameraManager.get().closeDriver();
		super.onPause();
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			// If the camera cannot be opened, the error is logged and no preview starts, so no
			// frame is ever decoded.
			CameraManager.get().openDriver(holder);
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return;
		}
		CameraManager.get().startPreview();
		// Asks for the first frame. Each later frame must be requested again.
		CameraManager.get().requestPreviewFrame(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag keeps a repeated surfaceCreated from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume waits for surfaceCreated instead of opening the camera.
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Only the part of the frame under the on-screen scan box is decoded, mapped into preview
		// coordinates.
		Rect rect = CameraManager.get().getFramingRectInPreview(size.width, size.height);
		// The last argument turns off horizontal mirroring of the luminance data.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				rect.left, rect.top, rect.width(), rect.height(), false);
		Result result;
		try {
			// Uses the hints set in onCreate, so only QR codes are looked for.
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 本帧没有二维码，继续取下一帧
			CameraManager.get().requestPreviewFrame(this);
			return;
		} finally {
			// Runs on both the success and the failure path, so each frame starts from a clean
			// state.
			reader.reset();
		}
		// create returns null when the sound cannot be loaded, and the scan result is still
		// returned without a beep.
		MediaPlayer beep = MediaPlayer.create(this, R.raw.beep);
		if (beep != null) {
			beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Each player is released once its sound ends, since a new one is created for
					// every scan.
					mp.release();
				}
			});
			beep.start();
		}
		Intent intent = new Intent();
		intent.putExtra("codeUrl", result.getText());
		// The caller must check for result code 9520 and read the "codeUrl" extra.
		setResult(9520, intent);
		finish();
	}
}
