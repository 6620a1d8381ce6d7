/*
 * Captures finger strokes on a handwriting input panel, draws them, and has them recognized either
 * by a native local recognizer or by a remote server over a socket. Touch callbacks add points to
 * pointBuf and stroke start indices to strokeBuf. Lifting the finger starts a timer, and when it
 * fires it posts SEND_POINT to messageHandler. That handler treats the strokes as a delete
 * gesture, recognizes them locally on a worker thread, or encodes them into message and starts
 * SocketClientThread, which also schedules a local fallback. Candidates go to the gPenIME service,
 * and CLEAR_VIEW resets the bitmap and both buffers. A new touch cancels a pending timer or
 * network wait through closePreConnection.
 */
package net.zenlarel.scutgPen.IM;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Its fields are read and written both on the UI thread, by the touch callbacks and the handlers,
 * and on the timer and worker threads declared inside it.
 */
public class HandWritingBoardView extends View {
    //record the attributes of ink
	private Paint mPaint;

	/**
	 * Supplies panel geometry, orientation, the user ID and candidate display; setService must run
	 * before the first measure or touch, because onMeasure and touch_start dereference it.
	 */
	private gPenIME mService;
	/**
	 * 用于显示笔画
	 */
    private Bitmap mBitmap;
    /**
     * Draws onto mBitmap, so finished strokes stay visible after mPath is reset: on touch_up in
     * plain mode, and per segment in digital ink mode.
     */
    private Canvas mCanvas; 
    /**
     * The stroke in progress in plain mode; onDraw paints it over the bitmap until touch_up
     * commits it.
     */
    private Path mPath; 
    private Paint mBitmapPaint; 

	/**
	 * Minimum movement in pixels on either axis before touch_move extends the curve; smaller moves
	 * are still added to pointBuf.
	 */
	private static final float TOUCH_TOLERANCE = 4;

	/**
	 * Last point accepted into mPath, used as the control point of the next quadratic segment.
	 */
	private float mX, mY;
	
	/**
	 * Every point of the current character across all its strokes; touch_up appends (-1,0) after
	 * each stroke and SEND_POINT appends (-1,-1) at the end.
	 */
	private Vector<Point> pointBuf;
	/**
	 * For each stroke, pointBuf.size() right after its first point, so one past its start index; a
	 * 10-point first stroke gives 1, and the next stroke then gives 12 (10 points, end point,
	 * marker, new point).
	 */
	private Vector<Integer> strokeBuf;

	/**
	 * Also sent as value 1 to showErrorHandler, where it shows the network error toast.
	 */
	protected static final int SEND_POINT = 1;
	protected static final int CONFIRM_TYPE = 2;
	protected static final int CLEAR_VIEW = -1;

	/**
	 * True while timerSendPoints has a task scheduled; closePreConnection cancels the timer only
	 * when this is set.
	 */
	private boolean timerOn = false;

	/**
	 * When no quadrant matches in targetRange, true picks the all-characters range and false picks
	 * iHCR_TR_CHS.
	 */
	private boolean bTargetAll = true;
	private int measuredWidth;
	private int measuredHeight;
	private int protraitWidth, protraitHeight;
	private int iPaintColor = Color.RED;
	private int iStrokeWidth = 4;
	/**
	 * Delay in ms between touch_up and sending the points; updateSettingsValue overwrites it.
	 */
	private int iIntervalTime = 500;
	
	/**
	 * Set when pen style is 2; strokes are then drawn through DigitalInk straight onto the bitmap
	 * instead of mPath.
	 */
	private boolean bDigitalInk = false;
	private String sPenStyle 	= "1";
	/**
	 * Decimal classifier setting; "5" turns on quick recognition after each stroke and also
	 * selects recognizeMethod.
	 */
	private String sClassifier 	= "2";
	private String sRegisterName = null;
	
	/**
	 * Set by touch_up in quick mode and cleared when the send timer fires; while set, touch_start
	 * does not pick the default candidate or clear candidates, so quick results stay on screen.
	 */
	private boolean isQuickRecgRunning = false;
	
	/**
	 * Takes interleaved x,y values, the point count and a range config; callers treat "fff" in the
	 * first three chars as no result and otherwise read the chars as GBK bytes.
	 */
	public native char[] iHCRRecognize(int[] pt, int ptNum, int config);

	public BufferedReader br = null ;; 
	public PrintWriter out = null;
	/**
	 * Packet built by SEND_POINT and written by SocketClientThread.
	 */
	private String message = "";
	private char recognizeMethod;
	private char targetType;
	boolean bFullScreenShowing = false;
	/**
	 * Set when the first point of a character lands in the 70-pixel top-right corner; if the
	 * stroke also ends there, touch_up toggles full screen instead of recognizing.
	 */
	boolean bPreChangeScreen = false;
	/**
	 * Set by the isSocketServerReady probe and cleared on socket errors; SEND_POINT uses it to
	 * choose network or local recognition.
	 */
	boolean bServerReady = false;
	
	/**
	 * Number of points sent or recognized, capped at MAX_POINT_NUM; recognizeLocal reads it as
	 * well.
	 */
	private int pointBufSize = 0;
	private boolean bSocketClientThreadStart = false;
	/**
	 * True while SocketClientThread waits for the user's choice; closePreConnection then sends a
	 * confirmation rather than interrupting the thread.
	 */
	private boolean bSocketClientThreadWaiting = false;
	/**
	 * True once the server returned candidates; recognizeLocal then shows nothing, and
	 * sendBackConfirmType acts only while it is true.
	 */
	private boolean bRecognizThroughNetwork = false;
	/**
	 * CLEAR_VIEW acts only while this is false and then sets it, so several CLEAR_VIEW messages
	 * for one character clear it once.
	 */
	private boolean bWritingBoardViewClear = true;
	private int selectedIndex;
	DigitalInk dInk;
	
