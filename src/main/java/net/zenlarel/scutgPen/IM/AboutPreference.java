/*
 * Preference that opens a fixed information dialog: the constructors set its layout, title, OK
 * button and icon, and binding the dialog view looks up its message text.
 */
package net.zenlarel.scutgPen.IM;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class AboutPreference extends DialogPreference {       

	// 关于页面的TextView
	private TextView aboutTextView = null;
	
	/**
	 * 关于信息对话框构造函数1.
	 * @param context 上下文.
	 */	
	public AboutPreference(Context context) {
		super(context, null);
		// Both constructors end in initView, so the dialog is set up the same way whichever one
		// the inflater calls.
		initView();
	}
	
	/**
	 * 关于信息对话框构造函数2.
	 * @param context 上下文.
	 * @param attrs 属性集.
	 */	
    public AboutPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    /**
     * 初始化对话框.
     */
    private void initView() {
    	// 设置对话框布局
    	setDialogLayoutResource(R.layout.about_dialog);
    	// 设置对话框标题
        setDialogTitle(getTitle());
        // 设置“确定”按钮文字
        setPositiveButtonText(android.R.string.ok);
        // 设置“取消”按钮文字
        setNegativeButtonText("");        
        //设置对话框图标        
        setDialogIcon(getContext().getResources().getDrawable(R.drawable.icon));
    }
             
    /**
     * 绑定对话框视图.
     */	
    @Override
    protected void onBindDialogView(View view) {
    	// The lookup repeats on every bind, so the field refers to the most recently inflated
    	// dialog.
    	super.onBindDialogView(view);
    	// 绑定对象
    	aboutTextView = (TextView)view.findViewById(R.id.about_message);    	
    }


}
