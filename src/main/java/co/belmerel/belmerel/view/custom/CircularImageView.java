package co.belmerel.belmerel.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture clipped to the largest circle that fits in it, with a ring
 * of the border width and colour around it.
 */
public class CircularImageView extends ImageView {

	private final Path circle = new Path();
	private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBorderWidth(int width) {
		border.setStyle(Paint.Style.STROKE);
		border.setStrokeWidth(width);
		invalidate();
	}

	public void setBorderColor(int color) {
		border.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		circle.reset();
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restore();
		if (border.getStrokeWidth() > 0) {
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - border.getStrokeWidth() / 2, border);
		}
	}
}