	static {
        // Must load before iHCRRecognize is called.
        System.loadLibrary("gpen_api_so");
    }
    
	private static final char iHCR_TR_BOUNDARY			= 0x4000;
	private static final char iHCR_TR_LOWERCASE_SC		= 0x0004;
	private static final char iHCR_TR_UPPERCASE_SC		= 0x0001;
	
	private static final char iHCR_TR_LOWERCASE_DC		= 0x0008;
	private static final char iHCR_TR_UPPERCASE_DC		= 0x0002;
	private static final char iHCR_TR_NUMBER_SC			= 0x0010;
	private static final char iHCR_TR_PUNCTUATION_SC	= 0x0040;
	private static final char iHCR_TR_NUMBER_DC			= 0x0020;
	private static final char iHCR_TR_PUNCTUATION_DC	= 0x0080;
	private static final char iHCR_TR_SYMBOL_SC			= 0x0100;
	private static final char iHCR_TR_GESTURE			= 0x0200;
	private static final char iHCR_TR_GESTURE_EXT		= 0x0400;
	private static final char iHCR_TR_CHS_GB1			= 0x0800;
	private static final char iHCR_TR_CHS_GB2			= 0x1000;
	/**
	 * Equals iHCR_TR_CHS_GB1 | iHCR_TR_CHS_GB2.
	 */
	private static final char iHCR_TR_CHS				= 0x1800;
	private static final char iHCR_TR_CHT				= 0x2000;
	
	/**
	 * Same value as iHCR_TR_ALLSC, so SEND_POINT's comparison with ALLSC also catches a DEFAULT
	 * result from targetRange.
	 */
	private static final char iHCR_TR_DEFAULT			= 0x1a55;
	private static final char iHCR_TR_ALLDC				= 0x1aaa;
	private static final char iHCR_TR_ALLSC				= 0x1a55;
	
	/**
	 * Only iHCR_RC_FREE_MQDF changes routing: with a quadrant range it forces local recognition.
	 */
	private static final char iHCR_RC_LDA				= 0x0001;
	private static final char iHCR_RC_MQDF				= 0x0002;
	private static final char iHCR_RC_FREE_MQDF			= 0x0003;
	private static final char iHCR_RC_ILDA				= 0x0004;

	private static final char iHCR_CONFIRM				= 0x0002;
	/**
	 * Prefix of every packet sent to the server.
	 */
	private static final String SIGNATURE = "GPAD";
	private Timer timerSendPoints;
	private int mColorPopupWindow;
	
	/**
	 * SEND_POINT only clears when the buffer has this many points or fewer; a tap gives start
	 * point, end point, (-1,0) and (-1,-1), which is 4.
	 */
	private static final int MIN_POINT_NUM 		= 4;
	private static final int THREAD_WAIT_TIME   = 4000;
	/**
	 * Points are sent as one char each for x and y, and the count as a single char.
	 */
	private static final int MAX_POINT_NUM 		= 500;
	private static final int CONNECT_TIME 		= 5000;
	private static final int RECEIVE_TIME		= 1500;
	private static final int DIGITAL_STROKE_WIDTH = 2;
	/**
	 * Server reply meaning no result; local results are compared on their first ten chars, the
	 * length of this string.
	 */
	private static final String NULL_STRING = "AAANULLAAA";
	/**
	 * Host is read from the gpen.server system property, with a fallback when it is unset.
	 */
	private static final String SERVER_ADDRESS = System.getProperty("gpen.server", "203.0.113.10");
	private static final int SERVER_PORT = 2010;
	/**
	 * Delay after which SocketClientThread starts local recognition, unless a usable server reply
	 * cancelled that timer first.
	 */
	private static final int LOCAL_WAIT_TIME = 400;
	
