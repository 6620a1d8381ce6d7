package net.zenlarel.scutgPen.IM;

import android.app.Activity;
import android.os.Bundle;

/** Opened from the update notification: tells that a new version can be downloaded. */
public class NotificationView extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This activity only shows its layout and has no actions of its own.
		setContentView(R.layout.notification_view);
	}
}
