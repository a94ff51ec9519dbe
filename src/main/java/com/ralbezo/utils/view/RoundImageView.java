/*
 * Draws the image clipped to a circle centred in the view. When a thickness is set in XML, it also
 * draws two concentric rings, each one thickness wide, outside that circle.
 */
package com.ralbezo.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralbezo.chewenzhenpro.R;

/**
 * 圆形ImageView，可设置内外两层边框
 */
public class RoundImageView extends ImageView {

	private int borderThickness = 0;
	private int borderInsideColor = 0;
	private int borderOutsideColor = 0;
	/**
	 * Reused on every draw so that onDraw allocates nothing.
	 */
	private Path clipPath = new Path();
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		borderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, Color.TRANSPARENT);
		borderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, Color.TRANSPARENT);
		a.recycle();
		// Only this constructor sets the stroke style, and the one-argument constructor leaves the
		// thickness at 0, so no ring is ever drawn there.
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		clipPath.reset();
		// For a 100 by 80 view with thickness 4, the radius is 40 and the image circle 32. The
		// inner ring is centred at 34 and covers 32 to 36, and the outer ring at 38 covers 36 to
		// 40.
		clipPath.addCircle(cx, cy, radius - 2 * borderThickness, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		// Restoring removes the clip, so the rings below can be drawn outside the image circle.
		canvas.restore();
		if (borderThickness > 0) {
			borderPaint.setStrokeWidth(borderThickness);
			borderPaint.setColor(borderInsideColor);
			canvas.drawCircle(cx, cy, radius - borderThickness * 1.5f, borderPaint);
			borderPaint.setColor(borderOutsideColor);
			canvas.drawCircle(cx, cy, radius - borderThickness * 0.5f, borderPaint);
		}
	}
}
