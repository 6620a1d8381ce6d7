package net.zenlarel.scutgPen.IM;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

/**
 * 数字墨水: a brush whose width follows the pen's speed, thin when fast and thick when slow,
 * changing smoothly from point to point.
 */
public class DigitalInk {

	static final double MAX_WIDTH = 8.0;
	static final double MIN_WIDTH = 1.5;
	// how much thinner the stroke becomes for each pixel the pen moves between two points
	static final double SPEED_FACTOR = 0.25;
	// share of the new width taken at each point, so the width changes smoothly
	static final double SMOOTHING = 0.3;

	public InkUtil inkutil;
	private InkStroke mStroke;

	public void initClass() {
		inkutil = new InkUtil();
		mStroke = new InkStroke();
	}

	public void BeginNewStroke() {
		mStroke = new InkStroke();
	}

	public void AddPoint(Point p) {
		mStroke.addPoint(p);
	}

	public InkStroke GetCurrentStroke() {
		return mStroke;
	}

	public static class InkStroke {
		private Point mLast;
		/**
		 * The first point of a stroke leaves the width at MAX_WIDTH.
		 */
		private double mWidth = MAX_WIDTH;

		void addPoint(Point p) {
			if (mLast != null) {
				// Speed is the distance between successive points, so it depends on how often
				// points are sampled.
				double speed = Math.hypot(p.x - mLast.x, p.y - mLast.y);
				// Example: a 20 px step targets 8 − 5 = 3. A width of 8 then moves to 8 + (3 − 8)
				// × 0.3 = 6.5.
				double target = Math.max(MIN_WIDTH, MAX_WIDTH - speed * SPEED_FACTOR);
				mWidth += (target - mWidth) * SMOOTHING;
			}
			mLast = p;
		}

		public double GetCurrentWidth() {
			return mWidth;
		}
	}

	public static class InkUtil {
		/** Draws the anti-aliased segment at the given width in the paint's colour. */
		public void AntiLine_4ic(Canvas canvas, int x0, int y0, int x1, int y1, double width, Paint paint) {
			// The brush is a copy, so the caller's paint keeps its style and width.
			Paint brush = new Paint(paint);
			brush.setAntiAlias(true);
			brush.setStyle(Paint.Style.STROKE);
			brush.setStrokeCap(Paint.Cap.ROUND);
			brush.setStrokeWidth((float) width);
			canvas.drawLine(x0, y0, x1, y1, brush);
		}
	}
}
