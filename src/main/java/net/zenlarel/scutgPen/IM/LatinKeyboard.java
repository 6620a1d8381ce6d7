/*
 * Extends the platform keyboard to remember its special keys while the layout XML is parsed, then
 * lets the input method restyle them: the enter key by the editor's action, the shape key and the
 * comma and period keys by the full/half-width flag. A layout without one of these keys leaves its
 * field null; setIcon skips null keys and setImeOptions returns early when there is no enter key.
 */
package net.zenlarel.scutgPen.IM;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

/**
 * Keyboard whose enter, shape (full/half width), comma and period keys change with the editor and
 * the width setting.
 */
public class LatinKeyboard extends Keyboard {

	/**
	 * createKeyFromXml fills these fields from inside the super constructor, so they must keep
	 * having no initializers, which would run afterwards and reset them to null.
	 */
	private Key mEnterKey;
	private Key mShapeKey;
	private Key mCommaKey;
	private Key mPeriodKey;
	private Key mCommaPeriodKey;

	public LatinKeyboard(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);
	}

	@Override
	protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
		Key key = super.createKeyFromXml(res, parent, x, y, parser);
		// A key with several codes is taken as the combined comma/period key; checking it first
		// keeps such a key from being sorted by its first code. If a layout has several, the last
		// one parsed wins.
		if (key.codes.length > 1) {
			mCommaPeriodKey = key;
		} else if (key.codes[0] == 10) {
			mEnterKey = key;
		} else if (key.codes[0] == gPenIME.SHAPE_SETTING) {
			mShapeKey = key;
		} else if (key.codes[0] == ',') {
			mCommaKey = key;
		} else if (key.codes[0] == '.') {
			mPeriodKey = key;
		}
		return key;
	}

	/** The enter key shows what the editor will do with it. */
	void setImeOptions(Resources res, int options) {
		if (mEnterKey == null) {
			return;
		}
		// The mask keeps the action bits plus the no-enter-action flag, so when the flag is set
		// the value matches no case; for example IME_ACTION_GO with the flag falls to the return
		// icon.
		switch (options & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
		case EditorInfo.IME_ACTION_GO:
			setLabel(mEnterKey, res.getText(R.string.label_go_key));
			break;
		case EditorInfo.IME_ACTION_NEXT:
			setLabel(mEnterKey, res.getText(R.string.label_next_key));
			break;
		case EditorInfo.IME_ACTION_SEND:
			setLabel(mEnterKey, res.getText(R.string.label_send_key));
			break;
		case EditorInfo.IME_ACTION_SEARCH:
			setIcon(mEnterKey, res.getDrawable(R.drawable.sym_keyboard_search));
			break;
		default:
			setIcon(mEnterKey, res.getDrawable(R.drawable.sym_keyboard_return));
			break;
		}
	}

	void setShapeKeyIcon(Resources res, boolean sbc) {
		setIcon(mShapeKey, res.getDrawable(sbc ? R.drawable.sym_keyboard_sbc : R.drawable.sym_keyboard_dbc));
	}

	void setCommaPeriodKeyIcon(Resources res, boolean sbc) {
		setIcon(mCommaKey, res.getDrawable(sbc ? R.drawable.sym_keyboard_comma_sc : R.drawable.sym_keyboard_comma_dc));
		setIcon(mPeriodKey, res.getDrawable(sbc ? R.drawable.sym_keyboard_period_sc : R.drawable.sym_keyboard_period_dc));
	}

	void setCommaPeriodKeyIconLandscape(Resources res, boolean sbc) {
		setIcon(mCommaPeriodKey, res.getDrawable(sbc ? R.drawable.sym_keyboard_commaperiod_sc : R.drawable.sym_keyboard_commaperiod_dc));
	}

	private static void setLabel(Key key, CharSequence label) {
		// Both the icon and its preview are cleared so only the label shows.
		key.icon = null;
		key.iconPreview = null;
		key.label = label;
	}

	private static void setIcon(Key key, Drawable icon) {
		if (key != null) {
			key.icon = icon;
			// The label is cleared so only the icon shows.
			key.label = null;
		}
	}
}
