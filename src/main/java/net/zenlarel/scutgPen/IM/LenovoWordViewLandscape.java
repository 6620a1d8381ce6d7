package net.zenlarel.scutgPen.IM;

import android.content.Context;
import android.util.AttributeSet;

/** The association words as a column beside the landscape writing board. */
public class LenovoWordViewLandscape extends LenovoWordView {

	public LenovoWordViewLandscape(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This is set before any words are measured, so each gets a row.
		mVertical = true;
	}
}
