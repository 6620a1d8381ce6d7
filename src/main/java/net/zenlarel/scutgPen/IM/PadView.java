/*
 * Narrow drawing view sized from the input method service. onMeasure reads the portrait screen
 * size from the gPenIME passed to setService, so setService must be called before the first layout
 * pass. onDraw paints mBitmap at the origin whenever one is set.
 */
package net.zenlarel.scutgPen.IM;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PadView extends View{
	
    private Bitmap mBitmap;
    private final Paint mPaint = new Paint();
    private gPenIME mService;
    private int mColorPopupWindow;
    private int protraitWidth;//屏幕宽
    private int protraitHeight;//屏幕高
    
  //构造函数中读取弹出窗口背景色
    public PadView(Context c, AttributeSet attrs) {
        super(c, attrs);
        mColorPopupWindow = c.getResources().getColor(R.color.popupwindow_background);
    }

    public void setService(gPenIME listener) {
        mService = listener;
    }
   
  //重载onMeasure函数，计算组件大小
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(50, widthMeasureSpec);
        
        protraitWidth  = mService.protraitWidth ;//得到当前屏幕宽
        protraitHeight = mService.protraitHeight;//得到当前屏幕高
    
        // The height asks for half the portrait height, e.g. 800 gives 400; resolveSize caps this
        // at an AT_MOST limit or replaces it with an EXACTLY size. The width is fixed at 30
        // whatever the spec says.
        int height = resolveSize((int)(protraitHeight*0.5), heightMeasureSpec);
        setMeasuredDimension(30, height);
    }
    
  //重载onSizeChanged函数，尺寸改变时不做处理
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {


    }
    
  //重载onDraw函数，绘制缓存的位图
    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {	
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
    }
   
}
