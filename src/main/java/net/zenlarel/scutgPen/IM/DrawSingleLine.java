/*
 * Fixed 240 by 20 preview that draws one red, round-capped horizontal line from x 10 to x 230 at y
 * 10; drawNewLine changes the stroke width and invalidates, so onDraw repaints with the new width.
 */
package net.zenlarel.scutgPen.IM;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DrawSingleLine extends View {

    private Paint mPaint = new Paint();
    private Bitmap mBitmap;
    private Canvas mCanvas;

    public DrawSingleLine(Context c, AttributeSet attrs) {
        super(c, attrs);

        mPaint.setAntiAlias(true);
        mPaint.setColor(0xFFFF0000);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(1);

        mBitmap =  Bitmap.createBitmap(240, 20, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        
		mCanvas.drawLine(10, 10, 230, 10, mPaint);
    }  
  
    protected void onDraw(Canvas canvas) {
    	
    	// Draws straight onto the view's canvas with the shared paint, so the current stroke width
    	// applies.
    	canvas.drawLine(10, 10, 230, 10, mPaint);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the parent cannot resize this view.
        setMeasuredDimension(240, 20);
    }
    
    //修改画笔参数
	public void drawNewLine(int width){
		mPaint.setStrokeWidth(width);
		invalidate();
	}	
}
