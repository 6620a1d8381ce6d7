package net.zenlarel.scutgPen.IM;

import android.content.Context;
import android.util.AttributeSet;

/** 联想词栏: the association words; a touched one is committed through the input method. */
public class LenovoWordView extends CandidateView {

	public LenovoWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextColor = context.getResources().getColor(R.color.candidate_other);
		// The top padding both thickens the bar through onMeasure and lowers the drawn words.
		setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.lenovoview_padding_top), 0, 0);
	}

	@Override
	protected void pick(int index) {
		// A touch goes to the association-word handler instead of the suggestion one.
		mService.pickLenovowordManually(index);
	}
}
