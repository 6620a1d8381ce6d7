/*
 * Activity with no layout of its own that hands itself to Eula.show on creation.
 */
package net.zenlarel.scutgPen.IM;

import android.app.Activity;
import android.os.Bundle;

public class EULAactivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Eula.show(this);
	}
}
