/*
 * Draws a ring swept through a fixed sequence of colours around a disc filled with the chosen
 * colour. A touch on the ring turns its angle into a colour by the same linear interpolation the
 * sweep gradient uses, paints the disc with it and reports it to the listener. The view always
 * measures as a square twice RADIUS across, and drawing and hit testing both put the centre at
 * (RADIUS, RADIUS).
 */
package net.zenlarel.scutgPen.IM;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** 颜色选择器: a colour wheel with the current colour in its centre. */
public class ColorPickerView extends View {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	/**
	 * Seven stops whose first and last are equal, so the sweep closes without a seam; colorAt
	 * interpolates over these same stops.
	 */
	private static final int[] COLORS = { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
			0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
	static final int RADIUS = 100;
	static final int RING_WIDTH = 32;
	static final int CENTER_RADIUS = 32;

	private final Paint mWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnColorChangedListener mListener;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The gradient is centred on the origin, which onDraw moves to the view's centre by
		// translating the canvas.
		mWheelPaint.setShader(new SweepGradient(0, 0, COLORS, null));
		mWheelPaint.setStyle(Paint.Style.STROKE);
		mWheelPaint.setStrokeWidth(RING_WIDTH);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	public void setCenterIntialColor(int color) {
		mCenterPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(RADIUS * 2, RADIUS * 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.translate(RADIUS, RADIUS);
		// The stroke is centred at RADIUS minus half its width, so the ring covers RADIUS -
		// RING_WIDTH to RADIUS, the band onTouchEvent accepts.
		canvas.drawCircle(0, 0, RADIUS - RING_WIDTH / 2, mWheelPaint);
		canvas.drawCircle(0, 0, CENTER_RADIUS, mCenterPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX() - RADIUS;
		float y = event.getY() - RADIUS;
		double distance = Math.hypot(x, y);
		if (distance >= RADIUS - RING_WIDTH && distance <= RADIUS) {
			// atan2 gives -π to π, so the share is -0.5 to 0.5 and negatives are shifted up by 1.
			// Example: a touch straight below the centre gives π/2, a share of 0.25.
			double unit = Math.atan2(y, x) / (2 * Math.PI);
			int color = colorAt(unit < 0 ? unit + 1 : unit);
			setCenterIntialColor(color);
			if (mListener != null) {
				mListener.colorChanged(color);
			}
		}
		return true;
	}

	/** The wheel's colour at a share (0 to 1) of the way round, as the sweep gradient draws it. */
	static int colorAt(double unit) {
		// Example: share 0.25 gives p = 1.5, so i = 1 and f = 0.5, halfway between stops 1 and 2.
		double p = unit * (COLORS.length - 1);
		int i = (int) p;
		// A share of exactly 1 gives p = 6; returning the last stop keeps i + 1 inside the array.
		if (i >= COLORS.length - 1) {
			return COLORS[COLORS.length - 1];
		}
		double f = p - i;
		int c0 = COLORS[i], c1 = COLORS[i + 1];
		return Color.rgb(mix(Color.red(c0), Color.red(c1), f), mix(Color.green(c0), Color.green(c1), f),
				mix(Color.blue(c0), Color.blue(c1), f));
	}

	private static int mix(int a, int b, double f) {
		return a + (int) Math.round((b - a) * f);
	}
}
