/*
 * onDraw replaces ImageView's own drawing, so the scale type has no effect. It takes a bitmap from
 * getBitmap and wraps it in a BitmapShader, which is rebuilt only when the bitmap changes. It then
 * scales and centres the shader with mMatrix and paints one circle with it.
 */
package com.torlatro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its picture cropped to fill a circle (the largest circle that fits
 * inside the padding, centred).
 */
public class CircleImageView extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();
	/**
	 * Cache for a drawable that had to be rendered into a bitmap, so it is rendered only once
	 * while the same drawable stays shown.
	 */
	private Drawable mCachedDrawable;
	private Bitmap mCachedBitmap;
	/**
	 * The bitmap behind mShader; a different bitmap forces a new shader.
	 */
	private Bitmap mBitmap;
	private BitmapShader mShader;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int availW = getWidth() - getPaddingLeft() - getPaddingRight();
		int availH = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn without an image, or when padding leaves no room.
		if (drawable == null || availW <= 0 || availH <= 0) {
			return;
		}
		Bitmap bitmap = getBitmap(drawable, availW, availH);
		if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
			return;
		}
		if (bitmap != mBitmap || mShader == null) {
			mBitmap = bitmap;
			mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			mPaint.setShader(mShader);
		}

		float diameter = Math.min(availW, availH);
		float radius = diameter / 2f;
		float cx = getPaddingLeft() + availW / 2f;
		float cy = getPaddingTop() + availH / 2f;

		// Centre-crop the picture onto the circle's square.
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		// The scale makes the image cover the circle's square: a 100x80 area gives diameter 80, so
		// a 200x100 bitmap gets scale max(0.4, 0.8) = 0.8. That gives 160x80, shifted to start 80
		// left of the centre, so the circle shows the middle of the image.
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f,
				cy - bitmap.getHeight() * scale / 2f);
		mShader.setLocalMatrix(mMatrix);

		canvas.drawCircle(cx, cy, radius, mPaint);
	}

	/** The drawable as a bitmap; a drawable that is no BitmapDrawable is drawn into one once. */
	private Bitmap getBitmap(Drawable drawable, int availW, int availH) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		if (drawable == mCachedDrawable && mCachedBitmap != null) {
			return mCachedBitmap;
		}
		// A drawable without an intrinsic size, such as a plain colour, is rendered at the
		// available size.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : availW;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : availH;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		mCachedDrawable = drawable;
		mCachedBitmap = bitmap;
		return bitmap;
	}
}
