package net.zenlarel.scutgPen.IM;

import android.content.Context;
import android.util.AttributeSet;

/** The candidates as a column beside the landscape writing board. */
public class CandidateViewLandscape extends CandidateView {

	public CandidateViewLandscape(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This is set before any suggestions are measured, so each word gets a row.
		mVertical = true;
	}
}
