package cn.com.daltator.bluehouse.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.com.daltator.bluehouse.R;

/**
 * 圆形图片，外圈为白色边框，宽度由属性borderWidth指定
 */
public class CircularImageView extends ImageView {

	private int borderWidth;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircularImageView(Context context) {
		super(context);
		borderPaint.setColor(Color.WHITE);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircularImageView_borderWidth, 0);
		a.recycle();
		borderPaint.setColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		int size = Math.min(getWidth(), getHeight());
		float center = size / 2f;
		float radius = center - borderWidth;
		if (radius <= 0) {
			return;
		}
		// 把图片缩放到内圆大小并居中
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		float scale = radius * 2 / Math.min(bitmap.getWidth(), bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate(center - bitmap.getWidth() * scale / 2, center - bitmap.getHeight() * scale / 2);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(center, center, center, borderPaint);
		canvas.drawCircle(center, center, radius, paint);
	}
}
