/*
 * Holds the single camera shared by the scan screen: init creates the instance once, and get
 * returns it. Open, start preview, request frames, stop preview and close must run in that order,
 * guarded by a null camera and the previewing flag. Also computes a centered square scan box on
 * screen and maps it into the landscape preview frame.
 */
package com.mirolio.merchant.siysoft.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.mirolio.merchant.siysoft.zxing.util.DisplayUtil;

import java.io.IOException;

/**
 * Description: 应用唯一的相机，负责打开、预览、取帧和扫描框
 */
public final class CameraManager {

	/**
	 * Upper limit for the side of the scan box. A smaller screen shrinks the box further.
	 */
	private static final int FRAME_SIZE_DP = 240;

	/**
	 * Null until init runs, so get returns null before that.
	 */
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private Rect framingRect;
	private boolean previewing;

	private CameraManager(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		if (cameraManager == null) {
			// Keeps the application context rather than the caller's. Later calls to init do
			// nothing.
			cameraManager = new CameraManager(context.getApplicationContext());
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * 打开相机并绑定预览画面，竖屏显示
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open returns null on a device with no back-facing camera, and that case
			// becomes an IOException.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("没有可用的相机");
			}
			camera.setPreviewDisplay(holder);
			// Rotates the preview display by 90 degrees for portrait screens. The frame data
			// itself stays landscape.
			camera.setDisplayOrientation(90);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			// Clearing the field lets openDriver open the camera again. previewing is not changed
			// here, so onPause calls stopPreview first.
			camera = null;
		}
	}

	public void startPreview() {
		// The flag keeps startPreview from running twice.
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * 请求下一帧预览数据，一次只交给回调一帧
	 */
	public void requestPreviewFrame(Camera.PreviewCallback callback) {
		if (camera != null && previewing) {
			// The camera delivers just the next frame to this callback and then drops it.
			camera.setOneShotPreviewCallback(callback);
		}
	}

	/**
	 * 屏幕居中的正方形扫描框（屏幕坐标）
	 */
	public Rect getFramingRect() {
		if (framingRect == null) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// Example: on a 1080 x 1920 screen where dipToPx returns 720, three quarters of the
			// short side is 810, so the side is 720. That gives left (1080 - 720) / 2 = 180 and
			// top (1920 - 720) / 2 = 600. The result is cached after the first call.
			int size = Math.min(DisplayUtil.dipToPx(context, FRAME_SIZE_DP), Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 4);
			int left = (metrics.widthPixels - size) / 2;
			int top = (metrics.heightPixels - size) / 2;
			framingRect = new Rect(left, top, left + size, top + size);
		}
		return framingRect;
	}

	/**
	 * 扫描框在预览帧中的位置：预览为横向，竖屏时屏幕的纵轴对应预览的横轴
	 */
	public Rect getFramingRectInPreview(int previewWidth, int previewHeight) {
		Rect frame = getFramingRect();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Screen y maps to preview x and screen x to preview y. Example: box (180, 600, 900, 1320)
		// on 1080 x 1920 with a 1920 x 1080 preview gives (600, 180, 1320, 900).
		Rect rect = new Rect(frame.top * previewWidth / metrics.heightPixels,
				frame.left * previewHeight / metrics.widthPixels,
				frame.bottom * previewWidth / metrics.heightPixels,
				frame.right * previewHeight / metrics.widthPixels);
		// Clips the rectangle to the frame, so the luminance crop stays inside the data.
		rect.intersect(0, 0, previewWidth, previewHeight);
		return rect;
	}
}