	/**
	 * Sets up a round, antialiased red stroke paint, empty buffers, DigitalInk and a 480x480
	 * bitmap; clear() later replaces the bitmap with one sized to the measured panel.
	 */
	public HandWritingBoardView(Context context, AttributeSet attrs) {
		super(context);
		mPaint = new Paint();
		mPaint.setColor(iPaintColor); 
		mPaint.setStrokeWidth(iStrokeWidth);
		mPaint.setAntiAlias(true); 
		mPaint.setStyle(Paint.Style.STROKE); 
		mPaint.setStrokeCap(Paint.Cap.ROUND); 
		mPaint.setDither(true);		
		pointBuf = new Vector<Point>();
		strokeBuf = new Vector<Integer>();
		mColorPopupWindow = context.getResources().getColor(R.color.popupwindow_background);
        
		//initialize digitalInk
		dInk = new DigitalInk();
		dInk.initClass();
		
		//initialize mBitmap
		mBitmap = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap); 
        mPath = new Path(); 
        mBitmapPaint = new Paint(Paint.DITHER_FLAG); 
	}

	public void setService(gPenIME listener) {
		this.mService = listener;
	}

	/**
	 * Ignores the measure specs and takes the size from the service. Portrait uses the full width
	 * and half the height, e.g. 480x800 gives 480x400, or the height minus one key height in full
	 * screen. Landscape uses the portrait height minus two landscape key widths by five landscape
	 * key heights.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		protraitWidth = mService.protraitWidth;
		protraitHeight = mService.protraitHeight;
		measuredWidth = protraitWidth;
		measuredHeight = protraitHeight;
		
		if (mService.getIsLandScape() == true){
			measuredWidth = measuredHeight - mService.getLandscapeKeyWidth()* 2;
			measuredHeight = mService.getLandscapeKeyHeight() * 5;
		}else{
			if (mService.bFullScreenShowing == true)
				measuredHeight = measuredHeight - mService.getKeyHeight();
			else
				measuredHeight = measuredHeight /2;
		}
		setMeasuredDimension(measuredWidth, measuredHeight);
		// Settings are reloaded on every measure, so changes to pen style, colour or classifier
		// take effect after the next layout.
		updateSettingsValue();
    }

	/**
	 * Replaces the bitmap with a fresh one of the measured size filled with the popup background,
	 * rebinds mCanvas and redraws; it retries allocation up to five times on OutOfMemoryError and
	 * does nothing while mCanvas is null.
	 */
	public void clear() {
		int curWidth = measuredWidth;
		int curHeight = measuredHeight;
		if (null != mCanvas) {
	        int i = 0;
	        while (i<5){      //重试5次
	            try {
	                // Recycles the old bitmap before allocating, so its pixel memory is freed
	                // first.
	                if (!mBitmap.isRecycled())
	                	mBitmap.recycle();
		            mBitmap  = Bitmap.createBitmap(curWidth, curHeight, Bitmap.Config.ARGB_8888);
		            mBitmap.eraseColor(mColorPopupWindow);
	                break;
	            } catch (OutOfMemoryError e) {
	            	curWidth = measuredWidth;
	    			curHeight = measuredHeight;
	            }
	            i++;
	        }
        
			if (mBitmap != null)
				mCanvas.setBitmap(mBitmap);
			invalidate();
		};
	}

	/**
	 * Starts a stroke: records its first point and start index, begins drawing, cancels pending
	 * sends, resets candidate display, probes the server if needed and hides the network error
	 * toast.
	 */
	private void touch_start(int x, int y) {
		//for candidate show
		Point curPoint = new Point(x,y);
		prePoint = curPoint;
		
		pointBuf.addElement(curPoint);
		strokeBuf.addElement(pointBuf.size());
		//for digital ink
		if(bDigitalInk)
		{
			//while the first point, begin to make a new stroke
			dInk.BeginNewStroke();
			dInk.AddPoint(curPoint);
		}else
		{
			mPath.reset();
			mPath.moveTo(x, y); 
			mX = x;
			mY = y;
			invalidate();
		}	
		// Cancelling the pending send timer makes this stroke part of the same character instead
		// of letting the earlier strokes be recognized alone.
		closePreConnection();			
		if(!isQuickRecgRunning) {
			mService.pickDefaultCandidate();
			mService.setConfirmType(true);
			mService.dimissLenovoWordView();
			
		}
		// The probe runs on its own thread; its result is only read later by SEND_POINT.
		if(!bServerReady){
			isSocketServerReady readySever = new isSocketServerReady();
			new Thread(readySever).start();
		}
		if((!mService.getIsLandScape()) && (!isQuickRecgRunning)){//横屏没有候选框
			if (mService.getCandidateShowing()){
				//删除联想词并展开候选列表
				mService.clearWritingCandidates();
			}
		}
		// Checked only for the first point of the whole character; with a width of 480, x must
		// exceed 410 and y be below 70.
		if (pointBuf.size()==1 && x>(protraitWidth-70)&&y<70){
				bPreChangeScreen = true;
		}
		Message hMessage = new Message();
        // Code 2 makes showErrorHandler cancel the network error toast.
        hMessage.what = 2;
		showErrorHandler.sendMessage(hMessage);
	}
	private Point prePoint;
	/**
	 * In digital ink mode it draws an antialiased segment from prePoint using DigitalInk's current
	 * width. Otherwise it adds a quadratic segment ending at the midpoint once movement reaches
	 * the tolerance; from mX=100 to x=110 the segment ends at x=105.
	 */
	private void touch_move(int x, int y) {
		Point curPoint = new Point(x,y);
		//for candidate show
		pointBuf.addElement(curPoint);
		if(bDigitalInk && (mCanvas!=null))
		{
			dInk.AddPoint(curPoint);
			double wd;
		      wd=dInk.GetCurrentStroke().GetCurrentWidth();
		      dInk.inkutil.AntiLine_4ic(mCanvas, prePoint.x, prePoint.y, curPoint.x,
				          curPoint.y, wd, mPaint);
			invalidate();
		}else
		{
			float dx = Math.abs(x - mX);
	        float dy = Math.abs(y - mY);
	        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
	            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
	            mX = x;
	            mY = y;
	        }
	        invalidate();
		}
		// Start of the next digital ink segment.
		prePoint = curPoint;
	}
	
	private void touch_up(int x, int y) {
		if(!bDigitalInk)
		{
			 if (mCanvas != null) {
		            // Ends the path at the last point that passed the tolerance check, then
		            // commits it to the bitmap.
		            mPath.lineTo(mX, mY);
		            mCanvas.drawPath(mPath, mPaint);
		            mPath.reset();
		            invalidate();
		        }
		}
		
		//for candidate show
		Point curPoint = new Point(x,y);
		pointBuf.addElement(curPoint);
		
		// Stroke end marker; targetRange skips it because x is -1.
		pointBuf.addElement(new Point(-1,0));
		bFullScreenShowing = mService.isWritingPanelFullScreen();
		// Toggles full screen only when the stroke both began and ended in the corner, then clears
		// it instead of recognizing.
		if(bPreChangeScreen && (curPoint.x>(protraitWidth-70))
				&&(curPoint.y<70))
		{
			if (!bFullScreenShowing) {
				mService.showWritingPanelFullScreen(true);
			}else{
				mService.showWritingPanelFullScreen(false);
			}
			// Clearing the flag lets the CLEAR_VIEW below actually erase the toggle stroke.
			bWritingBoardViewClear = false;
			Message hMessage = new Message();
			hMessage.what = CLEAR_VIEW;
			messageHandler.sendMessage(hMessage);
			bPreChangeScreen = false;
			
		}else{
			// Quick mode recognizes the points so far on another thread right away, independently
			// of the send timer.
			if(5 == Integer.parseInt(sClassifier))//快速模式 书写一个点便开启线程识别
			 {
				 isQuickRecgRunning = true;
				 QuickRecognitonThread quickRecgThread = new QuickRecognitonThread(pointBuf,pointBuf.size());
				new Thread(quickRecgThread).start();
			 }
			 // The next touch_start cancels this timer, so points are sent only after a pause of
			 // iIntervalTime with no new stroke.
			 timerOn = true;
			 timerSendPoints = new Timer();
			 TimerTask task1 = new timertaskSendPoints();
			 timerSendPoints.schedule(task1,iIntervalTime);
		}
	}

	/**
	 * Returns true for every event so the view keeps receiving the move and up events of the
	 * gesture; other actions are ignored.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int)event.getX();
		int y = (int)event.getY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(x, y);
			break;
		case MotionEvent.ACTION_UP:
			touch_up(x, y);		
			break;
		}
		return true;
	}

	//手写识别分类
	private char targetRange(Vector<Point> pointBuf, int maxSize){
		// Splits the panel into quadrants at half width and height. If the first point and every
		// real point lie in one quadrant, it returns the uppercase (top-left), lowercase
		// (top-right), digit (bottom-left) or punctuation (bottom-right) range, using the _SC
		// values when getIsSBC() is true. On a 480x400 panel, points all with x≤240 and y≤200 give
		// uppercase.
		int i;
		int UPPERCASEX1 = 0;
		int UPPERCASEY1 = 0;
		int LOWERCASEX0 = 0;
		int LOWERCASEY1 = 0;
		int DIGITY0 = 0;
		int DIGITX1 = 0;
		int PUNCTUATIONX0 = 0;
		int PUNCTUATIONY0 = 0;
		boolean isUppercase = false;
		boolean isLowercase = false;
		boolean isDigit = false;
		boolean isPunctuation = false;
		int panelWidth;
		int panelHeight;
		
		// Recomputes the panel size the same way onMeasure does, from the current service state.
		if (mService.getIsLandScape() == true){
			panelWidth = protraitHeight - mService.getLandscapeKeyWidth()* 2;
			panelHeight = mService.getLandscapeKeyHeight() * 5;
		}else{
			if (true == mService.bFullScreenShowing) {
				panelWidth = protraitWidth;
				panelHeight = protraitHeight - mService.getKeyHeight();	
			}else{
				panelWidth = protraitWidth;
				panelHeight = (int)(protraitHeight * 0.5);
			}
		}
		UPPERCASEX1 = (int)(panelWidth * 0.5);
		UPPERCASEY1= (int)(panelHeight * 0.5);
		LOWERCASEX0 = (int)(panelWidth * 0.5);
		LOWERCASEY1 = (int)(panelHeight * 0.5);
		
		DIGITY0 = (int)(panelHeight * 0.5);
		DIGITX1 = (int)(panelWidth * 0.5);
		PUNCTUATIONX0 = (int)(panelWidth * 0.5);
		PUNCTUATIONY0 = (int)(panelHeight * 0.5);
		
		// Quadrants are tested in this order with inclusive bounds, so a first point exactly on
		// the centre lines falls into the top-left test.
		if ((pointBuf.elementAt(0).x <= UPPERCASEX1) && (pointBuf.elementAt(0).y <= UPPERCASEY1))
		{
			isUppercase = true;
			for (i = 1; i < maxSize; i++){
				// Skips stroke markers, whose x is -1.
				if (-1 != pointBuf.elementAt(i).x){
					if ((pointBuf.elementAt(i).x > UPPERCASEX1) || (pointBuf.elementAt(i).y > UPPERCASEY1))
					{
						isUppercase = false;
						break;
					}
				}
			}
		}else if ((pointBuf.elementAt(0).x >= LOWERCASEX0) && (pointBuf.elementAt(0).y <= LOWERCASEY1))
		{
			isLowercase = true;
			for (i = 1; i < maxSize; i++){
				if (-1 != pointBuf.elementAt(i).x){
					if ((pointBuf.elementAt(i).x < LOWERCASEX0) || (pointBuf.elementAt(i).y > LOWERCASEY1))
					{
						isLowercase = false;
						break;
					}
				}
			}
		}else if ((pointBuf.elementAt(0).x <= DIGITX1) && (pointBuf.elementAt(0).y >= DIGITY0))
		{
			isDigit = true;
			for (i = 1; i < maxSize; i++){
				if (-1 != pointBuf.elementAt(i).x){
					if ((pointBuf.elementAt(i).x > DIGITX1) || (pointBuf.elementAt(i).y < DIGITY0))
					{
						isDigit = false;
						break;
					}
				}
			}
		}else if ((pointBuf.elementAt(0).x >= PUNCTUATIONX0) && (pointBuf.elementAt(0).y >= PUNCTUATIONY0))
		{
			isPunctuation = true;
			for (i = 1; i < maxSize; i++){
				if (-1 != pointBuf.elementAt(i).x){
					if ((pointBuf.elementAt(i).x < PUNCTUATIONX0) || (pointBuf.elementAt(i).y < PUNCTUATIONY0))
					{
						isPunctuation = false;
						break;
					}
				}
			}
		}
		
		if (mService.getIsSBC()){
			if 		(isUppercase)	return iHCR_TR_UPPERCASE_SC;
			else if (isLowercase)	return iHCR_TR_LOWERCASE_SC;
			else if (isDigit)		return iHCR_TR_NUMBER_SC;
			else if (isPunctuation)	return iHCR_TR_PUNCTUATION_SC;
			else if (bTargetAll)					return iHCR_TR_DEFAULT;
			else									return iHCR_TR_CHS;
		}else {
			if 		(isUppercase)	return iHCR_TR_UPPERCASE_DC;
			else if (isLowercase)	return iHCR_TR_LOWERCASE_DC;
			else if (isDigit)		return iHCR_TR_NUMBER_DC;
			else if (isPunctuation)	return iHCR_TR_PUNCTUATION_DC;
			else if (bTargetAll)					return iHCR_TR_ALLDC;
			else									return iHCR_TR_CHS;
		}
	}
	
	/**
	 * Needs one stroke with more than two real points, since maxSize includes the (-1,0) and
	 * (-1,-1) markers. It compares the first, middle and last real points: x must strictly
	 * decrease, the horizontal span must be at least five times the vertical one, and the middle y
	 * must be close to the line. For (300,100), (200,103), (100,100): dX=200, dY=0, aY=101,
	 * bY=100, so it is a delete.
	 */
	private boolean isGestureDelete(Vector<Point> pointBuf, int maxSize, int strokeSize){
		int x0,y0,x1,y1,x2,y2,aY,bY;
		boolean detectGestureDel = false;
		
		if ((1 == strokeSize) && ((maxSize - 2) > 2)){
			x0 = pointBuf.elementAt(0).x;
			x1 = pointBuf.elementAt((int)((maxSize - 2) * 0.5)).x;
			x2 = pointBuf.elementAt(maxSize - 2 - 1).x;
			y0 = pointBuf.elementAt(0).y;
			y1 = pointBuf.elementAt((int)((maxSize - 2) * 0.5)).y;
			y2 = pointBuf.elementAt(maxSize - 2 - 1).y;
			
			//真正的删除
			if ((x2 < x1) && (x1 < x0)){
				int dX = Math.abs(x2 - x0);
				int dY = Math.abs(y2 - y0);
				

				//左右变化范围比较大
				if (dX >= 5*dY){
					aY = (y0 + y1 + y2)/3;
					bY = (y0 + y2)/2;
					//点1距离另外两点大体在同一水平线
					if (Math.abs(aY - bY) <= 10){
						detectGestureDel = true;
					}
				}
			}
		}
		return detectGestureDel;
	}
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * Draws the committed bitmap and, in plain mode, the stroke in progress on top of it.
	 */
	protected void onDraw(Canvas canvas) {
        if ((mBitmap != null)&&(mBitmapPaint != null))
        {
        	canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);  
            if(!bDigitalInk)
            	canvas.drawPath(mPath, mPaint);
        }

    }

	/**
	 * Flattens the first pointBufSize points into x,y pairs and runs the native recognizer with
	 * targetType. It returns -1 with a clear when the result starts with "fff", and -1 without
	 * recognizing if pointBuf now holds fewer points. Otherwise it shows the first ten decoded
	 * chars unless they equal NULL_STRING or the network already answered, then clears and returns
	 * 0.
	 */
	public int recognizeLocal() {
		int i,j;
		
		int ptNum = pointBufSize;
		int[] pt = new int[ptNum*2];
		Point curPoint;
		
		for (i=0; i<ptNum; i++){
			pt[i] = 0;
		}
		
		if (pointBuf.size()>=ptNum){
			for (j=0; j<ptNum; j++){
				curPoint = pointBuf.elementAt(j);
				pt[2*j+0] = curPoint.x;
				pt[2*j+1] = curPoint.y;
			}
			
			//识别初次结果
			char[] candidate = iHCRRecognize(pt, ptNum, targetType);
			
			if (candidate[0] == 'f' &&
					candidate[1] == 'f' &&
					candidate[2] == 'f')
			{
				Message hMessage = new Message();
		        hMessage.what = CLEAR_VIEW ;
				messageHandler.sendMessage(hMessage);
				return -1;
			}
			
			byte[] candidateGBK = new byte[20];
			
			int ci=0;
			for (j=0; j<candidate.length; j++){
				// Zero chars are skipped and each remaining char is cut to its low byte; at most
				// 20 bytes are kept.
				if (candidate[j]!=0){
					candidateGBK[ci] = (byte)candidate[j];
					ci++;
				}
				if (ci>=20) break;
			}
			
			// Stays NULL_STRING if GBK decoding is unsupported, so nothing is shown.
			String candidateString = NULL_STRING;
			try {
				candidateString = new String(candidateGBK, "gbk");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			StringBuilder rComposing = new StringBuilder();
			rComposing.setLength(0);
			for (i=0; i<10; i++)
				rComposing.append(candidateString.charAt(i));
			
			StringBuilder nullComposing = new StringBuilder();
			nullComposing.append(NULL_STRING);
			
			if(!rComposing.toString().equals(nullComposing.toString()))
     		{
				if (!bRecognizThroughNetwork)
					mService.showWritingCandidates(rComposing);
			}
			Message hMessage = new Message();
	        hMessage.what = CLEAR_VIEW ;
			messageHandler.sendMessage(hMessage);
		}else{
			return -1;
		}
		return 0;
	}
	

	/**
	 * Same decoding as recognizeLocal, but always over all full-width ranges; results go to
	 * showQuickRecgCandidates and the view is not cleared. Returns -1 only when pt holds fewer
	 * than ptNum values.
	 */
	public int quickRecgLocal(int[] pt, int ptNum) {
		if (pt.length<ptNum)
			return -1;
		//识别初次结果
		char[] candidate = iHCRRecognize(pt,ptNum,iHCR_TR_ALLDC);
		if (candidate[0] == 'f' &&
				candidate[1] == 'f' &&
				candidate[2] == 'f')
		{
			return 0;
		}
		byte[] candidateGBK = new byte[20];
		
		int j, ci=0;
		for (j=0; j<candidate.length; j++){
			if (candidate[j]!=0){
				candidateGBK[ci] = (byte)candidate[j];
				ci++;
			}
			if (ci>=20) break;
		}
		
		String candidateString = NULL_STRING;
		try {
			candidateString = new String(candidateGBK, "gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		StringBuilder rComposing = new StringBuilder();
		rComposing.setLength(0);
		for (int i=0; i<10; i++)
			rComposing.append(candidateString.charAt(i));
		
		StringBuilder nullComposing = new StringBuilder();
		nullComposing.append(NULL_STRING);
		if(!rComposing.toString().equals(nullComposing.toString()))
		{
			mService.showQuickRecgCandidates(rComposing);
		}
		return 0;
	}

	/**
	 * Ends whatever the last character started: a thread waiting for a choice gets a confirmation,
	 * a running socket thread is interrupted, and a pending send timer is cancelled.
	 */
	public void closePreConnection()
	{
		if(bSocketClientThreadWaiting){
			bSocketClientThreadWaiting = false;
			// Sets selectedIndex to 0, so the packet carries 1 after the thread's increment.
			sendBackConfirmType(0);		//cancel
		}else if(bSocketClientThreadStart && null != socketClient)
		{
			bSocketClientThreadStart = false;
			// The field is cleared before interrupting, so later calls see no thread.
			Thread remove = socketClient;
			socketClient = null;
			remove.interrupt();
		}
		if(timerOn){
			timerOn = false;
			timerSendPoints.cancel();
		}
	}
	
	/**
	 * Acts only after a network result. The notify runs on a new thread because it must take the
	 * socket thread's monitor, which the synchronized run holds during I/O until it enters wait,
	 * so the UI thread never blocks on it.
	 */
	public void sendBackConfirmType(int selectedIndex)
	{
		if(bRecognizThroughNetwork)
		{
			this.selectedIndex = selectedIndex;
			wakeUpThread wakeUp = new wakeUpThread(socketClient);
			new Thread(wakeUp).start();
		}
	}
	
	SocketClientThread socketClient;
	Timer timerRefreshDrawing;
	/**
	 * run is synchronized on the thread object so that wait here and wakeUpThread's notify share
	 * one monitor.
	 */
	class SocketClientThread extends Thread{
		@Override
		public synchronized void run() {
			bSocketClientThreadStart = true;
			bRecognizThroughNetwork = false;
			// Local fallback: it runs after LOCAL_WAIT_TIME unless a usable server reply cancels
			// it first.
			Timer recongLocalTimer=new Timer();
			recongLocalTimer.schedule(new TimerTask(){
				@Override
				public void run() {
					RecognizeLocalThread recClient = new RecognizeLocalThread();
					new Thread(recClient).start();
					recongLocalTimer.cancel();
				}
			},LOCAL_WAIT_TIME);		
			Socket socket = new Socket();
			PrintWriter out = null;
			BufferedReader br = null;
			boolean bClearViewInThread = false;
			try {
				// Connect timeout 5000 ms and read timeout 1500 ms.
				socket.connect(new InetSocketAddress(SERVER_ADDRESS,SERVER_PORT),CONNECT_TIME);
				socket.setSoTimeout(RECEIVE_TIME);
				out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"UTF-8")),true);
				out.write(message);
				out.flush();
				
				br = new BufferedReader(new InputStreamReader(
						socket.getInputStream()));

				StringBuilder wComposing = new StringBuilder();
				wComposing.setLength(0);
				
				char[] readBuffer = new char[50];
				// A single read of up to 50 chars is taken as the whole reply.
				int bufferSize = br.read(readBuffer);
				for(int i=0;i<bufferSize;i++){
					wComposing.append(readBuffer[i]);
				}
				StringBuilder nullComposing = new StringBuilder();
				nullComposing.append(NULL_STRING);
		
				if(!wComposing.toString().equals(nullComposing.toString()))
				{
					recongLocalTimer.cancel();
					bRecognizThroughNetwork = true;
					mService.showWritingCandidates(wComposing);
				}
				// Tells the finally block that the view was already cleared here.
				bClearViewInThread = true;
				Message hMessage = new Message();
		        hMessage.what = CLEAR_VIEW ;
				messageHandler.sendMessage(hMessage);
				// With no choice before the wait ends, the index sent is 1.
				selectedIndex=0;
				try{
					bSocketClientThreadWaiting = true;
					// Waits up to 4000 ms for sendBackConfirmType; waiting releases the monitor,
					// and an interrupt from closePreConnection also ends it.
					wait(THREAD_WAIT_TIME);
				}catch(InterruptedException e)
				{
					bSocketClientThreadWaiting = false;
				}				
				bSocketClientThreadWaiting = false;
				String sendMessage = "";
				// Confirm packet: signature, iHCR_CONFIRM, then the choice plus one as a char,
				// e.g. choice 2 is sent as 3.
				sendMessage = sendMessage + SIGNATURE +((char)iHCR_CONFIRM) + ((char)(++selectedIndex));
				
				if(sendMessage!=""){
					//返回结果
					out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"UTF-8")),true);
					out.write(sendMessage);
					out.flush();
				}
			}catch (SocketTimeoutException s){
				// Marks the server not ready, so the next characters go local until a touch_start
				// probe succeeds; the fallback timer still runs.
				bServerReady = false;
				bSocketClientThreadStart = false;
			} catch (IOException e) {
				bServerReady = false;
				bSocketClientThreadStart = false;
			}
			finally {
				try {
					// After an exception bServerReady is false, so clearing is left to the local
					// recognition.
					if (bServerReady && (bClearViewInThread==false))
					{
						Message hMessage = new Message();
				        hMessage.what = CLEAR_VIEW ;
				        messageHandler.sendMessage(hMessage);
					}
					if( br!=null)
						br.close();
					if( out!=null)
						out.close();
					if( socket!=null)
						socket.close();
					bSocketClientThreadStart = false;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	class RecognizeLocalThread extends Thread
	{
		/**
		 * If the server is unreachable and FREE_MQDF is chosen, it shows the network error toast
		 * (code 1) before recognizing locally.
		 */
		public void run(){
			try{
				if(!bServerReady&&(recognizeMethod==iHCR_RC_FREE_MQDF)){
					Message hMessage = new Message();
					hMessage.what = SEND_POINT;
					showErrorHandler.sendMessage(hMessage);
				}
				recognizeLocal();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Created with the no-argument Handler, so it runs on the looper of the thread that built the
	 * view; timer and worker threads post here.
	 */
	Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {       
			case SEND_POINT:
				message = "";
				// End-of-character marker, counted in pointBufSize.
				pointBuf.addElement(new Point(-1,-1));
				
				pointBufSize = pointBuf.size();
				// E.g. 620 points become 500; later points are left out.
				if (pointBufSize > MAX_POINT_NUM)
					pointBufSize = MAX_POINT_NUM;
				
				if (pointBufSize <= MIN_POINT_NUM){

					Message hMessage = new Message();
			        hMessage.what = CLEAR_VIEW ;
					messageHandler.sendMessage(hMessage);
				}
				else{
					if (isGestureDelete(pointBuf,pointBufSize,strokeBuf.size())){
							
						StringBuilder rComposing = new StringBuilder();
						rComposing.append((char)0x0008);
						mService.showWritingCandidates(rComposing);
						
						Message hMessage = new Message();
				        hMessage.what = CLEAR_VIEW ;
						messageHandler.sendMessage(hMessage);
						
					}else{
						//确定范围
						targetType = targetRange(pointBuf,pointBufSize);
						bRecognizThroughNetwork = false;
						// Local only for FREE_MQDF with a quadrant range; otherwise network when
						// the server is ready, else local.
						if ((recognizeMethod == iHCR_RC_FREE_MQDF) && (targetType!=iHCR_TR_ALLSC) && (targetType!=iHCR_TR_ALLDC) && (targetType != iHCR_TR_CHS))
						{
							RecognizeLocalThread recClient = new RecognizeLocalThread();
							new Thread(recClient).start();
						}else // 联网识别
						{
							if(!bServerReady){
								RecognizeLocalThread recClient = new RecognizeLocalThread();
								new Thread(recClient).start();
							}else{			
								String userID;
								if (null != sRegisterName)
									userID = sRegisterName;
								else
									userID = mService.getUserID();
								// The ID length is sent as one char.
								char IDLength = (char)userID.length();
								
								// Packet: signature, ID length, ID, method, target, stroke count,
								// start indices, point count, then an x and y char per point; a -1
								// marker is sent as char 0xFFFF.
								message += SIGNATURE + IDLength + userID;
								message += recognizeMethod + "" + targetType;
								int strokeBufSize = strokeBuf.size();
								int strokeCount;
								int strokeIndex;
								String tmpMessage = "";
								
								for (strokeCount = 0; strokeCount < strokeBufSize; strokeCount++){
									strokeIndex = strokeBuf.elementAt(strokeCount);
									
									// Drops strokes starting beyond the cap, so every sent index
									// falls inside the sent points.
									if (strokeIndex >= pointBufSize)
										break;
									
									tmpMessage += (char)strokeIndex;
								}
								
								message += (char)strokeCount;
								message += tmpMessage;
								message += (char)pointBufSize;
								
								for (int j=0; j<pointBufSize; j++){
									Point curPoint = pointBuf.elementAt(j);
									char xChar = (char)curPoint.x;
									char yChar = (char)curPoint.y;
									
									message += "" + xChar + yChar;
								}
								socketClient = new SocketClientThread();
								socketClient.start();
							}
						}
					}
				}
				break;				
			// Only builds a confirm header into message; nothing is sent here.
			case CONFIRM_TYPE:
				message="";
				String userID;
				if (null != sRegisterName)
					userID = sRegisterName;
				else
					userID = mService.getUserID();
				char IDLength = (char)userID.length();
				
				message += SIGNATURE + IDLength + userID + iHCR_CONFIRM;
				break;
            case CLEAR_VIEW:
            	if (!bWritingBoardViewClear )
            	{
            		bWritingBoardViewClear = true;
            	clear();
            	pointBuf.clear();
            	strokeBuf.clear();
            }
            	
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Code 1 shows the network error toast and code 2 cancels it.
	 */
	Handler showErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1:
				mService.toastNetworkError();
				break;
			case 2:
				mService.cancelNetErrToast();
				break;
			}
		}
	};
	
	//定时发送坐标
	class timertaskSendPoints extends TimerTask{
		/**
		 * Runs on the timer thread: ends quick mode, marks the view for clearing and posts
		 * SEND_POINT to the handler's thread.
		 */
		@Override
		public void run() {
			isQuickRecgRunning = false;
			bWritingBoardViewClear = false;
			mService.setConfirmType(false);
			Message hMessage = new Message();
			hMessage.what = SEND_POINT;
			messageHandler.sendMessage(hMessage);
		}
	}	
	
	//快速识别线程
	class QuickRecognitonThread extends Thread{
		int[] pt;
		int ptNum;
		/**
		 * Copies the points on the calling thread, so later touches do not change what the worker
		 * recognizes; Num includes the (-1,0) marker.
		 */
		public QuickRecognitonThread(Vector<Point> points,int Num){
			pt = new int[Num*2];
			for (int j=0; j<Num; j++){
				pt[2*j+0] = points.elementAt(j).x;
				pt[2*j+1] = points.elementAt(j).y;
			}
			ptNum = Num;
		}
		public void run(){
			try{
				quickRecgLocal(pt,ptNum);	
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	//唤醒等待确认结果的网络线程
	class wakeUpThread extends Thread{
		private SocketClientThread thread;
		public wakeUpThread(SocketClientThread socketThread){thread = socketThread;}
		/**
		 * Blocks until the socket thread releases its monitor, in wait or when run ends, then
		 * wakes it.
		 */
		public void run(){
			if (null != thread)
			synchronized (thread)
			{
			thread.notify();
			}
		}
	}
	
	class isSocketServerReady extends Thread {
		public void run() {
			// Sends the signature plus char 1 and sets bServerReady only when the reply is exactly
			// "AVAILABLE" (1500 ms to connect, 1000 ms to read).
			Socket readySocket = new Socket();
			PrintWriter out = null;
			BufferedReader br = null;
			try {
				readySocket.connect(new InetSocketAddress(SERVER_ADDRESS,SERVER_PORT),1500);
				readySocket.setSoTimeout(1000);
				
				int rr = 0x0001;
				
				char cSize = (char)rr;
				String rMessage = "";
				rMessage += SIGNATURE + cSize;
				out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(readySocket.getOutputStream())),
						true);
				out.write(rMessage);
				out.flush();
				
				br = new BufferedReader(new InputStreamReader(
						readySocket.getInputStream()));
				
				StringBuilder rComposing = new StringBuilder();
				rComposing.setLength(0);
				
				char[] readBuffer = new char[50];
				int bufferSize = br.read(readBuffer);
				for(int i=0;i<bufferSize;i++){
					rComposing.append(readBuffer[i]);
				}
				StringBuilder readyComposing = new StringBuilder();
				readyComposing.append("AVAILABLE");
				if(rComposing.toString().equals(readyComposing.toString()))
				{
					bServerReady = true;
					
				}else {
					bServerReady = false;
				}
			} catch (SocketTimeoutException s) {
				bServerReady = false;
			} catch (IOException e) {
				bServerReady = false;
				e.printStackTrace();
			}
			finally {
				try {
					if( br!=null)
						br.close();
					if( out!=null)
						out.close();
					if( readySocket!=null)
						readySocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	//重置参数
	public void updateSettingsValue() {
		// Stroke width is scaled as (w-1)/10+1, so 25 becomes 3; the interval is multiplied by
		// 100, so 5 becomes 500 ms.
		sPenStyle 		= Settings.getPenStyle();
		bTargetAll 		= Settings.getPanelTarget();
		iPaintColor 	= Settings.getPaintColor();
		iStrokeWidth 	= Settings.getStrokeWidth();
		iStrokeWidth = (iStrokeWidth-1)/10 + 1;
		iIntervalTime 	= Settings.getIntervalTime();
		iIntervalTime = iIntervalTime * 100;
		sClassifier 	= Settings.getClassifier();
		sRegisterName = Settings.getRegisterName();
		
		/**
		 * set the attributes of ink
		 */
		mPaint.setColor(iPaintColor);
		// Pen style 2 selects digital ink with a fixed paint width of 2.
		if(Integer.parseInt(sPenStyle) == 2)
		{
			bDigitalInk = true;
			mPaint.setStrokeWidth(DIGITAL_STROKE_WIDTH);
		}else
		{
			bDigitalInk = false;
			mPaint.setStrokeWidth(iStrokeWidth);
		}	
		mPaint.setStyle(Paint.Style.STROKE);
		// Classifier 3 maps to FREE_MQDF, 4 to ILDA, and anything else, including quick mode 5, to
		// MQDF; a non-numeric value makes parseInt throw.
		int cc=Integer.parseInt(sClassifier);
		switch (cc){
		case 5 :
			recognizeMethod = iHCR_RC_MQDF;
			break;
		case 4 :
			recognizeMethod = iHCR_RC_ILDA;
			break;
		case 3 :
			recognizeMethod = iHCR_RC_FREE_MQDF;
			break;
		case 2 :
			recognizeMethod = iHCR_RC_MQDF;
			break;
		default :
			recognizeMethod = iHCR_RC_MQDF;
			break;
		}
	}
	
	//set stroke's color
	public void setStrokeColor(int paintColor)
	{
		// Stored in Settings as well, so the next updateSettingsValue keeps this colour.
		mPaint.setColor(paintColor);
        Settings.setPaintColor(paintColor);
	}
}
