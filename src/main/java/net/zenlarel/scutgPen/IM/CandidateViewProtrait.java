package net.zenlarel.scutgPen.IM;

import android.content.Context;
import android.util.AttributeSet;

/** The candidate bar inside the full-screen writing popup. */
public class CandidateViewProtrait extends CandidateView {

	/**
	 * This keeps the horizontal layout of CandidateView unchanged.
	 */
	public CandidateViewProtrait(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
