/*
 * Crop view: loads the photo whose path PhotoManager holds, reduced by Bimp, and draws it through
 * one Matrix that dragging and pinching both change. The square frame is recomputed from the
 * current view size on each use, so onSizeChanged, onDraw and clip always agree on it.
 * onSizeChanged sets the starting fit. clip redraws with the same matrix, shifted by the frame's
 * corner. Without a photo the view shows only the dimmed frame, and clip returns a white square.
 */
package com.evvaria.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.evvaria.upload.PhotoManager;
import com.evvaria.utils.Bimp;

import java.io.IOException;

/**
 * 裁剪视图: 显示 PhotoManager 保存的照片 (可拖动, 双指缩放), 中间是正方形裁剪框, clip() 取出框内的图
 */
public class ClipImageLayout extends View {

	/**
	 * Null when no path was saved or loading threw; every drawing step checks for that.
	 */
	private Bitmap source;
	/**
	 * Maps bitmap pixels to view pixels. onSizeChanged resets it, and afterwards only postScale
	 * and postTranslate change it, so gestures build on the starting fit.
	 */
	private final Matrix matrix = new Matrix();
	private final Paint framePaint = new Paint();
	private final ScaleGestureDetector scaleDetector;
	/**
	 * Position of the tracked finger at the previous event; each move is turned into a delta from
	 * it.
	 */
	private float lastX, lastY;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		String path = PhotoManager.getInstance().getPhotoPath();
		if (path != null) {
			try {
				// An IOException here is only logged, leaving source null.
				source = Bimp.revitionImageSize(path);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(3);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scales around the pinch focus, so the point between the fingers stays in place.
				// Factors multiply, so successive pinches accumulate.
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
						detector.getFocusY());
				invalidate();
				return true;
			}
		});
	}

	/** the square crop frame, centred, four fifths of the shorter side */
	private Rect frame() {
		// Example: a 1080x1920 view gives min 1080 and side 864. The max with 1 keeps the rect
		// non-empty while width and height are still 0, which Bitmap.createBitmap in clip would
		// reject.
		int side = Math.max(Math.min(getWidth(), getHeight()) * 4 / 5, 1);
		// For 1080x1920: left = (1080-864)/2 = 108 and top = (1920-864)/2 = 528, which centres the
		// frame.
		int left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The picture starts centred, just covering the frame.
		if (source != null) {
			Rect f = frame();
			// The larger ratio makes the photo cover the frame in both directions. Example: a
			// 2000x1000 photo and an 864 frame give max(0.432, 0.864) = 0.864, so the photo is
			// drawn at 1728x864.
			float scale = Math.max((float) f.width() / source.getWidth(), (float) f.height() / source.getHeight());
			// setScale replaces the whole matrix, so any size change discards earlier panning and
			// zooming.
			matrix.setScale(scale, scale);
			// Centres the scaled photo in the view, and so on the centred frame. In the example
			// the horizontal shift is (1080-1728)/2 = -324.
			matrix.postTranslate((w - source.getWidth() * scale) / 2, (h - source.getHeight() * scale) / 2);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (source != null) {
			canvas.drawBitmap(source, matrix, null);
		}
		Rect f = frame();
		canvas.save();
		// Clipping to everything outside the frame dims only the surroundings. The restore removes
		// the clip before the outline is drawn.
		canvas.clipRect(f, Region.Op.DIFFERENCE);
		canvas.drawColor(0xAA000000);
		canvas.restore();
		canvas.drawRect(f, framePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first. The pointer-count test below keeps a two-finger
		// pinch from also panning.
		scaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
			// Moves by the distance since the previous event. lastX and lastY are refreshed on
			// every event, including ACTION_DOWN, so the first move starts from the touch point.
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			invalidate();
		}
		// When one of two fingers lifts, the drag goes on from the finger that stays.
		int i = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
		lastX = event.getX(i);
		lastY = event.getY(i);
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	/**
	 * The part of the picture inside the frame, as a square bitmap of the frame's size.
	 */
	public Bitmap clip() {
		Rect f = frame();
		// The result has the frame's size on screen, not the photo's resolution; 864x864 in the
		// example above.
		Bitmap bitmap = Bitmap.createBitmap(f.width(), f.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// White fills any part of the frame the photo does not cover.
		canvas.drawColor(Color.WHITE);
		if (source != null) {
			// Moving the frame's top-left corner to the bitmap's origin lets the unchanged matrix
			// place the photo exactly as it appears on screen.
			canvas.translate(-f.left, -f.top);
			canvas.drawBitmap(source, matrix, null);
		}
		return bitmap;
	}
}
