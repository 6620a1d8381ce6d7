/*
 * Shows the bundled help page from the app's assets in a WebView with JavaScript enabled, and
 * closes when the image button is tapped.
 */
package net.zenlarel.scutgPen.IM;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

public class HelpActivity extends Activity {
	WebView webview; 
	ImageButton okButton;
	View.OnClickListener btnClick;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.helpweb);	
		
		webview = (WebView) findViewById(R.id.webview);  
		webview.getSettings().setJavaScriptEnabled(true);
		
		okButton = (ImageButton) findViewById(R.id.okbutton);
    	btnClick = new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			HelpActivity.this.finish();
    		}
    	};
    	okButton.setOnClickListener(btnClick);
		
    	loadHelpHtml();
	}
	
	private void loadHelpHtml()	{   
	     // Any exception from loadUrl is only printed, and the activity stays open with its close
	     // button.
	     try        {   
           webview.loadUrl("file:///android_asset/chs/gpen_help.htm");                   
	     } catch (Exception ex)         {   
	     	ex.printStackTrace();   
	     }   
	}
}
