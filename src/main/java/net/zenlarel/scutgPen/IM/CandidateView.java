/*
 * Draws a list of suggestions along one axis and maps a released touch back to the suggestion
 * under it. setSuggestions copies the list and precomputes mWordStart, the running offsets of each
 * word; onDraw places text and dividers from those offsets and onTouchEvent searches them, so both
 * rely on setSuggestions having run since the last change to mVertical. A pick goes to the service
 * given through setService, which must be set before any touch lands on a word. Subclasses change
 * the orientation, text colour and the service method that receives the pick.
 */
package net.zenlarel.scutgPen.IM;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 候选栏: draws the suggestions in a row (or a column when vertical) and hands a touched one to
 * the input method.
 */
public class CandidateView extends View {

	protected gPenIME mService;
	protected boolean mVertical = false;
	protected int mTextColor;
	/**
	 * Only ever replaced by setSuggestions, never changed in place; it starts empty, so onDraw and
	 * onTouchEvent do nothing before the first call.
	 */
	private List<String> mSuggestions = new ArrayList<String>();
	// start of each suggestion along the row or column; the last entry is the end of the last one
	int[] mWordStart = new int[1];
	/**
	 * Shared by measuring and drawing; its colour is set again before every text and line, so no
	 * draw step may rely on the colour a previous one left.
	 */
	private final Paint mPaint = new Paint();
	private final int mColorRecommended;
	private final int mColorVerticalLine;
	private final int mColorHorizontalLine;
	private final int mFontHeight;
	/**
	 * Added to each word's extent as a gap: in a row half of it comes before the text, and in a
	 * column it is the distance from the text baseline to the divider below.
	 */
	private final int mVerticalPadding;

	public CandidateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources r = context.getResources();
		setBackgroundColor(r.getColor(R.color.candidate_background));
		mTextColor = r.getColor(R.color.candidate_normal);
		mColorRecommended = r.getColor(R.color.candidate_recommended);
		mColorVerticalLine = r.getColor(R.color.vertical_line);
		mColorHorizontalLine = r.getColor(R.color.horizontal_line);
		mFontHeight = r.getDimensionPixelSize(R.dimen.candidate_font_height);
		mVerticalPadding = r.getDimensionPixelSize(R.dimen.candidate_vertical_padding);
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(mFontHeight);
	}

	public void setService(gPenIME listener) {
		mService = listener;
	}

	public void setSuggestions(List<String> suggestions, boolean completions, boolean typedWordValid) {
		// Copies the list so later changes by the caller can't pull the words out of step with
		// mWordStart; null becomes an empty list, which is how clear empties the bar.
		mSuggestions = (suggestions == null) ? new ArrayList<String>() : new ArrayList<String>(suggestions);
		// One more slot than words: entry 0 stays 0 and entry i+1 is the end of word i. Example in
		// a row with padding 10 and widths 30 and 20: {0, 40, 70}.
		mWordStart = new int[mSuggestions.size() + 1];
		for (int i = 0; i < mSuggestions.size(); i++) {
			int size = mVertical ? mFontHeight + mVerticalPadding
					: (int) mPaint.measureText(mSuggestions.get(i)) + mVerticalPadding;
			mWordStart[i + 1] = mWordStart[i] + size;
		}
		invalidate();
	}

	public void clear() {
		setSuggestions(null, false, false);
	}

	/** The n-th suggestion was touched. */
	protected void pick(int index) {
		mService.pickSuggestionManually(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top padding is included so a view with padding above the text still fits a full
		// line.
		int size = mFontHeight + mVerticalPadding + getPaddingTop();
		// across the words the bar takes its font's height, along them all the room it is given
		setMeasuredDimension(mVertical ? resolveSize(size, widthMeasureSpec) : getDefaultSize(50, widthMeasureSpec),
				mVertical ? getDefaultSize(50, heightMeasureSpec) : resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int top = getPaddingTop();
		for (int i = 0; i < mSuggestions.size(); i++) {
			// Only the first suggestion gets the recommended colour.
			mPaint.setColor(i == 0 ? mColorRecommended : mTextColor);
			int end = mWordStart[i + 1];
			if (mVertical) {
				// Example in a column with font 20 and padding 10: word 0 spans 0 to 30, its
				// baseline is at 20 and its divider at 30.
				canvas.drawText(mSuggestions.get(i), mVerticalPadding / 2, end - mVerticalPadding, mPaint);
				mPaint.setColor(mColorHorizontalLine);
				canvas.drawLine(0, end, getWidth(), end, mPaint);
			} else {
				canvas.drawText(mSuggestions.get(i), mWordStart[i] + mVerticalPadding / 2, top + mFontHeight, mPaint);
				mPaint.setColor(mColorVerticalLine);
				canvas.drawLine(end, top, end, getHeight(), mPaint);
			}
		}
		// The bottom rule sits one pixel above the bottom edge so it lies inside the view.
		if (!mVertical) {
			mPaint.setColor(mColorHorizontalLine);
			canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		if (me.getAction() == MotionEvent.ACTION_UP) {
			int pos = (int) (mVertical ? me.getY() : me.getX());
			for (int i = 0; i < mSuggestions.size(); i++) {
				// Each interval is half-open, so a touch on a divider goes to the word after it,
				// and a touch past the last end picks nothing.
				if (pos >= mWordStart[i] && pos < mWordStart[i + 1]) {
					pick(i);
					break;
				}
			}
		}
		// Every event is consumed so the view keeps receiving the gesture up to ACTION_UP.
		return true;
	}
}
