/*
 * Persists a colour chosen in a ColorPickerView dialog as an int preference. The picker reports
 * each change through colorChanged into progressValue. Confirming the dialog commits that value
 * through setProgress, which persists it. Cancelling rolls progressValue back to initialValue, the
 * last committed colour.
 */
package net.zenlarel.scutgPen.IM;

import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

public class ColorPickerPreference extends DialogPreference implements ColorPickerView.OnColorChangedListener {
	/**
	 * Opaque pure blue, used when restoreValue is false or nothing has been persisted yet.
	 */
	public final static int DEFAULT_VALUE = Color.argb(0xff, 0x00, 0x00, 0xff);
	// 颜色选择器视图
	private ColorPickerView picker = null;
	// 初始颜色
	private int initialValue = DEFAULT_VALUE;
	// 进度条的颜色
	private int progressValue = DEFAULT_VALUE;

	/**
	 * 颜色选取对话框构造函数1.
	 * 
	 * @param context
	 *            上下文.
	 */
	public ColorPickerPreference(Context context) {
		super(context, null);
		initView();
	}

	/**
	 * 颜色选取对话框构造函数2.
	 * 
	 * @param context
	 *            上下文.
	 * @param attrs
	 *            属性集.
	 */
	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * 颜色改变事件.
	 */
	@Override
	public void colorChanged(int color) {
		// Only the pending value changes here; nothing is persisted until the dialog is confirmed.
		progressValue = color;
	}

	/**
	 * 初始化视图.
	 */
	private void initView() {
		setDialogLayoutResource(R.layout.colorpicker_dialog);
		// 设置“确定”按钮文字
		setPositiveButtonText(android.R.string.ok);
		// 设置“取消”按钮文字
		setNegativeButtonText(android.R.string.cancel);
		// 设置对话框图标
		setDialogIcon(getContext().getResources().getDrawable(R.drawable.icon));
	}

	/**
	 * 设置初始值.
	 */
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// 如果为true，则重新加载上次保存的颜色值；否则应用默认值
		initialValue = restoreValue ? getPersistedInt(DEFAULT_VALUE) : DEFAULT_VALUE;
		// The defaultValue argument is not read; either way the chosen colour is committed and
		// persisted at once.
		setProgress(initialValue);
	}

	/**
	 * 绑定对话框控件.
	 */
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		picker = (ColorPickerView) view.findViewById(R.id.colorpicker);
		// 监听颜色改变
		picker.setOnColorChangedListener(this);
		// The picker opens on the pending colour, which after a cancel equals the last committed
		// one.
		picker.setCenterIntialColor(progressValue);
		setPersistent(true);
	}

	/**
	 * 对话框被关闭.
	 */
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			setProgress(progressValue);
		} else {
			progressValue = initialValue;
		}
	}

	/**
	 * 设置并保存颜色值
	 * 
	 * @param color 颜色值
	 */
	public void setProgress(int color) {
		initialValue = color;
		progressValue = color;
		persistInt(color);
		notifyChanged();
	}

}
