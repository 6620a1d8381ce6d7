/*
 * Dialog preference that lets the user choose a stroke width with a seek bar, and previews the
 * choice as a drawn line and a pixel label. The stored value is the raw bar position from min to
 * max. The shown width is derived as (progress - 1) / 10 + 1, so positions 1 to 100 map to 1 to 10
 * pixels. progressValue follows the bar while the dialog is open, and initialValue holds the last
 * committed value so that cancelling can restore it.
 */
package net.zenlarel.scutgPen.IM;

import android.content.Context;
import android.content.res.Resources;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 粗细设定页面
 * */
public class StrokeWidthPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	//属性定义
	private DrawSingleLine drawLine = null;
	private SeekBar barControl = null;
	private TextView valueControl = null;
	
	/**
	 * initialValue is the committed baseline used to undo a cancelled edit; progressValue is the
	 * live value.
	 */
	private int initialValue = DEFAULT_VALUE;
	private int progressValue = DEFAULT_VALUE;
	private int min = DEFAULT_MIN_VALUE;

	private int max = DEFAULT_MAX_VALUE;

    public final static int DEFAULT_VALUE = 40;
    public final static int DEFAULT_MAX_VALUE = 100;
    public final static int DEFAULT_MIN_VALUE = 1;

    public StrokeWidthPreference(Context context) {
    	super(context, null);
    	initView();
    }
    
    public StrokeWidthPreference(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	initView();
    }
    
    private void initView() {
    	  setDialogLayoutResource(R.layout.seekbar_dialog);
          setDialogTitle(getTitle());
          setPositiveButtonText(android.R.string.ok);
          setNegativeButtonText(android.R.string.cancel);
          Resources res = getContext().getResources();
          setDialogIcon(res.getDrawable(R.drawable.icon));
          setMax(DEFAULT_MAX_VALUE);
    }
    
    @Override  
    protected void onSetInitialValue(boolean restore, Object defaultValue){
        // The supplied defaultValue is ignored. A fresh preference starts at 40, which setProgress
        // persists immediately.
        initialValue = restore ? getPersistedInt(DEFAULT_VALUE) : DEFAULT_VALUE;
        setProgress( initialValue );  
    }

    @Override  
    protected void onBindDialogView(View view) {
    	super.onBindDialogView(view);
        barControl = (SeekBar) view.findViewById(R.id.seekbar);
        // The maximum is set before the progress so SeekBar does not clamp the progress to an
        // earlier maximum.
        barControl.setMax(max);
        barControl.setProgress(progressValue);
        barControl.setOnSeekBarChangeListener(this);
        drawLine = (DrawSingleLine) view.findViewById(R.id.drawline);
        // For progress 40: (40 - 1) / 10 = 3, plus 1 gives a 4 pixel preview.
        int scale = (progressValue - 1) / 10 + 1;
        drawLine.drawNewLine(scale);
        valueControl = (TextView) view.findViewById(R.id.seekbar_value);
        valueControl.setText(scale + " pixels");
        setPersistent(true);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
        	setProgress(progressValue);
        	updateSummary();
        } else {
        	// Only the in-memory value is reset, since nothing was persisted during the edit; the
        	// bar is rebuilt from progressValue on the next bind.
        	progressValue = initialValue;
        }
    } 

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int mProgress = barControl.getProgress();
		// A change listener that returns false leaves progressValue and the preview unchanged.
		// Positions below min, such as 0, are raised to min, so with the default min the width
		// never drops under 1 pixel.
		if (callChangeListener(mProgress)) {
			if (progress >= min) {
				progressValue = mProgress;
			} else {
				progressValue = min;
			}
			int scale = (progressValue - 1) / 10 + 1;
			drawLine.drawNewLine(scale);
			valueControl.setText( scale + " pixels");
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) { 
	} 
	
	public void updateSummary() {
		int mProgress = getProgress();
		int scale = (mProgress - 1) / 10 + 1;
		String value = scale + " pixels";
		super.setSummary(value);
	}
     
    public int getMax() {
    	return max;
    }
    
    public void setMax(int max) {
    	this.max = max;
    }
    
    public int getMin() {
    	return min;
    }
    
    public void setMin(int min) {
    	this.min = min;
    }
    
    public int getProgress() {
    	return progressValue;
    }
    
    /**
     * Persists the raw value and makes it the new baseline for cancel, then refreshes the summary.
     */
    public void setProgress(int newValue) {
        initialValue = newValue;
        progressValue = newValue;
        persistInt(newValue);
        notifyChanged();
        updateSummary();
    }
}
