// Stand-in for KJFrame's RoundImageView, doing its work: draws its picture clipped to a circle,
// inside an inner border ring and an outer border ring, each borderThickness wide.
package org.kymjs.kjframe.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {

	private int borderThickness = 0;
	private int borderInsideColor = 0;
	private int borderOutsideColor = 0;

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clip = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBorderThickness(int thickness) {
		borderThickness = thickness;
		invalidate();
	}

	public void setBorderInsideColor(int color) {
		borderInsideColor = color;
		invalidate();
	}

	public void setBorderOutsideColor(int color) {
		borderOutsideColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		float t = borderThickness;

		// The picture fills the circle left inside the two rings.
		clip.reset();
		clip.addCircle(cx, cy, radius - 2 * t, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();

		if (t > 0) {
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(t);
			borderPaint.setColor(borderOutsideColor);
			canvas.drawCircle(cx, cy, radius - t / 2, borderPaint);
			borderPaint.setColor(borderInsideColor);
			canvas.drawCircle(cx, cy, radius - t - t / 2, borderPaint);
		}
	}
}
