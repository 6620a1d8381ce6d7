/*
 * Lets the user pick a delay with a SeekBar dialog and stores it as an int count of tenths of a
 * second. Binding the dialog copies progressValue into the bar and its label, and each bar move
 * updates progressValue. Confirming commits the value through setProgress, which persists it,
 * notifies listeners and refreshes the summary. Cancelling resets progressValue to initialValue,
 * the last committed value.
 */
package net.zenlarel.scutgPen.IM;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class DelayTimePreference extends DialogPreference implements	SeekBar.OnSeekBarChangeListener {

	// 默认最小值
	public static final int DEFAULT_MIN_VALUE = 2;
	// 默认最大值
	public static final int DEFAULT_MAX_VALUE = 15;
	// 默认值
	public static final int DEFAULT_VALUE = 4;
	
	/**
	 * Both controls are assigned only in onBindDialogView, so onProgressChanged depends on that
	 * binding having happened first.
	 */
	private SeekBar barControl = null;
	private TextView valueControl = null;
 
	private int		initialValue = DEFAULT_VALUE;
	private int     progressValue = DEFAULT_VALUE;
	/**
	 * Bounds are in tenths of a second. min is checked on every bar change, but max is pushed to
	 * the bar only on bind, so setMax takes effect the next time the dialog opens.
	 */
	private int		min = DEFAULT_MIN_VALUE;
	private int		max = DEFAULT_MAX_VALUE;

	/**
	 * 联想速度选取对话框构造函数1.
	 * @param context 上下文.
	 */	
	public DelayTimePreference(Context context) {
		super(context, null);
		initView();
	}
	
	/**
	 * 联想速度选取对话框构造函数2.
	 * @param context 上下文.
	 * @param attrs 属性集.
	 */	
    public DelayTimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    
    /**
     * 初始化视图.
     */
    private void initView() {
    	// 设置对话框布局
    	setDialogLayoutResource(R.layout.setspeed_dialog);
    	// 设置对话框标题
        setDialogTitle(getTitle());
        // 设置“确定”按钮文字
        setPositiveButtonText(android.R.string.ok);
        // 设置“取消”按钮文字
        setNegativeButtonText(android.R.string.cancel);        
        //设置对话框图标        
        setDialogIcon(getContext().getResources().getDrawable(R.drawable.icon));
        setMax(DEFAULT_MAX_VALUE);
    }
    
    /**
     * 设置初始值.
     */
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    	// 如果为true，则重新加载上次保存的进度值；否则应用默认进度值
    	initialValue = restoreValue ? getPersistedInt(DEFAULT_VALUE) : DEFAULT_VALUE;
    	// The defaultValue argument is ignored; with nothing persisted, DEFAULT_VALUE 4 is used
    	// and shown as 0.4 s.
    	setProgress(initialValue);
    }
             
    /**
     * 绑定对话框视图.
     */	
    @Override
    protected void onBindDialogView(View view) {
    	super.onBindDialogView(view);
    	barControl = (SeekBar)view.findViewById(R.id.speed_bar);
    	// 设置最大值
    	barControl.setMax(max);
    	// 设置是否有音效提示
    	barControl.setSoundEffectsEnabled(true);
    	// 设置初始进度
    	barControl.setProgress(progressValue);
    	// 设置SeekBar监听事件
    	barControl.setOnSeekBarChangeListener(this);
    	valueControl = (TextView)view.findViewById(R.id.speed_value);
    	// Casting the double to float makes, for example, 3*0.1 (0.30000000000000004 as a double)
    	// print as 0.3.
    	float delaytime = (float)(progressValue*0.1);
    	valueControl.setText(String.valueOf(delaytime)+" S");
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
			updateSummary();
		} else {
			progressValue = initialValue;
		}
	}

	@Override // SeekBar监听事件，进度改变时触发
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int value = barControl.getProgress();
		// A registered change listener can veto the value, in which case neither the pending value
		// nor the label changes.
		if(callChangeListener(value)){
			// The bar itself may still sit below min: a drag to 1 leaves the thumb at 1 but
			// records 2 and shows 0.2 S.
			if(progress >= min){
				progressValue = value;
			} else {
				progressValue = min;
			}
	        float delaytime = (float)(progressValue*0.1);
	    	valueControl.setText(String.valueOf(delaytime)+" S");
		}
	}
	
	@Override // SeekBar监听事件
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	@Override // SeekBar监听事件
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	/**
	 * Writes the committed delay into the preference summary, e.g. progressValue 15 gives 1.5 s.
	 */
	public void updateSummary() {
			float value = (float)(progressValue*0.1);
			String message = String.valueOf(value) + " s";
			super.setSummary(message);

	}
	
	// 算法最大进度值
	public int getMax() {
		return max;
	}
	
	public void setMax(int max) {
		this.max = max;

	}
	
	// 算法最小进度值
	public int getMin() {
		return min;
	}
	
	public void setMin(int min) {
		this.min = min;

	}	

	// 算法缓存进度值
	public int getProgress() {
		return progressValue;
	}
	
	public void setProgress(int progress) {
		this.initialValue = progress;
		this.progressValue = progress;
		persistInt(progress);
		notifyChanged();
		updateSummary();
	}		
}
