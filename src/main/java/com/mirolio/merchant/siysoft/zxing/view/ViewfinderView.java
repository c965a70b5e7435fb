/*
 * Draws the scanning overlay over the camera preview. It darkens everything outside the framing
 * rectangle supplied by CameraManager, sweeps a scan-line bitmap down inside it, and places four
 * corner bitmaps at the rectangle's corners. While no result bitmap is set, each draw advances the
 * scan line and schedules the next redraw of the frame area, so the animation keeps itself going.
 * Setting a result bitmap stops that loop and switches the mask colour. Candidate points come in
 * through addPossibleResultPoint and are dropped at the end of every draw.
 */
package com.mirolio.merchant.siysoft.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.mirolio.merchant.siysoft.zxing.camera.CameraManager;
import com.mirolio.merchant.siysoft.zxing.util.DisplayUtil;
import com.mirolio.yintaishanghu.R;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;

/**
 * 自定义扫码View，实现了扫描框的绘制，整个扫码界面中的背景，扫描条和四个角
 *
 */
public final class ViewfinderView extends View {

	private final Paint paint;
	private Bitmap resultBitmap;
	private final int maskColor;
	private final int resultColor;
	private Collection<ResultPoint> possibleResultPoints;

	//扫描动画
    private Bitmap scanBitmap;
    private BitmapDrawable scanDrawable;
    private int scanLineTop = 0;
	private int scanLineY;

	//四个角
	private Bitmap cornerTopLeft;
	private Bitmap cornerTopRight;
	private Bitmap cornerBottomLeft;
	private Bitmap cornerBottomRight;

    private boolean scanning = true;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			//兼容(老版本)
			Class<?> clazz = Class.forName("android.view.View");
			//当前Class.forName("android.view.View");是获取的View是Android的View.
			Method method[] = clazz.getMethods();
			for(int i = 0; i < method.length; i++){
				method[i].getName().equals("setLayerType");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		// The capacity of 5 is only a sizing hint, since onDraw empties the set on every frame.
		possibleResultPoints = new HashSet<>(5);
        //扫描条
        scanBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.scan_scan);
        scanDrawable = new BitmapDrawable(scanBitmap);
        //扫描条四个角
		cornerTopLeft = BitmapFactory.decodeResource(getResources(), R.mipmap.scan_barcode_lt);
		cornerTopRight = BitmapFactory.decodeResource(getResources(), R.mipmap.scan_barcode_tr);
		cornerBottomLeft = BitmapFactory.decodeResource(getResources(), R.mipmap.scan_barcode_lb);
		cornerBottomRight = BitmapFactory.decodeResource(getResources(), R.mipmap.scan_barcode_br);
	}

	/**
	 * Stretches the scan drawable from scanLineTop down to scanLineY across the frame width, so
	 * the drawn band grows as scanLineY moves down; it then advances scanLineY and reschedules a
	 * redraw.
	 */
	private void drawScanLine(Canvas canvas, Rect frame) {
		int left = frame.left;
		int right = frame.right;
		int top = scanLineTop;
		int bottom = scanLineY;
		scanDrawable.setBounds(left, top, right, bottom);
		scanDrawable.draw(canvas);
		//+3动画速度
		scanLineY += DisplayUtil.dipToPx(getContext(), 3);
		// Once the line nears the frame bottom, scanLineY drops to 0, which onDraw reads as the
		// signal to restart the sweep at frame.top.
		if(scanLineY + 3 >= frame.bottom){
			scanLineY = 0;
		}
		// Only the frame region is invalidated, after about 10 ms, which keeps the animation
		// running without redrawing the whole view.
		postInvalidateDelayed(10, frame.left, frame.top, frame.right, frame.bottom);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// When CameraManager has no framing rectangle, nothing is drawn and the scan-line loop
		// does not reschedule itself.
		Rect frame = CameraManager.get().getFramingRect();
		if (frame == null) {
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Draw the exterior (i.e. outside the framing rect) darkened
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		// The four rectangles cover the areas above, left of, right of and below the frame; the +1
		// offsets keep the frame's own right column and bottom row unmasked.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		if (resultBitmap == null) {
			// A scanLineY of 0 marks the start of a sweep, either on the first draw or after
			// drawScanLine wrapped, so both ends of the band restart at frame.top.
			if(scanLineY == 0){
				scanLineTop = frame.top;
				scanLineY = frame.top;
			}
            drawScanLine(canvas, frame);
		}

		//扫描框四个角
		canvas.drawBitmap(cornerTopLeft, frame.left, frame.top, null);
		// Each corner bitmap is offset by its own width or height so it sits inside the frame;
		// corners are drawn whether or not a result bitmap is set.
		canvas.drawBitmap(cornerTopRight, frame.right - cornerTopRight.getWidth(), frame.top, null);
		canvas.drawBitmap(cornerBottomLeft, frame.left, frame.bottom - cornerBottomLeft.getHeight(), null);
		canvas.drawBitmap(cornerBottomRight, frame.right - cornerBottomRight.getWidth(), frame.bottom - cornerBottomRight.getHeight(), null);
		//可能点只留到下一次绘制，不再累积
		possibleResultPoints.clear();
	}

	/**
	 * Clearing the result restores the mask colour and, through the redraw, restarts the scan-line
	 * loop, which runs only while resultBitmap is null.
	 */
	public void clearResultBitmap(){
		resultBitmap = null;
		invalidate();
	}

	/**
	 * A non-null bitmap switches the exterior to resultColor and stops the scan line; onDraw does
	 * not draw the bitmap itself.
	 */
	public void setResultBitmap(Bitmap barcode){
		this.resultBitmap = barcode;
		invalidate();
	}
	//位置的可能点
	public void addPossibleResultPoint(ResultPoint point) {
		// Because the points are kept in a HashSet, a point equal to one already held since the
		// last draw is not added again.
		possibleResultPoints.add(point);
	}

}
